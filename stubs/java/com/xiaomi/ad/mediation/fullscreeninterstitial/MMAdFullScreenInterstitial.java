package com.xiaomi.ad.mediation.fullscreeninterstitial;

import android.content.Context;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.StandInAd;

/**
 * Stand-in for the ad SDK's full-screen interstitial loader (not the real SDK).
 */
public class MMAdFullScreenInterstitial {
    public interface FullScreenInterstitialAdListener {
        void onFullScreenInterstitialAdLoadError(MMAdError error);

        void onFullScreenInterstitialAdLoaded(MMFullScreenInterstitialAd ad);
    }

    private final String codeId;

    public MMAdFullScreenInterstitial(Context context, String codeId) {
        this.codeId = codeId;
    }

    public void onCreate() {
    }

    public void load(MMAdConfig config, FullScreenInterstitialAdListener listener) {
        StandInAd.answerLoad(config, () -> listener.onFullScreenInterstitialAdLoaded(new MMFullScreenInterstitialAd(codeId)),
                () -> listener.onFullScreenInterstitialAdLoadError(new MMAdError(-1, "no activity")));
    }
}
