package com.bw.core.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bw.core.util.Log;

import java.util.ArrayList;

/**
 * 该类中用于操作SQLite的相关方法都加上大括号,达到同步的目的 注意:尽量用SQL操作SqliteHelper来执行SQL语句
 * 遍历数据库有以下几种方式:
 * 1.在SQLiteOpenHelper中调用getReadableDatabase()/getWritableDatabase()方法返回SQLiteDatabase对象
 * 2.调用SQLiteDatabase对象的query()
 * 3.使用SimpleQueryForList()/SimpleQueryForCursorCursor()/SimpleQueryForLong
 * 4.SQLiteQueryBuilder类,使用ContentProvider 必要方法说明: 数据库的升级:增加,删除数据库表 数据的异步操作:
 * 批量提交,插入 条件查询
 */
public class RFGSqliteHelper extends SQLiteOpenHelper {
	/** SQL语句有误时提示语 */
	public static final String SQLCOMMAND_EXCEPTION = "SQL数据有误";
	/**
	 * Process-wide single instance. Later getInstance calls ignore their name, version and updater
	 * arguments.
	 */
	private static RFGSqliteHelper rfgSqliteHelper;
	private static Updater updater;
	private static ArrayList<String> tableList;

	/**
	 * 在模拟器中:android中放应用程序的 data/data/包名/database中;
	 */
	public static RFGSqliteHelper getInstance(Context context, String DBname, int version, Updater updater) {
		if (rfgSqliteHelper == null) {
			rfgSqliteHelper = new RFGSqliteHelper(context, DBname, version, updater);
		}
		return rfgSqliteHelper;
	}

	private RFGSqliteHelper(Context context, String DBname, int version, Updater updater) {
		super(context, DBname, null, version);
		// Stored statically and read in onUpgrade, so it must be non-null if the stored version is
		// lower than the requested one.
		RFGSqliteHelper.updater = updater;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs when the database file is first created, and again at the next open if that
		// creation failed. setTableList must be called before the first getWritableDatabase,
		// otherwise list is null and opening the database fails.
		createOrUpdateTable(db, tableList);
	}

	/**
	 * oldVersion < newVersion 更新的情况,根据参数调用相关的Manager来更新相关表
	 * */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i(RFGSqliteHelper.class.getName(), "DB Version=====>" + "oldVersion : " + oldVersion + " newVersion : "
				+ newVersion);
		updater.dbTableManager(db, oldVersion, newVersion);
	}

	/**
	 * create or update table
	 * @param db
	 * @param list
	 */
	private void createOrUpdateTable(SQLiteDatabase db, ArrayList<String> list) {
		// The first failing statement stops the loop and is thrown on, so SQLiteOpenHelper rolls
		// the creation back and runs onCreate again at the next open.
		try {
			Log.i("sqliteHelper", list.size() + "");
			for (int i = 0; i < list.size(); i++) {
				db.execSQL(list.get(i));
				Log.i("sqliteHelper", list.get(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

	}

	/**
	 * RFGSqliteHelper一旦创建,tableList就应该已经设定好
	 * @param list
	 */
	public static void setTableList(ArrayList<String> list) {
		tableList = list;
	}

	public static void setUpgradeList(ArrayList<String> list) {
	}

	/**
	 * 执行语句操作
	 * @param sql
	 */
	public synchronized void execSql(String sql) {
		// Exceptions from execSQL reach the caller, unlike query().
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL(sql);
	}

	/**
	 * 得到数据库的版本号
	 * @return
	 */
	public synchronized int getDBVersion() {
		int version = getWritableDatabase().getVersion();
		return version;
	}

	/**
	 * 查询
	 * @param tableName
	 * @return
	 */
	public synchronized Cursor queryAll(String tableName) {
		// The caller owns the returned Cursor and must close it.
		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = db.query(tableName, null, null, null, null, null, null, null);
		return cursor;
	}

	/**
	 * query(true,tableName,null,null,null,groupBy,having,order limit) 表名称 要返回的列 选取
	 * 匹配对应的值时用到 分组方式 选择 返回数据的排序方式 限制了数量 query(String sql,null) sql:查询语句
	 * */
	public synchronized Cursor query(String sql) {
		// Returns null when the query fails, so callers must null-check before use.
		Cursor cursor = null;
		try {
			SQLiteDatabase db = getWritableDatabase();
			cursor = db.rawQuery(sql, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	/** 开启一个事物 */
	public void beginTransaction() {
		// Not synchronized. Begin, setTransactionSuccessful and end must be paired on the same
		// thread. Ending without marking success rolls the transaction back.
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
	}

	/** 标注事务中所有操作是成功的 */
	public void setTransactionSuccessful() {
		SQLiteDatabase db = getWritableDatabase();
		db.setTransactionSuccessful();
	}

	/** 终止事务 */
	public void endTransaction() {
		SQLiteDatabase db = getWritableDatabase();
		db.endTransaction();
	}

	@Override
	public void close() {
		if (getWritableDatabase() != null) {
			getWritableDatabase().close();
		}
	}
	
	/**
	 * 适应数据库变更而实现的接口
	 * @ClassName: Updater
	 */
	public interface Updater {
		/**
		 * 调用相关的Manager来更新相关表,以适应数据库变更的方法
		 * @param db
		 * @param oldVersion
		 * @param newVersion
		 */
		public void dbTableManager(SQLiteDatabase db, int oldVersion, int newVersion);
	}
}
