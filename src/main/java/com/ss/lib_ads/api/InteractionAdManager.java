/*
 * Loads, caches and shows a single full-screen interstitial ad through the mediation SDK, and
 * passes its events on to an InterstitialListener. loadAd builds the loader once and calls
 * startLoad, whose callback stores the ad, may show it at once, and attaches the interaction
 * listener. showAd shows a cached ad, waits on a load already in flight, or starts a load that
 * shows the ad when it arrives. The flags mLoading, mAdLoaded, mShowing and mShowByEnd are shared
 * between these calls and the SDK callbacks.
 */
package com.ss.lib_ads.api;

import adsdk.AdLoader;
import callback.InterstitialListener;

import android.app.Activity;
import android.content.Context;

import com.ss.lib_ads.IAdStatisticsCallback.AdType;
import com.ss.lib_ads.utils.ActivityUtil;
import com.ss.lib_ads.utils.LogUtil;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMAdFullScreenInterstitial;
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMFullScreenInterstitialAd;

/**
 * Wraps one full-screen interstitial loader and the last ad it loaded. Ad callbacks go to
 * mListener, which only showAd sets, so events before the first showAd reach no one.
 */
public class InteractionAdManager {
    //插屏广告加载类
    private MMAdFullScreenInterstitial mInterstitialAd = null;
    /**
     * Holds the most recently loaded ad. Each successful load replaces it, and showAd uses it only
     * while mAdLoaded is true.
     */
    private MMFullScreenInterstitialAd mFullScreenInterstitialAd = null;

    private InterstitialListener mListener = null;
    private Activity mActivity = null;
    private Context mContext = null;
    /**
     * When true, the next successful load shows the ad in mActivity right away, and the flag is
     * then cleared.
     */
    private boolean mShowByEnd = false;
    private String mCodeId = "";
    private String mSourceId = "";
    private boolean mLoading = false;
    /**
     * Start time of the current request, used by the 20 s stale check in loadAd.
     */
    private long mRequestLoadTime = 0;
    private boolean mShowing = false;
    /**
     * Set only when a load delivers a non-null ad, so while true mFullScreenInterstitialAd is
     * non-null; closing or skipping that same ad clears it.
     */
    public boolean mAdLoaded = false;

    public InteractionAdManager() {}

