/*
 * Gathers the shell's go/no-go checks in static methods: the remote ad switch from ControlHelper,
 * and stored flags for privacy consent, attribution and the last permission refusal. All stored
 * values live in SpCache, so they outlast the process.
 */
package app.identity;

import android.content.Context;

import com.ss.fire.SmoSdkApplication;
import com.ss.fire.utils.ControlHelper;
import com.ss.fire.utils.Utils;

/**
 * The switches and stored flags that decide what the shell may do: ads, privacy consent, Umeng,
 * attribution and the storage permission request.
 */
public class AdSwitch {
    /**
     * After a refusal in an earlier run, the permission request waits 48 hours.
     */
    public static final long PERMISSION_INTERVAL = 48 * 3600 * 1000L;
    /**
     * Taken when the class is first loaded and treated as the start of this run; a refusal stored
     * at or after it counts as this run's.
     */
    public static final long startTime = Utils.getCurTime();

    public static boolean isEnabled() {
        // False until a loaded config turns "ads" on for this app's channel.
        return ControlHelper.getInstance().isAdOn();
    }

    /**
     * Reloads the switches from the last downloaded config.
     */
    public static void refresh() {
        // The null content makes ControlHelper read its saved copy instead of parsing new text.
        ControlHelper.getInstance().loadConfig(SmoSdkApplication.getAppContext(), Utils.getChannelId(), null);
    }

    public static boolean isPrivacyAgreed() {
        return Prefs.getInstance().getBoolean("isAgreePrivacy", false);
    }

    public static void setPrivacyAgreed() {
        Prefs.getInstance().putBoolean("isAgreePrivacy", true);
    }

    public static boolean canInitUmeng() {
        // Umeng may start exactly when privacy has been agreed.
        return isPrivacyAgreed();
    }

    public static boolean isAttributionStarted(Context context) {
        return (Boolean) SpCache.get(context, "attributionStarted", false);
    }

    public static void setAttributionStarted(Context context, boolean started) {
        SpCache.put(context, "attributionStarted", started);
    }

    /**
     * True when the user never refused, refused in this run, or refused at least
     * PERMISSION_INTERVAL ago.
     */
    public static boolean canRequestPermission() {
        long last = getLastRefuseTime();
        // Here -1 means no refusal was ever stored. For example, a refusal 10 hours before this
        // run started fails the second test, and 10h is under 48h, so the result is false; a
        // refusal 50 hours ago gives true.
        return last == -1 || last >= startTime || Utils.getCurTime() - last >= PERMISSION_INTERVAL;
    }

    public static long getLastRefuseTime() {
        return (Long) SpCache.get(SmoSdkApplication.getAppContext(), "lastRefuseTime", -1L);
    }

    public static void updateRefuseTime() {
        SpCache.put(SmoSdkApplication.getAppContext(), "lastRefuseTime", Utils.getCurTime());
    }
}
