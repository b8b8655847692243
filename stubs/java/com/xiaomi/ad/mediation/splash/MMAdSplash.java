package com.xiaomi.ad.mediation.splash;

import android.content.Context;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.StandInAd;

/**
 * Stand-in for the ad SDK's splash loader (not the real SDK).
 */
public class MMAdSplash {
    public interface SplashAdListener {
        void onSplashAdLoadError(MMAdError error);

        void onSplashAdLoaded(MMSplashAd ad);
    }

    private final String codeId;

    public MMAdSplash(Context context, String codeId) {
        this.codeId = codeId;
    }

    public void load(MMAdConfig config, SplashAdListener listener) {
        StandInAd.answerLoad(config, () -> listener.onSplashAdLoaded(new MMSplashAd(codeId)),
                () -> listener.onSplashAdLoadError(new MMAdError(-1, "no activity")));
    }
}
