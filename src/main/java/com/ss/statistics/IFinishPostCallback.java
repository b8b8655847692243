/*
 * Three callbacks for the outcome of the post: a changed ad config, the init result with its
 * config, and each event posted along with its time.
 */
package com.ss.statistics;

/**
 * Told, on the main thread, what the event log server answered to the install or launch post.
 */
public interface IFinishPostCallback {
    void onAdConfigChange(String newCfg);

    void onInitResult(boolean success, String cfg);

    void onPostSuccess(String event, long timestamp);
}
