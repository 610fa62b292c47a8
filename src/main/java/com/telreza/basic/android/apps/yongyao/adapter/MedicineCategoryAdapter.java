/*
 * Shows the "name" column of each cursor row through SortCursorAdapter.
 */
package com.telreza.basic.android.apps.yongyao.adapter;

import android.content.Context;
import android.database.Cursor;

/**
 * 用药指南和药品的分类列表（列 _id、name）
 */
public class MedicineCategoryAdapter extends SortCursorAdapter {

	public MedicineCategoryAdapter(Context context, Cursor cursor) {
		super(context, cursor, "name");
	}
}
