/*
 * Reads all provinces from the database file at AccountDbConfig.dbPath. open is package-visible,
 * so CityDao reuses the same read-only opening and error handling.
 */
package com.telreza.basic.android.apps.account.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telreza.basic.android.apps.account.bean.Province;

import java.util.ArrayList;
import java.util.List;

/**
 * 省份表 province(id, name)
 */
public class ProvinceDao {

	public ProvinceDao(Context context) {
	}

	/** 全部省份，按编号排列；数据库打不开时为 null */
	public List<Province> queryAll() {
		SQLiteDatabase db = open();
		if (db == null) {
			// Null signals that open failed; an empty table still gives an empty list.
			return null;
		}
		List<Province> provinces = new ArrayList<Province>();
		Cursor cursor = db.rawQuery("SELECT id, name FROM province ORDER BY id", null);
		while (cursor.moveToNext()) {
			provinces.add(new Province(cursor.getString(0), cursor.getString(1)));
		}
		cursor.close();
		db.close();
		return provinces;
	}

	static SQLiteDatabase open() {
		// Returns null instead of throwing when the file cannot be opened; the caller must close
		// the database it gets back.
		try {
			return SQLiteDatabase.openDatabase(AccountDbConfig.dbPath, null, SQLiteDatabase.OPEN_READONLY);
		} catch (RuntimeException e) {
			e.printStackTrace();
			return null;
		}
	}
}
