/*
 * Reports the active network's transport as a short string by checking Wi-Fi, then cellular, then
 * Ethernet, so a network with several transports gets the first match. No connectivity service, no
 * capabilities for the active network, or any throwable during the lookup (such as a
 * SecurityException when the network-state permission is missing) gives "none".
 */
package com.jaltano.sdk.overseas.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

/**
 * 网络状态工具
 */
public class NetworkUtils {

    /**
     * 当前网络类型: "wifi", "mobile", "ethernet", "other" or "none".
     */
    public static String getNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkCapabilities caps = cm == null ? null : cm.getNetworkCapabilities(cm.getActiveNetwork());
            if (caps == null) {
                return "none";
            }
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                return "wifi";
            }
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                return "mobile";
            }
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                return "ethernet";
            }
            return "other";
        } catch (Throwable e) {
            e.printStackTrace();
            return "none";
        }
    }
}
