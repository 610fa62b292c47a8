/*
 * Gives TwoLineAdapter the news rows: the title line, then the formatted date, two spaces and the
 * summary.
 */
package com.telreza.basic.android.apps.news.adapter;

import android.app.Activity;

import com.telreza.basic.android.adapter.TwoLineAdapter;
import com.telreza.basic.android.apps.news.bean.NewsItemBean;
import com.telreza.basic.android.util.DateUtils;

import java.util.List;

/**
 * 资讯列表：标题，日期和摘要；行的 id 是资讯的 id（列表点击时作为详情页的参数）
 */
public class NewsAdapter extends TwoLineAdapter<NewsItemBean> {

	public NewsAdapter(Activity activity, List<NewsItemBean> items) {
		super(activity, items);
	}

	@Override
	public long getItemId(int position) {
		// Returns the item's own id instead of the position, so an item-click listener receives
		// the news id directly.
		return items.get(position).id;
	}

	@Override
	protected CharSequence title(NewsItemBean item) {
		return item.title;
	}

	@Override
	protected CharSequence detail(NewsItemBean item) {
		return DateUtils.formatDate(item.time) + "  " + item.summary;
	}
}
