/*
 * Builds forum list queries for a bulletin board service, sends them through BBSNewsRequest with a
 * Handler, and turns the JSON replies into ForumInfo, SubForumInfo, ForumPostInfo and PostInfo
 * objects posted back to a Handler. Request methods only start a request. The reply methods
 * handleResponse, handleTopListResponse and handlerTags take a response and status from their
 * caller, parse them, and send message 311 with the data or 315 with a server text. Registered
 * handlers live on the single shared instance and are used by the top, essence and tag requests
 * and by handlerTags. The instance also keeps the current parent and sub forum ForumPostInfo
 * between update and clean calls.
 */
package com.telreza.basic.android.logic.bbs.home;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.telreza.basic.android.fusion.FusionField;
import com.telreza.basic.android.logic.LogicFace;
import com.telreza.basic.android.logic.model.bbs.ForumInfo;
import com.telreza.basic.android.logic.model.bbshome.ForumPostInfo;
import com.telreza.basic.android.logic.model.bbshome.ForumTagInfo;
import com.telreza.basic.android.logic.model.bbshome.PostInfo;
import com.telreza.basic.android.logic.model.bbshome.SubForumInfo;
import com.telreza.basic.android.service.json.BBSNewsRequest;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Enumeration;

public class BBSGroupLogic {
	private static BBSGroupLogic instance = null;
	private String TAG = "BBSGroupLogic";
	public Handler bbsPostListGroupHandler = null;
	public Handler bbsListGroupHandler = null;
	public Handler bbsHomeGroupHandler = null;
	/**
	 * Reply target of getBBSTopData; a top request sent before registerBBSTopHandler passes null
	 * to setHandler.
	 */
	public Handler bbsTophandler = null;
	/**
	 * Private, unlike the other handlers; set only through registerBBSTagsHandler and read by
	 * getBBSTAGData and handlerTags, which sends every tag reply here instead of to a passed-in
	 * handler.
	 */
	private Handler bbsTagsHandler = null;
	/**
	 * Reply target of getBBSEssenceData, set through registerBBSEssenceHandler.
	 */
	public Handler bbsEssenceHandler = null;
	
	/**
	 * Post-list info of the parent forum currently shown; null until updateCurForumInfoForParent
	 * runs and again after cleanCurForumForParent.
	 */
	private ForumPostInfo curForumPostForParent = null;
	
	/**
	 * Same role as the parent value but for the sub forum, kept apart so clearing one leaves the
	 * other.
	 */
	private ForumPostInfo curForumPostForSub = null;

	/**
	 * Private so that instances come only from getInstance.
	 */
	private BBSGroupLogic()
	{
	}
	
	/**
	 * Single instance
	 * @return
	 */
	public static BBSGroupLogic getInstance(){
		// The one instance is created on the first call and returned to every later caller, so
		// registered handlers and current forum info are shared by all of them.
		if( instance == null )
		{
			instance = new BBSGroupLogic();
		}
		return instance;
	}

	/**
	 * Register BBS PostList Handler
	 * @param handler
	 */
	public void registerPostListGroupHandler( Handler handler ){
		this.bbsPostListGroupHandler = handler;
	}
	
	
	/**
	 * Register BBS List Handler
	 * @param handler
	 */
	public void registerBBSListGroupHandler( Handler handler ){
		this.bbsListGroupHandler = handler;
	}
	
	/**
	 * Register BBS Home Handler
	 * @param handler
	 */
	public void registerBBSHomeHandler( Handler handler ){
		this.bbsHomeGroupHandler = handler;
	}
	public void registerBBSTopHandler(Handler handler){
		this.bbsTophandler = handler;
	}
	public void registerBBSTagsHandler(Handler handler){
		this.bbsTagsHandler = handler;
	}
	public void registerBBSEssenceHandler(Handler handler){
		this.bbsEssenceHandler = handler;
	}
	
