/*
 * Turns an opened push notification into a launch of the home tab screen, leaving the parsed bean
 * in AppState.DataCache when the payload names known content. The static helpers map a bean to the
 * tag of its tab and to an intent for its detail page.
 */
package com.telreza.basic.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.telreza.basic.android.HomeTabActivity;
import com.telreza.basic.android.apps.bingli.activity.CaseDetailActivity;
import com.telreza.basic.android.apps.luntan.activity.LuntanDetailActivity;
import com.telreza.basic.android.apps.news.activity.TopicDetailActivity;
import com.telreza.basic.android.bean.PushBean;
import com.telreza.basic.android.common.AppState;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送的接收：用户点开通知时，把推送的内容交给首页（startType），首页切到内容所在的标签页后打开它
 */
public class PushReceiver extends BroadcastReceiver {
	/** 首页 intent 的 "startType" 为此值时，表示从推送通知启动 */
	public static final int startType = 1;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only the notification-opened action is handled; every other broadcast returns here.
		if (!JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			return;
		}
		Intent home = new Intent(context, HomeTabActivity.class);
		// NEW_TASK is required to start an activity from a receiver context; CLEAR_TOP reuses an
		// existing home instance instead of stacking another one.
		home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PushBean pushBean = parse(intent.getStringExtra(JPushInterface.EXTRA_EXTRA));
		// An unreadable or unknown payload still opens home, just without startType and without a
		// cached bean.
		if (pushBean != null) {
			AppState.DataCache.put("pushBean", pushBean);
			home.putExtra("startType", startType);
		}
		context.startActivity(home);
	}

	/** 推送的附加内容 {"type":..,"id":..,"title":..}；类别不认识或没有id时为空 */
	private static PushBean parse(String extra) {
		if (extra == null) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(extra);
			PushBean pushBean = new PushBean();
			pushBean.type = json.optInt("type");
			pushBean.id = json.optString("id");
			pushBean.title = json.optString("title");
			boolean known = pushBean.type == PushBean.TYPE_CASE || pushBean.type == PushBean.TYPE_THREAD
					|| pushBean.type == PushBean.TYPE_TOPIC;
			// optInt gives 0 and optString gives an empty string for missing keys, so a payload
			// with a known type but no id yields null, and so does any unknown type.
			return known && pushBean.id.length() > 0 ? pushBean : null;
		} catch (JSONException e) {
			return null;
		}
	}

	/** 首页切到推送内容所在的标签页：病例在病例页，帖子和话题在论坛页 */
	public static void saveTabForPush(Context context, PushBean pushBean) {
		HomeTabActivity.tabHost.setCurrentTabByTag(pushBean.type == PushBean.TYPE_CASE ? "TabBingLi" : "TabLunTan");
	}

	/** 打开推送内容的页面 */
	public static Intent buildPushIntent(Context context, PushBean pushBean) {
		Intent intent;
		switch (pushBean.type) {
		case PushBean.TYPE_CASE:
			intent = new Intent(context, CaseDetailActivity.class).putExtra("cid", pushBean.id);
			break;
		case PushBean.TYPE_THREAD:
			intent = new Intent(context, LuntanDetailActivity.class).putExtra("tid", pushBean.id);
			break;
		default:
			// Any type other than case or thread, including TYPE_TOPIC, opens the topic page.
			intent = new Intent(context, TopicDetailActivity.class).putExtra("tid", pushBean.id);
			break;
		}
		return intent;
	}
}
