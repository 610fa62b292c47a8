/*
 * Gives TwoLineAdapter each article's title as the first line and null as the detail line.
 */
package com.telreza.basic.android.apps.yingyong.adapter;

import android.content.Context;

import com.telreza.basic.android.adapter.TwoLineAdapter;
import com.telreza.basic.android.apps.yingyong.bean.ArticleItem;

import java.util.List;

/**
 * 文档的文章列表，每行一个标题
 */
public class ArticleListAdapter extends TwoLineAdapter<ArticleItem> {

	public ArticleListAdapter(Context context, List<ArticleItem> articles) {
		super(context, articles);
	}

	@Override
	protected CharSequence title(ArticleItem item) {
		return item.title;
	}

	@Override
	protected CharSequence detail(ArticleItem item) {
		return null;
	}
}