	/**
	 * Requests the first page of a forum group: st and pg are fixed at 0, so gId "5" gives
	 * list&gid=5&pp=<page size>&st=0&pg=0. Unlike the forum-level requests it leaves
	 * FusionField.fid unchanged, and the reply goes to the given handler.
	 */
	public void getBBSGroupData(String gId, Handler handler) {

		StringBuilder urlParameter = new StringBuilder();

		urlParameter.append("list&gid=").append(gId);
		urlParameter.append("&pp=").append(FusionField.LISTPAGE_PERNUM);
		urlParameter.append("&st=0&pg=0");

		BBSNewsRequest groupListReq = new BBSNewsRequest(
				LogicFace.getInstance().getBBSServiceURL(
						urlParameter.toString()));
		groupListReq.setHandler(handler);
		groupListReq.getJSONResponse();
	}
	
	
	/**
	 * Get BBS Forum data from website
	 *
	 * @param fid : bbs forum param
	 * @param handler
	 */
	public void getBBSForumData( String fid, int startIndex, int startPage, Handler handler ){
		// Records the forum id in the shared FusionField.fid before the request, as each
		// forum-level request in this class does.
		FusionField.fid = fid;
		StringBuilder urlParameter = new StringBuilder();
		
		// Example: fid "12", startIndex 20, startPage 2 gives list&fid=12&pp=<page
		// size>&st=20&pg=2; LogicFace turns this parameter into the full service URL.
		urlParameter.append("list").append("&fid=").append( fid ).append("&pp=")
				.append( FusionField.LISTPAGE_PERNUM ).append( "&st=" ).append( startIndex )
				.append( "&pg=" ).append( startPage );
				
		BBSNewsRequest postListReq = new BBSNewsRequest(
				LogicFace.getInstance().getBBSServiceURL(
						urlParameter.toString()));
		
		postListReq.setHandler( handler );
		postListReq.getJSONResponse();
	}
	
	
	public void getBBSListData(String fId, int startPage, Handler handler){
		FusionField.fid = fId;
		StringBuilder urlParameter = new StringBuilder();
		
		// This list request builds its full address directly on the mob3 path with an action=tlist
		// query instead of going through getBBSServiceURL, and sends no st offset, only the page
		// number.
		urlParameter.append( "?action=tlist&fid=" ).append( fId );
		urlParameter.append( "&pp=" ).append( FusionField.LISTPAGE_PERNUM );
		urlParameter.append( "&pg=" ).append( startPage );
		BBSNewsRequest postListReq = new BBSNewsRequest(
				"http://bbs.example/med/mob3/"+ urlParameter.toString() );
		postListReq.setHandler( handler );
		postListReq.getJSONResponse();
	}
	public void getBBSTypeListData(String fId,int startPage, String filter, String typeId, Handler handler){
		FusionField.fid = fId;
		StringBuilder urlParameter = new StringBuilder();
		
		urlParameter.append( "?action=tlist&fid=" ).append( fId );
		// filter and typeId are appended as given; a null String is written by StringBuilder as
		// the text null.
		urlParameter.append("&filter=").append(filter).append("&typeid=").append(typeId);
		urlParameter.append("&pp=").append(FusionField.LISTPAGE_PERNUM);
		urlParameter.append( "&pg=" ).append( startPage );
		BBSNewsRequest postListReq = new BBSNewsRequest(
				"http://bbs.example/med/mob3/"+ urlParameter.toString() );
		postListReq.setHandler( handler );
		postListReq.getJSONResponse();
	
	}
	
