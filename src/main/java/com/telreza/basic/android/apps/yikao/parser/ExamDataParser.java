/*
 * Turns the JSON array of exam papers into FocalTest objects, one per element, in array order;
 * parse only forwards to parseFocalTests.
 */
package com.telreza.basic.android.apps.yikao.parser;

import com.telreza.basic.android.apps.yikao.bean.FocalTest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析试卷列表：[{"sort","title","num","join_num","price","is_download","category","dept","code"}, ...]
 */
public class ExamDataParser {
	private static final ExamDataParser instance = new ExamDataParser();

	public static ExamDataParser getInstance() {
		return instance;
	}

	public static void init() {
	}

	public static List<FocalTest> parse(String data) throws JSONException {
		return parseFocalTests(data);
	}

	/** 没有数据时为空列表 */
	public static List<FocalTest> parseFocalTests(String data) throws JSONException {
		List<FocalTest> list = new ArrayList<FocalTest>();
		// Null, empty or whitespace-only data gives an empty list instead of a JSONException.
		if (data == null || data.trim().length() == 0) {
			return list;
		}
		// Text that is not a JSON array, or an element that is not an object, throws
		// JSONException, and no partial list is returned.
		JSONArray array = new JSONArray(data);
		for (int i = 0; i < array.length(); i++) {
			JSONObject json = array.getJSONObject(i);
			FocalTest test = new FocalTest();
			// optInt gives 0 when sort is missing and also converts numeric strings, so "12"
			// becomes 12.
			test.sort = json.optInt("sort");
			test.title = json.optString("title");
			// Missing counts and a missing price default to "0"; missing text fields become the
			// empty string.
			test.num = json.optString("num", "0");
			test.join_num = json.optString("join_num", "0");
			test.price = json.optString("price", "0");
			test.is_download = json.optString("is_download", "0");
			test.category = json.optString("category");
			test.dept = json.optString("dept");
			test.code = json.optString("code");
			list.add(test);
		}
		return list;
	}
}
