/*
 * Handles forum account work for the app. It builds query strings for login, logout, user details,
 * a user's threads and posts, online users and forum stats, then hands each one to a Request or
 * LoginRequest together with a Handler. The matching handle methods later parse the JSON reply.
 * The user-info, list and stats handlers post their parsed result with message what 311 to the
 * handler stored by the latest matching get call, which means each get call must come before its
 * handler runs. A successful login fills the shared FusionField state, saves the "login"
 * SharedPreferences, starts live messages and the message service, then either opens HomeTab or
 * finishes the current activity.
 */
package com.telreza.basic.android.logic.bbs;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.telreza.basic.android.R;
import com.telreza.basic.android.fusion.FusionField;
import com.telreza.basic.android.logic.LogicFace;
import com.telreza.basic.android.logic.model.bbs.BBSInfo;
import com.telreza.basic.android.logic.model.bbs.PageListData;
import com.telreza.basic.android.logic.model.bbs.UserInfo;
import com.telreza.basic.android.service.database.FileHelper;
import com.telreza.basic.android.service.json.LoginRequest;
import com.telreza.basic.android.service.json.Request;
import com.telreza.basic.android.ui.bbs.home.HomeTab;
import com.telreza.basic.android.ui.bbs.list.BBSContentActivity;
import com.telreza.basic.android.ui.bbs.msg.service.ReceiveMessageService;
import org.json.JSONArray;
import org.json.JSONObject;
import com.telreza.basic.android.util.ProgressDialogUtil;
import com.telreza.basic.android.util.ShareDataUtils;
import com.telreza.basic.android.util.StringTools;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;

import org.apache.http.util.EncodingUtils;

public class BBSLoginLogic
{
	/**
	 * Created on the first getInstance call and reused afterwards, so every handler field below is
	 * shared by all callers.
	 */
	private static BBSLoginLogic instance = null;

	private Handler loginHandler;

	private Handler logoutHandler;

	private Handler userInfoHandler;

	private Handler userPublishBBSHandler;

	private Handler userAllBBSHandler;

	private Handler onlineUserHandler;

	private Handler forumStatsHandler;

	private ProgressDialogUtil pd;
	// 记录UID
	private String uid;
	// 记录用户密码
	private String pwd;

	/**
	 * Read by handleLoginResponse to build the web login form. If either value is still null, a
	 * succeed reply only shows the username error toast.
	 */
	public static String username = null;
	public static String password = null;
	
	public static Context context = null;

	private BBSLoginLogic()
	{
	}

	public static BBSLoginLogic getInstance()
	{
		if (instance == null)
		{
			instance = new BBSLoginLogic();
		}
		return instance;
	}

	public void registerLoginHandler(Handler loginHandler)
	{
		this.loginHandler = loginHandler;
	}

	public void registerLogoutHandler(Handler logoutHandler)
	{
		this.logoutHandler = logoutHandler;
	}

	/**
	 * The dialog is bound to LogicFace.currentActivity at its first creation. Later calls reuse
	 * that same dialog, even if the current activity has changed since.
	 */
	public void initProgressDialog()
	{
		if (pd == null)
		{
			pd = new ProgressDialogUtil(LogicFace.currentActivity,
					R.string.info, R.string.logining, false, true);
		}
	}
	
	/**
	 * pd is only assigned in initProgressDialog, so that method must run before this one.
	 */
	public void destroyProgreeDialog(){
		pd.distroyProgress();
	}

	/**
	 * The raw values are kept in uid and pwd before encoding, so getUid and getPwd return them
	 * unencoded. If GBK encoding throws, the unencoded string is used in the URL. For example, "a
	 * b" encodes to "a+b". The reply goes to loginHandler, so registerLoginHandler must be called
	 * first.
	 */
	public void sendLoginRequest(String account, String password)
	{
		uid = account;
		pwd = password;
		try
		{
			account = URLEncoder.encode(account, "GBK");
		}
		catch (UnsupportedEncodingException e1)
		{
			e1.printStackTrace();
		}

		try
		{
			password = URLEncoder.encode(password, "GBK");
		}
		catch (UnsupportedEncodingException e1)
		{
			e1.printStackTrace();
		}
		String reqUrl = "login&from_client=3&username=" + account + "&password="
				+ password;

		LoginRequest request = new LoginRequest(LogicFace.getInstance()
				.getBBSServiceURL(reqUrl));

		request.setHandler(loginHandler);
		request.getJSONResponse();
	}

