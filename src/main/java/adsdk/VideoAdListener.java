/*
 * Receives a reward video's events from AdLoader, from load through reward to close.
 */
package adsdk;

public interface VideoAdListener {
    void onLoaded();

    void onLoadFailed(String error);

    void onVideoCached();

    void onPlayStart();

    void onAdClicked();

    void onPlayEnd();

    void onReward();

    void onAdClosed();

    void onError(String error);
}
