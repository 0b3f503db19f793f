/*
 * Single shared handler for uncaught thread exceptions that passes each throwable on to a listener
 * the app registers. getInstance creates the one instance on first use. binderApp stores the
 * application context, package manager and a key. uncaughtException expects
 * setOnUnCaughtExceptionListner to have been called first.
 */
package com.bw.core.util;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ApplactionCrashHandler implements Thread.UncaughtExceptionHandler {

	private Context mContext;

	private ApplicationInfo appInfo;

	private PackageManager packageManager;

	private String appKey;

	private OnUnCaughtExceptionListner unCaughtExceptionListner;

	private static ApplactionCrashHandler instance = null;

	private ApplactionCrashHandler() {

	}

	public static ApplactionCrashHandler getInstance() {
		if (instance == null) {
			instance = new ApplactionCrashHandler();
		}
		return instance;
	}

	public void binderApp(Application app, String appKey) {
		this.mContext = app.getApplicationContext();
		this.packageManager = app.getPackageManager();
		this.appKey = appKey;

	}

	// 设置异常回调，未捕获的异常都交给它
	public void setOnUnCaughtExceptionListner(OnUnCaughtExceptionListner listner) {
		this.unCaughtExceptionListner = listner;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Hands the throwable over unchanged; the thread argument is ignored.
		unCaughtExceptionListner.onHandleException(ex);
	}

	// 异常回调接口
	public interface OnUnCaughtExceptionListner {
		public void onHandleException(Throwable ex);
	}

}
