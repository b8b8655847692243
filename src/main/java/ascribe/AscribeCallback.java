/*
 * One callback that carries the server's attribution answer.
 */
package ascribe;

/**
 * Told whether the event log server attributes this device's install.
 */
public interface AscribeCallback {
    void onAscribeResult(boolean isAscribe);
}
