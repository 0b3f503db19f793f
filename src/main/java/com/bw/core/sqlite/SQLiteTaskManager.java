package com.bw.core.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;

import com.bw.core.util.Log;

import java.util.ArrayList;
import java.util.Vector;

/**
 * 该类的主要作用是批量操作数据库，用vector建立一个数据库操作的队列对象。
 * 把对数据库的操作通过insert,delete, update, query算法后拼接成SQL语句，
 * 放到队列中最后通过excuteTask()方法执行所以的队列中的SQL语句。 <br>
 * 该类增加但方法中没有拼接SQL语句的业务逻辑，只是作为用户自定义SQL
 * 能够在该类中加入批量处理功能
 * @see RFGSqliteHelper 该类中的方法都是同步的
 * 说明:
 * 1.一般不需要调用SQLiteDatabase的close().除非触发某种事件,可以在RFGSqliteHelper的 close()方法中操作
 * 2.数据库的位置 默认情况下只能在应用程序所处的目录下操作,不能修改。可以用getPath()获得当前数据库文件的绝对路径名
 * 3.上层callback过来的数据 onDestory的时候 要及时清空
 * @Description 统一进行数据库的操作
 */
public class SQLiteTaskManager {
	/** =匹配操作 */
	public static final String OPERATOR_EQUAL = "=";
	/** <匹配操作 */
	public static final String OPERATOR_LESSTHAN = "<";
	/** <=匹配操作 */
	public static final String OPERATOR_LESSOREQUAL = "<=";
	/** >匹配操作 */
	public static final String OPERATOR_MORETHAN = ">";
	/** >=匹配操作 */
	public static final String OPERATOR_MOREOREQUAL = ">=";
	/** like匹配操作 */
	public static final String OPERATOR_LIKE = "like";
	/**
	 * Single instance. tasks is static and recreated only by the constructor, so clear() before
	 * the first getInstance throws NullPointerException.
	 */
	private static SQLiteTaskManager instance;
	private RFGSqliteHelper sqliteHelper;
	private static Vector<SQLiteTask> tasks;

	/**
	 * @param context
	 * @param DBName
	 * @param tableList 要创建的数据库表集合
	 * @param updater 升级数据库的业务实现
	 */
	private SQLiteTaskManager(Context context, String DBName, ArrayList<String> tableList, int version,
			RFGSqliteHelper.Updater updater) {
		tasks = new Vector<SQLiteTask>();
		// Set before the helper is obtained, so the table list is in place when onCreate first
		// opens the database.
		RFGSqliteHelper.setTableList(tableList);
		sqliteHelper = RFGSqliteHelper.getInstance(context, DBName, version, updater);
	}

	public static SQLiteTaskManager getInstance(Context context, ArrayList<String> tableList, int dbVersion,
			RFGSqliteHelper.Updater updater) {
		if (instance == null) {
			// This overload always uses the database name "default".
			instance = new SQLiteTaskManager(context, "default", tableList, dbVersion, updater);
		}
		return instance;
	}

	public static SQLiteTaskManager getInstance(Context context, String DBName, ArrayList<String> tableList,
			int version, RFGSqliteHelper.Updater updater) {
		if (instance == null) {
			instance = new SQLiteTaskManager(context, DBName, tableList, version, updater);
		}
		return instance;
	}

	/**
	 * @return 当前数据库的版本
	 */
	public int getDBVersion() {
		return sqliteHelper.getDBVersion();
	}

	/**
	 * 普通插入
	 * @param tableName
	 * @param columeNames
	 * @param columeValues
	 */
	public void insert(String tableName, String[] columeNames, Object[] columeValues) {
		// Queued only, so it runs at excuteTask. Example: insert("t", {"a","b"}, {1, null}) gives
		// insert into t (a,b) values ('1','').
		String sql = "insert into " + tableName + " (" + getKeyFromArray(columeNames) + ") values ("
				+ getValuesFromArray(columeValues) + ")";
		addTask(SQLiteTask.TYPE_INSERT, sql);
	}

	/**
	 * 普通删除 <br>
	 * delete from table_name where colume_name = 'value'
	 * @param tableName
	 * @param whereColumeName
	 * @param columeValues
	 */
	public void delete(String tableName, String whereColumeName, String columeValues) {
		// Only the value is quoted. Table and column names are inserted verbatim.
		String sql = "delete from " + tableName + " where " + whereColumeName + " = " + quote(columeValues);
		addTask(SQLiteTask.TYPE_DELETE, sql);
	}

	/**
	 * 删除整个表信息
	 * @param tableName
	 */
	public void deleteAll(String tableName) {
		// Runs immediately, not queued, so it takes effect before any pending tasks.
		String sql = "delete from " + tableName + " where 1=1";
		sqliteHelper.execSql(sql);
	}

	/**
	 * update a table<br>
	 * update table_name set colume_name = newColumeValue where
	 * selectionColumeName = selectionColumeValue
	 * @param tableName
	 * @param columeName
	 * @param newColumeValues
	 * @param selectionColumeName
	 * @param selectionColumeValues
	 */
	public void update(String tableName, String[] columeName, Object[] newColumeValues, String selectionColumeName,
			Object selectionColumeValues) {
		// Example: update("t", {"a"}, {5}, "id", 3) gives update t set a = '5' where id = '3'.
		// newColumeValues must be at least as long as columeName.
		String sql = "update " + tableName
				+ " set "
				+ getUpdateColumes(columeName, newColumeValues, selectionColumeName, selectionColumeValues);
		addTask(SQLiteTask.TYPE_UPDATE, sql);
	}

