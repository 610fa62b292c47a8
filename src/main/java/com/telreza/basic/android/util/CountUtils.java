/*
 * Lenient number parsing: parseNumber trims and parses a long and gives 0 for null or
 * non-integers, so " 42 " gives 42 and "4.2" gives 0; the int forms cast, so values past the int
 * range wrap.
 */
package com.telreza.basic.android.util;

/**
 * 把服务器返回的数字文本转为数字，不是数字时为0
 */
public class CountUtils {
	private static final CountUtils instance = new CountUtils();

	public static CountUtils getInstance() {
		return instance;
	}

	/** 文本转为long，空或不是整数时为0 */
	public static long parseNumber(String text) {
		if (text == null) {
			return 0;
		}
		try {
			return Long.parseLong(text.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** 激活码验证返回的试卷编号 */
	public static int parseSort(String text) {
		return (int) parseNumber(text);
	}

	public int toInt(String text) {
		return (int) parseNumber(text);
	}

	public long toNumber(String text) {
		return parseNumber(text);
	}
}
