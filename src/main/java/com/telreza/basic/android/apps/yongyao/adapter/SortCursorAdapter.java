/*
 * Binds each cursor row to a simple one-line text view, showing the column chosen at construction.
 * The public constructor uses "Title"; subclasses choose their own column.
 */
package com.telreza.basic.android.apps.yongyao.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

/**
 * 分类列表：每行显示游标的一列（配伍禁忌的分类为 Title）
 */
public class SortCursorAdapter extends CursorAdapter {

	private final String column;

	public SortCursorAdapter(Context context, Cursor cursor) {
		this(context, cursor, "Title");
	}

	protected SortCursorAdapter(Context context, Cursor cursor, String column) {
		// The false flag turns off automatic requery, so the adapter does not refresh the cursor
		// itself.
		super(context, cursor, false);
		this.column = column;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
	}

	/**
	 * The column index is looked up on each bind; a column missing from the cursor gives -1.
	 */
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		((TextView) view).setText(cursor.getString(cursor.getColumnIndex(column)));
	}
}
