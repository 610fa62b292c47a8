/*
 * Resets a password with an SMS code in two requests: the code button asks for a code for the
 * phone number, and submit sends phone, code and new password with type "phone". The phone number
 * is checked before either action. A username passed in the arguments fills the phone field only
 * when it looks like a phone number. onSuccess tells the two replies apart by request code.
 */
package com.telreza.basic.android.apps.account.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.telreza.basic.android.R;
import com.telreza.basic.android.util.PasswordRuleChecker;
import com.telreza.basic.android.util.ValidateUtils;
import com.jky.struct2.http.core.HttpParams;

/**
 * 手机找回密码：取短信验证码，带验证码设新密码；登录页填的用户名是手机号时先填入
 */
public class PhoneFindPwdFragment extends AccountFragment implements View.OnClickListener {
	private View root;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.fragment_phone_find_pwd_layout, container, false);
		root.findViewById(R.id.fragment_phone_find_pwd_btn_code).setOnClickListener(this);
		root.findViewById(R.id.fragment_phone_find_pwd_btn_submit).setOnClickListener(this);
		// Arguments may be missing, and the username may be empty or not a phone number; in either
		// case the field is left blank.
		String username = getArguments() == null ? null : getArguments().getString("username");
		if (ValidateUtils.isPhone(username)) {
			((EditText) root.findViewById(R.id.fragment_phone_find_pwd_et_phone)).setText(username);
		}
		return root;
	}

	@Override
	public void onClick(View v) {
		String phone = text(root, R.id.fragment_phone_find_pwd_et_phone);
		// Both buttons need a valid phone number, so this check comes before the branch on the
		// button.
		if (!ValidateUtils.isPhone(phone)) {
			showToast(getString(R.string.account_phone_error));
			return;
		}
		if (v.getId() == R.id.fragment_phone_find_pwd_btn_code) {
			// "1" asks for a password-reset code; registration sends "0".
			sendCode(phone, "1");
			return;
		}
		String code = text(root, R.id.fragment_phone_find_pwd_et_code);
		String password = text(root, R.id.fragment_phone_find_pwd_et_password);
		// After the phone check, the code must be non-empty and then the password must pass the
		// rule; the first failure shows a toast and stops.
		if (TextUtils.isEmpty(code)) {
			showToast(getString(R.string.account_code_empty));
		} else if (!PasswordRuleChecker.isValid(password)) {
			showToast(getString(R.string.setting_reset_password_rule));
		} else {
			HttpParams params = new HttpParams();
			params.put("type", "phone");
			params.put("mobile", phone);
			params.put("code", code);
			params.put("password", password);
			request(FIND_PWD_URL, params, REQUEST_SUBMIT);
		}
	}

	@Override
	void onSuccess(String data, int requestCode) {
		// A code reply only shows a toast and keeps the form open; a successful reset closes the
		// host activity.
		if (requestCode == REQUEST_CODE) {
			showToast(getString(R.string.account_code_sent));
		} else {
			showToast(getString(R.string.account_find_pwd_success));
			getActivity().finish();
		}
	}
}
