/*
 * Sends new-thread, reply and image-upload requests to the forum service and turns the server's
 * JSON replies into toasts, screen changes and handler messages. One shared instance holds three
 * things: the upload handler, a progress dialog wrapper that initProgressDialog must create before
 * the send methods can show it, and a plain ProgressDialog used during the phone-activation
 * lookup. handlePostMessage and handleUploadMessage take a parsed reply with its request id. They
 * report back to the given handler with what 100.
 */
package com.telreza.basic.android.logic.bbs;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.telreza.basic.android.R;
import com.telreza.basic.android.fusion.FusionField;
import com.telreza.basic.android.logic.LogicFace;
import com.telreza.basic.android.service.json.Request;
import com.telreza.basic.android.ui.bbs.MobileActivity;
import com.telreza.basic.android.ui.bbs.list.BBSContentActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.telreza.basic.android.util.ProgressDialogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class BBSPostLogic {
	
	/**
	 * Created lazily by getInstance on first use and then reused, so the handlers and dialogs
	 * below are shared by every screen that posts.
	 */
	private static BBSPostLogic instance = null;
	/**
	 * Receives the upload reply from sendAttachment; if registerBBSPostHandler has not run first,
	 * the request is given null as its handler.
	 */
	private Handler bbsPostHandler = null;
	
	/**
	 * Stays null until initProgressDialog runs, and every send and close method skips it while
	 * null.
	 */
	private ProgressDialogUtil pd;
	/**
	 * Rebuilt on each handlePostMessage call for the then-current activity, shown only when the
	 * user taps the activation button, and dismissed by mobilehandler.
	 */
	ProgressDialog mpd;
	
	
	private BBSPostLogic() {
		
	}
	
	public static BBSPostLogic getInstance() {
		if (instance == null) {
			instance = new BBSPostLogic();
		}
		return instance;
	}
	
	public void registerBBSPostHandler(Handler bbsPostHandler) {
		this.bbsPostHandler = bbsPostHandler;
	}

	public void handleResponse(Object object, int requestId) {
		
	}
	
	/**
	 * Handles only request id 300 with a JSONObject that has msg. The msg string picks a toast,
	 * success codes also finish the current activity, and the string is then sent to handler as
	 * what 100. A JSON reply without msg does nothing. A non-JSON 300 reply falls through to
	 * default and only closes the progress dialog, as does any other id.
	 */
	public void handlePostMessage(Object msgObject, int requestId, final Handler handler) {
		// Created before the switch so the activation click listeners below can show it later; it
		// belongs to whatever activity is current at the time of this call.
		mpd = new ProgressDialog(LogicFace.currentActivity);
		switch (requestId) {
		case 300:
			if (msgObject instanceof JSONObject) {
				JSONObject JSON = (JSONObject) msgObject;
				if (JSON.has("msg")) {
					String resultmsg = JSON.optString("msg");
					
					Log.i("1111111", resultmsg);
					if ("post_newthread_succeed".equals(resultmsg)||"post_newthread_mod_succeed".equals(resultmsg)) {//发帖成功
						LogicFace.getInstance().showToast(R.string.return_ok);
						// Besides the toast, a new thread sends 666666 to handler before the
						// posting screen is finished.
						handler.sendEmptyMessage(666666);
						LogicFace.currentActivity.finish();
					} else if("topic_reply_succeed".equals(resultmsg) || "post_reply_succeed".equals(resultmsg) 
							|| "post_reply_mod_succeed".equals(resultmsg)){//回复成功
						LogicFace.getInstance().showToast(R.string.return_ok);
						LogicFace.currentActivity.finish();
						// Static flag read by BBSContentActivity, so the thread view learns of the
						// new reply without a message on handler.
						BBSContentActivity.needrefresh = true;
					} else if("post_type_isnull".equals(resultmsg)){	
						LogicFace.getInstance().showToast(R.string.no_typeid);
					}
					else if("forum_disablepost".equals(resultmsg)){	
						LogicFace.getInstance().showToast(R.string.msg_post_01);
					}
					else if("post_newbie_span".equals(resultmsg)){
						LogicFace.getInstance().showToast(R.string.msg_post_02);
					}
					else if("post_hide_nopermission".equals(resultmsg)){
						LogicFace.getInstance().showToast(R.string.msg_post_03);
					}
					else if("post_url_nopermission".equals(resultmsg)){
						LogicFace.getInstance().showToast(R.string.msg_post_04);
					}
					else if("undefined_action".equals(resultmsg)){
						LogicFace.getInstance().showToast(R.string.msg_post_05);
					}
					else if("forum_access_disallow".equals(resultmsg)){
						LogicFace.getInstance().showToast(R.string.msg_post_06);
					}
					else if("forum_nonexistence".equals(resultmsg)){
						LogicFace.getInstance().showToast(R.string.msg_post_07);
					}
					else if("postperm_login_nopermission".equals(resultmsg)){
						LogicFace.getInstance().showToast(R.string.msg_post_08);
					}
					else if("postperm_none_nopermission".equals(resultmsg)){
						LogicFace.getInstance().showToast(R.string.msg_post_09);
					}
					else if("post_forum_newthread_nopermission".equals(resultmsg)){
						LogicFace.getInstance().showToast(R.string.msg_post_10);
					}
					else if("post_sm_isnull".equals(resultmsg)){
						LogicFace.getInstance().showToast(R.string.msg_post_11);
					}
					else if("post_flood_ctrl".equals(resultmsg)){
						LogicFace.getInstance().showToast(R.string.msg_post_12);
					}
					else if("post_sort_isnull".equals(resultmsg)){
						LogicFace.getInstance().showToast(R.string.msg_post_14);
					}
					else if("threadtype_expiration_invalid".equals(resultmsg)){
						LogicFace.getInstance().showToast(R.string.msg_post_15);
					}
					else if("replyperm_login_nopermission".equals(resultmsg)){
						// Group id 46 gets an activation prompt (cannot post or reply until
						// activated); any other group gets a disconnected, log-in-again toast.
						if ("46".equals(FusionField.groupId)) {
							AlertDialog.Builder builder = new AlertDialog.Builder(LogicFace.currentActivity);
							builder.setTitle("提示");
							builder.setMessage("未激活不可发表、回复主题");
							builder.setPositiveButton("激活", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
										mpd.setTitle("提示");
										mpd.setMessage("正在处理,请稍候...");
										mpd.show();
										// Looks up the phone tied to the current uid; the reply
										// goes to mobilehandler, which dismisses mpd and may open
										// the phone screen.
										Request mobileRequest = new Request("http://auth.forum.example/mobilereg/getphone?uid="
												+ FusionField.uid);
										mobileRequest.setHandler(mobilehandler);
										mobileRequest.sendGetRequest();
								}
							});
							builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							});
							AlertDialog alertDialog = builder.create();
							alertDialog.show();
							
						}else {
							Toast.makeText(LogicFace.currentActivity, "与服务器断开连接，请重新登录", Toast.LENGTH_SHORT).show();
						}
					}
					else if("replyperm_none_nopermission".equals(resultmsg)){
						// Same activation prompt as the branch above; only the fallback toast
						// differs, using msg_reply_02.
						if ("46".equals(FusionField.groupId)) {
							AlertDialog.Builder builder = new AlertDialog.Builder(LogicFace.currentActivity);
							builder.setTitle("提示");
							builder.setMessage("未激活不可发表、回复主题");
							builder.setPositiveButton("激活", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
										mpd.setTitle("提示");
										mpd.setMessage("正在处理,请稍候...");
										mpd.show();
										Request mobileRequest = new Request("http://auth.forum.example/mobilereg/getphone?uid="
												+ FusionField.uid);
										mobileRequest.setHandler(mobilehandler);
										mobileRequest.sendGetRequest();

								}
							});
							builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
							});
							AlertDialog alertDialog = builder.create();
							alertDialog.show();
						}else {
							LogicFace.getInstance().showToast(R.string.msg_reply_02);
						}
					}
					else if("post_forum_newreply_nopermission".equals(resultmsg)){
						LogicFace.getInstance().showToast(R.string.msg_reply_03);
					}
					else if("thread_nonexistence".equals(resultmsg)){
						LogicFace.getInstance().showToast(R.string.msg_reply_04);
					}
					else if("post_thread_closed".equals(resultmsg)){
						LogicFace.getInstance().showToast(R.string.msg_reply_05);
					}
					else if("post_thread_closed_by_dateline".equals(resultmsg)){
						LogicFace.getInstance().showToast(R.string.post_thread_closed_by_dateline);
					}
					else{
						// Any msg not matched above, including unknown codes, shows the generic
						// error toast but is still forwarded below.
						LogicFace.getInstance().showToast(R.string.return_error);
					}
					
					/**
					 * 向handler返回结果
					 */
					Message msg = new Message();
					msg.what = 100;
					msg.obj = resultmsg;
					handler.sendMessage(msg);
				}
				
				// This break sits inside the instanceof check, so a non-JSONObject reply falls
				// through into default.
				break;
			}
		default:
			closeProgressDialog();
			break;
		}
	}
	
	/**
	 * Built with the no-argument Handler constructor when the singleton is created, so it is bound
	 * to the Looper of the thread that first called getInstance; it serves the activation lookup
	 * started from the dialogs above.
	 */
	Handler mobilehandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){

			// 303 and 304 only dismiss the progress dialog, with no other feedback.
			case 303 :
				mpd.dismiss();
				break;
			case 304 :
				mpd.dismiss();
				break;
			// regmsg picks the next step; an absent or unmatched regmsg does nothing beyond
			// dismissing the dialog.
			case 300 :
				mpd.dismiss();
				JSONObject json = (JSONObject) msg.obj;
				if (json != null) {
					if(json.has("regmsg")){
						int regMsg = json.optInt("regmsg");
						switch (regMsg) {
						case 48://跳转到手机号页面
							Intent i = new Intent(LogicFace.currentActivity, MobileActivity.class);
							LogicFace.currentActivity.startActivity(i);
							break;
						case 47:
							// Same screen as 48, but it gets a phone extra when the reply includes
							// one.
							Intent intent = new Intent(LogicFace.currentActivity, MobileActivity.class);
							if (json.has("phone")) {
								String phone = json.optString("phone");
								intent.putExtra("phone", phone);
							}
							LogicFace.currentActivity.startActivity(intent);
							break;
						case 46://缺少uid
							LogicFace.getInstance().showToast(R.string.lack_uid);
							break;
						default:
							break;
						}
					}
				}
				break;
			}
		}
		};
	
	
	/**
	 * For id 300 with a JSONObject, msg marks failure and aid success. The reported value is the
	 * first aid entry when aid is present, else msg, else null. Both toasts appear when both keys
	 * are present. The value goes to handler as what 100.
	 */
	public void handleUploadMessage(Object msgObject, int requestId, Handler handler) {
		switch (requestId) {
		case 300:
			if (msgObject instanceof JSONObject) {
				JSONObject JSON = (JSONObject) msgObject;
				String sb = null;
				if (JSON.has("msg")) {
					sb = JSON.optString("msg");
					Toast.makeText(LogicFace.currentActivity, LogicFace.currentActivity.getResources().getText(R.string.return_error), Toast.LENGTH_SHORT).show();
				}
				if (JSON.has("aid")) {
					JSONArray jsonArray = JSON.optJSONArray("aid");
					try {
						sb = jsonArray.getString(0);
					} catch (JSONException e) {
						// On failure the exception is only printed, and sb keeps the msg value or
						// null.
						e.printStackTrace();
					}
					Toast.makeText(LogicFace.currentActivity, LogicFace.currentActivity.getResources().getText(R.string.return_ok), Toast.LENGTH_SHORT).show();
				}
				/**
				 * 向handler返回结果
				 */
				Message msg = new Message();
				msg.what = 100;
				msg.obj = sb;
				handler.sendMessage(msg);
				break;
			}
			// Reached only when msgObject is not a JSONObject; the JSON path above breaks without
			// closing the dialog.
			closeProgressDialog();
			break;
		default:
			closeProgressDialog();
			break;
		}
	}
	
	
	/**
	 * Builds a new wrapper for the current activity on every call, replacing the previous one;
	 * call it on the sending screen before any send method.
	 */
	public void initProgressDialog() {
		pd = new ProgressDialogUtil(LogicFace.currentActivity, R.string.info, R.string.sendingmessage, true, true);
	}
	
	public void closeProgressDialog(){
		if(pd != null){
			pd.closeProgress();
		}
	}
	
	/**
	 * Posts a new thread. Example: title Hi, fid 2, typeid null and one attachment 15 give
	 * subject=Hi&fid=2&message=...&attention_add=1&attachnew%5B15%5D%5Bdescription%5D=, with
	 * typeid left out because it is null.
	 */
	public void sendPostData(String fid, String typeid, String title, String message, List<String> aidflag, Handler handler){
		if (pd != null) {
			pd.showProgress();
		}
		String reqParams = "post&act=new";
		reqParams = reqParams + "&from_client=3";
		Request request = new Request(LogicFace.getInstance().getBBSServiceURL(reqParams));
		request.setHandler(handler);
		
		String aid = "";
		for (int i = 0; i < aidflag.size(); i++) {
			// Each attachment id adds an empty description field. The one-argument encode, which
			// uses the platform default charset, percent-encodes the brackets.
			aid = aid + "&" + URLEncoder.encode("attachnew[" + aidflag.get(i) + "][description]") + "=";//附件的描述
		}
		
		//配置请求参数
		try {
			// Subject and message are GBK-encoded for the server; if GBK were unsupported the raw
			// strings would be sent.
			title = URLEncoder.encode(title, "GBK");
			message = URLEncoder.encode(message, "GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			Log.i("==sendPostData==", "e=" + e.getMessage());
		}
		// fid and typeid go in unencoded, so they must already be URL-safe.
		String params = "subject=" + title+"&fid="+fid+(typeid == null ? "" : "&typeid="+typeid) + "&message=" + message + "&attention_add=1";
		
		params = params + aid;
		request.sendPostRequest(params);
	}
	
	/**
	 * Uploads compressed image bytes; the reply goes to the handler set by registerBBSPostHandler
	 * rather than a per-call handler.
	 */
	public void sendAttachment(byte[] compressData){
		if (pd != null) {
			pd.showProgress();
		}
		String reqParams = "post&act=upload" + "&simple=1&type=image";
		Request request = new Request(LogicFace.getInstance().getBBSServiceURL(reqParams));
		request.setHandler(bbsPostHandler);
		request.postAttachmentRequest(compressData);
	}
	
	/**
	 * Replies to a topic when istopic is true (act=topic, no pid, no from_client), otherwise to a
	 * post (act=post&from_client=3 with pid). noticeauthor joins smile, authorid and author with a
	 * bar, e.g. s|7|bob, all unencoded.
	 */
	public void sendReplayPostData(String tid, String pid, String message, String subject, boolean istopic, List<String> aidflag, Handler handler,String authorid,String author,String smile){
		if (pd != null) {
			pd.showProgress();
		}
		Request request = null;
		String reqParams = null;//请求的内容
		String params = null;//请求的参数
		
		try {
			message = URLEncoder.encode(message, "GBK");
			// A null subject skips encoding and is concatenated below as it stands.
			if (subject != null) {
				subject = URLEncoder.encode(subject, "GBK");
			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		String aid = "";
		for (int i = 0; i < aidflag.size(); i++) {
			aid = aid + "&" + URLEncoder.encode("attachnew[" + aidflag.get(i) + "][description]") + "=";//附件的描述
		}
		
		if (istopic) {//回复主题
			reqParams = "post&act=topic";
			params = "subject=" + subject + "&tid=" + tid + "&message=" + message + aid + "&noticeauthor=" + smile + "|" + authorid + "|" + author;
		} else {//回复帖子
			reqParams = "post&act=post";
			reqParams = reqParams + "&from_client=3";
			params = "subject=" + subject + "&tid=" + tid + "&pid=" + pid + "&message=" + message + aid + "&noticeauthor=" + smile + "|" + authorid + "|" + author;
			Log.e(">>>>>>>>>>>>>>>>>>>body<<<<<<<<<<<<<<<", params);
		}
		Log.e(">>>>>>>>>>>>>>>>>>>RepalyParams<<<<<<<<<<<<<<<", LogicFace.getInstance().getBBSServiceURL(reqParams));
		request = new Request(LogicFace.getInstance().getBBSServiceURL(reqParams));
		request.setHandler(handler);
		request.sendPostRequest(params);
		
	}
}
