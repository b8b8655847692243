package com.bun.miitmdid.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bun.miitmdid.interfaces.IIdentifierListener;

import java.util.UUID;

/**
 * Stand-in for the OAID identifier SDK (not the real SDK): this device's OAID is made once per
 * process, and the answer comes later on the main looper, never inside InitSdk. An empty OAID
 * stands for a device without OAID support.
 */
public class MdidSdkHelper {
    public static String OAID = UUID.randomUUID().toString();

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.OnSupport(!OAID.isEmpty(), () -> OAID));
        // InitSdk always returns 0 here; the real SDK's return code varies by device.
        return 0;
    }
}
