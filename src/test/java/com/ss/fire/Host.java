/*
 * Support shared by the Robolectric test classes. startServer runs stubs/server/StandInServer.java
 * as a separate JVM from the current java.home and blocks until it prints ready. It then drains
 * the merged output on a daemon thread into lines, which serverSaw searches. waitFor advances
 * main-looper time in 20 ms steps while also sleeping real time, so the server process and
 * background threads can progress. newProcess resets statics and must be called after each test.
 */
package com.ss.fire;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fire.unitybridge.MainActivity;
import com.ss.fire.utils.ControlHelper;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import adsdk.AdLoader;
import admanager.AdManager;
import app.identity.AdStats;
import app.identity.DeviceIdentity;

/**
 * The host's part in the tests and the start: runs the stand-in server of stubs/server as its
 * own process and keeps each line it prints, lets time pass, and clears what a new process of
 * the app would not have.
 */
public class Host {
    /**
     * A copy-on-write list, because the reader thread appends while test threads iterate it.
     */
    public static final List<String> lines = new CopyOnWriteArrayList<>();
    /**
     * Set only by startServer. Calling stopServer first would throw NullPointerException.
     */
    private static Process process;

    public static void startServer() throws IOException {
        // The two middle arguments come from the standin.store and standin.pass system properties.
        // If either is unset it is null, and ProcessBuilder.start throws NullPointerException.
        process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/StandInServer.java",
                System.getProperty("standin.store"), System.getProperty("standin.pass"), "stubs/server/data")
                .redirectErrorStream(true).start();
        // redirectErrorStream merges stderr into this one stream, so a single reader sees all
        // output and the server cannot stall on an unread error pipe.
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        String line;
        // Lines before ready are kept so a failed start reports them in the exception. readLine
        // has no timeout, so a server that neither prints ready nor exits blocks here.
        while ((line = out.readLine()) != null && !line.equals("ready")) {
            lines.add(line);
        }
        if (line == null) {
            throw new IOException("stand-in server did not start: " + lines);
        }
        // After ready, a daemon thread keeps draining output so it keeps landing in lines and the
        // JVM can exit without joining it. The loop ends on null when the process exits; a read
        // error is swallowed.
        Thread reader = new Thread(() -> {
            try {
                for (String next; (next = out.readLine()) != null; ) {
                    lines.add(next);
                }
            } catch (IOException ignored) {
            }
        });
        reader.setDaemon(true);
        reader.start();
    }

    public static void stopServer() throws InterruptedException {
        process.destroy();
        // Waiting for exit ensures the process is gone before another class starts a new server.
        process.waitFor();
    }

    /**
     * Whether the server has printed a line holding every one of parts.
     */
    public static boolean serverSaw(String... parts) {
        // A single line must contain every part; parts spread over different lines do not count.
        // With no parts, this is true as soon as any line exists.
        return lines.stream().anyMatch(line -> List.of(parts).stream().allMatch(line::contains));
    }

    /**
     * The text of the stand-in ad dialog shown last.
     */
    public static String adText() {
        // Assumes the latest dialog's content holds a TextView as its first child; otherwise the
        // cast throws.
        return ((TextView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
    }

    /**
     * Lets time pass on the main looper until condition holds, for 10 s at most; returns the condition.
     */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each round advances the looper by 20 ms, checks the condition, then sleeps 20 ms of wall
        // time, so there are about 500 rounds in 10 s. It returns false instead of throwing, so
        // callers wrap it in assertTrue.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Robolectric gives each test a new application and storage but keeps static fields: this
     * clears those that a new process of the app starts without. Tests call it when they end.
     */
    public static void newProcess() {
        // Singletons are nulled here so the next getInstance calls build fresh ones.
        ControlHelper.instance = null;
        ads.AdManager.instance = null;
        AdLoader.instance = null;
        DeviceIdentity.cancelTimer();
        DeviceIdentity.initialized = DeviceIdentity.eventInitDone = DeviceIdentity.mdidReady = false;
        DeviceIdentity.oaid = DeviceIdentity.deviceId = DeviceIdentity.androidId = DeviceIdentity.imei = DeviceIdentity.macAddress = "";
        DeviceIdentity.startTime = 0;
        SmoSdkApplication.privacyAgreed = false;
        // 500 is the starting value that LaunchTest expects to grow past 600 after 2 s.
        SmoSdkApplication.retryDelay = 500;
        AdManager.progressDialog = null;
        AdManager.videoPlaying = AdManager.interstitialShowing = false;
        AdManager.lastInteractionTime = 0;
        AdManager.rewardRetryCount = 0;
        MainActivity.instance = null;
        UMConfigure.initialized = UMConfigure.preInitialized = false;
        AdStats.context = null;
        MobclickAgent.events.clear();
    }
}
