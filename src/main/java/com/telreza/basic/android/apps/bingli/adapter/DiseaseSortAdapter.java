/*
 * Shows disease sorts as title-only rows in TwoLineAdapter and marks the checked one.
 */
package com.telreza.basic.android.apps.bingli.adapter;

import android.app.Activity;

import com.telreza.basic.android.adapter.TwoLineAdapter;
import com.telreza.basic.android.apps.bingli.bean.DiseaseSort;

import java.util.List;

/**
 * 首页侧边菜单的病例分类，选中的一项带 √
 */
public class DiseaseSortAdapter extends TwoLineAdapter<DiseaseSort> {

	public DiseaseSortAdapter(Activity activity, List<DiseaseSort> sorts) {
		super(activity, sorts);
	}

	@Override
	protected CharSequence title(DiseaseSort item) {
		// A checked sort gets the mark prefixed to its name as "√ " followed by the name.
		return item.checked ? "√ " + item.name : item.name;
	}

	@Override
	protected CharSequence detail(DiseaseSort item) {
		return null;
	}
}
