/*
 * Wraps the user-related endpoints of the remote API. Most public methods build a RequestParam,
 * call the inherited shared API instance with an endpoint path, and in the callback reshape the
 * ResponseData before handing it to the caller. Private helpers do the reshaping in one of two
 * ways. Some replace a server error type with RAW_VALUE and a localized message. Others parse
 * resData into model objects, stored through setDataObject or resText. Paged listings take a start
 * offset and a flag that allows cached data when offline; cached results arrive through
 * onCacheLoad and live ones through onRequestLoad. Login chains three requests and persists the
 * user, registration reuses Login once the account exists, and uploads go through UploadsManager
 * and return its task.
 */
package Model;

import GlobalObjects.AuthorizeRequire;
import GlobalObjects.OBJ;
import GlobalObjects.RequestParam;
import GlobalObjects.ResponseData;
import GlobalObjects.ResponseError;
import GlobalObjects.TimelineType;
import GlobalObjects.ToastType;
import GlobalObjects.completionHandler;
import GlobalObjects.completionHandlerWithCache;
import GlobalObjects.obj_contactUs_messages;
import GlobalObjects.obj_global_item;
import GlobalObjects.obj_message_file;
import GlobalObjects.obj_message_link;
import GlobalObjects.obj_timeline;
import GlobalObjects.obj_user;
import GlobalObjects.obj_user_board;
import GlobalObjects.pr_FileTransfer;
import GlobalObjects.progressHandler;

import Helper.HP_link;
import Helper.HP_string;

import Managers.UploadsManager;
import Managers.UsersManager;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.teldabex.android.Main_App;
import com.teldabex.android.Main_Settings;
import com.teldabex.android.R;
import com.teldabex.android.console;

import java.util.ArrayList;
import java.util.List;

/**
 * sharedInstance, getDefaultRequestParam and the parsing helpers (getStringObject, getJsonObject,
 * getArrayObject, getUserObject, getItemObject, getUserBoardObject) are used unqualified and
 * without static imports, so they come from API_func or its ancestors. Every method here is
 * static.
 */
public class MDL_user extends API_func{

    /**
     * Three requests run in strict sequence, each started from the previous callback: get-token,
     * then get-access-code, then user-info. Every branch ends in exactly one call to cmp, either
     * with the server's own failing ResponseData or with an INTERNAL error built here.
     */
    public static void Login(final String username, final String password , final completionHandler cmp){

        sharedInstance().API("get-token" , new completionHandler() {
            @Override
            public void onRequestLoad(@NonNull ResponseData data) {
                if(data.isCorrect)
                {
                    // The token arrives as a plain string in resData. If getStringObject yields
                    // null, the chain stops with an INTERNAL error.
                    final String token = getStringObject(data.data.get("resData")) ;
                    if(token != null)
                    {
                        // The key is built in three rounds: Sha1 of Md5 of the password, then Md5
                        // of that value joined with its Base64 form, then Sha1 of the result
                        // joined with the token and the username. Because the token is an input,
                        // each new token gives a different key for the same password.
                        String key = HP_string.Sha1(HP_string.Md5(password));
                        key = HP_string.Md5(key + HP_string.Base64(key , true));
                        key = HP_string.Sha1(key + token + username);

                        RequestParam request = new RequestParam();
                        request.add("user" , username);
                        request.add("token" , token);
                        request.add("key" , key);

                        // Sends the derived key, not the password; a successful reply carries the
                        // access code as a string in resData.
                        sharedInstance().API("get-access-code", request, new completionHandler() {
                            @Override
                            public void onRequestLoad(@NonNull ResponseData data) {
                                if(data.isCorrect)
                                {

                                    String accessCode = getStringObject(data.data.get("resData")) ;

                                    if(accessCode != null)
                                    {
                                        RequestParam request = new RequestParam();
                                        request.add("access_code" , accessCode);

                                        // The access code goes out as a request parameter, not
                                        // through getDefaultRequestParam, because no user has been
                                        // saved yet.
                                        sharedInstance().API("user-info", request, new completionHandler() {
                                            @Override
                                            public void onRequestLoad(@NonNull ResponseData data) {
                                                if(data.isCorrect){

                                                    JsonElement resData = data.data.get("resData");
                                                    if(resData != null){

                                                        // Each profile field is read from the same resData
                                                        // object. A missing key yields whatever
                                                        // getStringObject returns for a null element.
                                                        String id = getStringObject(resData.getAsJsonObject().get("id"));
                                                        String username = getStringObject(resData.getAsJsonObject().get("username"));
                                                        String fullname = getStringObject(resData.getAsJsonObject().get("fullname"));
                                                        String avatar = getStringObject(resData.getAsJsonObject().get("avatar"));
                                                        String tel = getStringObject(resData.getAsJsonObject().get("tel"));
                                                        String email = getStringObject(resData.getAsJsonObject().get("email"));
                                                        String about = getStringObject(resData.getAsJsonObject().get("about"));
                                                        String address = getStringObject(resData.getAsJsonObject().get("address"));

                                                        // The saved user keeps the plain password given to
                                                        // Login and the fresh access code, alongside the
                                                        // profile fields from the server.
                                                        obj_user user = new obj_user(id, username, password, fullname, avatar, accessCode, tel, email
                                                        , about, address);

                                                        if(Main_Settings.SaveUserData(user))
                                                        {
                                                            // An empty-string tel is reported as a RAW_VALUE
                                                            // error with code -1 and the
                                                            // need_send_sms_activation text, even though
                                                            // SaveUserData has already stored the user. A null
                                                            // tel counts as success and passes the user-info
                                                            // response on.
                                                            if(tel != null && tel.equals("")){
                                                                ResponseError error = new ResponseError(ResponseError.errorType.RAW_VALUE , -1 , Main_App.getStr(R.string.need_send_sms_activation));
                                                                cmp.onRequestLoad(new ResponseData(error));
                                                            }else{
                                                                cmp.onRequestLoad(data);
                                                            }
                                                        }else {
                                                            // Reached when SaveUserData returns false; the
                                                            // caller gets INTERNAL instead of the profile.
                                                            cmp.onRequestLoad(new ResponseData(new ResponseError(ResponseError.errorType.INTERNAL)));
                                                        }
                                                    }else {
                                                        cmp.onRequestLoad(new ResponseData(new ResponseError(ResponseError.errorType.INTERNAL)));
                                                    }

                                                }else {
                                                    // A failing user-info reply is forwarded untouched,
                                                    // so its error type and text come from the server.
                                                    cmp.onRequestLoad(data);
                                                }}});

                                    }else {
                                        cmp.onRequestLoad(new ResponseData(new ResponseError(ResponseError.errorType.INTERNAL)));
                                    }

                                }else {
                                    cmp.onRequestLoad(data);
                                }}});

                    }else {
                        cmp.onRequestLoad(new ResponseData(new ResponseError(ResponseError.errorType.INTERNAL)));
                    }

                }else {
                    cmp.onRequestLoad(data);
                }}});

    }

