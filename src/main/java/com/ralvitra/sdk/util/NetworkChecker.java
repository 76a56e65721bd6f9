/*
 * Two static checks against Android system services: whether any active network is connected, and
 * the Wi-Fi IPv4 address as an int.
 */
package com.ralvitra.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class NetworkChecker {

    public static boolean isNetworkAvailable(Context context) {
        // A null context yields false rather than an exception.
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /**
     * 本机WiFi的IPv4地址, 与WifiInfo.getIpAddress()的字节顺序相同(低字节为第一段); 未连接时为0
     */
    public static int getLocalIpAddress(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm != null ? wm.getConnectionInfo() : null;
        // For an address a.b.c.d, (ip & 0xFF) is a and ((ip >> 8) & 0xFF) is b. If there is no
        // Wi-Fi manager or connection info, the result is 0.
        return info != null ? info.getIpAddress() : 0;
    }
}
