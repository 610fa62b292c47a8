package com.telreza.basic.android.apps.news.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telreza.basic.android.R;

/**
 * 资讯栏目：第 0 行医学话题，第 1 行药讯，其后是医学动态的各个分类（MedicineTrendsSortNames）；
 * 分类行的 id 是分类编号，按数组顺序从 1 起（第 2 行为 1）
 */
public class NewsMenuAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final String[] names;

	public NewsMenuAdapter(Activity activity) {
		inflater = LayoutInflater.from(activity);
		String[] sorts = activity.getResources().getStringArray(R.array.MedicineTrendsSortNames);
		names = new String[sorts.length + 2];
		names[0] = activity.getString(R.string.medicine_topic);
		names[1] = activity.getString(R.string.drugnews);
		System.arraycopy(sorts, 0, names, 2, sorts.length);
	}

	@Override
	public int getCount() {
		return names.length;
	}

	@Override
	public String getItem(int position) {
		return names[position];
	}

	@Override
	public long getItemId(int position) {
		return position - 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_news_menu_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.adapter_news_menu_item_tv_name)).setText(names[position]);
		return convertView;
	}
}
