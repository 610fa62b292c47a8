/*
 * Turns server JSON strings into home-page, thread, department, hospital and activity beans. Paged
 * lists go through list, which tolerates a missing list key. Threads and replies share threads,
 * which differ only in which key becomes tid. The personal center reuses
 * DoctorCacheHelper.parseDoctor, and activity details reuse infoItems for both the winners and
 * details arrays. No state is kept besides the shared singleton.
 */
package com.telreza.basic.android.apps.account.parser;

import com.telreza.basic.android.apps.account.bean.ActiveDetailBean;
import com.telreza.basic.android.apps.account.bean.ActiveInfoItem;
import com.telreza.basic.android.apps.account.bean.ActiveSummary;
import com.telreza.basic.android.apps.account.bean.DoctorDept;
import com.telreza.basic.android.apps.account.bean.Hospital;
import com.telreza.basic.android.apps.account.bean.PersonalCenterBean;
import com.telreza.basic.android.apps.account.bean.ThreadBean;
import com.telreza.basic.android.apps.account.data.DoctorCacheHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析个人主页、帖子、科室、医院和活动的数据。列表的 data 为 {"list":[...]}：
 * 帖子 {tid, title, content, date, replies}；回复 {pid, tid, title, content, date}；医院 {id, name}；
 * 活动 {id, title, pic, status, time}。个人主页的 data 为一位医生（见 DoctorCacheHelper），
 * 活动详情为 {title, bill, head, message, status, uid, winners:[{title, content}], details:[...]}，
 * 科室文件为 [{id, name, pid}, ...]。
 */
public class ActiveDataParser {

	/**
	 * Shared instance for callers of the two instance methods, parseActiveList and
	 * parseActiveDetail.
	 */
	private static final ActiveDataParser instance = new ActiveDataParser();

	public static ActiveDataParser getInstance() {
		return instance;
	}

	public static PersonalCenterBean parsePersonalCenter(String data) throws JSONException {
		PersonalCenterBean bean = new PersonalCenterBean();
		// data is itself the doctor object, not wrapped in a list.
		bean.doctor = DoctorCacheHelper.parseDoctor(new JSONObject(data));
		return bean;
	}

	public static List<ThreadBean> parseThreads(String data) throws JSONException {
		return threads(data, false);
	}

	/** 回复：tid 为回复自己的编号，replyTid 为所回复的帖子 */
	public static List<ThreadBean> parseCommentThreads(String data) throws JSONException {
		return threads(data, true);
	}

	public static ArrayList<DoctorDept> parseDoctorDepts(String text) throws JSONException {
		ArrayList<DoctorDept> depts = new ArrayList<DoctorDept>();
		JSONArray array = new JSONArray(text);
		for (int i = 0; i < array.length(); i++) {
			JSONObject json = array.getJSONObject(i);
			// The department file is a bare array, not wrapped in list; id, name and pid are all
			// required, and a missing one throws.
			depts.add(new DoctorDept(json.getString("id"), json.getString("name"), json.getString("pid")));
		}
		return depts;
	}

	public static ArrayList<Hospital> parseHospitals(String data) throws JSONException {
		ArrayList<Hospital> hospitals = new ArrayList<Hospital>();
		JSONArray list = list(data);
		// list returns an empty array when the key is absent, so the loop simply runs zero times.
		for (int i = 0; i < list.length(); i++) {
			Hospital hospital = new Hospital();
			hospital.setId(list.getJSONObject(i).getString("id"));
			hospital.setName(list.getJSONObject(i).getString("name"));
			hospitals.add(hospital);
		}
		return hospitals;
	}

	public ArrayList<ActiveSummary> parseActiveList(String data) throws JSONException {
		ArrayList<ActiveSummary> actives = new ArrayList<ActiveSummary>();
		JSONArray list = list(data);
		for (int i = 0; i < list.length(); i++) {
			JSONObject json = list.getJSONObject(i);
			// Only id is required; the other four fields default to empty strings.
			actives.add(new ActiveSummary(json.getString("id"), json.optString("title"), json.optString("pic"),
					json.optString("status"), json.optString("time")));
		}
		return actives;
	}

	public ActiveDetailBean parseActiveDetail(String data) throws JSONException {
		JSONObject json = new JSONObject(data);
		ActiveDetailBean detail = new ActiveDetailBean(json.optString("title"), json.optString("bill"),
				json.optString("head"), json.optString("message"), json.optString("status"), json.optString("uid"));
		// A missing winners or details array adds nothing, because infoItems returns an empty list
		// for null.
		detail.getWinnerItems().addAll(infoItems(json.optJSONArray("winners")));
		detail.getDetailItems().addAll(infoItems(json.optJSONArray("details")));
		return detail;
	}

	private static List<ActiveInfoItem> infoItems(JSONArray array) throws JSONException {
		List<ActiveInfoItem> items = new ArrayList<ActiveInfoItem>();
		// Each entry must be a JSON object; its title and content default to empty strings.
		for (int i = 0; array != null && i < array.length(); i++) {
			ActiveInfoItem item = new ActiveInfoItem();
			item.setTitle(array.getJSONObject(i).optString("title"));
			item.setContent(array.getJSONObject(i).optString("content"));
			items.add(item);
		}
		return items;
	}

	private static List<ThreadBean> threads(String data, boolean replies) throws JSONException {
		List<ThreadBean> threads = new ArrayList<ThreadBean>();
		JSONArray list = list(data);
		for (int i = 0; i < list.length(); i++) {
			JSONObject json = list.getJSONObject(i);
			ThreadBean thread = new ThreadBean();
			// For replies, the post's own pid becomes tid and the thread's tid moves to replyTid:
			// {pid:"9", tid:"4"} gives tid "9" and replyTid "4", while a normal thread keeps
			// replyTid null.
			thread.tid = json.optString(replies ? "pid" : "tid");
			thread.replyTid = replies ? json.optString("tid") : null;
			thread.title = json.optString("title");
			thread.content = json.optString("content");
			// date stays in seconds as sent; a missing date or replies count becomes 0.
			thread.date = json.optLong("date");
			thread.replies = json.optInt("replies");
			threads.add(thread);
		}
		return threads;
	}

	private static JSONArray list(String data) throws JSONException {
		JSONArray list = new JSONObject(data).optJSONArray("list");
		// A missing or non-array list becomes an empty array so callers can loop without null
		// checks; data itself must still be a JSON object.
		return list == null ? new JSONArray() : list;
	}
}
