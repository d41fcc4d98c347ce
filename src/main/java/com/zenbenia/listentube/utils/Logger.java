package com.zenbenia.listentube.utils;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log with the app's default tag.
 */
public class Logger {
    private static final String TAG = "ListenTube";

    private Logger() {
    }

    public static void d(String msg) {
        d(TAG, msg, true);
    }

    public static void d(String tag, String msg) {
        d(tag, msg, true);
    }

    /**
     * Logs only while isShow is true.
     */
    public static void d(String tag, String msg, boolean isShow) {
        if (isShow) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
