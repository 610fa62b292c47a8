/*
 * Computes a dose in milligrams from age, weight, the blood input, sex and an AUC value picked
 * from a fixed list. onCreate fills the AUC options 5 to 10 before onLoadData binds the inputs,
 * the sex group and the AUC text view to this activity. The count button validates all four values
 * in order, then evaluates ((140 − age) × weight × sex factor / blood + 25) × AUC and shows the
 * result with two decimals and mg. The clear button empties every field.
 */
package com.telreza.basic.android.apps.yingyong.activity.mt;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telreza.basic.android.R;
import com.telreza.basic.android.util.AppUtils;
import com.telreza.basic.android.apps.yingyong.util.ListPickerDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MtCarboplatinDoseActivity extends MtBaseContentActivity implements RadioGroup.OnCheckedChangeListener {

    EditText ageInput;
    EditText weightInput;
    EditText bloodInput;
    TextView aucView;
    private TextView resultView;
    private RadioGroup sexGroup;
    private String resultText;
    /**
     * "1" means male and "2" female. The factor 1.23 is used only for "1"; any other value gets
     * 1.03.
     */
    private String sexCode = "1";
    /**
     * onCreate fills this with "5" to "10". These strings are the only values the picker can put
     * into aucView, which is why the count branch can parse aucView with Double.valueOf.
     */
    private List<String> aucOptions = new ArrayList<String>();
    
    @Override
    public final void onInitData() {
        super.onInitData();
        titleText.setText(R.string.yingyong_mt_carboplatin_dose);
    }

    @Override
    public final void onLoadData() {
        super.onLoadData();
        ageInput = (EditText) findViewById(R.id.activity_yingyong_mt_kabojiliang_edt_age_content);
        weightInput = (EditText) findViewById(R.id.activity_yingyong_mt_kabojiliang_edt_weight_content);
        bloodInput = (EditText) findViewById(R.id.activity_yingyong_mt_kabojiliang_edt_blood_content);
        aucView = (TextView) findViewById(R.id.activity_yingyong_mt_kabojiliang_tv_auc_content);
        resultView = (TextView) findViewById(R.id.activity_yingyong_mt_kabojiliang_tv_result);
        sexGroup = (RadioGroup) findViewById(R.id.activity_yingyong_mt_kabojiliang_rg_sex);
        sexGroup.setOnCheckedChangeListener(this);
        // Clicks on aucView reach this activity's onClick, which opens the AUC picker.
        aucView.setOnClickListener(this);
        ageInput.addTextChangedListener(new CarboAgeWatcher(this));
        weightInput.addTextChangedListener(new CarboWeightWatcher(this));
        bloodInput.addTextChangedListener(new CarboBloodWatcher(this));
        
    }
    
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        AppUtils.hideKeyboard(this);
        switch(checkedId) {
        case R.id.activity_yingyong_mt_kabojiliang_sex_male:
            sexCode = "1";
            break;
            
        case R.id.activity_yingyong_mt_kabojiliang_sex_female:
            sexCode = "2";
            break;
            
        default:
            break;
        }
    }
    
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.activity_yingyong_mt_kabojiliang_tv_auc_content:
            AppUtils.hideKeyboard(this);
            // The width comes from the base inputText, which super.onLoadData binds.
            // AucPickCallback writes the chosen value into aucView.
            new ListPickerDialog(this, super.inputText.getWidth(), "AUC(mg/mL/min)", aucOptions, new AucPickCallback(this));
            break;
        case R.id.view_yingyong_mt_content_input_iv_clear:
            AppUtils.hideKeyboard(this);
            ageInput.setText("");
            weightInput.setText("");
            bloodInput.setText("");
            // Clearing aucView to "" makes the AUC check below fail until a new value is picked.
            aucView.setText("");
            resultView.setText("");
            break;
        case R.id.view_yingyong_mt_content_result_iv_count:
            AppUtils.hideKeyboard(this);
            boolean isInputOk = false;
            // Age is checked for emptiness and for a lone "." as the other fields are.
            if(TextUtils.isEmpty(ageInput.getText().toString()) || ageInput.getText().toString().equals(".")) {
                showToast(R.string.yingyong_mt_qsrnl);
            }else if(TextUtils.isEmpty(weightInput.getText().toString()) || weightInput.getText().toString().equals(".")) {
                showToast(R.string.yingyong_mt_qsrtz);
            }else if(TextUtils.isEmpty(bloodInput.getText().toString()) || bloodInput.getText().toString().equals(".")) {
                showToast(R.string.yingyong_mt_kabojiliang_qsrxjg);
            }else if(TextUtils.isEmpty(aucView.getText().toString())) {
                showToast(R.string.yingyong_mt_kabojiliang_qxzauc);
            } else {
                isInputOk = true;
            }
            
            if(isInputOk) {
                DecimalFormat decimalFormat = new DecimalFormat("0.00");
                double age = Double.valueOf(ageInput.getText().toString());
                double weight = Double.valueOf(weightInput.getText().toString());
                double blood = Double.valueOf(bloodInput.getText().toString());
                double auc = Double.valueOf(aucView.getText().toString());
                if(sexCode.equals("1")) {
                    // Worked example, male, age 60, weight 60, blood 80, AUC 5: (140 − 60) × (60 ×
                    // 1.23) = 80 × 73.8 = 5904; ÷ 80 = 73.8; + 25 = 98.8; × 5 = 494, shown as
                    // "494.00mg". Multiplication and division run left to right, so the product is
                    // formed before it is divided by blood.
                    resultText = decimalFormat.format((((140 - age) * (weight * 1.23d) / blood) + 25) * auc);
                }else {
                    resultText = decimalFormat.format((((140 - age) * (weight * 1.03d) / blood) + 25) * auc);
                }
                resultView.setText(resultText+"mg");
            }
            break;
        case R.id.title_btn_left:
            AppUtils.hideKeyboard(this);
            // The title back button here calls exitApp, as the tool list does, where the other
            // calculators shown call finish.
            super.exitApp();
            break;

        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.activity_yingyong_mt_kabojiliang_layout);
        // The options are added before onLoadData, into the empty list this instance was created
        // with.
        aucOptions.add("5");
        aucOptions.add("6");
        aucOptions.add("7");
        aucOptions.add("8");
        aucOptions.add("9");
        aucOptions.add("10");
        onLoadData();
    }

    /** 年龄输入 */
    static final class CarboAgeWatcher extends DecimalInputWatcher {
        CarboAgeWatcher(MtCarboplatinDoseActivity activity) {
            // ageInput must already be found, so this watcher is only built in onLoadData after
            // the lookups.
            super(activity.ageInput);
        }
    }

    /** 体重输入 */
    static final class CarboWeightWatcher extends DecimalInputWatcher {
        CarboWeightWatcher(MtCarboplatinDoseActivity activity) {
            super(activity.weightInput);
        }
    }

    /** 血肌酐输入 */
    static final class CarboBloodWatcher extends DecimalInputWatcher {
        CarboBloodWatcher(MtCarboplatinDoseActivity activity) {
            super(activity.bloodInput);
        }
    }

    /** 选中AUC */
    static final class AucPickCallback implements ListPickerDialog.Callback {
        private final MtCarboplatinDoseActivity activity;

        AucPickCallback(MtCarboplatinDoseActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPicked(String item) {
            // This only sets the text; the dose is computed when count is pressed.
            activity.aucView.setText(item);
        }
    }
}
