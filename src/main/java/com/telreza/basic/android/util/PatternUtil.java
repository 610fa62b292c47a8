/*
 * Validators return booleans or small codes (0 ok, -1 length, -2 characters), with the length
 * check done first. Every input must be non-null.
 */
package com.telreza.basic.android.util;

import java.util.regex.Pattern;

/**
 * 用户名、密码、手机号、邮箱的格式检查和中文长度计算
 */
public class PatternUtil {

	private static final Pattern PHONE = Pattern.compile("^1[0-9]{10}$");
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	/** 用户名只能含中文、字母、数字和下划线 */
	private static final Pattern USERNAME = Pattern.compile("^[\\u4e00-\\u9fa5A-Za-z0-9_]+$");

	/**
	 * 字节长度：中文（非ASCII字符）占两位
	 */
	public static int chineseByteLength(String s) {
		int len = 0;
		for (int i = 0; i < s.length(); i++) {
			// Example: "ab中" counts 1 + 1 + 2 = 4.
			len += s.charAt(i) < 128 ? 1 : 2;
		}
		return len;
	}

	/**
	 * 字数：中文算一个字，两个英文字符算一个字
	 */
	public static int chineseLength(String s) {
		// Rounds up: a byte length of 4 gives 2, and "abc" with 3 also gives 2.
		return (chineseByteLength(s) + 1) / 2;
	}

	/**
	 * @return -1 长度不在4~20位（中文占两位），-2 含非法字符，0 正确
	 */
	public static int isUsernameCorrect(String username) {
		int len = chineseByteLength(username);
		if (len < 4 || len > 20) {
			return -1;
		}
		// Length is checked first, so "a" gives -1 although its character is allowed. Characters
		// outside the pattern, such as full-width punctuation, give -2.
		if (!USERNAME.matcher(username).matches()) {
			return -2;
		}
		return 0;
	}

	/**
	 * @return -1 长度不在6~20位（中文占两位），-2 含空格，0 正确
	 */
	public static int isPasswordCorrect(String password) {
		int len = chineseByteLength(password);
		if (len < 6 || len > 20) {
			return -1;
		}
		// Only the plain space is rejected; every other character passes.
		if (password.contains(" ")) {
			return -2;
		}
		return 0;
	}

	public static boolean patternPhoneNumber(String phone) {
		return PHONE.matcher(phone).matches();
	}

	public static boolean patternEmail(String email) {
		return EMAIL.matcher(email).matches();
	}
}
