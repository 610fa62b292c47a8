/*
 * Shows the "itemname" column of each cursor row; getSelectedCursor hands back the adapter's
 * current cursor.
 */
package com.telreza.basic.android.apps.yongyao.adapter;

import android.content.Context;
import android.database.Cursor;

/**
 * 西药全文索引的查询结果（列 _id、itemname、tableName），每行显示药名
 */
public class MedicineCursorSource extends SortCursorAdapter {

	public MedicineCursorSource(Context context, Cursor cursor) {
		super(context, cursor, "itemname");
	}

	/** 结果的游标 */
	public Cursor getSelectedCursor() {
		return getCursor();
	}
}
