/*
 * Builds the options menu on LogicFace.currentActivity and routes its item clicks. Most items open
 * an activity, or LoginActivity when FusionField.isLogin is false. The auth item sends a GET
 * request whose reply reaches the handler, the update item delegates to UpdateLogic, and the exit
 * item clears WebView cookies and returns to HomeTab. isSendingReq and the shared ProgressDialog
 * tie onMenuItemClick to the handler. exitLogin and exit_app provide logout and app shutdown.
 */
package com.telreza.basic.android.util;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import com.telreza.basic.android.R;
import com.telreza.basic.android.fusion.FusionField;
import com.telreza.basic.android.logic.LogicFace;
import com.telreza.basic.android.logic.bbs.UpdateLogic;
import com.telreza.basic.android.service.json.Request;
import com.telreza.basic.android.ui.bbs.LoginActivity;
import com.telreza.basic.android.ui.bbs.MobileActivity;
import com.telreza.basic.android.ui.bbs.SettingActtivity01;
import com.telreza.basic.android.ui.bbs.StatisticsActivity;
import com.telreza.basic.android.ui.bbs.home.HomeTab;
import com.telreza.basic.android.ui.bbs.msg.service.ReceiveMessageService;
import com.telreza.basic.android.ui.bbs.user.UserTab;
import org.json.JSONObject;

public class Menutucker implements MenuItem.OnMenuItemClickListener {
	// 标记是否正在发送请求
	private boolean isSendingReq;
	/**
	 * Created on the first auth tap and reused afterwards; the handler dismisses it.
	 */
	ProgressDialog pd;
	/**
	 * A Handler built without a Looper binds to the constructing thread, so Menutucker must be
	 * created on a Looper thread such as the UI thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 返回解析后的JSON对象-认证信息
			case 300:
				if (pd != null) {
					pd.dismiss();
				}
				JSONObject JSON = (JSONObject) msg.obj;
				if (JSON != null && JSON.has("regmsg")) {
					// 48 opens MobileActivity as is, 47 also passes the reply's phone as an extra,
					// and 46 shows the lack_uid toast.
					switch (JSON.optInt("regmsg")) {
					case 48:
						Intent mobile = new Intent(LogicFace.currentActivity,
								MobileActivity.class);
						LogicFace.currentActivity.startActivity(mobile);
						isSendingReq = false;
						break;
					case 47:
						Intent mobileU = new Intent(
								LogicFace.currentActivity,
								MobileActivity.class);
						if (JSON.has("phone")) {
							String phone = JSON.optString("phone");
							mobileU.putExtra("phone", phone);
						}
						LogicFace.currentActivity.startActivity(mobileU);
						isSendingReq = false;
						break;
					case 46:
						LogicFace.getInstance().showToast(R.string.lack_uid);
						isSendingReq = false;
						break;
					}
				}
				break;
			// 网络错误处理
			case 303:
				if (pd != null) {
					pd.dismiss();
				}
				isSendingReq = false;
				// A duration of 0 equals Toast.LENGTH_SHORT.
				Toast.makeText(LogicFace.currentActivity, "网络链接错误", 0).show();
				break;
			case 304:
				if (pd != null) {
					pd.dismiss();
				}
				isSendingReq = false;
				Toast.makeText(LogicFace.currentActivity, "网络链接错误", 0).show();
				break;
			}
		};
	};

	/**
	 * 设置菜单选项控件及参数控制
	 * 
	 * @param menu
	 * @param inflater
	 */
	public void createOptionsMenu(Menu menu, MenuInflater inflater) {
		// The inflater argument is not used; inflation goes through the current activity's
		// inflater, and nothing is set up without one.
		if (LogicFace.currentActivity != null
				&& LogicFace.currentActivity.getMenuInflater() != null) {
			LogicFace.currentActivity.getMenuInflater().inflate(R.menu.menu,
					menu);
			MenuItem personl_item = menu.findItem(R.id.person_data_but);
			MenuItem auth_item = menu.findItem(R.id.auth_but);
			MenuItem blog_item = menu.findItem(R.id.blog_statistics_but);
			MenuItem updata_item = menu.findItem(R.id.updata_but);
			MenuItem set_item = menu.findItem(R.id.setting_but);
			MenuItem exit_item = menu.findItem(R.id.exit_but);
			// One listener serves all six items, and onMenuItemClick tells them apart by item ID.
			personl_item.setOnMenuItemClickListener(this);
			auth_item.setOnMenuItemClickListener(this);
			blog_item.setOnMenuItemClickListener(this);
			updata_item.setOnMenuItemClickListener(this);
			set_item.setOnMenuItemClickListener(this);
			exit_item.setOnMenuItemClickListener(this);

			// Only group "46" enables the auth item here; nothing disables it, so otherwise its
			// state is whatever the menu resource sets.
			if (FusionField.groupId != null
					&& "46".equals(FusionField.groupId)) {
				auth_item.setEnabled(true);
			}

			if (FusionField.isLogin) {
				exit_item.setEnabled(true);
			} else {
				exit_item.setEnabled(false);
			}

		}
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// Cases that break share the startActivity at the end, and cases that return true handle
		// their own navigation.
		Intent menu_intent = new Intent();
		switch (item.getItemId()) {
		case R.id.person_data_but:// 设个人信息
			if (FusionField.isLogin) {
				menu_intent.setClass(LogicFace.currentActivity, UserTab.class);
			} else {
				menu_intent.setClass(LogicFace.currentActivity,
						LoginActivity.class);
			}
			break;
		case R.id.auth_but:// 设认证
			if (FusionField.isLogin) {
				// A repeat tap while a request is pending does nothing but still consumes the
				// click.
				if (!isSendingReq) {// 上次请求完后才允许发请求
					if (pd == null) {
						pd = new ProgressDialog(LogicFace.currentActivity);
					}
					isSendingReq = true;
					Request request;
					// The uid goes into the query string, and the parsed reply arrives at the
					// handler as message 300.
					request = new Request("http://auth.portal.example/mobilereg/getphone?uid="
							+ FusionField.uid);
					request.setHandler(handler);
					request.sendGetRequest();
					pd.setTitle("提示");
					pd.setMessage("正在处理,请稍后...");
					pd.show();
				}
				return true;
			} else {
				menu_intent.setClass(LogicFace.currentActivity,
						LoginActivity.class);
			}
			break;
		case R.id.blog_statistics_but:
			if (FusionField.isLogin) {// 博客统计
				menu_intent.setClass(LogicFace.currentActivity,
						StatisticsActivity.class);
			} else {
				menu_intent.setClass(LogicFace.currentActivity,
						LoginActivity.class);
			}
			break;
		case R.id.updata_but:// 检查软件更新
			UpdateLogic.getInstance().sendUpdateRequest(true);
			return true;
		case R.id.setting_but:// 软件设置
			if (FusionField.isLogin) {
				menu_intent.setClass(LogicFace.currentActivity,
						SettingActtivity01.class);
			} else {
				menu_intent.setClass(LogicFace.currentActivity,
						LoginActivity.class);
			}
			break;
		case R.id.exit_but:// 返回登入
			// CookieSyncManager.createInstance must run before getInstance, which throws
			// otherwise.
			CookieSyncManager.createInstance(LogicFace.currentActivity);
			CookieManager cookieManager = CookieManager.getInstance(); // 得到cookie对象

			cookieManager.removeAllCookie();
			cookieManager.removeAllCookie();
			CookieSyncManager.getInstance().sync();
			FusionField.isLogin = false;
			// Stores defaultLogin 0 in shared data as the logged-out marker.
			ShareDataUtils.setSharedIntData(LogicFace.currentActivity,
					"defaultLogin", 0);// 压入未登录标志
			Intent intent = new Intent();
			intent.setClass(LogicFace.currentActivity, HomeTab.class);
			LogicFace.currentActivity.startActivity(intent);
			return true;
		default:
			break;
		}
		// Requires a non-null current activity.
		LogicFace.currentActivity.startActivity(menu_intent);
		return true;
	}

