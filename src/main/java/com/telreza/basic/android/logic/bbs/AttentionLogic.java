/*
 * Builds attention (follow) requests for the forum service (add, remove, list, mark all read,
 * forum detail) as query strings, passes them to getBBSServiceURL and sends them as GET requests
 * with the caller's Handler. Matching handler methods parse the response by status, where 300 is
 * the success path. The singleton keeps the last thread-list and forum-list handlers registered by
 * getAttentionList. Add and cancel responses use them to refetch a list and send message 314, and
 * list responses send message 311 with a PageListData. Add and cancel requests create and show the
 * loading dialog, and their response handlers close it.
 */
package com.telreza.basic.android.logic.bbs;

import android.os.Handler;

import com.telreza.basic.android.R;
import com.telreza.basic.android.logic.LogicFace;
import com.telreza.basic.android.logic.model.bbs.BBSInfo;
import com.telreza.basic.android.logic.model.bbs.ForumInfo;
import com.telreza.basic.android.logic.model.bbs.NoticeInfo;
import com.telreza.basic.android.logic.model.bbs.PageListData;
import com.telreza.basic.android.service.json.Request;
import com.telreza.basic.android.util.DialogUtil;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 关注逻辑类
 *
 */
public class AttentionLogic {
	/**
	 * Created on first use by getInstance and shared by every caller.
	 */
	private static AttentionLogic instance=null;
	/**
	 * Set by getAttentionList for a null or "thread" type; add and cancel responses refetch
	 * through it and send it message 314.
	 */
	public Handler atten_bbslistHandler=null;	//主题关注列表
	/**
	 * Set by getAttentionList for any other non-null type; used the same way for forum lists.
	 */
	public Handler atten_forumlistHandler=null;	//论坛关注列表
	/**
	 * Replaced by each cancel request; only a thread_removed response sends it message 314.
	 */
	private static Handler cancelHandler=null;			//取消关注Handler
	/**
	 * Set back to null when closed, so each request that calls initProgressDialog after a close
	 * builds a fresh dialog.
	 */
	private DialogUtil du;
	private AttentionLogic() {
		super();
	}
	public static AttentionLogic getInstance(){
		if(instance==null)
			instance=new AttentionLogic();
		return instance;
	}
	/**
	 * 初始化loading对话框
	 */
	public void initProgressDialog() {
		if (du == null) {
			du =new DialogUtil(LogicFace.currentActivity, -100, R.string.data_request);
		}
	}
	/**
	 * 关闭loading对话框
	 */
	private void closeProgressDialog() {
		if (du != null) {
			du.closeProgress();
			du=null;
		}
	}

