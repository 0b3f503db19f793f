/*
 * Forwards each log level to android.util.Log and returns its result, so the app's log calls go
 * through one class.
 */
package com.bw.core.util;

/**
 * 日志工具类，转发给android.util.Log
 */
public class Log {

	public static int d(String tag, String msg) {
		return android.util.Log.d(tag, msg);
	}

	public static int i(String tag, String msg) {
		return android.util.Log.i(tag, msg);
	}

	public static int w(String tag, String msg) {
		return android.util.Log.w(tag, msg);
	}

	public static int e(String tag, String msg) {
		return android.util.Log.e(tag, msg);
	}
}