    public void loadAd(Context context, String codeId, boolean showByEnd) {
        // A request under 20 s old blocks a new one. After that the flag is treated as stale
        // and cleared, so a lost callback cannot block loading for good.
        if (mLoading) {
            //20秒内视为仍在加载；超过则释放加载状态，重新请求
            if ((System.currentTimeMillis() - mRequestLoadTime) < (20 * 1000)) {
                return;
            } else {
                mLoading = false;
            }
        }
        mRequestLoadTime = System.currentTimeMillis();
        // A null context keeps the previous mContext.
        if (context != null) {
            this.mContext = context;
        }
        this.mShowByEnd = showByEnd;
        this.mCodeId = codeId;
        // The loader is built only on the first call and bound to that call's codeId. Later calls
        // with another codeId reuse it and only update mCodeId, which is used for show reporting.
        if (mInterstitialAd == null) {
            mInterstitialAd = new MMAdFullScreenInterstitial(context, codeId);
            mInterstitialAd.onCreate();
        }
        LogUtil.d("InteractionAd", "loadExpressDrawNativeAd mLoading = true codeId=" + codeId+",this="+this);
        startLoad();
    }
    public boolean isShowing() {
        return mShowing;
    }
    /**
     * 显示插屏广告
     */
    public boolean showAd(String adSourceId, String adCodeId, Activity activity, int angle, int position, InterstitialListener listener) {
        // Loading with an ad already held happens when a preload runs after a show. In that case
        // the check below fails and the cached ad is shown.
        if (mLoading) {
            LogUtil.d("InteractionAd", "mLoading = true mActivity=" + mActivity + ",activity=" + activity +",mAdLoadArleady="+mAdLoaded);
            // While a load is in flight with nothing loaded, this only stores the listener and
            // activity and asks the load callback to show the ad on arrival.
            if (mInterstitialAd != null && !mAdLoaded) {
                mListener = listener;
                mActivity = activity;
                mShowByEnd = true;
                return false;
            }
        }
        mListener = listener;
        mActivity = activity;
        mCodeId = adCodeId;
        mSourceId = adSourceId;

        // mAdLoaded being true guarantees mFullScreenInterstitialAd is set.
        if (mInterstitialAd != null && mAdLoaded) {
            mShowing = true;
            mFullScreenInterstitialAd.showAd(activity);
        } else {
            // With no ad loaded, start a load with showByEnd set, so the ad is shown as soon as
            // it loads.
            loadAd(activity, adCodeId, true);
        }
        // Returns true both when the ad is shown and when a load is started; false only when the
        // call defers to a load already in flight.
        return true;
    }
    /**
     * 获取广告是否已经缓存到本地
     */
    public boolean isCached() {
        // False until loadAd has created the loader.
        if (mInterstitialAd == null) return false;
        // Checking the cache also starts a load when none is in flight, even if an ad is held. A
        // successful load then replaces mFullScreenInterstitialAd.
        if (!mLoading) {
            this.startLoad();
            LogUtil.d("InteractionAd", "isCached mLoading = true");
        }
        return mAdLoaded;
    }
    /**
     * Requires mInterstitialAd to exist, which loadAd and isCached ensure. It does not check
     * mLoading itself; callers do.
     */
    public void startLoad() {
        mLoading = true;
        MMAdConfig mmAdConfig = new MMAdConfig();
        mmAdConfig.supportDeeplink = true;
        // Fixed portrait sizes of 1080 by 1920 are requested for both image and view, whatever the
        // device.
        mmAdConfig.imageHeight = 1920;
        mmAdConfig.imageWidth = 1080;
        mmAdConfig.viewWidth = 1080;
        mmAdConfig.viewHeight = 1920;
        mmAdConfig.setInsertActivity(ActivityUtil.getCurrentActivity());
        LogUtil.d("InteractionAd", "mInterstitialAd.show h="+mmAdConfig.imageHeight+" w="+mmAdConfig.imageWidth+
            " w="+mmAdConfig.viewWidth+" w="+mmAdConfig.viewHeight);
        mInterstitialAd.load(mmAdConfig, new MMAdFullScreenInterstitial.FullScreenInterstitialAdListener() {
            @Override
            public void onFullScreenInterstitialAdLoadError(MMAdError mmAdError) {
                // Clearing the flag here lets the next loadAd or isCached retry at once instead of
                // waiting 20 s. mShowByEnd stays set, so a later successful load still shows the
                // ad.
                mLoading = false;
                if (mListener != null) {
                    mListener.onLoadError(mmAdError.toString());
                }

            }

            @Override
            public void onFullScreenInterstitialAdLoaded(MMFullScreenInterstitialAd mmInterstitialAd) {
                LogUtil.d("InteractionAd", "onInterstitialAdLoaded mLoading = false mShowByEnd="+mShowByEnd+
                        ",mCodeId="+mCodeId+",mActivity="+mActivity+",this="+this);
                mLoading = false;
                // A null ad still clears mLoading and still triggers onAdLoaded below, but leaves
                // mAdLoaded and the held ad unchanged.
                if (mmInterstitialAd != null) {
                    mFullScreenInterstitialAd = mmInterstitialAd;
                    mAdLoaded = true;
                    if (mShowByEnd ) {
                        mShowByEnd = false;
                        mShowing = true;
                        // mActivity is the activity last given to showAd.
                        mFullScreenInterstitialAd.showAd(mActivity);
                        LogUtil.d("InteractionAd", "mInterstitialAd.show");
                    }
                    mFullScreenInterstitialAd.setInteractionListener( new MMFullScreenInterstitialAd.FullScreenInterstitialAdInteractionListener() {
                        @Override
                        public void onAdShown(MMFullScreenInterstitialAd ad) {
                            mShowing = true;
                            if (mListener != null) {
                                mListener.onAdShow();
                            }
                            // Reports the shown ad's eCPM under mCodeId, then preloads the next
                            // ad. This sets mLoading while this ad is on screen, which is why
                            // showAd checks mAdLoaded in its loading branch.
                            AdLoader.reportShow(AdType.AD_INTERACTION, mCodeId, ad.getEcpm());
                            //缓存MMInterstitialAd界面资源
                            startLoad();
                        }

                        @Override
                        public void onAdRenderFail(MMFullScreenInterstitialAd ad, int errorCode, String errorMsg) {
                            mShowing = false;
                            if (mListener != null) {
                                mListener.onRenderFail(" on adRenderFail:" + errorCode + "---- msg" + errorMsg);
                            }
                        }

                        @Override
                        public void onAdClicked(MMFullScreenInterstitialAd ad) {
                            if (mListener != null) {
                                mListener.onAdClick();
                            }
                        }

                        @Override
                        public void onAdClosed(MMFullScreenInterstitialAd ad) {
                            mShowing = false;
                            // Closing the loaded ad clears both flags so isCached reports false
                            // until another ad loads; an ad preloaded meanwhile stays.
                            if (ad == mFullScreenInterstitialAd) {
                                mAdLoaded = false;
                            }
                            if (mListener != null) {
                                mListener.onAdClose();
                            }
                            // The closed ad is destroyed even when a newer preloaded ad has
                            // already replaced it.
                            if (ad != null) {
                                ad.onDestroy();
                            }
                        }

                        @Override
                        public void onAdVideoComplete(MMFullScreenInterstitialAd ad) {
                            if (mListener != null) {
                                mListener.onVideoComplete();
                            }
                        }

                        @Override
                        public void onAdVideoSkipped(MMFullScreenInterstitialAd ad) {
                            mShowing = false;
                            // A skip clears the same state as a close but does not destroy the ad
                            // or call onAdClose.
                            if (ad == mFullScreenInterstitialAd) {
                                mAdLoaded = false;
                            }
                            if (mListener != null) {
                                mListener.onVideoSkipped();
                            }
                        }
                    });
                }
                // Called after any auto-show above, and also when the SDK delivered a null ad.
                if (mListener != null) {
                    mListener.onAdLoaded();
                }
            }
        });
    }
}
