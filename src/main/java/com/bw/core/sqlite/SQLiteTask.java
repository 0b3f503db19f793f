/*
 * Holds one queued database operation in a Bundle, with the byte type under "type" and the SQL
 * text under "sql", read back through getTask.
 */
package com.bw.core.sqlite;

import android.os.Bundle;

/**
 * @Description 数据库操作任务,保存操作类型和SQL语句
 * @see SQLiteTaskManager
 */
public class SQLiteTask {
	public static final byte TYPE_INSERT = 0;
	public static final byte TYPE_DELETE = 1;
	public static final byte TYPE_UPDATE = 2;

	public static final byte TYPE_QUERY = 3;
	public static final byte TYPE_EXCUTE = 4;
	public static final byte TYPE_OPENDB = 5;
	public static final byte TYPE_CREATETABLE = 6;

	private Bundle bundle;

	public SQLiteTask(byte taskType, String sql) {
		bundle = new Bundle();
		// Stored with putByte, so a reader must use getByte with key "type".
		bundle.putByte("type", taskType);
		bundle.putString("sql", sql);
	}

	/**
	 * @return 包含"type"和"sql"的任务信息
	 */
	public Bundle getTask() {
		return bundle;
	}

}
