/*
 * Static entry points for app-wide server calls: banners, file size lookups, version checks, the
 * terms text, app configuration, upload tracking and background re-login. Each public method gets
 * a request from the shared API_func instance or from UploadsManager, and wraps the caller's
 * handler. Where a parser exists, the JSON under resData becomes typed objects, attached with
 * setDataObject before the caller is notified. Parsers act only on responses flagged isCorrect.
 * They leave the ResponseData without a data object when the expected shape is absent. Finished
 * uploads become ResponseData through getResponseDataFromTransfer, which MDL_item also calls.
 */
package Model;

import GlobalObjects.AuthorizeHandler;
import GlobalObjects.RequestParam;
import GlobalObjects.ResponseData;
import GlobalObjects.ResponseError;
import GlobalObjects.completionHandler;
import GlobalObjects.completionHandlerWithCache;
import GlobalObjects.obj_banner;
import GlobalObjects.obj_checkAppVersion;
import GlobalObjects.obj_config;
import GlobalObjects.obj_fileUploading;
import GlobalObjects.obj_image_data;
import GlobalObjects.obj_user;
import GlobalObjects.pr_FileTransfer;
import GlobalObjects.progressHandler;

import Helper.HP_server;
import Helper.Misc_func;

import Managers.UploadsManager;
import Managers.UsersManager;

import Utils.App_version;

import android.support.annotation.NonNull;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.teldabex.android.console;

import java.util.ArrayList;

public class MDL_global extends API_func {

    //-------------------------------------
    // get banners (public)
    //-------------------------------------
    public static void get_banners(final completionHandlerWithCache cmp){

        // The same parser runs on the cached copy and on the network result, so callers get a
        // banner list from either path and can treat both the same way.
        sharedInstance().API("banners", new completionHandlerWithCache() {
            @Override
            public void onCacheLoad(@NonNull ResponseData data) {
                getBannerItems(data);
                cmp.onCacheLoad(data);
            }

            @Override
            public void onRequestLoad(@NonNull ResponseData data, boolean isDataChanged) {
                getBannerItems(data);
                cmp.onRequestLoad(data, isDataChanged);
            }
        });
    }
    /**
     * Attaches an ArrayList of obj_banner to data, in the order getArrayObject returns the
     * entries. Nothing is attached when the response is not flagged correct or resData does not
     * yield an array, so callers must check for a data object before use. All four fields,
     * including order, are kept as strings.
     */
    private static void getBannerItems(ResponseData data){
        if (data.isCorrect){
            JsonElement resData = data.data.get("resData");

            //------ get json array from response data
            ArrayList<JsonObject> list_obj = getArrayObject(resData);

            if(list_obj != null){
                //------ add everything to object
                ArrayList<obj_banner> list = new ArrayList<obj_banner>();
                for (JsonObject obj : list_obj) {
                    String id = getStringObject(obj.get("id"));
                    String link = getStringObject(obj.get("link"));
                    String image = getStringObject(obj.get("image"));
                    String order = getStringObject(obj.get("order"));
                    obj_banner banner = new obj_banner(id, link, image, order);

                    list.add(banner);
                }

                data.setDataObject(list);
            }
        }
    }
    //-------------------------------------
    // get file size (public)
    //-------------------------------------
    public static void getFileSize(String url, final completionHandlerWithCache cmp){
        // Issues a HEAD request for the given URL and forwards the cache and network results
        // untouched; no parsing is done here, so the caller reads whatever it needs from the
        // ResponseData.
        sharedInstance().RawHeadRequest(url, new completionHandlerWithCache() {
            @Override
            public void onCacheLoad(@NonNull ResponseData data) {
                cmp.onCacheLoad(data);
            }

            @Override
            public void onRequestLoad(@NonNull ResponseData data, boolean isDataChanged) {
                cmp.onRequestLoad(data, isDataChanged);
            }
        });
    }