    /**
     * Requests the "items/type/bests" list at offset start. Cached and live replies both pass
     * through getItemObject before being forwarded, so the caller sees parsed items in either
     * case.
     */
    public static void get_content_user_hot(int start, boolean isLoadCacheWhenUnableConnect,final completionHandlerWithCache cmp)
    {
        RequestParam default_request = getDefaultRequestParam(start , false);
        sharedInstance().API("items/type/bests",default_request, isLoadCacheWhenUnableConnect, new completionHandlerWithCache() {
            @Override
            public void onCacheLoad(@NonNull ResponseData data) {
                getItemObject(data);
                cmp.onCacheLoad(data);
            }

            @Override
            public void onRequestLoad(@NonNull ResponseData data, boolean isDataChanged) {
                getItemObject(data);
                cmp.onRequestLoad(data, isDataChanged);
            }});
    }

    /**
     * Same listing with no cached fallback when the connection fails.
     */
    public static void get_content_user_hot(int start, final completionHandlerWithCache cmp)
    {
        // Always passes false for isLoadCacheWhenUnableConnect.
        get_content_user_hot(start, false, cmp);
    }

    public static void get_content_user_hot(final completionHandlerWithCache cmp)
    {
        // Starts from the first page (offset 0) with no cache fallback.
        get_content_user_hot(0, cmp);
    }

    /**
     * the phone number must be correct and correspond with database
     * */
    public static void SendRecoveryAccountSms(String phone_number ,final completionHandler cmp){

        // Only the phone number is sent; no default parameters are added, so this works without a
        // logged-in user.
        RequestParam request = new RequestParam();
        request.add("tel" , phone_number);

        sharedInstance().API("send-recovery-sms", request, 120, new completionHandler() {
            @Override
            public void onRequestLoad(@NonNull ResponseData data) {

                // Error mapping runs before cmp, so the caller receives the already rewritten
                // error.
                getRecoveryAccountSmsObject(data);
                cmp.onRequestLoad(data);

            }});

    }

    /**
     * Works on the ResponseData in place. On success it only writes a log line. INVALID_INPUT and
     * NOT_FOUND become RAW_VALUE with the invalid-number or unknown-number description. Any other
     * error type reaches the caller unchanged.
     */
    private static void getRecoveryAccountSmsObject(ResponseData data){

        if(data.isCorrect) {
            console.e("sms dattta" , getStringObject(getJsonObject(data.data.get("resData"))) + " fffffg");
        }else{
            if(data.error.type == ResponseError.errorType.INVALID_INPUT){

                data.error.type = ResponseError.errorType.RAW_VALUE;
                data.error.text = Main_App.getStr(R.string.invalid_phone_number_description);

            }else if(data.error.type == ResponseError.errorType.NOT_FOUND){

                data.error.type = ResponseError.errorType.RAW_VALUE;
                data.error.text = Main_App.getStr(R.string.not_found_phone_number_description);

            }
        }

    }