	/**
	 * Same query as getBBSEssenceData; the two differ only in the handler that gets the reply. No
	 * handler is passed, so the reply goes to whatever registerBBSTopHandler stored.
	 */
	public void getBBSTopData(String fId, String filter, int startIndex, int startPage){
		FusionField.fid = fId;
		StringBuilder urlParameter = new StringBuilder();
		
		urlParameter.append( "tlist&fid=" ).append( fId );
		urlParameter.append( "&pp=" ).append( FusionField.LISTPAGE_PERNUM );
		urlParameter.append( "&st=" ).append( startIndex );
		urlParameter.append( "&pg=" ).append( startPage );
		// A null filter leaves the parameter out; fid "3", filter null, st 0, pg 1 gives
		// tlist&fid=3&pp=<page size>&st=0&pg=1.
		if( filter != null ){
			urlParameter.append( "&filter=" );
			urlParameter.append( filter );
		}

		BBSNewsRequest postListReq = new BBSNewsRequest(
				LogicFace.getInstance().getBBSServiceURL( 
						urlParameter.toString() ) );
		postListReq.setHandler( bbsTophandler );
		postListReq.getJSONResponse();
	}
	
	
	
	/**
	 * Request BBS Essence data
	 * @param fId
	 * @param filter
	 * @param startIndex
	 * @param startPage
	 */
	public void getBBSEssenceData(String fId, String filter, int startIndex, int startPage){
		// Replies go to bbsEssenceHandler, so registerBBSEssenceHandler needs to run before this.
		FusionField.fid = fId;
		StringBuilder urlParameter = new StringBuilder();
		
		urlParameter.append( "tlist&fid=" ).append( fId );
		urlParameter.append( "&pp=" ).append( FusionField.LISTPAGE_PERNUM );
		urlParameter.append( "&st=" ).append( startIndex );
		urlParameter.append( "&pg=" ).append( startPage );
		if( filter != null ){
			urlParameter.append( "&filter=" );
			urlParameter.append( filter );
		}

		BBSNewsRequest postListReq = new BBSNewsRequest(
				LogicFace.getInstance().getBBSServiceURL( 
						urlParameter.toString() ) );
		postListReq.setHandler( bbsEssenceHandler );
		postListReq.getJSONResponse();
	
	}
	public void getBBSTAGData(String fId, String typeId, int startIndex, int startPage){
		FusionField.fid = fId;
		StringBuilder urlParameter = new StringBuilder();
		
		urlParameter.append( "tlist&fid=" ).append( fId );
		urlParameter.append( "&pp=" ).append( FusionField.LISTPAGE_PERNUM );
		urlParameter.append( "&st=" ).append( startIndex );
		urlParameter.append( "&pg=" ).append( startPage );
		// A non-null typeId selects posts of that type through filter=type and desc; typeId "7"
		// gives the tail &filter=type&desc=7. With null the request is the plain tlist.
		if( typeId != null ){
			urlParameter.append("&filter=type&desc=");
			urlParameter.append( typeId );
		}

		BBSNewsRequest postListReq = new BBSNewsRequest(
				LogicFace.getInstance().getBBSServiceURL( 
						urlParameter.toString() ) );
		// The reply target is the registered tag handler, the same one handlerTags sends to.
		postListReq.setHandler( bbsTagsHandler );
		postListReq.getJSONResponse();
	}
	
