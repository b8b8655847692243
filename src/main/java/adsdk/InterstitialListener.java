/*
 * Lets game code implement the interstitial manager's listener under shorter names, using default
 * methods that forward five of its callbacks. Implementers still write onLoadError, onRenderFail
 * and onVideoComplete themselves.
 */
package adsdk;

/**
 * The game side's interstitial listener. It is the ad manager's listener under the game's names,
 * so the ad manager calls it directly.
 */
public interface InterstitialListener extends callback.InterstitialListener {
    void onLoaded();

    void onShow();

    void onClick();

    void onClose();

    void onSkip();

    @Override
    default void onAdLoaded() {
        onLoaded();
    }

    @Override
    default void onAdShow() {
        onShow();
    }

    @Override
    default void onAdClick() {
        onClick();
    }

    @Override
    default void onAdClose() {
        onClose();
    }

    @Override
    default void onVideoSkipped() {
        onSkip();
    }
}
