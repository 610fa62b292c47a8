/*
 * Registration screen that switches between mail and phone sign-up forms. A RadioGroup selects
 * which form fragment fills the container. onLoadData adds the mail form only when the container
 * is empty and styles the mail option as selected. An intent type of 1 then checks the phone
 * option, and onCheckedChanged swaps in the phone form. Every check change restyles both buttons
 * and replaces the fragment without using the back stack.
 */
package com.telreza.basic.android.apps.account.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.telreza.basic.android.BaseZlzsFragmentActivity;
import com.telreza.basic.android.R;
import com.telreza.basic.android.util.AppUtils;

/**
 *
 * 功能描述: 用户注册界面
 *
 */
public class UserRegisterActivity extends BaseZlzsFragmentActivity implements
		OnCheckedChangeListener {

	/**
	 * Taken from the intent's "type" extra in onInitView; 1 opens the phone form, and any other
	 * value keeps the mail form.
	 */
	private int registerType=0;

	private RadioGroup registerGroup;
	private RadioButton mailRadio;
	private RadioButton phoneRadio;

	/**
	 * Rebuilt on every change because a committed transaction cannot be reused.
	 */
	private android.support.v4.app.FragmentTransaction transaction;
	@Override
	protected final boolean isLoginInfoMissing() {
		// Returning false lets this screen open without a logged-in user.
		return false;
	}

	@Override
	public final void onInitView() {
		super.onInitView();
		registerType=this.getIntent().getIntExtra("type", 0);
	}

	@Override
	public final void onInitData() {
		titleText.setText(R.string.personal_page_register);
		rightButton.setVisibility(View.INVISIBLE);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setBackgroundResource(R.drawable.selector_title_back);
	}

	@Override
	public final void onLoadData() {
		registerGroup = (RadioGroup) findViewById(R.id.user_register_rg);
		mailRadio = (RadioButton) findViewById(R.id.user_register_mail);
		phoneRadio = (RadioButton) findViewById(R.id.user_register_phone);

		registerGroup.setOnCheckedChangeListener(this);
		// Skips the add when a fragment is already in the container, such as one restored after
		// recreation, so two forms never stack.
		if (getSupportFragmentManager().findFragmentById(R.id.user_register_fragment_container) == null) {
			transaction = getSupportFragmentManager().beginTransaction();
			transaction.add(R.id.user_register_fragment_container,
					new MailRegisterFragment());
			transaction.commit();
		}
		mailRadio.setTextColor(getResources().getColor(R.color.white));
		phoneRadio.setTextColor(getResources().getColor(R.color.black));
		mailRadio.setBackgroundResource(R.drawable.selector_btn_register_blue);
		phoneRadio
				.setBackgroundResource(R.drawable.selector_btn_register_white);
		// A transparent button drawable hides the radio circle, so each option shows only its
		// coloured background.
		mailRadio.setButtonDrawable(android.R.color.transparent);
		phoneRadio.setButtonDrawable(android.R.color.transparent);
		if(registerType==1){
			// check fires onCheckedChanged, which replaces the mail form just added with the phone
			// form.
			registerGroup.check(R.id.user_register_phone);
		}

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		transaction = getSupportFragmentManager().beginTransaction();
		switch (checkedId) {
		case R.id.user_register_mail:
			mailRadio
					.setBackgroundResource(R.drawable.selector_btn_register_blue);
			phoneRadio
					.setBackgroundResource(R.drawable.selector_btn_register_white);
			mailRadio.setTextColor(getResources().getColor(R.color.white));
			phoneRadio.setTextColor(getResources().getColor(R.color.black));
			transaction.replace(R.id.user_register_fragment_container, new MailRegisterFragment());
			break;
		case R.id.user_register_phone:
			mailRadio.setTextColor(getResources().getColor(R.color.black));
			phoneRadio.setTextColor(getResources().getColor(R.color.white));
			mailRadio
					.setBackgroundResource(R.drawable.selector_btn_register_white);
			phoneRadio
					.setBackgroundResource(R.drawable.selector_btn_register_blue);

			transaction.replace(R.id.user_register_fragment_container, new PhoneRegisterFragment());

			break;
		}
		// Without a back stack entry, Back does not step between the two forms.
		transaction.disallowAddToBackStack();
		transaction.commit();
		AppUtils.hideKeyboard(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.title_btn_left:
			// The back button in the title bar calls exitApp rather than only finishing this
			// screen.
			this.exitApp();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		inflateContent(R.layout.activity_user_register_layout);
		this.onLoadData();
	}

}
