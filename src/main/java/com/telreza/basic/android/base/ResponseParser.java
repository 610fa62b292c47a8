/*
 * Turns a server JSON reply into a RequestError. code is required, and a missing or non-numeric
 * one throws JSONException; a missing message becomes null.
 */
package com.telreza.basic.android.base;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析服务器返回的 {"code":..,"message":..,"data":..}
 */
public class ResponseParser {
	private static final ResponseParser instance = new ResponseParser();

	public static ResponseParser getInstance() {
		return instance;
	}

	public static RequestError parse(String response) throws JSONException {
		JSONObject json = new JSONObject(response);
		RequestError error = new RequestError();
		error.code = json.getInt("code");
		error.message = json.optString("message", null);
		// A JSON null or an absent data field gives null; otherwise data keeps its JSON text
		// whether it is an object, an array or a scalar.
		error.data = json.isNull("data") ? null : json.get("data").toString();
		return error;
	}
}