	/**
	 * 增加关注请求 （type传空时，默认为主题关注），如：type=forum
	 * @param handler
	 */
	public void sendAddAttentionRequest(String type,String id,Handler handler){
		initProgressDialog();
		if(du!=null)du.showProgress();
		// With type null and id "12" this builds my&item=attention&type=thread&tid=12&act=add;
		// with type "forum" it builds my&item=attention&type=forum&fid=12&act=add.
		String parameters="my"+"&item=attention";
		parameters += (type==null)?"&type=thread":("&type="+type);
		// Any non-null type other than "thread" sends the id as fid; null or "thread" sends it as
		// tid.
		parameters+=(type!=null&&"thread".equals(type)==false)?("&fid="):("&tid=");
		parameters+=id;
		parameters+="&act=add";
		Request request = new Request(LogicFace.getInstance().getBBSServiceURL(parameters));
		request.setHandler(handler);
		request.sendGetRequest();
	}
	/**
	 * 增加对论坛的关注
	 * @param fid
	 * @param handler
	 */
	public void sendAddForumAttentionRequest(String fid,Handler handler){
		initProgressDialog();
		if(du!=null)du.showProgress();
		String parameters="my"+"&item=attention";
		parameters+="&type=forum&fid="+fid;
		// Unlike sendAddAttentionRequest with type "forum", this also sends is_faved=1.
		parameters+="&act=add&is_faved=1";
		Request request = new Request(LogicFace.getInstance().getBBSServiceURL(parameters));
		request.setHandler(handler);
		request.sendGetRequest();
	}
	/**
	 * 增加关注请求返回
	 * @param content
	 */
	public void handlerAddAttention(Object content,int httpStatus){
		// Any status other than 300 closes the dialog and shows the network error toast.
		switch(httpStatus){
		case 300:
			if(content instanceof JSONObject){
				JSONObject json = (JSONObject)content;
				closeProgressDialog();
				//msg
				if(json.has("msg")){
					String msg = json.optString("msg");
					// thread_exists and forum_exists show the same already-followed toast.
					if("thread_exists".equals(msg)){
						LogicFace.getInstance().showToast(R.string.add_ttention_msg_01);
						return;
					}else if("forum_exists".equals(msg)){
						LogicFace.getInstance().showToast(R.string.add_ttention_msg_01);
						return;
					}else if("thread_added".equals(msg)){
						//关注成功后处理
						LogicFace.getInstance().showToast(R.string.add_ttention_msg_02);
						//刷新自关注列表
						if(getInstance().atten_bbslistHandler!=null){
							getInstance().getAttentionList("thread",getInstance().atten_bbslistHandler,0,0);
							getInstance().atten_bbslistHandler.sendMessage(getInstance().atten_bbslistHandler.obtainMessage(314,"0"));
						}
					}else if("forum_added".equals(msg)){
						//关注成功后处理
						LogicFace.getInstance().showToast(R.string.add_ttention_msg_02);
						//刷新自关注列表
						if(getInstance().atten_forumlistHandler!=null){
							getInstance().getAttentionList("forum",getInstance().atten_forumlistHandler,0,0);
							getInstance().atten_forumlistHandler.sendMessage(getInstance().atten_forumlistHandler.obtainMessage(314,"0"));
						}
					}
					// Every msg value returns here, and an unrecognised one shows no toast.
					return;
				}
			}else{
				closeProgressDialog();
			}
			break;
		default:
			closeProgressDialog();
			LogicFace.getInstance().showToast(R.string.net_error);
			break;
		}
	}
	/**
	 * 通知列表
	 * @param handler
	 */
	public void getNotificationList(Handler handler){
		// "my" with no item parameter requests the notification list.
		String parameters="my";
		Request request = new Request(LogicFace.getInstance().getBBSServiceURL(parameters));
		request.setHandler(handler);
		request.sendGetRequest();
	}
	/**
	 * 通知列表请求返回处理
	 * @param content
	 * @param httpStatus
	 */
	public void handlerNotificatonList(Object content,int httpStatus){
		switch(httpStatus){
		case 300:
			// Content for status 300 must be a JSONObject here, because the cast is unchecked.
			JSONObject json = (JSONObject)content;
			PageListData itemList=new PageListData();
			//page
			if(json.has("info")){
				// The new flag defaults to "0" and is stored in extendValue only when info is
				// present.
				String hasNew = json.optString("new", "0");
				itemList.page = LogicFace.getInstance().parsePageInfo(json.optJSONObject("info"));
				itemList.extendValue.put("new", hasNew);
			}
			//list
			if(json.has("list")){
				JSONArray array = json.optJSONArray("list");
				for(int i=0;i<array.length();i++){
					JSONObject temp_obj = array.optJSONObject(i);
					NoticeInfo info = new NoticeInfo();
					info.pmid = temp_obj.optString("pmid");
					info.hasnew = temp_obj.optString("new");
					info.message = temp_obj.optString("message");
					info.dateline = temp_obj.optString("dateline");
					info.typeid = temp_obj.optString("typeid");
					info.actor = temp_obj.optString("actor");
					//拓展id
					info.extraid = temp_obj.optString("extraid");
					itemList.data.add(info);
				}
			}
			break;
		}
	}
	/**
	 * 关注列表(type传空时，默认为主题关注列表)，如：type=forum
	 * @param handler 主题关注列表Handler需与论坛关注列表Handler分开
	 */
	public void getAttentionList(String type,Handler handler,int startIndex,int startPage){
		String parameters="my"+"&item=attention";
		parameters+=(type==null)?"&type=thread":("&type="+type);
		// Only one handler is kept per list type, so a new call replaces the handler from the
		// previous call of the same type.
		if(type!=null&&"thread".equals(type)==false){
			atten_forumlistHandler=handler;
		}else
			atten_bbslistHandler=handler;
		Request request = new Request(LogicFace.getInstance().getBBSServiceURL(parameters));
		request.setHandler(handler);
		request.sendGetRequest();
	}
	/**
	 * 关注主题列表请求返回处理
	 * @param content
	 * @param httpStatus
	 */
	public void handlerAttentionBBSList(Object content,int httpStatus,Handler updateHanler){
		switch(httpStatus){
		case 300:
			// Message 311 is sent even when content is not JSON, in which case pageData stays
			// empty.
			PageListData pageData = new PageListData();
			if(content instanceof JSONObject){
				JSONObject json = (JSONObject)content;
				//info 为JSONObject
				if(json.has("info")){
					pageData.page = LogicFace.getInstance().parsePageInfo(json.optJSONObject("info"));
				}
				//list
				if(json.has("list")){
					JSONArray array = json.optJSONArray("list");
					for(int i=0;i<array.length();i++){
						JSONObject temp = array.optJSONObject(i);
						BBSInfo bbs_info= new BBSInfo();
						//ttid
						bbs_info.t_tid=temp.optString("t_tid");
						//fid
						bbs_info.fid = temp.optString("fid");
						//标题
						bbs_info.subject = temp.optString("subject");
						//回帖
						bbs_info.replies=temp.optString("replies");
						//最后回帖时间
						bbs_info.lastpost = temp.optString("lastpost");
						//最后回帖人
						bbs_info.lastposter= temp.optString("lastposter");
						bbs_info.tid=temp.optString("tid");
						//版名
						bbs_info.forumname=temp.optString("forumname");
						//发贴时间
						bbs_info.dateline=temp.optString("dateline");
						//新回复提醒数
						bbs_info.views = temp.optString("newreplies");
						//内容
						bbs_info.message=temp.optString("message");
						//作者ID
						bbs_info.authorid=temp.optString("uid");
						bbs_info.updateHandler=updateHanler;
						//处理图标
						LogicFace.getInstance().getBBSInfoIcon(bbs_info);
						//添加
						pageData.data.add(bbs_info);
					}
				}
			}
			// Needs atten_bbslistHandler set by an earlier getAttentionList call for threads,
			// because it is used without a null check.
			atten_bbslistHandler.sendMessage(atten_bbslistHandler.obtainMessage(311, pageData));
			break;
		// Only 303, 304 and 555 show the network error; any other non-300 status does nothing.
		case 303:
		case 304:
		case 555:
			LogicFace.getInstance().showToast(R.string.net_error);
			break;
		}
	}
	/**
	 * 关注版块
	 * @param content
	 * @param httpStatus
	 */
	public void handlerAttentionForumList(Object content,int httpStatus){
		switch(httpStatus){
		case 300:
			PageListData pageData = new PageListData();
			if(content instanceof JSONObject){
				JSONObject json = (JSONObject)content;
				//info
				if(json.has("info")){
					pageData.page=LogicFace.getInstance().parsePageInfo(json.optJSONObject("info"));
				}
				//list
				if(json.has("list")){
					JSONArray array = json.optJSONArray("list");
					for(int i=0;i<array.length();i++){
						JSONObject temp = array.optJSONObject(i);
						ForumInfo info = new ForumInfo();
						//fid
						info.fid=temp.optString("fid");
						//f_fid
						info.f_fid=temp.optString("f_fid");
						//name
						info.name=temp.optString("name");
						//threads
						info.threads=temp.optString("threads");
						//posts
						info.posts=temp.optString("posts");
						//lastpost
						info.lastpost=temp.optString("lastpost");
						//todayposts
						info.todayposts=temp.optString("todayposts");
						//forumname
						info.forumname=temp.optString("forumname");
						pageData.data.add(info);
					}
				}
			}
			// Needs atten_forumlistHandler set by an earlier getAttentionList call for a forum
			// type, because it is used without a null check.
			atten_forumlistHandler.sendMessage(atten_forumlistHandler.obtainMessage(311, pageData));
			break;
		case 303:
		case 304:
		case 555:
			LogicFace.getInstance().showToast(R.string.net_error);
			break;
		}
	}
	/**
	 * 取消论坛关注
	 * @param fid
	 * @param handler
	 */
	public void cancelForumAttention(String fid,Handler handler){
		// Only the handler of the most recent cancel request is kept.
		cancelHandler=handler;
		initProgressDialog();
		if(du!=null)du.showProgress();
		String parameters="my"+"&item=attention";
		parameters+="&type=forum&fid="+fid;
		// Sends is_faved=0, the counterpart of is_faved=1 in sendAddForumAttentionRequest.
		parameters+="&act=remove&is_faved=0";
		Request request = new Request(LogicFace.getInstance().getBBSServiceURL(parameters));
		request.setHandler(handler);
		request.sendGetRequest();
	}
	/**
	 * 取消关注主题（type传空时，默认为主题关注）
	 * @param type
	 * @param id
	 * @param handler
	 */
	public void cancelAttention(String type,String id,Handler handler){
		cancelHandler=handler;
		initProgressDialog();
		if(du!=null)du.showProgress();
		String parameters="my"+"&item=attention";
		parameters+=(type==null)?"&type=thread":("&type="+type);
		// Thread removal sends the id as ttid, while sendAddAttentionRequest sends it as tid.
		parameters+=(type!=null&&"thread".equals(type)==false)?("&fid="):("&ttid=");
		parameters+=id;
		parameters+="&act=remove";
		Request request = new Request(LogicFace.getInstance().getBBSServiceURL(parameters));
		request.setHandler(handler);
		request.sendGetRequest();
	}
	/**
	 * 取消关注请求返回处理
	 * @param content
	 * @param httpStatus
	 */
	public void handlerCancelAttention(Object content,int httpStatus){
		switch(httpStatus){
		case 300:
			// For status 300 the dialog is closed before the body is parsed.
			closeProgressDialog();
			if(content instanceof JSONObject){
				JSONObject json = (JSONObject)content;
				//msg
				if(json.has("msg")){
					String msg=json.optString("msg");
					if("thread_removed".equals(msg)){
						LogicFace.getInstance().showToast(R.string.cancle_atten_ok);
						//刷新主题关注列表
						getInstance().getAttentionList("thread", getInstance().atten_bbslistHandler, 0, 0);
						if(getInstance().atten_bbslistHandler!=null){
							getInstance().atten_bbslistHandler.sendMessage(getInstance().atten_bbslistHandler.obtainMessage(314, "0"));
						}
						if(cancelHandler!=null)
							cancelHandler.sendMessage(cancelHandler.obtainMessage(314,"0"));
					}else if("forum_removed".equals(msg)){
						// forum_removed notifies only the forum-list handler, not cancelHandler.
						LogicFace.getInstance().showToast(R.string.cancle_forum_ok);
						getInstance().getAttentionList("forum", getInstance().atten_forumlistHandler, 0, 0);
						if(getInstance().atten_forumlistHandler!=null){
							getInstance().atten_forumlistHandler.sendMessage(getInstance().atten_forumlistHandler.obtainMessage(314, "0"));
						}
					}else{
						LogicFace.getInstance().showToast(R.string.return_error);
					}
				}
			}
			break;
		default:
			closeProgressDialog();
			LogicFace.getInstance().showToast(R.string.net_error);
			break;
		}
	}
	/**
	 * 标为已读方法
	 * @param type 类型
	 * @param handler
	 */
	public void markAllReaded(String type,Handler handler){
		String parameters="my"+"&item=attention";
		parameters += (type==null)?"&type=thread":("&type="+type);
		// With type null this sends my&item=attention&type=thread&act=markall.
		parameters +="&act=markall";
		Request request = new Request(LogicFace.getInstance().getBBSServiceURL(parameters));
		request.setHandler(handler);
		request.sendGetRequest();
	}
	/**
	 * 标为已读方法返回处理
	 * @param content
	 * @param httpStatus
	 */
	public void handlerMarkAll(Object content,int httpStatus){
		switch(httpStatus){
		case 300:
			JSONObject json = (JSONObject)content;
			if(json.has("msg")){
				String msg=json.optString("msg");
				"all_marked".equals(msg);
			}
			break;
		}
	}
	/**
	 * 查看论坛的append方法
	 * @param fid
	 * @param page
	 * @param start
	 * @param handler
	 */
	public void detailAttentionForumInfo(String fid,int page,int start,Handler handler){
		String parameters="my"+"&item=attention";
		// The forum id is sent with the paging parameters.
		parameters +="&type=forum&fid="+fid;
		parameters += LogicFace.getInstance().getPageReqParam(page, start);
		Request request = new Request(LogicFace.getInstance().getBBSServiceURL(parameters));
		request.setHandler(handler);
		request.sendGetRequest();
	}
	/**
	 * 查看论坛的append方法返回结果
	 * @param content
	 * @param httpStatus
	 */
	public void handlerDetailAttentionForumInfo(Object content,int httpStatus){
		switch(httpStatus){
		case 300:
			// Content for status 300 must be a JSONObject, because the cast is unchecked.
			JSONObject json = (JSONObject)content;
			PageListData pageData = new PageListData();
			//msg
			if(json.has("msg")){
				json.optString("msg");
			}
			//info 为JSONObject
			if(json.has("info")){
				pageData.page = LogicFace.getInstance().parsePageInfo(json.optJSONObject("info"));
			}
			//list
			if(json.has("list")){
				JSONArray array = json.optJSONArray("list");
				for(int i=0;i<array.length();i++){
					JSONObject temp = array.optJSONObject(i);
					// Items here take author and views straight from the response, unlike the
					// followed-thread list, which puts newreplies into views.
					BBSInfo bbs_info= new BBSInfo();
					bbs_info.tid=temp.optString("tid");
					bbs_info.fid=temp.optString("fid");
					bbs_info.author=temp.optString("author");
					bbs_info.authorid=temp.optString("authorid");
					bbs_info.subject=temp.optString("subject");
					bbs_info.dateline=temp.optString("dateline");
					bbs_info.lastpost=temp.optString("lastpost");
					bbs_info.lastposter=temp.optString("lastposter");
					bbs_info.views=temp.optString("views");
					bbs_info.replies=temp.optString("replies");
					bbs_info.forumname=temp.optString("forumname");
					pageData.data.add(bbs_info);
				}
			}
			break;
		}
	}
}
