package com.tendcloud.tenddata;

import android.content.Context;

/**
 * Stand-in for TalkingData's analytics SDK, which no registry here serves. It sends nothing:
 * it only lets the screens that report their page views run.
 */
public class TCAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
