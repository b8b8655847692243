/*
 * Wraps the ad SDK's reward video and splash loaders and the interstitial manager behind one
 * singleton the game calls by placement. Each public call first checks that ads.AdManager has
 * started; a refusal returns false or reaches the listener through onNoAd. SDK events are passed
 * on to the game's listeners, and every shown ad also goes through reportShow to the statistics
 * callback. Splashes can be loaded early with loadSplash and kept in preloadedSplash until
 * showSplash uses them.
 */
package adsdk;

import android.app.Activity;

import ads.AdManager;

import com.ss.lib_ads.IAdStatisticsCallback.AdShowInfo;
import com.ss.lib_ads.IAdStatisticsCallback.AdType;
import com.ss.lib_ads.api.InteractionAdManager;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.rewardvideo.MMAdRewardVideo;
import com.xiaomi.ad.mediation.rewardvideo.MMRewardVideoAd;
import com.xiaomi.ad.mediation.splash.MMAdSplash;
import com.xiaomi.ad.mediation.splash.MMSplashAd;

/**
 * Loads and shows the ad SDK's ads for the game's placements. Nothing loads before
 * ads.AdManager has started, and each shown ad is reported to its statistics callback.
 */
public class AdLoader {
    public static AdLoader instance;
    /**
     * One interstitial manager for the life of the loader; every showInterstitial goes through it.
     */
    private final InteractionAdManager interactionAdManager = new InteractionAdManager();
    /**
     * The splash that loadSplash loaded and the next showSplash of its placement shows.
     */
    private MMSplashAd preloadedSplash;

    public static AdLoader getInstance() {
        if (instance == null) {
            instance = new AdLoader();
        }
        return instance;
    }

    /**
     * The SDK reports no ad network firm, so each ad is reported under firm 0.
     */
    public static void reportShow(AdType type, String placement, double ecpm) {
        // The placement fills both placement slots of AdShowInfo, so the two ids always match in
        // reports from this loader.
        AdManager.getInstance().onAdShow(new AdShowInfo(type, 0, placement, placement, ecpm));
    }

    /**
     * Each load gets a new config bound to the activity it was called with.
     */
    private static MMAdConfig config(Activity activity) {
        MMAdConfig config = new MMAdConfig();
        config.setInsertActivity(activity);
        return config;
    }

    public boolean showInterstitial(String placement, Activity activity, int angle, int position, InterstitialListener listener) {
        // Short-circuits, so before ads start the manager is never asked and the call returns
        // false.
        return AdManager.getInstance().isInitialized()
                && interactionAdManager.showAd(placement, placement, activity, angle, position, listener);
    }

    /**
     * Returns true when the video is requested; it shows as soon as it loads. The last two
     * arguments are not used by this SDK.
     */
    public boolean showRewardVideo(String placement, Activity activity, VideoAdListener listener, String userId, String extra) {
        if (!AdManager.getInstance().isInitialized()) {
            return false;
        }
        // A new loader is built for every call and nothing is kept between calls, so each request
        // starts a new load.
        new MMAdRewardVideo(activity, placement).load(config(activity), new MMAdRewardVideo.RewardVideoAdListener() {
            @Override
            public void onRewardVideoAdLoadError(MMAdError error) {
                // A load error reaches the listener twice with the same text, first as a load
                // failure and then as an error.
                listener.onLoadFailed(error.toString());
                listener.onError(error.toString());
            }

            @Override
            public void onRewardVideoAdLoaded(MMRewardVideoAd ad) {
                listener.onLoaded();
                // The interaction listener is attached before showAd, so events fired while
                // showing still reach it.
                ad.setInteractionListener(new MMRewardVideoAd.RewardVideoAdInteractionListener() {
                    @Override
                    public void onAdShown(MMRewardVideoAd ad) {
                        listener.onPlayStart();
                        // The game hears of the start before the statistics report; the eCPM is
                        // the one the SDK gives for this ad.
                        reportShow(AdType.AD_REWARD, placement, ad.getEcpm());
                    }

                    @Override
                    public void onAdClicked(MMRewardVideoAd ad) {
                        listener.onAdClicked();
                    }

                    @Override
                    public void onAdVideoComplete(MMRewardVideoAd ad) {
                        listener.onPlayEnd();
                    }

                    @Override
                    public void onAdReward(MMRewardVideoAd ad) {
                        listener.onReward();
                    }

                    @Override
                    public void onAdClosed(MMRewardVideoAd ad) {
                        listener.onAdClosed();
                    }
                });
                ad.showAd(activity);
            }
        });
        return true;
    }

    /**
     * Loads a splash for placement to be shown by the next showSplash. The title and logo are not
     * used by this SDK.
     */
    public void loadSplash(String placement, Activity activity, String title, int logoRes, SplashAdListener listener) {
        loadSplash(placement, activity, listener, false);
    }

    /**
     * Shows the splash that loadSplash loaded for placement, or loads one and shows it.
     */
    public void showSplash(String placement, Activity activity, String title, int logoRes, SplashAdListener listener) {
        // The preload is used up either way. A placement mismatch throws it away and loads a new
        // one, so one preload serves at most one show. For example, loadSplash("a") followed by
        // showSplash("b") drops "a", then loads and shows "b".
        MMSplashAd ad = preloadedSplash;
        preloadedSplash = null;
        if (ad != null && ad.codeId.equals(placement)) {
            showSplash(ad, activity, listener);
        } else {
            loadSplash(placement, activity, listener, true);
        }
    }

    /**
     * show decides between showing the loaded ad at once and keeping it in preloadedSplash. A
     * second preload replaces an earlier one that was never shown.
     */
    private void loadSplash(String placement, Activity activity, SplashAdListener listener, boolean show) {
        if (!AdManager.getInstance().isInitialized()) {
            // Refused at once with timeout false, before any SDK call.
            listener.onNoAd(false, "ads not started");
            return;
        }
        new MMAdSplash(activity, placement).load(config(activity), new MMAdSplash.SplashAdListener() {
            @Override
            public void onSplashAdLoadError(MMAdError error) {
                // SDK load errors also report timeout false.
                listener.onNoAd(false, error.toString());
            }

            @Override
            public void onSplashAdLoaded(MMSplashAd ad) {
                listener.onLoaded();
                if (show) {
                    showSplash(ad, activity, listener);
                } else {
                    // Kept for the next showSplash; onLoaded has already told the listener the ad
                    // is ready.
                    preloadedSplash = ad;
                }
            }
        });
    }

    /**
     * Every event carries the ad's eCPM. Only the shown event goes to statistics, and it goes
     * under the ad's own codeId.
     */
    private void showSplash(MMSplashAd ad, Activity activity, SplashAdListener listener) {
        ad.showAd(activity, new MMSplashAd.SplashAdInteractionListener() {
            @Override
            public void onAdShown(MMSplashAd ad) {
                listener.onShow(ad.getEcpm());
                reportShow(AdType.AD_SPLASH, ad.codeId, ad.getEcpm());
            }

            @Override
            public void onAdClicked(MMSplashAd ad) {
                listener.onClick(ad.getEcpm());
            }

            @Override
            public void onAdDismissed(MMSplashAd ad) {
                listener.onClose(ad.getEcpm());
            }
        });
    }
}
