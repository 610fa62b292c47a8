/*
 * Computes a sodium supplement amount from body weight, a measured sodium value, sex and a chosen
 * supplement form. The form comes from a list dialog fed by the yingyongMedicalToolAddNa string
 * array; its callback shows the picked text, and setNaType maps that text to naType. The sex radio
 * group keeps sexCode. The count button validates the three inputs, then evaluates (142 - sodium)
 * × weight × a factor chosen by naType and sex, and formats the result to three decimals with one
 * unit per form. The clear button empties the inputs and the result.
 */
package com.telreza.basic.android.apps.yingyong.activity.mt;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telreza.basic.android.R;
import com.telreza.basic.android.util.ActivityUtils;
import com.telreza.basic.android.util.AppUtils;
import com.telreza.basic.android.apps.yingyong.util.ListPickerDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MtAddNaActivity extends MtBaseContentActivity implements RadioGroup.OnCheckedChangeListener {

    EditText weightInput;
    EditText naInput;
    private RadioGroup sexGroup;
    TextView styleText;
    private TextView resultView;
    private double weightValue;
    private double naValue;
    private double doseValue;
    /**
     * "1" means the male radio button and "2" the female one. It starts as "1" before any radio
     * change, and any value other than "1" takes the female factor.
     */
    private String sexCode = "1";

    /**
     * onCreate replaces this with the resource string array before onLoadData runs, and each style
     * click hands it to the dialog.
     */
    private List<String> styleNames = new ArrayList<String>();
    private String doseText;
    /**
     * Stays 0 until a style is picked. The count branch only reaches the formula once styleText is
     * non-empty, and only the picker callback, which also sets this field, fills styleText.
     */
    int naType; // 0:克

    // Maps the picked supplement style text to its calculation type
    static void setNaType(MtAddNaActivity activity, String style) {
        // An empty style, or text that matches none of the five strings, leaves naType unchanged,
        // so the previous pick's type remains.
        if (!TextUtils.isEmpty(style)) {
            if (style.equals(activity.getString(R.string.yingyong_mt_addna_nacl))) {
                activity.naType = 0;
            } else if (style.equals(activity.getString(R.string.yingyong_mt_addna_najia))) {
                activity.naType = 1;
            } else if (style.equals(activity.getString(R.string.yingyong_mt_addna_slys))) {
                activity.naType = 2;
            } else if (style.equals(activity.getString(R.string.yingyong_mt_addna_3nacl))) {
                activity.naType = 3;
            } else if (style.equals(activity.getString(R.string.yingyong_mt_addna_5nacl))) {
                activity.naType = 4;
            }
        }
    }
    
    @Override
    public final void onInitData() {
        super.onInitData();
        titleText.setText(R.string.yingyong_mt_add_na);
    }

    @Override
    public final void onLoadData() {
        super.onLoadData();
        weightInput = (EditText) findViewById(R.id.activity_yingyong_mt_add_na_edt_weight_content);
        naInput = (EditText) findViewById(R.id.activity_yingyong_mt_add_na_edt_na_content);
        sexGroup = (RadioGroup) findViewById(R.id.activity_yingyong_mt_add_na_rg_sex);
        styleText = (TextView) findViewById(R.id.activity_yingyong_mt_add_na_tv_style_content);
        resultView = (TextView) findViewById(R.id.activity_yingyong_mt_add_na_tv_result);
        styleText.setOnClickListener(this);
        sexGroup.setOnCheckedChangeListener(this);
        // Each watcher reads its field from the activity, so weightInput and naInput must be
        // assigned above before these lines run.
        weightInput.addTextChangedListener(new AddNaWeightWatcher(this));
        naInput.addTextChangedListener(new AddNaNaWatcher(this));
        
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        AppUtils.hideKeyboard(this);
        switch (checkedId) {
        case R.id.activity_yingyong_mt_add_na_sex_male:
            sexCode = "1";
            break;

        case R.id.activity_yingyong_mt_add_na_sex_female:
            sexCode = "2";
            break;

        default:
            break;
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.activity_yingyong_mt_add_na_tv_style_content:
            AppUtils.hideKeyboard(this);
            // The list width comes from the base class inputText, which is set only once
            // super.onLoadData has run. The chosen text comes back through StylePickCallback.
            new ListPickerDialog(this, super.inputText.getWidth(), "补钠方式", styleNames, new StylePickCallback(this));
            break;
        case R.id.view_yingyong_mt_content_input_iv_clear:
            AppUtils.hideKeyboard(this);
            // Clearing styleText does not reset naType, but the empty style blocks the next count
            // until a new style is picked.
            naInput.setText("");
            weightInput.setText("");
            styleText.setText("");
            resultView.setText("");
            break;
        case R.id.view_yingyong_mt_content_result_iv_count:
            AppUtils.hideKeyboard(this);
            boolean isInputOk = false;
            // A lone "." is refused along with empty text because Double.valueOf(".") throws
            // NumberFormatException. The checks stop at the first missing field, so only one toast
            // shows.
            if (TextUtils.isEmpty(weightInput.getText().toString()) || weightInput.getText().toString().equals(".")) {
                showToast(getString(R.string.yingyong_mt_qsrtz));
            } else if (TextUtils.isEmpty(naInput.getText().toString()) || naInput.getText().toString().equals(".")) {
                showToast(getString(R.string.yingyong_mt_addna_qsrxn));
            } else if (TextUtils.isEmpty(styleText.getText().toString())) {
                showToast(getString(R.string.yingyong_mt_addna_qsrbnfs));
            } else {
                isInputOk = true;
            }
            
            if(isInputOk) {
                int type = naType;
                // "0.000" always prints three decimals, and DecimalFormat rounds half-even by
                // default.
                DecimalFormat decimalFormat = new DecimalFormat("0.000");
                naValue = Double.valueOf(naInput.getText().toString());
                weightValue = Double.valueOf(weightInput.getText().toString());
                switch(type) {
                case 0:
                    if(sexCode.equals("1")) {
                        // Worked example for type 0, male, sodium 130, weight 60: (142 - 130) × 60
                        // × 0.035 = 12 × 60 × 0.035 = 25.2, shown as "25.200g".
                        doseValue = (142 - naValue) * weightValue * 0.035d;
                    }else {
                        doseValue = (142 - naValue) * weightValue * 0.029d;
                    }
                    doseText = decimalFormat.format(doseValue);
                    resultView.setText(doseText+"g");
                    break;
                case 1:
                    // Types 1 to 4 keep the same (142 - sodium) × weight product and change only
                    // the male and female factors and the unit: mmol for type 1, ml for types 2 to
                    // 4.
                    if(sexCode.equals("1")) {
                        doseValue = (142 - naValue) * weightValue * 0.6d;
                    }else {
                        doseValue = (142 - naValue) * weightValue * 0.5d;
                    }
                    doseText = decimalFormat.format(doseValue);
                    resultView.setText(doseText+"mmol");
                    break;
                case 2:
                    if(sexCode.equals("1")) {
                        doseValue = (142 - naValue) * weightValue * 3.896d;
                    }else {
                        doseValue = (142 - naValue) * weightValue * 3.247d;
                    }
                    doseText = decimalFormat.format(doseValue);
                    resultView.setText(doseText+"ml");
                    break;
                case 3:
                    if(sexCode.equals("1")) {
                        doseValue = (142 - naValue) * weightValue * 1.169d;
                    }else {
                        doseValue = (142 - naValue) * weightValue * 0.974d;
                    }
                    doseText = decimalFormat.format(doseValue);
                    resultView.setText(doseText+"ml");
                    break;
                case 4:
                    if(sexCode.equals("1")) {
                        doseValue = (142 - naValue) * weightValue * 0.701d;
                    }else {
                        doseValue = (142 - naValue) * weightValue * 0.584d;
                    }
                    doseText = decimalFormat.format(doseValue);
                    resultView.setText(doseText+"ml");
                    break;
                }
            }
            break;
        case R.id.title_btn_left:
            AppUtils.hideKeyboard(this);
            finish();
            ActivityUtils.finishAnimated(this);
            break;

        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.activity_yingyong_mt_add_na_layout);
        // Arrays.asList gives a fixed-size list backed by the resource array. It replaces the
        // empty ArrayList before onLoadData wires the style click.
        styleNames = Arrays.asList(getResources().getStringArray(R.array.yingyongMedicalToolAddNa));
        onLoadData();
    }

    /** 体重输入 */
    static final class AddNaWeightWatcher extends DecimalInputWatcher {
        /**
         * Passes the activity's weightInput to DecimalInputWatcher, so the watcher must be built
         * after onLoadData has found that field.
         */
        AddNaWeightWatcher(MtAddNaActivity activity) {
            super(activity.weightInput);
        }
    }

    /** 血钠输入 */
    static final class AddNaNaWatcher extends DecimalInputWatcher {
        AddNaNaWatcher(MtAddNaActivity activity) {
            super(activity.naInput);
        }
    }

    /** 选中补钠方式 */
    static final class StylePickCallback implements ListPickerDialog.Callback {
        private final MtAddNaActivity activity;

        StylePickCallback(MtAddNaActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPicked(String item) {
            // Showing the text also satisfies the empty-style check in the count branch; setNaType
            // then brings naType in line with the same text.
            activity.styleText.setText(item);
            setNaType(activity, item);
        }
    }
}
