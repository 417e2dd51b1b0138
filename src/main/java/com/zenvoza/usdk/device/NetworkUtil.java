/*
 * Reports connectivity by mapping the active network to one of the labels unknown, wifi, 2G, 3G or
 * 4G, and derives the connected check from that label.
 */
package com.zenvoza.usdk.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtil {

    /**
     * 判断当前网络是否连接
     */
    public static boolean isNetworkConnected(Context context) {
        // None of the labels getNetworkType returns is a suffix of "unknown" except "unknown"
        // itself, so this is false only when there is no active network.
        return !"unknown".endsWith(getNetworkType(context));
    }

    /**
     * 获取当前网络类型
     * 
     * @return unknown-未知连接(无网络)
     *         wifi-wifi连接
     *         2G-2G网络
     *         3G-3G网络
     *         4G-4G网络
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo == null) {
            return "unknown";
        }
        // Every non-wifi network, including ethernet or VPN types, falls through to the telephony
        // radio type.
        if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        switch (telephonyManager.getNetworkType()) {
        case TelephonyManager.NETWORK_TYPE_GPRS:
        case TelephonyManager.NETWORK_TYPE_EDGE:
        case TelephonyManager.NETWORK_TYPE_CDMA:
        case TelephonyManager.NETWORK_TYPE_1xRTT:
        case TelephonyManager.NETWORK_TYPE_IDEN:
            return "2G";
        case TelephonyManager.NETWORK_TYPE_LTE:
            return "4G";
        // Any type not listed, including UMTS, HSPA or an unknown radio type, is reported as "3G".
        default:
            return "3G";
        }
    }

}
