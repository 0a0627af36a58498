/*
 * Fetches the list of dynamic blocks and the contents of a single block. The list parser turns
 * each entry into an id, a title and a wide or narrow flag. A single block's "items" are HTML
 * fragments. Each fragment is scanned with regular expressions for its first image source and
 * first link, and fragments without an image are dropped. Single-block parsing runs on a new
 * background thread, and the result is then posted to the main looper, so cmp is called on the
 * main thread after the ResponseData has been filled in.
 */
package Model;

import GlobalObjects.ResponseData;
import GlobalObjects.completionHandlerWithCache;
import GlobalObjects.obj_dynblock;
import GlobalObjects.obj_dynblock_content_list;

import Helper.HP_string;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.MatchResult;

public class MDL_dynblock extends API_func {
    public static void get_content_dynblock_list(final completionHandlerWithCache cmp) {
        API_func.sharedInstance().API("dynblocks", new completionHandlerWithCache() {
            @Override
            public void onCacheLoad(@NonNull ResponseData data) {
                getDynBlockListObject(data);
                cmp.onCacheLoad(data);
            }

            @Override
            public void onRequestLoad(@NonNull ResponseData data, boolean isDataChanged) {
                getDynBlockListObject(data);
                cmp.onRequestLoad(data, isDataChanged);
            }
        });
    }

    private static void getDynBlockListObject(ResponseData data) {
        if (data.isCorrect) {
            JsonElement resData = data.data.get("resData");
            ArrayList<JsonObject> list_obj = getArrayObject(resData);
            if (list_obj != null) {
                ArrayList<obj_dynblock_content_list> list = new ArrayList<>();
                for (JsonObject obj : list_obj) {
                    String id = getStringObject(obj.get("id"));
                    String title = getStringObject(obj.get("title"));
                    String width_tmp = getStringObject(obj.get("width"));
                    // Only the width string "2" marks a block as wide. "1", any other value or a
                    // missing field gives a normal-width block.
                    boolean isWide = "2".equals(width_tmp);

                    obj_dynblock_content_list dynblock_item = new obj_dynblock_content_list(id, title, isWide);
                    list.add(dynblock_item);
                }
                data.setDataObject(list);
            }
        }
    }

    public static void get_content_dynblock(String id, boolean isLoadCacheWhenUnableConnect, final completionHandlerWithCache cmp) {
        // The cache flag is passed straight to the request for the "dynblock/id/<id>" path.
        API_func.sharedInstance().API("dynblock/id/" + id, isLoadCacheWhenUnableConnect, new completionHandlerWithCache() {

            @Override
            public void onCacheLoad(@NonNull final ResponseData data) {
                // The regex and HTML conversion run off the calling thread. getDynBlockObject must
                // finish before the post, so cmp never sees a half-filled data object.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        getDynBlockObject(data);
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                cmp.onCacheLoad(data);
                            }
                        });
                    }
                }).start();
            }

            @Override
            public void onRequestLoad(@NonNull final ResponseData data, final boolean isDataChanged) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        getDynBlockObject(data);
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                cmp.onRequestLoad(data, isDataChanged);
                            }
                        });
                    }
                }).start();
            }
        });
    }


    /**
     * Convenience form that does not fall back to the cache when offline.
     */
    public static void get_content_dynblock(String id, final completionHandlerWithCache cmp) {
        get_content_dynblock(id, false, cmp);
    }

    private static void getDynBlockObject(ResponseData data) {
        if (data.isCorrect) {
            JsonElement resData = data.data.get("resData");

            JsonObject obj = getJsonObject(resData);
            if (obj != null) {
                // "items" is expected to be an array of HTML strings, one per block entry.
                List<String> items_list = getStringArrayObject(obj.get("items"));

                ArrayList<obj_dynblock> list = new ArrayList<>();
                if (items_list != null) {

                    // Group 1 captures the opening quote and \1 requires the same closing quote,
                    // so group 2 is the quoted value. For example, <img class="x" src='a.jpg'>
                    // yields "a.jpg". The [^><]+ part requires at least one character, such as a
                    // space, between the tag name and the attribute.
                    String pattern_image = "<img[^><]+src=([\"'])(.*?)\\1[^>]*>";
                    String pattern_a = "<a[^><]+href=([\"'])(.*?)\\1[^>]*>(.*?)</a>";

                    for (String dynblock_body : items_list) {

                        String item_title = "";
                        String item_img = "";
                        String item_link = "";
                        List<MatchResult> image_tags = HP_string.matchesForRegexInText(pattern_image, dynblock_body);
                        List<MatchResult> a_tags = HP_string.matchesForRegexInText(pattern_a, dynblock_body);

                        // Only the first matching image and the first matching link in a fragment
                        // are used.
                        if (image_tags.size() > 0) {
                            item_img = image_tags.get(0).group(2);
                        }

                        if (a_tags.size() > 0) {
                            item_link = a_tags.get(0).group(2);
                            // The title is the whole fragment converted to plain text by
                            // html2String, not just the link text, and it stays empty when there
                            // is no link.
                            item_title = HP_string.html2String(dynblock_body);
                        }

                        // An entry is kept only when it has an image. For example, a fragment
                        // holding just <a href="x">T</a> is skipped, while an image without a link
                        // is kept with an empty link and title.
                        if (!item_img.isEmpty()) {
                            obj_dynblock dynblock_item = new obj_dynblock(item_title, item_img, item_link);
                            list.add(dynblock_item);
                        }
                    }
                }

                // Whenever "resData" is an object, a list is attached, even an empty one when
                // "items" is missing or no fragment had an image.
                data.setDataObject(list);
            }
        }
    }
}
