/*
 * Holds string key/value settings loaded from a properties file. loadFile replaces the whole map,
 * and reads made before any load see an empty map.
 */
package com.telreza.basic.android.util;

import com.telreza.basic.android.service.database.FileHelper;

import java.util.HashMap;

/**
 * 皮肤配置：assets中属性文件里的尺寸和颜色值
 */
public class FireTheme {

	private HashMap<String, String> properties = new HashMap<String, String>();

	public void loadFile(String path) {
		properties = FileHelper.loadProperties(path);
	}

	public String getStringProperty(String key) {
		return properties.get(key);
	}

	/**
	 * 取整数值，没有该项或不是整数时返回0
	 */
	public int getIntProperty(String key) {
		return getIntProperty(key, 0);
	}

	public int getIntProperty(String key, int def) {
		String value = properties.get(key);
		if (value == null) {
			return def;
		}
		try {
			// Whitespace is trimmed, so " 12 " gives 12, while "12px" fails to parse and gives
			// def.
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}
}
