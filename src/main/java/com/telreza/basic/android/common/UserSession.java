package com.telreza.basic.android.common;

import android.content.Context;

import com.telreza.basic.android.util.PrefsHelper;

/**
 * 当前用户的登录信息
 */
public class UserSession {
	/** 保存的用户信息(json) */
	public static final String KEY_USER_INFO = "user_info";

	/**
	 * 登录信息：登录后为保存的用户信息，未登录为空对象"{}"；只有登录过而保存的信息丢失时为空
	 */
	public static String getLoginInfo(Context context) {
		PrefsHelper prefs = PrefsHelper.getInstance(context);
		if (!prefs.getBoolean("is_login", false)) {
			return "{}";
		}
		return prefs.getString(KEY_USER_INFO, "");
	}
}
