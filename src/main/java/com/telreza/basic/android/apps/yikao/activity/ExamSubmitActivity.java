/*
 * Shows the result of a submitted exam, with the total, errors, accuracy and minutes from the
 * intent and each number highlighted. Its buttons and the back key answer the launching activity
 * with a "type" extra of "0" (review answers), "1" (question bank) or "2" (back), read in
 * ExamMyExamDetailsActivity.onActivityResult under request 2.
 */
package com.telreza.basic.android.apps.yikao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.telreza.basic.android.R;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;

/**
 * 交卷结果界面
 */
public class ExamSubmitActivity extends Activity implements View.OnClickListener
{

	private int totalCount;
	private int errorCount;
	private int timeMinutes;

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.view_submit_test_look)
		{
			Intent data = new Intent();
			data.putExtra("type", "0");
			setResult(RESULT_OK, data);
		}
		else if (v.getId() == R.id.view_submit_test_home)
		{	
			Intent data = new Intent();
			data.putExtra("type", "1");
			setResult(RESULT_OK, data);
		}
		// Any other clicked view finishes without setting a result, which the caller treats as not
		// OK.
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_yk_submit_test_layout);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		totalCount = getIntent().getIntExtra("total", 0);
		errorCount = getIntent().getIntExtra("error", 0);
		timeMinutes = getIntent().getIntExtra("time", 0);
		TextView totalText = (TextView) findViewById(R.id.view_submit_test_total);
		TextView errorText = (TextView) findViewById(R.id.view_submit_test_error);
		TextView percentText = (TextView) findViewById(R.id.view_submit_test_percent);
		TextView timeText = (TextView) findViewById(R.id.view_submit_test_time);
		findViewById(R.id.view_submit_test_look).setOnClickListener(this);
		findViewById(R.id.view_submit_test_home).setOnClickListener(this);
		String ts = "当前试题总数：" + totalCount + "道";
		String es = "做错试题总数：" + errorCount + "道";
		String ps = "";
		// A zero total would divide by zero, so the rate is fixed at 0.00%.
		if (totalCount == 0)
		{
			ps = "正确率：0.00%";
		}
		else
		{
			// Example: 7 total and 2 errors give 500/7 = 71.428..., rounded half-up to 71.43 and
			// shown as 71.43%; a full score prints as 100.0 because the rate is a double.
			double rate = (totalCount - errorCount) * 100.0 / totalCount;
			rate = new BigDecimal(rate).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			ps = "正确率：" + rate + "%";
		}
		String times = "答题用时：" + timeMinutes + "分钟";
		SpannableString ss1 = new SpannableString(ts);
		// Start 7 skips the seven-character label, including the full-width colon, and end length
		// - 1 leaves out the trailing unit character, so only the number is coloured.
		ss1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_2172ae)), 7, ts.length() - 1,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		SpannableString ss2 = new SpannableString(es);
		ss2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_2172ae)), 7, es.length() - 1,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		SpannableString ss3 = new SpannableString(ps);
		// Starts after the four-character label and runs to the end, so the percent sign is
		// coloured too.
		ss3.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_2172ae)), 4, ps.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		SpannableString ss4 = new SpannableString(times);
		// Skips the five-character label and stops before the two-character minute unit.
		ss4.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_2172ae)), 5, times.length() - 2,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		totalText.setText(ss1);
		errorText.setText(ss2);
		percentText.setText(ss3);
		timeText.setText(ss4);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (event.getRepeatCount() == 0)
			{
				Intent data = new Intent();
				data.putExtra("type", "2");
				setResult(RESULT_OK, data);
				finish();
			}
		}
		// Returns false even after finishing, so the key event is not marked as consumed.
		return false;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// 导入umeng的统计分析
		MobclickAgent.onResume(this);
	}
}
