/*
 * Converts a value between two lab or blood-pressure units for one of seven measures, chosen from
 * a list loaded from resources. Picking a measure through ConvertSelectCallback calls
 * selectConversion. That method refills unitOptions with the two directions, sets conversionType
 * and resets selectedUnitIndex to 0. Picking a direction in the unit dialog then sets
 * selectedUnitIndex. The count button takes a fixed multiplier from the pair of those two fields
 * and shows the product with two decimals. Input checks rely on whether the measure and unit views
 * are empty.
 */
package com.telreza.basic.android.apps.yingyong.activity.mt;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telreza.basic.android.R;
import com.telreza.basic.android.apps.yingyong.adapter.UnitListAdapter;
import com.telreza.basic.android.apps.yingyong.util.ListPickerDialog;
import com.telreza.basic.android.util.ActivityUtils;
import com.telreza.basic.android.util.AppUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MtUnitChangeActivity extends MtBaseContentActivity
		implements OnItemClickListener {

	/**
	 * Built on the first unit click and reused afterwards, together with dialogView and
	 * unitAdapter.
	 */
	private Dialog unitDialog;
	private View dialogView;
	private UnitListAdapter unitAdapter;

	/**
	 * Index 0 holds the first direction listed for the measure and index 1 the reverse, which is
	 * how selectedUnitIndex maps to a multiplier.
	 */
	List<String> unitOptions = new ArrayList<String>();
	/**
	 * Replaced in onCreate by a fixed-size list from the string array, before any picker can open.
	 */
	private List<String> conversionOptions = new ArrayList<String>();

	private TextView resultView;
	private String resultValue;

	TextView convertContentView, unitView;
	EditText valueEdit;

	/**
	 * conversionType ranges from 0 to 6, one value per measure in selectConversion.
	 * selectedUnitIndex is 0 or 1, a position in unitOptions. Together they select the branch in
	 * the count case.
	 */
	int conversionType, selectedUnitIndex;

	// 根据所选换算项目切换单位选项、正常值与公式
	static void selectConversion(MtUnitChangeActivity activity, String item) {
		// The same list is refilled, so a unit dialog built earlier shows the new units through its
		// adapter.
		activity.unitOptions.clear();
		// The item must equal one of these seven resource strings. Otherwise unitOptions stays
		// empty when get(0) is called below.
		if (item.equals(activity.getString(R.string.yingyong_mt_unitchange_xuey))) {
			activity.unitOptions.add("kPa\u2192mmHg");
			activity.unitOptions.add("mmHg\u2192kPa");
			activity.conversionType = 0;
			activity.showNormalAndExpression(R.string.yingyong_mt_unitchange_xuey_normal, R.string.yingyong_mt_unitchange_xuey_expression);
		} else if (item.equals(activity.getString(R.string.yingyong_mt_unitchange_xuet))) {
			activity.unitOptions.add("mmol/L\u2192mg/dl");
			activity.unitOptions.add("mg/dl\u2192mmol/L");
			activity.conversionType = 1;
			activity.showNormalAndExpression(R.string.yingyong_mt_unitchange_xuet_normal, R.string.yingyong_mt_unitchange_xuet_expression);
		} else if (item.equals(activity.getString(R.string.yingyong_mt_unitchange_danggc))) {
			activity.unitOptions.add("mmol/L\u2192mg/dl");
			activity.unitOptions.add("mg/dl\u2192mmol/L");
			activity.conversionType = 2;
			activity.showNormalAndExpression(R.string.yingyong_mt_unitchange_danggc_normal, R.string.yingyong_mt_unitchange_danggc_expression);
		} else if (item.equals(activity.getString(R.string.yingyong_mt_unitchange_ganysz))) {
			activity.unitOptions.add("mmol/L\u2192mg/dl");
			activity.unitOptions.add("mg/dl\u2192mmol/L");
			activity.conversionType = 3;
			activity.showNormalAndExpression(R.string.yingyong_mt_unitchange_ganysz_normal, R.string.yingyong_mt_unitchange_ganysz_expression);
		} else if (item.equals(activity.getString(R.string.yingyong_mt_unitchange_danhs))) {
			activity.unitOptions.add("µmol/L\u2192mg/dl");
			activity.unitOptions.add("mg/dl\u2192µmol/L");
			activity.conversionType = 4;
			activity.showNormalAndExpression(R.string.yingyong_mt_unitchange_danhs_normal, R.string.yingyong_mt_unitchange_danhs_expression);
		} else if (item.equals(activity.getString(R.string.yingyong_mt_unitchange_xuejg))) {
			activity.unitOptions.add("µmol/L\u2192mg/dl");
			activity.unitOptions.add("mg/dl\u2192µmol/L");
			activity.conversionType = 5;
			activity.showNormalAndExpression(R.string.yingyong_mt_unitchange_xuejg_normal, R.string.yingyong_mt_unitchange_xuejg_expression);
		} else if (item.equals(activity.getString(R.string.yingyong_mt_unitchange_xuensd))) {
			activity.unitOptions.add("mmol/L\u2192mg/dl");
			activity.unitOptions.add("mg/dl\u2192mmol/L");
			activity.conversionType = 6;
			activity.showNormalAndExpression(R.string.yingyong_mt_unitchange_xuensd_normal, R.string.yingyong_mt_unitchange_xuensd_expression);
		}
		// The unit view shows the first direction at once, and the index is reset to match. A
		// count done without opening the unit dialog therefore uses direction 0.
		activity.unitView.setText(activity.unitOptions.get(0));
		activity.selectedUnitIndex = 0;
	}

	@Override
	public final void onInitData() {
		super.onInitData();

		// 基础菜单区
		titleText.setText(R.string.yingyong_mt_unitchange);
	}

	@Override
	public final void onLoadData() {
		super.onLoadData();

		// 获得输入控件
		convertContentView = (TextView) findViewById(R.id.activity_yingyong_mt_uc_tv_convert_content);
		unitView = (TextView) findViewById(R.id.activity_yingyong_mt_uc_tv_unit_content);

		resultView = (TextView) findViewById(R.id.activity_yingyong_mt_uc_tv_result);
		valueEdit = (EditText) findViewById(R.id.activity_yingyong_mt_uc_edt_value_content);

		convertContentView.setOnClickListener(this);
		unitView.setOnClickListener(this);

		valueEdit.addTextChangedListener(new UnitValueWatcher(this));

	}




	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_yingyong_mt_uc_tv_convert_content:
			// The callback fills the measure view and then calls selectConversion, which sets the
			// units and conversionType.
			new ListPickerDialog(this, inputText.getWidth(),
					getString(R.string.yingyong_mt_unitchange_hsxm), conversionOptions, new ConvertSelectCallback(this));
			break;
		case R.id.activity_yingyong_mt_uc_tv_unit_content:
			AppUtils.hideSoftInput(this);
			
			// The unit dialog has nothing to list until a measure is chosen, so an empty measure
			// view stops here with a toast.
			if (TextUtils.isEmpty(convertContentView.getText().toString())) {
				showToast(getString(R.string.yingyong_mt_unitchange_qxzhsxm));
			} else {
				
			// The dialog and its adapter are built once and reused; the adapter keeps the
			// unitOptions list, which is refilled in place for each conversion item.
			if (unitDialog == null) {
				dialogView = getLayoutInflater().inflate(R.layout.dialog_yingyong_mt_unitchange_layout, null);

				ListView lv = (ListView) dialogView.findViewById(R.id.dialog_yingyong_mt_uc_lv_content);

				unitAdapter = new UnitListAdapter(this, unitOptions);
				lv.setAdapter(unitAdapter);
				lv.setOnItemClickListener(this);

				unitDialog = new Dialog(this, R.style.CustomDialog);
				unitDialog.setCanceledOnTouchOutside(true);
				unitDialog.setContentView(dialogView);

				// The window size and position are taken from unitView's geometry at the first
				// open only, because this block runs once. Later opens reuse those values.
				LayoutParams p = unitDialog.getWindow().getAttributes();
				p.width = unitView.getWidth();// 定义宽度
				p.height = LayoutParams.WRAP_CONTENT;// 定义高度
				p.gravity = Gravity.RIGHT;
				p.y = unitView.getTop() + 20;// Y坐标
				p.x = unitView.getLeft() / 4;// X坐标

			}
			unitDialog.show();
			
			}
			break;
		case R.id.title_btn_left:
			AppUtils.hideSoftInput(this);
			finish();
			ActivityUtils.playExitAnimation(this);
			break;
		case R.id.view_yingyong_mt_content_input_iv_clear:
			AppUtils.hideSoftInput(this);
			
			// conversionType and selectedUnitIndex keep their old values. The count case requires
			// a non-empty measure and unit, so a new measure must be picked, and picking one
			// resets both.
			convertContentView.setText("");
			unitView.setText("");
			resultView.setText("");
			valueEdit.setText("");
			break;

		case R.id.view_yingyong_mt_content_result_iv_count:
			AppUtils.hideSoftInput(this);
			
			// Checks run in order: measure, then direction, then value. A lone "." is rejected
			// because Double.valueOf cannot parse it.
			if (TextUtils.isEmpty(convertContentView.getText().toString())) {
				showToast(getString(R.string.yingyong_mt_unitchange_qxzhsxm));
			} else if (TextUtils.isEmpty(unitView.getText().toString())) {
				showToast(getString(R.string.yingyong_mt_unitchange_qxzhsdw));
			} else if (TextUtils.isEmpty(valueEdit.getText().toString()) || valueEdit.getText().toString().equals(".")) {
				showToast(getString(R.string.yingyong_mt_unitchange_qsrhssz));
			} else {
				DecimalFormat dc = new DecimalFormat("0.00");				
				double value = Double.valueOf(valueEdit.getText().toString());				
				// Example: type 0 with index 0 turns 2 kPa into 2*7.5 = 15.00 mmHg, and type 1
				// with index 0 turns 5.5 into 5.5*18.02 = 99.11 mg/dl. Each measure has one
				// multiplier per direction. A pair outside these branches leaves the result view
				// unchanged.
				if (conversionType == 0 && selectedUnitIndex == 0) {
					resultValue = dc.format(value * 7.5);
					resultView.setText(resultValue + "mmHg");
				} else if (conversionType == 0 && selectedUnitIndex == 1) {
					resultValue = dc.format(value * 0.1333);
					resultView.setText(resultValue + "kPa");
				} else
					if (conversionType == 1 && selectedUnitIndex== 0) {
					resultValue = dc.format(value * 18.02);
					resultView.setText(resultValue + "mg/dl");
				} else if (conversionType == 1 && selectedUnitIndex== 1) {
					resultValue = dc.format(value * 0.0555);
					resultView.setText(resultValue + "mmol/L");
				} else if (conversionType == 2 && selectedUnitIndex== 0) {
					resultValue = dc.format(value * 38.67);
					resultView.setText(resultValue + "mg/dl");
				} else if (conversionType == 2 && selectedUnitIndex== 1) {
					resultValue = dc.format(value * 0.02586);
					resultView.setText(resultValue + "mmol/L");
				} else if (conversionType == 3 && selectedUnitIndex== 0) {
					resultValue = dc.format(value * 88.6);
					resultView.setText(resultValue + "mg/dl");
				} else if (conversionType == 3 && selectedUnitIndex== 1) {
					resultValue = dc.format(value * 0.01129);
					resultView.setText(resultValue + "mmol/L");
				} else if (conversionType == 4 && selectedUnitIndex== 0) {
					resultValue = dc.format(value * 0.05848);
					resultView.setText(resultValue + "mg/dl");
				} else if (conversionType == 4 && selectedUnitIndex== 1) {
					resultValue = dc.format(value * 17.1);
					resultView.setText(resultValue + "µmol/L");
				} else if (conversionType == 5 && selectedUnitIndex== 0) {
					resultValue = dc.format(value * 0.01131);
					resultView.setText(resultValue + "mg/dl");
				} else if (conversionType == 5 && selectedUnitIndex== 1) {
					resultValue = dc.format(value * 88.4);
					resultView.setText(resultValue + "µmol/L");
				} else if (conversionType == 6 && selectedUnitIndex== 0) {
					resultValue = dc.format(value * 2.8);
					resultView.setText(resultValue + "mg/dl");
				} else if (conversionType == 6 && selectedUnitIndex== 1) {
					resultValue = dc.format(value * 0.357);
					resultView.setText(resultValue + "mmol/L");
				}				
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.activity_yingyong_mt_unitchange_layout);
		// Loaded before onLoadData. The chosen item is later matched against individual string
		// resources in selectConversion.
		conversionOptions = Arrays.asList(getResources().getStringArray(R.array.yingyongMedicalToolUnitChange));
		onLoadData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes unitOptions directly and becomes selectedUnitIndex, so the list order
		// decides the conversion direction. The dialog is dismissed even when the list is empty.
		if (unitOptions.size() > 0) {
			unitView.setText(unitOptions.get(position));
			selectedUnitIndex = position;
		}
		unitDialog.dismiss();
	}

	/** 换算数值输入 */
	static final class UnitValueWatcher extends DecimalInputWatcher {
		/**
		 * Binds valueEdit; it is created in onLoadData after valueEdit is found.
		 */
		UnitValueWatcher(MtUnitChangeActivity activity) {
			super(activity.valueEdit);
		}
	}

	/** 选中换算项目 */
	static final class ConvertSelectCallback implements ListPickerDialog.Callback {
		private final MtUnitChangeActivity activity;

		ConvertSelectCallback(MtUnitChangeActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onPicked(String item) {
			// The measure view is set first so that the unit-click and count checks see a
			// non-empty measure. selectConversion then fills the unit view as well.
			activity.convertContentView.setText(item);
			selectConversion(activity, item);
		}
	}
}
