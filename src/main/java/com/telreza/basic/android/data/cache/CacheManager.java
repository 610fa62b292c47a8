/*
 * Keeps one instance tied to the app's cache directory and deletes that directory's top-level
 * entries through AssetTextReader.deleteFile.
 */
package com.telreza.basic.android.data.cache;

import android.content.Context;

import com.telreza.basic.android.util.AssetTextReader;

import java.io.File;

/**
 * 程序内部的缓存（缓存目录里的文件）
 */
public class CacheManager {
	private static CacheManager instance;
	private final File cacheDir;

	private CacheManager(Context context) {
		cacheDir = context.getApplicationContext().getCacheDir();
	}

	public static synchronized CacheManager getInstance(Context context) {
		// A new instance is made whenever the cache directory differs from the one already held.
		if (instance == null || !instance.cacheDir.equals(context.getApplicationContext().getCacheDir())) {
			instance = new CacheManager(context);
		}
		return instance;
	}

	/**
	 * 清除缓存目录里的全部文件（设置页传 -100, -100：不分类型和编号）
	 */
	public void clear(int type, int id) {
		// type and id do not narrow what is deleted; if listFiles returns null because the
		// directory cannot be read, nothing happens.
		File[] files = cacheDir.listFiles();
		if (files != null) {
			for (File file : files) {
				AssetTextReader.deleteFile(file.getPath());
			}
		}
	}
}
