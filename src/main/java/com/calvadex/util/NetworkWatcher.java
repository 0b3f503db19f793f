/*
 * Answers two network questions through static calls: whether Wi-Fi is connected, read from
 * ConnectivityManager, and which proxy the platform reports, returned as an Apache HttpHost.
 */
package com.calvadex.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import org.apache.http.HttpHost;

/**
 * 网络状态：是否连着Wi-Fi，设备的代理设置。Context取自Global，Global.init之前视为没有Wi-Fi。
 */
public class NetworkWatcher {

	public static boolean isWifiConnected() {
		Context context = Global.getContext();
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both a missing ConnectivityManager and a missing Wi-Fi NetworkInfo end as not connected.
		NetworkInfo info = cm == null ? null : cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return info != null && info.isConnected();
	}

	public static boolean hasProxy() {
		// A proxy counts only when the host is non-empty and the port is positive; the platform
		// reports -1 for the port when none is set.
		return !TextUtils.isEmpty(android.net.Proxy.getDefaultHost())
				&& android.net.Proxy.getDefaultPort() > 0;
	}

	/**
	 * 设备的代理，没有时返回null
	 */
	public static HttpHost getProxy() {
		if (!hasProxy()) {
			return null;
		}
		return new HttpHost(android.net.Proxy.getDefaultHost(), android.net.Proxy.getDefaultPort());
	}
}