    /**
     * the phone number must not be registered yet
     * */
    public static void SendActivationSms(final String phone_number ,final completionHandler cmp){

        // Declared final because the inner callback reuses the same request object for the second
        // call.
        final RequestParam request = new RequestParam();
        request.add("tel" , phone_number);

        // Checks availability first. The SMS is sent only when tel-available succeeds and its
        // resData reads as a non-null string.
        sharedInstance().API("tel-available", request, new completionHandler() {
            @Override
            public void onRequestLoad(@NonNull ResponseData data) {
                if(data.isCorrect) {

                    String res = getStringObject(data.data.get("resData"));
                    if(res != null){

                        // Uses the overload that takes the extra int argument 120, the same as
                        // SendRecoveryAccountSms.
                        sharedInstance().API("send-activation-sms", request, 120, new completionHandler() {
                            @Override
                            public void onRequestLoad(@NonNull ResponseData data) {

                                // Only INVALID_INPUT is rewritten here; other send failures and
                                // successes go to cmp as received.
                                if(!data.isCorrect) {
                                    if(data.error.type == ResponseError.errorType.INVALID_INPUT){

                                        data.error.type = ResponseError.errorType.RAW_VALUE;
                                        data.error.text = Main_App.getStr(R.string.invalid_phone_number_description);

                                    }
                                }
                                cmp.onRequestLoad(data);
                            }});
                        // Returning here keeps the outer cmp call below from firing a second time
                        // once the SMS request owns the reply.
                        return;

                    }

                }else{

                    // A number already in use becomes a RAW_VALUE error with code -3. Callers can
                    // tell it apart from other rewritten errors, which keep their own codes, for
                    // example -1 from Login and -2 from register_user.
                    if(data.error.type == ResponseError.errorType.ALREADY_EXIST)
                    {
                        data.error.type = ResponseError.errorType.RAW_VALUE;
                        data.error.text = Main_App.getStr(R.string.phone_number_un_available_description);
                        data.error.code = -3;
                    }

                }
                // Reached on any failure of tel-available, and also on a success whose resData is
                // not a string. In that second case no SMS request is made and the successful
                // reply is forwarded.
                cmp.onRequestLoad(data);
            }});

    }

    /**
     * Sends tel and code to check-recovery-code. The reply goes through getCheckSmsCodeObject, so
     * a wrong code surfaces as the localized invalid-code message.
     */
    public static void CheckRecoveryAccountCode(String phone_number , String code , final completionHandler cmp){

        RequestParam request = new RequestParam();
        request.add("tel" , phone_number);
        request.add("code"  , code);

        sharedInstance().API("check-recovery-code", request, new completionHandler() {
            @Override
            public void onRequestLoad(@NonNull ResponseData data) {

                getCheckSmsCodeObject(data);
                cmp.onRequestLoad(data);

            }});

    }

    /**
     * Shared by both code checks. Only INVALID_INPUT is mapped, to RAW_VALUE with the
     * invalid_activation_code text; other outcomes are left as they are.
     */
    private static void getCheckSmsCodeObject(ResponseData data){

        if(!data.isCorrect){
            if(data.error.type == ResponseError.errorType.INVALID_INPUT){
                data.error.type = ResponseError.errorType.RAW_VALUE;
                data.error.text = Main_App.getStr(R.string.invalid_activation_code);
            }
        }

    }

    /**
     * Same shape as CheckRecoveryAccountCode but against check-activation-code, with the same
     * error mapping.
     */
    public static void CheckActivationCode(String phone_number , String code , final completionHandler cmp){

        RequestParam request = new RequestParam();
        request.add("tel" , phone_number);
        request.add("code"  , code);

        sharedInstance().API("check-activation-code", request, new completionHandler() {
            @Override
            public void onRequestLoad(@NonNull ResponseData data) {

                getCheckSmsCodeObject(data);
                cmp.onRequestLoad(data);

            }});
    }

    /**
     * Starts from the default parameters and adds only the profile fields that are non-null. A
     * null field is simply absent from the request, while an empty string is still sent. The reply
     * is forwarded without parsing.
     */
    @AuthorizeRequire
    public static void update_user(obj_user user ,final completionHandler cmp){

        RequestParam request = getDefaultRequestParam();

        if(user.password != null) request.add("password"  , user.password);
        if(user.fullname != null) request.add("fullname"  , user.fullname);
        if(user.tel != null) request.add("tel"  , user.tel);
        if(user.about != null) request.add("about"  , user.about);
        if(user.address != null) request.add("address"  , user.address);

        sharedInstance().API("update-user", request, new completionHandler() {
            @Override
            public void onRequestLoad(@NonNull ResponseData data) {
                cmp.onRequestLoad(data);
            }});

    }

    /**
     * Sends tel, code and the new password together. On success the reply is parsed through
     * getAccountRecoveryBySms before reaching cmp.
     */
    public static void AccountRecoveryBySmsCode(String new_password , String phone_number , String code , final completionHandler cmp){

        RequestParam request = new RequestParam();
        request.add("tel" , phone_number);
        request.add("code"  , code);
        request.add("password"  , new_password);

        sharedInstance().API("account-recovery-by-code", request, new completionHandler() {
            @Override
            public void onRequestLoad(@NonNull ResponseData data) {

                getAccountRecoveryBySms(data);
                cmp.onRequestLoad(data);

            }});

    }

    /**
     * Runs getUserObject on a successful reply; failures pass through with the server's error
     * unchanged.
     */
    private static void getAccountRecoveryBySms(ResponseData data){

        if(data.isCorrect) {

            getUserObject(data);

        }

    }

