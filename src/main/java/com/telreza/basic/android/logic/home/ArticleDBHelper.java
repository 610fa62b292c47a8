/*
 * Records article ids in the "table_news" table and reads them back as a map used as a set. The
 * DBHelper lives in a static field shared by every instance and is created from
 * LogicFace.currentActivity by whichever method runs first. closeDB closes the database but leaves
 * the field set.
 */
package com.telreza.basic.android.logic.home;

import android.content.ContentValues;
import android.database.Cursor;

import com.telreza.basic.android.logic.LogicFace;
import com.telreza.basic.android.service.database.DBHelper;

import java.util.HashMap;

public class ArticleDBHelper {
	public static final String APP_ID = "id";
	public static DBHelper db = null;

	public void initDBHelper() {
		if(db == null) {
			db = new DBHelper(LogicFace.currentActivity);
		}
	}

	public void addTODB(String id) {
		if(db == null) {
			db = new DBHelper(LogicFace.currentActivity);
		}
		ContentValues values = new ContentValues();
		values.put(APP_ID, id);
		db.insert("table_news", values);

	}

	/**
	 * Each stored id becomes a key with value "1", so duplicate rows collapse into one key; an
	 * empty table or a null cursor gives an empty map.
	 */
	public HashMap<String, String> getAllList() {
		if(db == null) {
			db = new DBHelper(LogicFace.currentActivity);
		}
		HashMap<String, String> list = new HashMap<String, String>();
		Cursor c = db.query("table_news", null, null, null, null);
		if (c != null) {
			if (c.getCount() > 0) {
				// The cursor starts before the first row, and the count check keeps the do-while
				// off an empty cursor.
				c.moveToFirst();
				do {
					String id = c.getString(c.getColumnIndex(APP_ID));
					list.put(id, "1");
				} while (c.moveToNext());
			}
			c.close();
		}
		return list;
	}

	public void closeDB() {
		if (db != null) {
			db.closeDatabase();
		}
	}

}
