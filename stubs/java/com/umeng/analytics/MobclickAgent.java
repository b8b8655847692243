package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import com.umeng.commonsdk.UMConfigure;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Umeng's MobclickAgent (not the real SDK): once UMConfigure.init has run, each event
 * and page resume or pause is logged and kept in events, as Umeng would report it.
 */
public class MobclickAgent {
    public static final List<String> events = new ArrayList<>();

    public static void onEvent(Context context, String eventId) {
        record("event " + eventId);
    }

    public static void onResume(Context context) {
        record("resume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        record("pause " + context.getClass().getSimpleName());
    }

    private static void record(String entry) {
        if (UMConfigure.initialized) {
            Log.i("MobclickAgent", entry);
            events.add(entry);
        }
    }
}
