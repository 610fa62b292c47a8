/*
 * Reads the latest version info into a VersionBean; every field uses optString, so a response
 * without a new version yields empty strings instead of an exception.
 */
package com.telreza.basic.android.apps.account.parser;

import com.telreza.basic.android.bean.VersionBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查更新返回的最新版本：{version_code, version_msg, download_url, apk_name}；没有新版本时各项为空
 */
public class VersionParser {
	private static final VersionParser instance = new VersionParser();

	public static VersionParser getInstance() {
		return instance;
	}

	public static VersionBean parse(String data) throws JSONException {
		JSONObject json = new JSONObject(data);
		VersionBean version = new VersionBean();
		// version_code is kept as a string, not parsed to a number.
		version.version_code = json.optString("version_code");
		version.version_msg = json.optString("version_msg");
		version.download_url = json.optString("download_url");
		version.apk_name = json.optString("apk_name");
		return version;
	}
}
