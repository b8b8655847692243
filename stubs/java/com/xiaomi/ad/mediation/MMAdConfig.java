package com.xiaomi.ad.mediation;

import android.app.Activity;

/**
 * Stand-in for the ad SDK's request config (not the real SDK): sizes and the activity to show in.
 */
public class MMAdConfig {
    public boolean supportDeeplink;
    public int imageWidth;
    public int imageHeight;
    public int viewWidth;
    public int viewHeight;
    public Activity insertActivity;

    public void setInsertActivity(Activity activity) {
        insertActivity = activity;
    }
}
