package com.xiaomi.ad.mediation;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the Xiaomi ad mediation SDK (com.xiaomi.ad.mediation), not the real SDK: an ad is a
 * plain full-screen dialog. Every answer comes later on the main looper, never before the
 * caller's next line has run.
 */
public class StandInAd {
    /**
     * The eCPM that the stand-in reports for each ad.
     */
    public static final double ECPM = 1.5;
    public static final Handler MAIN = new Handler(Looper.getMainLooper());
    public final String codeId;
    private boolean destroyed;

    public StandInAd(String codeId) {
        this.codeId = codeId;
    }

    public double getEcpm() {
        return ECPM;
    }

    public void onDestroy() {
        destroyed = true;
    }

    /**
     * A load succeeds later when the config names an activity to show in, and fails otherwise.
     */
    public static void answerLoad(MMAdConfig config, Runnable loaded, Runnable failed) {
        MAIN.post(config.insertActivity == null ? failed : loaded);
    }

    /**
     * Shows the dialog that stands for the ad: shown is reported next on the main looper, a tap on
     * the ad reports clicked, and closing the dialog reports closed. A destroyed ad shows nothing.
     */
    protected void show(Activity activity, Runnable shown, Runnable clicked, Runnable closed) {
        if (destroyed) {
            return;
        }
        TextView view = new TextView(activity);
        view.setText("广告 " + codeId);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.rgb(0x8E, 0x24, 0xAA));
        view.setGravity(Gravity.CENTER);
        view.setOnClickListener(v -> clicked.run());
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(view);
        dialog.setOnDismissListener(d -> closed.run());
        dialog.show();
        MAIN.post(shown);
    }
}
