/*
 * Read-only wrapper around one offline dataset file, opened in the constructor; callers call close
 * when done. Each query method runs its own SQL, copies the rows into plain objects or strings,
 * and closes its cursor before returning, so no cursor outlives a call. Manuals are browsed by
 * reading asort through queryCategories, listing entries into an IndexData with queryIndex or
 * search, and then loading one entry by aid or by fid. Documents use queryDocument, or
 * queryArticles followed by getContent with an article's id.
 */
package com.telreza.basic.android.apps.yingyong.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telreza.basic.android.apps.yingyong.bean.ArticleItem;
import com.telreza.basic.android.apps.yingyong.bean.ContentRecord;
import com.telreza.basic.android.apps.yingyong.bean.ExpandItem;
import com.telreza.basic.android.apps.yingyong.util.IndexData;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 离线数据集（手册 zlzs_applica_&lt;type&gt;.db、文档 zlzs_applica_8_&lt;id&gt;.db）的只读访问。
 * 手册：asort 是分类树（fid，parentId 为 0 的是一级分类，aid 是直接打开的条目），acontent 是条目
 * （按 aid 读 JSON 内容，检验手册、西医诊断方案、手术操作规范；按 fid 读【】分段的正文，中医诊断方案，
 * 以及临床路径的诊疗过程和诊疗表格两条），amaps 是 JSON 字段名到中文名的顺序表，letter 是标题的拼音首字母。
 * 文档：literature 是整篇文档（正文、作者），或 acontent 的每行一篇文章。
 */
public class AppDatabase {

	/** 数据集的表结构 */
	public static final String[] SCHEMA = {
			"CREATE TABLE asort (fid INTEGER, parentId INTEGER, aid INTEGER, title TEXT, letter TEXT)",
			"CREATE TABLE acontent (aid INTEGER, fid INTEGER, title TEXT, letter TEXT, content TEXT, time TEXT)",
			"CREATE TABLE amaps (field TEXT, name TEXT, sort INTEGER)",
			"CREATE TABLE literature (content TEXT, author TEXT)" };

	private final SQLiteDatabase db;

