/*
 * Shows ads through the AdLoader singleton and reports their outcome to one shared
 * AdResultListener, keeping all state in static fields. init must run first: it stores the context
 * and the real screen size. Three shared listener objects handle interstitial, interstitial-video
 * and rewarded-video events. They flip the interstitialShowing and videoPlaying flags, which the
 * show methods check before making a new request, and forward results to adCallback along with the
 * current scene string. A single lazily created ProgressDialog shows status text while a rewarded
 * video is requested or playing.
 */
package admanager;

import adconfig.AdConfigLoader;

import adcallback.AdResultListener;

import app.identity.AdSwitch;
import app.identity.AdStats;

import adsdk.AdLoader;
import adsdk.InterstitialListener;
import adsdk.VideoAdListener;
import adsdk.SplashAdListener;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.fffme.xzqymnq.mi.R;
import com.ss.fire.utils.Utils;

public class AdManager {
    /**
     * Reset to 0 by init and by the video listener's show and close events.
     */
    public static int adState;
    /**
     * Receiver for every forwarded ad event; each listener checks it for null first, so events
     * before setAdCallback are only logged.
     */
    public static AdResultListener adCallback;
    public static boolean interstitialShowing;
    public static long interactionIntervalSec = 30; //半分钟
    /**
     * Epoch seconds of the last interstitial request or show; starts at 0, so the first request
     * always passes the cooldown check.
     */
    public static long lastInteractionTime;
    public static long lastVideoShowTime;
    public static long startTime;
    public static Context context;
    public static ProgressDialog progressDialog;

    /**
     * Defaults of 100 hold until init reads the display.
     */
    public static int screenWidth = 100;
    public static String rewardScene = "";
    public static int screenHeight = 100;
    public static boolean videoPlaying;
    public static long rewardStartTime;
    public static String adScene = "";
    /**
     * Counts taps on showRewardVideo that arrive while videoPlaying is still true.
     */
    public static int rewardRetryCount;
    public static boolean videoAdOpen;

    /**
     * Handles interstitial events; its show and close events set and clear the interstitialShowing
     * flag that blocks overlapping interstitials.
     */
    public static InterstitialListener interstitialListener = new InterstitialListener() {
        @Override
        public void onRenderFail(String error) {

        }

        @Override
        public void onClick() {
            Utils.i("插屏OnClick");
        }

        @Override
        public void onClose() {
            Utils.i("插屏OnClose");
            setInterstitialShowing(false);
        }

        @Override
        public void onLoadError(String error) {
            Utils.i("插屏onAdLoadError:" + error);
        }

        @Override
        public void onVideoComplete() {

        }

        @Override
        public void onLoaded() {
            Utils.i("插屏OnAdLoaded");
        }

        @Override
        public void onSkip() {

        }

        @Override
        public void onShow() {
            Utils.i("插屏OnShow");
            setInterstitialShowing(true);
            // Restarts the cooldown from the moment the ad actually appears, not only from when it
            // was requested.
            setLastInteractionTime(nowSeconds());
            AdConfigLoader.record("apad");
            AdStats.onInterstitialShow();
        }
    };
    /**
     * Handles interstitial-video events and reports them under adScene; a render failure is
     * reported as a false result.
     */
    public static InterstitialListener videoListener = new InterstitialListener() {
        @Override
        public void onRenderFail(String error) {
            Utils.i("插屏视频onAdRenderFail " + error);
            if(getAdCallback() != null){
                getAdCallback().onResult(false,getAdScene());
            }
        }

        @Override
        public void onClick() {
            Utils.i("插屏视频OnClick");
            if(getAdCallback() != null){
                getAdCallback().onClick(getAdScene());
            }
        }

        @Override
        public void onClose() {
            Utils.i("插屏视频OnClose");
            // Closing clears the open, state and playing flags together, so a later
            // showInteractionAd or showRewardVideo is no longer blocked.
            setVideoAdOpen(false);
            setAdState(0);
            setVideoPlaying(false);
            if (getAdCallback() != null) {
                getAdCallback().onClose(getAdScene());
            }
        }

        @Override
        public void onLoadError(String error) {
            Utils.i("插屏视频onAdLoadError:" + error);
        }

        @Override
        public void onVideoComplete() {

        }

        @Override
        public void onLoaded() {
            Utils.i("插屏视频OnAdLoaded");
        }

        @Override
        public void onSkip() {

        }

        @Override
        public void onShow() {
            Utils.i("插屏视频OnShow");
            setVideoPlaying(true);
            setLastVideoShowTime(nowSeconds());
            setAdState(0);
            AdStats.onInterstitialVideoShow();
            if (getAdCallback() != null) {
                // For this ad type, a successful show counts as the positive result; the reward
                // listener instead waits for onReward.
                getAdCallback().onResult(true,getAdScene());
            }
        }
    };
    /**
     * Handles rewarded-video events and reports them under rewardScene; every end state (play end,
     * cache, start, error, close) dismisses the progress dialog.
     */
    public static VideoAdListener rewardListener =  new VideoAdListener() {
        @Override
        public void onPlayEnd() {
            setVideoPlaying(false);
            Utils.i("reward onPlayEnd");
            dismissProgress();
        }

        @Override
        public void onVideoCached() {
            dismissProgress();
        }

        @Override
        public void onReward() {
            Utils.i("reward onAdReward");
            if (getAdCallback() != null) {
                // Success is reported only here, when the reward is granted, so closing the ad
                // early never yields a positive result.
                getAdCallback().onResult(true,getRewardScene());
            }
            AdConfigLoader.record("apad");
        }

        @Override
        public void onLoadFailed(String error) {

        }

        @Override
        public void onError(String error) {
            Utils.i("reward onError ==" + error);
            dismissProgress();
            setVideoPlaying(false);
            if (getAdCallback() != null) {
                getAdCallback().onError(getRewardScene());
            }
        }

        @Override
        public void onLoaded() {

        }

        @Override
        public void onPlayStart() {
            Utils.i("reward onPlayStart");
            dismissProgress();
            AdStats.onRewardStart();
        }

        @Override
        public void onAdClicked() {
            Utils.i("reward onClick");
            if(getAdCallback() != null){
                getAdCallback().onClick(getRewardScene());
            }
        }

        @Override
        public void onAdClosed() {
            Utils.i("reward OnClose");
            dismissProgress();
            setVideoPlaying(false);
            if(getAdCallback() != null){
                getAdCallback().onClose(getRewardScene());
            }
        }
    };

