package com.xiaomi.ad.mediation.rewardvideo;

import android.app.Activity;

import com.xiaomi.ad.mediation.StandInAd;

/**
 * Stand-in for a loaded rewarded video (not the real SDK): closing it ends the video, rewards,
 * then reports closed.
 */
public class MMRewardVideoAd extends StandInAd {
    public interface RewardVideoAdInteractionListener {
        void onAdShown(MMRewardVideoAd ad);

        void onAdClicked(MMRewardVideoAd ad);

        void onAdVideoComplete(MMRewardVideoAd ad);

        void onAdReward(MMRewardVideoAd ad);

        void onAdClosed(MMRewardVideoAd ad);
    }

    private RewardVideoAdInteractionListener listener;

    public MMRewardVideoAd(String codeId) {
        super(codeId);
    }

    public void setInteractionListener(RewardVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showAd(Activity activity) {
        show(activity, () -> listener.onAdShown(this), () -> listener.onAdClicked(this), () -> {
            listener.onAdVideoComplete(this);
            listener.onAdReward(this);
            listener.onAdClosed(this);
        });
    }
}
