/*
 * Requests a password reset by email. The submit button checks the email format, posts type "mail"
 * with the address through the parent's request helper, and on success opens UserHintActivity with
 * type "3" and a message naming the address. When that hint screen returns, with any result, the
 * host activity is closed.
 */
package com.telreza.basic.android.apps.account.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telreza.basic.android.R;
import com.telreza.basic.android.util.ValidateUtils;
import com.jky.struct2.http.core.HttpParams;

/**
 * 邮箱找回密码：服务器把重设密码的邮件发到注册邮箱
 */
public class MailFindPwdFragment extends AccountFragment implements View.OnClickListener {
	private View root;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.fragment_mail_find_pwd_layout, container, false);
		root.findViewById(R.id.fragment_mail_find_pwd_btn_submit).setOnClickListener(this);
		return root;
	}

	@Override
	public void onClick(View v) {
		// A badly formatted address only shows a toast; nothing is sent.
		String email = text(root, R.id.fragment_mail_find_pwd_et_mail);
		if (!ValidateUtils.isEmail(email)) {
			showToast(getString(R.string.account_mail_error));
			return;
		}
		HttpParams params = new HttpParams();
		params.put("type", "mail");
		params.put("email", email);
		request(FIND_PWD_URL, params, REQUEST_SUBMIT);
	}

	@Override
	void onSuccess(String data, int requestCode) {
		Intent intent = new Intent(getActivity(), UserHintActivity.class);
		intent.putExtra("type", "3");
		// The address is read from the field again when the reply arrives, so an edit made during
		// the request would show here.
		intent.putExtra("hints_mail", getString(R.string.account_find_pwd_mail_sent, text(root, R.id.fragment_mail_find_pwd_et_mail)));
		startActivityForResult(intent, 0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		getActivity().finish();
	}
}
