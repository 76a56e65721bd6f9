/*
 * Static helpers that query the platform connectivity and Wi-Fi services: whether any network is
 * up, with an optional toast when it is not, whether the active network is Wi-Fi, and the
 * connected Wi-Fi's SSID. Each call reads the current state and caches nothing.
 */
package com.obvera.mh.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.obvera.mh.R;

public class NetworkUtil {

    /**
     * @param showToast show a toast when there is no connection
     */
    public static boolean isNetworkAvailable(Context context, boolean showToast) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated like no active network, so the result is false
        // instead of a crash.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        boolean available = info != null && info.isConnected();
        if (!available && showToast) {
            MUtil.showToast(context, R.string.text_network_unavailable);
        }
        return available;
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Only the active network is checked, so Wi-Fi that is not the active network still gives
        // false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * The connected Wi-Fi's name without the quotes WifiInfo puts around it.
     */
    public static String getSSID(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        // No manager, no connection info or no SSID all give an empty string, never null.
        if (ssid == null) {
            return "";
        }
        // "\"Home\"" becomes Home; a value without quotes at both ends comes back unchanged.
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }
}