	/**
	 * Only code 300 with a JSONObject reply is parsed. Every other code ends in the default
	 * branch, which shows a network error toast and closes the dialog.
	 */
	public void handleLoginResponse(Object response, int code)
	{
		switch (code)
		{

			case 300:
				if (response instanceof JSONObject)
				{
					JSONObject jsonObject = (JSONObject) response;

					// A JSON reply without a "msg" key falls through to the break below without
					// showing any toast.
					if (jsonObject.has("msg"))
					{
						String msg = jsonObject.optString("msg");
						if ("succeed".equals(msg)
								&& jsonObject.optString("uid") != null
								&& jsonObject.optString("group") != null
								&& jsonObject.optString("groupid") != null)
						{
							// These are the static credentials, not the encoded values from
							// sendLoginRequest. They are needed to build the form body that the
							// web view posts.
							if(username != null && password != null){
								try {
									  String postData = "username=" + StringTools.changeCode(username, "utf-8") + "&password=" + StringTools.changeCode(password, "utf-8") + "&ajax=no";
									  byte[] data = EncodingUtils.getBytes(postData, "BASE64");
									  // This URL is built only for the log line. The password is
									  // masked, and the reply's groupid is appended to it.
									  String loginUrl = "http://touch.medforum.example/index.php/user/dologin" + "?" + "username=" + StringTools.changeCode(username, "utf-8") + "&password=***" + "&ajax=no" + "&用户组ID" + "=" + jsonObject.optString("groupid");
									  Log.i("loginUrl: ", loginUrl);
									  
									// FusionField is filled before any UI step, so later screens
									// see the logged-in state, group, group id and uid.
									FusionField.isLogin = true;
									FusionField.group = jsonObject.optString("group");
									FusionField.groupId = jsonObject.optString("groupid");
									FusionField.uid = jsonObject.optString("uid");
									
									// On a manual login, the home tab is selected and the form
									// body is posted to the web login page in HomeTab's web view.
									if (FusionField.isAutoLogin == false) {
										HomeTab.yineiRadioGroup.check(R.id.tab_yinei_shouye);
										HomeTab.webView.postUrl("http://touch.medforum.example/index.php/user/dologin",data);
										}
									BBSContentActivity.needrefresh = true;
									// Persists the FusionField save flags and the credentials
									// through saveUserInfoData, which reads
									// LogicFace.currentActivity.
									saveUserInfoData();
									LiveMessageLogic.getInstance().startLiveMessage();
									closeProgressDialog();

									// 启动消息推送服务
									Intent messageIntent = new Intent(
											LogicFace.currentActivity,
											ReceiveMessageService.class);
									// Starts ReceiveMessageService and then stores defaultLogin as
									// 1 in shared data.
									LogicFace.currentActivity
											.startService(messageIntent);
									// 更新登陆状态
									ShareDataUtils.setSharedIntData(
											LogicFace.currentActivity,
											"defaultLogin",
											1);
									
									// An auto login opens HomeTab from the current activity. A
									// manual login instead finishes the current activity.
									if (FusionField.isAutoLogin == true) {
										Intent intent = new Intent();  
									           intent.setClass(LogicFace.currentActivity,HomeTab.class);  
									           LogicFace.currentActivity.startActivity(intent);
									}else {
										LogicFace.currentActivity.finish();
										}
									break;
								} catch (Exception e) {
									e.printStackTrace();
									LogicFace
										.getInstance()
										.showToast(R.string.net_error);
									break;
								}
							}else {
								LogicFace
									.getInstance()
									.showToast(R.string.username_erro);
							break;

							}
						}
						else if ("failed".equals(msg))
						{
							LogicFace.getInstance()
									.showToast(R.string.login_fail);
							closeProgressDialog();
							break;
						}
						else if ("not_activated".equals(msg))
						{
							LogicFace.getInstance().showToast(
									R.string.login_not_activated);
							closeProgressDialog();
							break;
						}
						else if ("forbidden".equals(msg))
						{
							LogicFace.getInstance().showToast(
									R.string.login_forbidden);
							closeProgressDialog();
							break;
						}
						else if ("user_access_disallow".equals(msg))
						{
							LogicFace.getInstance().showToast(
									R.string.login_forbidden);
							closeProgressDialog();
							break;
						}
						else
						{
							LogicFace.getInstance().showToast(R.string.net_error);
							closeProgressDialog();
							break;
						}
					}
					break;
				}
				else
				{
					LogicFace.getInstance().showToast(
							R.string.net_error);
					closeProgressDialog();
					break;
				}

			default:
				LogicFace.getInstance().showToast(R.string.net_error);
				closeProgressDialog();
				break;

		}
	}

