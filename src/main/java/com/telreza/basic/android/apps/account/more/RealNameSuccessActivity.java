/*
 * Shows the signed-in user's real-name authentication details from the server, with an avatar and
 * a notice, and lets the user open a private message with a service account. onCreate inflates the
 * layout and binds views through onLoadData, which hides the scroll view, then onDataLoaded posts
 * the current user's uid. The success handler reveals the layout, builds a multi-line summary from
 * the JSON fields, loads the avatar, and stores the service uid and notice. onClick reads that uid
 * both as the message target and to decide whether to jump to the home tabs.
 */
package com.telreza.basic.android.apps.account.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telreza.basic.android.BaseZlzsLoadingActivity;
import com.telreza.basic.android.HomeTabActivity;
import com.telreza.basic.android.R;
import com.telreza.basic.android.apps.account.activity.PrivateMsgDetailActivity;
import com.telreza.basic.android.apps.account.activity.UserLoginActivity;
import com.telreza.basic.android.common.UserSession;
import com.telreza.basic.android.util.ActivityUtils;
import com.telreza.basic.android.util.AppUtils;
import com.jky.struct2.image.ImageLoader;
import com.jky.struct2.image.ImageLoaderManager;
import com.jky.struct2.http.core.HttpParams;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameSuccessActivity extends BaseZlzsLoadingActivity{

	private TextView userInfoView;
	private ImageView avatarView;
	private TextView noticeView;
	private ImageLoader imageLoader;
	/**
	 * Scroll view that onLoadData hides and that stays hidden until a successful response reveals
	 * it.
	 */
	private ScrollView layout;
	private String uid; //服务号ID
	/**
	 * Notice text from the response's "service" object, shown in noticeView.
	 */
	private String notice;
	
	@Override
	public final void onNetworkError(int requestId, int errorNo) {
		super.onNetworkError(requestId, errorNo);
		// The error view's retry button comes back through onClick as net_error_btn, which sends
		// the request again.
		showNetError(requestId);
	}
	
	@Override
	protected final void onResponseSuccess(String result, int requestId) {
		super.onResponseSuccess(result, requestId);
		// Shows the views hidden while loading; this runs before parsing, so a malformed body
		// still leaves the layout visible with empty texts.
		layout.setVisibility(View.VISIBLE);
		contentLayout.setVisibility(View.VISIBLE);
		try{
		// Only this constructor can throw JSONException here, because the opt* getters return
		// defaults instead of throwing.
		JSONObject json=new JSONObject(result);
		StringBuffer stringBuffer = new StringBuffer();
		 // optString returns an empty string for a missing key, so an absent field shows as a
		 // label with nothing after it.
		 stringBuffer.append("").append("真实姓名：").append(json.optString("realname"))
		 .append("\n电子邮箱：").append(json.optString("email"))
		 .append("\n所在城市：").append(json.optString("area"))
		 .append("\n职        称：").append(json.optString("clinic"))
		 .append("\n科        室：").append(json.optString("dept"))
		 .append("\n所在医院：").append(json.optString("hospital"))
		 .append("\n医师职业证号：").append(json.optString("code"))
		 .append("\n手机号码：").append(json.optString("mobile"));

		 String user = stringBuffer.toString();
		 String avatar= json.optString("avatar");
		 imageLoader.display(avatarView, avatar, R.drawable.logo);
		 // optJSONObject returns null when "service" is absent or not an object; uid and notice
		 // then stay unset.
		 JSONObject obj=json.optJSONObject("service");
		 if(obj!=null){
			 uid=obj.optString("uid");
			 notice=obj.optString("notice");
		 }
		 // If no response has carried a "service" object yet, notice is still null at this point.
		 noticeView.setText(notice);
		 userInfoView.setText(user);
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	

	@Override
	public final void onDataLoaded(int requestId, Object... data) {
		super.onDataLoaded(requestId, data);
		showLoading();
		HttpParams params = new HttpParams();
		// Requires UserSession.userInfo to be set, since its uid is read without a check.
		params.put("uid",UserSession.userInfo.uid);
		// Sent with request id 0, the same id the retry path passes to onDataLoaded.
		httpRequest.send("https://app.example/zlzs/v6/home/authinfo/", params, requestCallback, 0);

	}

	@Override
	public final void onInitData() {
		leftButton.setVisibility(View.VISIBLE);
		rightButton.setVisibility(View.INVISIBLE);
		leftButton.setBackgroundResource(R.drawable.selector_title_back);
		titleText.setText(getResources().getString(R.string.real_name_auth_title));
	}

	@Override
	public final void onLoadData() {
		// Both clickable views registered below are handled by this activity's onClick.
		layout=(ScrollView)findViewById(R.id.activity_real_name_success_layout);
		layout.setVisibility(View.GONE);
		userInfoView =  (TextView)findViewById(R.id.activity_real_name_success_layout_tv_user_infor);
		avatarView =(ImageView)findViewById(R.id.activity_real_name_success_layout_iv);
		noticeView =(TextView)findViewById(R.id.activity_real_name_success_layout_tv_notice);
		findViewById(R.id.activity_real_name_success_layout_btn).setOnClickListener(this);
		findViewById(R.id.activity_real_name_success_iv_manage_head).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.net_error_btn:
			onDataLoaded(0);
			break;
		// The title back button closes the screen and then calls ActivityUtils.afterFinish.
		case R.id.title_btn_left:
			this.finish();
			ActivityUtils.afterFinish(this);
			break;
		case R.id.activity_real_name_success_layout_btn:
			// A logged-in user gets a message screen addressed to the service uid, which is null
			// if no "service" object arrived. Anyone else is sent to login. The slide transition
			// runs in both cases.
			if(UserSession.loggedIn){
				Intent intent=new Intent(this, PrivateMsgDetailActivity.class);
				intent.putExtra("fid", uid);
				startActivity(intent);
			}else{
				startActivity(new Intent(this, UserLoginActivity.class));
			}
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.activity_real_name_success_iv_manage_head:
			if(UserSession.loggedIn){
				String uid2=uid;
				// The jump to the "TabYingYong" tab happens only when the service uid is not the
				// user's own uid; a null uid also counts as different, because equals(null) is
				// false.
				if(!UserSession.userInfo.uid.equals(uid2)){
				startActivity(new Intent(this,HomeTabActivity.class));
				AppUtils.switchTab(getApplicationContext(), "TabYingYong");
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.activity_real_name_success_layout);
		onLoadData();
		// onResponseSuccess uses imageLoader, so the response must arrive after the next line has
		// run.
		onDataLoaded(0);
		imageLoader = ImageLoaderManager.getInstance(this).getImageLoader("img_small");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pauses image loading while the screen is in the background; onResume restarts it.
		imageLoader.pause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		imageLoader.resume();
	}
	
}
