/*
 * Holds one process-wide AdManager with a one-way started flag, and forwards each ad show to
 * whichever statistics callback was set last. AdLoader checks isInitialized before every load and
 * calls onAdShow after each shown ad.
 */
package ads;

import android.content.Context;

import com.ss.lib_ads.IAdStatisticsCallback;
import com.ss.lib_ads.utils.AdLog;

/**
 * Starts the ad layer once privacy is agreed, and hands each shown ad to the statistics callback.
 * AdLoader shows nothing before initAd.
 */
public class AdManager {
    public static AdManager instance;
    /**
     * Never reset once set, so every initAd after the first returns false and logs nothing.
     */
    private boolean initialized = false;
    private IAdStatisticsCallback statisticsCallback;

    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /**
     * Returns true for the call that starts the ads, false once they are started.
     */
    public boolean initAd(Context context, String adCfg) {
        if (initialized) {
            return false;
        }
        initialized = true;
        AdLog.i("ads started, cfg=" + adCfg);
        return true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setStatisticsCallback(IAdStatisticsCallback callback) {
        statisticsCallback = callback;
    }

    public void onAdShow(IAdStatisticsCallback.AdShowInfo info) {
        // Shows that happen before setStatisticsCallback are dropped, not held for later.
        if (statisticsCallback != null) {
            statisticsCallback.onAdShow(info);
        }
    }
}
