/*
 * Bootstraps native code, tracks foreground and background switches, and in the main process alone
 * wires ad statistics, attribution logging, Umeng analytics and remote configuration. The static
 * initializer loads the native library and builds a polling runnable. That runnable retries ad
 * initialization on the shared static handler until the stored privacy-consent preference is true,
 * adding 100 ms to its delay each round. The activity callbacks keep a started-activity counter,
 * and its drop to zero stamps the background switch time. Configuration is first loaded with null
 * content, then loaded again from downloaded JSON when the asynchronous HTTP response arrives.
 */
package com.ss.fire;

import sdk.SdkManager;

import app.identity.DeviceIdentity;
import app.identity.ProcessUtils;
import app.identity.AdSwitch;
import app.identity.Prefs;
import app.identity.AdStats;

import ads.AdManager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;

import androidx.multidex.MultiDex;

import com.fire.unitybridge.MainActivity;
import com.ss.fire.utils.ControlHelper;
import com.ss.fire.utils.Utils;
import com.ss.lib_ads.IAdStatisticsCallback;
import com.ss.lib_ads.utils.AdLog;
import com.umeng.commonsdk.UMConfigure;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class SmoSdkApplication extends Application {
    /**
     * Assigned in onCreate, so it is null until then; initAd passes it to AdManager, and the poll
     * that calls initAd is only posted after this assignment.
     */
    public static SmoSdkApplication instance;
    public static Context appContext;

    /**
     * Time from Utils.getCurTime() of the last move to background, seeded at startup so it begins
     * at process creation.
     */
    public static long lastSwitchTime = 0;
    public static long idleStartTime = 0;
    /**
     * Number of activities started but not yet stopped; it is raised in onActivityStarted and
     * lowered in onActivityStopped.
     */
    public int activityCount = 0;
    /**
     * Created without a Looper argument, so it binds to the looper of the thread that initializes
     * this class; pollRunnable is posted on it.
     */
    public static Handler handler = new Handler();
    public static String channelId = "";

    /**
     * Milliseconds before the next poll. The first post waits 500, and each run without consent
     * adds 100 before reposting, so later runs wait 600, 700 and so on.
     */
    public static long retryDelay = 500;

    /**
     * Called once from onCreate; a second registration would count every start and stop twice.
     */
    public final void registerLifecycleCallbacks() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                String className = activity.getClass().getName();
                Utils.setCurrentActivity(className);
                Utils.i("onActivityStarted:" + activityCount + " activity=" + activity + " className=" + className);
                // Only the 0 to 1 transition is logged as a move to foreground.
                if (activityCount == 0) {
                    Utils.i("切到前台");
                }
                activityCount++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                String name = activity.getClass().getName();
                Utils.setCurrentActivity(name);
                Utils.i("onActivityResumed:" + name + "," + MainActivity.class.getCanonicalName());
                // Resume compares the full class name, case-insensitively, with MainActivity's
                // canonical name; pause below compares simple names only.
                if (name.equalsIgnoreCase(MainActivity.class.getCanonicalName())) {
                    Utils.onMainActivityResume();
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Utils.i("onActivityPaused:" + activity);
                if (activity.getClass().getSimpleName().equalsIgnoreCase(MainActivity.class.getSimpleName())) {
                    Utils.onMainActivityPause();
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                Utils.i("onActivityStopped:" + activityCount + " activity=" + activity);
                activityCount--;
                // Clamping keeps the count at zero or above when stops outnumber starts, so the
                // next start still reads as a foreground switch.
                if (activityCount < 0) {
                    activityCount = 0;
                }
                if (activityCount == 0) {
                    Utils.i("切到后台");
                    lastSwitchTime = Utils.getCurTime();
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // The native hook runs after the base context is attached and before MultiDex.install.
        attachBContext(base);
        appContext = base;
        MultiDex.install(base);
    }

    /**
     * Implemented in the unity-core library, which the static initializer loads before any
     * instance exists.
     */
    private native void attachBContext(Context base);

    private native void onCreate(Application ctx, AssetManager mgr);

    
    @Override
    public void onCreate() {
        super.onCreate();
        // The native onCreate receives the application and its AssetManager before instance is
        // published.
        onCreate(this, this.getAssets());
        instance = this;
        lastSwitchTime = Utils.getCurTime();

        registerLifecycleCallbacks();
        String processName = ProcessUtils.getProcessName(this);
        String packageName = getPackageName();
        // Only the main process, whose name equals the package name, continues; any other process
        // gets native init and lifecycle tracking only.
        if (processName.equals(packageName)) {
            AdManager.getInstance().setStatisticsCallback(new IAdStatisticsCallback() {
                @Override
                public void onAdRequest(AdShowInfo event) {

                }

                @Override
                public void onAdShow(AdShowInfo event) {
                    // Only ad shows are forwarded; every other event is ignored.
                    DeviceIdentity.postAdStatistics(event);
                }

                @Override
                public void onAdClick(AdShowInfo event) {
                }

                @Override
                public void onAdClose(AdShowInfo event) {
                }

                @Override
                public void onAdReward(AdShowInfo event) {
                }

                @Override
                public void onAdError(AdShowInfo event) {
                }
            });

            channelId = Utils.getChannelId(this);
            // Attribution logging starts here only when the AdSwitch flag is already set; while it
            // is unset, LaunchActivity sets it and starts logging after its permission step.
            if (AdSwitch.isAttributionStarted(getApplicationContext())){
                DeviceIdentity.initEventLog(getApplicationContext(),"https://log.example/event_log/index", channelId,"1.00.00",isAscribe -> AdLog.i("归因结果A="+isAscribe));
            }
            startPolling();

            // 初始化Umeng SDK
            String umengKey = Utils.getUMengKey(this);
            // Without permission to fully init, Umeng is only pre-initialized, and
            // LaunchActivity.initUmeng may fully initialize it after consent.
            if (AdSwitch.canInitUmeng()){
                Utils.i("app channel="+channelId+" umeng="+umengKey);
                UMConfigure.init(this, umengKey, channelId, UMConfigure.DEVICE_TYPE_PHONE, null);
                UMConfigure.setLogEnabled(false);
                AdStats.init(this);
            } else {
                UMConfigure.preInit(this, umengKey, channelId);
            }
            // Runs with null content before the download; the download callback calls loadConfig
            // again with the fetched text.
            ControlHelper.getInstance().loadConfig(getApplicationContext(), channelId,null);
            // For package a.b the file name is "e_a.b.json".
            String cfgFileName = "e_" + packageName+".json";
            downloadConfig(getApplicationContext(),channelId, cfgFileName);
        }
    }


    public static int getActivityCount(SmoSdkApplication app) {
        return app.activityCount;
    }

    public static int setActivityCount(SmoSdkApplication app, int count) {
        return app.activityCount = count;
    }

    public static int incrementActivityCount(SmoSdkApplication app) {
        // Post-increment returns the old value: with a count of 3 it returns 3 and leaves 4.
        return app.activityCount++;
    }

    public static int decrementActivityCount(SmoSdkApplication app) {
        // Post-decrement returns the old value, with no clamping at zero.
        return app.activityCount--;
    }

    public static long setLastSwitchTime(long time) {
        return lastSwitchTime = time;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    public void initSdk(String xxx) {

        // init has to run before start, which receives the caller's string and true.
        SdkManager.getInstance().init(this,null);
        SdkManager.getInstance().start(xxx, true);
    }


    public static Runnable pollRunnable;

    static {
        // Loading the library here, on class load, makes the native methods available before
        // attachBaseContext calls attachBContext.
        System.loadLibrary("unity-core");
        pollRunnable = new Runnable() {
            @Override
            public void run() {
                // Each run calls initAd with an empty config. While consent is missing it reposts
                // itself, and once initAd sets privacyAgreed the chain ends, so ads are
                // initialized by this poll at most once.
                initAd("", getChannelId());

                // 未同意隐私协议时拉长间隔继续轮询
                if (!isPrivacyAgreed()) {
                    retryDelay += 100;

                    handler.postDelayed(this, getRetryDelay());
                }
            }
        };

    }

    public static String getChannelId() {
        return channelId;
    }

    public static Handler getHandler() {
        return handler;
    }

    public static long getRetryDelay() {
        return retryDelay;
    }

    public static boolean isPrivacyAgreed() {
        return privacyAgreed;
    }

    /**
     * Set to true only by initAd after reading the stored preference, and never reset.
     */
    public static boolean privacyAgreed = false;

    public static Context getAppContext() {
        return appContext;
    }

    public static SmoSdkApplication getInstance() {
        return instance;
    }

    public static long addRetryDelay(long toAdd) {
        // Adds to the shared delay and returns the new value, for example 600 + 100 gives 700.
        return retryDelay = retryDelay + toAdd;
    }

    public static void initAd(String adCfg, String channel) {
        // Reads the "isAgreePrivacy" preference that LaunchActivity writes when the user consents.
        boolean isAgreePrivacy = Prefs.getInstance().getBoolean("isAgreePrivacy", false);
        AdLog.d("adCfg:" + adCfg + ",channel:" + channel + ", agree:" + isAgreePrivacy);
        if (isAgreePrivacy) {
            privacyAgreed = true;

            AdLog.d("InitAd1 adCfg:" + adCfg + ",channel:" + channel + ",ret="
                    + AdManager.getInstance().initAd(SmoSdkApplication.getInstance(), null));
        } else {
            AdLog.d("InitAd adCfg:" + adCfg + ",channel:" + channel + ", not agree");
        }
    }

    public static void startPolling() {
        // Each call starts an independent chain, so calling it twice would poll twice per
        // interval.
        handler.postDelayed(pollRunnable, retryDelay);
    }

    public static void downloadConfig(final Context context, final String channel, final String fileName) {
        String url = "https://config.example/" + fileName;
        // FORCE_NETWORK bypasses the HTTP cache, and every call builds a new OkHttpClient.
        Request request = new Request.Builder().cacheControl(CacheControl.FORCE_NETWORK).url(url).build();
        OkHttpClient client = new OkHttpClient();
        Call call = client.newCall(request);
        // Both callbacks run on an OkHttp worker thread, so loadConfig is called off the main
        // thread here.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // On a network failure the earlier null-content config load stays in effect.
                AdLog.d("E Ex:" + e.toString());
                e.printStackTrace();
                Utils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.isSuccessful()) {
                        // string() reads the whole body into memory; any exception while reading
                        // or loading is caught and logged below.
                        final String content = response.body().string();
                        ControlHelper.getInstance().loadConfig(context, channel, content);
                    } else {
                        // A non-success response leaves the earlier config in place; only 404 is
                        // logged.
                        if (response.code() == 404) {
                            AdLog.d("E:404");
                        }
                    }
                } catch (Exception ex) {
                    AdLog.d("E Ex1:" + ex.toString());
                    ex.printStackTrace();
                } finally {
                    // The finally block closes the response on every path, including after a
                    // caught exception.
                    response.close();
                    Utils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            }
        });
    }

}
