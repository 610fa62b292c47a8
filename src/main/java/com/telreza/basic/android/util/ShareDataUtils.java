/*
 * Reads and writes ints in the private "share_data" preferences; a missing key reads as 0, and
 * writes commit synchronously.
 */
package com.telreza.basic.android.util;

import android.content.Context;

/**
 * 保存在本地的整数标志（登录状态、首次启动等）
 */
public class ShareDataUtils {

	private static final String PREFS = "share_data";

	public static int getSharedIntData(Context context, String key) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(key, 0);
	}

	public static void setSharedIntData(Context context, String key, int value) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(key, value).commit();
	}
}