	public AppDatabase(String path) {
		// Read-only access is paired with NO_LOCALIZED_COLLATORS so that SQLite does not set up
		// the locale collator, which would need to write the android_metadata table.
		db = SQLiteDatabase.openDatabase(path, null,
				SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
	}

	public static boolean exists(String path) {
		// Only a regular file counts; a null path or a directory gives false.
		return path != null && new File(path).isFile();
	}

	public static void deleteDatabase(String path) {
		if (path != null) {
			// A null path is skipped, and a path with no file simply stays absent.
			new File(path).delete();
		}
	}

	public void close() {
		db.close();
	}

	public boolean hasTable(String table) {
		// count(*) always yields exactly one row, so the count decides the answer: 0 means there
		// is no such table.
		Cursor cursor = db.rawQuery("SELECT count(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
				new String[] { table });
		try {
			return cursor.moveToFirst() && cursor.getInt(0) > 0;
		} finally {
			cursor.close();
		}
	}

	public boolean isTableExist(String table) {
		// Gives the same answer as hasTable.
		return hasTable(table);
	}

	private String queryString(String sql, String arg) {
		Cursor cursor = db.rawQuery(sql, new String[] { arg });
		try {
			// A missing row and a NULL column both give the empty string, so callers never get
			// null and cannot tell the two apart.
			return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getString(0) : "";
		} finally {
			cursor.close();
		}
	}

	/** 条目 aid 的 JSON 内容，没有时为空串 */
	public String getArticleJson(String aid) {
		return queryString("SELECT content FROM acontent WHERE aid = ?", aid);
	}

	/** fid 的正文，没有时为空串 */
	public String getContent(String fid) {
		// When several rows share the fid, only the one with the smallest aid comes back, because
		// queryString reads just the first row.
		return queryString("SELECT content FROM acontent WHERE fid = ? ORDER BY aid", fid);
	}

	/** JSON 字段名到中文名，按显示顺序 */
	public LinkedHashMap<String, String> getFieldNames() {
		LinkedHashMap<String, String> names = new LinkedHashMap<String, String>();
		// LinkedHashMap keeps the amaps sort order. A repeated field keeps its first position but
		// takes the later name.
		Cursor cursor = db.rawQuery("SELECT field, name FROM amaps ORDER BY sort", null);
		while (cursor.moveToNext()) {
			names.put(cursor.getString(0), cursor.getString(1));
		}
		cursor.close();
		return names;
	}

	/** 临床路径 fid 的两条记录；缺的为 null */
	public ContentRecord[] getClinicalRecords(String fid) {
		// Index 0 is the row with the smallest aid and index 1 the next. With one matching row,
		// index 1 stays null; with none, both do. LIMIT 2 keeps i inside the array.
		ContentRecord[] records = new ContentRecord[2];
		Cursor cursor = db.rawQuery("SELECT title, content, time FROM acontent WHERE fid = ? ORDER BY aid LIMIT 2",
				new String[] { fid });
		for (int i = 0; cursor.moveToNext(); i++) {
			ContentRecord record = new ContentRecord();
			record.title = cursor.getString(0);
			record.content = cursor.getString(1);
			record.time = cursor.getString(2);
			records[i] = record;
		}
		cursor.close();
		return records;
	}

	public List<ExpandItem> queryCategories() {
		List<ExpandItem> list = new ArrayList<ExpandItem>();
		// Returns every category, top-level and children alike, in no set order; the tree exists
		// only through parentId.
		Cursor cursor = db.rawQuery("SELECT fid, parentId, aid, title FROM asort", null);
		while (cursor.moveToNext()) {
			ExpandItem item = new ExpandItem();
			item.fid = cursor.getInt(0);
			item.parentId = cursor.getInt(1);
			item.aid = cursor.getInt(2);
			item.title = cursor.getString(3);
			list.add(item);
		}
		cursor.close();
		return list;
	}

	/** 分类 fid 下的条目，加到 data.items */
	public void queryIndex(int fid, IndexData data) {
		// The ids added here are aids, read as strings.
		addItems(db.rawQuery("SELECT aid, title, letter FROM acontent WHERE fid = ?",
				new String[] { String.valueOf(fid) }), data);
	}

	/**
	 * 标题或拼音首字母含 keyword 的条目加到 data.items；byCategory 时找有正文的分类（键为 fid），否则找条目（键为 aid）
	 */
	public void search(String keyword, boolean byCategory, IndexData data) {
		// The pattern matches anywhere in the text: keyword "xy" becomes %xy%, bound as a
		// parameter. A % or _ inside the keyword still acts as a LIKE wildcard.
		String like = "%" + keyword + "%";
		// The byCategory branch keeps only categories that have at least one acontent row, so a
		// category with no text is never returned.
		String sql = byCategory
				? "SELECT fid, title, letter FROM asort WHERE (title LIKE ? OR letter LIKE ?) AND fid IN (SELECT fid FROM acontent)"
				: "SELECT aid, title, letter FROM acontent WHERE title LIKE ? OR letter LIKE ?";
		addItems(db.rawQuery(sql, new String[] { like, like }), data);
	}

	/**
	 * Shared by queryIndex and search. The first column becomes the id whatever its name, so the
	 * same item shape carries either an aid or a fid. Rows are appended to whatever data.items
	 * already holds, and the cursor is closed here.
	 */
	private static void addItems(Cursor cursor, IndexData data) {
		while (cursor.moveToNext()) {
			IndexData.Item item = new IndexData.Item();
			item.id = cursor.getString(0);
			item.title = cursor.getString(1);
			item.letter = cursor.getString(2);
			data.items.add(item);
		}
		cursor.close();
	}

	/** 整篇文档的正文和作者，没有时为 null */
	public String[] queryDocument() {
		Cursor cursor = db.rawQuery("SELECT content, author FROM literature", null);
		try {
			// Only the first literature row is read; an empty table gives null instead of an
			// array.
			return cursor.moveToFirst() ? new String[] { cursor.getString(0), cursor.getString(1) } : null;
		} finally {
			cursor.close();
		}
	}

	/** 文档的文章列表 */
	public List<ArticleItem> queryArticles() {
		List<ArticleItem> list = new ArrayList<ArticleItem>();
		// The id taken is fid, not aid, so it can go straight to getContent, which looks up by
		// fid; rows are ordered by aid.
		Cursor cursor = db.rawQuery("SELECT fid, title FROM acontent ORDER BY aid", null);
		while (cursor.moveToNext()) {
			ArticleItem item = new ArticleItem();
			item.id = cursor.getString(0);
			item.title = cursor.getString(1);
			list.add(item);
		}
		cursor.close();
		return list;
	}
}
