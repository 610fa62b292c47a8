/*
 * One shared wrapper over the private "zlzs_settings" preferences; get and put are aliases of the
 * string methods. Each put commits synchronously, so the value is on disk when the call returns.
 */
package com.telreza.basic.android.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 程序设置的读写
 */
public class PrefsHelper {
	private static PrefsHelper instance;
	private final SharedPreferences prefs;
	private final Context app;

	private PrefsHelper(Context context) {
		// The application context is kept rather than the caller's, so the instance does not hold
		// an activity and can be compared across calls.
		app = context.getApplicationContext();
		prefs = app.getSharedPreferences("zlzs_settings", Context.MODE_PRIVATE);
	}

	public static synchronized PrefsHelper getInstance(Context context) {
		// A new application (each test starts one) reads its own settings, not the last one's.
		if (instance == null || instance.app != context.getApplicationContext()) {
			instance = new PrefsHelper(context);
		}
		return instance;
	}

	public boolean getBoolean(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}

	public void putBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}

	public int getInt(String key, int defValue) {
		return prefs.getInt(key, defValue);
	}

	public void putInt(String key, int value) {
		prefs.edit().putInt(key, value).commit();
	}

	public String getString(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	public void putString(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	public String get(String key, String defValue) {
		return getString(key, defValue);
	}

	public void put(String key, String value) {
		putString(key, value);
	}
}