    /**
     * Registration and login form a chain. After register succeeds, Login runs with the same
     * username and password, so the caller's cmp fires only after the full three-step login and
     * user save have finished.
     */
    public static void register_user(String email , final String username , final String password , String fullname , String tel , String code ,final completionHandler cmp){

        RequestParam request = new RequestParam();
        request.add("email" , email);
        request.add("username"  , username);
        request.add("password"  , password);
        request.add("fullname"  , fullname);
        request.add("tel"  , tel);
        request.add("code"  , code);

        sharedInstance().API("register", request, new completionHandler() {
            @Override
            public void onRequestLoad(@NonNull ResponseData data) {

                // A failed register goes straight to cmp at the end, and Login is never attempted.
                if(data.isCorrect) {

                    Login(username, password, new completionHandler() {
                        @Override
                        public void onRequestLoad(@NonNull ResponseData data) {

                            if(data.isCorrect){
                                cmp.onRequestLoad(data);
                            }else{
                                // The account was created but logging in failed. The error is
                                // turned into RAW_VALUE with code -2 and keeps its existing text,
                                // so callers can spot this case by its code.
                                data.error.type = ResponseError.errorType.RAW_VALUE;
                                data.error.code = -2;
                                cmp.onRequestLoad(data);
                            }

                        }
                    });

                }else {
                    cmp.onRequestLoad(data);
                }

            }});

    }

    /**
     * Sends only the email address. NOT_FOUND is rewritten by getRecoveryPasswordByEmailObject;
     * every other reply, including success, is forwarded as received.
     */
    public static void send_recovery_password_by_email(String email , final completionHandler cmp)
    {

        RequestParam request = new RequestParam();
        request.add("email" , email);

        sharedInstance().API("password-recovery", request, new completionHandler() {
            @Override
            public void onRequestLoad(@NonNull ResponseData data) {
                getRecoveryPasswordByEmailObject(data);
                cmp.onRequestLoad(data);
            }});

    }

    /**
     * Mutates data in place. NOT_FOUND becomes RAW_VALUE with the
     * error_email_not_exist_description text.
     */
    private static void getRecoveryPasswordByEmailObject(ResponseData data)
    {
        if(!data.isCorrect){
            if(data.error.type == ResponseError.errorType.NOT_FOUND){
                data.error.type = ResponseError.errorType.RAW_VALUE;
                data.error.text = Main_App.getStr(R.string.error_email_not_exist_description);
            }
        }
    }

    /**
     * if id == null , so get current user info , otherwise get user info from id specified
     * */
    @AuthorizeRequire
    public static void get_userInfo(@Nullable final String id , boolean isLoadCacheWhenUnableConnect ,final completionHandlerWithCache cmp)
    {

        // The path has no id segment for a null id. For id "42" it becomes "user-info/id/42".
        RequestParam request = getDefaultRequestParam();
        String id_get = "";
        if(id != null)
        {
            id_get = "/id/" + id;
        }

        String requestText = "user-info" + id_get;
        sharedInstance().API(requestText, request, isLoadCacheWhenUnableConnect, new completionHandlerWithCache() {
            @Override
            public void onCacheLoad(@NonNull ResponseData data) {

                // Parsing runs only on a correct reply, so a failed cached or live load still
                // reaches the caller with its error intact.
                if(data.isCorrect){
                    getUserObject(data);
                }
                cmp.onCacheLoad(data);

            }

            @Override
            public void onRequestLoad(@NonNull ResponseData data, boolean isDataChanged) {

                if(data.isCorrect){
                    getUserObject(data);
                }
                cmp.onRequestLoad(data, isDataChanged);

            }
        });

    }

    @AuthorizeRequire
    public static void get_userInfo(final completionHandlerWithCache cmp){
        // Fetches the current user with no cache fallback.
        get_userInfo(null, false ,  cmp);
    }


    /**
     * The id is handed to UploadsManager as its first argument, the file is posted to
     * "upload-avatar" under the form field "pic", and the returned task lets the caller follow or
     * manage the transfer.
     */
    @AuthorizeRequire
    public static UploadsManager.RetrieveTask upload_user_avatar(String id , Uri fileUri ,final progressHandler progress , final completionHandler cmp)
    {
        RequestParam request = getDefaultRequestParam();
        return UploadsManager.sharedInstance().UploadImage(id , "upload-avatar", "pic", request, fileUri, new UploadsManager.progressHandler() {
            @Override
            public void onProgress(pr_FileTransfer data) {
                // Progress events are relayed one to one to the caller's handler.
                progress.onProgress(data);
            }
        }, new UploadsManager.completionHandler() {
            @Override
            public void onComplete(pr_FileTransfer data) {
                console.e("progressUpload", "cmppppp" + data.getPercent() + " " + data.getTotalFileSize() + " " + data.getTransferSize());
                // The finished transfer is turned into a ResponseData by
                // MDL_global.getResponseDataFromTransfer, so callers handle upload results like
                // any other API reply.
                cmp.onRequestLoad(MDL_global.getResponseDataFromTransfer(data));
            }
        });
    }

    /**
     * userId = null , for current user
     * otherwise for user specified with id passed
     * */
    @AuthorizeRequire
    public static void get_user_boards(@Nullable String userId , final completionHandler cmp)
    {
        // Builds "user-boards" for the current user, or for example "user-boards/user/7" when
        // userId is "7". The reply is parsed by getUserBoardObject before cmp sees it.
        RequestParam request = getDefaultRequestParam();

        String id_get = "";
        if(userId != null)
        {
            id_get = "/user/" + userId;
        }

        String req_text = "user-boards" + id_get;
        sharedInstance().API(req_text, request , new completionHandler() {
            @Override
            public void onRequestLoad(@NonNull ResponseData data) {

                getUserBoardObject(data);
                cmp.onRequestLoad(data);

            }});

    }