	/**
	 * 退出登入
	 */
	public void exitLogin() {
		// Does the same as the exit item except writing the defaultLogin flag.
		FusionField.isLogin = false;
		CookieSyncManager.createInstance(LogicFace.currentActivity);
		CookieManager cookieManager = CookieManager.getInstance(); // 得到cookie对象

		cookieManager.removeAllCookie();
		cookieManager.removeAllCookie();
		CookieSyncManager.getInstance().sync();
		Intent mIntent = new Intent();
		mIntent.setClass(LogicFace.currentActivity, HomeTab.class);
		LogicFace.currentActivity.startActivity(mIntent);
	}

	/**
	 * 退出
	 */
	public void exit_app() {
		CookieSyncManager.createInstance(LogicFace.currentActivity);
		CookieManager cookieManager = CookieManager.getInstance(); // 得到cookie对象

		cookieManager.removeAllCookie();
		cookieManager.removeAllCookie();
		CookieSyncManager.getInstance().sync();
		int version = -1;
		try {
			// Build.VERSION.SDK is a string; if parsing fails, version stays -1 and the broadcast
			// path is taken.
			version = Integer.parseInt(Build.VERSION.SDK);
		} catch (NumberFormatException e) {

		}
		// 移除通知
		NotificationManager mNotificationManager = (NotificationManager) LogicFace.currentActivity
				.getSystemService(LogicFace.currentActivity.NOTIFICATION_SERVICE);
		// The notification ID is the resource ID R.string.msg_notification.
		mNotificationManager.cancel(R.string.msg_notification);

		LogicFace.currentActivity.stopService(new Intent(
				LogicFace.currentActivity, ReceiveMessageService.class));

		// API levels 3 to 7 end the app with restartPackage; other levels broadcast "finish" and
		// kill the process 500 ms later on a separate thread, so the caller is not blocked.
		if (version > 2 && version < 8) {// 结束进程
			ActivityManager activityManager = (ActivityManager) LogicFace.currentActivity
					.getSystemService(Context.ACTIVITY_SERVICE);
			activityManager.restartPackage("com.telreza.basic.android");
		} else {
			LogicFace.currentActivity.getApplicationContext().sendBroadcast(
					new Intent("finish"));
			new Thread() {
				public void run() {
					try {
						sleep(500);
						android.os.Process
								.killProcess(android.os.Process.myPid());
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	}
}
