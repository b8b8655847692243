/*
 * Keeps a count of played ads per key in the shared SpCache store, so counts carry over from one
 * launch to the next.
 */
package adconfig;

import app.identity.SpCache;

import com.ss.fire.SmoSdkApplication;

public class AdConfigLoader {
    /**
     * Counts one more ad played under key, kept across launches as "ad_record_" + key.
     */
    public static long record(String key) {
        String name = "ad_record_" + key;
        // A first call for a key reads the default 0 and stores 1; the second call reads 1 and
        // stores 2.
        long count = (Long) SpCache.get(SmoSdkApplication.getAppContext(), name, 0L) + 1;
        SpCache.put(SmoSdkApplication.getAppContext(), name, count);
        return count;
    }
}