	/**
	 * Does nothing when initProgressDialog was never called.
	 */
	public void closeProgressDialog()
	{
		if (pd != null)
		{
			pd.closeProgress();
		}
	}

	/**
	 * The reply is delivered to logoutHandler, which is set through registerLogoutHandler.
	 */
	public void sendLogoutRequest()
	{
		String reqUrl = "logout";

		Request logout = new Request(LogicFace.getInstance().getBBSServiceURL(
				reqUrl));
		logout.setHandler(logoutHandler);
		logout.sendGetRequest();
	}

	/**
	 * When a save flag is false, an empty string is written in place of the value, which clears
	 * the stored entry. FusionField.lastCheckUpdate must be non-null here, because getTime is
	 * called on it.
	 */
	public void saveUserInfoData()
	{
		SharedPreferences sharedPreferences = LogicFace.currentActivity
				.getSharedPreferences("login", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(USERNAME, FusionField.saveUser ? FusionField.userId
				: "");
		editor.putString(PASSWORD,
				FusionField.savePassword ? FusionField.password : "");
		editor.putLong(UPDATETIME, FusionField.lastCheckUpdate.getTime());
		editor.putBoolean(SAVEPASSWORD, FusionField.savePassword);
		editor.putBoolean(SAVEUSER, FusionField.saveUser);
		editor.commit();
	}

	/**
	 * Reverses saveUserInfoData. Both save flags default to true, and a missing update time
	 * becomes 0, giving a Date at the epoch.
	 */
	public void queryUserInfoData()
	{
		SharedPreferences sharedPreferences = LogicFace.currentActivity
				.getSharedPreferences("login", Context.MODE_PRIVATE);
		uid = sharedPreferences.getString(USERNAME, "");
		pwd = sharedPreferences.getString(PASSWORD, "");
		long lastCashTime = sharedPreferences.getLong(UPDATETIME, 0);
		FusionField.savePassword = sharedPreferences.getBoolean(SAVEPASSWORD,
				true);
		FusionField.saveUser = sharedPreferences.getBoolean(SAVEUSER, true);
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(lastCashTime);
		FusionField.lastCheckUpdate = cal.getTime();

	}

	/**
	 * These preference keys are shared by saveUserInfoData and queryUserInfoData, so renaming one
	 * would orphan the values already stored.
	 */
	public static final String USERNAME = "userName";

	public static final String PASSWORD = "passWord";

	public static final String SAVEPASSWORD = "savepassword";

	public static final String SAVEUSER = "saveuser";

	public static final String UPDATETIME = "update_time";

	public void handlerLogoutResponse(Object response, int code)
	{
		switch (code)
		{

			case 300:
			{
				JSONObject jsonObject = (JSONObject) response;

				if (jsonObject.has("msg"))
				{
					String msg = jsonObject.optString("msg");
					if ("succeed".equals(msg))
					{
					}
					else if ("failed".equals(msg))
					{

					}
				}
			}
		}
	}

	/**
	 * When uid is null, the uid parameter is left out of the request. The handler is stored so
	 * that handlerUserInfoRequest can post the result to it.
	 */
	public void getUserInfoData(String uid, Handler updatePageDataHandler)
	{
		String reqUrl = "info&item=detail";
		if (uid != null)
		{
			reqUrl += "&uid=" + uid;
		}
		this.userInfoHandler = updatePageDataHandler;
		Request request = new Request(LogicFace.getInstance().getBBSServiceURL(
				reqUrl));
		request.setHandler(updatePageDataHandler);
		request.sendGetRequest();
	}

	/**
	 * The result is posted to userInfoHandler, the handler stored by the last getUserInfoData
	 * call, not to the updatePageDataHandler parameter. A self value of "1" also copies the uid
	 * into FusionField.uid.
	 */
	public void handlerUserInfoRequest(Object response, int code, Handler updatePageDataHandler)
	{
		switch (code)
		{
			case 300:
				if (response instanceof JSONObject)
				{
					JSONObject jsonObj = (JSONObject) response;
					Log.e("handlerUserInfoRequest", "" + jsonObj.toString());
					UserInfo userInfo = new UserInfo();

					userInfo.uid = jsonObj.optString("uid");
					userInfo.userName = jsonObj.optString("username");
					userInfo.regdate = jsonObj.optString("regdate");
					userInfo.threads = jsonObj.optString("threads");
					userInfo.posts = jsonObj.optString("posts");
					userInfo.self = jsonObj.optString("self");
					if (userInfo.self.equals("1"))
					{
						FusionField.uid = userInfo.uid;
					}

					userInfo.updateHandler = updatePageDataHandler;
					// Either fills picData from the cached file right away or queues a UserPicTask
					// that uses updateHandler.
					getUserPic(userInfo);
					// sendMessage queues the message on the handler's looper. This differs from
					// the list handlers below, which use dispatchMessage and run the handler on
					// the calling thread.
					userInfoHandler.sendMessage(userInfoHandler.obtainMessage(
							311, userInfo));
				}
				break;

			default:
				break;
		}
	}

	/**
	 * The pg and st paging values are turned into query parameters by LogicFace.getPageReqParam.
	 */
	public void getUserPublishedBBSList(String uid, int pg, int st,
			Handler updateHandler)
	{
		String reqUrl = "info&item=threads";
		if (uid != null)
		{
			reqUrl += "&uid=" + uid;
		}

		this.userPublishBBSHandler = updateHandler;

		reqUrl += LogicFace.getInstance().getPageReqParam(pg, st);

		Request request = new Request(LogicFace.getInstance().getBBSServiceURL(
				reqUrl));
		request.setHandler(updateHandler);
		request.sendGetRequest();
	}

	/**
	 * For code 300, a PageListData is always dispatched. A reply that is not a JSONObject, or that
	 * has no "info" or "posts" key, gives empty page info or an empty list.
	 */
	public void handlerUserPublishedBBS(Object response, int code,
			Handler updateHandler)
	{
		switch (code)
		{
			case 300:

				PageListData data = new PageListData();
				if (response instanceof JSONObject)
				{
					JSONObject jsonObj = (JSONObject) response;
					if (jsonObj.has("info"))
					{
						data.page = LogicFace.getInstance().parsePageInfo(
								jsonObj.optJSONObject("info"));
						// The "self" flag is stored only when the "info" key is present.
						data.extendValue.put("self", jsonObj.optString("self"));
					}
					if (jsonObj.has("posts"))
					{
						JSONArray posts = jsonObj.optJSONArray("posts");
						for (int index = 0; index < posts.length(); index++)
						{
							JSONObject post = posts.optJSONObject(index);
							BBSInfo bbsInfo = new BBSInfo();
							bbsInfo.tid = post.optString("tid");
							bbsInfo.subject = post.optString("subject");
							bbsInfo.message = post.optString("message");
							bbsInfo.dateline = post.optString("dateline");
							bbsInfo.author = post.optString("author");
							bbsInfo.authorid = post.optString("authorid");
							bbsInfo.name = post.optString("name");
							bbsInfo.replies = post.optString("replies");
							bbsInfo.views = post.optString("views");

							bbsInfo.updateHandler = updateHandler;
							// The icon is loaded or requested per post through LogicFace, with
							// updateHandler carried on the BBSInfo for the later update.
							LogicFace.getInstance().getBBSInfoIcon(bbsInfo);
							data.data.add(bbsInfo);
						}
					}
				}
				// dispatchMessage calls the handler's handleMessage synchronously with what 311.
				// The handler used is the one stored by getUserPublishedBBSList.
				userPublishBBSHandler.dispatchMessage(userPublishBBSHandler
						.obtainMessage(311, data));
		}
	}

	/**
	 * Uses the same paging and uid rules as getUserPublishedBBSList, but requests item=posts.
	 */
	public void getUserAllBBSList(String uid, int pg, int st,
			Handler updateHandler)
	{
		String reqUrl = "info&item=posts";

		if (uid != null)
		{
			reqUrl += "&uid=" + uid;
		}

		this.userAllBBSHandler = updateHandler;

		reqUrl += LogicFace.getInstance().getPageReqParam(pg, st);

		Request request = new Request(LogicFace.getInstance().getBBSServiceURL(
				reqUrl));
		request.setHandler(updateHandler);
		request.sendGetRequest();
	}

	/**
	 * Parses the same post fields as handlerUserPublishedBBS and dispatches to the handler stored
	 * by getUserAllBBSList.
	 */
	public void handlerUserAllBBSList(Object response, int code,
			Handler updateHandler)
	{
		switch (code)
		{
			case 300:

				PageListData data = new PageListData();
				if (response instanceof JSONObject)
				{
					JSONObject jsonObj = (JSONObject) response;
					if (jsonObj.has("info"))
					{
						data.page = LogicFace.getInstance().parsePageInfo(
								jsonObj.optJSONObject("info"));
						data.extendValue.put("self", jsonObj.optString("self"));
					}
					if (jsonObj.has("posts"))
					{
						JSONArray posts = jsonObj.optJSONArray("posts");
						for (int index = 0; index < posts.length(); index++)
						{
							JSONObject post = posts.optJSONObject(index);
							BBSInfo bbsInfo = new BBSInfo();
							bbsInfo.tid = post.optString("tid");
							bbsInfo.subject = post.optString("subject");
							bbsInfo.message = post.optString("message");
							bbsInfo.dateline = post.optString("dateline");
							bbsInfo.author = post.optString("author");
							bbsInfo.authorid = post.optString("authorid");
							bbsInfo.name = post.optString("name");
							bbsInfo.replies = post.optString("replies");
							bbsInfo.views = post.optString("views");

							bbsInfo.updateHandler = updateHandler;
							LogicFace.getInstance().getBBSInfoIcon(bbsInfo);
							data.data.add(bbsInfo);
						}
					}
				}
				userAllBBSHandler.dispatchMessage(userAllBBSHandler
						.obtainMessage(311,
								data));
		}
	}

	/**
	 * Returns the value stored by the last sendLoginRequest or queryUserInfoData call, whichever
	 * ran later.
	 */
	public String getUid()
	{
		return uid;
	}

	public String getPwd()
	{
		return pwd;
	}

	public void getOnlineUser(Handler handler,int pg)
	{
		String reqUrl = "stats&item=1";

		this.onlineUserHandler = handler;

		reqUrl += LogicFace.getInstance().getPageReqParam(0, 0);
		// The page size is fixed at 10 and st at 0. For example, pg=2 yields
		// "...&pg=2&st=0&pp=10".
		reqUrl = "http://www.medforum.example/med/mob3/index.php?action=stats&item=1&pg="+pg+"&st=0&pp=10";
		// This Request gets the full URL directly, without passing through getBBSServiceURL.
		Request request = new Request(reqUrl);
		request.setHandler(handler);
		request.sendGetRequest();
	}

	/**
	 * The stats reply is passed on unparsed by handlerForumStats.
	 */
	public void getForumStats(Handler handler)
	{
		this.forumStatsHandler = handler;

		String reqUrl = "stats";
		Request request = new Request(LogicFace.getInstance().getBBSServiceURL(
				reqUrl));
		request.setHandler(handler);
		request.sendGetRequest();
	}

	/**
	 * Each entry of the "all" array becomes a UserInfo built from its "id" and "n" fields, and
	 * then gets its picture loaded or queued.
	 */
	public void handlerOnlineUser(Object response, int code, Handler handler)
	{
		switch (code)
		{
			case 300:

				PageListData data = new PageListData();
				if (response instanceof JSONObject)
				{
					JSONObject jsonObj = (JSONObject) response;
					if (jsonObj.has("info"))
					{
						data.page = LogicFace.getInstance().parsePageInfo(
								jsonObj.optJSONObject("info"));
						data.extendValue.put("all", jsonObj.optString("all"));
					}
					if (jsonObj.has("all"))
					{
						JSONArray posts = jsonObj.optJSONArray("all");
						for (int index = 0; index < posts.length(); index++)
						{
							JSONObject post = posts.optJSONObject(index);
							UserInfo userInfo = new UserInfo();
							userInfo.uid = post.optString("id");
							userInfo.userName = post.optString("n");
							data.data.add(userInfo);
							
							userInfo.updateHandler = handler;
							getUserPic(userInfo);
						}
					}
				}
				// The data is dispatched synchronously to the handler stored by getOnlineUser.
				onlineUserHandler.dispatchMessage(onlineUserHandler
						.obtainMessage(311,
								data));
		}
	}

	/**
	 * For code 300, the response is cast to JSONObject and handed on as is to the handler stored
	 * by getForumStats.
	 */
	public void handlerForumStats(Object response, int code)
	{
		switch (code)
		{
			case 300:
				JSONObject data = (JSONObject) response;
				forumStatsHandler.dispatchMessage(forumStatsHandler
						.obtainMessage(311,
								data));
		}
	}

	/**
	 * The cache file path is USERPIC_PATH followed by the uid, so uid "42" reads USERPIC_PATH +
	 * "42". A missing or empty file queues a download task through LogicFace. Otherwise, picData
	 * is set before this method returns.
	 */
	public void getUserPic(UserInfo userBean)
	{
		byte[] dataBytes = FileHelper.readFilebytes(FusionField.USERPIC_PATH
				+ userBean.uid);
		if (dataBytes == null || dataBytes.length == 0)
		{
			UserPicTask task = new UserPicTask(userBean);
			LogicFace.getInstance().addPicRequest(task);
		}
		else
		{
			userBean.picData = dataBytes;
		}
	}
}
