package com.xiaomi.ad.mediation.rewardvideo;

import android.content.Context;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.StandInAd;

/**
 * Stand-in for the ad SDK's rewarded video loader (not the real SDK).
 */
public class MMAdRewardVideo {
    public interface RewardVideoAdListener {
        void onRewardVideoAdLoadError(MMAdError error);

        void onRewardVideoAdLoaded(MMRewardVideoAd ad);
    }

    private final String codeId;

    public MMAdRewardVideo(Context context, String codeId) {
        this.codeId = codeId;
    }

    public void load(MMAdConfig config, RewardVideoAdListener listener) {
        StandInAd.answerLoad(config, () -> listener.onRewardVideoAdLoaded(new MMRewardVideoAd(codeId)),
                () -> listener.onRewardVideoAdLoadError(new MMAdError(-1, "no activity")));
    }
}
