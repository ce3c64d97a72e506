/*
 * isNetworkConnected queries the active network and caches the answer in the static isConnected,
 * which other code can read without a new check.
 */
package com.mineto.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Whether the device was online when last checked.
 */
public class NetworkState {

	public static boolean isConnected;

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network counts as offline.
		isConnected = info != null && info.isConnected();
		return isConnected;
	}
}
