/*
 * Reads every city row from the read-only database that ProvinceDao.open provides, opening and
 * closing it within each query.
 */
package com.telreza.basic.android.apps.account.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telreza.basic.android.apps.account.bean.City;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市表 city(id, name, province_id)
 */
public class CityDao {

	public CityDao(Context context) {
	}

	/** 全部城市，按编号排列；数据库打不开时为 null */
	public List<City> queryAll() {
		SQLiteDatabase db = ProvinceDao.open();
		if (db == null) {
			// Null rather than an empty list tells the caller that the database could not be
			// opened.
			return null;
		}
		List<City> cities = new ArrayList<City>();
		Cursor cursor = db.rawQuery("SELECT id, name, province_id FROM city ORDER BY id", null);
		while (cursor.moveToNext()) {
			City city = new City();
			city.setId(cursor.getString(0));
			city.setName(cursor.getString(1));
			city.setProvinceId(cursor.getString(2));
			cities.add(city);
		}
		cursor.close();
		// The database is closed here, so each call opens its own connection.
		db.close();
		return cities;
	}
}
