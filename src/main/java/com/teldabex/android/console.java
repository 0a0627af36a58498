/*
 * Logging helper whose log, d and two-argument e methods drop their input; only the overload
 * taking an Exception writes to Android's error log.
 */
package com.teldabex.android;

import android.util.Log;

public class console {

    public static void log(String str)
    {
    }

    public static void d(String tag , String str)
    {
    }

    public static void e(String tag , String str)
    {
    }

    public static void e(String tag_string,String value,Exception e)
    {
        Log.e(tag_string,value,e);
    }
}
