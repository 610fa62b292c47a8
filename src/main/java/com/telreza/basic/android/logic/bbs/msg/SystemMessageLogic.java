/*
 * Requests the forum's system-message list and single entries by pmid, and converts the list reply
 * into one HashMap per sysinfo entry. The parsed list is stored in a field and posted with what
 * 311 to the caller's Handler. Read replies are only logged, so callers of sendSmsReadRequest get
 * no Message back from this class.
 */
package com.telreza.basic.android.logic.bbs.msg;

import android.os.Handler;
import android.util.Log;

import com.telreza.basic.android.service.json.SystemMessageRequest;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SystemMessageLogic {

	private static SystemMessageLogic instance;
	/**
	 * Keeps the last parsed list between calls; it is replaced only when a JSONObject reply
	 * arrives.
	 */
	List<HashMap> list = null;

	public static SystemMessageLogic getInstance() {
		if (instance == null) {
			instance = new SystemMessageLogic();
		}
		return instance;
	}

	/**
	 * 发送系统信息请求
	 */
	public void sendSystemMessageRequest(Handler handler) {
		// Fixed query that always asks for page 1 (pg=1).
		String temp = "http://www.medforum.example/med/mob3/?action=mail&item=threads&pp=10&pg=1";
		SystemMessageRequest smr = new SystemMessageRequest(temp);
		smr.setHandler(handler);
		smr.getJSONResponse();
	}
	
	public void sendSmsReadRequest(Handler handler, String pmid) {
		// pmid is concatenated into the query without encoding.
		String temp = "http://www.medforum.example/med/mob3/?action=mail&item=threads&pmid=" + pmid;
		SystemMessageRequest smr = new SystemMessageRequest(temp);
		smr.setHandler(handler);
		smr.getJSONResponse();
	}
	
	/**
	 * handler处理系统信息
	 */
	public void handleSystemMessageResponse(Object object, Handler handler) {
        
        if(object instanceof JSONObject)
        {
        	// A new list is built for each reply, so a list posted earlier is not changed by later
        	// parsing.
        	list = new ArrayList<HashMap>();
        	JSONObject json = (JSONObject)object;
        	JSONArray jsonArray;
        	JSONObject jsonObject;
        	HashMap map;
        	if( json.has("sysinfo")) {
        		jsonArray = json.optJSONArray("sysinfo");
        		if(jsonArray != null) {
        			for(int i=0 ; i<jsonArray.length() ; i++) {
        				map = new HashMap();
        				jsonObject = jsonArray.optJSONObject(i);
        				// Each key is copied only when the entry has it, so consumers must handle
        				// maps that lack some of these keys.
        				if( jsonObject.has("pmid")) { map.put("pmid",jsonObject.optString("pmid"));
        				Log.d("************pmid********", jsonObject.optString("pmid"));}
        				if( jsonObject.has("new") ) { map.put("new",jsonObject.optString("new"));
        				Log.d("************new********", jsonObject.optString("new"));}
        				if( jsonObject.has("message")) { map.put("message",jsonObject.optString("message"));
        				Log.d("************message********", jsonObject.optString("message"));}
        				if( jsonObject.has("dateline")) { map.put("dateline",jsonObject.optString("dateline"));
        				Log.d("************dateline********", jsonObject.optString("dateline"));}
        				if( jsonObject.has("is_url")) { map.put("is_url",jsonObject.optString("is_url"));
        				Log.d("************dateline********", jsonObject.optString("is_url"));}
        				list.add(map);
        			}
        		}
        	}
        }
        // Posted even when the reply is not a JSONObject; then it carries the previous list, or
        // null if none was parsed yet.
        handler.sendMessage(handler.obtainMessage(311, list));
	}
	
	/**
	 * Only logs the msg field; nothing is posted to the handler.
	 */
	public void handleSystemMessageReadResponse(Object object, Handler handler) {
		if(object instanceof JSONObject)
		{
			JSONObject json = (JSONObject)object;
			Log.d("*******handleSystemMessageReadResponse*******", json.optString("msg"));
		}
	}
}
