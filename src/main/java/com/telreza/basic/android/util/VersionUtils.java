/*
 * Reads the installed versionCode and versionName for the fixed package com.telreza.basic.android
 * from the PackageManager. It returns -1 or an empty string when that package is not installed.
 */
package com.telreza.basic.android.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 得到apk版本号信息的工具类
 */
public class VersionUtils {
	/**
	 * 获得当前版本号
	 * 
	 * @return
	 */
	public static int getCurrentVersionCode(Context cxt) {
		int currentVersionCode = -1;
		try {
			PackageInfo packageInfo = cxt.getPackageManager().getPackageInfo(
					"com.telreza.basic.android", 0);
			currentVersionCode = packageInfo.versionCode;

		} catch (PackageManager.NameNotFoundException e) {
		}
		return currentVersionCode;
	}

	/**
	 * 获得当前版本名称
	 * 
	 * @return
	 */
	public static String getCurrentVersionName(Context cxt) {
		String currentVersionName = "";
		try {
			PackageInfo packageInfo = cxt.getPackageManager().getPackageInfo(
					"com.telreza.basic.android", 0);
			currentVersionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return currentVersionName;
	}
}