    /**
     * Posts to "like/item/<id>". itemUserId is not sent; it only feeds the error mapping, and it
     * is captured by the anonymous callback as an effectively final parameter.
     */
    @AuthorizeRequire
    public static void set_user_liked_item(String id , String itemUserId, final completionHandler cmp)
    {
        RequestParam request = getDefaultRequestParam();
        String req_text = "like/item/" + id;
        sharedInstance().API(req_text, request, new completionHandler() {
            @Override
            public void onRequestLoad(@NonNull ResponseData data) {

                getUserLikeItemObject(data , itemUserId);
                cmp.onRequestLoad(data);

            }});
    }

    /**
     * Mirror of set_user_liked_item using "unlike/item/<id>", with the same error mapping.
     */
    @AuthorizeRequire
    public static void remove_user_liked_item(String id, String itemUserId, final completionHandler cmp)
    {
        RequestParam request = getDefaultRequestParam();
        String req_text = "unlike/item/" + id;
        sharedInstance().API(req_text, request, new completionHandler() {
            @Override
            public void onRequestLoad(@NonNull ResponseData data) {

                getUserLikeItemObject(data, itemUserId);
                cmp.onRequestLoad(data);

            }});
    }

    /**
     * The current user id is read from UsersManager before the result is checked, so this runs on
     * success too. NOT_FOUND on an item owned by the current user becomes a warning toast with the
     * item_currently_not_accepted text. The same status on someone else's item is left as the
     * server sent it.
     */
    private static void getUserLikeItemObject(ResponseData data, String itemUserId)
    {
        String userId = UsersManager.sharedInstance().getCurrentUserData(true).id;

        if(!data.isCorrect){
            if(data.error.type == ResponseError.errorType.NOT_FOUND && userId.equals(itemUserId)){
                data.error.type = ResponseError.errorType.RAW_VALUE;
                data.error.errorToastType = ToastType.WARNING;
                data.error.text = Main_App.getStr(R.string.item_currently_not_accepted);
            }
        }
    }

    @AuthorizeRequire
    public static void get_user_sent_items(@Nullable String id , int start, boolean isLoadCacheWhenUnableConnect,final completionHandlerWithCache cmp)
    {
        // Every call in this class that passes true as the second argument of
        // getDefaultRequestParam is marked @AuthorizeRequire, and every call passing false is not.
        RequestParam request = getDefaultRequestParam(start, true);
        String id_get = "";
        if(id != null)
        {
            id_get = "/" + id;
        }

        // With a null id the path is "items/type/user/user-id". With id "7" it becomes
        // "items/type/user/user-id/7".
        String requestText = "items/type/user/user-id" + id_get;
        sharedInstance().API(requestText,request, isLoadCacheWhenUnableConnect, new completionHandlerWithCache() {
            @Override
            public void onCacheLoad(@NonNull ResponseData data) {

                getItemObject(data);
                cmp.onCacheLoad(data);

            }

            @Override
            public void onRequestLoad(@NonNull ResponseData data, boolean isDataChanged) {

                getItemObject(data);
                cmp.onRequestLoad(data, isDataChanged);

            }});

    }

    @AuthorizeRequire
    public static void get_user_subscriptions(int start , boolean isLoadCacheWhenUnableConnect, final completionHandlerWithCache cmp)
    {
        // Loads the subscriptions list at offset start. Both cached and live replies are parsed by
        // getItemObject.
        RequestParam request = getDefaultRequestParam(start, true);
        String req_text = "subscriptions";
        sharedInstance().API(req_text, request, isLoadCacheWhenUnableConnect, new completionHandlerWithCache() {
            @Override
            public void onCacheLoad(@NonNull ResponseData data) {

                getItemObject(data);
                cmp.onCacheLoad(data);

            }

            @Override
            public void onRequestLoad(@NonNull ResponseData data, boolean isDataChanged) {

                getItemObject(data);
                cmp.onRequestLoad(data, isDataChanged);

            }});

    }

    @AuthorizeRequire
    public static void get_user_liked_items(String userId, int start , boolean isLoadCacheWhenUnableConnect, final completionHandlerWithCache cmp)
    {

        // userId is appended with no null check, so callers must pass a real id; for "7" the path
        // is "items/type/liked/user-id/7".
        RequestParam request = getDefaultRequestParam(start, true);
        String req_text = "items/type/liked/user-id/" + userId;
        sharedInstance().API(req_text, request, isLoadCacheWhenUnableConnect, new completionHandlerWithCache() {
            @Override
            public void onCacheLoad(@NonNull ResponseData data) {

                getItemObject(data);
                cmp.onCacheLoad(data);

            }

            @Override
            public void onRequestLoad(@NonNull ResponseData data, boolean isDataChanged) {

                getItemObject(data);
                cmp.onRequestLoad(data, isDataChanged);

            }});

    }

