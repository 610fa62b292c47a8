/*
 * Computes pregnancy timing from a last menstrual period date and a current date, both chosen in
 * date-picker popups. Each picker callback stores its date as a "yyyy-MM-dd" string field and
 * shows it in its text view. The count button checks that both views are filled, parses the two
 * strings, and rejects a last date later than the current one. It then shows the elapsed weeks and
 * days, plus three dates offset 280, 85 and 190 days from the last date. The year, month and day
 * captured in onCreate seed both pickers.
 */
package com.telreza.basic.android.apps.yingyong.activity.mt;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.telreza.basic.android.R;
import com.telreza.basic.android.apps.yingyong.util.DatePickWindow;
import com.telreza.basic.android.util.ActivityUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 孕周计算
 */
@SuppressLint("SimpleDateFormat")
public class MtGestationalWeekActivity extends MtBaseContentActivity {
	
	/** 上次经期日期/当前日期 	*/
	TextView tvLastDate,tvCurrentDate;
	/** 结果显示 */
	private TextView tvResultDate,tvResultWeek,tvResultMid,tvResultLast;
	/** 上次经期日期/当前日期 */
	String lastDate,currentDate;
	/** 计算结果	*/
	private String dueDate,weekText,midDate,lastTermDate;
	
	/** 当前时间 */
	private int currentYear,currentMonth,currentDay;
	
	@Override
	public final void onInitData() {
		super.onInitData();
		
		titleText.setText(R.string.yingyong_mt_gestational_week);
	}
	
