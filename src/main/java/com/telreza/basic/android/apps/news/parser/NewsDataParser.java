/*
 * Turns news-endpoint JSON into beans. Both list parsers share parseList, and both detail parsers
 * share readDetail; the medicine variant also reads its recommend array. Nothing is kept between
 * calls.
 */
package com.telreza.basic.android.apps.news.parser;

import com.telreza.basic.android.apps.news.bean.MedicineNewsDetailBean;
import com.telreza.basic.android.apps.news.bean.NewsDetailBean;
import com.telreza.basic.android.apps.news.bean.NewsItemBean;
import com.telreza.basic.android.apps.news.bean.RecommendBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析资讯接口的数据：列表 [{"id","title","summary","addtime"}, ...]，
 * 详情 {"title","content","img","addtime"}，医学动态详情另有 "recommend": [{"id","title"}, ...]
 */
public class NewsDataParser {
	/** 解析不保存状态，无需准备 */
	public static void init() {
	}

	public static List<NewsItemBean> parseMedicineList(String data) throws JSONException {
		return parseList(data);
	}

	public static List<NewsItemBean> parseDrugList(String data) throws JSONException {
		return parseList(data);
	}

	public static NewsDetailBean parseNewsDetail(String data) throws JSONException {
		// The data must be a JSON object; readDetail fills the new bean and returns it with the
		// type that was passed in.
		return readDetail(new JSONObject(data), new NewsDetailBean());
	}

	public static MedicineNewsDetailBean parseMedicineDetail(String data) throws JSONException {
		JSONObject obj = new JSONObject(data);
		MedicineNewsDetailBean bean = readDetail(obj, new MedicineNewsDetailBean());
		JSONArray array = obj.optJSONArray("recommend");
		// A missing recommend key leaves recommendList empty.
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			RecommendBean recommend = new RecommendBean();
			recommend.newsId = item.optString("id");
			recommend.title = item.optString("title");
			bean.recommendList.add(recommend);
		}
		return bean;
	}

	private static List<NewsItemBean> parseList(String data) throws JSONException {
		List<NewsItemBean> items = new ArrayList<NewsItemBean>();
		JSONArray array = new JSONArray(data);
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			NewsItemBean bean = new NewsItemBean();
			// id uses getLong, so an element without a numeric id throws JSONException for the
			// whole list. The other fields fall back to empty text or 0.
			bean.id = obj.getLong("id");
			bean.title = obj.optString("title");
			bean.summary = obj.optString("summary");
			bean.time = obj.optLong("addtime");
			items.add(bean);
		}
		return items;
	}

	/**
	 * Generic so that parseMedicineDetail gets its subclass back without a cast. Missing keys
	 * become "" or 0, never null.
	 */
	private static <T extends NewsDetailBean> T readDetail(JSONObject obj, T bean) {
		bean.title = obj.optString("title");
		bean.content = obj.optString("content");
		bean.picUrl = obj.optString("img");
		bean.time = obj.optLong("addtime");
		return bean;
	}
}
