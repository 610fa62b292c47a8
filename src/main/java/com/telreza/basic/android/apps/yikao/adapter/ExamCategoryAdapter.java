/*
 * Shows the category names as a drop-down list and marks the row at selectedIndex as selected, so
 * a selector on the text can highlight it.
 */
package com.telreza.basic.android.apps.yikao.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telreza.basic.android.R;

import java.util.List;

/**
 * 标题下拉的分类列表：每行一个名称，当前选中的一项高亮
 */
public class ExamCategoryAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final List<String> names;
	private final int selectedIndex;

	public ExamCategoryAdapter(Activity activity, List<String> names, int selectedIndex) {
		this.inflater = LayoutInflater.from(activity);
		this.names = names;
		this.selectedIndex = selectedIndex;
	}

	@Override
	public int getCount() {
		// A null list counts as empty; getItem still needs a non-null list.
		return names == null ? 0 : names.size();
	}

	@Override
	public String getItem(int position) {
		return names.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_exam_category_item, parent, false);
		}
		TextView nameText = (TextView) convertView.findViewById(R.id.adapter_exam_category_tv_name);
		nameText.setText(getItem(position));
		// Set on every bind, so a recycled row that was selected is cleared again. An index
		// outside the list highlights no row.
		nameText.setSelected(position == selectedIndex);
		return convertView;
	}
}
