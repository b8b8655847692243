/*
 * Parses a channel-to-switches JSON map, keeps only this channel's switch object in memory, and
 * saves the raw text in its own preferences so a later start can reload it with null content.
 * Readers such as AdSwitch ask for one switch at a time, and anything absent reads false.
 */
package com.ss.fire.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the remote switches of this app's channel. The config file maps each channel to its
 * switches, e.g. {"mi": {"ads": true}}; a switch that no loaded config turns on stays off.
 */
public class ControlHelper {
    private static final String PREFS = "control_config";
    private static final String KEY_CONTENT = "content";
    public static ControlHelper instance;
    /**
     * volatile, so a switch object loaded on one thread is seen by readers on others. It starts
     * empty, so every switch reads off until a load.
     */
    private volatile JSONObject switches = new JSONObject();

    public static ControlHelper getInstance() {
        if (instance == null) {
            instance = new ControlHelper();
        }
        return instance;
    }

    /**
     * With null content, loads the copy saved by the last good download; otherwise loads the given
     * content and saves it for the next start. Content that is not valid JSON changes nothing.
     */
    public void loadConfig(Context context, String channel, String content) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // When there is no content and no saved copy, the method returns and the current switches
        // stay as they are.
        String config = content == null ? prefs.getString(KEY_CONTENT, null) : content;
        if (config == null) {
            return;
        }
        try {
            JSONObject channels = new JSONObject(config);
            JSONObject found = channels.optJSONObject(channel);
            // A channel missing from the config clears every switch; with the example config,
            // channel "vivo" would turn ads off.
            switches = found == null ? new JSONObject() : found;
            // The save follows the parse, so invalid text is never stored, and reloading the saved
            // copy does not rewrite it.
            if (content != null) {
                prefs.edit().putString(KEY_CONTENT, content).apply();
            }
            Utils.i("ControlHelper channel=" + channel + " switches=" + switches);
        } catch (JSONException e) {
            Utils.i("ControlHelper bad config: " + e);
        }
    }

    public boolean isAdOn() {
        // A switch that is missing or not a boolean reads false.
        return switches.optBoolean("ads", false);
    }
}