	/**
	 * @param tableName 表名
	 * @param columeNames 查询返回的列
	 * @param selectionColumes 选择的列名
	 * @param selectionOperator 操作符(=,<,<=,>,>=)
	 * @param selectionValues 比对值
	 * @param orderBy 排序的列,为null则不要排序
	 * @param orderType 排序的方式
	 * @param groupBy 分组方式
	 * @return
	 */
	public Cursor query(String tableName, String[] columeNames, String selectionColumes, String selectionOperator,
			Object selectionValues, String orderBy, String orderType, String groupBy) {
		// Runs at once and does not see queued statements. The operator goes in unquoted. Example:
		// ("t", {"a"}, "id", "=", 3, ...) gives select a from t where id = '3'.
		String sql = "select " + getKeyFromArray(columeNames) + " from " + tableName + " where " + selectionColumes + " "
				+ selectionOperator + " " + quote(selectionValues);
		Log.i("", sql);
		// group by 必须位于 order by 之前
		if ((groupBy != null) && !groupBy.equals("")) {
			sql += " group by " + groupBy;
		}
		if ((orderBy != null) && !orderBy.equals("")) {
			// orderType must be non-null whenever orderBy is set. Any value other than "desc", in
			// any case, sorts ascending.
			if (orderType.toLowerCase().equals("desc")) {
				sql += " order by " + orderBy + " desc";
			} else {
				sql += " order by " + orderBy;
			}
		}

		return sqliteHelper.query(sql);
	}

	/**
	 * @param sql
	 * @return
	 */
	public Cursor query(String sql) {
		return sqliteHelper.query(sql);
	}

	/**
	 * 查询全部信息
	 * @param tableName
	 * @return
	 */
	public Cursor queryAll(String tableName) {
		String sqlString = "select * from " + tableName;
		return sqliteHelper.query(sqlString);
	}

	public Cursor queryAll(String tableName, String orderBy, boolean desc) {
		String sqlString;
		if (desc) {
			sqlString = "select * from " + tableName + " order by " + orderBy + " desc";
		} else {
			sqlString = "select * from " + tableName + " order by " + orderBy;
		}
		return sqliteHelper.query(sqlString);
	}

	/**
	 * 执行不固定的，用户定义的SQL语句
	 * @param sqlString
	 */
	public void excuteSql(String sqlString) {
		addTask(SQLiteTask.TYPE_EXCUTE, sqlString);
	}

	/**
	 * {"a","b"} gives "a,b". An empty array makes substring(0, -1) throw.
	 */
	private String getKeyFromArray(String[] array) {
		StringBuffer tempBuffer = new StringBuffer();
		for (int i = 0; i < array.length; i++) {
			tempBuffer.append(array[i]);
			tempBuffer.append(",");
		}
		return tempBuffer.substring(0, tempBuffer.length() - 1);
	}

	private String getValuesFromArray(Object[] array) {
		StringBuffer tempBuffer = new StringBuffer();

		for (int i = 0; i < array.length; i++) {
			// A null becomes '' (empty text), because quote(null) would yield the text 'null'.
			if (array[i] == null) {
				tempBuffer.append("''");
			} else {
				tempBuffer.append(quote(array[i]));
			}
			tempBuffer.append(",");
		}
		return tempBuffer.substring(0, tempBuffer.length() - 1);
	}

	private String getUpdateColumes(String[] columeName, Object[] newColumeValues, String selectionColumeName,
			Object selectionColumeValues) {
		StringBuffer tempBuffer = new StringBuffer();
		for (int i = 0; i < columeName.length; i++) {
			// A null value becomes SQL NULL.
			tempBuffer.append(columeName[i]).append(" = ")
					.append(newColumeValues[i] == null ? "null" : quote(newColumeValues[i])).append(",");
		}
		String tempString = tempBuffer.substring(0, tempBuffer.length() - 1);
		return tempString + " where " + selectionColumeName + " = " + quote(selectionColumeValues);
	}

	private String quote(Object value) {
		// Wraps the value in single quotes and doubles inner quotes: O'Neil gives 'O''Neil'.
		// Numbers become text literals, e.g. 5 gives '5'.
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	private void addTask(byte taskType, String sql) {

		tasks.add(new SQLiteTask(taskType, sql));
	}

	/**
	 * 把队列中的SQL语句一次执行
	 * @return
	 */
	public boolean excuteTask() {
		try {
			// Runs in queue order inside one transaction. On a failure none of the statements stays
			// applied and the queue is kept, so a later call runs the whole queue again. The helper's
			// lock is held throughout, so a query on another thread that holds it does not wait for
			// the connection this transaction keeps.
			synchronized (sqliteHelper) {
				sqliteHelper.beginTransaction();
				try {
					for (int i = 0; (tasks.size() > 0) && (i < tasks.size()); i++) {
						SQLiteTask sqLiteTask = tasks.get(i);
						Bundle task = sqLiteTask.getTask();
						String sql = task.getString("sql");
						sqliteHelper.execSql(sql);
					}
					sqliteHelper.setTransactionSuccessful();
				} finally {
					sqliteHelper.endTransaction();
				}
			}
			// The queue is emptied only after every statement succeeded.
			tasks.removeAllElements();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static void clear() {
		tasks.clear();
	}
}
