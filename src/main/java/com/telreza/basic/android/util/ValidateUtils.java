/*
 * Regex checks on whole strings for an email address, an 11-digit number starting with 1, and a QQ
 * number; null input always fails.
 */
package com.telreza.basic.android.util;

import java.util.regex.Pattern;

/**
 * 联系方式的格式校验：邮箱、手机号、QQ号
 */
public class ValidateUtils {
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
	private static final Pattern QQ = Pattern.compile("^[1-9]\\d*$");

	public static boolean isEmail(String s) {
		return s != null && EMAIL.matcher(s).matches();
	}

	/** 11位、以1开头的手机号 */
	public static boolean isPhone(String s) {
		return s != null && PHONE.matcher(s).matches();
	}

	/** 不以0开头的数字（位数由调用方判断） */
	public static boolean isQq(String s) {
		return s != null && QQ.matcher(s).matches();
	}
}
