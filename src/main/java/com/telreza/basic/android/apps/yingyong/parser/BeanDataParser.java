/*
 * Static methods that each turn one JSON data string into the bean used by the news, bean and
 * family-doctor screens. Almost every field is read with opt methods, so an absent key gives an
 * empty string, 0 or false, and an absent array gives an empty list. The exceptions are
 * NewsItem.title, read with getString, and the top-level structure: a wrong shape there throws
 * JSONException. The singleton instance and the empty init hold no state.
 */
package com.telreza.basic.android.apps.yingyong.parser;

import com.telreza.basic.android.apps.yingyong.bean.DoctorAccountInfo;
import com.telreza.basic.android.apps.yingyong.bean.DoctorOrderItem;
import com.telreza.basic.android.apps.yingyong.bean.NewsItem;
import com.telreza.basic.android.apps.yingyong.bean.QuestionDetail;
import com.telreza.basic.android.apps.yingyong.bean.RankingUser;
import com.telreza.basic.android.apps.yingyong.bean.ReplyInfo;
import com.telreza.basic.android.apps.yingyong.model.AnswerItem;
import com.telreza.basic.android.apps.yingyong.model.BeanJournal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用页接口返回数据（data 部分）的解析：每日资讯、爱医豆、家庭医生的订单和问答
 */
public class BeanDataParser {
	private static final BeanDataParser instance = new BeanDataParser();

	public static BeanDataParser getInstance() {
		return instance;
	}

	public static void init() {
	}

	/** 每日资讯 {title, content, img} */
	public static NewsItem parse(String json) throws JSONException {
		JSONObject obj = new JSONObject(json);
		NewsItem item = new NewsItem();
		// title is required: a missing title throws JSONException, unlike the other fields.
		item.title = obj.getString("title");
		item.content = obj.optString("content");
		item.imageUrl = obj.optString("img");
		return item;
	}

	/** 账户 {cash, list: [{id, title, patient, price, time, type}]} */
	public static DoctorAccountInfo parseDoctorAccount(String json) throws JSONException {
		JSONObject obj = new JSONObject(json);
		DoctorAccountInfo info = new DoctorAccountInfo();
		// cash defaults to "0" when absent, not to an empty string.
		info.cash = obj.optString("cash", "0");
		JSONArray list = obj.optJSONArray("list");
		// A missing list leaves orders empty, because the null check sits in the loop condition.
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject o = list.getJSONObject(i);
			DoctorOrderItem item = new DoctorOrderItem();
			item.id = o.optString("id");
			item.title = o.optString("title");
			item.patient = o.optString("patient");
			item.price = o.optString("price");
			item.time = o.optString("time");
			// The order status, or 0 when absent.
			item.type = o.optInt("type");
			info.orders.add(item);
		}
		return info;
	}

	/** 排行榜 [{uid, name, face, beans}]，已按豆数从多到少 */
	public static List<RankingUser> parseRankings(String json) throws JSONException {
		// The top level must be an array, and entries keep the order received; nothing here sorts
		// them.
		JSONArray array = new JSONArray(json);
		List<RankingUser> list = new ArrayList<RankingUser>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			RankingUser user = new RankingUser();
			user.uid = o.optString("uid");
			user.name = o.optString("name");
			user.face = o.optString("face");
			user.beans = o.optString("beans");
			list.add(user);
		}
		return list;
	}

	/** 收支记录 [{beans, des, time}] */
	public static List<BeanJournal> parseJournals(String json) throws JSONException {
		// The top level must be an array; each entry is copied in order.
		JSONArray array = new JSONArray(json);
		List<BeanJournal> list = new ArrayList<BeanJournal>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			BeanJournal journal = new BeanJournal();
			journal.beans = o.optString("beans");
			journal.des = o.optString("des");
			journal.time = o.optString("time");
			list.add(journal);
		}
		return list;
	}

	/** 问题列表 {info, list: [{id, title, time, type, replied}]} */
	public static List<AnswerItem> parseAnswers(String json) throws JSONException {
		// The info object is ignored and only list is read; a missing list gives an empty result.
		JSONArray array = new JSONObject(json).optJSONArray("list");
		List<AnswerItem> list = new ArrayList<AnswerItem>();
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			AnswerItem item = new AnswerItem();
			item.id = o.optString("id");
			item.title = o.optString("title");
			item.time = o.optString("time");
			item.type = o.optString("type");
			// optBoolean accepts true or the string "true" in any letter case; anything else, or a
			// missing key, gives false.
			item.replied = o.optBoolean("replied");
			list.add(item);
		}
		return list;
	}

	/** 问题详情，含图片和回复 */
	public static QuestionDetail parseQuestionDetail(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		QuestionDetail detail = new QuestionDetail();
		detail.title = o.optString("title");
		detail.content = o.optString("content");
		detail.time = o.optString("time");
		detail.source = o.optString("source");
		detail.patientName = o.optString("patientName");
		detail.age = o.optString("age");
		detail.province = o.optString("province");
		detail.city = o.optString("city");
		detail.status = o.optString("status");
		detail.nickname = o.optString("nickname");
		JSONArray images = o.optJSONArray("images");
		for (int i = 0; images != null && i < images.length(); i++) {
			// getString turns each element into text, and images keep their array order.
			detail.images.add(images.getString(i));
		}
		JSONArray replies = o.optJSONArray("replies");
		// Replies are appended in the order received, so the conversation reads as sent.
		for (int i = 0; replies != null && i < replies.length(); i++) {
			JSONObject r = replies.getJSONObject(i);
			ReplyInfo reply = new ReplyInfo();
			reply.content = r.optString("content");
			reply.type = r.optString("type");
			reply.nickname = r.optString("nickname");
			reply.time = r.optString("time");
			detail.replies.add(reply);
		}
		return detail;
	}
}
