/*
 * Lets the user edit a personal signature of up to 50 characters and post it to the server.
 * onLoadData fills the editor from the "sign" extra and stores that value in signature, which
 * later serves as the baseline for spotting unsaved edits. SignTextWatcher cuts off overflowing
 * input and keeps the "n/50" counter current. Saving trims the text and posts it through
 * onDataLoaded. On success, onResponseSuccess copies the text into UserSession and returns
 * RESULT_OK. Back navigation goes through confirmCancel, which asks for confirmation through
 * CommonHintActivity only when the editor differs from signature.
 */
package com.telreza.basic.android.apps.account.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telreza.basic.android.BaseZlzsLoadingActivity;
import com.telreza.basic.android.R;
import com.telreza.basic.android.activity.CommonHintActivity;
import com.telreza.basic.android.common.UserSession;
import com.telreza.basic.android.util.ActivityUtils;
import com.telreza.basic.android.util.AppUtils;
import com.jky.struct2.http.core.HttpParams;

/**
 * 个性签名
 */
public class PersonalitySignActivity extends BaseZlzsLoadingActivity{
	
	EditText contentEditText;
	TextView wordCountView;
	
	/**
	 * Holds the value passed in at first and is overwritten with the trimmed text on every save
	 * attempt; confirmCancel compares the editor against it.
	 */
	private String signature = "";
	/**
	 * Read by the counter here and by SignTextWatcher through its activity reference, so changing
	 * it moves both limits together.
	 */
	private final int maxLength = 50;
	
	@Override
	public void onInitData() {
		titleText.setText(getResources().getString(R.string.personal_sign));
		rightButton.setText("保存");
		leftButton.setBackgroundResource(R.drawable.selector_title_back);
	}

	@Override
	public void onLoadData() {
		contentEditText = (EditText) findViewById(R.id.activity_personality_sign_layout_et_content);
		wordCountView = (TextView) findViewById(R.id.activity_personality_sign_layout_tv_num);
		
		signature = getIntent().getStringExtra("sign");
		contentEditText.setText(signature);
		wordCountView.setText(signature.length() + "/" + maxLength);
		
		contentEditText.addTextChangedListener(new SignTextWatcher(this));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.activity_personality_sign_layout);
		// Runs after inflateContent because onLoadData looks up views in the inflated layout.
		onLoadData();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		switch (v.getId()) {
		case R.id.title_btn_left:
			confirmCancel();
			break;
		case R.id.title_btn_right:
			// Trimming comes before the empty check, so whitespace-only input is rejected; "  hi
			// " is saved as "hi".
			signature = contentEditText.getText().toString().trim();
			if (TextUtils.isEmpty(signature)) {
				showToast("个性签名不能为空");
			} else {
				// Repeats the watcher's limit on the value that is actually sent.
				if (signature.length() > maxLength) {
					signature = signature.substring(0, maxLength);
				}
				// Request code 0 goes through onDataLoaded, which posts only while loadingFlags[0]
				// is false.
				onDataLoaded(0);
			}
			break;
		}
	}
	
	@Override
	protected void exitApp() {
		confirmCancel();
	}

	private void confirmCancel() {
		String content = contentEditText.getText().toString();
		// Since a save attempt overwrites signature, pressing save and then back skips the prompt:
		// original "a", typed "b", save pressed, so signature becomes "b" and the screen closes
		// without asking.
		if (!signature.equals(content)) {
			Intent intent = new Intent(this, CommonHintActivity.class);
			intent.putExtra("hints", "确定要取消个性签名?");
			startActivityForResult(intent, 1);
		} else {
			finishEditing();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the confirmation started by confirmCancel uses request code 1; a cancelled dialog
		// leaves the screen open.
		if (RESULT_OK == resultCode && requestCode == 1) {
			finishEditing();
		}
	}
	
	private void finishEditing() {
		AppUtils.hideSoftInput(this);
		finish();
		ActivityUtils.afterFinish(this);
	}

	@Override
	protected void onResponseSuccess(String responseInfo, int requestCode) {
		super.onResponseSuccess(responseInfo, requestCode);
		showToast(R.string.personal_publish_success);
		// Updates the shared session so other screens reading UserSession see the new signature,
		// then reports RESULT_OK to the caller.
		UserSession.infoChanged = true;
		UserSession.userInfo.signature = signature;
		setResult(RESULT_OK);
		finishEditing();
	}

	@Override
	public void onDataLoaded(int requestCode, Object... params) {
		super.onDataLoaded(requestCode, params);
		// Ignores repeated save taps while the post is pending.
		if (!loadingFlags[0]) {
			showLoading();
			loadingFlags[0] = true;
			HttpParams httpParams = new HttpParams();
			httpParams.put("uid", UserSession.userInfo.uid);
			// The endpoint takes a field name in "key" and its new value in "val".
			httpParams.put("key", "signature");
			httpParams.put("val", signature);
			httpRequest.post("http://api.clinic-app.example/zlzs/v6/home/modify/", httpParams, requestCallback, 0);
		}
	}

	@Override
	public void onNetworkError(int errorType, int requestCode) {
		hideLoading();
		showNetErrorToast(errorType);
	}

	/**
	 * 签名超过 maxLength 个字时截去多出的，并显示已输入的字数
	 */
	static final class SignTextWatcher implements TextWatcher {
		private final PersonalitySignActivity activity;

		SignTextWatcher(PersonalitySignActivity activity) {
			this.activity = activity;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Deleting from the Editable fires afterTextChanged again; the length is then within
			// the limit, so the second pass only updates the counter. Pasting 60 characters
			// removes the last 10 and shows "50/50". The cursor is moved to the new end.
			if (s.length() > activity.maxLength) {
				s.delete(activity.maxLength, s.length());
				activity.contentEditText.setSelection(s.length());
			}
			activity.wordCountView.setText(s.length() + "/" + activity.maxLength);
		}
	}
}
