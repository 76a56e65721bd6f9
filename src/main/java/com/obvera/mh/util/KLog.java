/*
 * Sends verbose, info and error messages to logcat under the tag KLog; String.valueOf turns a null
 * message into the text null.
 */
package com.obvera.mh.util;

import android.util.Log;

/**
 * android.util.Log under one fixed tag.
 */
public class KLog {

    private static final String TAG = "KLog";

    public static void v(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
