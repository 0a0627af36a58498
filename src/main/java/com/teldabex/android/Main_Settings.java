/*
 * Static store for app settings. Flags, the current user, downloaded-video records, the new-item
 * image size and ad-expiry marks go into one private SharedPreferences file, with objects saved as
 * Gson JSON, while per-user last-seen times for the timeline and chat go to db_DataSource. Each
 * preferences method first calls prepareSettings, which opens the file and an editor once and
 * keeps both in static fields for later calls. Video and ad keys are hashed with HP_string.Md5
 * before use, so any string can serve as a key. Most writes use commit, and all of those except
 * setAppInitialized return its result; ad expiry and timeline mute use apply, which does not
 * report success.
 */
package com.teldabex.android;

import GlobalObjects.obj_image_data;
import GlobalObjects.obj_user;
import GlobalObjects.obj_videoDownloaded;

import Helper.HP_string;
import Helper.Misc_func;

import Managers.UsersManager;

import Model.db_DataSource;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

public class Main_Settings {

    public final static String TIMELINE_MUTE_KEY="isTimeline_muted";
    /**
     * Stays null until one of these methods has called prepareSettings.
     */
    public static SharedPreferences settings;
    /**
     * A single editor is created and reused for every write, so edits from different methods share
     * it.
     */
    private static SharedPreferences.Editor editor;

    private static String REGISTER_KEY = "IsRegister_user",
            USER_DATA_KEY = "Data_user",
            VIDEO_DOWNLOADED_KEY = "_videoDownloaded",
            TIMELINE_LAST_SEEN_TIME_KEY = "Timeline_last_seen",
            CHAT_LAST_SEEN_TIME_KEY = "Chat_last_seen",
            NEW_ITEM_IMAGE_SIZE_KEY = "new_item_image_size",
            ADS_EXPIRE_KEY="ads_expire_key";

      /*                       Main SHared Preferences                         */

    /*If Get_editor is true it means we automatically get editor shared preferences*/
    private static void prepareSettings(boolean get_editor) {
        // Opened through Main_App's context, so this works only after the Application has been
        // created.
        if (settings == null) {
            settings = Main_App.getContext().getSharedPreferences(Const.SETTINGS_DEFAULT_SETTINGS, Context.MODE_PRIVATE);
        }
        if (get_editor) {
            if (editor == null) {
                editor = settings.edit();
            }
        }
    }

    public static void setAppInitialized(boolean isInitialized) {
        prepareSettings(true);
        editor.putBoolean(Const.SETTINGS_APP_INITIALIZE_FLAG, isInitialized);
        editor.commit();
    }

    public static boolean getAppInitialized() {
        prepareSettings(false);
        return settings.getBoolean(Const.SETTINGS_APP_INITIALIZE_FLAG, false);
    }

    public static boolean setRegister(boolean Is_register) {
        prepareSettings(true);
        editor.putBoolean(REGISTER_KEY, Is_register);
        return editor.commit();
    }

    public static boolean isRegister() {
        prepareSettings(false);
        return settings.getBoolean(REGISTER_KEY, false);
    }

    public static boolean SaveUserData(obj_user UserData) {
        prepareSettings(true);
        Gson gson = new Gson();
        String json = gson.toJson(UserData);
        editor.putString(USER_DATA_KEY, json);
        return editor.commit();
    }

    public static obj_user RetrieveUserData() {
        prepareSettings(false);
        Gson gson = new Gson();
        String json = settings.getString(USER_DATA_KEY, "");
        // A missing entry reads back as the default value, which makes this return null instead of
        // parsing.
        if (!json.equals("")) {
            return gson.fromJson(json, obj_user.class);
        }
        return null;
    }

    public static boolean SaveVideoDownloadedData(obj_videoDownloaded data,String key) {
        prepareSettings(true);
        // The caller's key is hashed and then suffixed, so the same string maps to the same entry
        // in save, retrieve and remove.
        key= HP_string.Md5(key)+ VIDEO_DOWNLOADED_KEY;
        Gson gson = new Gson();
        String json = gson.toJson(data);
        editor.putString(key, json);
        return editor.commit();
    }

    public static obj_videoDownloaded RetrieveVideoDownloadedData(String key) {
        prepareSettings(false);
        key= HP_string.Md5(key)+ VIDEO_DOWNLOADED_KEY;
        Gson gson = new Gson();
        String json = settings.getString(key, "");
        if (!json.equals("")) {
            return gson.fromJson(json, obj_videoDownloaded.class);
        }
        return null;
    }

