/*
 * Holds the app-wide constants in one abstract class that is never instantiated, all of them
 * static and final. They cover screen and font sizing, the site and API addresses, settings keys,
 * login and timer limits in seconds, response error codes, the external storage folders, font
 * asset paths, icon glyph strings for the icon font, and default and maximum sizes for new item
 * images. Some values are built from others, such as the API URL from the site URL and every
 * folder from the external storage root.
 */
package com.teldabex.android;

import GlobalObjects.obj_image_data;

import android.os.Environment;

import java.io.File;

public abstract class Const {
    //------------------------------ APPLICATION CONSTANTS -------------------------------------------
    public static final int MIN_HEIGHT_SCREEN_SIZE = 400;
    /**
     * No unit is given in this class.
     */
    public static final int MINIMUM_INTERNAL_MEMORY_AVAILABLE = 30;

    public static final float FONT_SIZE_RATIO = 1.00f;
    /**
     * Written as a plain int with no unit.
     */
    public static final int DEFAULT_FONT_SIZE = 12;

    /* App Specification */
    public static final String APP_USER_AGENT_NAME = "SampleappApi Android";
    public static final String SITE_URL = "https://sampleapp.example/";
    /**
     * Built from SITE_URL, so the API address always sits under the site address with "api/"
     * added.
     */
    public static final String SITE_API_URL = SITE_URL + "api/";
    public static final String APP_UPDATE_LINK = "https://sampleapp.example/app/android/sampleapp.apk";
    public static final String SITE_WATERMARK_TEXT = "WWW.SAMPLEAPP.EXAMPLE";
    public static final String APP_DOMAIN = "sampleapp.example.app.domain";
    public static final String APP_ID = "YOUR_APP_ID";

    /* Settings Constants */
    public static final String SETTINGS_DEFAULT_SETTINGS = "Settings";
    /**
     * Key for a flag inside the settings store named by SETTINGS_DEFAULT_SETTINGS.
     */
    public static final String SETTINGS_APP_INITIALIZE_FLAG = "isInitialized_app";

    //Login
    public static final int MIN_USERNAME_LENGTH = 6;
    /**
     * ChangeUserPasswordFragment rejects any new password shorter than this: 5 characters fail and
     * 6 pass.
     */
    public static final int MIN_PASSWORD_LENGTH = 6;
    public static final int SEND_SMS_TIMEOUT = 120; //second
    /**
     * 5 * 60 = 300 seconds, that is, five minutes.
     */
    public static final int ACTIVATION_CODE_TIMER = 5 * 60; //second

    //Content
    public static final int CONTENT_HEADER_SLIDER_TIMEOUT = 5; //seconds
    /**
     * A count of items, not a time.
     */
    public static final int CONTENT_ITEM_PER_ROW_NUM = 15;

    //TIMELINE
    public static final int TIMELINE_CHECK_TIMEOUT = 3 * 60; //second

    //STATIC_CONST Identify Responses
    public static final int RESPONSE_ERROR_DEFAULT_CODE = 0;
    public static final int RESPONSE_ERROR_NEED_SEND_SMS_TO_AUTHORIZE_CODE = -1;
    public static final int RESPONSE_ERROR_UNABLE_LOGIN_AFTER_REGISTER = -2;
    public static final int RESPONSE_ERROR_NEED_SEND_FORGET_PASSWORD_SMS_WHEN_USER_EXIST_CODE = -3;

    //Path
    public static final File APP_BASE_DIR = new File(Environment.getExternalStorageDirectory() + "/Sampleapp");
    public static final File APP_VIDEO_DIR = new File(Environment.getExternalStorageDirectory() + "/Sampleapp/videos");
    public static final File APP_IMAGES_DIR = new File(Environment.getExternalStorageDirectory() + "/Sampleapp/images");
    public static final File APP_CONVERSATION_DIR = new File(Environment.getExternalStorageDirectory() + "/Sampleapp/conversation");

    //------------------------------ FONTS CONSTANTS -------------------------------------------
    public static final String FONT_MAIN = "fonts/Vazir.ttf";
    /**
     * Paths are relative to the app's assets, one file per font weight.
     */
    public static final String FONT_MAIN_BOLD = "fonts/Vazir-Bold.ttf";
    public static final String FONT_MITRA = "fonts/Mitra.ttf";
    public static final String FONT_MITRA_BOLD = "fonts/MitraBold.ttf";
    public static final String FONT_WATERMARK = "fonts/Courgette-Regular.ttf";
    //Icons
    public static final String FONT_FONTELLO = "fonts/fontello.ttf";
    public static final String ICON_LEFT = "\uE881";
    public static final String ICON_RIGHT = "\uE882";
    public static final String ICON_LEFT_MINI = "\uE885";
    public static final String ICON_RIGHT_MINI = "\uE886";
    public static final String ICON_LEFT_BIG = "\uE889";
    public static final String ICON_RIGHT_BIG = "\uE88A";
    public static final String ICON_REFRESH = "\uE89E";
    public static final String ICON_CANCEL = "\uE82B";
    public static final String ICON_CANCEL_CIRCLE = "\uE82C";
    public static final String ICON_MENU = "\uE829";
    public static final String ICON_SEARCH = "\uE821";
    public static final String ICON_CHAT = "\uE942";
    public static final String ICON_TIMELINE = "\uE91F";
    public static final String ICON_IMAGE_PREVIEW = "\uE924";
    public static final String ICON_VIDEO_PREVIEW = "\uE94F";
    public static final String ICON_VIDEO_YOUTUBE_PREVIEW = "\uE932";
    public static final String ICON_VIDEO_IMAGE = "\uE92E";
    public static final String ICON_ATTACH_PREVIEW = "\uE835";
    public static final String ICON_LINK = "\uE834";
    public static final String ICON_BOARD = "\uE819";
    public static final String ICON_WAIT = "\uE856";
    public static final String ICON_CIRCLE = "\uE92B";
    public static final String ICON_DOT = "\uE8A7";


    //------------------------------ Layout ITEMS CONSTANTS -------------------------------------------
    // Layout Height
    public static final int INPUT_TOP_OFFSET = 100;
    //------------------------------ Page ITEMS CONSTANTS -------------------------------------------
    public static final int FULL_SCREEN_ADS_TIMEOUT = 10000; //ms
    //------------------------------ Item ITEMS CONSTANTS -------------------------------------------
    // Default Add New
    public static final obj_image_data DEFAULT_NEW_ITEM_IMAGE_SIZE = new obj_image_data(300, 300);
    /**
     * Default and maximum sizes are each built once when the class loads and shared through these
     * static fields.
     */
    public static final obj_image_data MAXIMUM_NEW_ITEM_IMAGE_SIZE = new obj_image_data(3000, 3000);
    //------------------------------ TEXT ITEMS CONSTANTS -------------------------------------------
    public static final String PERSIAN_CHAR = "ا";
    public static final String LINE_SEPARATOR = "\n";
    /**
     * Ends with a space so it can go straight in front of list text.
     */
    public static final String CHAR_DOT = "\u25CF ";
}
