/*
 * Computes body mass index from weight and height in centimetres. onCreate inflates the layout and
 * calls onLoadData, which binds the two edit fields and the result view and attaches decimal
 * watchers. The count button validates both fields and shows weight divided by height in metres
 * squared, to one decimal.
 */
package com.telreza.basic.android.apps.yingyong.activity.mt;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telreza.basic.android.R;
import com.telreza.basic.android.util.ActivityUtils;
import com.telreza.basic.android.util.AppUtils;

import java.text.DecimalFormat;

public class MtWeightActivity extends MtBaseContentActivity {

	// 显示控件
	private TextView resultView;

	// 中间参数
	private double weightValue, heightValue;
	private String result;

	@Override
	public final void onInitData() {
		super.onInitData();

		// 基础菜单区
		titleText.setText(R.string.yingyong_mt_weight);
	}
	
	EditText weightEdit, heightEdit;

	@Override
	public final void onLoadData() {
		super.onLoadData();

		// 获得输入控件
		weightEdit = (EditText) findViewById(R.id.activity_yingyong_mt_weight_content);
		heightEdit = (EditText) findViewById(R.id.activity_yingyong_mt_weight_edt_height_content);

		// 获得输出控件
		resultView = (TextView) findViewById(R.id.activity_yingyong_mt_weight_tv_result);

		// 添加监听
		weightEdit.addTextChangedListener(new WeightInputWatcher(this));
		// Both watchers read their fields from the activity, so they are created only after the
		// findViewById calls above.
		heightEdit.addTextChangedListener(new HeightInputWatcher(this));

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
			weightEdit.setText("");
			heightEdit.setText("");
			resultView.setText("");
			break;

		case R.id.view_yingyong_mt_content_result_iv_count:
			AppUtils.hideSoftInput(this);

			// Weight is checked before height, and only the first problem is shown. A lone "." is
			// rejected because Double.valueOf cannot parse it.
			if (TextUtils.isEmpty(weightEdit.getText().toString())
					|| weightEdit.getText().toString().equals(".")) {
				showToast(getString(R.string.yingyong_mt_qsrtz));
			} else if (TextUtils.isEmpty(heightEdit.getText().toString())
					|| heightEdit.getText().toString().equals(".")) {
				showToast(getString(R.string.yingyong_mt_qsrsg));
			} else {
				DecimalFormat dc = new DecimalFormat("0.0");

				weightValue = Double.valueOf(weightEdit.getText().toString());
				heightValue = Double.valueOf(heightEdit.getText().toString());
				
				// Dividing height squared by 10000 turns cm² into m². Example: 70 kg and 175 cm
				// give 175*175/10000 = 3.0625, and 70/3.0625 = 22.857, shown as "22.9". A zero
				// height gives an infinite or NaN value rather than an exception.
				result=dc.format(weightValue / ((heightValue*heightValue) / 10000));
				resultView.setText(result + "kg/㎡");
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.activity_yingyong_mt_weight_layout);
		onLoadData();
	}

	/** 体重输入 */
	static final class WeightInputWatcher extends DecimalInputWatcher {
		/**
		 * Each watcher only binds one edit field to DecimalInputWatcher.
		 */
		WeightInputWatcher(MtWeightActivity activity) {
			super(activity.weightEdit);
		}
	}

	/** 身高输入 */
	static final class HeightInputWatcher extends DecimalInputWatcher {
		HeightInputWatcher(MtWeightActivity activity) {
			super(activity.heightEdit);
		}
	}
}
