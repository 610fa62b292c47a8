/*
 * Polls the server every five minutes for counts of new content since the last saved check time.
 * onStartCommand cancels any pending run and checks at once; each check reschedules itself on the
 * handler whatever the answer, and onDestroy cancels the schedule. A successful answer adds to or
 * replaces the counts in AppState, saves the server's time for the next query, and broadcasts so
 * the badges can refresh.
 */
package com.telreza.basic.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.telreza.basic.android.base.RequestError;
import com.telreza.basic.android.base.ResponseParser;
import com.telreza.basic.android.common.AppState;
import com.telreza.basic.android.common.UserSession;
import com.telreza.basic.android.util.AppUtils;
import com.telreza.basic.android.util.PrefsHelper;
import com.jky.struct2.http.HttpRequest;
import com.jky.struct2.http.core.HttpParams;
import com.jky.struct2.http.core.RequestCallback;
import com.jky.struct2.http.entity.ResponseInfo;
import com.jky.struct2.util.ClientInfo;
import com.jky.struct2.util.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定时向服务器查询上次查询以来的新内容，计入 AppState 后发出 ACTION_CHECKNEW 广播，首页和应用页据此显示角标：
 * 新病例和论坛通知累加（看过的页面清零），私信累加，家庭医生的待处理订单和未回答问题取当前数
 */
public class CheckNewService extends Service implements RequestCallback<ResponseInfo> {
	/** 两次查询的间隔 */
	private static final long INTERVAL = 5 * 60 * 1000;

	private final Handler handler = new Handler();
	private HttpRequest httpRequest;
	private final Runnable checkTask = new Runnable() {

		@Override
		public void run() {
			checkNew();
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		httpRequest = new HttpRequest(getApplicationContext(), "YOUR_APP_ID", "YOUR_APP_SECRET",
				AppUtils.getVersionCode(getPackageName(), getApplicationContext()) + "",
				ClientInfo.get(getApplicationContext()), DeviceUtils.getDeviceInfo(getApplicationContext()));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Removing the pending run first keeps repeated starts from stacking several polling loops
		// on the handler.
		handler.removeCallbacks(checkTask);
		checkNew();
		return START_STICKY;
	}

	private void checkNew() {
		HttpParams params = new HttpParams();
		// A logged-out user sends an empty uid rather than the text null.
		String uid = UserSession.getUid(getApplicationContext());
		params.put("uid", uid == null ? "" : uid);
		params.put("time", PrefsHelper.getInstance(this).getString("checknew_time", "0"));
		httpRequest.get("http://app.example/zlzs/v6/other/checknew", params, this, 0);
		// Scheduled right after sending, so polling continues even when this request fails.
		handler.postDelayed(checkTask, INTERVAL);
	}

	@Override
	public void onSuccess(ResponseInfo response, int requestCode) {
		try {
			RequestError result = ResponseParser.parse(response.result);
			if (result.code != 200 || result.data == null) {
				return;
			}
			JSONObject counts = new JSONObject(result.data);
			// Read first: a missing time throws before any count changes, so nothing is updated or
			// broadcast.
			String time = counts.getString("time");
			// Example: newCount 3 plus cases 2 gives 5, while orders 1 and questions 2 set
			// appsNewCount to 3 whatever its old value was.
			AppState.newCount += counts.optInt("cases");
			AppState.unreadNoticeCount += counts.optInt("notices");
			AppState.msgCount = AppState.unreadNoticeCount;
			AppState.letterCount += counts.optInt("letters");
			AppState.otherNewCount = AppState.letterCount;
			AppState.orderCount = counts.optInt("orders");
			AppState.questionCount = counts.optInt("questions");
			AppState.appsNewCount = AppState.orderCount + AppState.questionCount;
			// Saving the server's time makes the next query ask only for what arrived after it.
			PrefsHelper.getInstance(this).putString("checknew_time", time);
			sendBroadcast(new Intent("com.telreza.basic.android.intent.ACTION_CHECKNEW"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFailure(int errorStatus, String message, int requestCode) {
		// 下次定时再查
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(checkTask);
		super.onDestroy();
	}
}
