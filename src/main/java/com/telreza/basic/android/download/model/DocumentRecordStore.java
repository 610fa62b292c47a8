/*
 * Maps each DocumentRecord field one-to-one onto the download_record table of zlzs_download.db,
 * with record_key as the primary key. Each method opens the database through SQLiteOpenHelper and
 * closes it before returning, so an instance holds no open connection between calls and AppConfig
 * can make a new one for each call.
 */
package com.telreza.basic.android.download.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载记录的存储（应用私有的 zlzs_download.db）
 */
public class DocumentRecordStore extends SQLiteOpenHelper {
	private static final String TABLE = "download_record";
	/**
	 * This order fixes the indexes findAll reads by, 0 to 21; adding a column means changing both
	 * places.
	 */
	private static final String[] COLUMNS = {"record_key", "app_type", "app_id", "cate_type", "doc_type", "sort",
			"title", "display_name", "description", "icon_url", "time", "download_url", "save_dir", "file_name",
			"local_path", "file_size", "downloaded_size", "percent", "create_time", "date_code", "remark", "state"};

	public DocumentRecordStore(Context context) {
		// Schema version 1; onUpgrade does nothing, so raising the version alone leaves the old
		// table unchanged.
		super(context, "zlzs_download.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Making record_key the PRIMARY KEY is what lets save replace an existing row.
		db.execSQL("CREATE TABLE " + TABLE + " (record_key TEXT PRIMARY KEY, app_type INTEGER, app_id INTEGER,"
				+ " cate_type INTEGER, doc_type INTEGER, sort INTEGER, title TEXT, display_name TEXT, description TEXT,"
				+ " icon_url TEXT, time INTEGER, download_url TEXT, save_dir TEXT, file_name TEXT, local_path TEXT,"
				+ " file_size INTEGER, downloaded_size INTEGER, percent REAL, create_time INTEGER, date_code INTEGER,"
				+ " remark TEXT, state INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** 新增或按 recordKey 覆盖 */
	public void save(DocumentRecord r) {
		ContentValues v = new ContentValues();
		v.put("record_key", r.recordKey);
		v.put("app_type", r.appType);
		v.put("app_id", r.appId);
		v.put("cate_type", r.cateType);
		v.put("doc_type", r.docType);
		v.put("sort", r.sort);
		v.put("title", r.title);
		v.put("display_name", r.displayName);
		v.put("description", r.description);
		v.put("icon_url", r.iconUrl);
		v.put("time", r.time);
		v.put("download_url", r.downloadUrl);
		v.put("save_dir", r.saveDir);
		v.put("file_name", r.fileName);
		v.put("local_path", r.localPath);
		v.put("file_size", r.fileSize);
		v.put("downloaded_size", r.downloadedSize);
		v.put("percent", r.percent);
		v.put("create_time", r.createTime);
		v.put("date_code", r.dateCode);
		v.put("remark", r.remark);
		v.put("state", r.state);
		SQLiteDatabase db = getWritableDatabase();
		// replace deletes any row with the same record_key and inserts the new values, so a
		// re-save overwrites every column.
		db.replace(TABLE, null, v);
		// The database is closed after each write, and the next call opens it again.
		close();
	}

	/** 全部记录，先加入的在前 */
	public List<DocumentRecord> findAll() {
		List<DocumentRecord> list = new ArrayList<DocumentRecord>();
		// Ordered by create_time, with rowid as the tiebreak; a record re-saved through replace
		// gets a new row, so among equal create_time values it may move later.
		Cursor c = getReadableDatabase().query(TABLE, COLUMNS, null, null, null, null, "create_time, rowid");
		while (c.moveToNext()) {
			DocumentRecord r = new DocumentRecord();
			r.recordKey = c.getString(0);
			r.appType = c.getInt(1);
			r.appId = c.getInt(2);
			r.cateType = c.getInt(3);
			r.docType = c.getInt(4);
			r.sort = c.getInt(5);
			r.title = c.getString(6);
			r.displayName = c.getString(7);
			r.description = c.getString(8);
			r.iconUrl = c.getString(9);
			r.time = c.getLong(10);
			r.downloadUrl = c.getString(11);
			r.saveDir = c.getString(12);
			r.fileName = c.getString(13);
			r.localPath = c.getString(14);
			r.fileSize = c.getLong(15);
			r.downloadedSize = c.getLong(16);
			r.percent = c.getDouble(17);
			r.createTime = c.getLong(18);
			r.dateCode = c.getLong(19);
			r.remark = c.getString(20);
			r.state = c.getInt(21);
			list.add(r);
		}
		c.close();
		close();
		return list;
	}

	/** 删除 column 等于 value 的记录；column 为 null 时全部删除 */
	public void delete(String column, String value) {
		SQLiteDatabase db = getWritableDatabase();
		if (column == null) {
			// A null column deletes every row, which is how deleteAll uses it.
			db.delete(TABLE, null, null);
		} else {
			// Only the value is bound; column must be a real column of the table, such as app_id
			// or record_key as AppConfig passes.
			db.delete(TABLE, column + " = ?", new String[] {value});
		}
		close();
	}
}
