/*
 * Loads PNG images from the app's assets, choosing a larger-image directory on wide screens, and
 * resolves display text through a static name-to-text map. init fills the map from a properties
 * file. getText looks up names that start with "|:" in that map and returns other names unchanged.
 */
package com.telreza.basic.android.logic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.telreza.basic.android.service.database.FileHelper;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;

public class ResManager {

	public static final String IMAGESDIR = "images/";
	public static final String IMAGESDIR_480 = "images_480/";
	private static final String iconFormats = ".png";
	static HashMap<String, String> texts = new HashMap<String, String>();

	/**
	 * 从assets加载图片
	 * @param icn 相对路径（不包括文件扩展名，自动增加.png作为扩展名）
	 * @return 加载失败时返回null
	 */
	public static Bitmap loadImageResource(String icn) {
		InputStream jarIs = null;
		FileInputStream fis = null;
		Bitmap bitMap = null;
		String strDir = IMAGESDIR;
		// A screenWidth of 480 or more reads from images_480/, so icn "a/b" opens
		// images_480/a/b.png; smaller widths open images/a/b.png.
		if(LogicFace.screenWidth >= 480){
			strDir = IMAGESDIR_480;
		}
		try {
			jarIs = LogicFace.currentActivity.getAssets().open(
					strDir+icn+iconFormats);
			if (null != jarIs) {
				bitMap = BitmapFactory.decodeStream(jarIs);
			}
		} catch (Exception ex) {

		} finally {
			try {
				if (null != jarIs)
					jarIs.close();

				if (null != fis) {
					fis.close();
				}
			} catch (Exception ex) {

			}
	    }
	    return bitMap;
	}

	/**
	 * 通过名称获取文本（"|:"开头时查表），找不到，则返回空串
	 * @param name
	 * @return
	 */
	public static String getText(String name) {
		String text = null;
		// The map starts as an empty HashMap, so initResTexts runs only after init has set it to
		// null.
		if (texts == null) {
			LogicFace.initResTexts();
		}
		if (texts != null && name != null) {
			if (name.startsWith("|:")) {
				// For "|:title" the key looked up is "title"; a missing key falls through to the
				// empty string below.
				text = texts.get(name.substring(2));
			} else {
				text = name;
			}
		}

		if (text == null) {
			text = "";
		}
		return text;
	}

	/**
	 * 初始化
	 */
	public static void init(String name) {
		texts = FileHelper.loadProperties(name);
	}

}
