/*
 * Static helpers for device and app information: telephony identifiers and SIM state, a direct
 * phone call, a random identifier, and the installed version name. Telephony data and package data
 * come from the AppSubClass instance. None of these helpers keep state, and each call looks up the
 * system service again.
 */
package com.bw.core.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.bw.core.app.AppSubClass;

import java.util.UUID;

public class DeviceUtils {

	public static String getIMEI() {
		TelephonyManager telephonyManager = (TelephonyManager) AppSubClass
				.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getDeviceId();
	}
	
	/**
	 * 获取本机的IMSI
	 */
	public static String getIMSI(){
		TelephonyManager telephonyManager = (TelephonyManager)AppSubClass
				.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getSubscriberId();
	}
	
	/**
	 * 直接拨打电话
	 */
	public static void call(Context context,String phone){
		// ACTION_CALL dials at once without showing the dialer, and the platform requires the call
		// permission for it; phone is appended after "tel:" exactly as given.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri
				.parse("tel:" + phone));
		context.startActivity(intent);
	}
	
	/**
	 * 判断SIM卡是否存在
	 */
	public static boolean  isSimExist(){
		boolean b_SimState = false;
		TelephonyManager tManager = (TelephonyManager)AppSubClass
				.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
		// Only SIM_STATE_READY sets the result to true; every other state, including any not
		// listed below, returns false.
		int simState = tManager.getSimState();
		String mString = "";
		
		switch (simState){
		case TelephonyManager.SIM_STATE_ABSENT:mString="无卡"; break;
		case TelephonyManager.SIM_STATE_UNKNOWN:mString="未知状态";break;
		case TelephonyManager.SIM_STATE_NETWORK_LOCKED:mString="需要NetworkPIN解锁";break;
		case TelephonyManager.SIM_STATE_PIN_REQUIRED:mString="需要PIN解锁";break;
		case TelephonyManager.SIM_STATE_PUK_REQUIRED:mString="需要PUN解锁";break;
		case TelephonyManager.SIM_STATE_READY:mString="正常"; b_SimState = true;break;
		}
		boolean b_sim = "SIM卡".contains(mString);
		System.out.println(b_sim);
		return b_SimState;
	}
	
	/**
	 * 生成唯一标识
	 */
	public static String  getUUID(){
		// A new random UUID on every call, so the value is not stable across calls or launches.
		return UUID.randomUUID().toString();
	}
	
	
	/**
     * 
     * 获取应用程序版本号(当前应用安装包内配置的)
     * 
     * @return 版本号
     */
    public static String getAppVersion() {
        String versionName = "";
        try {
            versionName = AppSubClass.getInstance().getPackageManager()
                    .getPackageInfo(AppSubClass.getInstance().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        
        return versionName;
    }

}