    public static void search_user_default(int start, boolean isLoadCacheWhenUnableConnect,final completionHandlerWithCache cmp)
    {
        // Lists users for the fixed term "default", parsing both cached and live replies with
        // getUserObject.
        RequestParam default_request = getDefaultRequestParam(start, false);

        String request_text = "search/type/user/term/default";
        sharedInstance().API(request_text, default_request, isLoadCacheWhenUnableConnect, new completionHandlerWithCache() {
            @Override
            public void onCacheLoad(@NonNull ResponseData data) {
                getUserObject(data);
                cmp.onCacheLoad(data);
            }

            @Override
            public void onRequestLoad(@NonNull ResponseData data, boolean isDataChanged) {
                getUserObject(data);
                cmp.onRequestLoad(data, isDataChanged);
            }
        });
    }

    public static void search_user(int start, String text, boolean isLoadCacheWhenUnableConnect, final completionHandlerWithCache cmp)
    {
        RequestParam default_request = getDefaultRequestParam(start, false);

        // The search text passes through HP_link.StandardUrl before it becomes the last path
        // segment, after "search/type/user/term/".
        String request_text = HP_link.StandardUrl(text);
        request_text = "search/type/user/term/" + request_text;
        sharedInstance().API(request_text, default_request, isLoadCacheWhenUnableConnect, new completionHandlerWithCache() {
            @Override
            public void onCacheLoad(@NonNull ResponseData data) {
                getUserObject(data);
                cmp.onCacheLoad(data);
            }

            @Override
            public void onRequestLoad(@NonNull ResponseData data, boolean isDataChanged) {
                getUserObject(data);
                cmp.onRequestLoad(data, isDataChanged);
            }
        });
    }

    @AuthorizeRequire
    public static void follow_user(String userId, boolean isFollow , final completionHandler cmp)
    {
        // One method serves both directions. isFollow picks "follow/user/<id>" or
        // "unfollow/user/<id>", and the reply is forwarded unparsed.
        RequestParam request = getDefaultRequestParam();
        String requestText = null;
        if(isFollow){
            requestText = "follow/user/" + userId;
        }else{
            requestText = "unfollow/user/" + userId;
        }

        sharedInstance().API(requestText, request, new completionHandler() {
            @Override
            public void onRequestLoad(@NonNull ResponseData data) {
                cmp.onRequestLoad(data);
            }});

    }

    @AuthorizeRequire
    public static void get_user_conversation(int start,boolean isLoadCacheWhenUnableConnect,final completionHandlerWithCache cmp)
    {
        // Loads the message list at offset start. Cached and live replies are both parsed by
        // getUserConversationObject before forwarding.
        RequestParam default_request = getDefaultRequestParam(start, true);

        String request_text = "messages";
        sharedInstance().API(request_text,default_request, isLoadCacheWhenUnableConnect, new completionHandlerWithCache() {
            @Override
            public void onCacheLoad(@NonNull ResponseData data) {

                getUserConversationObject(data);
                cmp.onCacheLoad(data);

            }

            @Override
            public void onRequestLoad(@NonNull ResponseData data, boolean isDataChanged) {

                getUserConversationObject(data);
                cmp.onRequestLoad(data, isDataChanged);

            }});

    }

    private static void getUserConversationObject(ResponseData data)
    {
        /**
         * ["resData"]["total"] , ["resData"]["messages"] = {'id' , 'body' , 'time' , 'sender' , 'data'}
         * a message's "data" = {type , info}
         * */

        if(data.isCorrect){

            JsonElement resData = data.data.get("resData");
            // Parsing continues only when getArrayObject returns non-null for resData. Otherwise
            // the reply is forwarded without a data object.
            ArrayList<JsonObject> list_obj = getArrayObject(resData);
            if(list_obj != null){

                // The "total" value is kept as a string in resText, separate from the message
                // list.
                data.resText = getStringObject(getJsonObject(resData).get("total"));
                JsonElement messages_element = getJsonObject(resData).get("messages");
                ArrayList<JsonObject> messages_list_obj = getArrayObject(messages_element);
                // setDataObject is called only when "messages" is an array, so callers see no list
                // at all rather than an empty one when it is missing.
                if(messages_list_obj != null)
                {
                    ArrayList<obj_contactUs_messages> list = new ArrayList<>();
                    for(JsonObject obj : messages_list_obj)
                    {
                        String id = getStringObject(obj.get("id"));
                        String body = getStringObject(obj.get("body"));
                        String time = getStringObject(obj.get("time"));

                        // A message without a sender object still gets an empty obj_user, so the
                        // sender is never null in the built message.
                        obj_user user = new obj_user();
                        JsonObject user_obj = getJsonObject(obj.get("sender"));
                        if(user_obj != null){
                            user = getUserObject(user_obj);
                        }

                        // Attachments are built only when "data" holds an "info" object. Type
                        // "file" yields obj_message_file and "link" yields obj_message_link. Any
                        // other type leaves item_data null.
                        OBJ item_data = null;
                        JsonObject item_data_obj = getJsonObject(obj.get("data"));
                        if(item_data_obj != null){
                            JsonObject info_obj = getJsonObject(item_data_obj.get("info"));
                            if(info_obj != null) {
                                String type = getStringObject(item_data_obj.get("type"));
                                switch (type)
                                {
                                    case "file":
                                        String file_name = getStringObject(info_obj.get("name"));
                                        String file_size = getStringObject(info_obj.get("size"));
                                        String file_type = getStringObject(info_obj.get("type"));
                                        String file_path = getStringObject(info_obj.get("path"));

                                        item_data = new obj_message_file(file_name, file_size, file_type, file_path);
                                        break;
                                    case "link":
                                        String link_title = getStringObject(info_obj.get("title"));
                                        String link_url = getStringObject(info_obj.get("url"));

                                        item_data = new obj_message_link(link_title , link_url);
                                        break;
                                }
                            }
                        }

                        obj_contactUs_messages messages = new obj_contactUs_messages(id , time , body , user , item_data);
                        list.add(messages);
                    }
                    data.setDataObject(list);
                }

            }
        }

    }

