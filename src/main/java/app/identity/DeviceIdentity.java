/*
 * Gathers device identifiers (Android ID, IMEI, Wi‑Fi MAC, OAID) once per process, settles on one
 * persistent device id, and hands them all to the event log that reports installs, launches and ad
 * impressions. init reads the identifiers it can get at once, then races the OAID lookup from
 * MdidSdkHelper against a 5‑second countdown. Whichever side resolves the id calls initEventLog,
 * and the eventInitDone flag lets that run only once. All state is static, and appContext must be
 * set by init before anything reads or writes the SpCache-backed id. A resolved id is cached under
 * CACHE_DEVICE_ID_2_PHASE, and a cached value wins over any newly found one.
 */
package app.identity;

import ascribe.AscribeCallback;

import ads.AdManager;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.ss.fire.SmoSdkApplication;
import com.ss.fire.utils.Utils;
import com.ss.lib_ads.IAdStatisticsCallback;
import com.ss.statistics.EventLog;
import com.ss.statistics.IFinishPostCallback;
import com.ss.statistics.entity.ToponAdsFirmType;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class DeviceIdentity {
    /**
     * SpCache key for the persisted device id, written by cacheDeviceId and read by
     * getCachedDeviceId.
     */
    private static final String CACHE_DEVICE_ID_2_PHASE = "CACHE_DEVICE_ID_2_PHASE";
    /**
     * Guards initEventLog so EventLog.init runs once, even though both the timeout path and the
     * OnSupport path call it.
     */
    public static boolean eventInitDone = false;
    /**
     * Set at the start of init; a second init call only logs, without re-reading ids or
     * registering callbacks again.
     */
    public static boolean initialized = false;
    /**
     * Set once OnSupport or the timeout has resolved deviceId; isReady also turns true after 5
     * seconds without it.
     */
    public static boolean mdidReady = false;
    /**
     * Milliseconds at init. While it is still 0, isReady is true, because the current time minus 0
     * is far above 5000.
     */
    public static long startTime = 0;

    /**
     * For this and the following ids, an empty string means not obtained, and getDeviceId skips
     * empty values.
     */
    public static String oaid = "";
    public static String androidId = "";
    public static String deviceId = "";
    public static String imei = "";
    public static String macAddress = "";
    /**
     * Mirrors EventLog.isAscribeDevice(); refreshed at init and again after an install or launch
     * event is posted.
     */
    public static boolean ascribeDevice = false;

    /**
     * Example: init at t=1000 with no OAID yet gives false at t=4000 (3000 ms) and true at t=6000
     * (5000 ms).
     */
    public static boolean isReady() {
        return (System.currentTimeMillis() - startTime) >= 5000 || mdidReady;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Priority is IMEI, then OAID, then Android ID, then MAC. When every one is empty, each call
     * generates and caches a fresh random id, replacing the cached one.
     */
    public static String getDeviceId() {
        if (!TextUtils.isEmpty(imei)) {
            return imei;
        }
        if (!TextUtils.isEmpty(oaid)) {
            return oaid;
        }
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        if (!TextUtils.isEmpty(macAddress)) {
            return macAddress;
        }
        return generateDeviceId();
    }

    /**
     * Picks a read method by API level: below 23 asks WifiManager, 23 exactly reads sysfs through
     * a shell, and 24 and up walks the network interfaces. getShellMac can return null, which
     * TextUtils.isEmpty later treats as empty.
     */
    public static String getMacAddress(Context context) {
        if (Build.VERSION.SDK_INT < 23) {
            return getWifiMac(context);
        } else if (Build.VERSION.SDK_INT < 24) {
            return getShellMac();
        } else if (Build.VERSION.SDK_INT >= 24) {
            return getInterfaceMac();
        }
        return "";
    }

    /**
     * Synchronous ids are read first, so a timeout or OAID callback that resolves the id can fall
     * back on them. appContext is set before startTimeout and before the SDK callback that writes
     * to SpCache.
     */
    public static void init(final Context context, final String appKey, final String channel, final String appSecret, final AscribeCallback ascribeCb) {
        if (initialized) {
            Utils.i("init arleady");
            return;
        }
        initialized = true;
        startTime = System.currentTimeMillis();
        androidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        imei = getImei(context);
        macAddress = getMacAddress(context);
        appContext = context;
        // A device already marked attributed gets its callback at once; onPostSuccess may call it
        // again later.
        ascribeDevice = EventLog.isAscribeDevice();
        if (ascribeDevice && ascribeCb != null) {
            ascribeCb.onAscribeResult(true);
        }
        // When an earlier install post succeeded, ads start from the stored config without waiting
        // for the network. onInitResult then skips initAd if AdManager is already initialized.
        if (EventLog.isInstallPostSuccess()) {
            String cachedAdCfg = new String(EventLog.getAdCfg());
            Utils.i("onInitResult cache adCfg=" + cachedAdCfg);
            SmoSdkApplication.initAd(cachedAdCfg, channel);
        }
        // Fallback path: if no OAID has arrived after 5 seconds, onFinish resolves an id and
        // reports through onDeviceIdResult, which starts the event log. onTimeout does nothing
        // here.
        startTimeout(new TimeoutCallback() {
            @Override
            public void onDeviceIdResult(boolean success, String error) {
                Utils.i("DeviceId mn timeout=" + deviceId);
                initEventLog(context, appKey, channel, appSecret, ascribeCb);
            }

            @Override
            public void onTimeout() {
            }
        });
        MdidSdkHelper.InitSdk(context, true, new IIdentifierListener() {
            @Override
            public void OnSupport(boolean isSupport, IdSupplier supplier) {
                // Cancelling first stops the timer's fallback from resolving a second id once the
                // SDK has answered.
                cancelTimeout();
                if (isSupport && supplier != null) {
                    oaid = supplier.getOAID();
                    Utils.i("OAID=" + oaid);
                    SpCache.put(appContext, "oaid", oaid);
                    // resolveDeviceId returns any cached id first, so deviceId can differ from the
                    // OAID just read.
                    deviceId = resolveDeviceId(true, supplier.getOAID());
                    Utils.i("DeviceId MdidSdk=" + deviceId);
                    SpCache.put(appContext, "deviceid", deviceId);
                } else {
                    // An unsupported device still gets an id from the cache or from getDeviceId's
                    // chain.
                    deviceId = resolveDeviceId(false, "");
                    SpCache.put(appContext, "deviceid", deviceId);
                    Utils.i("DeviceId mn=" + deviceId);
                }
                setMdidReady(true);
                initEventLog(context, appKey, channel, appSecret, ascribeCb);
            }
        });
    }

    /**
     * appId and secretKey receive init's appKey and appSecret; every id passed is whatever the
     * static fields hold at this moment.
     */
    public static void initEventLog(Context context, String appId, String channel, String secretKey, final AscribeCallback callback) {
        if (eventInitDone) {
            Utils.i("EventInit arleady");
            return;
        }
        Utils.i("EventInit:" + oaid + "," + deviceId);
        // Set before EventLog.init, so a second caller returns even while this one is still
        // running.
        eventInitDone = true;
        EventLog.init(context, appId, channel, androidId, imei, macAddress, oaid, deviceId, secretKey, "test", new IFinishPostCallback() {
            @Override
            public void onAdConfigChange(String newCfg) {
            }

            @Override
            public void onInitResult(boolean success, String cfg) {
                Utils.i("onInitResult adCfg=" + cfg);
                // Starts ads with the fresh config only when the cached-config path in init has
                // not already done so.
                AdSwitch.refresh();
                if (!AdManager.getInstance().isInitialized()) {
                    SmoSdkApplication.initAd(cfg, channel);
                }
            }

            @Override
            public void onPostSuccess(String event, long timestamp) {
                Utils.i("onPostSuccess:" + event);
                // An install event sets postSuccess and refreshes ascribeDevice only when a
                // callback exists; a launch event sets postSuccess either way.
                if (TextUtils.equals(event, "pb_app_install") && callback != null) {
                    ascribeDevice = EventLog.isAscribeDevice();
                    callback.onAscribeResult(ascribeDevice);
                    postSuccess = true;
                } else if (TextUtils.equals(event, "pb_app_launch")) {
                    postSuccess = true;
                    ascribeDevice = EventLog.isAscribeDevice();
                    if (callback != null) {
                        callback.onAscribeResult(ascribeDevice);
                    }
                }
            }
        });
        // Unlike eventInitDone, this flag is set only after EventLog.init has returned.
        eventInitialized = true;
    }

    /**
     * Runs 5000 ms with 1000 ms ticks that are ignored. The previous timer is cancelled first, so
     * only one countdown exists.
     */
    public static void startTimeout(final TimeoutCallback callback) {
        cancelTimer();
        (timer = new TimeoutTimer(5000, 1000, callback) {
            @Override
            public void onFinish() {
                // Acts only if OnSupport has not supplied an OAID; otherwise the finish does
                // nothing.
                if (TextUtils.isEmpty(oaid)) {
                    setMdidReady(true);
                    deviceId = resolveDeviceId(false, "");
                    SpCache.put(appContext, "deviceid", deviceId);
                    if (getListener() != null) {
                        getListener().onDeviceIdResult(false, oaid);
                    }
                    // mdidReady was just set, so isReady is true here and onTimeout runs whenever
                    // a listener exists.
                    if (isReady() && getListener() != null) {
                        getListener().onTimeout();
                    }
                }
            }

            @Override
            public void onTick(long ms) {
            }
        }).start();
    }

    public static void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public static void cancelTimeout() {
        cancelTimer();
    }

    /**
     * Returns its argument so it can be used inside an expression.
     */
    public static boolean setMdidReady(boolean ready) {
        mdidReady = ready;
        return ready;
    }

    /**
     * Hashes a random UUID joined to a random long through DigestUtil; each call caches the result
     * and overwrites deviceId.
     */
    public static String generateDeviceId() {
        UUID uuid = UUID.randomUUID();
        long rand = new Random().nextLong();
        String id = DigestUtil.digest(uuid.toString() + "|" + rand);
        cacheDeviceId(id);
        deviceId = id;
        return id;
    }

    public static void cacheDeviceId(String value) {
        SpCache.put(appContext, CACHE_DEVICE_ID_2_PHASE, value);
    }

    public static String getCachedDeviceId() {
        return (String) SpCache.get(appContext, CACHE_DEVICE_ID_2_PHASE, "");
    }

    public static String resolveDeviceId(boolean isMdidSuccess, String oaidValue) {
        return pickDeviceId(isMdidSuccess, oaidValue);
    }

    // A cached id always wins; otherwise the OAID or a locally derived id is cached and returned.
    public static String pickDeviceId(boolean isMdidSuccess, String oaidValue) {
        String cached = getCachedDeviceId();
        if (!TextUtils.isEmpty(cached)) {
            return cached;
        }
        String result = "";
        // When the SDK succeeded but gave an empty OAID, the result stays "" and nothing is
        // cached.
        if (isMdidSuccess) {
            if (!TextUtils.isEmpty(oaidValue)) {
                result = oaidValue;
                cacheDeviceId(result);
            }
        } else if (!TextUtils.isEmpty(cached)) {
            result = cached;
        } else {
            // getDeviceId may generate and cache an id itself; caching the same value again here
            // is harmless.
            result = getDeviceId();
            cacheDeviceId(result);
        }
        return result;
    }

    /**
     * Returns the MAC in upper case. A null MAC is returned as null, and a failed
     * getConnectionInfo gives "".
     */
    public static String getWifiMac(Context context) {
        if (context == null) {
            return "";
        }
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = null;
        try {
            info = wm.getConnectionInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (info == null) {
            return "";
        }
        String mac = info.getMacAddress();
        return !TextUtils.isEmpty(mac) ? mac.toUpperCase(Locale.ENGLISH) : mac;
    }

    /**
     * Looks only at wlan0. Each byte becomes two upper-case hex digits and a colon, so bytes
     * 0x0A,0x1B give "0A:1B:", and the trailing colon is dropped to give "0A:1B". An empty address
     * yields "", as does no wlan0.
     */
    public static String getInterfaceMac() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface ni = interfaces.nextElement();
                if (ni.getName().equalsIgnoreCase("wlan0")) {
                    byte[] mac = ni.getHardwareAddress();
                    if (mac == null) {
                        return "";
                    }
                    StringBuilder buf = new StringBuilder();
                    for (byte b : mac) {
                        buf.append(String.format("%02X:", b));
                    }
                    if (!TextUtils.isEmpty(buf)) {
                        buf.deleteCharAt(buf.length() - 1);
                    }
                    return buf.toString();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    // Reads the first line of the wlan0 address file; null when nothing could be read.
    public static String getShellMac() {
        LineNumberReader lnr;
        InputStreamReader ir;
        try {
            ir = new InputStreamReader(Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address").getInputStream());
            lnr = new LineNumberReader(ir);
            String str = "";
            while (str != null) {
                str = lnr.readLine();
                if (str != null) {
                    // Trimming removes the spaces and line break around the address text.
                    return str.trim();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Any exception, such as a SecurityException when the phone permission is missing, yields "".
     */
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm == null ? "" : tm.getDeviceId();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Flushes queued events; it needs appContext, which init sets.
     */
    public static void manualPost() {
        EventLog.manualPost(appContext);
    }

    /**
     * Hook called only after an ecpm event has been logged; currently empty.
     */
    public static void onAdPosted(IAdStatisticsCallback.AdShowInfo result) {
    }

    /**
     * Maps the ad type to event names; only banner and native have an ecpm event. The ecpm is
     * scaled by 100 and truncated, so 1.234 is logged as 123. Both events share the same params
     * map.
     */
    public static void postAdStatistics(IAdStatisticsCallback.AdShowInfo result) {
        ToponAdsFirmType firmType;
        String topicPostbackShow = "";
        String topicPostbackEcpm = "";

        switch (result.getAdType()) {
            case AD_BANNER:
                topicPostbackShow = "pb_ad_banner_show";
                topicPostbackEcpm = "pb_ad_banner_ecpm";
                break;
            case AD_NATIVE:
                topicPostbackShow = "pb_ad_native_show";
                topicPostbackEcpm = "pb_ad_native_ecpm";
                break;
            case AD_INTERACTION:
                topicPostbackShow = "pb_ad_interaction_show";
                break;
            case AD_FULLVIDEO:
                topicPostbackShow = "pb_ad_fullvideo_show";
                break;
            case AD_REWARD:
                topicPostbackShow = "pb_ad_reward_show";
                break;
            case AD_SPLASH:
                topicPostbackShow = "pb_ad_splash_show";
                break;
        }

        Map<String, Object> params = new HashMap<>();
        firmType = ToponAdsFirmType.getAdsFirmType(result.getFirmId());
        if (firmType != null) {
            params.put("ad_firm", firmType.name());
        }
        params.put("ad_placement_id", result.getPlacementId());
        params.put("ad_topon_placement_id", result.getToponPlacementId());
        EventLog.addPostbackLogEvent(topicPostbackShow, (long) (result.getEcpm() * 100.0d), params);

        if (!TextUtils.isEmpty(topicPostbackEcpm)) {
            EventLog.addPostbackLogEvent(topicPostbackEcpm, (long) (result.getEcpm() * 100.0d), params);
            onAdPosted(result);
        }
        manualPost();
    }

    // Countdown that carries the callback to notify when the device id wait runs out.
    public abstract static class TimeoutTimer extends CountDownTimer {
        /**
         * Read by onFinish through getListener; null is allowed and skips the notifications.
         */
        public TimeoutCallback listener;

        public TimeoutTimer(long millisInFuture, long countDownInterval, TimeoutCallback cb) {
            super(millisInFuture, countDownInterval);
            this.listener = cb;
        }

        public TimeoutCallback getListener() {
            return this.listener;
        }
    }

    public interface TimeoutCallback {
        void onDeviceIdResult(boolean success, String oaid);

        void onTimeout();
    }

    /**
     * Only one countdown is live at a time, because startTimeout calls cancelTimer first.
     */
    public static TimeoutTimer timer = null;
    /**
     * Set by init; every SpCache read or write in this class depends on it.
     */
    public static Context appContext = null;
    public static boolean eventInitialized = false;
    /**
     * Set when an install or launch event post succeeds.
     */
    public static boolean postSuccess = false;
}
