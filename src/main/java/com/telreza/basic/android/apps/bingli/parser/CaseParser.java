/*
 * Converts case JSON into beans. parseList handles list pages, and parseCategorys reads the first
 * level of the sort file. parseDetail handles detail pages and builds each floor with parseReply
 * and its images with parseImages. Detail parsing depends on the page number, since only page 1
 * turns info into a first floor. Nothing is stored between calls.
 */
package com.telreza.basic.android.apps.bingli.parser;

import com.telreza.basic.android.apps.bingli.bean.CaseDetailInfo;
import com.telreza.basic.android.apps.bingli.bean.CaseItem;
import com.telreza.basic.android.apps.bingli.bean.CaseReply;
import com.telreza.basic.android.apps.bingli.bean.DiseaseSort;
import com.telreza.basic.android.apps.news.bean.ImageBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析病例数据。列表为 [{id, title, content, userName, avatar, date, replies}, ...]；
 * 详情为 {info:{病例}, collected, count(总层数), list:[回复]}，第2页起只有 list；
 * 分类文件为 [{id, name, sub:[{id, name}]}, ...]
 */
public class CaseParser {
	private static final CaseParser instance = new CaseParser();

	public static CaseParser getInstance() {
		return instance;
	}

	public static List<CaseItem> parseList(String data) throws JSONException {
		List<CaseItem> cases = new ArrayList<CaseItem>();
		// The list response is a bare array; missing fields become empty strings or 0.
		JSONArray array = new JSONArray(data);
		for (int i = 0; i < array.length(); i++) {
			JSONObject json = array.getJSONObject(i);
			CaseItem item = new CaseItem();
			item.id = json.optString("id");
			item.title = json.optString("title");
			item.content = json.optString("content");
			item.userName = json.optString("userName");
			item.avatar = json.optString("avatar");
			item.date = json.optLong("date");
			item.replies = json.optInt("replies");
			cases.add(item);
		}
		return cases;
	}

	/** 分类文件里的科室（第一级） */
	public List<DiseaseSort> parseCategorys(String data) throws JSONException {
		List<DiseaseSort> sorts = new ArrayList<DiseaseSort>();
		JSONArray array = new JSONArray(data);
		for (int i = 0; i < array.length(); i++) {
			DiseaseSort sort = new DiseaseSort();
			// Only the id and name of each top-level entry are read; sub is ignored, and a missing
			// id or name throws.
			sort.id = array.getJSONObject(i).getString("id");
			sort.name = array.getJSONObject(i).getString("name");
			sorts.add(sort);
		}
		return sorts;
	}

	/** 第page页：第1页以病例本身为第1层 */
	public static CaseDetailInfo parseDetail(String data, int page) throws JSONException {
		JSONObject json = new JSONObject(data);
		CaseDetailInfo detail = new CaseDetailInfo();
		JSONObject info = json.optJSONObject("info");
		// Pages after 1 skip info even if it is sent, so the case floor appears once; title and
		// authorName stay null on those pages.
		if (page == 1 && info != null) {
			CaseReply first = parseReply(info);
			first.floor = 1;
			// The first floor carries collected as "1" or "0" for Floor, while the page also keeps
			// it as a boolean.
			first.collected = json.optBoolean("collected") ? "1" : "0";
			detail.title = first.title;
			detail.authorName = first.userName;
			detail.replies.add(first);
		}
		detail.collected = json.optBoolean("collected");
		// count is the total number of floors, including the case itself; it is 0 when absent.
		detail.replyCount = json.optInt("count");
		JSONArray list = json.optJSONArray("list");
		for (int i = 0; list != null && i < list.length(); i++) {
			// Reply floors take their number from the server's floor key, or 0 if it is missing.
			detail.replies.add(parseReply(list.getJSONObject(i)));
		}
		return detail;
	}

	public static CaseReply parseReply(JSONObject json) throws JSONException {
		CaseReply reply = new CaseReply();
		reply.id = json.optString("id");
		reply.uid = json.optString("uid");
		reply.title = json.optString("title");
		reply.userName = json.optString("userName");
		reply.avatar = json.optString("avatar");
		reply.from = json.optString("from");
		reply.floor = json.optInt("floor");
		reply.date = json.optLong("date");
		reply.content = json.optString("content");
		// support falls back to "0", so a missing count still displays as a number.
		reply.support = json.optString("support", "0");
		reply.images = parseImages(json.optJSONArray("images"));
		return reply;
	}

	/** 病例和帖子的图片 [{url, note}] */
	public static List<ImageBean> parseImages(JSONArray images) throws JSONException {
		List<ImageBean> list = new ArrayList<ImageBean>();
		for (int i = 0; images != null && i < images.length(); i++) {
			ImageBean image = new ImageBean();
			image.imageUrl = images.getJSONObject(i).optString("url");
			// No separate thumbnail is sent, so the full image URL doubles as the thumbnail.
			image.thumbUrl = image.imageUrl;
			image.description = images.getJSONObject(i).optString("note");
			list.add(image);
		}
		return list;
	}
}