    public static long setRewardStartTime(long time) {
        rewardStartTime = time;
        return time;
    }

    public static void init(Context ctx) {
        context = ctx;
        startTime = nowSeconds();
        WindowManager wm = (WindowManager) context.getSystemService(
                Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        // getRealMetrics gives the full display size, including areas covered by system bars.
        wm.getDefaultDisplay().getRealMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        adState = 0;
    }

    public static void setAdCallback(AdResultListener callback) {
        adCallback = callback;
    }

    /**
     * Requests an interstitial only when no interstitial or video is on screen, and only after the
     * cooldown has passed.
     */
    public static void showInteractionAd() {
        long now = nowSeconds();
        if (!interstitialShowing && !videoPlaying) {
            // Example: last time 1000 and now 1030 gives 30, which is not over the 30-second
            // interval, so the call returns; at 1031 the ad is requested.
            if (now - lastInteractionTime <= interactionIntervalSec) { //增加插屏CD时间
                Utils.i("ShowInteractionAd nInteractionLastTime=" + lastInteractionTime + " curTime=" + now);
                return;
            }

            AdLoader.getInstance().showInterstitial("interaction", Utils.getUnityActivity(), 100, 100, interstitialListener);
            // Stamps the time at request, so even a failed load blocks retries for the whole
            // interval.
            setLastInteractionTime(nowSeconds());
            Utils.i("ShowInteractionAd");
        }
    }

    /**
     * Only preloads the hot_splash placement for a later showSplash; it returns without logging
     * when ads are disabled.
     */
    public static void showPreSplash() {
        if (!AdSwitch.isEnabled()) {
            return;
        }
        Utils.i("ShowPreSplash");

        AdLoader.getInstance().loadSplash("hot_splash", Utils.getUnityActivity(), "", R.drawable.kaipinglogo, new SplashAdListener() {
            @Override
            public void onNoAd(boolean timeout, String error) {
                Utils.i("onSplashNoAdError:" + error);
            }

            @Override
            public void onClose(double ecpm) {

            }

            @Override
            public void onClick(double ecpm) {
                Utils.i("onSplashAdClick:");
            }

            @Override
            public void onTimeout() {

            }

            @Override
            public void onTick(long millisLeft) {

            }

            @Override
            public void onLoaded() {
                Utils.i("onSplashAdLoaded:");
            }

            @Override
            public void onShow(double ecpm) {
                Utils.i("onSplashAdShow:");
            }
        });
    }


    /**
     * Displays the hot_splash placement with the logo drawable; it logs before the enabled check,
     * so the log line appears even when ads are off.
     */
    public static void showSplash() {
        Utils.i("ShowSplash");
        if (!AdSwitch.isEnabled()) {
            return;
        }
        AdLoader.getInstance().showSplash("hot_splash", Utils.getUnityActivity(), "", R.drawable.kaipinglogo, new SplashAdListener() {
            @Override
            public void onNoAd(boolean timeout, String error) {
                Utils.i("onSplashNoAdError:" + error);
            }

            @Override
            public void onClose(double ecpm) {

            }

            @Override
            public void onClick(double ecpm) {
                Utils.i("onSplashAdClick:");
            }

            @Override
            public void onTimeout() {

            }

            @Override
            public void onTick(long millisLeft) {

            }

            @Override
            public void onLoaded() {
                Utils.i("onSplashAdLoaded:");
            }

            @Override
            public void onShow(double ecpm) {
                Utils.i("onSplashAdShow:");
            }
        });
    }

    /**
     * Shows a rewarded video for the given scene, or the "no ad" dialog while an earlier video is
     * still marked as playing.
     */
    public static void showRewardVideo(String scene) {
        rewardScene = scene;
        // Captured before posting to the UI thread, so the recorded start time is the moment of
        // the request.
        final long now = nowSeconds();
        // Trace: the count goes 0 to 1 on the first tap and 1 to 2 on the second, each time
        // showing the dialog and returning; on the third tap the count is 2, so the else branch
        // resets it to 0 and a new request is made.
        if (videoPlaying && rewardRetryCount <= 1) { //上一个广告还没结束，等待过程中又点击了。。。。
            rewardRetryCount++;
            Utils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showProgress("暂时没有广告..");
                }
            });
            // 播放中无法请求广告
            return;
        } else { //可能是卡死了，这里强制重置下
            rewardRetryCount = 0;
        }

        // The SDK show call and the dialog both run on the UI thread, since ProgressDialog must be
        // shown from there.
        Utils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean ready = AdLoader.getInstance().showRewardVideo("reward", Utils.getUnityActivity(), getRewardListener(), "", "");
                Utils.i("ShowRewardVideo: " + ready);
                // ready is false when no video can be shown right away; the dialog then tells the
                // user and no start time is recorded.
                if (ready) {
                    showProgress("播放视频..");
                    setRewardStartTime(now);
                } else {
                    showProgress("暂时没有广告..");
                }
            }
        });
    }

    public static VideoAdListener getRewardListener() {
        return rewardListener;
    }

    /**
     * Like the other setters here, it returns the stored value so a call can be used inside an
     * expression.
     */
    public static boolean setVideoPlaying(boolean playing) {
        videoPlaying = playing;
        return playing;
    }

    public static long setLastVideoShowTime(long time) {
        lastVideoShowTime = time;
        return time;
    }

    public static AdResultListener getAdCallback() {
        return adCallback;
    }

    public static String getAdScene() {
        return adScene;
    }

    public static boolean setVideoAdOpen(boolean open) {
        videoAdOpen = open;
        return open;
    }

    public static String getRewardScene() {
        return rewardScene;
    }

    public static int setAdState(int state) {
        adState = state;
        return state;
    }

    public static boolean setInterstitialShowing(boolean show) {
        interstitialShowing = show;
        return show;
    }

    /**
     * Integer division truncates, so 12345 ms becomes 12 s; every timestamp and the cooldown here
     * use whole seconds.
     */
    public static long nowSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    public static long setLastInteractionTime(long time) {
        lastInteractionTime = time;
        return time;
    }

    /**
     * Does nothing if no dialog was ever created; dismissing one that is already closed is
     * harmless.
     */
    public static void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Creates the dialog once, tied to the activity Utils returns, and reuses it afterwards,
     * replacing only its message. Making it cancelable lets the user close it if no listener event
     * arrives to dismiss it.
     */
    public static void showProgress(String content) {
        if(progressDialog == null){
            progressDialog = new ProgressDialog(Utils.getUnityActivity());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }

        progressDialog.setMessage(content);
        progressDialog.setCancelable(true);
        progressDialog.show();
    }
}
