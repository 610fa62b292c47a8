/*
 * Single shared store of strings in one private SharedPreferences file; getInstance builds it
 * lazily and rebuilds it when called with a different application context.
 */
package com.telreza.basic.android.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 按键保存上次从服务器取到的数据，取不到网络数据时显示
 */
public class CacheStore {
	private static CacheStore instance;
	private final Context app;
	private final SharedPreferences prefs;

	private CacheStore(Context context) {
		app = context.getApplicationContext();
		prefs = app.getSharedPreferences("zlzs_cache_store", Context.MODE_PRIVATE);
	}

	public static synchronized CacheStore getInstance(Context context) {
		if (instance == null || instance.app != context.getApplicationContext()) {
			instance = new CacheStore(context);
		}
		return instance;
	}

	public void put(String key, String data) {
		// commit writes to disk synchronously on the calling thread before returning.
		prefs.edit().putString(key, data).commit();
	}

	/** 没有缓存时为null */
	public String get(String key) {
		return prefs.getString(key, null);
	}
}