    @AuthorizeRequire
    public static void send_user_conversation_message(String text ,final completionHandler cmp){

        // Sends the text as "body" together with the default parameters; the reply is forwarded
        // unchanged.
        RequestParam default_request = getDefaultRequestParam();
        default_request.add("body" , text);

        String request_text = "add-message";
        sharedInstance().API(request_text, default_request, new completionHandler() {
            @Override
            public void onRequestLoad(@NonNull ResponseData data) {

                cmp.onRequestLoad(data);

            }});
    }

    @AuthorizeRequire
    public static UploadsManager.RetrieveTask send_user_conversation_file(String uniqueId, Uri fileUri
            , String fileName, String mimeType, final progressHandler progress , final completionHandler cmp)
    {
        // Files go to the same "add-message" endpoint as text messages, marked with type "file"
        // and sent under the form field "file". uniqueId, fileName and mimeType are passed
        // straight to UploadsManager.UploadFile.
        RequestParam request = getDefaultRequestParam();
        request.add("type" , "file");

        String request_text = "add-message";
        return UploadsManager.sharedInstance().UploadFile(uniqueId, request_text, "file", request, fileName, mimeType,  fileUri, new UploadsManager.progressHandler() {
            @Override
            public void onProgress(pr_FileTransfer data) {
                progress.onProgress(data);
            }
        }, new UploadsManager.completionHandler() {
            @Override
            public void onComplete(pr_FileTransfer data) {

                // As with avatars, the finished transfer is converted by
                // MDL_global.getResponseDataFromTransfer into a normal reply.
                cmp.onRequestLoad(MDL_global.getResponseDataFromTransfer(data));

            }
        });
    }

    public static void get_user_conversation_count(String after ,final completionHandler cmp){
        // "after" is sent as given; the count comes back as a string in resText through
        // getUserEventCountObject.
        RequestParam request = getDefaultRequestParam();
        request.add("after" , after);

        String req_text = "messages-count";
        sharedInstance().API(req_text, request,  true, new completionHandler() {
            @Override
            public void onRequestLoad(@NonNull ResponseData data) {
                getUserEventCountObject(data);
                cmp.onRequestLoad(data);
            }});

    }

    public static void get_user_timeline_count(String after ,final completionHandler cmp){

        // Same shape as get_user_conversation_count against "timeline-update-count", sharing the
        // same parser.
        RequestParam request = getDefaultRequestParam();
        request.add("after" , after);

        String req_text = "timeline-update-count";
        sharedInstance().API(req_text, request, true , new completionHandler() {
            @Override
            public void onRequestLoad(@NonNull ResponseData data) {
                getUserEventCountObject(data);
                cmp.onRequestLoad(data);
            }});

    }

    /**
     * On success the whole resData is read as a string into resText. No data object is set, so
     * callers read the count from resText.
     */
    private static void getUserEventCountObject(ResponseData data)
    {
        if(data.isCorrect){

            data.resText = getStringObject(data.data.get("resData"));
        }

    }

    @AuthorizeRequire
    public static void get_user_timeline(int start,boolean isLoadCacheWhenUnableConnect,final completionHandlerWithCache cmp)
    {
        // Loads the timeline at offset start. Cached and live replies are both parsed by
        // getUserTimelineObject.
        RequestParam default_request = getDefaultRequestParam(start, true);

        String request_text = "timeline";
        sharedInstance().API(request_text,default_request, isLoadCacheWhenUnableConnect, new completionHandlerWithCache() {
            @Override
            public void onCacheLoad(@NonNull ResponseData data) {
                getUserTimelineObject(data);
                cmp.onCacheLoad(data);
            }

            @Override
            public void onRequestLoad(@NonNull ResponseData data, boolean isDataChanged) {
                getUserTimelineObject(data);
                cmp.onRequestLoad(data, isDataChanged);
            }});

    }