	/**
	 * Parses a forum reply. Only status 300 is handled; any other status sends nothing. A
	 * JSONObject with a msg key yields just message 315 carrying that text. Otherwise the sub,
	 * info and post keys each fill part of one SubForumInfo, created when the first of them is
	 * found, and message 311 carries it; if none of the three is present obj is null. A top-level
	 * JSONArray instead gives 311 with an ArrayList of ForumInfo, so receivers have to check the
	 * type of obj.
	 */
	public void handleResponse( Object response, int status,Handler handler){
		ForumInfo forum = null;
		SubForumInfo subForum = null;
		Message messgae = null; 
		
		switch( status ){
		case 300:
			
			if( response instanceof JSONObject ){
				
				JSONObject responseMsg = (JSONObject) response;
				
				if( responseMsg.has( "msg")){
					String msg = responseMsg.optString( "msg");

					messgae = new Message();
					messgae.obj = msg;
					messgae.what = 315;
					handler.sendMessage(messgae);
				} else {
					
					if( responseMsg.has( "sub") ){
						
						subForum = new SubForumInfo();

						subForum.forumList = new ArrayList<ForumInfo>();
						
						//build sub obj list
						JSONArray jsonTemp = responseMsg.optJSONArray( "sub" );
						int len = jsonTemp.length();

						for (int i = 0; i < len; i++) {
							JSONObject jsonTemp2 = jsonTemp.optJSONObject(i);
							
							forum = this.parseForum( jsonTemp2 );
							subForum.forumList.add(forum);
						}
						
					}
					
					if( responseMsg.has( "info" )){
						if( subForum == null ){
							subForum = new SubForumInfo();
						}
						
						// This method reads info with parseForumPostInfo2, where types is an array
						// of id/typename objects; handleTopListResponse and handlerTags use
						// parseForumPostInfo, where types is an object of id to name.
						subForum.forumPostInfo = this.parseForumPostInfo2(responseMsg.optJSONObject("info" ));
					}
					
					if( responseMsg.has( "post" )){
						
						if( subForum == null ){
							subForum = new SubForumInfo();
						}
						
						// Each post is parsed with the same handler, which parsePostInfo sets on
						// the post before its icon is requested.
						subForum.postList = new ArrayList<PostInfo>();
						
						PostInfo postInfo = null;
						JSONObject jsonTemp2 = null;
						JSONArray jsonTemp = responseMsg.optJSONArray( "post" );
						int len = jsonTemp.length();

						for (int i = 0; i < len; i++) {
							jsonTemp2 = jsonTemp.optJSONObject(i);
							
							postInfo = this.parsePostInfo( jsonTemp2,handler );
							subForum.postList.add(postInfo);
						}
						
					}
					
					// Sent even when only some of sub, info and post were present; fields for
					// absent keys stay as SubForumInfo creates them.
					messgae = new Message();
					messgae.obj = subForum;
					messgae.what = 311;
					handler.sendMessage(messgae);
				}
				
			}else if( response instanceof JSONArray ){
				
				// A bare array is read as a list of forums or groups; each element goes through
				// parseForum.
				JSONArray jsonObject = (JSONArray) response;
				ArrayList<ForumInfo> forumList = new ArrayList<ForumInfo>();
				int len = jsonObject.length();
				
				for (int i = 0; i < len; i++) {
					JSONObject jsonTemp = jsonObject.optJSONObject(i);
					forum = this.parseForum( jsonTemp );
					forumList.add(forum);
				}
				
				messgae = new Message();
				messgae.obj = forumList;
				messgae.what = 311;
				handler.sendMessage(messgae);
			}
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Same flow and message codes as handleResponse; only the info block is read with
	 * parseForumPostInfo, so its types must be a JSON object mapping id to name.
	 */
	public void handleTopListResponse( Object response, int status,Handler handler){
		ForumInfo forum = null;
		SubForumInfo subForum = null;
		Message messgae = null; 
		
		switch( status ){
		case 300:
			
			if( response instanceof JSONObject ){
				
				JSONObject responseMsg = (JSONObject) response;
				
				if( responseMsg.has( "msg")){
					String msg = responseMsg.optString( "msg");

					messgae = new Message();
					messgae.obj = msg;
					messgae.what = 315;
					handler.sendMessage(messgae);
				} else {
					
					if( responseMsg.has( "sub") ){
						
						subForum = new SubForumInfo();

						subForum.forumList = new ArrayList<ForumInfo>();
						
						//build sub obj list
						JSONArray jsonTemp = responseMsg.optJSONArray( "sub" );
						int len = jsonTemp.length();

						for (int i = 0; i < len; i++) {
							JSONObject jsonTemp2 = jsonTemp.optJSONObject(i);
							
							forum = this.parseForum( jsonTemp2 );
							subForum.forumList.add(forum);
						}
						
					}
					
					if( responseMsg.has( "info" )){
						if( subForum == null ){
							subForum = new SubForumInfo();
						}
						
						subForum.forumPostInfo = this.parseForumPostInfo(responseMsg.optJSONObject("info" ));
					}
					
					if( responseMsg.has( "post" )){
						
						if( subForum == null ){
							subForum = new SubForumInfo();
						}
						
						subForum.postList = new ArrayList<PostInfo>();
						
						PostInfo postInfo = null;
						JSONObject jsonTemp2 = null;
						JSONArray jsonTemp = responseMsg.optJSONArray( "post" );
						int len = jsonTemp.length();

						for (int i = 0; i < len; i++) {
							jsonTemp2 = jsonTemp.optJSONObject(i);
							
							postInfo = this.parsePostInfo( jsonTemp2,handler );
							subForum.postList.add(postInfo);
						}
						
					}
					
					messgae = new Message();
					messgae.obj = subForum;
					messgae.what = 311;
					handler.sendMessage(messgae);
				}
				
			}else if( response instanceof JSONArray ){
				
				JSONArray jsonObject = (JSONArray) response;
				ArrayList<ForumInfo> forumList = new ArrayList<ForumInfo>();
				int len = jsonObject.length();
				
				for (int i = 0; i < len; i++) {
					JSONObject jsonTemp = jsonObject.optJSONObject(i);
					forum = this.parseForum( jsonTemp );
					forumList.add(forum);
				}
				
				messgae = new Message();
				messgae.obj = forumList;
				messgae.what = 311;
				handler.sendMessage(messgae);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Same parsing as handleTopListResponse, but every message, including the 315 text and each
	 * post's update handler, goes to the registered bbsTagsHandler instead of a passed-in one.
	 */
	public void handlerTags( Object response, int status){
		ForumInfo forum = null;
		SubForumInfo subForum = null;
		Message messgae = null; 
		
		switch( status ){
		case 300:
			
			if( response instanceof JSONObject ){
				
				JSONObject responseMsg = (JSONObject) response;
				
				if( responseMsg.has( "msg")){
					String msg = responseMsg.optString( "msg");

					messgae = new Message();
					messgae.obj = msg;
					messgae.what = 315;
					bbsTagsHandler.sendMessage(messgae);
				} else {
					
					if( responseMsg.has( "sub") ){
						
						subForum = new SubForumInfo();

						subForum.forumList = new ArrayList<ForumInfo>();
						
						//build sub obj list
						JSONArray jsonTemp = responseMsg.optJSONArray( "sub" );
						int len = jsonTemp.length();

						for (int i = 0; i < len; i++) {
							JSONObject jsonTemp2 = jsonTemp.optJSONObject(i);
							
							forum = this.parseForum( jsonTemp2 );
							subForum.forumList.add(forum);
						}
						
					}
					
					if( responseMsg.has( "info" )){
						if( subForum == null ){
							subForum = new SubForumInfo();
						}
						
						subForum.forumPostInfo = this.parseForumPostInfo(responseMsg.optJSONObject("info" ));
					}
					
					if( responseMsg.has( "post" )){
						
						if( subForum == null ){
							subForum = new SubForumInfo();
						}
						
						subForum.postList = new ArrayList<PostInfo>();
						
						PostInfo postInfo = null;
						JSONObject jsonTemp2 = null;
						JSONArray jsonTemp = responseMsg.optJSONArray( "post" );
						int len = jsonTemp.length();

						for (int i = 0; i < len; i++) {
							jsonTemp2 = jsonTemp.optJSONObject(i);
							
							postInfo = this.parsePostInfo( jsonTemp2,bbsTagsHandler );
							subForum.postList.add(postInfo);
						}
						
					}
					
					messgae = new Message();
					messgae.obj = subForum;
					messgae.what = 311;
					bbsTagsHandler.sendMessage(messgae);
				}
				
			}else if( response instanceof JSONArray ){
				
				JSONArray jsonObject = (JSONArray) response;
				ArrayList<ForumInfo> forumList = new ArrayList<ForumInfo>();
				int len = jsonObject.length();
				
				for (int i = 0; i < len; i++) {
					JSONObject jsonTemp = jsonObject.optJSONObject(i);
					forum = this.parseForum( jsonTemp );
					forumList.add(forum);
				}
				
				messgae = new Message();
				messgae.obj = forumList;
				messgae.what = 311;
				bbsTagsHandler.sendMessage(messgae);
			}
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Parse responseMessage
	 * 
	 * @param jsonObject
	 * @return Forum;
	 */
	public ForumInfo parseForum( JSONObject jsonObject ){
		// fid takes precedence: an entry with both keys becomes a sub forum with isParentForum
		// false, gid alone marks a parent group, and with neither only the name is set. A missing
		// name gives the empty string from optString.
		ForumInfo forum = new ForumInfo();
		
		if( jsonObject.has("fid")){
			forum.fid = jsonObject.optString( "fid" );
			Log.e(TAG, "forumInfo.fid================" + forum.fid);
			forum.isParentForum = false;
		}else if( jsonObject.has( "gid" )){
			forum.gid = jsonObject.optString( "gid" );
			forum.isParentForum = true;
		}
		
		forum.forumname = jsonObject.optString( "name" );
		Log.e(TAG, "forumInfo.forumname================"+ forum.forumname);
		return forum;
	}
	
	
	/**
	 * Reads the info block used by handleResponse. Flags are true only when the value reads as
	 * "1", so a missing key or "0" gives false; missing counts give 0 from optInt. types is
	 * expected as an array, each element becoming a ForumTagInfo from id and typename; without the
	 * array the list stays empty.
	 */
	public ForumPostInfo parseForumPostInfo2( JSONObject jsonObject ){
		ForumPostInfo forumPostInfo = new ForumPostInfo();

		forumPostInfo.attach = jsonObject.optString( "attach" ).equals("1");
		forumPostInfo.post = jsonObject.optString( "post" ).equals("1");
		forumPostInfo.reply = jsonObject.optString( "reply" ).equals("1");
		forumPostInfo.total = jsonObject.optInt( "total" );
		forumPostInfo.perSize = jsonObject.optInt( "ppp" );
		forumPostInfo.start = jsonObject.optInt( "start" );
		Log.e(TAG, "total====" + forumPostInfo.total + "start===" + forumPostInfo.start + "ppp====" + forumPostInfo.perSize
				+ "post=======" + forumPostInfo.post +"reply=====" +forumPostInfo.reply);
		forumPostInfo.types = new ArrayList<ForumTagInfo>();
		JSONArray jsonTemp = jsonObject.optJSONArray("types");
		if(jsonTemp != null){
			for (int i = 0; i < jsonTemp.length() ; i++) {
				forumPostInfo.types.add(parseForumTagInfo(jsonTemp.optJSONObject(i)));
			}
		}else {
			return forumPostInfo;
		}
		return forumPostInfo;
	}
	
	/**
	 * Variant for the top and tag replies: the same flags and counts, but types is a JSON object
	 * whose keys become tab_id and values tab_tag, so {"3":"News"} gives one tag with id 3 and
	 * text News. hasTypes is set whenever the object exists, even an empty one; without it the
	 * method returns with hasTypes untouched.
	 */
	public ForumPostInfo parseForumPostInfo( JSONObject jsonObject ){
		
		ForumPostInfo forumPostInfo = new ForumPostInfo();

		forumPostInfo.attach = jsonObject.optString( "attach" ).equals("1");
		forumPostInfo.post = jsonObject.optString( "post" ).equals("1");
		forumPostInfo.reply = jsonObject.optString( "reply" ).equals("1");
		forumPostInfo.total = jsonObject.optInt( "total" );
		forumPostInfo.perSize = jsonObject.optInt( "ppp" );
		forumPostInfo.start = jsonObject.optInt( "start" );
		
		JSONObject types = jsonObject.optJSONObject( "types" );
		if( types != null ){
			Enumeration<?> en = java.util.Collections.enumeration(types.keySet());
			//string  key types
			while (en.hasMoreElements()) {
				String key = (String) en.nextElement();
				String value = types.optString(key);
				ForumTagInfo taginfo = new ForumTagInfo();
				taginfo.tab_id = key;
				taginfo.tab_tag = value;
				forumPostInfo.types.add(taginfo);
			
			}
			forumPostInfo.hasTypes = true;
		} else {
			return forumPostInfo;
		}
		
		return forumPostInfo;
	}
	
	/**
	 * Maps one element of the types array: id to tab_id and typename to tab_tag, with empty
	 * strings when a key is missing.
	 */
	public ForumTagInfo parseForumTagInfo( JSONObject jsonObject ){
		ForumTagInfo forumTagInfo = new ForumTagInfo();
		
		forumTagInfo.tab_id = jsonObject.optString( "id" );
		forumTagInfo.tab_tag = jsonObject.optString( "typename" );
		Log.e(TAG, "id====" + forumTagInfo.tab_id + "typename=====" + forumTagInfo.tab_tag);
		return forumTagInfo;
	}
	
	/**
	 * Copies each post field as a string, so numeric values such as replies or views arrive as
	 * text and a missing key as the empty string.
	 */
	public PostInfo parsePostInfo( JSONObject jsonObject,Handler handler ){
		PostInfo postInfo = new PostInfo();
		
		postInfo.subject = jsonObject.optString( "subject" );
		postInfo.author = jsonObject.optString( "author" );
		postInfo.authorId = jsonObject.optString( "authorid" );
		postInfo.dateline = jsonObject.optString( "dateline" );
		postInfo.displayOrder = jsonObject.optString( "displayorder" );
		postInfo.iconId = jsonObject.optString( "iconid" );
		postInfo.icon = jsonObject.optString( "icon" );
		postInfo.message = jsonObject.optString( "message" );
		postInfo.price = jsonObject.optString( "price" );
		postInfo.readPerm = jsonObject.optString( "readperm" );
		postInfo.replies = jsonObject.optString( "replies" );
		postInfo.tid = jsonObject.optString( "tid" );
		postInfo.typeId = jsonObject.optString( "typeid" );
		postInfo.views = jsonObject.optString( "views" );
		postInfo.image = jsonObject.optString( "image" );
		
		// The handler is set before the post is passed to getPostInfoIcon, so it is already on the
		// object that call receives.
		postInfo.updateHandler = handler;
		LogicFace.getInstance().getPostInfoIcon( postInfo );
		
		return postInfo;
	}
	
	
	/**
	 * Updata Current Parent forum group data
	 * @param forumPostInfo
	 */
	public void updateCurForumInfoForParent( ForumPostInfo forumPostInfo ){
		// Replaces any earlier value; the reference is stored, so later changes to that object
		// show through the getter.
		this.curForumPostForParent = forumPostInfo;
	}
	
	/**
	 * Get Current forum Group data(Parent forum).
	 * @return
	 */
	public ForumPostInfo getCurForumInfoForParent(){
		return this.curForumPostForParent;
	}
	
	/**
	 * Clean Parent forum group data
	 */
	public void cleanCurForumForParent(){
		// After this getCurForumInfoForParent returns null until the next update.
		this.curForumPostForParent = null;
	}
	
	
	/**
	 * update current Sub forum Group data
	 * @param forumPostInfo
	 */
	public void updateCurForumInfoForSub( ForumPostInfo forumPostInfo ){
		this.curForumPostForSub = forumPostInfo;
	}
	
	/**
	 * Get Current forum Group data(Sub Forum).
	 * @return
	 */
	public ForumPostInfo getCurForumInfoForSub(){
		return this.curForumPostForSub;
	}
	
	/**
	 * Clean Sub forum group data
	 */
	public void cleanCurForumForSub(){
		this.curForumPostForSub = null;
	}
}
