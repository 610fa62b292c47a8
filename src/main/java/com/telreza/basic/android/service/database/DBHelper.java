/*
 * SQLite helper for the read-news table, which holds one row per unique news id.
 */
package com.telreza.basic.android.service.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 客户端本地数据库：已读新闻（table_news）
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "forum_client.db";
	private static final int DB_VERSION = 1;

	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The UNIQUE constraint on id is what lets insert drop repeats; _id is the row key that
		// Android cursor adapters expect.
		db.execSQL("CREATE TABLE IF NOT EXISTS table_news (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT UNIQUE)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void insert(String table, ContentValues values) {
		// CONFLICT_IGNORE skips a row whose unique id already exists instead of failing, so
		// marking a news item read twice does nothing.
		getWritableDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_IGNORE);
	}

	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String orderBy) {
		return getReadableDatabase().query(table, columns, selection, selectionArgs, null, null, orderBy);
	}

	/**
	 * Closes any open database; a later insert or query reopens it through the getters.
	 */
	public void closeDatabase() {
		close();
	}
}
