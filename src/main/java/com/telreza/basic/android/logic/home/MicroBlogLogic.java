/*
 * Posts short text messages and image uploads to a remote speak API and handles the replies,
 * showing a progress dialog while a request runs. sendMicroBlog copies the WebView cookie for the
 * post URL into the app's own cookie store, then sends a form body. sendAttachment sends raw file
 * bytes with a login cookie read from the WebView. Both reply handlers close the dialog and send
 * code 100 to a Handler: for a post, this carries the error text, and for a non-negative upload
 * result, the whole JSON. initProgressDialog must run before any dialog appears, and
 * registerHandler must run before sendMicroBlog or handleResponse use listHandler.
 */
package com.telreza.basic.android.logic.home;

import android.os.Handler;
import android.webkit.CookieManager;

import com.telreza.basic.android.R;
import com.telreza.basic.android.fusion.FusionField;
import com.telreza.basic.android.logic.LogicFace;
import com.telreza.basic.android.logic.model.home.UserInfoItem;
import com.telreza.basic.android.service.json.Request;
import org.json.JSONObject;
import com.telreza.basic.android.util.ProgressDialogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.util.EncodingUtils;

public class MicroBlogLogic {

	private static MicroBlogLogic instance = null;

	private Handler listHandler = null;

	/**
	 * Null until initProgressDialog runs, which is why every use checks it first.
	 */
	private ProgressDialogUtil pd;

	private MicroBlogLogic() {

	}

	public static MicroBlogLogic getInstance() {
		if (instance == null)
			instance = new MicroBlogLogic();
		return instance;
	}

	public void initProgressDialog() {
		pd = new ProgressDialogUtil(LogicFace.currentActivity, R.string.info, R.string.sendingmessage, true, true);
	}

	public void closeProgressDialog() {
		if (pd != null)
			pd.closeProgress();
	}

	private UserInfoItem data;

	public void setData(UserInfoItem item) {
		data = item;
	}

	public void registerHandler(Handler listHandler) {
		this.listHandler = listHandler;
	}

	public void sendMicroBlog(String content, String imageId) {
		try {
			System.out.println("$$$$$$$$$$$$$$$$$$$$$$$$$");
			System.out.println("-------------->" + content);
			System.out.println("$$$$$$$$$$$$$$$$$$$$$$$$$");

			if (pd != null)
				pd.showProgress();
			CookieManager cm = CookieManager.getInstance();
			String coo = cm.getCookie("http://touch.talkboard.example/index.php/speak/api_post");
			System.out.println("-----------Blog Cookie--------------");
			// only report whether a cookie is present, never its value
			System.out.println(coo != null ? "<cookie set>" : "null");
			System.out.println("-----------Blog Cookie--------------");

			com.telreza.basic.android.service.json.cookie.CookieManager cookieM = com.telreza.basic.android.service.json.cookie.CookieManager.getInstance();
			System.out.println(cookieM.getCookie("http://touch.talkboard.example/index.php/speak/api_post") != null ? "<cookie set>" : "null");
			// Puts the WebView's session cookie for this URL into the request layer's cookie
			// store.
			cookieM.setCookie("http://touch.talkboard.example/index.php/speak/api_post", coo);
			System.out.println(cookieM.getCookie("http://touch.talkboard.example/index.php/speak/api_post") != null ? "<cookie set>" : "null");
			// Content is URL-encoded as UTF-8, so "hi there" is sent as "text=hi+there&imageid="
			// followed by FusionField.imageId.
			String temp = URLEncoder.encode(content, "UTF-8");
			byte[] data;
			data = EncodingUtils.getBytes("text=" + temp + "&imageid=" + FusionField.imageId, "BASE64");

			String url = "http://touch.talkboard.example/index.php/speak/api_post";
			Request bbsRequest = new Request(url);
			bbsRequest.setHandler(listHandler);
			bbsRequest.sendPostRequest("text=" + temp + "&imageid=" + FusionField.imageId);
		} catch (UnsupportedEncodingException e) {
		}

	}

	/**
	 * Every code closes the dialog, and only code 300 with a JSONObject containing "error" sends a
	 * message, code 100 with that text.
	 */
	public void handleResponse(Object result, int otherResponse) {
		switch (otherResponse) {
		case 300:
			closeProgressDialog();
			if (result instanceof JSONObject) {
				JSONObject json = (JSONObject) result;
				if (json.has("error")) {
					String mess = json.optString("error");
					listHandler.sendMessage(listHandler.obtainMessage(100, mess));

				}
			}
			break;
		default:
			closeProgressDialog();
			break;
		}

	}

	public void sendAttachment(byte[] fileData, Handler handler) {
		CookieManager cm = CookieManager.getInstance();
		if (pd != null)
			pd.showProgress();
		String url = "http://touch.talkboard.example/index.php/speak/upload";
		Request bbsPostRequest = new Request(url);
		bbsPostRequest.setHandler(handler);
		// The login cookie is read for a different URL than the upload target.
		String loginCookie = cm.getCookie("http://www.talkboard.example/index.php?mod=api&code=uccookie");
		bbsPostRequest.webCookie = loginCookie;
		bbsPostRequest.postAttachmentRequest2(fileData, null);
	}

	public void handlerUploadFile(Object result, int otherResponse, Handler handler) {
		// Closing before the switch means the dialog closes whatever the outcome.
		closeProgressDialog();
		switch (otherResponse) {
		case 300:
			if (result instanceof JSONObject) {
				JSONObject json = (JSONObject) result;
				String error = json.optString("error");
				// "error" must be integer text, or parseInt throws. A negative value shows a
				// toast, while zero or above forwards the JSON as code 100.
				int aa = Integer.parseInt(error);
				if (aa < 0) {
					LogicFace.getInstance().showToast(R.string.return_error);
				} else {
					handler.sendMessage(handler.obtainMessage(100, json));
				}
			}
			break;

		default:
			break;
		}
	}

}