    //-------------------------------------
    // check version (public)
    //-------------------------------------
    public static void VersionCheck(final completionHandler cmp){
        // The version sent as current is this literal, while getVersionCode compares against its
        // own copy of the same literal, so both must change together to stay consistent.
        String versionName = "1.0.2";

        //-------------------------------------
        // send request
        //-------------------------------------
        RequestParam default_request = getDefaultRequestParam(0, false);
        default_request.add("current", versionName);
        sharedInstance().API("version-check", default_request, new completionHandler() {
            @Override
            public void onRequestLoad(@NonNull ResponseData data) {
                getVersionCode(data);
                cmp.onRequestLoad(data);
            }
        });

    }
    /**
     * Builds an obj_checkAppVersion from the object in resData and attaches it; without a correct
     * response or a JSON object in resData nothing is attached. resText is read from the top level
     * of the response, not from resData, and is carried along as the message.
     */
    private static void getVersionCode(ResponseData data){
        if (data.isCorrect){
            JsonElement resData = data.data.get("resData");
            String resText = getStringObject(data.data.get("resText"));

            //------ get data object
            JsonObject obj = getJsonObject(resData);

            if(obj != null){
                //------ gather info
                String current_versionName = "1.0.2";
                String version = getStringObject(obj.get("version"));

                // True only when the field's text is exactly "1"; "0", "true" or any other text
                // gives false.
                boolean can_continue = getStringObject(obj.get("can_continue")).equals("1");
                App_version current_ver = new App_version(current_versionName);
                App_version server_ver = new App_version(version);
                boolean is_need_update= false;
                // Only a compareTo result of exactly -1 marks an update as needed; 0 or any
                // positive result leaves is_need_update false.
                if(current_ver.compareTo(server_ver) == -1){ // current version is old..
                     is_need_update = true;
                }
                // The link is stored whatever the comparison result, so it is present even when no
                // update is needed.
                String update_link = getStringObject(obj.get("link"));

                //------ add everything to object
                obj_checkAppVersion item = new obj_checkAppVersion(is_need_update, current_versionName, version, resText, can_continue, update_link);

                // The object is attached even when no update is needed, so callers must read
                // is_need_update instead of relying on the object's presence.
                data.setDataObject(item);
            }
        }
    }

    //-------------------------------------
    // get agreement
    //-------------------------------------
    public static void get_agreement(final completionHandler cmp){
        // The terms text is fetched as a raw request rather than through API, and the response is
        // forwarded without any parsing.
        String url = HP_server.url("http://app-terms.example/tos.txt");
        sharedInstance().RawRequest(url, new completionHandler() {
            @Override
            public void onRequestLoad(@NonNull ResponseData data) {
                cmp.onRequestLoad(data);
            }
        });

    }

    //-------------------------------------
    // retrieve file uploading
    //-------------------------------------
    public static obj_fileUploading retrieveFileUploading(String id, final progressHandler progress, final completionHandler cmp){

        // Re-attaches to an upload that UploadsManager tracks under this id, adapting its progress
        // and completion callbacks to the model-level handlers; the returned obj_fileUploading
        // comes straight from the manager.
        return UploadsManager.sharedInstance().retrieveFileUploading(id, new UploadsManager.progressHandler() {
            @Override
            public void onProgress(pr_FileTransfer upload) {
                progress.onProgress(upload);
            }
        }, new UploadsManager.completionHandler() {
            @Override
            public void onComplete(pr_FileTransfer upload) {
                cmp.onRequestLoad(getResponseDataFromTransfer(upload));
            }
        });
    }
    /**
     * Turns a finished transfer into a ResponseData: marked correct when the transfer carries no
     * ResponseError, otherwise carrying that error with isCorrect left as constructed. No payload
     * from the transfer is copied, so callers can inspect only success or the error.
     */
    public static ResponseData getResponseDataFromTransfer(pr_FileTransfer data){
        ResponseData dt = new ResponseData();
        ResponseError error = data.getResponseError();
        if(error == null){
            dt.isCorrect = true;
        }else{
            dt.error = error;
        }
        return dt;
    }

