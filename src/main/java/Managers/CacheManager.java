package Managers;

import GlobalObjects.ResponseData;

import Helper.Misc_func;

import Model.db_DataSource;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.teldabex.android.Main_App;

import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * Static facade over response storage in the database and over the Picasso image caches.
 */
public class CacheManager {

    /**
     *
     *
     *    Constants
     *
     *
     */

    private static final String RESPONSE_DEFAULT_FILE = "ResponseDataStorage";

    /**
     *
     *
     *    Static fields
     *
     *
     */

    public static SharedPreferences settings;
    /**
     * Created once and reused, so every caller shares one editor and its pending changes.
     */
    private static SharedPreferences.Editor editor;

    /**
     *
     *
     *    Settings
     *
     *
     */

    private static void prepareSettings(boolean isNeedEditor) {
        // Created lazily from the application context, so it must not run before Main_App provides
        // one.
        if (settings == null) {
            settings = Main_App.getContext().getSharedPreferences(RESPONSE_DEFAULT_FILE, Context.MODE_PRIVATE);
        }

        // Asking without an editor never creates one; a later call that needs it fills it in.
        if (isNeedEditor && editor == null) {
            editor = settings.edit();
        }
    }

    /**
     *
     *
     *    ResponseDataStorage
     *
     *
     */

    public static boolean StoreResponseData(ResponseData data, String key) {
        // convert into string
        Gson gson = new Gson();
        // Serialised as JSON and stored under key; a result of -1 from the data source means the
        // store failed.
        String json = gson.toJson(data);

        // store into db file
        Long result = db_DataSource.sharedInstance().StoreResponseData(json, key);

        // return result
        return result != -1;
    }

    /**
     * Returns null when nothing is stored under key; otherwise the JSON is rebuilt as
     * ResponseData.
     */
    public static ResponseData RetrieveResponseData(String key) {
        ResponseData data = null;
        // retrieve data
        Gson gson = new Gson();
        String resp = db_DataSource.sharedInstance().RetrieveResponseData(key);

        // return result
        if(resp != null) {
            data = gson.fromJson(resp, ResponseData.class);
        }
        return data;
    }

    /**
     *
     *
     *      Cache Size
     *
     *
     */

    // Images cache
    private static LruCache imagesMemoryCache;

    /**
     * Builds the shared Picasso instance on a memory cache held here, so it can be cleared; must run
     * before the first Picasso.with call (Main_App.onCreate). Picasso takes its singleton only once.
     */
    public static void setUpImagesCache(Context context) {
        if (imagesMemoryCache == null) {
            imagesMemoryCache = new LruCache(context);
            Picasso.setSingletonInstance(new Picasso.Builder(context).memoryCache(imagesMemoryCache).build());
        }
    }

    public static void removeMemoryImagesCache() {
        // Clears only the in-memory cache of the shared Picasso instance; files on disk stay.
        imagesMemoryCache.clear();
    }

    public static void removeDiskImagesCache() {
        Misc_func.clearDirectoryTree(new File(Main_App.getContext().getCacheDir(), "picasso-cache"));
    }

    /**
     * Reports the size of Picasso's disk cache, separate from the database size given below.
     */
    public static long getImageDiskCacheSize() {
        long size = 0;
        for (File file : getImageDiskCacheFiles()) size += file.length();
        return size;
    }

    // Picasso's HTTP cache keeps its entries as plain files in getCacheDir()/picasso-cache.
    private static File[] getImageDiskCacheFiles() {
        File[] files = new File(Main_App.getContext().getCacheDir(), "picasso-cache").listFiles();
        return files != null ? files : new File[0];
    }

    // Response Data cache
    public static long calculateDatabaseSize() {
        return db_DataSource.sharedInstance().getDatabaseSize();
    }

    /**
     * Empties stored responses, so RetrieveResponseData returns null until data is stored again.
     */
    public static void clearResponseCache() {
        db_DataSource.sharedInstance().ClearResponseCache();
    }

}
