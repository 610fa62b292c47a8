/*
 * Estimates daily energy need from age, weight, height, sex and two list picks. Picking a disease
 * sets activityFactor and picking a medicine sets stressFactor; each pick goes through a callback
 * that also fills the matching text view. The count button checks that all five inputs are
 * present. It then computes a sex-specific base value from the three numbers, multiplies it by
 * activityFactor + stressFactor, and shows the result to one decimal with a kCal/d suffix. The
 * clear button empties the inputs and the result, so a new count needs fresh picks.
 */
package com.telreza.basic.android.apps.yingyong.activity.mt;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telreza.basic.android.R;
import com.telreza.basic.android.apps.yingyong.util.ListPickerDialog;
import com.telreza.basic.android.util.AppUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 能量消耗
 */
public class MtEnergyUseActivity extends MtBaseContentActivity implements RadioGroup.OnCheckedChangeListener {
	
	/** 性别	1 男/2 女 */
	private String sex = "1";
	/** 年龄/体重/身高 */
	EditText etAge, etWeight, etHeight;
	/** 活动因子 */
	double activityFactor;
	/** 应激因子 */
	double stressFactor;
	private RadioGroup rgSex;
	/**
	 * Last formatted result without the unit suffix; it is assigned only after a count passes
	 * validation.
	 */
	private String energyResult;
	private TextView tvResult;
	
	/** 基础疾病/基础药物	*/
	TextView tvDisease,tvDrug;
	/** 基础疾病	*/
	private List<String> diseaseList = new ArrayList<String>();
	/** 基础药物	*/
	private List<String> drugList = new ArrayList<String>();
	
	/** 根据所选基础疾病设置活动因子 */
	static void updateActivityFactor(MtEnergyUseActivity activity, String item) {
		// Compares the picked text with localized string resources, so the factor changes only
		// when a list item equals one of these strings exactly. An empty item, or one that matches
		// none of them, leaves activityFactor at its previous value, which starts at 0.0.
		if (!TextUtils.isEmpty(item)) {
			if (item.equals(activity.getString(R.string.yingyong_mt_energy_zqffzss))) {
				activity.activityFactor = 1.0;
			} else if (item.equals(activity.getString(R.string.yingyong_mt_energy_fbhxgdss))) {
				activity.activityFactor = 1.09;
			} else if (item.equals(activity.getString(R.string.yingyong_mt_energy_xzss))) {
				activity.activityFactor = 1.19;
			} else if (item.equals(activity.getString(R.string.yingyong_mt_energy_dfcs))) {
				activity.activityFactor = 1.5;
			} else if (item.equals(activity.getString(R.string.yingyong_mt_energy_tbcs))) {
				activity.activityFactor = 1.26;
			} else if (item.equals(activity.getString(R.string.yingyong_mt_energy_ndbxz))) {
				activity.activityFactor = 1.9;
			} else if (item.equals(activity.getString(R.string.yingyong_mt_energy_ss))) {
				activity.activityFactor = 2.1;
			}
		}
	}
	
	/** 根据所选基础药物设置应激因子 */
	static void updateStressFactor(MtEnergyUseActivity activity, String item) {
		// Uses the same matching as the disease list, but these values can be negative. When both
		// picks match, the sum activityFactor + stressFactor used in the count ranges from 0.58
		// (1.0 - 0.42) to 2.39 (2.1 + 0.29).
		if (!TextUtils.isEmpty(item)) {
			if (item.equals(activity.getString(R.string.yingyong_mt_energy_ssxs))) {
				activity.stressFactor = 0.29;
			} else if (item.equals(activity.getString(R.string.yingyong_mt_energy_qjssxs))) {
				activity.stressFactor = 0.25;
			} else if (item.equals(activity.getString(R.string.yingyong_mt_energy_dba))) {
				activity.stressFactor = 0.15;
			} else if (item.equals(activity.getString(R.string.yingyong_mt_energy_dbfda))) {
				activity.stressFactor = 0.19;
			} else if (item.equals(activity.getString(R.string.yingyong_mt_energy_bstzzj))) {
				activity.stressFactor = -0.07;
			} else if (item.equals(activity.getString(R.string.yingyong_mt_energy_zjj))) {
				activity.stressFactor = -0.32;
			} else if (item.equals(activity.getString(R.string.yingyong_mt_energy_mf))) {
				activity.stressFactor = -0.09;
			} else if (item.equals(activity.getString(R.string.yingyong_mt_energy_jsj))) {
				activity.stressFactor = -0.42;
			} else if (item.equals(activity.getString(R.string.yingyong_mt_energy_jxtq))) {
				activity.stressFactor = -0.11;
			} else if (item.equals(activity.getString(R.string.yingyong_mt_energy_dwzl))) {
				activity.stressFactor = -0.18;
			}
		}
	}
	
