/*
 * Writes debug messages to Logcat, under a fixed default tag or a given one, only while LOG_ENABLE
 * is true.
 */
package com.priralin.apps.scan_latam_an.utils;

import android.util.Log;

public class Logger {

    public static boolean LOG_ENABLE;

    private static final String DEFAULT_TAG = "DisneyScan";

    public static void log(String s) {
        log(DEFAULT_TAG, s);
    }

    public static void log(String tag, String s) {
        if (LOG_ENABLE)
            Log.d(tag, s);
    }
}