    public static boolean RemoveVideoDownloadedData(String key) {
        prepareSettings(true);
        key= HP_string.Md5(key)+ VIDEO_DOWNLOADED_KEY;
        editor.remove(key);
        return editor.commit();
    }

    public static boolean SaveReadTimelineTime(long time) {
        boolean isSuccessful = false;
        // Needs a current user with an id; without one nothing is stored and false is returned.
        // The time goes under a per-user table name, for example Timeline_last_seen_42 for id 42.
        String id = UsersManager.sharedInstance().getCurrentUserData(true).id;
        if (id != null) {
            String table_name = TIMELINE_LAST_SEEN_TIME_KEY + "_" + id;
            Long row_id = db_DataSource.sharedInstance().StoreStringData(String.valueOf(time),table_name);
            // A null row id from the store counts as a failed write.
            if (row_id!= null) {
                isSuccessful = true;
            }else {
                isSuccessful=false;
            }
        }
        return isSuccessful;
    }

    public static long RetrieveLastReadTimelineTime() {
        long time = 0;
        String id = UsersManager.sharedInstance().getCurrentUserData(true).id;
        if (id != null) {
            String table_name = TIMELINE_LAST_SEEN_TIME_KEY + "_" + id;
            String data = db_DataSource.sharedInstance().RetrieveStringData(table_name);
            // When parseLong yields null, or there is no user id, the result stays 0.
            Long time_tmp = Misc_func.parseLong(data);
            if (time_tmp != null) {
                time = time_tmp;
            }
        }
        return time;
    }

    public static boolean SaveReadTimeChat(long time) {
        boolean isSuccessful = false;
        String id = UsersManager.sharedInstance().getCurrentUserData(true).id;
        if (id != null) {
            String table_name = CHAT_LAST_SEEN_TIME_KEY + "_" + id;
            Long row_id = db_DataSource.sharedInstance().StoreStringData(String.valueOf(time),table_name);
            if (row_id!= null) {
                isSuccessful = true;
            }else {
                isSuccessful=false;
            }
        }
        return isSuccessful;
    }

    public static long RetrieveLastReadChatTime() {
        long time = 0;
        // Uses the same per-user naming as the chat save, for example Chat_last_seen_42 for id 42,
        // so both must use the same id.
        String id = UsersManager.sharedInstance().getCurrentUserData(true).id;
        if (id != null) {
            String table_name = CHAT_LAST_SEEN_TIME_KEY + "_" + id;
            String data = db_DataSource.sharedInstance().RetrieveStringData(table_name);
            Long time_tmp = Misc_func.parseLong(data);
            if (time_tmp != null) {
                time = time_tmp;
            }
        }
        return time;
    }
    public static obj_image_data getNewItemImageSize(){
        prepareSettings(false);
        Gson gson = new Gson();
        String json = settings.getString(NEW_ITEM_IMAGE_SIZE_KEY, "");
        if (!json.equals("")) {
            return gson.fromJson(json, obj_image_data.class);
        }
        // When no size has been saved, the default constant is returned.
        return Const.DEFAULT_NEW_ITEM_IMAGE_SIZE;
    }
    public static boolean setNewItemImageSize(obj_image_data defaultSize){
        boolean isSuccess=false;
        // A size with zero width or height is not saved and false is returned; for example, width
        // 0 with height 480 is refused.
        if (defaultSize.height!=0&&defaultSize.width!=0) {
            prepareSettings(true);
            Gson gson = new Gson();
            String json = gson.toJson(defaultSize);
            editor.putString(NEW_ITEM_IMAGE_SIZE_KEY, json);
            isSuccess=editor.commit();
        }
        return isSuccess;
    }

    /*Call when full screen ads reach to it's limit for exhibition*/
    public static void setFullScreenAdsExpired(String key){
        prepareSettings(true);
        // The prefix goes before the hash here, unlike the video keys, where the suffix comes
        // after it.
        key= ADS_EXPIRE_KEY+HP_string.Md5(key);
        editor.putBoolean(key,true);
        editor.apply();
    }
    public static boolean isFullScreenAdsExpired(String key){
        prepareSettings(false);
        key= ADS_EXPIRE_KEY+HP_string.Md5(key);
       return settings.getBoolean(key,false);
    }
    public static void setTimelineMute(boolean isMute){
        prepareSettings(true);
        editor.putBoolean(TIMELINE_MUTE_KEY,isMute);
        editor.apply();
    }
    public static boolean getTimelineMute(){
      prepareSettings(false);
      return   settings.getBoolean(TIMELINE_MUTE_KEY,false);
    }
}
