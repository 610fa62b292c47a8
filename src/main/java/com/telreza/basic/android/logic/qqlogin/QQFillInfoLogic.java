/*
 * Completes a QQ login by sending the open id, token, chosen user name and email in one request,
 * then handles the JSON reply. A successful reply stores the session in FusionField, derives a
 * YineiAuth key and posts it to the home web view. Failure statuses show a toast instead.
 * setHanlder should be called before sending, because each request takes the handler stored at
 * that moment.
 */
package com.telreza.basic.android.logic.qqlogin;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.telreza.basic.android.R;
import com.telreza.basic.android.fusion.FusionField;
import com.telreza.basic.android.logic.LogicFace;
import com.telreza.basic.android.logic.bbs.LiveMessageLogic;
import com.telreza.basic.android.service.json.QQCheckRequest;
import com.telreza.basic.android.ui.bbs.home.HomeTab;
import com.telreza.basic.android.ui.bbs.list.BBSContentActivity;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class QQFillInfoLogic {

	private static final String QQ_LOGIN_URL = "http://www.medforum.example/med/mob3/?action=qqlogin&from_client=3&qq=1";

	private static final String AUTO_LOGIN_URL = "http://touch.forum.example/index.php/user/logbyuid";

	/**
	 * Single shared instance, created lazily by getInstance.
	 */
	private static QQFillInfoLogic instance = null;

	/**
	 * Target handler passed to each request; it is null until setHanlder runs.
	 */
	private Handler handler;

	private QQFillInfoLogic() {
	}

	public static QQFillInfoLogic getInstance() {
		if (instance == null) {
			instance = new QQFillInfoLogic();
		}
		return instance;

	}

	public void setHanlder(Handler handler) {

		this.handler = handler;
	}

	/**
	 * openId, token and userName are always GBK-encoded. emailAddress is encoded only when it is
	 * non-empty, so an empty one is sent as "e_mail=" with no value. If encoding throws, values
	 * after the failing one stay raw.
	 */
	public void sendQQFillInfoRequest(String openId, String token,
			String userName, String emailAddress) {
		try {
			openId = URLEncoder.encode(openId, "GBK");
			token = URLEncoder.encode(token, "GBK");
			userName = URLEncoder.encode(userName, "GBK");
			if (!TextUtils.isEmpty(emailAddress)) {
				emailAddress = URLEncoder.encode(emailAddress, "GBK");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = QQ_LOGIN_URL + "&conopenid=" + openId
				+ "&conuin=" + token + "&username=" + userName + "&e_mail="
				+ emailAddress;
		// the access token is left out of the log
		Log.i("qqcheckUrl----------------------->>", QQ_LOGIN_URL
				+ "&conopenid=" + openId + "&username=" + userName
				+ "&e_mail=" + emailAddress);
		QQCheckRequest request = new QQCheckRequest(url);
		request.setHandler(handler);
		request.getJSONResponse();
	}

	/**
	 * Expects a JSONObject. Any msg other than the four listed, including a missing one (optString
	 * gives ""), is ignored silently.
	 */
	public void handleLoginResponse(Object data) {
		JSONObject loginData = (JSONObject) data;
		String msg = loginData.optString("msg");
		if ("succeed".equals(msg)) {
			String userName = loginData.optString("username");
			FusionField.group = loginData.optString("group");
			FusionField.groupId = loginData.optString("groupid");
			FusionField.uid = loginData.optString("uid");
			Log.i("uid------------------>", FusionField.uid);
			Log.i("username------------------>", userName);
			// Example: username "b" and uid "42" make the posted body "userkey=" +
			// YineiAuth.auth("b", "42") + "&ajax=no".
			String authKey = YineiAuth.auth(userName, FusionField.uid);
			String loginStr = "userkey=" + authKey + "&ajax=no";
			Log.i("login------------------>", AUTO_LOGIN_URL);
			FusionField.isLogin = true;
			// HomeTab.yineiRadioGroup and HomeTab.webView must already exist here.
			HomeTab.yineiRadioGroup.check(R.id.tab_yinei_shouye);
			HomeTab.webView.postUrl(AUTO_LOGIN_URL,
					loginStr.getBytes());
			// Marks content lists for refresh and starts live messages for the new session.
			BBSContentActivity.needrefresh = true;
			LiveMessageLogic.getInstance().startLiveMessage();
		} else if ("failed".equals(msg)) {
			LogicFace.getInstance().showToast(R.string.login_fail);
		} else if ("not_activated".equals(msg)) {
			LogicFace.getInstance().showToast(R.string.login_not_activated);
		} else if ("forbidden".equals(msg)) {
			LogicFace.getInstance().showToast(R.string.login_forbidden);
		}
	}

}
