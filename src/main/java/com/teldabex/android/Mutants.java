/*
 * Holds process-wide mutable state in static fields: the new timeline and chat counters, the
 * agreement text, two flags and the current main controller. The controller is kept as a plain
 * Context and handed out only as a FragmentNavigation.
 */
package com.teldabex.android;

import GlobalObjects.FragmentNavigation;

import android.content.Context;
import android.support.annotation.Nullable;

public class Mutants {
    public static int NEW_TIMELINE_COUNT = 0;
    public static int NEW_CHAT_COUNT = 0;
    @Nullable
    private static Context MAIN_CONTROLLER = null;
    public  static String AGREEMENT_TEXT=null;
    public static boolean IS_INTENT_FROM_NOTIFICATION=false,IS_APP_INITIALIZED =false;

    public static void setMainController(@Nullable Context mainController) {
        MAIN_CONTROLLER = mainController;
    }

    @Nullable
    public static FragmentNavigation getMainController() {
        // Returns the stored context only when it implements FragmentNavigation, and null
        // otherwise, so callers must handle null.
        if (MAIN_CONTROLLER != null) {
            if (MAIN_CONTROLLER instanceof FragmentNavigation) {
                return (FragmentNavigation) MAIN_CONTROLLER;
            }
        }
        return null;
    }

    /**
     * Resets both counters and the controller, but leaves the agreement text and both flags
     * unchanged.
     */
    public static void clearRelativeValues() {
        NEW_TIMELINE_COUNT = 0;
        NEW_CHAT_COUNT = 0;
        MAIN_CONTROLLER = null;
    }
}
