/*
 * Lists a company's drugs with one text row per DrugItem, showing its itemname.
 */
package com.telreza.basic.android.apps.yongyao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telreza.basic.android.apps.yongyao.bean.DrugItem;

import java.util.List;

/**
 * 企业的药品列表，每行显示药名
 */
public class MedicateCompanyAdapter extends BaseAdapter {

	private final Context context;
	private final List<DrugItem> items;

	public MedicateCompanyAdapter(Context context, List<DrugItem> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public DrugItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText(getItem(position).itemname);
		return convertView;
	}
}
