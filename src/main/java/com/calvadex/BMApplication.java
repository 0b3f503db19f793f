/*
 * Sets up app-wide state at startup. onCreate gets the shared DBHelper, creates the data and image
 * cache folders on storage, initializes Global, and only then runs the superclass onCreate. Screen
 * size is filled in separately, when an Activity passes itself to initScreenInfo.
 */
package com.calvadex;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.calvadex.data.db.DBHelper;
import com.calvadex.util.Global;
import com.bw.core.app.AppSubClass;
import com.bw.core.util.FileCore;
import com.bw.core.util.ReadStorageUtil;

public class BMApplication extends AppSubClass {

	
	public static final int DBVERSION = 1; 
	/**
	 * Computed once when the class loads; the paths below are built from it at the same time, so
	 * changing it later does not change them.
	 */
	public static String DATA_DIR_PATH = ReadStorageUtil.getFileSystemPath() + "/CalvaDex/data/";
	/**
	 * Each cache path extends the one above, e.g. DATA_DIR_PATH + "cache/images/" + "thumbs/"
	 * gives ".../CalvaDex/data/cache/images/thumbs/".
	 */
	public static String IMG_CACHE_PATH = DATA_DIR_PATH + "cache/images/";
	public static String THUMB_CACHE_PATH = IMG_CACHE_PATH + "thumbs/";
	public static String DESK_BG_PATH = IMG_CACHE_PATH + "desktops/";
	public static String DESK_BG_VIDEO_PATH = IMG_CACHE_PATH + "videos/";
	public static String DATABASE_NAME = "BM_DB.db";
	public static String DATABASE_PATH = DATA_DIR_PATH + DATABASE_NAME;
	
	
	/**
	 * These stay 0 until initScreenInfo has run with an Activity.
	 */
	public static int SCREEN_WIDTH = 0 ;
	public static int SCREEN_HEIGHT = 0 ;
	public static float SCREEN_DENSITY = 0 ;
	
	public static DBHelper mHelper ;
	
	@Override
	public void onCreate() {

		// The helper and folders are ready before Global.init runs.
		initApp();	
		checkOrCreateDataDir();
		checkOrCreateDataFile();
		initDB();
		Global.init(this);

		super.onCreate();
	}
	
	
	@Override
	protected void initApp() {
		
		mHelper = DBHelper.getDBHandler(this);
	}
	
	/**
	 * 获取屏幕宽高信息
	 */
	public static void initScreenInfo(Activity activity){
		
		DisplayMetrics mDisplayMetrics = new DisplayMetrics ();
		
		activity.getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		
		SCREEN_WIDTH = mDisplayMetrics.widthPixels; 
        SCREEN_HEIGHT = mDisplayMetrics.heightPixels; 
        SCREEN_DENSITY = mDisplayMetrics.density; 

	}
	
	@Override
	protected void checkOrCreateDataDir() {
		
		// Folders are created from the outermost inward.
		FileCore.createDir(DATA_DIR_PATH);
		FileCore.createDir(IMG_CACHE_PATH);
		FileCore.createDir(THUMB_CACHE_PATH);
		FileCore.createDir(DESK_BG_PATH);
		
	}

	@Override
	protected void checkOrCreateDataFile() {

	}

	@Override
	protected void initDB() {

		DBHelper.getDBHandler(this);
	}
	
}
