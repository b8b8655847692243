/*
 * Robolectric tests of the start flow, run without starting the server. Tests build LaunchActivity
 * through setup and click the consent dialog's buttons. They answer the permission request by
 * calling onRequestPermissionsResult directly with code 100 and results 0 (granted) or -1
 * (denied), granting through the shadow application first when needed. Some tests set
 * DeviceIdentity or AdSwitch fields by hand to force a branch. Host.newProcess clears statics
 * after each test.
 */
package com.ss.fire;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.fffme.xzqymnq.mi.R;
import com.fire.unitybridge.MainActivity;
import com.ss.fire.activitys.LaunchActivity;
import com.ss.fire.utils.ControlHelper;
import com.ss.fire.utils.Utils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Map;

import app.identity.AdSwitch;
import app.identity.DeviceIdentity;
import app.identity.PrivacyPolicy;
import app.identity.SpCache;
import sdk.SdkManager;

/**
 * The app's start and launch flow: consent, device id, storage permissions, main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private final SmoSdkApplication app = (SmoSdkApplication) RuntimeEnvironment.getApplication();
    /**
     * The permissions LaunchActivity requests. Assertions compare the request against this array,
     * order included.
     */
    private final String[] storage = LaunchActivity.requiredPermissions;

    @After
    public void end() {
        Host.newProcess();
    }

    private static LaunchActivity launch() {
        return Robolectric.buildActivity(LaunchActivity.class).setup().get();
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static ShadowActivity.PermissionsRequest asked(LaunchActivity splash) throws InterruptedException {
        // waitFor's result is ignored here. If no request arrives within 10 s this returns null,
        // and the caller's dereference fails.
        Host.waitFor(() -> shadowOf(splash).getLastRequestedPermission() != null);
        return shadowOf(splash).getLastRequestedPermission();
    }

    @Test
    public void appStartPreInitsUmengAndPollsUntilConsentThenStartsAds() throws Exception {
        assertSame(app, SmoSdkApplication.getInstance());
        assertTrue(UMConfigure.preInitialized);
        assertFalse(UMConfigure.initialized);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Starting from the 500 that Host.newProcess sets, the delay must exceed 600 after 2 s
        // without consent, so it grows between polls.
        assertTrue(SmoSdkApplication.getRetryDelay() > 600);
        assertFalse(ads.AdManager.getInstance().isInitialized());
        AdSwitch.setPrivacyAgreed();
        assertTrue(Host.waitFor(() -> ads.AdManager.getInstance().isInitialized()));
        assertTrue(SmoSdkApplication.isPrivacyAgreed());
    }

    @Test
    public void firstLaunchAgreesPicksDeviceIdAsksPermissionsAndOpensMainOnce() throws Exception {
        LaunchActivity splash = launch();
        // The enter click records consent and completes Umeng init at once. The permission request
        // comes later, so asked waits for it before the id is checked.
        dialog().findViewById(R.id.btn_enter).performClick();
        assertTrue(AdSwitch.isPrivacyAgreed());
        assertTrue(UMConfigure.initialized);
        assertArrayEquals(storage, asked(splash).requestedPermissions);
        // The OAID reported by MdidSdkHelper becomes both the live device id and the cached one.
        assertEquals(MdidSdkHelper.OAID, DeviceIdentity.deviceId);
        assertEquals(MdidSdkHelper.OAID, DeviceIdentity.getCachedDeviceId());
        shadowOf(app).grantPermissions(storage);
        // Both results are granted, so MainActivity is started, the splash finishes and
        // attribution is marked started.
        splash.onRequestPermissionsResult(100, storage, new int[]{0, 0});
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertTrue(AdSwitch.isAttributionStarted(app));
        shadowOf(splash).clearNextStartedActivities();
        // A second gotoMain must start nothing, so the move to the main screen happens once.
        splash.gotoMain();
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void refusingConsentClosesTheSplashAndAgreedConsentShowsNoDialog() {
        LaunchActivity splash = launch();
        Dialog consent = dialog();
        // Exit finishes the splash with neither consent nor Umeng init.
        consent.findViewById(R.id.btn_exit).performClick();
        assertTrue(splash.isFinishing());
        assertFalse(AdSwitch.isPrivacyAgreed());
        assertFalse(UMConfigure.initialized);
        AdSwitch.setPrivacyAgreed();
        // With consent already recorded, a new launch shows no dialog, so the latest dialog is
        // still the refused one.
        launch();
        assertSame(consent, dialog());
    }

    @Test
    public void linkedPhrasesOpenTheirPages() {
        launch();
        TextView tips = dialog().findViewById(R.id.tv_privacy_tips);
        Spanned text = (Spanned) tips.getText();
        Map<String, String> pages = Map.of(app.getString(R.string.privacy_tips_key1), PrivacyPolicy.userAgreementUrl,
                app.getString(R.string.privacy_tips_key2), PrivacyPolicy.privacyUrl);
        // The tips text must hold exactly two clickable spans. Each click opens a page whose title
        // is the linked phrase and whose WebView loads the URL mapped to that phrase from the
        // privacy_tips_key1 and privacy_tips_key2 strings.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        for (ClickableSpan link : links) {
            String phrase = text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString();
            link.onClick(tips);
            // The page is read by position: child 0 is the title TextView and child 1 is the
            // WebView.
            ViewGroup page = (ViewGroup) ((ViewGroup) dialog().findViewById(android.R.id.content)).getChildAt(0);
            assertEquals(phrase, ((TextView) page.getChildAt(0)).getText().toString());
            assertEquals(pages.get(phrase), shadowOf((WebView) page.getChildAt(1)).getLastLoadedUrl());
        }
    }

    @Test
    public void splashIsFullScreenWithTheLauncherImage() {
        LaunchActivity splash = launch();
        // The image must sit directly in rootView, its drawable must be 320 px wide by intrinsic
        // size, and the window must carry FLAG_FULLSCREEN.
        assertSame(splash.rootView, splash.splashImage.getParent());
        assertEquals(320, splash.splashImage.getDrawable().getIntrinsicWidth());
        assertTrue((splash.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }

    @Test
    public void refusedPermissionsAskAgainOrOpenTheAppSettings() throws Exception {
        AdSwitch.setPrivacyAgreed();
        ActivityController<LaunchActivity> controller = Robolectric.buildActivity(LaunchActivity.class).setup();
        LaunchActivity splash = controller.get();
        // Three phases follow. A denial with rationale allowed asks again; a denial without
        // rationale opens app settings; and the return from settings followed by a grant opens the
        // main screen once.
        ShadowActivity.PermissionsRequest first = asked(splash);
        for (String permission : storage) {
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        splash.onRequestPermissionsResult(100, storage, new int[]{-1, -1});
        // The refuse time is at or after this run's startTime, so the denial was stamped during
        // this run.
        assertTrue(AdSwitch.getLastRefuseTime() >= AdSwitch.startTime);
        // The positive button must issue a new request object, not reuse the first.
        dialog().findViewById(R.id.btn_confirm_positive).performClick();
        assertNotSame(first, shadowOf(splash).getLastRequestedPermission());

        for (String permission : storage) {
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, false);
        }
        splash.onRequestPermissionsResult(100, storage, new int[]{-1, -1});
        dialog().findViewById(R.id.btn_confirm_positive).performClick();
        Intent settings = shadowOf(splash).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent carries data package:<this package>, which selects this app's
        // details page.
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        assertTrue(splash.gotoSettingDetail);

        // Pause then resume stands for coming back from the settings screen.
        controller.pause().resume();
        shadowOf(app).grantPermissions(storage);
        splash.onRequestPermissionsResult(100, storage, new int[]{0, 0});
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        shadowOf(splash).clearNextStartedActivities();
        // A later return must not start MainActivity a second time.
        controller.pause().resume();
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void aDeviceWithoutOaidSupportGetsAnIdOfItsOwn() throws Exception {
        // An empty OAID models a device without OAID support. The value is restored in finally
        // because Host.newProcess does not reset this static field.
        String oaid = MdidSdkHelper.OAID;
        MdidSdkHelper.OAID = "";
        try {
            AdSwitch.setPrivacyAgreed();
            launch();
            assertTrue(Host.waitFor(() -> DeviceIdentity.mdidReady));
            // A non-empty id is still produced and matches the cached one.
            assertFalse(DeviceIdentity.deviceId.isEmpty());
            assertEquals(DeviceIdentity.getCachedDeviceId(), DeviceIdentity.deviceId);
        } finally {
            MdidSdkHelper.OAID = oaid;
        }
    }

    @Test
    public void aRefusalInAnEarlierRunHoldsTheRequestBackFor48Hours() throws Exception {
        AdSwitch.setPrivacyAgreed();
        // A refusal one hour before this run's start is inside the hold window, so the splash
        // finishes without requesting permissions.
        SpCache.put(app, "lastRefuseTime", AdSwitch.startTime - 3600 * 1000L);
        LaunchActivity splash = launch();
        assertTrue(Host.waitFor(() -> splash.isFinishing()));
        assertNull(shadowOf(splash).getLastRequestedPermission());
        // A refusal PERMISSION_INTERVAL ago, at or just past the edge of the window, allows a
        // request again.
        SpCache.put(app, "lastRefuseTime", Utils.getCurTime() - AdSwitch.PERMISSION_INTERVAL);
        assertTrue(AdSwitch.canRequestPermission());
    }

    @Test
    public void backgroundAndForegroundReachTheMainActivityHooks() {
        // Umeng is fully initialised first, and the hooks then show up as resume and pause entries
        // in MobclickAgent.events.
        UMConfigure.init(app, Utils.getUMengKey(), Utils.getChannelId(), UMConfigure.DEVICE_TYPE_PHONE, null);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // activityCount is 1 after setup, 0 after pause and stop, and 1 again after start and
        // resume.
        assertEquals(1, app.activityCount);
        assertTrue(MobclickAgent.events.contains("resume MainActivity"));
        // Zeroing lastSwitchTime means a positive value after stop proves that the move to
        // background stamped it.
        SmoSdkApplication.lastSwitchTime = 0;
        main.pause().stop();
        assertEquals(0, app.activityCount);
        assertTrue(SmoSdkApplication.lastSwitchTime > 0);
        assertTrue(MobclickAgent.events.contains("pause MainActivity"));
        main.start().resume();
        assertEquals(1, app.activityCount);
        assertEquals(MainActivity.class.getName(), Utils.currentActivity);
    }

    @Test
    public void deviceIdFollowsItsPriorityKeepsTheCacheAndTimesOut() {
        DeviceIdentity.appContext = app;
        DeviceIdentity.imei = "imei";
        DeviceIdentity.oaid = "oaid";
        DeviceIdentity.androidId = "android";
        DeviceIdentity.macAddress = "mac";
        // Priority is imei, then oaid, then androidId, then macAddress; an empty string drops
        // through to the next source.
        assertEquals("imei", DeviceIdentity.getDeviceId());
        DeviceIdentity.imei = "";
        assertEquals("oaid", DeviceIdentity.getDeviceId());
        DeviceIdentity.oaid = "";
        assertEquals("android", DeviceIdentity.getDeviceId());
        DeviceIdentity.androidId = "";
        assertEquals("mac", DeviceIdentity.getDeviceId());
        DeviceIdentity.macAddress = "";
        // With every source empty, a 32-character lowercase hex id is made.
        String minted = DeviceIdentity.getDeviceId();
        assertTrue(minted.matches("[0-9a-f]{32}"));
        // A late OAID offered afterwards does not replace the id already made.
        assertEquals(minted, DeviceIdentity.resolveDeviceId(true, "late-oaid"));

        boolean[] told = {false};
        // With deviceId empty, within 5 s startTimeout must report failure, set mdidReady and
        // leave deviceId equal to the id made above.
        DeviceIdentity.deviceId = "";
        DeviceIdentity.startTimeout(new DeviceIdentity.TimeoutCallback() {
            @Override
            public void onDeviceIdResult(boolean success, String oaid) {
                // told[0] becomes true only when the reported result is a failure.
                told[0] = !success;
            }

            @Override
            public void onTimeout() {
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(told[0]);
        assertTrue(DeviceIdentity.mdidReady);
        assertEquals(minted, DeviceIdentity.deviceId);
    }

    @Test
    public void withTheServersDownALaterLaunchKeepsTheSavedConfigAndStartsAds() throws Exception {
        // The saved config has ads on, and consent and attribution are set. After the statics are
        // cleared, onCreate must init Umeng and enable ads at once, log the init result with the
        // saved config, leave postSuccess false and still start ads.
        ControlHelper.getInstance().loadConfig(app, Utils.getChannelId(), "{\"mi\": {\"ads\": true}}");
        AdSwitch.setPrivacyAgreed();
        AdSwitch.setAttributionStarted(app, true);
        Host.newProcess();
        app.onCreate();
        assertTrue(UMConfigure.initialized);
        assertTrue(AdSwitch.isEnabled());
        assertTrue(Host.waitFor(() -> ShadowLog.getLogsForTag(Utils.TAG).stream()
                .anyMatch(log -> log.msg.startsWith("onInitResult adCfg="))));
        assertFalse(DeviceIdentity.postSuccess);
        assertTrue(AdSwitch.isEnabled());
        assertTrue(ads.AdManager.getInstance().isInitialized());
    }

    @Test
    public void initSdkStartsTheSdkManager() {
        // initSdk must hand the application and the given id to SdkManager.
        app.initSdk("game");
        assertSame(app, SdkManager.getInstance().context);
        assertEquals("game", SdkManager.getInstance().startedId);
    }
}
