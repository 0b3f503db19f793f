/*
 * Every screen that extends this runs BMApplication.initScreenInfo right after the platform's
 * onCreate.
 */
package com.calvadex.activity;

import android.app.Activity;
import android.os.Bundle;

import com.calvadex.BMApplication;

/**
 * 列表和详情界面的基类：创建时记录屏幕宽高
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Subclasses call super.onCreate first, so the screen info is set before they build their
		// views.
		BMApplication.initScreenInfo(this);
	}
}
