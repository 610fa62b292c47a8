/*
 * Keeps the current user in static fields and stores the login reply through PrefsHelper under
 * user_info. getLoginInfo checks the is_login flag before reading it, and getSavedUserInfo parses
 * the stored JSON with UserParser, turning any failure into null.
 */
package com.telreza.basic.android.common;

import android.content.Context;
import android.text.TextUtils;

import com.telreza.basic.android.apps.account.parser.UserParser;
import com.telreza.basic.android.bean.BaseDoctorBean;
import com.telreza.basic.android.util.PrefsHelper;

/**
 * 当前用户的登录信息
 */
public class UserSession {
	/** 保存的用户信息(json) */
	public static final String KEY_USER_INFO = "user_info";

	/** 登录过的用户（注销后保留）；本次运行中未登录过时为空的用户，uid 为null */
	public static BaseDoctorBean userInfo = new BaseDoctorBean();
	/** 是否已登录 */
	public static boolean loggedIn = false;
	/** 本次运行中注销过 */
	public static boolean loggedOut = false;
	/** 用户资料已修改 */
	public static boolean infoChanged = false;
	/** 关注的医友有变化 */
	public static boolean attentionChanged = false;

	/** 已登录用户的uid，未登录为null */
	public static String getUid(Context context) {
		// The uid comes only from memory; when loggedIn is false the result is null, even if
		// userInfo still holds the last user.
		return loggedIn && userInfo != null ? userInfo.uid : null;
	}

	/**
	 * 登录信息：登录后为保存的用户信息，未登录为空对象"{}"；只有登录过而保存的信息丢失时为空
	 */
	public static String getLoginInfo(Context context) {
		PrefsHelper prefs = PrefsHelper.getInstance(context);
		if (!prefs.getBoolean("is_login", false)) {
			return "{}";
		}
		// If the user is logged in but nothing is stored, the result is the empty string, not
		// "{}".
		return prefs.getString(KEY_USER_INFO, "");
	}

	/** 保存登录返回的用户信息(json) */
	public static void saveUserInfo(Context context, String json) {
		PrefsHelper.getInstance(context).putString(KEY_USER_INFO, json);
	}

	/** 保存的用户信息，没有或读不出时为null */
	public static BaseDoctorBean getSavedUserInfo(Context context) {
		String json = PrefsHelper.getInstance(context).getString(KEY_USER_INFO, "");
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			return UserParser.parseUserInfo(json);
		} catch (Exception e) {
			return null;
		}
	}
}
