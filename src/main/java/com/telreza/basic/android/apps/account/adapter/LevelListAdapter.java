/*
 * Lists the names of fixed choices, one per row, through the platform ArrayAdapter.
 */
package com.telreza.basic.android.apps.account.adapter;

import android.app.Activity;
import android.widget.ArrayAdapter;

import com.telreza.basic.android.apps.account.bean.HospitalLevel;

import java.util.ArrayList;
import java.util.List;

/**
 * 固定的选择列表（医院等级、职称）：每行一个名称
 */
public class LevelListAdapter extends ArrayAdapter<String> {

	public LevelListAdapter(ArrayList<HospitalLevel> levels, Activity activity) {
		super(activity, android.R.layout.simple_list_item_1, names(levels));
	}

	/**
	 * The names are copied once, in order, when the adapter is built, so later changes to levels
	 * do not show.
	 */
	private static List<String> names(List<HospitalLevel> levels) {
		List<String> names = new ArrayList<String>();
		for (HospitalLevel level : levels) {
			names.add(level.name);
		}
		return names;
	}
}
