/*
 * Holds the schema text for the downloaded offline data sets, and one shared read-only SQLite
 * connection per data set type, keyed by type. open reuses a cached connection only while the
 * file's modification time matches the one recorded when it was opened, so a re-downloaded file is
 * reopened. query turns a missing file into an empty cursor. indexItems reads a cursor into list
 * rows and closes it. The per-data-set helper classes reach the files only through query.
 */
package com.telreza.basic.android.apps.yongyao.db;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;

import com.telreza.basic.android.apps.yingyong.bean.SearchResultItem;
import com.telreza.basic.android.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 用药的离线数据集，下载后在 AppUtils.getDbPath(type, -1)：西药 5、中成药 6（同一结构），用药指南 7，配伍禁忌 10。
 * 各数据集的表结构都在这里。
 */
public final class DataSets {

	public static final int WESTERN = 5;
	public static final int CHINESE = 6;
	public static final int GUIDES = 7;
	public static final int PEIWU = 10;

	/**
	 * 西药和中成药：medicine 是药品说明书（sort_id 是所属分类，letter 是名称的拼音首字母），company 是生产企业，
	 * sort 是分类（sort_type 为分类方式），interact 是成分之间的相互作用，medicine_fts 是药名的全文索引
	 * （tableName 是药品所在的表）
	 */
	public static final String[] DRUG_SCHEMA = {
			"CREATE TABLE medicine (id TEXT, sort_id TEXT, letter TEXT, itemname TEXT, truename TEXT, english TEXT,"
					+ " company TEXT, company_id TEXT, component TEXT, composition TEXT, character TEXT, attending TEXT,"
					+ " standard TEXT, usage TEXT, notes TEXT, effect TEXT, taboo TEXT, interactions TEXT, usage_women TEXT,"
					+ " usage_children TEXT, usage_agedness TEXT, overdose TEXT, toxicology TEXT, pharmacokinetics TEXT,"
					+ " store TEXT, pack TEXT, validity TEXT)",
			"CREATE TABLE company (id TEXT, company TEXT, telephone TEXT, fax TEXT, address TEXT, postcode TEXT,"
					+ " website TEXT, introduction TEXT)",
			"CREATE TABLE sort (_id TEXT, sort_type INTEGER, name TEXT)",
			"CREATE TABLE interact (component TEXT, other TEXT, content TEXT)",
			"CREATE VIRTUAL TABLE medicine_fts USING fts4(id, itemname, letter, tableName)" };

	/** 用药指南：category 是指南的分类，guide 是指南 */
	public static final String[] GUIDE_SCHEMA = {
			"CREATE TABLE category (_id TEXT, name TEXT)",
			"CREATE TABLE guide (id TEXT, category_id TEXT, letter TEXT, title TEXT, authors TEXT, publish_date TEXT,"
					+ " content TEXT)" };

	/**
	 * 配伍禁忌：sort 是药物分类，medicine 是药物，peiwu 是药物的条目，kind 依次为 0 可配伍、1 禁忌、2 pH、3 用法、
	 * 4 说明、5 不良反应
	 */
	public static final String[] PEIWU_SCHEMA = {
			"CREATE TABLE sort (_id TEXT, Title TEXT)",
			"CREATE TABLE medicine (_id TEXT, sort_id TEXT, letter TEXT, Title TEXT, EnTitle TEXT, OtherTitle TEXT)",
			"CREATE TABLE peiwu (medicine_id TEXT, kind INTEGER, title TEXT, content TEXT)" };

	/**
	 * Connections, and the file modification times they were opened at, both keyed by data set
	 * type; open and close update them together under the class lock.
	 */
	private static final HashMap<Integer, SQLiteDatabase> OPEN = new HashMap<Integer, SQLiteDatabase>();
	private static final HashMap<Integer, Long> STAMPS = new HashMap<Integer, Long>();

	private DataSets() {
	}

	/** 打开的数据集 type；文件换过（重新下载）时重新打开，文件不在时为 null */
	static synchronized SQLiteDatabase open(int type) {
		File file = new File(AppUtils.getDbPath(type, -1));
		SQLiteDatabase db = OPEN.get(type);
		// Reuse needs all four conditions: a cached connection, still open, opened from a file
		// with the same modification time, and a file that still exists. For example, a
		// re-download changes lastModified, fails this check, and the old connection is closed
		// below.
		if (db != null && db.isOpen() && STAMPS.get(type) == file.lastModified() && file.isFile()) {
			return db;
		}
		close(type);
		if (!file.isFile()) {
			return null;
		}
		// NO_LOCALIZED_COLLATORS lets the downloaded file open without the android_metadata table
		// that locale setup would otherwise need.
		db = SQLiteDatabase.openDatabase(file.getPath(), null,
				SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		OPEN.put(type, db);
		STAMPS.put(type, file.lastModified());
		return db;
	}

	static synchronized void close(int type) {
		SQLiteDatabase db = OPEN.remove(type);
		if (db != null) {
			db.close();
		}
	}

	/** 数据集 type 上的查询；数据集不在时为空结果 */
	public static Cursor query(int type, String sql, String... args) {
		SQLiteDatabase db = open(type);
		// An empty cursor with a single _id column lets callers loop over it and close it as usual
		// when the data set has not been downloaded.
		return db == null ? new MatrixCursor(new String[] { "_id" }) : db.rawQuery(sql, args);
	}

	/** 查询结果的各行作为索引条目：前三列是编号、标题、拼音首字母，有第四列时是内容 */
	public static List<SearchResultItem> indexItems(Cursor c) {
		List<SearchResultItem> list = new ArrayList<SearchResultItem>();
		while (c.moveToNext()) {
			SearchResultItem item = new SearchResultItem();
			item.favoriteId = c.getString(0);
			item.title = c.getString(1);
			item.letter = c.getString(2);
			// Queries that select only three columns, such as queryIndex, leave content unset;
			// four-column ones such as queryGuides fill it.
			if (c.getColumnCount() > 3) {
				item.content = c.getString(3);
			}
			list.add(item);
		}
		// The cursor is closed here, so callers must not use it after this call.
		c.close();
		return list;
	}
}
