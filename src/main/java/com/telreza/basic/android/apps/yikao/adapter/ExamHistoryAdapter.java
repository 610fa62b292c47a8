/*
 * Lists past search keywords, one per row. The list is held by reference, so changes to it show
 * after notifyDataSetChanged.
 */
package com.telreza.basic.android.apps.yikao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telreza.basic.android.R;

import java.util.List;

/**
 * 搜索历史：每行一个搜过的关键字
 */
public class ExamHistoryAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final List<String> keywords;

	public ExamHistoryAdapter(Context context, List<String> keywords) {
		this.inflater = LayoutInflater.from(context);
		this.keywords = keywords;
	}

	@Override
	public int getCount() {
		// A null list shows no rows.
		return keywords == null ? 0 : keywords.size();
	}

	@Override
	public String getItem(int position) {
		return keywords.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A row is inflated only when no recycled view is offered; the keyword text is set on
			// every bind.
			convertView = inflater.inflate(R.layout.adapter_yk_exam_history_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.adapter_exam_history_tv_keyword)).setText(getItem(position));
		return convertView;
	}
}
