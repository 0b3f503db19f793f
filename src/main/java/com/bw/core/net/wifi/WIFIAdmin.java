/*
 * Thin wrapper over the system WifiManager, created through initWifiAdmin, that requests a Wi-Fi
 * scan and returns the current results.
 */
package com.bw.core.net.wifi;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * wifi 的管理类，通过WifiManager扫描附近的wifi
 * @ClassName: WIFIAdmin
 */
public class WIFIAdmin {
	private WifiManager mWifiManager;

	private WIFIAdmin(Context context) {
		// Looked up through the application context rather than the passed context.
		mWifiManager = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
	}

	public static WIFIAdmin initWifiAdmin(Context context) {
		return new WIFIAdmin(context);
	}

	/**
	 * 开始扫描并返回最近一次的扫描结果
	 */
	public List<ScanResult> startScanWifiLink() {
		mWifiManager.startScan();
		return mWifiManager.getScanResults();
	}
}
