/*
 * Builds the news menu from two fixed strings followed by the category-names array, each shown as
 * a title-only row.
 */
package com.telreza.basic.android.apps.news.adapter;

import android.app.Activity;

import com.telreza.basic.android.R;
import com.telreza.basic.android.adapter.TwoLineAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 资讯栏目：第 0 行医学话题，第 1 行药讯，其后是医学动态的各个分类（MedicineTrendsSortNames）；
 * 分类行的 id 是分类编号，按数组顺序从 1 起（第 2 行为 1）
 */
public class NewsMenuAdapter extends TwoLineAdapter<String> {

	public NewsMenuAdapter(Activity activity) {
		super(activity, names(activity));
	}

	private static List<String> names(Activity activity) {
		List<String> names = new ArrayList<String>();
		names.add(activity.getString(R.string.medicine_topic));
		names.add(activity.getString(R.string.drugnews));
		// getItemId relies on exactly two rows coming before the categories.
		names.addAll(Arrays.asList(activity.getResources().getStringArray(R.array.MedicineTrendsSortNames)));
		return names;
	}

	@Override
	public long getItemId(int position) {
		// Shifting by one makes the id equal the category number. Position 2 gives 1 and position
		// 5 gives 4; the two fixed rows get -1 and 0.
		return position - 1;
	}

	@Override
	protected CharSequence title(String item) {
		return item;
	}

	@Override
	protected CharSequence detail(String item) {
		return null;
	}
}
