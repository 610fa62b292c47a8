/*
 * Shows a centered popup with year, month and day columns as soon as it is constructed, and passes
 * the chosen date to the callback when OK is tapped. The constructor fills the three pickers with
 * values() and centers each one with show(). onValueChange keeps the year, month and day fields in
 * step with the wheels. It also rebuilds the day column whenever a year or month change alters the
 * month's length. onClick dismisses the window and reports the fields.
 */
package com.telreza.basic.android.apps.yingyong.util;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telreza.basic.android.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 选择日期的弹出窗口：年、月、日三个滚动选择器，点确定把选中的日期交给回调；创建即显示。
 * NumberPicker 的列表首尾相接，所以每列的值放三遍，从中间一遍开始显示。
 */
public class DatePickWindow extends PopupWindow implements NumberPicker.OnValueChangeListener, View.OnClickListener {

	/** 选中的日期，月份从1起 */
	public interface Callback {
		void onDatePicked(int year, int month, int day);
	}

	/** 可选的年份：给定年份前后各这么多年 */
	private static final int YEAR_SPAN = 10;

	private final Callback callback;
	private final NumberPicker yearPicker, monthPicker, dayPicker;
	private final int firstYear;
	/**
	 * dayCount is the length of the day column currently loaded; onValueChange compares it with
	 * the new month's length to decide whether to rebuild that column.
	 */
	private int year, month, day, dayCount;

	/**
	 * @param width 窗口宽度
	 * @param type 调用方都传"1"：选年、月、日
	 * @param month 初始月份，从1起
	 */
	public DatePickWindow(Activity activity, int width, String title, String type, Callback callback,
			int year, int month, int day) {
		super(activity.getLayoutInflater().inflate(R.layout.window_yingyong_mt_date_pick_layout, null), width,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		this.callback = callback;
		this.year = year;
		this.month = month;
		this.day = day;
		// The year column runs from firstYear through year + YEAR_SPAN, which is 21 values, so a
		// picked year's offset is year - firstYear.
		firstYear = year - YEAR_SPAN;
		View view = getContentView();
		((TextView) view.findViewById(R.id.window_yingyong_mt_date_pick_tv_title)).setText(title);
		yearPicker = (NumberPicker) view.findViewById(R.id.window_yingyong_mt_date_pick_np_year);
		monthPicker = (NumberPicker) view.findViewById(R.id.window_yingyong_mt_date_pick_np_month);
		dayPicker = (NumberPicker) view.findViewById(R.id.window_yingyong_mt_date_pick_np_day);
		view.findViewById(R.id.window_yingyong_mt_date_pick_btn_ok).setOnClickListener(this);

		yearPicker.setItems(values(firstYear, 2 * YEAR_SPAN + 1));
		// For example, with count 21 and index 10 this calls setCurrentItem(30), which centers the
		// middle copy's eleventh value, the starting year.
		show(yearPicker, 2 * YEAR_SPAN + 1, year - firstYear);
		monthPicker.setItems(values(1, 12));
		show(monthPicker, 12, month - 1);
		// This must run after the year and month fields are assigned, because daysInMonth reads
		// them.
		dayCount = daysInMonth();
		dayPicker.setItems(values(1, dayCount));
		show(dayPicker, dayCount, day - 1);
		// Listeners are attached only after the initial positions are set, so nothing reported
		// during setup can reach onValueChange.
		yearPicker.setOnValueChangeListener(this);
		monthPicker.setOnValueChangeListener(this);
		dayPicker.setOnValueChangeListener(this);

		// 有背景，点窗口外才会关闭
		setBackgroundDrawable(new ColorDrawable(0));
		setOutsideTouchable(true);
		showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}

	/** count 个连续的值，从 first 起，放三遍 */
	private static List<String> values(int first, int count) {
		List<String> values = new ArrayList<String>();
		for (int copy = 0; copy < 3; copy++) {
			for (int i = 0; i < count; i++) {
				values.add(String.valueOf(first + i));
			}
		}
		return values;
	}

	/** 居中显示中间一遍里的第 index 个值(列表顶上一行在它上面) */
	private static void show(NumberPicker picker, int count, int index) {
		picker.setCurrentItem(count + index - 1);
	}

	private int daysInMonth() {
		Calendar calendar = Calendar.getInstance();
		// clear() drops the current time's fields, and the month is shifted to Calendar's 0-based
		// numbering; February of a leap year, for example, gives 29.
		calendar.clear();
		calendar.set(year, month - 1, 1);
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	@Override
	public void onValueChange(NumberPicker picker, String value) {
		// Every column holds decimal strings, so the month arrives already 1-based.
		int number = Integer.parseInt(value);
		if (picker == dayPicker) {
			day = number;
			return;
		}
		if (picker == yearPicker) {
			year = number;
		} else {
			month = number;
		}
		// 换了年或月，日的列表跟着这个月的天数变
		int count = daysInMonth();
		if (count != dayCount) {
			dayCount = count;
			// The day is clamped to the new length, so day 31 becomes 30 when switching to a
			// 30-day month; if the length is unchanged, the day column is left alone.
			day = Math.min(day, count);
			dayPicker.updateItems(values(1, count));
			show(dayPicker, count, day - 1);
		}
	}

	@Override
	public void onClick(View v) {
		// The window closes before the callback runs, and the callback receives the last values
		// seen through onValueChange.
		dismiss();
		callback.onDatePicked(year, month, day);
	}
}
