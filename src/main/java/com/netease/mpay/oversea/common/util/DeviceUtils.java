package com.netease.mpay.oversea.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class DeviceUtils {
    /**
     * A random id made on first use and kept, so it stays the same for the install.
     */
    public static synchronized String getDeviceUuid(Context context) {
        // In the app's private preferences, so clearing the app's data makes a new id.
        SharedPreferences prefs = context.getSharedPreferences("mpay_device", Context.MODE_PRIVATE);
        String uuid = prefs.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            // apply writes in the background. The lock makes concurrent first calls in the process
            // agree on one id.
            prefs.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }
}
