/*
 * Callbacks through which the game learns how an ad it asked for turned out, keyed by the scene it
 * passed.
 */
package adcallback;

/**
 * The game's listener for ad results; scene is the one the game asked with.
 */
public interface AdResultListener {
    void onResult(boolean success, String scene);

    void onClick(String scene);

    void onClose(String scene);

    void onError(String scene);
}
