/*
 * Application subclass that stores its own context in a static field during onCreate, sets up the
 * image cache and registers the FontAwesome icon module. Its static helpers read strings, styled
 * text, string arrays and dimensions through that context, so they work only after onCreate has
 * run. The database source is created on the first getDb call and reused after that.
 */
package com.teldabex.android;

import IconDrawable.Iconify;
import IconDrawable.module.FontAwesomeModule;

import Managers.CacheManager;

import Model.db_DataSource;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.support.multidex.MultiDex;

public class Main_App extends Application {
    /*Main Controllers*/
    private static Context mContext = null;
    private  static db_DataSource db=null;
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext=this;
        CacheManager.setUpImagesCache(this);
        Iconify.with(new FontAwesomeModule());
    }

    public static Context getContext() {
        return mContext;
    }
    public static db_DataSource getDb() {
        // Built on first use from mContext, so calling this before onCreate would pass a null
        // context.
        if (db==null){
            db=new db_DataSource(mContext);
        }
        return db;
    }
    public static String[] getArrayStr(int resId){
        return mContext.getResources().getStringArray(resId);
    }
    public static String getStr(int strId) {
        return mContext.getString(strId);
    }
    public static CharSequence getStrWithStyle(int strId){
        return mContext.getText(strId);
    }
    public static String getStr(int strId, Object... args) {
        return mContext.getString(strId, args);
    }
    public static float getDimen(int dimenId){
      return mContext.getResources().getDimension(dimenId);
    }
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed in attachBaseContext so the extra dex files load before onCreate
        // and other app code run.
        MultiDex.install(this);
    }
}
