/*
 * Boolean flags stored through SpCache, using the application context from SmoSdkApplication so
 * callers pass no context.
 */
package app.identity;

import com.ss.fire.SmoSdkApplication;

/**
 * The app's flags, kept in the same store as SpCache.
 */
public class Prefs {
    private static final Prefs instance = new Prefs();

    public static Prefs getInstance() {
        return instance;
    }

    public boolean getBoolean(String key, boolean defValue) {
        // The default is returned only when the key is absent.
        return (Boolean) SpCache.get(SmoSdkApplication.getAppContext(), key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        SpCache.put(SmoSdkApplication.getAppContext(), key, value);
    }
}