	@Override
	public final void onLoadData() {
		super.onLoadData();
		
		tvLastDate = (TextView) findViewById(R.id.activity_yingyong_mt_yunzhou_tv_lastdate_content);
		tvCurrentDate = (TextView) findViewById(R.id.activity_yingyong_mt_yunzhou_tv_currentdate_content);
		
		tvResultDate = (TextView) findViewById(R.id.activity_yingyong_mt_yunzhou_tv_result_date);
		tvResultWeek = (TextView) findViewById(R.id.activity_yingyong_mt_yunzhou_tv_result_week);
		tvResultMid = (TextView) findViewById(R.id.activity_yingyong_mt_yunzhou_tv_result_mid);
		tvResultLast = (TextView) findViewById(R.id.activity_yingyong_mt_yunzhou_tv_result_last);
		
		// Both date rows open a picker through onClick.
		tvLastDate.setOnClickListener(this);
		tvCurrentDate.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.title_btn_left:
			// Closes this screen, then lets ActivityUtils apply its exit transition.
			MtGestationalWeekActivity.this.finish();
			ActivityUtils.finishWithTransition(MtGestationalWeekActivity.this);
			break;
			
			
		case R.id.view_yingyong_mt_content_input_iv_clear:				//清除
			// Only the text views are emptied; lastDate and currentDate keep their old strings.
			// Because the count checks the views first, new picks are needed before those fields
			// are parsed again.
			tvCurrentDate.setText("");
			tvLastDate.setText("");
			
			tvResultDate.setText("");
			tvResultWeek.setText("");
			tvResultMid.setText("");
			tvResultLast.setText("");
			break;
			
		case R.id.view_yingyong_mt_content_result_iv_count:
			// Emptiness is checked on the views, while the parse below uses the lastDate and
			// currentDate fields. The callbacks set field and view together, so a filled view
			// means its field holds a picked date.
			if (TextUtils.isEmpty(tvLastDate.getText().toString())) {
				showToast(R.string.yingyong_mt_yunzhou_qxzmqyjsj);
				
			} else if (TextUtils.isEmpty(tvCurrentDate.getText().toString())) {
				showToast(R.string.yingyong_mt_yunzhou_qxzdqsj);
				
			} else {
				// SimpleDateFormat uses the default time zone, so both parsed dates are local
				// midnights.
				DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				try {
					//上次经历日期
					Date lastDate1 = sdf.parse(lastDate);
					
					//当前日期
					Date currentDate1  = sdf.parse(currentDate);
					
					// Equal dates pass this check and give 0 weeks 0 days.
					if(lastDate1.getTime() > currentDate1.getTime()){	//上次日期 > 当前日期
						showToast(R.string.yingyong_mt_yunzhou_mqyjsjbddydqrq);
					}else{
						// Counts whole days by integer division of the millisecond difference by
						// 86,400,000. For 66 days, weekText reads 9 weeks 3 days (66 / 7 = 9, 66 %
						// 7 = 3), with the unit words taken from string resources.
						long currentWeek = (currentDate1.getTime()-lastDate1.getTime())/(1000*60*60*24);
						
						// The output pattern comes from a string resource, so the format of the
						// result dates follows the localized text.
						SimpleDateFormat simpleDateFormat = new SimpleDateFormat(getString(R.string.yingyong_mt_yunzhou_ynmydr));
						weekText = (int)(currentWeek/7)+getString(R.string.yingyong_mt_yunzhou_week)+(int)(currentWeek%7)+getString(R.string.yingyong_mt_day);
						// Offsets are applied in seconds: the milliseconds are divided by 1000,
						// 280 days (24,192,000 s) are added, and the sum is multiplied back. The
						// division loses nothing because parsed dates fall on whole seconds. The
						// mid and late dates below use 85 and 190 days the same way.
						dueDate = simpleDateFormat.format(new Date(((lastDate1.getTime()/1000)+280*24*3600)*1000));
						midDate = simpleDateFormat.format(new Date(((lastDate1.getTime()/1000)+(85*24*3600))*1000));
						lastTermDate = simpleDateFormat.format(new Date(((lastDate1.getTime()/1000)+(190*24*3600))*1000));
						
						tvResultDate.setText(dueDate);
						tvResultWeek.setText(weekText);
						tvResultMid.setText(midDate);
						tvResultLast.setText(lastTermDate);
						
						
					}
					
				} catch (ParseException e) {
					// An unparsable date only logs the stack trace, and the result views keep what
					// they showed before.
					e.printStackTrace();
				}
			}
			break;
			
		case R.id.activity_yingyong_mt_yunzhou_tv_lastdate_content:		//末次经期
			// Calendar.MONTH is zero-based, so currentMonth + 1 passes the ordinary month number
			// to the picker.
			new DatePickWindow(MtGestationalWeekActivity.this,
					inputLayout.getWidth(), 
					getString(R.string.yingyong_mt_yunzhou_mqyj), 
					"1", 
					new LastDatePickCallback(MtGestationalWeekActivity.this), 
					currentYear,currentMonth+1, currentDay);
			break;
			
		case R.id.activity_yingyong_mt_yunzhou_tv_currentdate_content:		//当前日期
			new DatePickWindow(MtGestationalWeekActivity.this, 
					inputLayout.getWidth(),
					getString(R.string.yingyong_mt_yunzhou_dqrq),
					"1", 
					new CurrentDatePickCallback(MtGestationalWeekActivity.this), 
					currentYear,currentMonth+1, currentDay);
			break;
			
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.activity_yingyong_mt_yunzhou_layout);
		
		// Captured once when the screen is created; both pickers start from this date while the
		// activity lives.
		final Calendar c = Calendar.getInstance();
		currentYear = c.get(Calendar.YEAR); // 当前年
		currentMonth = c.get(Calendar.MONTH);  // 当前月
		currentDay = c.get(Calendar.DAY_OF_MONTH); //获取当前月份的日期号码
		
		onLoadData();
	}

	/** 选中末次月经日期 */
	static final class LastDatePickCallback implements DatePickWindow.Callback {
		private final MtGestationalWeekActivity activity;

		LastDatePickCallback(MtGestationalWeekActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onDatePicked(int year, int month, int day) {
			// Writes a zero-padded year-month-day string so it matches the yyyy-MM-dd pattern that
			// onClick parses.
			activity.lastDate = String.format("%d-%02d-%02d", year, month, day);
			activity.tvLastDate.setText(activity.lastDate);
		}
	}

	/** 选中当前日期 */
	static final class CurrentDatePickCallback implements DatePickWindow.Callback {
		private final MtGestationalWeekActivity activity;

		CurrentDatePickCallback(MtGestationalWeekActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onDatePicked(int year, int month, int day) {
			// Same format as the last-date callback; onClick parses the stored string as the
			// current date.
			activity.currentDate = String.format("%d-%02d-%02d", year, month, day);
			activity.tvCurrentDate.setText(activity.currentDate);
		}
	}
}
