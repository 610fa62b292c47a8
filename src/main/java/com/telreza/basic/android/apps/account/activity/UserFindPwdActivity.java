/*
 * Hosts password recovery on two RadioGroup tabs: mail recovery in MailFindPwdFragment and phone
 * recovery in PhoneFindPwdFragment. onLoadData adds the mail fragment only when the container is
 * empty and styles the mail tab as chosen. onCheckedChanged restyles both tabs and replaces the
 * fragment on every switch. The "username" extra read in onInitView is handed to the phone
 * fragment through its arguments. Any click that reaches onClick finishes the screen with the exit
 * animation.
 */
package com.telreza.basic.android.apps.account.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.telreza.basic.android.BaseZlzsFragmentActivity;
import com.telreza.basic.android.R;
import com.telreza.basic.android.util.ActivityUtils;
import com.telreza.basic.android.util.AppUtils;

/**
 * 找回密码
 */
public class UserFindPwdActivity extends BaseZlzsFragmentActivity implements RadioGroup.OnCheckedChangeListener {
	
	private RadioGroup tabGroup;
	private RadioButton mailTab;
	private RadioButton phoneTab;
	/**
	 * Kept as a field, but a new transaction is begun for each change because a committed
	 * transaction cannot be reused.
	 */
	private android.support.v4.app.FragmentTransaction fragmentTransaction;
	private String username;

	@Override
	protected boolean isLoginInfoMissing() {
		return false;
	}
	
	@Override
	public void onInitView() {
		super.onInitView();
		Intent intent = getIntent();
		// Without an intent, username stays null and the phone fragment receives a null username.
		if (intent != null) {
			username = intent.getStringExtra("username");
		}
	}
	
	@Override
	public void onInitData() {
		titleText.setText("找回密码");
		rightButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.INVISIBLE);
        leftButton.setBackgroundResource(R.drawable.selector_title_back);
	}
	
	@Override
	public void onLoadData() {
		tabGroup = (RadioGroup) findViewById(R.id.user_register_rg);
		mailTab = (RadioButton) findViewById(R.id.user_register_mail);
		phoneTab = (RadioButton) findViewById(R.id.user_register_phone);
		tabGroup.setOnCheckedChangeListener(this);
		// Skips adding when a fragment already sits in the container, for example one restored by
		// the fragment manager after recreation, so two mail fragments never stack.
		if (getSupportFragmentManager().findFragmentById(R.id.user_register_fragment_container) == null) {
			fragmentTransaction = getSupportFragmentManager().beginTransaction();
			fragmentTransaction.add(R.id.user_register_fragment_container, new MailFindPwdFragment());
			fragmentTransaction.commit();
		}
		// 设置第一个选项卡（邮箱找回密码）的选中状态显示
		mailTab.setTextColor(getResources().getColor(R.color.white));
		phoneTab.setTextColor(getResources().getColor(R.color.black));
		mailTab.setBackgroundResource(R.drawable.selector_btn_register_blue);
		phoneTab.setBackgroundResource(R.drawable.selector_btn_register_white);
		// A transparent button drawable hides the radio circle so the tabs look like plain
		// buttons.
		mailTab.setButtonDrawable(android.R.color.transparent);
		phoneTab.setButtonDrawable(android.R.color.transparent);
		mailTab.setText("邮箱找回密码");
		phoneTab.setText("手机找回密码");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.activity_user_register_layout); // 复用注册布局
		onLoadData();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Tab colours and backgrounds are set by hand on each switch; the two cases mirror each
		// other.
		fragmentTransaction = getSupportFragmentManager().beginTransaction();
		switch (checkedId) {
		case R.id.user_register_mail:
			 //设置邮箱找回密码选中时各控件显示状态
			mailTab.setBackgroundResource(R.drawable.selector_btn_register_blue);
			phoneTab.setBackgroundResource(R.drawable.selector_btn_register_white);
			mailTab.setTextColor(getResources().getColor(R.color.white));
			phoneTab.setTextColor(getResources().getColor(R.color.black));
			fragmentTransaction.replace(R.id.user_register_fragment_container, new MailFindPwdFragment());
			break;
		case R.id.user_register_phone:
			// 设置手机找回密码选中时各控件显示状态
			mailTab.setTextColor(getResources().getColor(R.color.black));
			phoneTab.setTextColor(getResources().getColor(R.color.white));
			mailTab.setBackgroundResource(R.drawable.selector_btn_register_white);
			phoneTab.setBackgroundResource(R.drawable.selector_btn_register_blue);
			PhoneFindPwdFragment phoneFindPwdFragment = new PhoneFindPwdFragment();
			// Arguments start from the activity's own extras, so the phone fragment gets
			// everything the activity was started with, plus username.
			Bundle extras = getIntent().getExtras();
			extras.putCharSequence("username", username);
			phoneFindPwdFragment.setArguments(extras);
			fragmentTransaction.replace(R.id.user_register_fragment_container, phoneFindPwdFragment);
			break;
		}
		// Tab switches are not placed on the back stack, so back leaves the activity instead of
		// returning to the previous tab.
		fragmentTransaction.disallowAddToBackStack();
		fragmentTransaction.commit();
		// The keyboard is hidden on each tab switch, since the fragment holding the focused field
		// is being replaced.
		AppUtils.hideSoftInput(this);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Every click reaching here, after the base handling, finishes the activity and plays the
		// exit animation.
		finish();
		ActivityUtils.playExitAnim(UserFindPwdActivity.this);
	}
}
