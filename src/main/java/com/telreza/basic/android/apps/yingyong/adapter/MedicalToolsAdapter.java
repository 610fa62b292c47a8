/*
 * Gives UnitListAdapter the names of ten medical calculators, read from string resources when the
 * adapter is built.
 */
package com.telreza.basic.android.apps.yingyong.adapter;

import android.content.Context;

import com.telreza.basic.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 医学工具列表：行的顺序即 MedicalToolsActivity 打开计算器的位置
 */
public class MedicalToolsAdapter extends UnitListAdapter {

	/**
	 * Array order is row order, so adding or reordering entries here shifts the row positions that
	 * MedicalToolsActivity relies on.
	 */
	private static final int[] TOOL_NAMES = { R.string.yingyong_mt_unitchange, R.string.yingyong_mt_weight,
			R.string.yingyong_mt_add_na, R.string.yingyong_mt_gestational_week, R.string.yingyong_mt_infusion_speed,
			R.string.yingyong_mt_body_area, R.string.yingyong_mt_energy_use, R.string.yingyong_mt_carboplatin_dose,
			R.string.yingyong_mt_insulin_dose, R.string.yingyong_mt_hepatitis_b };

	public MedicalToolsAdapter(Context context) {
		super(context, toolNames(context));
	}

	private static List<String> toolNames(Context context) {
		List<String> names = new ArrayList<String>();
		for (int id : TOOL_NAMES) {
			names.add(context.getString(id));
		}
		return names;
	}
}
