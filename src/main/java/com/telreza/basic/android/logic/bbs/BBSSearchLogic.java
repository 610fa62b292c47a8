/*
 * Runs forum title searches and turns the reply into a page of post entries. searchBBS first tells
 * the registered search handler that a search for the key has started (312). It then requests the
 * next page from the service with that same handler on the request. handlerSearch parses a 300
 * reply into a PageListData and hands it to the handler with 311, or sends 401 when the server
 * reports an invalid search id.
 */
package com.telreza.basic.android.logic.bbs;

import android.os.Handler;

import com.telreza.basic.android.R;
import com.telreza.basic.android.logic.LogicFace;
import com.telreza.basic.android.logic.model.bbs.PageListData;
import com.telreza.basic.android.logic.model.bbshome.PostInfo;
import com.telreza.basic.android.service.json.Request;
import org.json.JSONArray;
import org.json.JSONObject;

public class BBSSearchLogic {
	private static BBSSearchLogic instance = null;
	/**
	 * searchBBS and the invalid-id path use it without a null check, so regeditSearchHandler must
	 * run before them.
	 */
	public Handler searchHandler = null;
	
	private BBSSearchLogic() {} 
	public static BBSSearchLogic getInstance() {
		if (instance == null) {
			instance = new BBSSearchLogic();
		}
		return instance;
	}
	public void regeditSearchHandler(Handler handler){
		searchHandler = handler;
	}
	public void searchBBS(String key, boolean hot, int currentPage, int total){
		searchHandler.sendMessage(searchHandler.obtainMessage(312, key));
		// Requests one page ahead of currentPage, e.g. currentPage 0 asks for page 1.
		int pageNo = currentPage + 1;//获取下一页
		// key is inserted unencoded, so it must already be URL-safe.
		String reqParams = "search" + "&srchtxt=" + key + "&srchtype=title";
		// hot adds orderby=dateline; otherwise no ordering parameter is sent.
		if(hot){
			reqParams = reqParams + "&orderby=dateline";
		}
		reqParams = reqParams + LogicFace.getInstance().getPageReqParam(pageNo, total);
		Request request = new Request(LogicFace.getInstance().getBBSServiceURL(reqParams));
		request.setHandler(searchHandler);
		request.sendGetRequest();
	}
	
	/**
	 * Handles only id 300. A reply carrying msg still has its info and list parsed, so an error
	 * toast can appear alongside results.
	 */
	public void handlerSearch(Object msgObject, int requestId, Handler updateHandler){
		
		switch (requestId) {
		case 300:
			PageListData result = new PageListData();
			if (msgObject instanceof JSONObject) {
				JSONObject JSON = (JSONObject) msgObject;
				
				//msg
				if (JSON.has("msg")) {
					int strRecource = R.string.net_error;
					String sb = JSON.optString("msg");
					if("search_id_invalid".equals(sb)){
						// dispatchMessage runs the handler synchronously on this thread, and the
						// break leaves the switch, so no 311 result is sent.
						searchHandler.dispatchMessage(searchHandler.obtainMessage(401, null));
						break;
					}else if("fulltext_forbidden".equals(sb)){
						strRecource = R.string.search_error_02;
					}else if("search_forbidden".equals(sb)){//搜索尚未开放
						strRecource = R.string.search_error_03;
					}else if("searchbanperiods".equals(sb)){//只允许在*~*时搜索站内内容
						strRecource = R.string.search_error_04;
					}else if("search_ctrl".equals(sb)){
						strRecource = R.string.search_error_05;
					}else if("search_invalid".equals(sb)){
						strRecource = R.string.search_error_06;
					}else if("search_forum_invalid".equals(sb)){
						strRecource = R.string.search_error_07;
					}else if("group_nopermission".equals(sb)){
						strRecource = R.string.search_error_08;
					}else if("group_nopermission".equals(sb)){
						strRecource = R.string.search_error_09;
					}else if("search_toomany".equals(sb)){
						strRecource = R.string.search_error_10;
					}
					// Unrecognised msg values keep the net_error default.
					LogicFace.getInstance().showToast(strRecource);
				}
				
				
				//info
				if (JSON.has("info")) {
					result.page = LogicFace.getInstance().parsePageInfo(JSON.optJSONObject("info"));
					// searchid is stored only when info is present.
					result.extendValue.put("searchid", JSON.optString("searchid"));
				}
				
				//list
				if (JSON.has("list")) {
					JSONArray jsonArray = JSON.optJSONArray("list");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.optJSONObject(i);
						PostInfo postInfo = new PostInfo();
						postInfo.tid = jsonObject.optString("tid");
						postInfo.subject = jsonObject.optString("subject");
						postInfo.message = jsonObject.optString("message");
						postInfo.dateline = jsonObject.optString("dateline");
						postInfo.author = jsonObject.optString("author");
						postInfo.authorId = jsonObject.optString("authorid");
						postInfo.displayOrder = jsonObject.optString("displayorder");
						postInfo.iconId = jsonObject.optString("iconid");
						postInfo.price = jsonObject.optString("price");
						postInfo.typeId = jsonObject.optString("typeid");
						postInfo.views = jsonObject.optString("views");
						postInfo.replies = jsonObject.optString("replies");
						// updateHandler is stored on every entry before the entry is passed to
						// getPostInfoIcon.
						postInfo.updateHandler = updateHandler;
						LogicFace.getInstance().getPostInfoIcon(postInfo);
						result.data.add(postInfo);
					}
				}
			}
			if(searchHandler != null){
				// A non-JSON reply still yields a 311 message, with nothing parsed into the
				// result; dispatchMessage delivers it on the calling thread rather than queuing
				// it.
				searchHandler.dispatchMessage(searchHandler.obtainMessage(311, result));
			}
			break;
		default:
			break;
		}
	}
}
