/*
 * Registers an account by email. onClick checks the username, the password rule and the email
 * format in that order, then posts type "mail" with all three. Every result is shown on
 * UserHintActivity through showHint: type "0" to activate, "1" for an address already taken, "2"
 * for a bad address. onActivityResult either finishes the host or, when the user accepts the
 * taken-address hint, moves on to password recovery.
 */
package com.telreza.basic.android.apps.account.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telreza.basic.android.R;
import com.telreza.basic.android.base.RequestError;
import com.telreza.basic.android.util.PasswordRuleChecker;
import com.telreza.basic.android.util.ValidateUtils;
import com.jky.struct2.http.core.HttpParams;

/**
 * 邮箱注册：注册后提示到邮箱激活；邮箱已注册时可转到邮箱找回密码
 */
public class MailRegisterFragment extends AccountFragment implements View.OnClickListener {
	/** 提示激活 */
	private static final int HINT_ACTIVATE = 1;
	/** 提示邮箱已注册 */
	private static final int HINT_MAIL_TAKEN = 2;
	/** 邮箱已被注册的错误码 */
	static final int CODE_MAIL_TAKEN = 409;

	private View root;
	/**
	 * Kept in a field because showHint runs later from onSuccess and onError and needs the address
	 * that was submitted.
	 */
	private String email;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.fragment_mail_register_layout, container, false);
		root.findViewById(R.id.fragment_mail_register_btn_submit).setOnClickListener(this);
		return root;
	}

	@Override
	public void onClick(View v) {
		String username = text(root, R.id.fragment_mail_register_et_username);
		String password = text(root, R.id.fragment_mail_register_et_password);
		email = text(root, R.id.fragment_mail_register_et_mail);
		if (TextUtils.isEmpty(username)) {
			showToast(getString(R.string.tip_username));
		} else if (!PasswordRuleChecker.isValid(password)) {
			showToast(getString(R.string.setting_reset_password_rule));
		} else if (!ValidateUtils.isEmail(email)) {
			// Request code 0 matches neither branch in onActivityResult, so after this hint the
			// user stays on the form.
			showHint("2", 0);
		} else {
			HttpParams params = new HttpParams();
			params.put("type", "mail");
			params.put("username", username);
			params.put("password", password);
			params.put("email", email);
			request(REGISTER_URL, params, REQUEST_SUBMIT);
		}
	}

	@Override
	void onSuccess(String data, int requestCode) {
		showHint("0", HINT_ACTIVATE);
	}

	@Override
	void onError(RequestError error, int requestCode) {
		// Only the taken-address code gets its own hint; every other error goes to the parent's
		// handling.
		if (error.code == CODE_MAIL_TAKEN) {
			showHint("1", HINT_MAIL_TAKEN);
		} else {
			super.onError(error, requestCode);
		}
	}

	private void showHint(String type, int requestCode) {
		Intent intent = new Intent(getActivity(), UserHintActivity.class);
		intent.putExtra("hints_mail", email);
		intent.putExtra("type", type);
		startActivityForResult(intent, requestCode);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == HINT_MAIL_TAKEN && resultCode == Activity.RESULT_OK) {
			// 找回密码页切到手机找回时要用到username
			startActivity(new Intent(getActivity(), UserFindPwdActivity.class).putExtra("username", ""));
			getActivity().finish();
		} else if (requestCode == HINT_ACTIVATE) {
			getActivity().finish();
		}
	}
}
