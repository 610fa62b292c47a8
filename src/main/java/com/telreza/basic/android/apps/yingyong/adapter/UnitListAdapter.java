/*
 * Adapter that shows a list of strings, one per row, reusing recycled rows and inflating
 * adapter_yingyong_mt_text_item only when none is offered.
 */
package com.telreza.basic.android.apps.yingyong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telreza.basic.android.R;

import java.util.List;

/**
 * 医学工具里的文字选项列表(换算单位等)：每行一项
 */
public class UnitListAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final List<String> items;

	public UnitListAdapter(Context context, List<String> items) {
		this.inflater = LayoutInflater.from(context);
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public String getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it moves with the item's index.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The inflated root is later cast straight to TextView, so that layout's root must be a
		// TextView.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_yingyong_mt_text_item, parent, false);
		}
		((TextView) convertView).setText(getItem(position));
		return convertView;
	}
}
