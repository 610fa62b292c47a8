/*
 * Describes the question table's columns once and builds the CREATE statement, the INSERT
 * statement and its bound values from that array, so writing a question and reading it back use
 * one column order. COLUMNS drives columnsSql, join and placeholders. values and read must list
 * their fields in the same order by hand.
 */
package com.telreza.basic.android.apps.yikao.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telreza.basic.android.apps.yikao.bean.Question;

/**
 * 试题表 question 的结构：下载的试卷文件 db_exam_&lt;sort&gt;.db 里的表，收藏和错题也按同样的列保存题目。
 * answer 是正确选项的字母(A~E)，cnum 是选项个数，sort 是试卷编号
 */
public final class QuestionTable {
	public static final String TABLE = "question";
	public static final String[] COLUMNS = { "id", "sort", "title", "ca", "cb", "cc", "cd", "ce", "cnum", "answer",
			"analysis" };
	/**
	 * Built during class initialization, so it relies on COLUMNS being declared above it; placed
	 * higher, columnsSql would loop over a null array. Every column is TEXT.
	 */
	public static final String CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE + " (" + columnsSql() + ")";

	private QuestionTable() {
	}

	/** 各列的定义 "id TEXT, sort TEXT, ..." */
	static String columnsSql() {
		StringBuilder sb = new StringBuilder();
		for (String column : COLUMNS) {
			// The comma goes before every column except the first, so two columns give "id TEXT,
			// sort TEXT".
			sb.append(sb.length() == 0 ? "" : ", ").append(column).append(" TEXT");
		}
		return sb.toString();
	}

	/** 按 COLUMNS 的顺序取题目的各值 */
	static Object[] values(Question q) {
		// Must stay in COLUMNS order, because insert binds these values by position to the "?"
		// markers.
		return new Object[] { q.id, q.sort, q.title, q.ca, q.cb, q.cc, q.cd, q.ce, q.cnum, q.answer, q.analysis };
	}

	/** "?, ?, ..." 与 COLUMNS 一一对应 */
	static String placeholders(int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			sb.append(i == 0 ? "?" : ", ?");
		}
		return sb.toString();
	}

	public static void create(SQLiteDatabase db) {
		db.execSQL(CREATE);
	}

	public static void insert(SQLiteDatabase db, Question q) {
		// With the 11 columns this becomes INSERT INTO question (id, sort, ...) VALUES (?, ?, ...)
		// with 11 markers; the values are bound as arguments, not pasted into the SQL text.
		db.execSQL("INSERT INTO " + TABLE + " (" + join(COLUMNS) + ") VALUES (" + placeholders(COLUMNS.length) + ")",
				values(q));
	}

	/** 当前行的题目 */
	public static Question read(Cursor c) {
		// Columns are looked up by name, so the cursor may come from any query that selects these
		// names in any order; the cursor must already be on a row.
		Question q = new Question();
		q.id = c.getString(c.getColumnIndex("id"));
		q.sort = c.getString(c.getColumnIndex("sort"));
		q.title = c.getString(c.getColumnIndex("title"));
		q.ca = c.getString(c.getColumnIndex("ca"));
		q.cb = c.getString(c.getColumnIndex("cb"));
		q.cc = c.getString(c.getColumnIndex("cc"));
		q.cd = c.getString(c.getColumnIndex("cd"));
		q.ce = c.getString(c.getColumnIndex("ce"));
		q.cnum = c.getString(c.getColumnIndex("cnum"));
		q.answer = c.getString(c.getColumnIndex("answer"));
		q.analysis = c.getString(c.getColumnIndex("analysis"));
		return q;
	}

	static String join(String[] columns) {
		StringBuilder sb = new StringBuilder();
		for (String column : columns) {
			sb.append(sb.length() == 0 ? "" : ", ").append(column);
		}
		return sb.toString();
	}
}
