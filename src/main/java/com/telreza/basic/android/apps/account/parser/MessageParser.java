/*
 * Parses one message response into a fresh MessageParser whose list holds PrivateMessage beans.
 * DateUtils renders the seconds timestamp twice, once as date and once as time.
 */
package com.telreza.basic.android.apps.account.parser;

import com.telreza.basic.android.apps.account.bean.PrivateMessage;
import com.telreza.basic.android.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析私信：data 为 {"friend":{...}, "list":[{uid, showname, head_pic, content, date}, ...]}，
 * date 为秒。对话中每条是一条私信；信箱中每条是与一位医友的对话及其最后一条私信。
 */
public class MessageParser {

	private static final MessageParser instance = new MessageParser();

	/** 解析出的私信 */
	public List<PrivateMessage> list;

	public static MessageParser getInstance() {
		return instance;
	}

	public static MessageParser parse(String data) throws JSONException {
		MessageParser result = new MessageParser();
		// parse does not touch the shared singleton; each call returns a new holder with its own
		// list.
		result.list = new ArrayList<PrivateMessage>();
		JSONArray array = new JSONObject(data).optJSONArray("list");
		// A missing list leaves an empty, non-null list.
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject json = array.getJSONObject(i);
			PrivateMessage message = new PrivateMessage();
			message.uid = json.optInt("uid");
			message.showname = json.optString("showname");
			message.headPic = json.optString("head_pic");
			message.content = json.optString("content");
			// The same seconds value feeds both formatted fields; a missing date becomes 0.
			long date = json.optLong("date");
			message.date = DateUtils.formatDate(date);
			message.time = DateUtils.formatTime(date);
			result.list.add(message);
		}
		return result;
	}
}
