/*
 * Logs ad messages at info and debug level under the AdLog tag.
 */
package com.ss.lib_ads.utils;

import android.util.Log;

public class AdLog {
    public static final String TAG = "AdLog";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
