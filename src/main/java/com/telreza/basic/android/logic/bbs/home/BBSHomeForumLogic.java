/*
 * Loads the board's home forum tree: getBBSHomeForumListData asks the fixed list action through
 * BBSHomeForumListRequest, and handleResponse turns the returned array of parent groups, each with
 * its child forums, into ParentForum and SubForum beans sent to the handler as message 311. The
 * shared instance is created on the first getInstance call.
 */
package com.telreza.basic.android.logic.bbs.home;

import android.os.Handler;
import android.os.Message;

import com.telreza.basic.android.beans.ParentForum;
import com.telreza.basic.android.beans.SubForum;
import com.telreza.basic.android.service.json.BBSHomeForumListRequest;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class BBSHomeForumLogic {

	private static BBSHomeForumLogic instance = null;
	
	public Handler bbsHomeForumhandler = null;
	
	public static BBSHomeForumLogic getInstance(){
		if( instance == null )
		{
			instance = new BBSHomeForumLogic();
		}
		return instance;
	}
	
	public void getBBSHomeForumListData(Handler handler) {
		BBSHomeForumListRequest groupListReq = new BBSHomeForumListRequest("http://bbs.example/med/mob3/?action=list");
		groupListReq.setHandler(handler);
		groupListReq.getJSONResponse();
	}
	
	/**
	 * Expects a JSONArray; any other response type makes the cast throw ClassCastException. There
	 * is no status check and no 315 path, and an empty array still sends 311 with an empty list.
	 */
	public void handleResponse(Object response, Handler handler) {
		JSONArray jsonObject = (JSONArray) response;
		ArrayList<ParentForum> parentForumList = new ArrayList<ParentForum>();
		ParentForum parentForum = null;
		int len = jsonObject.length();
		for (int i = 0; i < len; i++) {
			JSONObject jsonTemp = jsonObject.optJSONObject(i);
			parentForum = this.parseParentForum(jsonTemp);
			parentForumList.add(parentForum);
		}
		Message messgae = new Message();
		messgae.obj = parentForumList;
		messgae.what = 311;
		handler.sendMessage(messgae);
	}
	
	public ParentForum parseParentForum(JSONObject jsonObject) {
		ParentForum parentForum = new ParentForum();
		parentForum.setGid(jsonObject.optString("gid"));
		parentForum.setName(jsonObject.optString("name"));
		// A missing or non-array "child" key gives an empty child forum list.
		JSONArray childForum = jsonObject.optJSONArray("child");
		if (childForum == null) {
			childForum = new JSONArray();
		}
		parentForum.setSubForumList(this.parseChildForumList(childForum));
		return parentForum;
	}
	
	public List<SubForum> parseChildForumList(JSONArray jsonArray) {
		List<SubForum> childForumList = new ArrayList<SubForum>();
		int len = jsonArray.length();
		for (int i = 0; i < len; i++) {
			JSONObject jsonTemp = jsonArray.optJSONObject(i);
			childForumList.add( this.parseChildForum(jsonTemp) );
		}
		return childForumList;
	}
	
	public SubForum parseChildForum(JSONObject jsonObject){
		SubForum cellForum = new SubForum();
		cellForum.setFid(jsonObject.optString("fid"));
		cellForum.setName(jsonObject.optString("name"));
		// is_faved is read as an int, 0 when missing.
		cellForum.setIs_faved(jsonObject.optInt("is_faved"));
		return cellForum;
	}
}
