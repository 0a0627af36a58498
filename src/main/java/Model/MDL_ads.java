/*
 * Fetches two kinds of advertisements and turns each response's "resData" array into a typed list,
 * attached with setDataObject before the caller's handler runs. Content ads use the cache-aware
 * request, so the same parsing runs for the cached copy and again for the network result.
 * Full-screen ads use a plain request that sends the screen size so the server can size them. The
 * parsers only add a data object. Failed or malformed responses pass through untouched, and the
 * caller must check isCorrect and the data object itself.
 */
package Model;

import GlobalObjects.RequestParam;
import GlobalObjects.ResponseData;
import GlobalObjects.completionHandler;
import GlobalObjects.completionHandlerWithCache;
import GlobalObjects.obj_ads;
import GlobalObjects.obj_fullScreen_ads;

import android.support.annotation.NonNull;
import android.util.DisplayMetrics;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class MDL_ads extends API_func {

    /**
     * Both callbacks parse before forwarding, so cmp always sees the converted list when parsing
     * succeeded.
     */
    public static void get_content_ads(final completionHandlerWithCache cmp) {
        API_func.sharedInstance().API("ads", new completionHandlerWithCache() {
            @Override
            public void onCacheLoad(@NonNull ResponseData data) {
                getAdsObject(data);
                cmp.onCacheLoad(data);
            }

            @Override
            public void onRequestLoad(@NonNull ResponseData data, boolean isDataChanged) {
                getAdsObject(data);
                cmp.onRequestLoad(data, isDataChanged);
            }
        });
    }

    /**
     * Each array element becomes one obj_ads built from its "id", "title", "link" and "image"
     * fields. Nothing is attached when the response failed or "resData" is missing or not an
     * array.
     */
    private static void getAdsObject(ResponseData data) {
        if (data.isCorrect) {
            JsonElement resData = data.data.get("resData");
            if (resData != null) {
                List<JsonObject> list_obj = getArrayObject(resData);
                if (list_obj != null) {
                    ArrayList<obj_ads> list = new ArrayList<>();
                    for (JsonObject obj : list_obj) {
                        String id = getStringObject(obj.get("id"));
                        String title = getStringObject(obj.get("title"));
                        String link = getStringObject(obj.get("link"));
                        String image = getStringObject(obj.get("image"));
                        obj_ads item = new obj_ads(id, title, link, image);
                        list.add(item);
                    }
                    data.setDataObject(list);
                }
            }
        }
    }

    /**
     * Screen pixels are sent as strings. For example, a 1080x1920 display adds height "1920" and
     * width "1080" to the default parameters.
     */
    public static void get_full_screen_ads(DisplayMetrics metrics, final completionHandler cmp) {
        RequestParam default_request = getDefaultRequestParam(false);
        default_request.add("height", String.valueOf(metrics.heightPixels));
        default_request.add("width", String.valueOf(metrics.widthPixels));
        API_func.sharedInstance().API("full-ads", default_request, new completionHandler() {
            @Override
            public void onRequestLoad(@NonNull ResponseData data) {
                getFullScreenAdsObject(data);
                cmp.onRequestLoad(data);
            }
        });
    }

    /**
     * Same shape as the content-ad parser, but only "image" and "link" are read. Note that
     * obj_fullScreen_ads takes the image first.
     */
    private static void getFullScreenAdsObject(ResponseData data) {
        if (data.isCorrect) {
            JsonElement resData = data.data.get("resData");
            if (resData != null) {
                List<JsonObject> list_obj = getArrayObject(resData);
                if (list_obj != null) {
                    ArrayList<obj_fullScreen_ads> list = new ArrayList<>();
                    for (JsonObject obj : list_obj) {
                        String image = getStringObject(obj.get("image"));
                        String link = getStringObject(obj.get("link"));
                        obj_fullScreen_ads item = new obj_fullScreen_ads(image, link);
                        list.add(item);
                    }
                    data.setDataObject(list);
                }
            }
        }
    }
}