    private static void getUserTimelineObject(ResponseData data)
    {
        if(data.isCorrect){

            JsonElement resData = data.data.get("resData");
            ArrayList<JsonObject> list_obj = getArrayObject(resData);
            if(list_obj != null){

                // "processed_count" is kept as a string in resText, and the stories themselves
                // come from "active_stories".
                data.resText = getStringObject(getJsonObject(resData).get("processed_count"));
                JsonElement stories_element = getJsonObject(resData).get("active_stories");
                ArrayList<JsonObject> stories_list_obj = getArrayObject(stories_element);
                if(stories_list_obj != null)
                {
                    ArrayList<obj_timeline> list = new ArrayList<>();
                    for(JsonObject obj : stories_list_obj)
                    {
                        String id = getStringObject(obj.get("id"));
                        String time = getStringObject(obj.get("time"));
                        String type = getStringObject(obj.get("type"));

                        // Maps the server's type string to TimelineType. Any unlisted string falls
                        // to NEW_ITEM, the same value as "NewItem".
                        TimelineType timelineType ;
                        switch (type)
                        {
                            case "LikeItem":
                                timelineType = TimelineType.LIKE_ITEM;
                                break;
                            case "NewCommentItem":
                                timelineType = TimelineType.NEW_COMMENT_ITEM;
                                break;
                            case "NewItem":
                                timelineType = TimelineType.NEW_ITEM;
                                break;
                            case "ShareItem":
                                timelineType = TimelineType.SHARE_ITEM;
                                break;
                            case "FollowUser":
                                timelineType = TimelineType.FOLLOW_USER;
                                break;
                            case "FollowBoard":
                                timelineType = TimelineType.FOLLOW_BOARD;
                                break;
                            default:
                                timelineType = TimelineType.NEW_ITEM;
                                break;
                        }

                        // As with messages, a story without a user object still carries an empty
                        // obj_user.
                        obj_user user = new obj_user();
                        JsonObject user_obj = getJsonObject(obj.get("user"));
                        if(user_obj != null){
                            user = getUserObject(user_obj);
                        }

                        obj_global_item timelineItem = null;
                        JsonObject item_data_item = getJsonObject(obj.get("item"));
                        if (item_data_item != null){
                            // Item and board parsers return lists; only the first element is kept,
                            // and a null or empty list leaves the field null.
                            List<obj_global_item> tmp = getItemObject(item_data_item);
                            if(tmp != null && !tmp.isEmpty()){
                                timelineItem = tmp.get(0);
                            }
                        }

                        obj_user_board timelineBoard = null;
                        JsonObject item_data_board = getJsonObject(obj.get("board"));
                        if (item_data_board != null){
                            List<obj_user_board> tmp = getUserBoardObject(item_data_board);
                            if(tmp != null && !tmp.isEmpty()){
                                timelineBoard = tmp.get(0);
                            }
                        }

                        // "source_board" is parsed the same way as "board" into its own field, so
                        // a story can carry two boards.
                        obj_user_board timelineSourceBoard = null;
                        JsonObject item_data_source_board = getJsonObject(obj.get("source_board"));
                        if (item_data_source_board != null){
                            List<obj_user_board> tmp = getUserBoardObject(item_data_source_board);
                            if(tmp != null && !tmp.isEmpty()){
                                timelineSourceBoard = tmp.get(0);
                            }
                        }

                        obj_user timelineFollowed_user = null;
                        JsonObject item_data_followed_user = getJsonObject(obj.get("followed_user"));
                        if (item_data_followed_user != null){
                            // Unlike the story's own user, the followed user stays null when the
                            // object is absent.
                            timelineFollowed_user = getUserObject(item_data_followed_user);
                        }

                        // Each story carries its id, user, type and time, plus any item, board,
                        // source board or followed user found. Fields that did not apply stay
                        // null.
                        obj_timeline timeline = new obj_timeline(id ,user, timelineType, time, timelineItem, timelineBoard, timelineSourceBoard, timelineFollowed_user);
                        list.add(timeline);

                    }
                    data.setDataObject(list);
                }

            }
        }

    }

    @AuthorizeRequire
    public static void get_user_followed_items(int start , boolean isLoadCacheWhenUnableConnect,completionHandlerWithCache cmp)
    {

        // Loads the "followeds" list at offset start; both cached and live replies are parsed by
        // getFollowObject.
        RequestParam request = getDefaultRequestParam(start, true);
        String req_text = "followeds";
        sharedInstance().API(req_text, request, isLoadCacheWhenUnableConnect, new completionHandlerWithCache() {
            @Override
            public void onCacheLoad(@NonNull ResponseData data) {

                getFollowObject(data);
                cmp.onCacheLoad(data);

            }

            @Override
            public void onRequestLoad(@NonNull ResponseData data, boolean isDataChanged) {

                getFollowObject(data);
                cmp.onRequestLoad(data, isDataChanged);

            }});

    }

    @AuthorizeRequire
    public static void get_user_follower_items(int start ,boolean isLoadCacheWhenUnableConnect, completionHandlerWithCache cmp)
    {

        // Same as get_user_followed_items against "followers", sharing getFollowObject.
        RequestParam request = getDefaultRequestParam(start, true);
        String req_text = "followers";
        sharedInstance().API(req_text, request, isLoadCacheWhenUnableConnect, new completionHandlerWithCache() {
            @Override
            public void onCacheLoad(@NonNull ResponseData data) {

                getFollowObject(data);
                cmp.onCacheLoad(data);

            }

            @Override
            public void onRequestLoad(@NonNull ResponseData data, boolean isDataChanged) {

                getFollowObject(data);
                cmp.onRequestLoad(data, isDataChanged);

            }});

    }

    private static void getFollowObject(ResponseData data)
    {
        // On success, users are read from the "data" member inside resData. That array goes
        // through getArrayObject and then the list overload of getUserObject, and the result is
        // stored with setDataObject.
        if(data.isCorrect)
        {
            JsonElement resData = data.data.get("resData");
            JsonElement users = getJsonObject(resData).get("data") ;

            List<JsonObject> list_obj = getArrayObject(users);
            List<obj_user> list = getUserObject(list_obj);

            data.setDataObject(list);
        }
    }

}
