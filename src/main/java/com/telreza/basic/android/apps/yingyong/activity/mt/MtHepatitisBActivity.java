/*
 * Interprets a hepatitis B five-marker panel. Five radio groups each record one marker (HBsAg,
 * HBsAb, HBeAg, HBeAb, HBcAb) as positive "1" or negative "2" in its own field, with "" meaning
 * not yet chosen. The count button refuses until all five are set. It then tests the five values
 * in that fixed order against a chain of patterns: the first match picks the string resource shown
 * in tvResult, and unmatched combinations fall to a final default text. The clear button unchecks
 * every group, empties the fields and restores the text shown at load.
 */
package com.telreza.basic.android.apps.yingyong.activity.mt;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telreza.basic.android.R;
import com.telreza.basic.android.util.AppUtils;

/**
 * 乙肝
 */
public class MtHepatitisBActivity extends MtBaseContentActivity implements RadioGroup.OnCheckedChangeListener {
	
	/** 选项值	*/
	//阴性
	private static final String dataNbiu = "2";
	//阳性
	private static final String dataYbiu = "1";
	
	/** HBsAg结果值 */
	private String hbsAgResult = "";
	/** HBsAb结果值 */
	private String hbsAbResult = "";
	/** HBeAg结果值 */
	private String hbeAgResult = "";
	/** HBeAb结果值 */
	private String hbeAbResult = "";
	/** HBcAb结果值 */
	private String hbcAbResult = "";
	
	/** 结果文本 */
	private String resultText = "";
	
	/** 各项选择 */
	private RadioGroup rgHBcAb,rgHBeAb,rgHBeAg,rgHBsAb,rgHBsAg;
	/** 结果 */
	private TextView tvResult;
	
	@Override
	public final void onInitData() {
		super.onInitData();
		
		titleText.setText(R.string.yingyong_mt_hepatitis_b);
	}
	
