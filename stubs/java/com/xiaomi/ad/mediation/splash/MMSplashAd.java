package com.xiaomi.ad.mediation.splash;

import android.app.Activity;

import com.xiaomi.ad.mediation.StandInAd;

/**
 * Stand-in for a loaded splash ad (not the real SDK).
 */
public class MMSplashAd extends StandInAd {
    public interface SplashAdInteractionListener {
        void onAdShown(MMSplashAd ad);

        void onAdClicked(MMSplashAd ad);

        void onAdDismissed(MMSplashAd ad);
    }

    public MMSplashAd(String codeId) {
        super(codeId);
    }

    public void showAd(Activity activity, SplashAdInteractionListener listener) {
        show(activity, () -> listener.onAdShown(this), () -> listener.onAdClicked(this), () -> listener.onAdDismissed(this));
    }
}
