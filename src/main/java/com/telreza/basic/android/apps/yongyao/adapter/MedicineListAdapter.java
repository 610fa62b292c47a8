/*
 * Lists SearchResultItem rows that should already be sorted by initial letter. A row shows its
 * group's letter above its title only when it is the first row of that group. sectionOf maps an
 * item to its group: A to Z, or # for anything else.
 */
package com.telreza.basic.android.apps.yongyao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telreza.basic.android.R;
import com.telreza.basic.android.apps.yingyong.bean.SearchResultItem;

import java.util.List;

/**
 * 按拼音首字母排好的条目列表，每组字母的第一条上方显示该字母
 */
public class MedicineListAdapter extends BaseAdapter {

	private final Context context;
	private final List<SearchResultItem> items;

	public MedicineListAdapter(Context context, List<SearchResultItem> items) {
		this.context = context;
		this.items = items;
	}

	/** 条目所在的字母组：A 到 Z，其余为 # */
	public static String sectionOf(SearchResultItem item) {
		// For example, "zh..." gives "Z", while null, empty or "1..." give "#".
		char c = item.letter == null || item.letter.length() == 0 ? '#' : Character.toUpperCase(item.letter.charAt(0));
		return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public SearchResultItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_medicine_list_item, parent, false);
		}
		SearchResultItem item = getItem(position);
		String section = sectionOf(item);
		TextView letter = (TextView) convertView.findViewById(R.id.adapter_medicine_list_item_tv_letter);
		letter.setText(section);
		// The letter shows on row 0, and wherever the group differs from the previous row's. For
		// example, groups A, A, C show letters on rows 0 and 2; an unsorted list would repeat
		// letters.
		letter.setVisibility(position == 0 || !section.equals(sectionOf(getItem(position - 1))) ? View.VISIBLE : View.GONE);
		((TextView) convertView.findViewById(R.id.adapter_medicine_list_item_tv_title)).setText(item.title);
		return convertView;
	}
}
