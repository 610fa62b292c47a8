/*
 * Edits the signed-in user's nickname. The field starts with the session value, a text watcher
 * caps input at 15 characters, and Save posts the trimmed text with flag 1. On success the text is
 * copied into UserSession, RESULT_OK is set and the screen closes, so the caller can re-read the
 * nickname from the session.
 */
package com.telreza.basic.android.apps.account.activity;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.telreza.basic.android.BaseZlzsLoadingActivity;
import com.telreza.basic.android.R;
import com.telreza.basic.android.common.UserSession;
import com.telreza.basic.android.util.AppUtils;
import com.jky.struct2.http.core.HttpParams;

/**
 * 个人昵称设置
 */
public class PersonalityNickSetActivity extends BaseZlzsLoadingActivity {
	
	EditText nickEdit;

	private String nickText;
	
	@Override
	public void onNetworkError(int error, int flag) {
		// Any failure hides the loading view and shows the error; the flag is ignored because this
		// screen sends only one kind of request.
		hideLoading();
		showNetErrorToast(error);
	}

	@Override
	protected void onResponseSuccess(String jsonData, int flag) {
		super.onResponseSuccess(jsonData, flag);
		showToast("昵称设置成功!");
		// nickText is the trimmed value captured when Save was tapped, not the current field text.
		UserSession.userInfo.nickname = nickText;
		setResult(Activity.RESULT_OK);
		finish();
		overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
	}
	
	@Override
	public void onInitData() {
		leftButton.setVisibility(View.VISIBLE);
		rightButton.setVisibility(View.VISIBLE);
		leftButton.setBackgroundResource(R.drawable.selector_title_back);
		rightButton.setText("保存");
		titleText.setText("我的昵称");
	}

	@Override
	public void onLoadData() {
		nickEdit = (EditText)findViewById(R.id.activity_nick_set_layout_et);
		if(!TextUtils.isEmpty(UserSession.userInfo.nickname)){
			nickEdit.setText(UserSession.userInfo.nickname);
		}
		nickEdit.addTextChangedListener(new NickTextWatcher(this));
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId())
		{
		case R.id.title_btn_left:
			AppUtils.hideSoftInput(this);
			finish();
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			break;
		case R.id.title_btn_right:
			/**
			 * 提交修改的昵称
			 */
			AppUtils.hideSoftInput(this);
			// Validation runs on the trimmed text, so a field of only spaces counts as empty; the
			// 15-character check applies after trimming.
			nickText = nickEdit.getText().toString().trim();
			if(TextUtils.isEmpty(nickText))
			{
				showToast("请填入您要设置的内容!");
			}else if (nickText.length() > 15) {
				showToast("最多设置15个字");
			}else {
				// loadingFlags[1] is set before posting, so repeated Save taps do not send again
				// while it stays true.
				if(!loadingFlags[1]){
					showLoading();
					loadingFlags[1] = true;
					HttpParams params = new HttpParams();
					params.put("uid", UserSession.userInfo.uid);
					params.put("key", "nickname");
					params.put("val", nickText);
					httpRequest.post("http://api.example/zlzs/v6/home/modify/", params,requestCallback, 1);
				}
			}
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.activity_personal_nick_set_layout);
		onLoadData();
	}
	
	/**
	 * 昵称最多15个字，多出的不能输入
	 */
	static final class NickTextWatcher implements TextWatcher {
		private final PersonalityNickSetActivity activity;

		NickTextWatcher(PersonalityNickSetActivity activity) {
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
			// Text past 15 characters is cut off and the cursor moved to the end, so pasting 17
			// characters leaves the first 15. The delete triggers this watcher again, but the
			// length is then 15 and nothing more happens.
			if (s.length() > 15) {
				s.delete(15, s.length());
				activity.nickEdit.setSelection(s.length());
			}
		}
	}
}
