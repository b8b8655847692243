/*
 * Static helpers of the shell: logging under one tag, running work on the main thread, Umeng
 * session hooks, reading the manifest's meta-data, and reaching the game activity through
 * MainActivity.instance.
 */
package com.ss.fire.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.fire.unitybridge.MainActivity;
import com.ss.fire.SmoSdkApplication;
import com.umeng.analytics.MobclickAgent;

/**
 * Shared helpers of the shell: logging, the main thread, the manifest's meta-data and the game's
 * activity.
 */
public class Utils {
    public static final String TAG = "SmoSdk";
    public static String currentActivity = "";
    /**
     * Bound to the main looper when the class loads, so posts from any thread run on the main
     * thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    /**
     * Runs at once on the main thread, otherwise posts to the main looper.
     */
    public static void runOnUiThread(Runnable runnable) {
        // Compares loopers, so a caller already on the main thread runs synchronously and in order
        // with its own code.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    public static long getCurTime() {
        return System.currentTimeMillis();
    }

    public static void setCurrentActivity(String className) {
        currentActivity = className;
    }

    /**
     * The running game activity, or null before it is created.
     */
    public static Activity getUnityActivity() {
        return MainActivity.instance;
    }

    public static void onMainActivityResume() {
        // Umeng session timing for the game activity, to be called from its onResume; onPause
        // below is its pair.
        MobclickAgent.onResume(getUnityActivity());
    }

    public static void onMainActivityPause() {
        MobclickAgent.onPause(getUnityActivity());
    }

    public static String getChannelId(Context context) {
        // The channel comes from the UMENG_CHANNEL meta-data, and ControlHelper picks its switches
        // by this value.
        return getMetaData(context, "UMENG_CHANNEL");
    }

    public static String getChannelId() {
        return getChannelId(SmoSdkApplication.getAppContext());
    }

    public static String getUMengKey(Context context) {
        return getMetaData(context, "UMENG_APPKEY");
    }

    public static String getUMengKey() {
        return getUMengKey(SmoSdkApplication.getAppContext());
    }

    /**
     * A value of the application's meta-data in the manifest, or "" when it is missing.
     */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest has none. Non-string values are turned to text,
            // so an integer 123 gives "123".
            Object value = info.metaData == null ? null : info.metaData.get(key);
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            // A package that cannot be found gives "", the same as a missing key.
            return "";
        }
    }

    public static int CheckSelfPermission(Context context, String permission) {
        // Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED.
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
