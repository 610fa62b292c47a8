package com.telreza.basic.android.apps.news.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telreza.basic.android.R;
import com.telreza.basic.android.apps.news.bean.NewsItemBean;
import com.telreza.basic.android.util.DateUtils;

import java.util.List;

/**
 * 资讯列表：标题、日期和摘要；行的 id 是资讯的 id（列表点击时作为详情页的参数）
 */
public class NewsAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final List<NewsItemBean> items;

	public NewsAdapter(Activity activity, List<NewsItemBean> items) {
		inflater = LayoutInflater.from(activity);
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public NewsItemBean getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return items.get(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_news_item, parent, false);
		}
		NewsItemBean item = items.get(position);
		((TextView) convertView.findViewById(R.id.adapter_news_item_tv_title)).setText(item.title);
		((TextView) convertView.findViewById(R.id.adapter_news_item_tv_time)).setText(DateUtils.formatDate(item.time));
		((TextView) convertView.findViewById(R.id.adapter_news_item_tv_summary)).setText(item.summary);
		return convertView;
	}
}
