/*
 * Turns the active network into a short label for callers that compare strings. No active network,
 * or one that is not connected, gives "NO". Wi-Fi, mobile and Ethernet have fixed labels. Any
 * other type becomes "TYPE_" plus its upper-cased type name, or "TYPE_OTHER" when the name is
 * null.
 */
package com.peldevo.baseapp.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具
 */
public class NetUtils {

	/**
	 * 当前网络类型：无网络返回"NO"，否则返回"TYPE_"加连接类型名，如"TYPE_WIFI"、"TYPE_MOBILE"
	 */
	public static String getNetConnect(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "NO";
		}
		switch (info.getType()) {
		case ConnectivityManager.TYPE_WIFI:
			return "TYPE_WIFI";
		case ConnectivityManager.TYPE_MOBILE:
			return "TYPE_MOBILE";
		case ConnectivityManager.TYPE_ETHERNET:
			return "TYPE_ETHERNET";
		default:
			String typeName = info.getTypeName();
			// For example, a type name of "vpn" gives "TYPE_VPN".
			return typeName == null ? "TYPE_OTHER" : "TYPE_"
					+ typeName.toUpperCase();
		}
	}
}
