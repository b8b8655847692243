/*
 * A walkthrough with no assertions that prints each step through say. It starts the splash with
 * the manifest's launcher intent and saves the consent dialog's rendered window to
 * target/consent-dialog.png. It then agrees, grants every requested permission and builds
 * MainActivity from the intent the splash fired. Next it asks for a rewarded video and an
 * interstitial, closing each one. It ends by printing every line the server wrote. waitFor results
 * are ignored throughout, so a step that never happens surfaces as odd output or a later
 * exception.
 */
package com.ss.fire;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;


import com.fffme.xzqymnq.mi.R;
import com.fire.unitybridge.MainActivity;
import com.ss.fire.activitys.LaunchActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import adcallback.AdResultListener;
import admanager.AdManager;
import app.identity.DeviceIdentity;

import com.ss.statistics.EventLog;

/**
 * Starts the app under Robolectric as Android would, from its manifest, with the stand-in server
 * up, and plays a new user's first launch and the game's first ads, printing what each step showed.
 * Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    static void say(String line) {
        // The prefix sets these lines apart from the rest of the test output.
        System.out.println("[start] " + line);
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    @BeforeClass
    public static void up() throws Exception {
        Host.startServer();
    }

    @AfterClass
    public static void down() throws Exception {
        Host.stopServer();
    }

    @Test
    public void start() throws Exception {
        {
            SmoSdkApplication app = (SmoSdkApplication) RuntimeEnvironment.getApplication();
            say("application " + app.getClass().getName() + ", channel " + SmoSdkApplication.getChannelId());
            // The intent is read from the manifest so the printed class is what Android would
            // launch. The splash below is built as LaunchActivity with that intent.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            say("launcher " + launch.getComponent().getClassName());
            LaunchActivity splash = Robolectric.buildActivity(LaunchActivity.class, launch).setup().get();
            Dialog consent = dialog();
            say("consent dialog: " + ((TextView) consent.findViewById(R.id.tv_privacy_tips)).getText());
            View window = consent.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size. A width or height of 0 would make
            // createBitmap throw IllegalArgumentException.
            Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(picture));
            try (FileOutputStream out = new FileOutputStream("target/consent-dialog.png")) {
                // Quality 100 has no effect for PNG, which is lossless.
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            say("consent dialog picture: target/consent-dialog.png");

            consent.findViewById(R.id.btn_enter).performClick();
            say("agreed; waiting for the device id");
            // The id is set by the time permissions are requested, as LaunchTest also checks, so
            // the id printed next is final.
            Host.waitFor(() -> shadowOf(splash).getLastRequestedPermission() != null);
            say("device id " + DeviceIdentity.deviceId);
            String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
            say("permission request: " + String.join(", ", asked));
            shadowOf(app).grantPermissions(asked);
            // new int[asked.length] is all zeros, meaning every permission is granted.
            splash.onRequestPermissionsResult(100, asked, new int[asked.length]);
            Intent next = shadowOf(splash).getNextStartedActivity();
            say("started " + next.getComponent().getClassName() + ", splash finishing: " + splash.isFinishing());
            // Robolectric does not start the next activity itself, so MainActivity is built from
            // the captured intent.
            Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            Host.waitFor(() -> ads.AdManager.getInstance().isInitialized());
            say("ads started: " + ads.AdManager.getInstance().isInitialized() + "; install posted: "
                    + EventLog.isInstallPostSuccess() + ", attributed: " + EventLog.isAscribeDevice());

            // Each callback prints as it arrives, so the output shows the order the game is told
            // things.
            AdManager.setAdCallback(new AdResultListener() {
                public void onResult(boolean success, String scene) {
                    say("game told: result " + success + " for " + scene);
                }

                public void onClick(String scene) {
                    say("game told: click " + scene);
                }

                public void onClose(String scene) {
                    say("game told: close " + scene);
                }

                public void onError(String scene) {
                    say("game told: error " + scene);
                }
            });
            say("game asks for a rewarded video");
            AdManager.showRewardVideo("scene");
            say("shown: " + ((TextView) dialog().findViewById(android.R.id.message)).getText());
            // Once the latest dialog is no longer the progress dialog, the ad dialog is up.
            Host.waitFor(() -> dialog() != AdManager.progressDialog);
            say("shown: " + Host.adText() + "; the player closes it");
            dialog().dismiss();
            // The next request starts only after the video flag has cleared.
            Host.waitFor(() -> !AdManager.videoPlaying);
            say("game asks for an interstitial");
            AdManager.showInteractionAd();
            Host.waitFor(() -> AdManager.interstitialShowing);
            say("shown: " + Host.adText() + "; the player closes it");
            dialog().dismiss();
            Host.waitFor(() -> !AdManager.interstitialShowing);
            // Waits for the interstitial show post to appear in the server output before dumping
            // it.
            Host.waitFor(() -> Host.lines.stream().anyMatch(line -> line.contains("pb_ad_interaction_show")));
            // Iterating the copy-on-write list while the reader thread appends is allowed. Lines
            // arriving after this snapshot are not printed.
            for (String line : Host.lines) {
                say("server: " + line);
            }
        }
    }
}
