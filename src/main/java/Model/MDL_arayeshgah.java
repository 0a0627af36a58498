/*
 * Runs salon searches and single-salon lookups. Every response, whether cached or from the
 * network, goes through the shared API_func.getArayeshgahObject parser before it reaches the
 * caller. The two searches send paged default parameters starting at the given offset. The item
 * lookup sends an empty parameter set. Each method takes a flag for loading the cache when no
 * connection is available and passes it straight to the request.
 */
package Model;

import GlobalObjects.RequestParam;
import GlobalObjects.ResponseData;
import GlobalObjects.completionHandlerWithCache;

import Helper.HP_link;

import android.support.annotation.NonNull;

public class MDL_arayeshgah extends API_func {
    /**
     * The fixed term "default" in the path asks for the unfiltered search list.
     */
    public static void search_arayeshgah_default(int start, boolean isLoadCacheWhenUnableConnect, final completionHandlerWithCache cmp) {
        RequestParam default_request = getDefaultRequestParam(start, false);
        String request_text = "search/type/arayeshgah/term/default";
        API_func.sharedInstance().API(request_text, default_request, isLoadCacheWhenUnableConnect, new completionHandlerWithCache() {
            @Override
            public void onCacheLoad(@NonNull ResponseData data) {
                API_func.getArayeshgahObject(data);
                cmp.onCacheLoad(data);
            }

            @Override
            public void onRequestLoad(@NonNull ResponseData data, boolean isDataChanged) {
                API_func.getArayeshgahObject(data);
                cmp.onRequestLoad(data, isDataChanged);
            }
        });
    }

    public static void search_arayeshgah(int start, String text, boolean isLoadCacheWhenUnableConnect, final completionHandlerWithCache cmp) {
        RequestParam default_request = getDefaultRequestParam(start, false);
        // User text is normalised with HP_link.StandardUrl before it becomes a path segment,
        // giving "search/type/arayeshgah/term/<normalised text>".
        String request_text = HP_link.StandardUrl(text);
        request_text = "search/type/arayeshgah/term/" + request_text;
        API_func.sharedInstance().API(request_text, default_request, isLoadCacheWhenUnableConnect, new completionHandlerWithCache() {
            @Override
            public void onCacheLoad(@NonNull ResponseData data) {
                API_func.getArayeshgahObject(data);
                cmp.onCacheLoad(data);
            }

            @Override
            public void onRequestLoad(@NonNull ResponseData data, boolean isDataChanged) {
                API_func.getArayeshgahObject(data);
                cmp.onRequestLoad(data, isDataChanged);
            }
        });
    }

    /**
     * Unlike the searches, this request carries no default or paging parameters.
     */
    public static void get_arayeshgah_item(String id, boolean isLoadCacheWhenUnableConnect, final completionHandlerWithCache cmp) {
        RequestParam default_request = new RequestParam();
        API_func.sharedInstance().API("arayeshgah/id/" + id, default_request, isLoadCacheWhenUnableConnect, new completionHandlerWithCache() {
            @Override
            public void onCacheLoad(@NonNull ResponseData data) {
                API_func.getArayeshgahObject(data);
                cmp.onCacheLoad(data);
            }

            @Override
            public void onRequestLoad(@NonNull ResponseData data, boolean isDataChanged) {
                API_func.getArayeshgahObject(data);
                cmp.onRequestLoad(data, isDataChanged);
            }
        });
    }
}
