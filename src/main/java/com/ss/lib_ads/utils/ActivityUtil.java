/*
 * Gives the ad code the game activity through Utils, which is null before MainActivity is created.
 */
package com.ss.lib_ads.utils;

import android.app.Activity;

import com.ss.fire.utils.Utils;

public class ActivityUtil {
    /**
     * The activity ads show over: the game's.
     */
    public static Activity getCurrentActivity() {
        return Utils.getUnityActivity();
    }
}
