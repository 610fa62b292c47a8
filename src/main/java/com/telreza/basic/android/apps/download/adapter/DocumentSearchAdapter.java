/*
 * Lists the document_categories string array, which is read once in the constructor, with one text
 * row per category. Item ids are one-based so that an id can serve as a category id: position 0
 * has id 1.
 */
package com.telreza.basic.android.apps.download.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telreza.basic.android.R;

/**
 * 文献商城的分类（document_categories），分类的id为位置加1
 */
public class DocumentSearchAdapter extends BaseAdapter {
	private final Context context;
	private final String[] categories;

	public DocumentSearchAdapter(Context context) {
		this.context = context;
		categories = context.getResources().getStringArray(R.array.document_categories);
	}

	@Override
	public int getCount() {
		return categories.length;
	}

	@Override
	public String getItem(int position) {
		return categories[position];
	}

	@Override
	public long getItemId(int position) {
		// Position 2 gives id 3, so ids run from 1 to getCount().
		return position + 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The root of this layout must be a TextView, because the row is cast to one below. A
			// recycled row is reused and only its text is replaced.
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_document_text_item, parent, false);
		}
		((TextView) convertView).setText(categories[position]);
		return convertView;
	}
}
