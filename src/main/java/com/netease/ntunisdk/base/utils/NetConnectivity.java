/*
 * Names the kind of active network, using the active NetworkInfo that ConnectivityManager reports.
 */
package com.netease.ntunisdk.base.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetConnectivity {
    /**
     * "wifi", the mobile network's subtype name (such as "LTE"), or "none".
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network, and one not yet connected, both give "none".
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Any type other than TYPE_WIFI reports its subtype name.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : info.getSubtypeName();
    }
}
