/*
 * Defines the shortcut table's name, columns and schema, and opens it in the database file btn.db
 * at version 1. The table is created on first open, and if the version is raised it is dropped and
 * rebuilt empty, so stored shortcuts are lost. The column constants are shared with BTNDataBase,
 * which builds its queries from them.
 */
package com.belvetra.screenbutton.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 描述：创建SQLITE的数据库
 */
public class BTNDataHelper extends SQLiteOpenHelper {
	public static final String TAB_SHORTCUT = "shoruts";// 存放快捷菜单
	/** 快捷菜单表字段 */
	public static final String INDEX = "_id";
	public static final String TITLE = "title";// 名称
	public static final String PACKAGENAME = "packagename";// 包名
	public static final String CLASSNAME = "classname";// apk主类名

	private static final String TAG = "BTNDataHelper";
	private static final String DB_NAME = "btn.db";
	private static final int VERSION = 1;
	private Context mContext = null;

	public BTNDataHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	public BTNDataHelper(Context context) {
		this(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
        // Every column is NOT NULL, so inserting a ShortcutInfo whose title, package or class is
        // null fails. _id is a plain integer with no primary key, so duplicate indexes are
        // allowed.
        String sql = "create table if not exists " + TAB_SHORTCUT + " ("
                + INDEX + " integer not null," + TITLE + " TEXT not null,"
                + PACKAGENAME + " TEXT not null," + CLASSNAME + " TEXT not null )";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The drop and the create share one transaction. If either throws, endTransaction runs
		// without the success mark and the old table is kept.
		db.beginTransaction();
		try {
			db.execSQL("DROP TABLE IF EXISTS " + TAB_SHORTCUT);
			onCreate(db);
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			throw e;
		} finally {
			db.endTransaction();
		}

	}

}