	@Override
	public final void onInitData() {
		super.onInitData();
		
		// Sets the title bar text to this calculator's name.
		titleText.setText(R.string.yingyong_mt_energy_use);
	}
	
	@Override
	public final void onLoadData() {
		super.onLoadData();
		
		// Views must be bound before the text watchers below are built, because each watcher
		// constructor reads its EditText field at construction time and would get null if it ran
		// earlier.
		etAge = (EditText) findViewById(R.id.activity_yingyong_mt_energy_use_edt_age_content);
		etWeight = (EditText) findViewById(R.id.activity_yingyong_mt_energy_use_edt_weight_content);
		etHeight = (EditText) findViewById(R.id.activity_yingyong_mt_energy_use_edt_height_content);
		
		rgSex = (RadioGroup) findViewById(R.id.activity_yingyong_mt_energy_use_rg_sex);
		
		tvDisease = (TextView) findViewById(R.id.activity_yingyong_mt_energy_use_tv_disease_content);
		tvDrug = (TextView) findViewById(R.id.activity_yingyong_mt_energy_use_tv_drug_content);
		
		tvResult = (TextView) findViewById(R.id.activity_yingyong_mt_energy_use_tv_result);
		
		// Both pick rows go through onClick, which opens the list dialogs.
		tvDisease.setOnClickListener(this);
		tvDrug.setOnClickListener(this);
		
		rgSex.setOnCheckedChangeListener(this);
		
		etAge.addTextChangedListener(new AgeTextWatcher(MtEnergyUseActivity.this));
		etWeight.addTextChangedListener(new WeightTextWatcher(MtEnergyUseActivity.this));
		etHeight.addTextChangedListener(new HeightTextWatcher(MtEnergyUseActivity.this));
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		
		AppUtils.hideKeyboard(MtEnergyUseActivity.this);
		
		// Only the two known button ids change sex; any other id keeps the current value. Sex
		// starts as "1", so the male formula applies until female is chosen.
		switch (checkedId) {
		// 选择女
		case R.id.activity_yingyong_mt_energy_use_sex_female:
			sex = "2";
			break;
			
			// 选择男
		case R.id.activity_yingyong_mt_energy_use_sex_male:
			sex = "1";
			break;
			
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Only the count branch reads this flag. It turns false at the first missing input, so a
		// single toast names only that input.
		boolean isCountOk = true;
		
		switch (v.getId()) {
		case R.id.title_btn_left:
			AppUtils.hideKeyboard(MtEnergyUseActivity.this);
			super.exitApp();
			break;
			
		case R.id.view_yingyong_mt_content_input_iv_clear:
			AppUtils.hideKeyboard(MtEnergyUseActivity.this);
			// Clearing leaves sex, activityFactor and stressFactor unchanged. The emptied disease
			// and medicine views make the count refuse until both lists are picked again, which
			// runs the factor updates once more.
			etAge.setText("");
			etHeight.setText("");
			etWeight.setText("");
			
			tvDisease.setText("");
			tvDrug.setText("");
			
			tvResult.setText("");
			break;
			
		case R.id.view_yingyong_mt_content_result_iv_count:
			AppUtils.hideKeyboard(MtEnergyUseActivity.this);
			
			// A lone "." is rejected along with empty text because Double.valueOf(".") would throw
			// NumberFormatException in the calculation below. Checks run in the order age, height,
			// weight, disease, medicine and stop at the first failure.
			if (TextUtils.isEmpty(etAge.getText().toString()) || etAge.getText().toString().equals(".")) {
				showToast(R.string.yingyong_mt_qsrnl);
				isCountOk = false;
				
			} else if (TextUtils.isEmpty(etHeight.getText().toString()) || etHeight.getText().toString().equals(".")) {
				showToast(R.string.yingyong_mt_qsrsg);
				isCountOk = false;
				
			} else if (TextUtils.isEmpty(etWeight.getText().toString()) || etWeight.getText().toString().equals(".")) {
				showToast(R.string.yingyong_mt_qsrtz);
				isCountOk = false;
				
			} else if (TextUtils.isEmpty(tvDisease.getText().toString())) {
				showToast(R.string.yingyong_mt_energy_qxzjb);
				isCountOk = false;
				
			} else if (TextUtils.isEmpty(tvDrug.getText().toString())) {
				showToast(R.string.yingyong_mt_energy_qxzyy);
				isCountOk = false;
				
			}
			
			if(isCountOk){
				//计算
				DecimalFormat df = new DecimalFormat("0.0");
				double ageValue = Double.valueOf(etAge.getText().toString());
				double heightValue = Double.valueOf(etHeight.getText().toString());
				double weightValue = Double.valueOf(etWeight.getText().toString());
				double result = 0;
				// Male example: weight 70, height 175 and age 40 give 66 + 959 + 875 - 272 = 1628.
				// With factors 1.0 and 0.15 the result is 1628 × 1.15 = 1872.2, shown as
				// 1872.2kCal/d. Any sex value other than "1" takes the female branch.
				if(sex.equals("1")){
					result = (66+13.7*weightValue+5*heightValue-6.8*ageValue)*(activityFactor+stressFactor);
				}else{
					// Female branch with the same inputs: 655 + 672 + 315 - 188 = 1454 before
					// the factor multiplier.
					result = (655+9.6*weightValue+1.8*heightValue-4.7*ageValue)*(activityFactor+stressFactor);
				}
				// The pattern "0.0" always prints exactly one decimal place, and DecimalFormat
				// rounds half-even by default.
				energyResult = df.format(result);
				tvResult.setText(energyResult+"kCal/d");
			}
			break;
			
		case R.id.activity_yingyong_mt_energy_use_tv_disease_content:			//基础疾病
			AppUtils.hideKeyboard(MtEnergyUseActivity.this);
			// The dialog is sized to inputText's width, lists the rows of diseaseList loaded in
			// onCreate, and passes the chosen row to DiseasePickCallback.
			new ListPickerDialog(MtEnergyUseActivity.this,inputText.getWidth(), 
					getString(R.string.yingyong_mt_jibing),diseaseList, 
					new DiseasePickCallback(MtEnergyUseActivity.this));
			break;
			
		case R.id.activity_yingyong_mt_energy_use_tv_drug_content:				//基础药物
			AppUtils.hideKeyboard(MtEnergyUseActivity.this);
			// Same dialog setup for medicines; the chosen row goes to DrugPickCallback, which sets
			// stressFactor.
			new ListPickerDialog(MtEnergyUseActivity.this, inputText.getWidth(), 
					getString(R.string.yingyong_mt_medicine),drugList, 
					new DrugPickCallback(MtEnergyUseActivity.this));
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.activity_yingyong_mt_energy_use_layout);
		
		// Arrays.asList replaces the empty initial lists with fixed-size lists backed by the
		// resource arrays. These supply the rows of the two pick dialogs.
		diseaseList = Arrays.asList(getResources().getStringArray(R.array.yingyongMedicalToolEnergy));
		drugList = Arrays.asList(getResources().getStringArray(R.array.yingyongMedicalToolEnergyMedicine));
		
		// Runs after inflateContent so that findViewById can see the inflated layout.
		onLoadData();
	}

	/** 年龄输入 */
	static final class AgeTextWatcher extends DecimalInputWatcher {
		AgeTextWatcher(MtEnergyUseActivity activity) {
			super(activity.etAge);
		}
	}

	/** 体重输入 */
	static final class WeightTextWatcher extends DecimalInputWatcher {
		WeightTextWatcher(MtEnergyUseActivity activity) {
			super(activity.etWeight);
		}
	}

	/** 身高输入 */
	static final class HeightTextWatcher extends DecimalInputWatcher {
		HeightTextWatcher(MtEnergyUseActivity activity) {
			super(activity.etHeight);
		}
	}

	/** 选中基础疾病 */
	static final class DiseasePickCallback implements ListPickerDialog.Callback {
		/**
		 * Keeps the activity so that the pick can write back into its view and factor fields.
		 */
		private final MtEnergyUseActivity activity;

		DiseasePickCallback(MtEnergyUseActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onPicked(String item) {
			// The text is set first because the count step checks this view's text; the factor
			// update then maps the same item to its multiplier.
			activity.tvDisease.setText(item);
			updateActivityFactor(activity, item);
		}
	}

	/** 选中基础药物 */
	static final class DrugPickCallback implements ListPickerDialog.Callback {
		private final MtEnergyUseActivity activity;

		DrugPickCallback(MtEnergyUseActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onPicked(String item) {
			// Same order as the disease callback: the view text gates the count, and the item sets
			// stressFactor.
			activity.tvDrug.setText(item);
			updateStressFactor(activity, item);
		}
	}
}
