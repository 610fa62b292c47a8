/*
 * Drives phone-based registration against the forum's auth service. sendRegRequest submits
 * username, password and phone number, sendAuthRequest checks the SMS code, and sendRetryRequest
 * asks for a new SMS. The single eager instance keeps one handler per request kind, each set by
 * its register method before the matching send. It also keeps a progress dialog wrapper, which
 * initProgressDialog must create for the sends to show it.
 */
package com.telreza.basic.android.logic.bbs;

import android.os.Handler;

import com.telreza.basic.android.R;
import com.telreza.basic.android.logic.LogicFace;
import com.telreza.basic.android.service.json.RegRequest;
import com.telreza.basic.android.service.json.Request;
import com.telreza.basic.android.util.ProgressDialogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class BBSRegLogic {
	/**
	 * Built when the class loads, so getInstance never returns null.
	 */
	private static BBSRegLogic instance = new BBSRegLogic();
	
	private ProgressDialogUtil pd;
	private Handler regHandler, authHandler, retryHandler;
	
	private BBSRegLogic() {
		
	}
	
	public static BBSRegLogic getInstance() {
		return instance;
	}

	public void initProgressDialog() {
		// Created only once, for whichever activity was current at the first call; later calls
		// keep that wrapper.
		if (pd == null) {
			pd = new ProgressDialogUtil(LogicFace.currentActivity, R.string.info, R.string.regging, true, true);
		}
	}
	public void closeProgressDialog(){
		if(pd != null){
			pd.closeProgress();
		}
	}
	
	public void registerRegHandler(Handler regHandler) {
		this.regHandler = regHandler;
	}
	
	public void registerAuthHandler(Handler authHandler) {
		this.authHandler = authHandler;
	}
	
	public void registerRetryHandler(Handler retryandler) {
		this.retryHandler = retryandler;
	}

	
	public void sendRegRequest(String username, String password, String phonenumber) {
		if(pd != null){
			pd.showProgress();
		}
		// Each field is UTF-8 encoded on its own; if one fails, its raw value is kept and the
		// others are still encoded.
		try {
			username = URLEncoder.encode(username, "UTF-8");//中文编码;
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			password = URLEncoder.encode(password, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		try {
			phonenumber = URLEncoder.encode(phonenumber, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String reqURL = "http://auth.forum.example/mobilereg/index?username=" + username +
				"&password=" + password + "&mobile=" + phonenumber + "&from_client=3";
		
		// Uses RegRequest and getJSONResponse rather than Request, with the reply going to
		// regHandler.
		RegRequest request = new RegRequest(reqURL);
		request.setHandler(regHandler);
		request.getJSONResponse();
	}
	
	//验证码
	public void sendAuthRequest(String uid, String moblie, String authcode) {
		if(pd != null){
			pd.showProgress();
		}
		// uid, mobile and code go into the URL as given, so callers must pass URL-safe values.
		String reqURL = "http://auth.forum.example/mobilereg/mobile_act?uid=" + uid +
				"&mobile=" + moblie + "&act_code=" + authcode;
		Request request = new Request(reqURL);
		request.setHandler(authHandler);
		request.sendGetRequest();
	}
	
	public void sendRetryRequest(String uid, String moblie) {
		if(pd != null){
			pd.showProgress();
		}
		String reqURL = "http://auth.forum.example/mobilereg/send_sms?uid=" + uid +
				"&mobile=" + moblie;
		Request request = new Request(reqURL);
		request.setHandler(retryHandler);
		request.sendGetRequest();
	}
}
