/*
 * Turns server JSON into doctor beans. queryDoctors walks the list array and hands each entry to
 * parseDoctor. parseDoctor copies the scalar fields, builds the count object and uses people to
 * convert the friend and fan arrays. Nothing is cached or shared between calls, and each call
 * builds new objects.
 */
package com.telreza.basic.android.apps.account.data;

import com.telreza.basic.android.apps.account.bean.CommonDoctorBean;
import com.telreza.basic.android.apps.account.bean.DoctorDigitInfo;
import com.telreza.basic.android.apps.account.bean.PeopleBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 医生列表（医友、粉丝、推荐医生）和医生资料的解析：data 为 {"list":[医生, ...]}，
 * 医生为 {uid, username, showname, head_pic, office, profession, hospital, signature, good_at,
 * introduction, status_certification, is_friend, friend_num, fans_num, friends:[{fid, avatar}], fans:[...]}
 */
public class DoctorCacheHelper {

	/** 解析前无需准备：医生都来自服务器的返回 */
	public static void init() {
	}

	public static List<CommonDoctorBean> queryDoctors(String data) throws JSONException {
		List<CommonDoctorBean> doctors = new ArrayList<CommonDoctorBean>();
		JSONArray list = new JSONObject(data).optJSONArray("list");
		// A missing or non-array list yields an empty result, while invalid JSON in data or a
		// non-object entry throws JSONException.
		for (int i = 0; list != null && i < list.length(); i++) {
			doctors.add(parseDoctor(list.getJSONObject(i)));
		}
		return doctors;
	}

	public static CommonDoctorBean parseDoctor(JSONObject json) throws JSONException {
		CommonDoctorBean doctor = new CommonDoctorBean();
		// Absent string keys become "" and absent numbers become 0 through optString and optInt,
		// instead of throwing.
		doctor.uid = json.optString("uid");
		doctor.username = json.optString("username");
		doctor.showname = json.optString("showname");
		doctor.head_pic = json.optString("head_pic");
		doctor.office = json.optString("office");
		doctor.profession = json.optString("profession");
		doctor.hospital = json.optString("hospital");
		doctor.signature = json.optString("signature");
		doctor.goodAt = json.optString("good_at");
		doctor.introduce = json.optString("introduction");
		doctor.status_certification = json.optInt("status_certification");
		doctor.isFriend = json.optInt("is_friend");
		// digitInfo is a fresh object on every call, even when both counts are missing.
		doctor.digitInfo = new DoctorDigitInfo();
		doctor.digitInfo.friendNum = json.optInt("friend_num");
		doctor.digitInfo.fansNum = json.optInt("fans_num");
		doctor.friends = people(json.optJSONArray("friends"));
		doctor.fans = people(json.optJSONArray("fans"));
		return doctor;
	}

	/**
	 * Returns an empty list for a null array; each entry must be a JSON object, otherwise
	 * JSONException is thrown.
	 */
	private static List<PeopleBean> people(JSONArray array) throws JSONException {
		List<PeopleBean> people = new ArrayList<PeopleBean>();
		for (int i = 0; array != null && i < array.length(); i++) {
			PeopleBean person = new PeopleBean();
			person.fid = array.getJSONObject(i).optString("fid");
			person.avatar = array.getJSONObject(i).optString("avatar");
			people.add(person);
		}
		return people;
	}
}
