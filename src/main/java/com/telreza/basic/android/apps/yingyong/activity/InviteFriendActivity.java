/*
 * Fetches the current user's invite code from the server and offers to send an invite message
 * containing it by SMS, by email or through a share screen. onCreate inflates the layout, binds
 * the views and buttons in onLoadData, and then calls requestInviteCode. The reply body arrives in
 * onResponseSuccess, which stores it in inviteCode and shows it highlighted. Every send button
 * formats the same invitefriend_msg string with inviteCode, so a button tapped before the reply
 * arrives sends the field's initial value.
 */
package com.telreza.basic.android.apps.yingyong.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.telreza.basic.android.BaseZlzsLoadingActivity;
import com.telreza.basic.android.R;
import com.telreza.basic.android.activity.CommonShareActivity;
import com.telreza.basic.android.common.UserSession;
import com.telreza.basic.android.util.ActivityUtils;
import com.jky.struct2.http.core.HttpParams;

/**
 * 邀请好友
 * 
 * 
 */
public class InviteFriendActivity extends BaseZlzsLoadingActivity {

	/** 邀请码 */
	String inviteCode = "";
	/** 邀请码视图 */
	TextView inviteCodeView;

	/**
	 * 请求邀请码
	 */
	private void requestInviteCode() {
		showLoading();
		HttpParams params = new HttpParams();
		// Sends the logged-in user's uid from UserSession, under request id 0.
		params.put("uid", UserSession.userInfo.uid);
		httpRequest.post("http://api.medical.example/zlzs/v5/user/invitcode", params, requestCallback, 0);
	}

	@Override
	public final void onNetworkError(int loadId, int errorType) {
		super.onNetworkError(loadId, errorType);
		// Unlike a plain delegation to the base class, this also shows the network error state for
		// the failed load id.
		showNetError(loadId);
	}

	@Override
	protected final void onResponseSuccess(String data, int requestId) {
		super.onResponseSuccess(data, requestId);
		hideLoading();
		// The whole response body is used as the code, with no parsing.
		inviteCode = data;
		SpannableString ss = new SpannableString("您的邀请码是：" + inviteCode);
		// The prefix 您的邀请码是： is 7 characters long, so a span from 7 to the end colours only the
		// code. For the code AB12 the text has length 11 and the span covers 7 to 11.
		ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_2173ae)), 7, ss.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		inviteCodeView.setText(ss);
	}

	@Override
	public final void onInitData() {
		titleText.setText(R.string.yingyong_get_aiyidou);
		leftButton.setBackgroundResource(R.drawable.selector_title_back);
		rightButton.setVisibility(View.GONE);
	}

	@Override
	public final void onLoadData() {
		inviteCodeView = (TextView) findViewById(R.id.activity_invitefriend_tv_invitecode);
		findViewById(R.id.activity_invitefriend_btn_msg).setOnClickListener(this);
		findViewById(R.id.activity_invitefriend_btn_email).setOnClickListener(this);
		findViewById(R.id.activity_invitefriend_btn_xinlang).setOnClickListener(this);
		findViewById(R.id.activity_invitefriend_btn_tengxun).setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.activity_invitefriend_layout);
		onLoadData();
		requestInviteCode();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.title_btn_left:
			finish();
			exitApp();
			break;
		case R.id.activity_invitefriend_btn_msg:
			try {
				TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				// Only SIM_STATE_READY opens the SMS app. An absent SIM gets one toast, and every
				// other state gets a different one.
				if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
					showToast("请插入你的电话卡!");
				} else if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
					// The SMS is addressed to no recipient, and the invite text travels in the
					// sms_body extra.
					Uri smsToUri = Uri.parse("smsto:");
					Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
					sendIntent.putExtra("sms_body", getString(R.string.invitefriend_msg, inviteCode));
					startActivity(sendIntent);
				} else {
					showToast("电话卡不可用!");
				}
			} catch (Exception e) {
				// Any failure here, such as no app handling the intent, is only logged.
				e.printStackTrace();
			}
			break;
		case R.id.activity_invitefriend_btn_email:
			try {
				Intent email = new Intent(android.content.Intent.ACTION_SEND);
				email.setType("plain/text");
				email.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.invitefriend_msg, inviteCode));
				// The chooser lists the apps that accept ACTION_SEND with this type; any exception
				// shows the mailbox toast instead.
				startActivity(Intent.createChooser(email, "请选择邮件发送软件"));
			} catch (Exception e) {
				showToast("请检测邮箱是否可用!");
				e.printStackTrace();
			}
			break;
		case R.id.activity_invitefriend_btn_xinlang:
			// Both social buttons open CommonShareActivity with the same content extra; the two
			// branches differ only in their button id.
			Intent intentSina = new Intent(this, CommonShareActivity.class);
			intentSina.putExtra("content", getString(R.string.invitefriend_msg, inviteCode));
			startActivity(intentSina);
			ActivityUtils.applyEnterTransition(this);
			break;
		case R.id.activity_invitefriend_btn_tengxun:
			Intent intentTx = new Intent(this, CommonShareActivity.class);
			intentTx.putExtra("content", getString(R.string.invitefriend_msg, inviteCode));
			startActivity(intentTx);
			ActivityUtils.applyEnterTransition(this);
			break;
		case R.id.net_error_btn:
			// A retry is skipped while the base class's loadingFlags[0] is set, so repeated taps
			// do not start extra requests.
			if (!loadingFlags[0])
				requestInviteCode();
			break;
		}

	}
}
