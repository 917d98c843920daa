package com.zenvetix.core.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

/**
 * Network state of the client device
 */

public class NetworkUtils {

    /**
     * Type of the active network
     *
     * @param context
     * @return "wifi", "cellular" or "none"
     */
    public static String getActiveNetworkType(Context context) {
        String networkType = "none";
        if (isConnectedWifi(context)) {
            networkType = "wifi";
        } else if (isConnectedMobile(context)) {
            networkType = "cellular";
        }
        return networkType;
    }

    public static boolean isConnectedWifi(Context context) {
        return isConnected(context, ConnectivityManager.TYPE_WIFI);
    }

    private static boolean isConnectedMobile(Context context) {
        return isConnected(context, ConnectivityManager.TYPE_MOBILE);
    }

    private static boolean isConnected(Context context, int type) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected() && activeNetwork.getType() == type;
    }

    /**
     * Name of the carrier
     *
     * @param context
     * @return carrier name, "" when there is none
     */
    public static String getCurrentCarrier(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getNetworkOperatorName();
    }

    /**
     * Operator of the network
     *
     * @param context
     * @return MCC and MNC of the operator, "" when there is none
     */
    public static String getCurrentOperator(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getNetworkOperator();
    }

    /**
     * MAC address of wlan0
     *
     * @return address like "0a:1b:2c:3d:4e:5f", "" when wlan0 has none, null without wlan0
     */
    public static String getMacAddress() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (!intf.getName().equalsIgnoreCase("wlan0"))
                    continue;

                byte[] mac = intf.getHardwareAddress();
                if (mac == null)
                    return "";

                StringBuilder buf = new StringBuilder();
                for (byte aMac : mac) {
                    buf.append(String.format("%02x:", aMac & 0xFF));
                }
                if (buf.length() > 0)
                    buf.deleteCharAt(buf.length() - 1);
                return buf.toString();
            }
        } catch (Exception e) {
            Logger.i("Exception = " + e.getMessage());
        }
        return null;
    }
}
