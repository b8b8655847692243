/*
 * Robolectric tests against the server run from stubs/server, started once for the class and read
 * through Host.serverSaw. The first test follows a first launch through consent to the install
 * post, attribution and ad config. It then replays a later process start, which must post the
 * launch event and reuse the cached config. The second test checks that each ad shown is posted
 * back with its value. Since the server outlives the tests, only the app's statics are reset after
 * each one.
 */
package com.ss.fire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fire.unitybridge.MainActivity;
import com.ss.fire.activitys.LaunchActivity;
import com.ss.fire.utils.Utils;
import com.ss.lib_ads.IAdStatisticsCallback.AdShowInfo;
import com.ss.lib_ads.IAdStatisticsCallback.AdType;
import com.ss.statistics.EventLog;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import admanager.AdManager;
import app.identity.AdSwitch;
import app.identity.DeviceIdentity;

/**
 * The event log, the remote config and the ad postbacks, with the stand-in server up.
 */
@RunWith(RobolectricTestRunner.class)
public class EventLogTest {
    private final SmoSdkApplication app = (SmoSdkApplication) RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void up() throws Exception {
        Host.startServer();
    }

    @AfterClass
    public static void down() throws Exception {
        Host.stopServer();
    }

    @After
    public void end() {
        Host.newProcess();
    }

    @Test
    public void installThenLaunchArePostedAndDriveAttributionConfigAndAds() throws Exception {
        // Ads are asserted enabled before consent is recorded.
        assertTrue(Host.waitFor(AdSwitch::isEnabled));
        AdSwitch.setPrivacyAgreed();
        Robolectric.buildActivity(LaunchActivity.class).setup();
        assertTrue(Host.waitFor(EventLog::isInstallPostSuccess));
        // The install post must carry the exact device_id JSON pair, for example "device_id":"abc"
        // for the id abc.
        String id = "\"device_id\":\"" + DeviceIdentity.deviceId + "\"";
        assertTrue(Host.serverSaw("\"event\":\"pb_app_install\"", id));
        assertTrue(DeviceIdentity.postSuccess && DeviceIdentity.ascribeDevice);
        assertTrue(ads.AdManager.getInstance().isInitialized());
        // The ad config from the install answer is decoded as UTF-8. It must equal the server's
        // ad_cfg.json with surrounding whitespace trimmed.
        String cfg = new String(EventLog.getAdCfg(), StandardCharsets.UTF_8);
        assertEquals(Files.readString(Path.of("stubs/server/data/ad_cfg.json")).trim(), cfg);

        // Marking attribution started, clearing statics and calling onCreate again replays a later
        // start on the same storage. That start must enable ads at once and post pb_app_launch.
        AdSwitch.setAttributionStarted(app, true);
        Host.newProcess();
        app.onCreate();
        assertTrue(AdSwitch.isEnabled());
        assertTrue(Host.waitFor(() -> Host.serverSaw("\"event\":\"pb_app_launch\"", id)));
        Robolectric.buildActivity(LaunchActivity.class).setup();
        // This matches the whole log line, so the cached config must be byte for byte the one read
        // above.
        assertTrue(ShadowLog.getLogsForTag(Utils.TAG).stream()
                .anyMatch(log -> log.msg.equals("onInitResult cache adCfg=" + cfg)));
    }

    @Test
    public void everyShownAdIsPostedBackAtOnce() throws Exception {
        AdSwitch.setPrivacyAgreed();
        // initEventLog is called directly, with no callback, so no LaunchActivity is needed.
        DeviceIdentity.initEventLog(app, "https://log.example/event_log/index", Utils.getChannelId(), "1.00.00", null);
        SmoSdkApplication.initAd("", Utils.getChannelId());
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(Host.waitFor(AdSwitch::isEnabled));
        AdManager.showSplash();
        // Each show post must carry value 150, and the splash post also names hot_splash.
        assertTrue(Host.waitFor(() -> Host.serverSaw("pb_ad_splash_show", "\"value\":150", "hot_splash")));
        AdManager.showInteractionAd();
        assertTrue(Host.waitFor(() -> Host.serverSaw("pb_ad_interaction_show", "\"value\":150")));
        AdManager.showRewardVideo("scene");
        assertTrue(Host.waitFor(() -> Host.serverSaw("pb_ad_reward_show", "\"value\":150")));

        // The asserted 123 is 1.239 × 100 with the fraction dropped, since rounding would give
        // 124. The banner post must also carry the name of the ToponAdsFirmType entry with firm id
        // 15, and the ecpm post the placement id.
        DeviceIdentity.postAdStatistics(new AdShowInfo(AdType.AD_BANNER, 15, "banner", "topon", 1.239));
        assertTrue(Host.waitFor(() -> Host.serverSaw("pb_ad_banner_show", "\"value\":123", "PANGLE")
                && Host.serverSaw("pb_ad_banner_ecpm", "\"value\":123", "\"ad_topon_placement_id\":\"topon\"")));
    }
}
