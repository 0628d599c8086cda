/*
 * Opens the app's SQLite database through OrmLite under a fixed file name and schema version, with
 * empty create and upgrade steps.
 */
package com.ry.tlogistics.app.io.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;

/**
 * 数据库帮助类（OrmLite），由 App.getDataHelper 通过 OpenHelperManager 获取。
 * No code reads a DAO yet, so no table is created.
 */
public class DataBaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "tlogistics.db";
	/**
	 * Raising this number makes the helper call onUpgrade with the old and new numbers the next
	 * time an existing database opens.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * OpenHelperManager.getHelper(ctx, DataBaseHelper.class) calls this constructor.
	 */
	public DataBaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Runs only when the database file does not exist yet, so tables added later must also be
	 * created in onUpgrade for databases that already exist.
	 */
	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		// 暂无数据表
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource,
			int oldVersion, int newVersion) {
		// 暂无数据表，无需迁移
	}

}
