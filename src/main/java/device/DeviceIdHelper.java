/*
 * Wraps DeviceIdentity. init starts it with the application context, the channel id and a callback
 * that only logs the attribution result. requestId polls readiness on the app's handler and
 * re-posts itself every 100 ms until the id can be handed on.
 */
package device;

import android.content.Context;

import app.identity.DeviceIdentity;

import com.ss.fire.SmoSdkApplication;
import com.ss.fire.utils.Utils;

/**
 * Starts the device identity and hands the device id on once it is ready.
 */
public class DeviceIdHelper {
    public interface IdCallback {
        void onDeviceId(String id);
    }

    public static void init(Context context) {
        // The application context is passed rather than the caller's context, so an activity given
        // to init is not what DeviceIdentity receives.
        DeviceIdentity.init(context.getApplicationContext(), "https://log.example/event_log/index",
                Utils.getChannelId(context), "1.00.00", isAscribe -> Utils.i("归因结果D=" + isAscribe));
    }

    /**
     * Calls back on the main thread with the device id, at once when DeviceIdentity is ready,
     * otherwise after checking again every 100 ms.
     */
    public static void requestId(Context context, IdCallback callback) {
        if (DeviceIdentity.isReady()) {
            callback.onDeviceId(DeviceIdentity.deviceId);
        } else {
            // Each retry re-enters requestId with the same context and callback. There is no cap
            // on attempts, so the callback waits for as long as isReady stays false.
            SmoSdkApplication.getHandler().postDelayed(() -> requestId(context, callback), 100);
        }
    }
}
