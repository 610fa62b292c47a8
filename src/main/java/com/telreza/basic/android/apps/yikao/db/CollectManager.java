/*
 * Keeps saved questions in one SQLite table keyed by uid, type and the question's sort and id;
 * QuestionTable supplies the question's own columns. Writes go through addCollect, which skips
 * rows already present. Reads return one sort's questions in save order, or one summary per sort.
 * The alias methods only call another method.
 */
package com.telreza.basic.android.apps.yikao.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telreza.basic.android.apps.yikao.bean.FocalTest;
import com.telreza.basic.android.apps.yikao.bean.Question;
import com.telreza.basic.android.util.CountUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户收藏的题目(type 1)和做错的题目(type 2)，按用户和试卷保存在本地数据库 exam_collect.db 的 collect 表
 */
public class CollectManager extends SQLiteOpenHelper {
	private static final String TABLE = "collect";
	private static CollectManager instance;

	private final Context context;

	private CollectManager(Context context) {
		super(context, "exam_collect.db", null, 1);
		this.context = context;
	}

	public static synchronized CollectManager getInstance(Context context) {
		Context app = context.getApplicationContext();
		// Creates the helper when none exists or when the one held was made for a different
		// application context.
		if (instance == null || instance.context != app) {
			instance = new CollectManager(app);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The sort and id columns used by every query come from QuestionTable.columnsSql().
		db.execSQL("CREATE TABLE " + TABLE + " (uid TEXT, type INTEGER, paper TEXT, " + QuestionTable.columnsSql() + ")");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public boolean isCollected(String sort, String questionId, int type, String uid) {
		Cursor c = getReadableDatabase().rawQuery("SELECT 1 FROM " + TABLE + " WHERE sort = ? AND id = ? AND type = ? AND uid = ?",
				new String[] { sort, questionId, String.valueOf(type), uid });
		try {
			// True when at least one row matches all four values.
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	public boolean hasCollected(String sort, String questionId, int type, String uid) {
		return isCollected(sort, questionId, type, uid);
	}

	/** 保存题目，paper 是试卷标题；已保存过的不再重复保存，也算成功 */
	public boolean addCollect(Question question, String type, String paper, String uid) {
		// type must be a decimal string such as "1" or "2"; anything else throws
		// NumberFormatException before the database is touched.
		int kind = Integer.parseInt(type);
		// A row with the same sort, id, type and uid already present returns true without writing,
		// so each question is kept once per list.
		if (isCollected(question.sort, question.id, kind, uid)) {
			return true;
		}
		Object[] values = QuestionTable.values(question);
		// The first three arguments fill uid, type and paper, and the rest must follow
		// QuestionTable.COLUMNS in the order values returns them.
		Object[] args = new Object[values.length + 3];
		args[0] = uid;
		args[1] = kind;
		args[2] = paper;
		System.arraycopy(values, 0, args, 3, values.length);
		getWritableDatabase().execSQL("INSERT INTO " + TABLE + " (uid, type, paper, " + QuestionTable.join(QuestionTable.COLUMNS)
				+ ") VALUES (" + QuestionTable.placeholders(args.length) + ")", args);
		return true;
	}

	public boolean insertCollect(Question question, String type, String paper, String uid) {
		return addCollect(question, type, paper, uid);
	}

	/** 删除保存的题目，没有这道题时为false */
	public boolean removeCollect(String sort, String questionId, String uid, int type) {
		// True when at least one row matching sort, id, uid and type was deleted.
		return getWritableDatabase().delete(TABLE, "sort = ? AND id = ? AND uid = ? AND type = ?",
				new String[] { sort, questionId, uid, String.valueOf(type) }) > 0;
	}

	public boolean cancelCollect(String sort, String questionId, String uid, int type) {
		return removeCollect(sort, questionId, uid, type);
	}

	public boolean deleteCollect(String sort, String questionId, String uid, int type) {
		return removeCollect(sort, questionId, uid, type);
	}

	/** 一份试卷里保存的题目，按保存的先后 */
	public ArrayList<Question> queryQuestions(String sort, int type, String uid) {
		ArrayList<Question> list = new ArrayList<Question>();
		// ORDER BY rowid returns the questions in the order they were inserted.
		Cursor c = getReadableDatabase().rawQuery("SELECT * FROM " + TABLE + " WHERE sort = ? AND type = ? AND uid = ? ORDER BY rowid",
				new String[] { sort, String.valueOf(type), uid });
		try {
			while (c.moveToNext()) {
				list.add(QuestionTable.read(c));
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** 有保存题目的试卷：sort、试卷标题 title，题数在 num */
	public List<FocalTest> queryPapers(int type, String uid) {
		List<FocalTest> list = new ArrayList<FocalTest>();
		// Groups rows by sort. MAX(paper) picks one title when saves used different titles, COUNT
		// gives the question count, and MIN(rowid) orders the papers by their first save.
		Cursor c = getReadableDatabase().rawQuery("SELECT sort, MAX(paper), COUNT(*) FROM " + TABLE
				+ " WHERE type = ? AND uid = ? GROUP BY sort ORDER BY MIN(rowid)", new String[] { String.valueOf(type), uid });
		try {
			while (c.moveToNext()) {
				FocalTest paper = new FocalTest();
				// sort is stored as text and goes through CountUtils.parseNumber before the int
				// cast.
				paper.sort = (int) CountUtils.parseNumber(c.getString(0));
				paper.title = c.getString(1);
				paper.num = String.valueOf(c.getInt(2));
				list.add(paper);
			}
		} finally {
			c.close();
		}
		return list;
	}
}
