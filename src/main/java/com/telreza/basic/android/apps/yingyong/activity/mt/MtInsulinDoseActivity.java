/*
 * Estimates a daily insulin dose from height in centimetres, weight, fasting blood sugar and sex.
 * onCreate inflates the layout and calls onLoadData, which binds the three edit fields, the result
 * view and the sex radio group. The group's listener keeps sexCode current. The count button reads
 * the fields, validates them and writes the dose with two decimals.
 */
package com.telreza.basic.android.apps.yingyong.activity.mt;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.telreza.basic.android.R;
import com.telreza.basic.android.util.ActivityUtils;
import com.telreza.basic.android.util.AppUtils;

import java.text.DecimalFormat;

public class MtInsulinDoseActivity extends MtBaseContentActivity implements OnCheckedChangeListener {
	
	// 初始化变量
	private String sexCode="1";
	
	// 显示控件
	private TextView resultView;
	private RadioGroup sexGroup;

	// 中间参数
	private String heightText, weightText, bloodSugarText, result;
	
	@Override
	public final void onInitData() {
		super.onInitData();

		// 基础菜单区
		titleText.setText(R.string.yingyong_mt_insulin_dose);
	}
	
	EditText heightEdit, weightEdit, bloodSugarEdit;

	@Override
	public final void onLoadData() {
		super.onLoadData();

		// 获得输入控件
		heightEdit = (EditText) findViewById(R.id.activity_yingyong_mt_yidaosu_edt_height_content);
		weightEdit = (EditText) findViewById(R.id.activity_yingyong_mt_yidaosu_edt_weight_content);
		bloodSugarEdit = (EditText) findViewById(R.id.activity_yingyong_mt_yidaosu_edt_blood_sugar_content);

		// 获得输出控件
		resultView = (TextView) findViewById(R.id.activity_yingyong_mt_yidaosu_tv_result);

		// 添加监听
		sexGroup = (RadioGroup) findViewById(R.id.activity_yingyong_mt_yidaosu_rg_sex);
		sexGroup.setOnCheckedChangeListener(this);

		// The watchers read the edit fields from the activity, so they are created only after
		// those fields are found above.
		heightEdit.addTextChangedListener(new InsulinHeightWatcher(this));
		weightEdit.addTextChangedListener(new InsulinWeightWatcher(this));
		bloodSugarEdit.addTextChangedListener(new BloodSugarWatcher(this));

	}
	
	/**
	 * sexCode starts at "1" (male) and changes only here, so it follows the last checked button.
	 * Any other id leaves it unchanged.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.activity_yingyong_mt_yidaosu_sex_male:// 1男
			sexCode = "1";
			break;
		case R.id.activity_yingyong_mt_yidaosu_sex_female:// 2女
			sexCode = "2";
			break;
		}

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_btn_left:
			AppUtils.hideSoftInput(this);
			finish();
			ActivityUtils.playExitAnimation(this);
			break;
		case R.id.view_yingyong_mt_content_input_iv_clear:
			AppUtils.hideSoftInput(this);
			heightEdit.setText("");
			weightEdit.setText("");
			bloodSugarEdit.setText("");
			// Clearing empties the three fields and the result, but sexCode and the radio
			// selection are kept.
			resultView.setText("");
			break;

		case R.id.view_yingyong_mt_content_result_iv_count:

			AppUtils.hideSoftInput(this);

			heightText = heightEdit.getText().toString();
			weightText = weightEdit.getText().toString();
			bloodSugarText = bloodSugarEdit.getText().toString();

			boolean b = false;

			// Validation stops at the first empty field or lone "." and shows that field's toast.
			// Any other text must parse with Double.valueOf.
			if (TextUtils.isEmpty(heightText) || heightText.equals(".")) {
				showToast(R.string.yingyong_mt_qsrsg);
			} else if (TextUtils.isEmpty(weightText) || weightText.equals(".")) {
				showToast(R.string.yingyong_mt_qsrtz);
			} else if (TextUtils.isEmpty(bloodSugarText) || bloodSugarText.equals(".")) {
				showToast(R.string.yingyong_mt_yidaosu_qsrkfxt);
			} else
				b = true;

			if (b) {

				// Height is entered in centimetres and divided by 100 in the formula. A zero
				// height makes the first division infinite, giving an infinite or NaN dose rather
				// than an exception.
				double h = Double.valueOf(heightText);
				double w = Double.valueOf(weightText);
				double bs = Double.valueOf(bloodSugarText);

				DecimalFormat dc = new DecimalFormat("0.00");

				// Male uses 14.3, female 13.2. Example: 170 cm, 70 kg, sugar 10, male:
				// (70/(1.7*14.3) - 1.7) * 10 = 11.79 U/day. Sugar at 5 gives 0, below 5 a negative
				// dose.
				if (sexCode.equals("1"))
					result = dc.format(((w / ((h / 100) * 14.3)) - (h / 100))
							* (2 * (bs - 5)));
				else
					result = dc.format(((w / ((h / 100) * 13.2)) - (h / 100))
							* (2 * (bs - 5)));

				// The unit suffix joins "U/" with a localized day string.
				resultView.setText(result + "U/" + getString(R.string.yingyong_mt_day));

			}

			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.activity_yingyong_mt_yidaosu_layout);
		// onLoadData runs after inflateContent so that its findViewById calls can find the
		// layout's views.
		onLoadData();
	}

	

	/** 身高输入 */
	static final class InsulinHeightWatcher extends DecimalInputWatcher {
		/**
		 * Each watcher only binds one edit field to DecimalInputWatcher.
		 */
		InsulinHeightWatcher(MtInsulinDoseActivity activity) {
			super(activity.heightEdit);
		}
	}

	/** 体重输入 */
	static final class InsulinWeightWatcher extends DecimalInputWatcher {
		InsulinWeightWatcher(MtInsulinDoseActivity activity) {
			super(activity.weightEdit);
		}
	}

	/** 空腹血糖输入 */
	static final class BloodSugarWatcher extends DecimalInputWatcher {
		BloodSugarWatcher(MtInsulinDoseActivity activity) {
			super(activity.bloodSugarEdit);
		}
	}
}
