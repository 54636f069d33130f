/*
 * Reads the active network from ConnectivityManager to report whether any network is available and
 * whether that network is Wi-Fi.
 */
package com.obletec.dream.ble.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtil {

	public static boolean netWorkConnection(Context context) {
		ConnectivityManager connectivitymanager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when there is no default network, which both methods treat as not connected.
		NetworkInfo networkinfo = connectivitymanager.getActiveNetworkInfo();
		return networkinfo != null && networkinfo.isAvailable();

	}

	public static boolean isWifi(Context context) {
		boolean isconnected = false;
		ConnectivityManager connectivitymanager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = connectivitymanager.getActiveNetworkInfo();
		if (networkinfo != null && networkinfo.isAvailable()) {
			// Mobile data or any other type returns false even when available.
			if (networkinfo.getType() == ConnectivityManager.TYPE_WIFI) {
				isconnected = true;
			}
		}
		return isconnected;
	}
}
