/*
 * Parses a download list response, which is either a bare JSON array or a paged object with the
 * items under "list" and the count under "total". Both methods choose the shape by whether the
 * trimmed text starts with "[". Missing item fields take the optX defaults, and a missing type
 * means the item is a document.
 */
package com.telreza.basic.android.apps.download.parser;

import com.telreza.basic.android.apps.download.bean.DownloadDocument;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载列表的解析：data 为数组，或分页的 {total, page, list}
 */
public class DownloadParser {

	public static List<DownloadDocument> parseList(String data) throws JSONException {
		String text = data.trim();
		// An object without a "list" array throws JSONException, and so does text that fits
		// neither shape.
		JSONArray array = text.startsWith("[") ? new JSONArray(text) : new JSONObject(text).getJSONArray("list");
		List<DownloadDocument> list = new ArrayList<DownloadDocument>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			DownloadDocument item = new DownloadDocument();
			item.id = o.optInt("id");
			item.type = o.optInt("type", DownloadDocument.TYPE_DOCUMENT);
			item.docType = o.optInt("docType");
			item.title = o.optString("title");
			item.description = o.optString("description");
			item.iconUrl = o.optString("iconUrl");
			item.time = o.optLong("time");
			item.size = o.optLong("size");
			item.price = o.optInt("price");
			item.version = o.optLong("version");
			// Only the value 1 counts as bought. A missing value, 0 or any other number gives
			// false.
			item.bought = o.optInt("bought") == 1;
			list.add(item);
		}
		return list;
	}

	/** 分页数据的总数；data 为数组时为数组的长度 */
	public static int parseTotal(String data) throws JSONException {
		String text = data.trim();
		// For an array the total is its length. For an object without "total" it is 0.
		return text.startsWith("[") ? new JSONArray(text).length() : new JSONObject(text).optInt("total");
	}
}
