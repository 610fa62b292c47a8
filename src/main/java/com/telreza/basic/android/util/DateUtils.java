/*
 * Formats epoch times as text in the device's default time zone with Chinese locale conventions.
 * The seconds-based methods multiply by 1000 in long arithmetic before formatting.
 */
package com.telreza.basic.android.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间的显示格式
 */
public class DateUtils {

	/** 秒数转为 "yyyy-MM-dd HH:mm" */
	public static String formatTime(long seconds) {
		// A new formatter is built on each call, so concurrent callers share no formatter state.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(seconds * 1000));
	}

	/** 毫秒数按 pattern 格式化 */
	public static String format(long millis, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
	}

	/** 秒数转为 "yyyy-MM-dd" */
	public static String formatDate(long seconds) {
		return format(seconds * 1000, "yyyy-MM-dd");
	}
}
