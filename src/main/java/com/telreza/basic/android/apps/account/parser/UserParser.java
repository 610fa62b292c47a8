/*
 * Builds a BaseDoctorBean from a login response object; each call creates a new bean, and the
 * singleton holds no state.
 */
package com.telreza.basic.android.apps.account.parser;

import com.telreza.basic.android.bean.BaseDoctorBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录返回的用户信息的解析：{uid, username, showname, nickname, set_showname, head_pic, office,
 * profession, signature, good_at, introduction, status_certification[, login_username, login_password]}
 */
public class UserParser {
	private static final UserParser instance = new UserParser();

	public static UserParser getInstance() {
		return instance;
	}

	public static BaseDoctorBean parseUserInfo(String data) throws JSONException {
		JSONObject json = new JSONObject(data);
		BaseDoctorBean user = new BaseDoctorBean();
		// uid is the only required key: without it parsing throws JSONException, while other
		// absent strings become "" and numbers become 0.
		user.uid = json.getString("uid");
		user.username = json.optString("username");
		user.showname = json.optString("showname");
		user.nickname = json.optString("nickname");
		user.set_showname = json.optInt("set_showname");
		user.head_pic = json.optString("head_pic");
		user.office = json.optString("office");
		user.profession = json.optString("profession");
		user.signature = json.optString("signature");
		user.goodAt = json.optString("good_at");
		user.introduce = json.optString("introduction");
		user.status_certification = json.optInt("status_certification");
		// The null fallback keeps absent login credentials null rather than empty, so callers can
		// tell whether they were sent.
		user.login_username = json.optString("login_username", null);
		user.login_password = json.optString("login_password", null);
		return user;
	}
}
