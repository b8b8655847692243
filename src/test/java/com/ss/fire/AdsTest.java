/*
 * Robolectric tests of the game-facing ad calls on admanager.AdManager. Before each test, setup
 * records consent, starts ads, builds MainActivity and finally installs a listener that turns each
 * callback into a string in told, so tests compare the exact sequence. Main-looper time moves
 * either through Host.waitFor, which polls for up to 10 s, or through pass, which idles a fixed
 * span. Host.newProcess runs after each test so the static ad flags start clean in the next one.
 */
package com.ss.fire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.fire.unitybridge.MainActivity;
import com.ss.fire.utils.ControlHelper;
import com.ss.fire.utils.Utils;
import com.ss.lib_ads.api.InteractionAdManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import adcallback.AdResultListener;
import admanager.AdManager;
import app.identity.AdSwitch;
import app.identity.SpCache;

/**
 * The ads the game asks admanager.AdManager for, once consent is given and MainActivity runs.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private final SmoSdkApplication app = (SmoSdkApplication) RuntimeEnvironment.getApplication();
    /**
     * Each callback appends its kind and arguments, for example onResult(true, "scene") adds
     * "result true scene". The list keeps arrival order.
     */
    private final List<String> told = new ArrayList<>();

    @Before
    public void gameStarts() {
        AdSwitch.setPrivacyAgreed();
        SmoSdkApplication.initAd("", Utils.getChannelId());
        Robolectric.buildActivity(MainActivity.class).setup();
        // The listener is installed last, after MainActivity is up, so only callbacks from the
        // test body are recorded.
        AdManager.setAdCallback(new AdResultListener() {
            @Override
            public void onResult(boolean success, String scene) {
                told.add("result " + success + " " + scene);
            }

            @Override
            public void onClick(String scene) {
                told.add("click " + scene);
            }

            @Override
            public void onClose(String scene) {
                told.add("close " + scene);
            }

            @Override
            public void onError(String scene) {
                told.add("error " + scene);
            }
        });
    }

    @After
    public void end() {
        // Each test gets a new application, but static fields persist, so ad flags, singletons and
        // timers are cleared here.
        Host.newProcess();
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Reads the message view of AdManager's progress dialog. This throws NullPointerException
     * while progressDialog is null, so call it only after a show request.
     */
    private static String progress() {
        return ((TextView) AdManager.progressDialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static void pass(long millis) {
        // Advances the main looper's clock by millis and runs whatever falls due. pass(0) runs
        // only what is already queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void rewardedVideoShowsProgressThenTheAdAndRewardsTheGame() throws Exception {
        // Flow: the progress dialog shows first and closes once the ad is up. Dismissing the ad
        // dialog must produce result then close, and store 1 under ad_record_apad.
        AdManager.showRewardVideo("scene");
        assertEquals("播放视频..", progress());
        assertTrue(Host.waitFor(() -> !AdManager.progressDialog.isShowing()));
        assertEquals("广告 reward", Host.adText());
        dialog().dismiss();
        assertTrue(Host.waitFor(() -> told.size() == 2));
        assertEquals(List.of("result true scene", "close scene"), told);
        // The default 0L would only come back if nothing had been stored, so 1 proves exactly one
        // rewarded view was recorded.
        assertEquals(1L, SpCache.get(app, "ad_record_apad", 0L));
    }

    @Test
    public void aStuckVideoFlagHoldsTwoTapsThenRequestsAgain() throws Exception {
        // Forcing videoPlaying true models a video that never finished.
        AdManager.videoPlaying = true;
        // This first call runs on a background thread and is joined with get(). pass(0) then runs
        // what it posted to the main looper.
        Executors.newSingleThreadExecutor().submit(() -> AdManager.showRewardVideo("scene")).get();
        pass(0);
        AdManager.showRewardVideo("scene");
        // With the flag still set, this second tap shows a different progress text and leaves
        // rewardRetryCount at 2, which means the background call counted as the first tap.
        assertEquals("暂时没有广告..", progress());
        assertEquals(2, AdManager.rewardRetryCount);
        // The third tap resets the count to 0 and shows the playing text again, so the held state
        // is given up and a new request starts.
        AdManager.showRewardVideo("scene");
        assertEquals(0, AdManager.rewardRetryCount);
        assertEquals("播放视频..", progress());
    }

    @Test
    public void interstitialShowsOnceThenWaitsForItsCloseAndTheCooldown() throws Exception {
        // One interstitial shows. Requests made while it is up, or right after it closes, must
        // leave the latest dialog unchanged. Only once the cooldown has passed does a request show
        // a new dialog.
        AdManager.showInteractionAd();
        assertTrue(Host.waitFor(() -> AdManager.interstitialShowing));
        Dialog first = dialog();
        assertEquals("广告 interaction", Host.adText());
        pass(1000);
        AdManager.showInteractionAd();
        pass(1000);
        // A one-second wait plus a second request brings no new dialog while the first is still
        // open.
        assertSame(first, dialog());
        first.dismiss();
        assertTrue(Host.waitFor(() -> !AdManager.interstitialShowing));
        AdManager.showInteractionAd();
        pass(1000);
        // The first dialog is closed but the cooldown has not run out, so there is still no new
        // dialog.
        assertSame(first, dialog());
        // Moving lastInteractionTime back by one more than interactionIntervalSec makes the
        // interval look elapsed. For example, T becomes T - interactionIntervalSec - 1.
        AdManager.lastInteractionTime -= AdManager.interactionIntervalSec + 1;
        AdManager.showInteractionAd();
        // The ad loaded while the first one showed is shown at once, with no new load.
        assertNotSame(first, dialog());
        assertTrue(Host.waitFor(() -> AdManager.interstitialShowing));
    }

    @Test
    public void anInterstitialAskedForWhileItLoadsShowsInTheGivenActivity() throws Exception {
        // InteractionAdManager is driven directly. showAd follows loadAd at once, without waiting,
        // so the show request arrives while the load is still in flight. It must still end with
        // the ad shown in the activity from Utils.getUnityActivity, through AdManager's
        // interstitialListener.
        InteractionAdManager interstitials = new InteractionAdManager();
        interstitials.loadAd(Utils.getUnityActivity(), "interaction", false);
        interstitials.showAd("interaction", "interaction", Utils.getUnityActivity(), 100, 100, AdManager.interstitialListener);
        assertTrue(Host.waitFor(() -> AdManager.interstitialShowing));
        assertEquals("广告 interaction", Host.adText());
    }

    @Test
    public void splashAdsShowOnlyWhileAdsAreSwitchedOn() throws Exception {
        // before is the latest dialog prior to any splash request. Every step below is measured
        // against it.
        Dialog before = dialog();
        // The config's mi entry turns ads off, so neither splash call may bring up a dialog within
        // 1 s.
        ControlHelper.getInstance().loadConfig(app, Utils.getChannelId(), "{\"mi\": {\"ads\": false}}");
        AdManager.showPreSplash();
        AdManager.showSplash();
        pass(1000);
        assertSame(before, dialog());
        ControlHelper.getInstance().loadConfig(app, Utils.getChannelId(), "{\"mi\": {\"ads\": true}}");
        // With ads on, showPreSplash alone still shows nothing. Only showSplash brings up a
        // dialog, and its text names hot_splash.
        AdManager.showPreSplash();
        pass(1000);
        assertSame(before, dialog());
        AdManager.showSplash();
        assertTrue(Host.waitFor(() -> dialog() != before));
        assertEquals("广告 hot_splash", Host.adText());
    }
}
