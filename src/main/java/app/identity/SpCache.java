/*
 * Stores values in one private SharedPreferences file shared by Prefs, AdSwitch, EventLog and
 * AdConfigLoader, with each caller keeping its own key names.
 */
package app.identity;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept across launches by key: booleans, longs, and anything else as its string.
 */
public class SpCache {
    private static SharedPreferences prefs(Context context) {
        // All callers share this single file name.
        return context.getSharedPreferences("sp_cache", Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Ints and every other type are kept as text, so an Integer 5 put here reads back as
            // the String "5".
            editor.putString(key, String.valueOf(value));
        }
        // apply writes to disk in the background, while reads in this process see the new value at
        // once.
        editor.apply();
    }

    public static Object get(Context context, String key, Object defValue) {
        // Returns the stored object as it is, so its type is whatever put chose; the default
        // appears only when the key is absent.
        Object value = prefs(context).getAll().get(key);
        return value == null ? defValue : value;
    }
}
