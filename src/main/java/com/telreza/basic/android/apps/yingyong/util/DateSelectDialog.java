/*
 * Shows a title-less dialog around the platform DatePicker as soon as it is constructed. Both
 * buttons close it, but only OK reports the picked date, converted back to a 1-12 month.
 */
package com.telreza.basic.android.apps.yingyong.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.TextView;

import com.telreza.basic.android.R;

/**
 * 选择日期的对话框，创建后即显示；确定时把所选的年、月(1-12)、日交给 listener
 */
public class DateSelectDialog extends Dialog implements View.OnClickListener {

	/** 选好日期时回调，month 为 1-12 */
	public interface OnDateSetListener {
		void onDateSet(int year, int month, int day);
	}

	private final DatePicker datePicker;
	private final OnDateSetListener listener;

	/**
	 * @param width 对话框宽度(px)
	 * @param type 日期的选择方式，"0" 为年月日
	 * @param month 初始的月，1-12
	 */
	public DateSelectDialog(Activity activity, int width, String title, String type, OnDateSetListener listener,
			int year, int month, int day) {
		super(activity);
		this.listener = listener;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_date_select);
		((TextView) findViewById(R.id.dialog_date_select_tv_title)).setText(title);
		datePicker = (DatePicker) findViewById(R.id.dialog_date_select_dp);
		// DatePicker months are 0-based, so the 1-12 input is shifted down by one.
		datePicker.updateDate(year, month - 1, day);
		findViewById(R.id.dialog_date_select_btn_ok).setOnClickListener(this);
		findViewById(R.id.dialog_date_select_btn_cancel).setOnClickListener(this);
		// A width of zero or less falls back to wrapping the content.
		getWindow().setLayout(width > 0 ? width : ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		show();
	}

	@Override
	public void onClick(View v) {
		// Cancel and OK both dismiss; only the OK id goes on to call the listener.
		dismiss();
		if (v.getId() == R.id.dialog_date_select_btn_ok) {
			// The month is shifted back up so the listener receives 1-12.
			listener.onDateSet(datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth());
		}
	}
}
