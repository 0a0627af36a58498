/*
 * Static calls for the item feature: listing items (all, by category or sent by users), fetching
 * one item, categories, search, and creating, editing and deleting items. Read calls send a
 * RequestParam through the shared API_func instance. They wrap the caller's handler so
 * getItemObject or getItemCategoriesObject parses the response on both the cached and network
 * paths before the caller sees it. Writes go through the API or, when an image is involved,
 * through UploadsManager, and a finished transfer becomes ResponseData via
 * MDL_global.getResponseDataFromTransfer. Four methods carry AuthorizeRequire: get_item,
 * createNewItem, delete_item and edit_item.
 */
package Model;

import GlobalObjects.AuthorizeRequire;
import GlobalObjects.RequestParam;
import GlobalObjects.ResponseData;
import GlobalObjects.completionHandler;
import GlobalObjects.completionHandlerWithCache;
import GlobalObjects.obj_categories_item;
import GlobalObjects.pr_FileTransfer;
import GlobalObjects.progressHandler;

import Helper.HP_link;

import Managers.UploadsManager;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class MDL_item extends API_func{


    /**
     * Core listing call that the shorter overloads below delegate to, each filling in start 0, no
     * category or false for the cache flag as needed. start goes to getDefaultRequestParam for
     * paging, and category_id is added only when non-null, so null sends no category filter at
     * all.
     */
    public static void  get_content_news_content (final int start, String category_id, boolean isLoadCacheWhenUnableConnect, final completionHandlerWithCache cmp){

        //-------------------------------------
        // send request
        //-------------------------------------
        RequestParam default_request = getDefaultRequestParam(start, false);

        if(category_id != null) default_request.add("category_id", category_id);
        // isLoadCacheWhenUnableConnect is passed to the API call unchanged; parsing runs on both
        // the cached and network results before the caller is told.
        sharedInstance().API("items", default_request, isLoadCacheWhenUnableConnect, new completionHandlerWithCache() {
            @Override
            public void onCacheLoad(@NonNull ResponseData data) {
                getItemObject(data);
                cmp.onCacheLoad(data);
            }

            @Override
            public void onRequestLoad(@NonNull ResponseData data, boolean isDataChanged) {
                getItemObject(data);
                cmp.onRequestLoad(data, isDataChanged);
            }
        });
    }
    public static void get_content_news_content(final int start, String category_id, final completionHandlerWithCache cmp){
        get_content_news_content(start, category_id, false, cmp);
    }
    /**
     * Resolves to get_content_news_content(0, null, false, cmp) through the three-argument
     * overload.
     */
    public static void get_content_news_content(final completionHandlerWithCache cmp) {
        get_content_news_content(0, null, cmp);
    }
    public static void get_content_news_content(final boolean isLoadCacheWhenUnableConnect, final completionHandlerWithCache cmp) {
        get_content_news_content(0, null, isLoadCacheWhenUnableConnect, cmp);
    }
    public static void get_content_news_content(final int start, final boolean isLoadCacheWhenUnableConnect, final completionHandlerWithCache cmp){
        get_content_news_content(start, null, isLoadCacheWhenUnableConnect, cmp);
    }

    //-------------------------------------
    // get content sent by user (public)
    //-------------------------------------
    public static void get_content_news_send_by_user(final int start, boolean isLoadCacheWhenUnableConnect, final completionHandlerWithCache cmp) {
        // Lists items from the items/type/users endpoint; only the start offset and the cache flag
        // vary, and no category is ever sent.
        RequestParam default_request = getDefaultRequestParam(start, false);

        sharedInstance().API("items/type/users", default_request, isLoadCacheWhenUnableConnect, new completionHandlerWithCache() {
            @Override
            public void onCacheLoad(@NonNull ResponseData data) {
                getItemObject(data);
                cmp.onCacheLoad(data);
            }

            @Override
            public void onRequestLoad(@NonNull ResponseData data, boolean isDataChanged) {
                getItemObject(data);
                cmp.onRequestLoad(data, isDataChanged);
            }
        });
    }
    /**
     * Both shortcuts start at 0; the first one also passes false for the cache flag.
     */
    public static void get_content_news_send_by_user(final completionHandlerWithCache cmp) {get_content_news_send_by_user(0, false, cmp);}
    public static void get_content_news_send_by_user(boolean isLoadCacheWhenUnableConnect, final completionHandlerWithCache cmp) {get_content_news_send_by_user(0, isLoadCacheWhenUnableConnect, cmp);}


    //-------------------------------------
    // get item (public)
    //-------------------------------------
    @AuthorizeRequire
    public static API_func.RetrieveTask get_item(String id, final completionHandlerWithCache cmp){
        //-------------------------------------
        // send request
        //-------------------------------------
        RequestParam default_request = getDefaultRequestParam();
        // The id is appended to the path as given, so the endpoint is item/id/ followed by the id;
        // the RetrieveTask returned is the one the API call produces.
        return sharedInstance().API("item/id/"+id, default_request, new completionHandlerWithCache() {
            @Override
            public void onCacheLoad(@NonNull ResponseData data) {
                getItemObject(data);
                cmp.onCacheLoad(data);
            }

            @Override
            public void onRequestLoad(@NonNull ResponseData data, boolean isDataChanged) {
                getItemObject(data);
                cmp.onRequestLoad(data, isDataChanged);
            }
        });
    }


    //-------------------------------------
    // get item categories (public)
    //-------------------------------------
    public static void get_item_categories(final completionHandlerWithCache cmp){

        // Categories use the API overload that takes a boolean and no RequestParam, and are parsed
        // into obj_categories_item lists on both paths.
        sharedInstance().API("categories", true, new completionHandlerWithCache() {
            @Override
            public void onCacheLoad(@NonNull ResponseData data) {
                getItemCategoriesObject(data);
                cmp.onCacheLoad(data);
            }

            @Override
            public void onRequestLoad(@NonNull ResponseData data, boolean isDataChanged) {
                getItemCategoriesObject(data);
                cmp.onRequestLoad(data, isDataChanged);
            }
        });
    }
    /**
     * Attaches an ArrayList of obj_categories_item holding id, title and description strings.
     * Nothing is attached when the response is not correct, resData is absent or it yields no
     * array, so callers must check for a data object.
     */
    private static void getItemCategoriesObject(ResponseData data){
        if (data.isCorrect){
            JsonElement resData = data.data.get("resData");
            //------ get json array from response data

            if(resData != null){
                List<JsonObject> list_obj = getArrayObject(resData);

                if(list_obj != null){
                    //------ add everything to object
                    ArrayList<obj_categories_item> list = new ArrayList<obj_categories_item>();
                    for (JsonObject obj : list_obj) {
                        String id = getStringObject(obj.get("id"));
                        String title = getStringObject(obj.get("title"));
                        String description = getStringObject(obj.get("description"));

                        obj_categories_item item = new obj_categories_item(id, title, description);

                        list.add(item);
                    }

                    data.setDataObject(list);
                }
            }
        }
    }

    //-------------------------------------
    // create new item (public)
    //-------------------------------------
    @AuthorizeRequire
    public static UploadsManager.RetrieveTask createNewItem(String uniqueId, String title, String body, String boardId, Uri fileUri, final progressHandler progress, final completionHandler cmp){
        RequestParam request = getDefaultRequestParam();
        // These text fields travel in the same upload request as the image file.
        request.add("title", title);
        request.add("body", body);
        request.add("board_id", boardId);

        // Uploads fileUri as the pic field to the add-item endpoint under uniqueId. Progress is
        // forwarded as it arrives. Completion is reduced to a success flag or an error, so the
        // created item is not parsed or returned to the caller.
        return UploadsManager.sharedInstance().UploadImage(uniqueId, "add-item", "pic", request, fileUri, new UploadsManager.progressHandler() {
            @Override
            public void onProgress(pr_FileTransfer data) {
                progress.onProgress(data);
            }
        }, new UploadsManager.completionHandler() {
            @Override
            public void onComplete(pr_FileTransfer data) {
                cmp.onRequestLoad(MDL_global.getResponseDataFromTransfer(data));
            }
        });
    }


    //-------------------------------------
    // search item(public)
    //-------------------------------------
    public static void search_item (int start, String text, boolean isLoadCacheWhenUnableConnect, final completionHandlerWithCache cmp){
        //-------------------------------------
        // send request
        //-------------------------------------
        RequestParam default_request = getDefaultRequestParam(start, false);
        // The search term goes through HP_link.StandardUrl before becoming a path segment, so text
        // "red car" yields search/type/item/term/ followed by StandardUrl("red car"); results are
        // parsed with getItemObject like the listing calls.
        String request_text = HP_link.StandardUrl(text);
        request_text = "search/type/item/term/" + request_text;

        sharedInstance().API(request_text, default_request, isLoadCacheWhenUnableConnect, new completionHandlerWithCache() {
            @Override
            public void onCacheLoad(@NonNull ResponseData data) {
                getItemObject(data);
                cmp.onCacheLoad(data);
            }

            @Override
            public void onRequestLoad(@NonNull ResponseData data, boolean isDataChanged) {
                getItemObject(data);
                cmp.onRequestLoad(data, isDataChanged);
            }
        });
    }

    //-------------------------------------
    // delete item(public)
    //-------------------------------------
    @AuthorizeRequire
    public static void delete_item(String itemId, final completionHandler cmp){
        //-------------------------------------
        // send request
        //-------------------------------------
        RequestParam default_request = getDefaultRequestParam();
        // Only item_id is added; the server reply is passed back unparsed, so callers read
        // isCorrect or error to learn the outcome.
        default_request.add("item_id", itemId);

        sharedInstance().API("delete-item", default_request, new completionHandler() {
            @Override
            public void onRequestLoad(@NonNull ResponseData data) {
                cmp.onRequestLoad(data);
            }
        });
    }

    //-------------------------------------
    // edit item(public)
    //-------------------------------------
    @AuthorizeRequire
    public static UploadsManager.RetrieveTask edit_item(final String itemId, String uniqueId, String title, String body, String boardId, Uri imageUri, final progressHandler progress, final completionHandler cmp){
        //-------------------------------------
        // create file uploading object, start and connect to server
        //-------------------------------------
        RequestParam request = getDefaultRequestParam();
        request.add("item_id", itemId);
        request.add("title", title);
        request.add("body", body);
        request.add("board_id", boardId);

        // Without a new image the edit goes through a plain API call and the method returns null,
        // so callers must accept a null task.
        if(imageUri == null){
            sharedInstance().API("edit-item", request, new completionHandler() {
                @Override
                public void onRequestLoad(@NonNull ResponseData data) {

                    // A synthetic transfer of 100 of 100 bytes at 100 percent gives the progress
                    // handler a finished state, matching what the upload path eventually reports.
                    pr_FileTransfer data_progress = new pr_FileTransfer();
                    data_progress.setTotalFileSize(100L);
                    data_progress.setTransferSize(100L);
                    data_progress.setPercent(100);

                    progress.onProgress(data_progress);
                    // Completion follows the synthetic progress, so handlers always see progress
                    // before the result.
                    cmp.onRequestLoad(data);
                }
            });
            return null;
        }else{
            // With an image, the same fields plus the file are sent to edit-item as the pic field,
            // and the upload task is returned.
            return UploadsManager.sharedInstance().UploadImage(uniqueId, "edit-item", "pic", request, imageUri, new UploadsManager.progressHandler() {
                @Override
                public void onProgress(pr_FileTransfer data) {
                    progress.onProgress(data);
                }
            }, new UploadsManager.completionHandler() {
                @Override
                public void onComplete(pr_FileTransfer data) {
                    cmp.onRequestLoad(MDL_global.getResponseDataFromTransfer(data));
                }
            });
        }
    }

}
