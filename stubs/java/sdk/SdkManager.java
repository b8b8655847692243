package sdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the game's sdk.SdkManager (not the real one): keeps the context it is started
 * with and the id of the last start.
 */
public class SdkManager {
    private static final SdkManager instance = new SdkManager();
    public Context context;
    public String startedId;

    public static SdkManager getInstance() {
        return instance;
    }

    public void init(Context context, String config) {
        this.context = context;
    }

    public void start(String id, boolean enable) {
        startedId = id;
        Log.i("SdkManager", "start " + id + " enable=" + enable);
    }
}
