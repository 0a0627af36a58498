/*
 * Static calls for videos: recent videos with optional category filters, video categories, search,
 * and a single video by id. Each call sends its request through the shared API_func instance and
 * wraps the caller's completionHandlerWithCache. The response is then parsed by getVideoObject or
 * getVideoCategoriesObject on both the cached and network paths before the caller is notified. The
 * shorter get_content_last_films overloads all lead into the five-argument version.
 */
package Model;

import GlobalObjects.RequestParam;
import GlobalObjects.ResponseData;
import GlobalObjects.completionHandlerWithCache;
import GlobalObjects.obj_categories_video;

import Helper.HP_link;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class MDL_video extends API_func {
    
    //-------------------------------------
    // get new videos (public)
    //-------------------------------------
    public static void get_content_last_films(int start,@Nullable String category_id,@Nullable String category_slug, boolean isLoadCacheWhenUnableConnect, final completionHandlerWithCache cmp) {

        // start feeds the paging parameters; category_id and category_slug are each added only
        // when non-null, so both, one or neither may be sent.
        RequestParam default_request = getDefaultRequestParam(start, false);

        if(category_id != null) default_request.add("category_id", category_id);
        if(category_slug != null) default_request.add("category_slug", category_slug);

        // isLoadCacheWhenUnableConnect is passed through unchanged, and getVideoObject parses both
        // the cached and network results.
        sharedInstance().API("videos", default_request, isLoadCacheWhenUnableConnect, new completionHandlerWithCache() {
            @Override
            public void onCacheLoad(@NonNull ResponseData data) {
                getVideoObject(data);
                cmp.onCacheLoad(data);
            }

            @Override
            public void onRequestLoad(@NonNull ResponseData data, boolean isDataChanged) {
                getVideoObject(data);
                cmp.onRequestLoad(data, isDataChanged);
            }
        });
    }
    public static void get_content_last_films(int start, boolean isLoadCacheWhenUnableConnect, final completionHandlerWithCache cmp) {
        get_content_last_films(start, null, null,isLoadCacheWhenUnableConnect,  cmp);
    }
    public static void get_content_last_films(int start, String category_id,boolean isLoadCacheWhenUnableConnect, final completionHandlerWithCache cmp) {
        get_content_last_films(start, category_id, null, isLoadCacheWhenUnableConnect, cmp);
    }
    /**
     * Defaults the slug to null and the cache flag to false.
     */
    public static void get_content_last_films(int start, String category_id, final completionHandlerWithCache cmp) {
        get_content_last_films(start, category_id, null, false, cmp);
    }
    /**
     * Resolves to get_content_last_films(0, null, null, false, cmp) through the three-argument
     * overload.
     */
    public static void get_content_last_films(final completionHandlerWithCache cmp){
        get_content_last_films(0, null, cmp);
    }



    //-------------------------------------
    // get categories (public)
    //-------------------------------------
    public static void get_video_categories(final completionHandlerWithCache cmp){

        // Uses the API overload with a boolean and no RequestParam, like the item categories call.
        sharedInstance().API("video-categories", true, new completionHandlerWithCache() {
            @Override
            public void onCacheLoad(@NonNull ResponseData data) {
                getVideoCategoriesObject(data);
                cmp.onCacheLoad(data);
            }

            @Override
            public void onRequestLoad(@NonNull ResponseData data, boolean isDataChanged) {
                getVideoCategoriesObject(data);
                cmp.onRequestLoad(data, isDataChanged);
            }
        });
    }
    /**
     * Attaches an ArrayList of obj_categories_video, with the thumb_url field stored as the image
     * value. Nothing is attached unless the response is correct and resData is non-null and yields
     * an array.
     */
    private static void getVideoCategoriesObject(ResponseData data){
        if (data.isCorrect){
            JsonElement resData = data.data.get("resData");
            //------ get json array from response data

            if(resData != null){
                List<JsonObject> list_obj = getArrayObject(resData);

                if(list_obj != null){
                    //------ add everything to object
                    ArrayList<obj_categories_video> list = new ArrayList<obj_categories_video>();
                    for (JsonObject obj : list_obj) {
                        String id = getStringObject(obj.get("id"));
                        String title = getStringObject(obj.get("title"));
                        String image = getStringObject(obj.get("thumb_url"));

                        obj_categories_video item = new obj_categories_video(id, title, image);
                        list.add(item);
                    }

                    data.setDataObject(list);
                }
            }
        }
    }

    //-------------------------------------
    // search video(public)
    //-------------------------------------
    public static void search_video (int start, String text, boolean isLoadCacheWhenUnableConnect, final completionHandlerWithCache cmp){
        //-------------------------------------
        // send request
        //-------------------------------------
        RequestParam default_request = getDefaultRequestParam(start, false);
        // Same path scheme as item search with video in place of item: the term goes through
        // HP_link.StandardUrl and is appended after search/type/video/term/.
        String request_text = HP_link.StandardUrl(text);
        request_text = "search/type/video/term/" + request_text;

        sharedInstance().API(request_text, default_request, isLoadCacheWhenUnableConnect, new completionHandlerWithCache() {
            @Override
            public void onCacheLoad(@NonNull ResponseData data) {
                getVideoObject(data);
                cmp.onCacheLoad(data);
            }

            @Override
            public void onRequestLoad(@NonNull ResponseData data, boolean isDataChanged) {
                getVideoObject(data);
                cmp.onRequestLoad(data, isDataChanged);
            }
        });
    }

    //-------------------------------------
    // get video (public)
    //-------------------------------------
    public static void get_video_item(String id, final completionHandlerWithCache cmp){
        //-------------------------------------
        // send request
        //-------------------------------------

        String request_text = "video/id/" + id;

        // Unlike get_item, no RequestParam is sent, only the id in the path; the response is
        // parsed with getVideoObject on both paths.
        sharedInstance().API(request_text, new completionHandlerWithCache() {
            @Override
            public void onCacheLoad(@NonNull ResponseData data) {
                getVideoObject(data);
                cmp.onCacheLoad(data);
            }

            @Override
            public void onRequestLoad(@NonNull ResponseData data, boolean isDataChanged) {
                getVideoObject(data);
                cmp.onRequestLoad(data, isDataChanged);
            }
        });
    }

    
}