    //-------------------------------------
    // ReAuthorize
    //-------------------------------------
    public static void reAuthorize(final AuthorizeHandler cmp){
        // Starts with three retries, which allows up to four login attempts, made with 3, 2, 1 and
        // 0 tries left.
        reAuthorize(cmp, 3);
    }

    // remaining tries are carried over to the delayed retry
    private static void reAuthorize(final AuthorizeHandler cmp, int remainingTries){

        // A one-element array lets the anonymous handler decrement the count, because locals
        // captured by an inner class must be effectively final.
        final int reAuthorizeCount[] = new int[1];
        reAuthorizeCount[0] = remainingTries;

        // When the stored user is not ready to log in, no request is made and the handler is not
        // called at all.
        obj_user userData = UsersManager.sharedInstance().getCurrentUserData(true);

        if(userData.isReadyToLogin()){
            MDL_user.Login(userData.username, userData.password, new completionHandler() {
                @Override
                public void onRequestLoad(@NonNull ResponseData data) {
                    // Success reports true at once; an unauthorized reply or a lack of internet
                    // connection reports false without any retry.
                    if(data.isCorrect){

                        cmp.onReAuthorize(true);
                        console.log("reauthorized in background..");
                        return;

                    }else if(data.error != null){
                        if(data.error.type == ResponseError.errorType.UN_AUTHORIZED){

                            cmp.onReAuthorize(false);
                            return;

                        }else if(data.error.type == ResponseError.errorType.UNABLE_CONNECT_INTERNET){

                            cmp.onReAuthorize(false);
                            return;

                        }else{

                            // Any other error type is retried after 500 ms while tries remain, and
                            // the return stops the final false below from also firing; with 0
                            // left, control falls through and reports false.
                            if(reAuthorizeCount[0] > 0){
                                reAuthorizeCount[0]--;
                                Misc_func.delay(500, new Misc_func.closure() {
                                    @Override
                                    public void onCall() {
                                        reAuthorize(cmp, reAuthorizeCount[0]);
                                    }
                                });
                                return;
                            }

                        }
                    }
                    // Reached for a failed response that has no error object, or once the retries
                    // are used up.
                    cmp.onReAuthorize(false);
                }
            });
        }
    }


    //-------------------------------------
    // get app config
    //-------------------------------------
    public static void get_app_config(final completionHandler cmp){

        // The config parser runs before the caller's handler, so the caller sees the attached
        // obj_config when parsing succeeds.
        sharedInstance().API("get-config", new completionHandler() {
            @Override
            public void onRequestLoad(@NonNull ResponseData data) {
                getAppConfigObject(data);
                cmp.onRequestLoad(data);
            }
        });
    }
    /**
     * Attaches an obj_config holding image height and width taken from the image-size object in
     * resData. A missing image-size object gives null strings. Only when both values parse to
     * non-null Integers is a config attached, so a response with a height but no width leaves the
     * data object unset.
     */
    private static void getAppConfigObject(ResponseData data){
        if (data.isCorrect){
            JsonElement resData = data.data.get("resData");

            //------ get json  from response data
            JsonObject obj = getJsonObject(resData);

            if(obj != null){
                //------ add everything to object
                JsonElement image_data = obj.get("image-size");
                JsonObject image_obj = getJsonObject(image_data);
                String image_height = image_obj == null ? null : getStringObject(image_obj.get("height"));
                String image_width = image_obj == null ? null : getStringObject(image_obj.get("width"));

                Integer img_height = Misc_func.parseInt(image_height);
                Integer img_width = Misc_func.parseInt(image_width);

                if(img_height != null && img_width != null){

                    obj_config config = new obj_config(new obj_image_data(img_height, img_width));

                    data.setDataObject(config);
                }

            }
        }
    }
}
