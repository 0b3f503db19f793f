/*
 * Holds a SharedPreferences handle and a date string, both private.
 */
package com.calvadex.data;

import android.content.SharedPreferences;

public class AppDataStruct {
	private SharedPreferences mSPFile;
	private String date;
}
