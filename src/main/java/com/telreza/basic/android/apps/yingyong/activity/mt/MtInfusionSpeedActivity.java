/*
 * Computes an infusion pump rate in ml/h, the total infusion time and a drip rate from a drug
 * amount, a solution volume, an ordered dose with its unit, the patient weight and a drip
 * coefficient. Four edit fields and two picker-backed text views hold all input. onCreate fills
 * the two option lists, inflates the layout and then calls onLoadData, which finds the views and
 * attaches the listeners. Nothing is computed until the count button is pressed. At that point
 * onClick reads every view, validates the values and writes three formatted results.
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
import com.telreza.basic.android.apps.yingyong.util.ListPickerDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MtInfusionSpeedActivity extends MtBaseContentActivity {

	// 显示控件
	private TextView resultSpeedView, resultAmountView, resultTimeView;

	// 中间参数
	private List<String> infusionDoseUnits = new ArrayList<String>();
	/**
	 * Option lists shown by the two picker dialogs, each filled with four fixed strings in
	 * onCreate. The chosen unit string is later matched literally in the formula branches, so any
	 * entry changed here must also be changed there.
	 */
	private List<String> dropCoefficients = new ArrayList<String>();
	/**
	 * Snapshots of the view texts, taken on each count press. The unit and coefficient choices are
	 * read back from their views rather than stored by the callbacks.
	 */
	private String drugDose, infusionDose, solution, weight, resultSpeed,
			resultAmount, resultTime, infusionDoseUnit, dropCoefficient;

	@Override
	public final void onInitData() {
		super.onInitData();

		// 基础菜单区
		titleText.setText(R.string.yingyong_mt_infusion_speed);
	}

	EditText drugDoseEdit, solutionEdit, infusionDoseEdit, weightEdit;
	TextView infusionDoseUnitView, dropCoefficientView;

	@Override
	public final void onLoadData() {
		super.onLoadData();

		// 获得输入控件
		drugDoseEdit = (EditText) findViewById(R.id.activity_yingyong_mt_shuyeshudu_edt_drug_dose_content);
		infusionDoseEdit = (EditText) findViewById(R.id.activity_yingyong_mt_shuyeshudu_edt_infusion_dose_content);
		solutionEdit = (EditText) findViewById(R.id.activity_yingyong_mt_shuyeshudu_edt_solution_content);
		weightEdit = (EditText) findViewById(R.id.activity_yingyong_mt_shuyeshudu_edt_weight_content);

		infusionDoseUnitView = (TextView) findViewById(R.id.activity_yingyong_mt_shuyeshudu_tv_infusion_dose_unit_content);
		dropCoefficientView = (TextView) findViewById(R.id.activity_yingyong_mt_shuyeshudu_tv_drop_coefficient_content);

		// 获得输出控件
		resultSpeedView = (TextView) findViewById(R.id.activity_yingyong_mt_shuyeshudu_tv_result_speed);
		resultAmountView = (TextView) findViewById(R.id.activity_yingyong_mt_shuyeshudu_tv_result_amountto);
		resultTimeView = (TextView) findViewById(R.id.activity_yingyong_mt_shuyeshudu_tv_result_time);

		// 添加监听
		infusionDoseUnitView.setOnClickListener(this);
		dropCoefficientView.setOnClickListener(this);

		// Each watcher takes its edit field from the activity in its constructor, so the watchers
		// must be created after the findViewById calls above, or they would receive null.
		drugDoseEdit.addTextChangedListener(new DrugDoseWatcher(this));
		infusionDoseEdit.addTextChangedListener(new InfusionDoseWatcher(this));
		solutionEdit.addTextChangedListener(new SolutionWatcher(this));
		weightEdit.addTextChangedListener(new WeightWatcher(this));

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_yingyong_mt_shuyeshudu_tv_infusion_dose_unit_content:
			// The picker's width comes from inputText, a view supplied by the base class. The
			// callback writes the picked entry into the unit view, which is where the count step
			// reads it.
			new ListPickerDialog(this, inputText.getWidth(), "切换剂量单位",
					infusionDoseUnits, new UnitSelectCallback(this));
			break;
		case R.id.activity_yingyong_mt_shuyeshudu_tv_drop_coefficient_content:
			new ListPickerDialog(this, inputText.getWidth(), "切换点滴系数",
					dropCoefficients, new DropSelectCallback(this));
			break;
		// The soft keyboard is hidden before finish(), and the exit animation is played after it.
		case R.id.title_btn_left:
			AppUtils.hideSoftInput(this);
			finish();
			ActivityUtils.playExitAnimation(this);
			break;
		case R.id.view_yingyong_mt_content_input_iv_clear:
			AppUtils.hideSoftInput(this);
			drugDoseEdit.setText("");
			infusionDoseEdit.setText("");
			solutionEdit.setText("");
			weightEdit.setText("");
			// Emptying the unit and coefficient views forces both to be picked again, because the
			// count branch rejects an empty unit or coefficient.
			dropCoefficientView.setText("");
			infusionDoseUnitView.setText("");
			resultSpeedView.setText("");
			resultAmountView.setText("");
			resultTimeView.setText("");
			break;

		case R.id.view_yingyong_mt_content_result_iv_count:
			AppUtils.hideSoftInput(this);
			drugDose = drugDoseEdit.getText().toString();
			infusionDose = infusionDoseEdit.getText().toString();
			solution = solutionEdit.getText().toString();
			weight = weightEdit.getText().toString();
			infusionDoseUnit = infusionDoseUnitView.getText().toString();
			dropCoefficient = dropCoefficientView.getText().toString();
			boolean b = false;

			// Checks run in form order, and only the first missing value is reported. A lone "."
			// is rejected because Double.valueOf cannot parse it; any other text must still parse
			// as a number.
			if (TextUtils.isEmpty(drugDose) || drugDose.equals("."))
				showToast(R.string.yingyong_mt_shuye_qsrywjl);
			else if (TextUtils.isEmpty(solution) || solution.equals("."))
				showToast(R.string.yingyong_mt_shuye_qsrpzry);
			else if (TextUtils.isEmpty(infusionDose) || infusionDose.equals("."))
				showToast(R.string.yingyong_mt_shuye_qsrszjl);
			else if (TextUtils.isEmpty(infusionDoseUnit))
				showToast(R.string.yingyong_mt_shuye_qxzszjldw);
			else if (TextUtils.isEmpty(weight) || weight.equals("."))
				showToast(R.string.yingyong_mt_shuye_qsrhztz);
			else if (TextUtils.isEmpty(dropCoefficient))
				showToast(R.string.yingyong_mt_shuye_qxzddxs);
			else
				b = true;

			// Values are parsed only after every check passes, so Double.valueOf never sees an
			// empty string here.
			if (b) {
				double A = 0, B = 0, W, M, D, V;
				B = Double.valueOf(infusionDose);
				W = Double.valueOf(weight);
				M = Double.valueOf(drugDose);
				V = Double.valueOf(solution);
				D = Double.valueOf(dropCoefficient);
				DecimalFormat dc = new DecimalFormat("0.00");
				DecimalFormat dc1 = new DecimalFormat("0.0");

				// The mg branches use a factor 1000 times larger than the µg ones, and the per-Kg
				// branches also multiply by the weight. Each result is then divided by the
				// concentration M/V. Example with µg/Kg/min: B 5, W 60, M 200 and V 50 give
				// 5*60*0.06/(200/50) = 4.5 ml/h.
				if (infusionDoseUnit.equals("µg/Kg/min"))
					A = B * W * 0.06 / (M / V);
				else if (infusionDoseUnit.equals("µg/min"))
					A = 0.06 * B / (M / V);
				else if (infusionDoseUnit.equals("mg/Kg/min"))
					A = B * W * 0.06 * 1000 / (M / V);
				else if (infusionDoseUnit.equals("mg/min"))
					A = 0.06 * B * 1000 / (M / V);

				// 输液时间(min)与每分钟滴数
				double time = 60 * V / A;
				// Continuing the example, time = 60*50/4.5 = 666.7 min. With coefficient 20, drip
				// = 20*50/666.67 = 1.5 per minute, which is the same as D*A/60. A zero drug
				// amount, volume or dose makes these double divisions give infinity or NaN rather
				// than throw.
				double drip = D * V / time;

				// Speed keeps two decimals, while time and drip keep one, using DecimalFormat's
				// default half-even rounding.
				resultSpeed = dc.format(A);
				resultTime = dc1.format(time);
				resultAmount = dc1.format(drip);

				resultSpeedView.setText(resultSpeed + "ml/h");
				resultAmountView.setText(resultAmount + getString(R.string.yingyong_mt_shuye_di)
						+ "/min");
				resultTimeView.setText(resultTime + "min");

			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.activity_yingyong_mt_shuyeshudu_layout);

		infusionDoseUnits.add("µg/Kg/min");
		infusionDoseUnits.add("mg/Kg/min");
		infusionDoseUnits.add("µg/min");
		infusionDoseUnits.add("mg/min");

		dropCoefficients.add("10");
		dropCoefficients.add("15");
		dropCoefficients.add("20");
		dropCoefficients.add("60");

		onLoadData();

	}

	/** 药物剂量输入 */
	static final class DrugDoseWatcher extends DecimalInputWatcher {
		/**
		 * Each of these watchers only hands its edit field to DecimalInputWatcher; they differ
		 * only in which field they bind.
		 */
		DrugDoseWatcher(MtInfusionSpeedActivity activity) {
			super(activity.drugDoseEdit);
		}
	}

	/** 输注剂量输入 */
	static final class InfusionDoseWatcher extends DecimalInputWatcher {
		InfusionDoseWatcher(MtInfusionSpeedActivity activity) {
			super(activity.infusionDoseEdit);
		}
	}

	/** 配制溶液输入 */
	static final class SolutionWatcher extends DecimalInputWatcher {
		SolutionWatcher(MtInfusionSpeedActivity activity) {
			super(activity.solutionEdit);
		}
	}

	/** 体重输入 */
	static final class WeightWatcher extends DecimalInputWatcher {
		WeightWatcher(MtInfusionSpeedActivity activity) {
			super(activity.weightEdit);
		}
	}

	/** 选中输注剂量单位 */
	static final class UnitSelectCallback implements ListPickerDialog.Callback {
		private final MtInfusionSpeedActivity activity;

		UnitSelectCallback(MtInfusionSpeedActivity activity) {
			this.activity = activity;
		}

		/**
		 * The picked text itself becomes the stored choice, and onClick later compares it with the
		 * strings in infusionDoseUnits.
		 */
		@Override
		public void onPicked(String item) {
			activity.infusionDoseUnitView.setText(item);
		}
	}

	/** 选中点滴系数 */
	static final class DropSelectCallback implements ListPickerDialog.Callback {
		private final MtInfusionSpeedActivity activity;

		DropSelectCallback(MtInfusionSpeedActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onPicked(String item) {
			activity.dropCoefficientView.setText(item);
		}
	}
}
