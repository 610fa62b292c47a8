/*
 * Keeps favourites and search history in one local SQLite database, created from SCHEMA on first
 * use and shared through one instance per application. Medication favourites are keyed by item id,
 * type and user; manual and document favourites by fid, aid and dataset name; history rows by
 * search type and keyword. Each add method checks for an existing row first, so repeated adds
 * leave one record. A null user or dataset name is stored and matched as the empty string. Every
 * method opens the database through SQLiteOpenHelper when it is called, so the first call creates
 * the tables.
 */
package com.telreza.basic.android.apps.yingyong.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telreza.basic.android.apps.yingyong.bean.ContentRequest;
import com.telreza.basic.android.apps.yongyao.bean.FavoriteItem;
import com.telreza.basic.android.apps.yongyao.bean.FavoriteListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地收藏和搜索历史（zlzs_favorite.db）。
 * favorite：用药的收藏，按类别（1 西药、2 中药、3 用药指南、4 配伍禁忌）和用户（未登录为空串）存放；
 * content_favorite：手册和文档条目的收藏，键为数据集名和 fid、aid（未用的一个为 -1）；
 * search_history：各搜索类型的历史关键词，最近的在前。
 */
public class FavoriteManager extends SQLiteOpenHelper {

	/** 表结构 */
	public static final String[] SCHEMA = {
			"CREATE TABLE favorite (type TEXT, item_id TEXT, uid TEXT, title TEXT, content TEXT, image_url TEXT,"
					+ " attending TEXT, company TEXT, time INTEGER)",
			"CREATE TABLE content_favorite (fid INTEGER, aid INTEGER, db_name TEXT, title TEXT, time TEXT)",
			"CREATE TABLE search_history (type INTEGER, keyword TEXT, time INTEGER)" };

	/**
	 * Replaced whenever the caller's application context differs from the one it holds.
	 */
	private static FavoriteManager instance;
	private final Context app;

	private FavoriteManager(Context context) {
		// Database version 1; onCreate runs only when the file does not exist yet.
		super(context, "zlzs_favorite.db", null, 1);
		app = context;
	}

