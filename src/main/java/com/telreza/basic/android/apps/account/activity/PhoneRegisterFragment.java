/*
 * Registers an account by phone in two requests: the code button asks for an SMS code, and submit
 * sends username, password, phone and code with type "phone". Each button does its own checks, and
 * onSuccess tells the two replies apart by request code, closing the host after a successful
 * registration.
 */
package com.telreza.basic.android.apps.account.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telreza.basic.android.R;
import com.telreza.basic.android.util.PasswordRuleChecker;
import com.telreza.basic.android.util.ValidateUtils;
import com.jky.struct2.http.core.HttpParams;

/**
 * 手机注册：先取短信验证码，再带验证码注册，成功后回到登录
 */
public class PhoneRegisterFragment extends AccountFragment implements View.OnClickListener {
	private View root;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.fragment_phone_register_layout, container, false);
		root.findViewById(R.id.fragment_phone_register_btn_code).setOnClickListener(this);
		root.findViewById(R.id.fragment_phone_register_btn_submit).setOnClickListener(this);
		return root;
	}

	@Override
	public void onClick(View v) {
		String phone = text(root, R.id.fragment_phone_register_et_phone);
		// The code button needs only a valid phone number; the other fields are checked only on
		// submit.
		if (v.getId() == R.id.fragment_phone_register_btn_code) {
			if (ValidateUtils.isPhone(phone)) {
				// "0" asks for a registration code; the password-reset screen sends "1".
				sendCode(phone, "0");
			} else {
				showToast(getString(R.string.account_phone_error));
			}
			return;
		}
		String username = text(root, R.id.fragment_phone_register_et_username);
		String password = text(root, R.id.fragment_phone_register_et_password);
		String code = text(root, R.id.fragment_phone_register_et_code);
		// Checks run in order username, password rule, phone, code; only the first failure is
		// shown.
		if (TextUtils.isEmpty(username)) {
			showToast(getString(R.string.tip_username));
		} else if (!PasswordRuleChecker.isValid(password)) {
			showToast(getString(R.string.setting_reset_password_rule));
		} else if (!ValidateUtils.isPhone(phone)) {
			showToast(getString(R.string.account_phone_error));
		} else if (TextUtils.isEmpty(code)) {
			showToast(getString(R.string.account_code_empty));
		} else {
			HttpParams params = new HttpParams();
			params.put("type", "phone");
			params.put("username", username);
			params.put("password", password);
			params.put("mobile", phone);
			params.put("code", code);
			request(REGISTER_URL, params, REQUEST_SUBMIT);
		}
	}

	@Override
	void onSuccess(String data, int requestCode) {
		// After a code reply the form stays open so the code can be typed in.
		if (requestCode == REQUEST_CODE) {
			showToast(getString(R.string.account_code_sent));
		} else {
			showToast(getString(R.string.account_register_success));
			getActivity().finish();
		}
	}
}
