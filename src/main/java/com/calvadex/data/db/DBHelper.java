/*
 * Single shared entry point to the app database. On first use it reads five table-creation
 * statements from string resources and hands them, the database name and version 1 to an
 * SQLiteTaskManager, which then serves every statement and query. The helper also registers itself
 * as the manager's version Updater.
 */
package com.calvadex.data.db;

import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calvadex.BMApplication;
import com.calvadex.R;
import com.bw.core.sqlite.RFGSqliteHelper;
import com.bw.core.sqlite.SQLiteTaskManager;

import java.util.ArrayList;

public class DBHelper implements RFGSqliteHelper.Updater{

	private BMApplication mAppInstance;

	private Resources mResources;

	private static DBHelper mInstance;
	
	private ArrayList<String> creatTablesList;
	
	private SQLiteTaskManager mSqLiteManager;
	
	private final int DBVERSION = 1;

	private DBHelper(BMApplication appInstance) {
		super();
		this.mAppInstance = appInstance;
		this.mResources = appInstance.getResources();
		// Must run before the manager is fetched, since creatTablesList is passed to it.
		dbInitFunc();
		mSqLiteManager = SQLiteTaskManager.getInstance(appInstance,
				BMApplication.DATABASE_NAME,creatTablesList,DBVERSION,this);
	}

	/**
	 * The app argument matters only on the first call; later calls return the existing helper
	 * whatever they pass.
	 */
	public synchronized static DBHelper getDBHandler(BMApplication app) {
		if (mInstance == null) {
			mInstance = new DBHelper(app);
		}
		return mInstance;
	}

	private void  dbInitFunc(){
		creatTablesList = new ArrayList<String>();
		creatTablesList.add(mResources.getString(R.string.DB_TABLE_ARTICLE));
		creatTablesList.add(mResources.getString(R.string.DB_TABLE_HOTSPOT));
		creatTablesList.add(mResources.getString(R.string.DB_TABLE_PICTURE));
		creatTablesList.add(mResources.getString(R.string.DB_TABLE_PRODUCT));
		creatTablesList.add(mResources.getString(R.string.DB_TABLE_VIDEO));
	}
	
	/**
	 * Each call both passes sql to the manager and calls excuteTask on it.
	 */
	public void  excute(String sql){
		mSqLiteManager.excuteSql(sql);
		mSqLiteManager.excuteTask();
	}
	public Cursor query(String sql) {
		return mSqLiteManager.query(sql);
	}
	
	@Override
	public void dbTableManager(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	

}