	public static synchronized FavoriteManager getInstance(Context context) {
		// A new application (each test starts one) gets its own store.
		if (instance == null || instance.app != context.getApplicationContext()) {
			instance = new FavoriteManager(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs the SCHEMA statements in order, inside the helper's creation transaction.
		for (String sql : SCHEMA) {
			db.execSQL(sql);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** 未登录的用户、没有名字的数据集都记为空串 */
	private static String orEmpty(String value) {
		return value == null ? "" : value;
	}

	private boolean exists(String sql, String... args) {
		Cursor cursor = getReadableDatabase().rawQuery(sql, args);
		try {
			// True when the query returns at least one row; the row's contents are not read.
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}

	/** 收藏用药条目 item.id；已收藏时不重复 */
	public boolean addFavorite(FavoriteItem item, int type, String uid) {
		// An existing row for this id, type and user counts as success: it returns true without a
		// second insert.
		if (isFavorite(item.id, type, uid)) {
			return true;
		}
		ContentValues values = new ContentValues();
		// Stored as text, to match the string comparison in isFavorite and the String type taken
		// by removeFavorite and getFavorites.
		values.put("type", String.valueOf(type));
		values.put("item_id", item.id);
		values.put("uid", orEmpty(uid));
		values.put("title", item.title);
		values.put("content", item.content);
		values.put("image_url", item.imageUrl);
		values.put("attending", item.attending);
		values.put("company", item.company);
		// This millisecond time drives the newest-first order in getFavorites.
		values.put("time", System.currentTimeMillis());
		// insert returns -1 on failure, which becomes false.
		return getWritableDatabase().insert("favorite", null, values) != -1;
	}

	public boolean isFavorite(String id, int type, String uid) {
		// A null id is never a favourite, and no query runs for it.
		return id != null && exists("SELECT 1 FROM favorite WHERE item_id = ? AND type = ? AND uid = ?", id,
				String.valueOf(type), orEmpty(uid));
	}

	/** 取消收藏，返回是否删掉了记录 */
	public boolean removeFavorite(String id, String type) {
		// Matches on id and type only, not on user, so it deletes the entry for every user who
		// saved it.
		return id != null && getWritableDatabase().delete("favorite", "item_id = ? AND type = ?",
				new String[] { id, type }) > 0;
	}

	public void removeAllFavorites(String type) {
		// Clears the whole type for all users.
		getWritableDatabase().delete("favorite", "type = ?", new String[] { type });
	}

	/** 用户 uid 的某类收藏，最近收藏的在前 */
	public List<FavoriteListItem> getFavorites(String type, String uid) {
		List<FavoriteListItem> list = new ArrayList<FavoriteListItem>();
		// When times tie, rowid decides, so two saves in the same millisecond still list the later
		// insert first.
		Cursor cursor = getReadableDatabase().rawQuery(
				"SELECT item_id, title FROM favorite WHERE type = ? AND uid = ? ORDER BY time DESC, rowid DESC",
				new String[] { type, orEmpty(uid) });
		while (cursor.moveToNext()) {
			FavoriteListItem item = new FavoriteListItem();
			item.id = cursor.getString(0);
			item.title = cursor.getString(1);
			list.add(item);
		}
		cursor.close();
		return list;
	}

	/** 收藏手册或文档条目；已收藏时不重复 */
	public boolean addFavorite(ContentRequest request) {
		// An entry already saved under the same fid, aid and dataset name returns true without
		// inserting.
		if (isFavorite(request.fid, request.aid, request.dbName)) {
			return true;
		}
		ContentValues values = new ContentValues();
		values.put("fid", request.fid);
		values.put("aid", request.aid);
		// Stored as an empty string when null, so it matches the lookup in isFavorite.
		values.put("db_name", orEmpty(request.dbName));
		values.put("title", request.title);
		// time is stored as the caller's string, unlike the numeric time in the favorite table.
		values.put("time", request.time);
		return getWritableDatabase().insert("content_favorite", null, values) != -1;
	}

	public boolean isFavorite(int fid, int aid, String dbName) {
		// fid and aid are bound as strings. The columns' INTEGER affinity makes "-1" compare equal
		// to the stored -1.
		return exists("SELECT 1 FROM content_favorite WHERE fid = ? AND aid = ? AND db_name = ?",
				String.valueOf(fid), String.valueOf(aid), orEmpty(dbName));
	}

	public boolean removeFavorite(int fid, int aid, String dbName) {
		return getWritableDatabase().delete("content_favorite", "fid = ? AND aid = ? AND db_name = ?",
				new String[] { String.valueOf(fid), String.valueOf(aid), orEmpty(dbName) }) > 0;
	}

	/** 手册和文档条目的收藏，最近收藏的在前 */
	public List<ContentRequest> getContentFavorites() {
		List<ContentRequest> list = new ArrayList<ContentRequest>();
		Cursor cursor = getReadableDatabase().rawQuery(
				"SELECT fid, aid, db_name, title, time FROM content_favorite ORDER BY rowid DESC", null);
		while (cursor.moveToNext()) {
			list.add(new ContentRequest(cursor.getInt(0), cursor.getInt(1), cursor.getString(2), cursor.getString(3),
					cursor.getString(4)));
		}
		cursor.close();
		return list;
	}

	public boolean contains(int fid, int aid, String dbName) {
		// Same as isFavorite for manual and document entries.
		return isFavorite(fid, aid, dbName);
	}

	public boolean remove(int fid, int aid, String dbName) {
		// Same as removeFavorite for manual and document entries.
		return removeFavorite(fid, aid, dbName);
	}

	/** 记一条搜索历史；同一关键词只留最近的一次 */
	public void add(String keyword, int type) {
		SQLiteDatabase db = getWritableDatabase();
		// Deleting the keyword before inserting it with the current time moves a repeated search
		// to the top instead of duplicating it. Searching "abc" twice leaves one row carrying the
		// later time.
		db.delete("search_history", "type = ? AND keyword = ?", new String[] { String.valueOf(type), keyword });
		ContentValues values = new ContentValues();
		values.put("type", type);
		values.put("keyword", keyword);
		values.put("time", System.currentTimeMillis());
		db.insert("search_history", null, values);
	}

	/** 某搜索类型里含 keyword 的历史关键词，最近的在前 */
	public List<String> getHistory(int type, String keyword) {
		List<String> list = new ArrayList<String>();
		Cursor cursor = getReadableDatabase().rawQuery(
				"SELECT keyword FROM search_history WHERE type = ? AND keyword LIKE ? ORDER BY time DESC, rowid DESC",
				new String[] { String.valueOf(type), "%" + (keyword == null ? "" : keyword.trim()) + "%" });
		while (cursor.moveToNext()) {
			list.add(cursor.getString(0));
		}
		cursor.close();
		return list;
	}
}