	@Override
	public final void onLoadData() {
		super.onLoadData();
		rgHBcAb = (RadioGroup) findViewById(R.id.activity_yingyong_mt_hepatitis_b_rg_HBcAb);
		rgHBeAb = (RadioGroup) findViewById(R.id.activity_yingyong_mt_hepatitis_b_rg_HBeAb);
		rgHBeAg = (RadioGroup) findViewById(R.id.activity_yingyong_mt_hepatitis_b_rg_HBeAg);
		rgHBsAb = (RadioGroup) findViewById(R.id.activity_yingyong_mt_hepatitis_b_rg_HBsAb);
		rgHBsAg = (RadioGroup) findViewById(R.id.activity_yingyong_mt_hepatitis_b_rg_HBsAg);
		
		tvResult = (TextView) findViewById(R.id.activity_yingyong_mt_hepatitis_b_tv_result);
		
		// Seeds the result view with the same text that the clear button restores, so a fresh
		// screen and a cleared one look alike.
		AppUtils.setTextValue(tvResult,getString(R.string.yingyong_mt_yigan_lcbx));
		
		// One listener serves all five groups. onCheckedChanged tells them apart by the checked
		// button id alone and ignores the group argument.
		rgHBcAb.setOnCheckedChangeListener(MtHepatitisBActivity.this);
		rgHBeAb.setOnCheckedChangeListener(MtHepatitisBActivity.this);
		rgHBeAg.setOnCheckedChangeListener(MtHepatitisBActivity.this);
		rgHBsAb.setOnCheckedChangeListener(MtHepatitisBActivity.this);
		rgHBsAg.setOnCheckedChangeListener(MtHepatitisBActivity.this);
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The button ids differ across groups, so one id identifies both the marker and its value.
		// RadioGroup.clearCheck reports checkedId -1, which falls to default and leaves the field
		// as it was.
		switch (checkedId) {
		case R.id.activity_yingyong_mt_hepatitis_b_HBsAg_right:			//HBsAg 阳性
			hbsAgResult = dataYbiu;
			break;
			
		case R.id.activity_yingyong_mt_hepatitis_b_HBsAg_negative:		//HBsAg 阴性
			hbsAgResult = dataNbiu;
			break;
			
		case R.id.activity_yingyong_mt_hepatitis_b_HBsAb_right:			//HBsAb 阳性
			hbsAbResult = dataYbiu;
			break;
			
		case R.id.activity_yingyong_mt_hepatitis_b_HBsAb_negative:		//HBsAb 阴性
			hbsAbResult = dataNbiu;
			break;
			
		case R.id.activity_yingyong_mt_hepatitis_b_HBeAg_right:			//HBeAg 阳性
			hbeAgResult = dataYbiu;
			break;
			
		case R.id.activity_yingyong_mt_hepatitis_b_HBeAg_negative:		//HBeAg 阴性
			hbeAgResult = dataNbiu;
			break;
			
		case R.id.activity_yingyong_mt_hepatitis_b_HBeAb_right:			//HBeAb 阳性
			hbeAbResult = dataYbiu;
			break;
			
		case R.id.activity_yingyong_mt_hepatitis_b_HBeAb_negative:		//HBeAb 阴性
			hbeAbResult = dataNbiu;
			break;
			
		case R.id.activity_yingyong_mt_hepatitis_b_HBcAb_right:			//HBcAb 阳性
			hbcAbResult = dataYbiu;
			break;
			
		case R.id.activity_yingyong_mt_hepatitis_b_HBcAb_negative:		//HBcAb 阴性
			hbcAbResult = dataNbiu;
			break;
			
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.title_btn_left://返回
			super.exitApp();
			break;
			
		case R.id.view_yingyong_mt_content_input_iv_clear:
			// Because clearCheck reaches the listener with -1 and that sets nothing, each field is
			// emptied here by hand right after its group is cleared.
			rgHBcAb.clearCheck();
			hbcAbResult = "";
			
			rgHBeAb.clearCheck();
			hbeAbResult = "";
			
			rgHBeAg.clearCheck();
			hbeAgResult = "";
			
			rgHBsAb.clearCheck();
			hbsAbResult = "";
			
			rgHBsAg.clearCheck();
			hbsAgResult = "";
			
			// resultText is reset together with the view so that both hold the load-time text.
			resultText = getString(R.string.yingyong_mt_yigan_lcbx);
			
			AppUtils.setTextValue(tvResult, resultText);
			break;
			
		case R.id.view_yingyong_mt_content_result_iv_count:			// 计算
			// Validation follows the same marker order as the patterns below, and only the first
			// missing marker gets a toast.
			boolean isCountOk = true;
			
			if (TextUtils.isEmpty(hbsAgResult)){
				showToast(R.string.yingyong_mt_yigan_qxzhbsag);
				isCountOk = false;
				
			} else if (TextUtils.isEmpty(hbsAbResult)){
				showToast(R.string.yingyong_mt_yigan_qxzhbsab);
				isCountOk = false;
				
			} else if (TextUtils.isEmpty(hbeAgResult)) {
				showToast(R.string.yingyong_mt_yigan_qxzhbeag);
				isCountOk = false;
				
			} else if (TextUtils.isEmpty(hbeAbResult)){
				showToast(R.string.yingyong_mt_yigan_qxzhbeab);
				isCountOk = false;
				
			} else if (TextUtils.isEmpty(hbcAbResult)) {
				showToast(R.string.yingyong_mt_yigan_qxzhbcab);
				isCountOk = false;
			}
			
			if(isCountOk){
				// Patterns read as (HBsAg, HBsAb, HBeAg, HBeAb, HBcAb); this first one is (+, -,
				// -, -, -) and shows yingyong_mt_yigan_01. Branches are tested from top to bottom
				// and the first full match wins, so a new pattern placed below a branch that
				// already matches it would never be reached.
				if(hbsAgResult.equals(dataYbiu) && hbsAbResult.equals(dataNbiu) && hbeAgResult.equals(dataNbiu) && hbeAbResult.equals(dataNbiu) && hbcAbResult.equals(dataNbiu)){
					resultText = getString(R.string.yingyong_mt_yigan_01);
					AppUtils.setTextValue(tvResult, resultText);
					
				}else if(hbsAgResult.equals(dataYbiu) && hbsAbResult.equals(dataNbiu) && hbeAgResult.equals(dataNbiu) && hbeAbResult.equals(dataYbiu) && hbcAbResult.equals(dataNbiu)){
					resultText = getString(R.string.yingyong_mt_yigan_02);
	                AppUtils.setTextValue(tvResult, resultText);
					
				}else if(hbsAgResult.equals(dataYbiu) && hbsAbResult.equals(dataNbiu) && hbeAgResult.equals(dataYbiu) && hbeAbResult.equals(dataNbiu) && hbcAbResult.equals(dataNbiu)){
					resultText = getString(R.string.yingyong_mt_yigan_03);
	                AppUtils.setTextValue(tvResult, resultText);
					
				}else if(hbsAgResult.equals(dataYbiu) && hbsAbResult.equals(dataNbiu) && hbeAgResult.equals(dataYbiu) && hbeAbResult.equals(dataYbiu) && hbcAbResult.equals(dataYbiu)){
					resultText = getString(R.string.yingyong_mt_yigan_04);
	                AppUtils.setTextValue(tvResult, resultText);
					
				}else if(hbsAgResult.equals(dataYbiu) && hbsAbResult.equals(dataYbiu) && hbeAgResult.equals(dataNbiu) && hbeAbResult.equals(dataNbiu) && hbcAbResult.equals(dataNbiu)){
					resultText = getString(R.string.yingyong_mt_yigan_05);
	                AppUtils.setTextValue(tvResult, resultText);
					
				}else if(hbsAgResult.equals(dataYbiu) && hbsAbResult.equals(dataYbiu) && hbeAgResult.equals(dataNbiu) && hbeAbResult.equals(dataNbiu) && hbcAbResult.equals(dataYbiu)){
					resultText = getString(R.string.yingyong_mt_yigan_06);
	                AppUtils.setTextValue(tvResult, resultText);
					
				}else if(hbsAgResult.equals(dataYbiu) && hbsAbResult.equals(dataYbiu) && hbeAgResult.equals(dataNbiu) && hbsAbResult.equals(dataYbiu) && hbcAbResult.equals(dataNbiu)){
					resultText = getString(R.string.yingyong_mt_yigan_07);
	                AppUtils.setTextValue(tvResult, resultText);
					
				}else if(hbsAgResult.equals(dataYbiu) && hbsAbResult.equals(dataYbiu) && hbeAgResult.equals(dataNbiu) && hbeAbResult.equals(dataYbiu) && hbcAbResult.equals(dataYbiu)){
					resultText = getString(R.string.yingyong_mt_yigan_07);
	                AppUtils.setTextValue(tvResult, resultText);
					
				}else if(hbsAgResult.equals(dataYbiu) && hbsAbResult.equals(dataYbiu) && hbeAgResult.equals(dataYbiu) && hbeAbResult.equals(dataNbiu) && hbcAbResult.equals(dataYbiu)){
					resultText = getString(R.string.yingyong_mt_yigan_08);
	                AppUtils.setTextValue(tvResult, resultText);
					
				}else if(hbsAgResult.equals(dataNbiu) && hbsAbResult.equals(dataNbiu) && hbeAgResult.equals(dataYbiu) && hbeAbResult.equals(dataNbiu) && hbcAbResult.equals(dataNbiu)){
					resultText = getString(R.string.yingyong_mt_yigan_09);
	                AppUtils.setTextValue(tvResult, resultText);
					
				}else if(hbsAgResult.equals(dataNbiu) && hbsAbResult.equals(dataNbiu) && hbeAgResult.equals(dataYbiu) && hbeAbResult.equals(dataNbiu) && hbcAbResult.equals(dataYbiu)){
					resultText = getString(R.string.yingyong_mt_yigan_10);
	                AppUtils.setTextValue(tvResult, resultText);
					
				}else if(hbsAgResult.equals(dataNbiu) && hbsAbResult.equals(dataNbiu) && hbeAgResult.equals(dataYbiu) && hbeAbResult.equals(dataYbiu) && hbcAbResult.equals(dataYbiu)){
					resultText = getString(R.string.yingyong_mt_yigan_11);
	                AppUtils.setTextValue(tvResult, resultText);
					
				}else if(hbsAgResult.equals(dataNbiu) && hbsAbResult.equals(dataYbiu) && hbeAgResult.equals(dataNbiu) && hbeAbResult.equals(dataYbiu) && hbcAbResult.equals(dataNbiu)){
					resultText = getString(R.string.yingyong_mt_yigan_12);
	                AppUtils.setTextValue(tvResult, resultText);
					
				}else if(hbsAgResult.equals(dataNbiu) && hbsAbResult.equals(dataYbiu) && hbeAgResult.equals(dataYbiu) && hbeAbResult.equals(dataNbiu) && hbcAbResult.equals(dataNbiu)){
					resultText = getString(R.string.yingyong_mt_yigan_13);
	                AppUtils.setTextValue(tvResult, resultText);
					
				}else if(hbsAgResult.equals(dataNbiu) && hbsAbResult.equals(dataYbiu) && hbeAgResult.equals(dataYbiu) && hbeAbResult.equals(dataNbiu) && hbcAbResult.equals(dataYbiu)){
					resultText = getString(R.string.yingyong_mt_yigan_13)+"。";
	                AppUtils.setTextValue(tvResult, resultText);
					
				}else if(hbsAgResult.equals(dataNbiu) && hbsAbResult.equals(dataNbiu) && hbeAgResult.equals(dataNbiu) && hbeAbResult.equals(dataYbiu) && hbcAbResult.equals(dataNbiu)){
					resultText = getString(R.string.yingyong_mt_yigan_14);
	                AppUtils.setTextValue(tvResult, resultText);
					
				}else if(hbsAgResult.equals(dataYbiu) && hbsAbResult.equals(dataYbiu) && hbeAgResult.equals(dataYbiu) && hbeAbResult.equals(dataYbiu) && hbcAbResult.equals(dataYbiu)){
					resultText = getString(R.string.yingyong_mt_yigan_15);
	                AppUtils.setTextValue(tvResult, resultText);
					
				}else if(hbsAgResult.equals(dataNbiu) && hbsAbResult.equals(dataNbiu) && hbeAgResult.equals(dataNbiu) && hbeAbResult.equals(dataNbiu) && hbcAbResult.equals(dataNbiu)){
					resultText = getString(R.string.yingyong_mt_yigan_16);
	                AppUtils.setTextValue(tvResult, resultText);
					
				}else if(hbsAgResult.equals(dataNbiu) && hbsAbResult.equals(dataNbiu) && hbeAgResult.equals(dataNbiu) && hbeAbResult.equals(dataNbiu) && hbcAbResult.equals(dataYbiu)){
					resultText = getString(R.string.yingyong_mt_yigan_17);
	                AppUtils.setTextValue(tvResult, resultText);
					
				}else if(hbsAgResult.equals(dataNbiu) && hbsAbResult.equals(dataNbiu) && hbeAgResult.equals(dataNbiu) && hbeAbResult.equals(dataYbiu) && hbcAbResult.equals(dataYbiu)){
					resultText = getString(R.string.yingyong_mt_yigan_18);
	                AppUtils.setTextValue(tvResult, resultText);
					
				}else if(hbsAgResult.equals(dataNbiu) && hbsAbResult.equals(dataYbiu) && hbeAgResult.equals(dataNbiu) && hbeAbResult.equals(dataNbiu) && hbcAbResult.equals(dataNbiu)){
					resultText = getString(R.string.yingyong_mt_yigan_19);
	                AppUtils.setTextValue(tvResult, resultText);
					
				}else if(hbsAgResult.equals(dataNbiu) && hbsAbResult.equals(dataYbiu) && hbeAgResult.equals(dataNbiu) && hbeAbResult.equals(dataYbiu) && hbcAbResult.equals(dataYbiu)){
					resultText = getString(R.string.yingyong_mt_yigan_20);
	                AppUtils.setTextValue(tvResult, resultText);
					
				}else if(hbsAgResult.equals(dataYbiu) && hbsAbResult.equals(dataNbiu) && hbeAgResult.equals(dataNbiu) && hbeAbResult.equals(dataNbiu) && hbcAbResult.equals(dataYbiu)){
					resultText = getString(R.string.yingyong_mt_yigan_21);
	                AppUtils.setTextValue(tvResult, resultText);
					
				}else if(hbsAgResult.equals(dataNbiu) && hbsAbResult.equals(dataYbiu) && hbeAgResult.equals(dataNbiu) && hbeAbResult.equals(dataNbiu) && hbcAbResult.equals(dataYbiu)){
					resultText = getString(R.string.yingyong_mt_yigan_22);
	                AppUtils.setTextValue(tvResult, resultText);
					
				}else if(hbsAgResult.equals(dataYbiu) && hbsAbResult.equals(dataNbiu) && hbeAgResult.equals(dataNbiu) && hbeAbResult.equals(dataYbiu) && hbcAbResult.equals(dataYbiu)){
					resultText = getString(R.string.yingyong_mt_yigan_23);
	                AppUtils.setTextValue(tvResult, resultText);
					
				}else if(hbsAgResult.equals(dataYbiu) && hbsAbResult.equals(dataNbiu) && hbeAgResult.equals(dataYbiu) && hbeAbResult.equals(dataNbiu) && hbcAbResult.equals(dataYbiu)){
					resultText = getString(R.string.yingyong_mt_yigan_24);
	                AppUtils.setTextValue(tvResult, resultText);
					
				}else{
					resultText = getString(R.string.yingyong_mt_yigan_25);
	                AppUtils.setTextValue(tvResult, resultText);
				}
			}
			
			break;
			
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be inflated before onLoadData looks up the radio groups and the result
		// view in it.
		inflateContent(R.layout.activity_yingyong_mt_hepatitis_b_layout);
		
		onLoadData();
	}
}
