/*
 * Turns a JSON array string into BannerItemBean objects, mapping img to imageUrl and copying link
 * into both link and linkUrl. The static parse goes through a singleton created on first use. A
 * malformed array or an element that is not an object throws JSONException, while a missing key
 * gives an empty string or 0.
 */
package com.telreza.basic.android.apps.yingyong.parser;

import com.telreza.basic.android.apps.yingyong.bean.BannerItemBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析广告列表：[{"title","img","type","link"}, ...]
 */
public class BannerParser {
	private static BannerParser instance;

	/**
	 * Synchronized, so concurrent first calls still create only one instance.
	 */
	public static synchronized void init() {
		if (instance == null) {
			instance = new BannerParser();
		}
	}

	public static BannerParser getInstance() {
		init();
		return instance;
	}

	public static List<BannerItemBean> parse(String data) throws JSONException {
		return getInstance().parseBanners(data);
	}

	public List<BannerItemBean> parseBanners(String data) throws JSONException {
		List<BannerItemBean> banners = new ArrayList<BannerItemBean>();
		JSONArray array = new JSONArray(data);
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			BannerItemBean bean = new BannerItemBean();
			bean.title = obj.optString("title");
			bean.imageUrl = obj.optString("img");
			// optInt gives 0 when type is absent or not numeric, and 0 matches none of the listed
			// types.
			bean.type = obj.optInt("type");
			bean.link = obj.optString("link");
			bean.linkUrl = bean.link;
			banners.add(bean);
		}
		return banners;
	}
}
