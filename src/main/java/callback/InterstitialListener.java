/*
 * The event set of the interstitial ad manager; adsdk.InterstitialListener maps part of it to the
 * game's names.
 */
package callback;

/**
 * What the interstitial ad manager reports about its ads.
 */
public interface InterstitialListener {
    void onAdLoaded();

    void onLoadError(String error);

    void onAdShow();

    void onRenderFail(String error);

    void onAdClick();

    void onAdClose();

    void onVideoComplete();

    void onVideoSkipped();
}
