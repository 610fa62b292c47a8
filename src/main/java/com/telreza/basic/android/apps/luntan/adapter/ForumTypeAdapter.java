/*
 * Lists a forum's thread types through TwoLineAdapter, which asks each item for a title and a
 * detail. Here the title is the type's name and the detail is always null.
 */
package com.telreza.basic.android.apps.luntan.adapter;

import android.content.Context;

import com.telreza.basic.android.adapter.TwoLineAdapter;
import com.telreza.basic.android.apps.luntan.bean.ThreadtypeBean;

import java.util.ArrayList;

/**
 * 发帖时选择主题分类的列表
 */
public class ForumTypeAdapter extends TwoLineAdapter<ThreadtypeBean> {

	public ForumTypeAdapter(Context context, ArrayList<ThreadtypeBean> types) {
		super(context, types);
	}

	@Override
	protected CharSequence title(ThreadtypeBean item) {
		return item.name;
	}

	@Override
	protected CharSequence detail(ThreadtypeBean item) {
		return null;
	}
}
