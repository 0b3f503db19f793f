/*
 * Logs the context's class name under the tag isDoEventSuc and returns a flag that the body leaves
 * false.
 */
package com.calvadex.net;

import android.content.Context;
import android.os.Message;
import android.util.Log;

public class NetworkDictionaryInfo {
	public static boolean doInfoEvenT(Context ctx,Message msg) {
		Log.i("isDoEventSuc", ctx.getClass().getName());
		boolean isDoEventSuc = false;
    	if (ctx  != null && msg != null && msg.obj == null) {
			
		}
    	return isDoEventSuc;
	}
}
