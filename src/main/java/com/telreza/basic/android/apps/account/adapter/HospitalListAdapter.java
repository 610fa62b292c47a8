/*
 * Shows one hospital name per row in the platform's single-text list row. Items are read straight
 * from the list passed in, and the item id is the position.
 */
package com.telreza.basic.android.apps.account.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telreza.basic.android.apps.account.bean.Hospital;

import java.util.ArrayList;

/**
 * 医院列表：每行一个医院名
 */
public class HospitalListAdapter extends BaseAdapter {

	private final Activity activity;
	private final ArrayList<Hospital> hospitals;

	public HospitalListAdapter(Activity activity, ArrayList<Hospital> hospitals) {
		this.activity = activity;
		this.hospitals = hospitals;
	}

	@Override
	public int getCount() {
		return hospitals.size();
	}

	@Override
	public Hospital getItem(int position) {
		return hospitals.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The platform's simple_list_item_1 layout is a single TextView, which is why
			// convertView can be cast to TextView below.
			convertView = LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText(hospitals.get(position).getName());
		return convertView;
	}
}
