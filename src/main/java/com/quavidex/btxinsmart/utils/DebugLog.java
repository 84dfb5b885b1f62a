/*
 * Sends messages to Android's log; e and i share one tag, while cxj logs errors under its own.
 */
package com.quavidex.btxinsmart.utils;

import android.util.Log;

/**
 * Logging under fixed tags.
 */
public class DebugLog {
    private static final String TAG = "btxinsmart";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void cxj(String msg) {
        Log.e("cxj", msg);
    }
}
