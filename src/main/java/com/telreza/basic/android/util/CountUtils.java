package com.telreza.basic.android.util;

/**
 * 接口返回的数字文本的读取：不是数字时为 0
 */
public class CountUtils {
	private static final CountUtils instance = new CountUtils();

	public static CountUtils getInstance() {
		return instance;
	}

	public int toInt(String text) {
		return (int) parseNumber(text);
	}

	public static long parseNumber(String text) {
		try {
			return Long.parseLong(text.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
