/*
 * Receives splash events from AdLoader; the flag in onNoAd separates a timeout from any other
 * failure.
 */
package adsdk;

/**
 * Splash ad events; the double is the eCPM the ad SDK reports for the ad.
 */
public interface SplashAdListener {
    void onLoaded();

    void onNoAd(boolean timeout, String error);

    void onShow(double ecpm);

    void onClick(double ecpm);

    void onClose(double ecpm);

    void onTick(long millisLeft);

    void onTimeout();
}
