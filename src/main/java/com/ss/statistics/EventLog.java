/*
 * Builds every request as one JSON object: the device ids from init, with the event's own fields
 * laid over them. Requests are sent asynchronously with one shared OkHttp client. init sets the
 * server address and sends the first event; its answer is stored under "ev_" keys in SpCache and
 * then reported to the callback on the main thread. Other events wait in a static queue until
 * manualPost sends them.
 */
package com.ss.statistics;

import android.content.Context;
import android.text.TextUtils;

import app.identity.SpCache;

import com.ss.fire.SmoSdkApplication;
import com.ss.fire.utils.Utils;
import com.ss.lib_ads.utils.AdLog;

import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts the app's events as JSON to the event log server: pb_app_install until one install post
 * has succeeded, pb_app_launch after that, and the queued postback events. The server answers
 * {"ascribe": bool, "ad_cfg": string}; both are kept across launches.
 */
public class EventLog {
    public static final String EVENT_INSTALL = "pb_app_install";
    public static final String EVENT_LAUNCH = "pb_app_launch";
    /**
     * The order matches the values array built in init; changing one list without the other would
     * store ids under the wrong names.
     */
    private static final String[] ID_NAMES = {"channel", "android_id", "imei", "mac", "oaid", "device_id", "version", "env"};
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final OkHttpClient client = new OkHttpClient();
    /**
     * Only touched inside the class's synchronized methods.
     */
    private static final List<Map<String, Object>> queue = new ArrayList<>();
    /**
     * Copied into every request body. It is filled by init, so posts carry only the event fields
     * until init runs.
     */
    private static final Map<String, Object> ids = new HashMap<>();
    /**
     * Null until init; manualPost checks it before sending.
     */
    private static String url = null;

    private static Object get(String key, Object defValue) {
        // The "ev_" prefix keeps these keys apart from other users of the shared store.
        return SpCache.get(SmoSdkApplication.getAppContext(), "ev_" + key, defValue);
    }

    private static void put(String key, Object value) {
        SpCache.put(SmoSdkApplication.getAppContext(), "ev_" + key, value);
    }

    public static boolean isAscribeDevice() {
        return (Boolean) get("ascribe", false);
    }

    public static boolean isInstallPostSuccess() {
        return (Boolean) get("install_ok", false);
    }

    /**
     * The ad config of the last answer, empty before any.
     */
    public static byte[] getAdCfg() {
        // Stored as text and returned as UTF-8 bytes, with no bytes before any answer.
        return ((String) get("ad_cfg", "")).getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Keeps the ids, each empty one replaced by the one kept from an earlier launch, and posts the
     * install or launch event to url. The answer reaches callback on the main thread.
     */
    public static void init(Context context, String url, String channel, String androidId, String imei, String mac,
                            String oaid, String deviceId, String version, String env, final IFinishPostCallback callback) {
        EventLog.url = url;
        String[] values = {channel, androidId, imei, mac, oaid, deviceId, version, env};
        ids.put("package", context.getPackageName());
        for (int i = 0; i < ID_NAMES.length; i++) {
            // An empty id falls back to the saved one. For example, oaid "" this launch with "abc"
            // saved sends "abc" and saves it again; a new value replaces the saved one.
            String value = TextUtils.isEmpty(values[i]) ? (String) get("id_" + ID_NAMES[i], "") : values[i];
            put("id_" + ID_NAMES[i], value);
            ids.put(ID_NAMES[i], value);
        }
        // The install event is sent again on each launch until one answer is accepted, and after
        // that every launch sends the launch event.
        final String event = isInstallPostSuccess() ? EVENT_LAUNCH : EVENT_INSTALL;
        post(event(event, 0, null), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                AdLog.d("EventLog " + event + " failed: " + e);
                // On failure the callback still gets the ad config from the last good answer.
                Utils.runOnUiThread(() -> callback.onInitResult(false, new String(getAdCfg(), StandardCharsets.UTF_8)));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    response.close();
                    // Non-2xx answers take the failure path, so install_ok stays false.
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                final JSONObject answer;
                try {
                    // An answer body that is not a JSON object also counts as a failure.
                    answer = new JSONObject(response.body().string());
                } catch (Exception e) {
                    onFailure(call, new IOException(e));
                    return;
                }
                // OkHttp calls back on its own thread, so the stored state and the callbacks are
                // handled on the main thread, in the order below.
                Utils.runOnUiThread(() -> {
                    String cfg = answer.optString("ad_cfg");
                    // Compared before the new value is stored. With "a" stored, an answer of "a"
                    // skips onAdConfigChange and "b" triggers it.
                    boolean changed = !cfg.equals(new String(getAdCfg(), StandardCharsets.UTF_8));
                    put("ascribe", answer.optBoolean("ascribe"));
                    put("ad_cfg", cfg);
                    if (event.equals(EVENT_INSTALL)) {
                        put("install_ok", true);
                    }
                    if (changed) {
                        callback.onAdConfigChange(cfg);
                    }
                    // The change notice comes first, then the post success, then the init result
                    // with the new config.
                    callback.onPostSuccess(event, System.currentTimeMillis());
                    callback.onInitResult(true, cfg);
                });
            }
        });
    }

    /**
     * Queues an event for the next manualPost.
     */
    public static synchronized void addPostbackLogEvent(String event, long value, Map<String, Object> params) {
        // Each event gets its timestamp here, when it is queued, not when it is sent.
        queue.add(event(event, value, params));
    }

    /**
     * Posts the queued events; before init gives the address they stay queued.
     */
    public static synchronized void manualPost(Context context) {
        if (url == null) {
            return;
        }
        // Each event is sent once; the queue is cleared whatever the results, so a failed event is
        // only logged and not sent again.
        for (Map<String, Object> event : queue) {
            post(event, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    AdLog.d("EventLog " + event.get("event") + " failed: " + e);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    AdLog.d("EventLog " + event.get("event") + " posted: " + response.code());
                    response.close();
                }
            });
        }
        queue.clear();
    }

    private static Map<String, Object> event(String event, long value, Map<String, Object> params) {
        Map<String, Object> body = new HashMap<>();
        body.put("event", event);
        body.put("value", value);
        body.put("time", System.currentTimeMillis());
        if (params != null) {
            // Wrapped so the params serialize as a nested JSON object.
            body.put("params", new JSONObject(params));
        }
        return body;
    }

    private static void post(Map<String, Object> event, Callback callback) {
        Map<String, Object> body = new HashMap<>(ids);
        // On a key clash the event's field replaces the id; the body also carries "package".
        body.putAll(event);
        String json = new JSONObject(body).toString();
        Request request = new Request.Builder().url(url).post(RequestBody.create(JSON, json)).build();
        // enqueue returns at once, and the callback runs later on an OkHttp thread.
        client.newCall(request).enqueue(callback);
    }
}
