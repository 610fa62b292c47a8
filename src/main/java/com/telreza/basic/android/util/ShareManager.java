/*
 * One shared instance runs each weibo call on its own new thread and posts the result to the main
 * thread; calls are not ordered against each other. Tokens are stored in PrefsHelper under one key
 * per platform. Except in authorize, the token is read on the caller's thread before the thread
 * starts. The start callbacks of unbind and send fire synchronously on the caller's thread.
 */
package com.telreza.basic.android.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.telreza.stub.weibo.WeiboService;

/**
 * 微博分享：新浪(1)、腾讯(2)账号的授权、解除绑定、取用户名和发送<br>
 * 授权得到的token保存在PrefsHelper中；微博接口在后台线程调用，结果在主线程回调
 */
public class ShareManager {

	/** 新浪微博 */
	public static final int SINA = 1;
	/** 腾讯微博 */
	public static final int TENCENT = 2;

	private static ShareManager instance;

	/** 主线程回调 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	private ShareManager() {
	}

	public static synchronized ShareManager getInstance() {
		if (instance == null) {
			instance = new ShareManager();
		}
		return instance;
	}

	/**
	 * 是否已授权(保存了该平台的token)
	 */
	public static boolean isAuthorized(Context context, int type) {
		return !TextUtils.isEmpty(getToken(context, type));
	}

	private static String tokenKey(int type) {
		// Any type other than SINA maps to the Tencent key.
		return type == SINA ? "sina_token" : "tencent_token";
	}

	private static String getToken(Context context, int type) {
		return PrefsHelper.getInstance(context).getString(tokenKey(type), "");
	}

	/**
	 * 授权(绑定)，成功后保存token
	 */
	public void authorize(Context context, final OauthListener listener, final int type) {
		// The thread captures only the application context, so the caller's activity can go away
		// meanwhile.
		final Context app = context.getApplicationContext();
		new Thread() {
			@Override
			public void run() {
				final String token = WeiboService.authorize(type);
				// A null token means failure: nothing is stored and the listener gets false.
				if (token != null) {
					PrefsHelper.getInstance(app).putString(tokenKey(type), token);
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onOauthResult(token != null, type);
					}
				});
			}
		}.start();
	}

	/**
	 * 解除绑定，成功后删除token
	 */
	public void unbind(Context context, final UnbindListener listener, final int type) {
		final Context app = context.getApplicationContext();
		final String token = getToken(app, type);
		listener.onUnbindStart(type);
		new Thread() {
			@Override
			public void run() {
				// With no stored token there is nothing to revoke, so the result counts as OK and
				// the key is cleared without a network call.
				final int result = TextUtils.isEmpty(token) ? WeiboService.OK : WeiboService.revoke(token);
				if (result == WeiboService.OK) {
					PrefsHelper.getInstance(app).putString(tokenKey(type), "");
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onUnbindResult(result, type);
					}
				});
			}
		}.start();
	}

	/**
	 * 取已授权账号的用户名，取不到时回调null
	 */
	public void requestUserName(Context context, final UserNameListener listener, final int type) {
		final String token = getToken(context, type);
		new Thread() {
			@Override
			public void run() {
				// With no token the listener gets null, and no network call is made.
				final String name = TextUtils.isEmpty(token) ? null : WeiboService.screenName(token);
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onUserNameResult(name, type);
					}
				});
			}
		}.start();
	}

	/**
	 * 发送一条微博，结果200为成功
	 */
	public void send(Context context, final SendListener listener, final int type, final String content) {
		final String token = getToken(context, type);
		listener.onSendStart(type);
		new Thread() {
			@Override
			public void run() {
				// With no token the send fails with UNAUTHORIZED, and no network call is made.
				final int result = TextUtils.isEmpty(token) ? WeiboService.UNAUTHORIZED : WeiboService.update(token, content);
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onSendResult(result, type);
					}
				});
			}
		}.start();
	}
}
