/*
 * Computes body surface area in square meters from height, weight and sex. onLoadData adds the sex
 * radio listener and decimal watchers to the two inputs after the base views are bound. The count
 * button checks both fields, evaluates a linear formula of height and weight with coefficients
 * chosen by sex, and shows the result with two decimals and ㎡. The clear button empties both
 * inputs and the result, and the title back button closes the screen.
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

import java.text.DecimalFormat;

public class MtBodyAreaActivity extends MtBaseContentActivity implements RadioGroup.OnCheckedChangeListener {

    EditText heightInput;
    EditText weightInput;
    private RadioGroup sexGroup;
    private TextView resultView;
    /**
     * "1" means male and "2" female. It starts as male, and any value other than "1" uses the
     * female coefficients.
     */
    private String sexCode = "1";
    private String resultText;

    @Override
    public final void onInitData() {
        super.onInitData();
        titleText.setText(R.string.yingyong_mt_body_area);
    }

    @Override
    public final void onLoadData() {
        super.onLoadData();
        heightInput = (EditText) findViewById(R.id.activity_yingyong_mt_body_area_edt_height_content);
        weightInput = (EditText) findViewById(R.id.activity_yingyong_mt_body_area_edt_weight_content);
        resultView = (TextView) findViewById(R.id.activity_yingyong_mt_body_area_tv_result);
        sexGroup = (RadioGroup) findViewById(R.id.activity_yingyong_mt_body_area_rg_sex);
        sexGroup.setOnCheckedChangeListener(this);
        heightInput.addTextChangedListener(new BodyAreaHeightWatcher(this));
        weightInput.addTextChangedListener(new BodyAreaWeightWatcher(this));
    }
    
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // This only records sexCode; the shown result is not recomputed until count is pressed
        // again.
        switch(checkedId) {
        case R.id.activity_yingyong_mt_body_area_sex_male:
            sexCode = "1";
            break;
            
        case R.id.activity_yingyong_mt_body_area_sex_female:
            sexCode = "2";
            break;
            
        default:
            break;
        }
    }
    
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.title_btn_left:
            AppUtils.hideKeyboard(this);
            finish();
            ActivityUtils.finishAnimated(this);
            break;
        case R.id.view_yingyong_mt_content_input_iv_clear:
            AppUtils.hideKeyboard(this);
            heightInput.setText("");
            weightInput.setText("");
            resultView.setText("");
            break;
        case R.id.view_yingyong_mt_content_result_iv_count:
            AppUtils.hideKeyboard(this);
            // Empty text or a lone "." is refused because Double.valueOf cannot parse either.
            // Height is checked first, so when both fields are missing the user is only prompted
            // for height.
            if(TextUtils.isEmpty(heightInput.getText().toString()) || heightInput.getText().toString().equals(".")) {
                showToast(R.string.yingyong_mt_qsrsg);
            }else if(TextUtils.isEmpty(weightInput.getText().toString()) || weightInput.getText().toString().equals(".")) {
                showToast(R.string.yingyong_mt_qsrtz);
            }else {
                DecimalFormat decimalFormat = new DecimalFormat("0.00");
                double height = Double.valueOf(heightInput.getText().toString());
                double weight = Double.valueOf(weightInput.getText().toString());
                if(sexCode.equals("1")) {
                    // Worked example, male, height 170, weight 60: 0.00607 × 170 + 0.0127 × 60 −
                    // 0.0698 = 1.0319 + 0.762 − 0.0698 = 1.7241, shown as "1.72㎡".
                    resultText = decimalFormat.format((0.00607 * height) + (0.0127 * weight) - 0.0698);
                }else {
                    resultText = decimalFormat.format((0.00586 * height) + (0.0126 * weight) - 0.0461);
                }
                resultView.setText(resultText+"㎡");
            }
            
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated before onLoadData so that the ids it looks up exist.
        inflateContent(R.layout.activity_yingyong_mt_body_area_layout);
        onLoadData();
    }
    

    /** 身高输入 */
    static final class BodyAreaHeightWatcher extends DecimalInputWatcher {
        BodyAreaHeightWatcher(MtBodyAreaActivity activity) {
            // heightInput must already be found; onLoadData looks it up just before it creates
            // this watcher.
            super(activity.heightInput);
        }
    }

    /** 体重输入 */
    static final class BodyAreaWeightWatcher extends DecimalInputWatcher {
        BodyAreaWeightWatcher(MtBodyAreaActivity activity) {
            super(activity.weightInput);
        }
    }
}
