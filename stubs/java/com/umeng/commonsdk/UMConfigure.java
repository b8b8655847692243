package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Umeng's UMConfigure (not the real SDK): keeps what the app configures. Umeng
 * reports nothing before init; MobclickAgent reads initialized.
 */
public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    public static boolean preInitialized = false;
    public static boolean initialized = false;
    public static String appKey = "";
    public static String channel = "";

    public static void preInit(Context context, String appKey, String channel) {
        preInitialized = true;
        UMConfigure.appKey = appKey;
        UMConfigure.channel = channel;
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        initialized = true;
        UMConfigure.appKey = appKey;
        UMConfigure.channel = channel;
        Log.i("UMConfigure", "init key=" + appKey + " channel=" + channel);
    }

    /**
     * Does nothing in this stub, unlike Umeng's, which turns its SDK log output on or off.
     */
    public static void setLogEnabled(boolean enabled) {
    }
}
