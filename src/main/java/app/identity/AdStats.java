/*
 * Sends three fixed ad event ids to Umeng through MobclickAgent, using the context stored by init.
 */
package app.identity;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * Ad events for Umeng analytics; nothing is sent before init, which runs with Umeng's own init.
 */
public class AdStats {
    public static Context context = null;

    public static void init(Context ctx) {
        // Keeps the application context, so this static field never holds on to an activity.
        context = ctx.getApplicationContext();
    }

    public static void onInterstitialShow() {
        onEvent("ad_interstitial_show");
    }

    public static void onInterstitialVideoShow() {
        onEvent("ad_interstitial_video_show");
    }

    public static void onRewardStart() {
        onEvent("ad_reward_start");
    }

    private static void onEvent(String eventId) {
        // Events before init are dropped silently rather than queued.
        if (context != null) {
            MobclickAgent.onEvent(context, eventId);
        }
    }
}
