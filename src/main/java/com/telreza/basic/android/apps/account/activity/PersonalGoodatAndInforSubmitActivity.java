/*
 * Edits one profile text field, chosen by the "type" intent extra: 0 edits the good-at text and
 * any other value edits the introduction. onInitView reads the intent and type, and onLoadData
 * then shows only the matching editor, prefilled from the "good_at" or "infor" extra. Text
 * watchers cap the length and update an "n/max" counter. Save trims, truncates, rejects empty text
 * and posts the value to the modify endpoint under the matching key. On success the session is
 * updated and the screen finishes with RESULT_OK. Back and exit compare the editor with the last
 * saved text and ask for confirmation through CommonHintActivity when it differs.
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
import com.telreza.basic.android.util.AppUtils;
import com.jky.struct2.http.core.HttpParams;

public class PersonalGoodatAndInforSubmitActivity extends BaseZlzsLoadingActivity {

	private int type;

	private TextView titleView;

	private Intent intent;

	EditText goodAtEdit;

	EditText introEdit;

	TextView goodAtCounter;

	TextView introCounter;

	/**
	 * Limits are enforced twice: by the watchers while typing and again by truncation on save.
	 */
	private final int maxGoodAtLength = 100;

	private final int maxIntroLength = 500;

	private String goodAtHint = "温馨提示：填写您真实的疾病擅长内容，便于您快速找到与您相关专业的病例或者方案。请具体到疾病的名称！";

	private String introHint = "温馨提示：介绍您的求学、工作或者您仔某领域做出的成就，让更多的医友一睹您的医者风采吧！";

	/**
	 * Baseline for the unsaved-change check; replaced by the saved value on success.
	 */
	private String goodAtText = "";

	private String introText = "";

	/**
	 * Trimmed, truncated value that is sent and then copied into the session on success.
	 */
	private String savingGoodAt = "";

	private String savingIntro = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		inflateContent(R.layout.activity_personal_goodat_and_info_submit_layout);
		onLoadData();
	}

	@Override
	public final void onLoadData() {
		goodAtEdit = (EditText) findViewById(R.id.activity_submit_et_goodat);
		introEdit = (EditText) findViewById(R.id.activity_submit_et_infor);
		goodAtCounter = (TextView) findViewById(R.id.activity_submit_tv_goodat);
		introCounter = (TextView) findViewById(R.id.activity_submit_tv_infor);
		titleView = (TextView) findViewById(R.id.activity_submit_tv_title);

		// Relies on onInitView having already set type and intent.
		if (type == 0) {
			titleView.setText(goodAtHint);
			introEdit.setVisibility(View.GONE);
			introCounter.setVisibility(View.GONE);

			// The caller must supply a non-null "good_at" extra, since its length is read right
			// away.
			goodAtText = intent.getStringExtra("good_at");
			goodAtEdit.setText(goodAtText);
			goodAtEdit.setSelection(goodAtText.length());
			goodAtCounter.setText(goodAtText.length() + "/" + maxGoodAtLength);
		} else {
			titleView.setText(introHint);
			goodAtEdit.setVisibility(View.GONE);
			goodAtCounter.setVisibility(View.GONE);

			introText = intent.getStringExtra("infor");
			introEdit.setText(introText);
			introEdit.setSelection(introText.length());
			introCounter.setText(introText.length() + "/" + maxIntroLength);
		}

		// 简介输入
		introEdit.addTextChangedListener(new TextWatcher() {

			private int selectionStart;

			private int selectionEnd;

			private CharSequence temp;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				selectionStart = introEdit.getSelectionStart();
				selectionEnd = introEdit.getSelectionEnd();
				// When input goes past the limit, the character before the cursor is removed, for
				// example typing at the end of 500 characters gives 501 and delete(500, 501)
				// brings it back to 500; setText then fires the watcher again at 500, which
				// deletes nothing.
				if (temp.length() > maxIntroLength) {
					s.delete(selectionStart - 1, selectionEnd);
					introEdit.setText(s);
					introEdit.setSelection(s.length());
				}
				introCounter.setText(s.length() + "/" + maxIntroLength);
			}
		});

		// 擅长输入
		goodAtEdit.addTextChangedListener(new TextWatcher() {

			private int selectionStart;

			private int selectionEnd;

			private CharSequence temp;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				selectionStart = goodAtEdit.getSelectionStart();
				selectionEnd = goodAtEdit.getSelectionEnd();
				if (temp.length() > maxGoodAtLength) {
					s.delete(selectionStart - 1, selectionEnd);
					goodAtEdit.setText(s);
					goodAtEdit.setSelection(s.length());
				}
				goodAtCounter.setText(s.length() + "/" + maxGoodAtLength);
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.title_btn_left:
				if (type == 0) {
					// Compares the untrimmed editor text with the last saved text, so a change in
					// spaces alone still asks for confirmation.
					if (!goodAtText.equals(goodAtEdit.getText().toString())) {
						confirmDiscard();
					} else {
						finishWithAnimation();
					}
				} else {
					if (!introText.equals(introEdit.getText().toString())) {
						confirmDiscard();
					} else {
						finishWithAnimation();
					}
				}

				break;
			case R.id.title_btn_right:
				// Both fields are read, but only the one matching type is sent.
				savingGoodAt = goodAtEdit.getText().toString().trim();
				savingIntro = introEdit.getText().toString().trim();

				// For example, 120 characters are cut to the first 100.
				if (savingGoodAt.length() > maxGoodAtLength) {
					savingGoodAt = savingGoodAt.substring(0, maxGoodAtLength);
				}
				if (savingIntro.length() > maxIntroLength) {
					savingIntro = savingIntro.substring(0, maxIntroLength);
				}
				if (type == 0) {
					if (TextUtils.isEmpty(savingGoodAt)) {
						showToast("擅长不能为空");
					} else {
						onDataLoaded(0);
					}

				} else {
					if (TextUtils.isEmpty(savingIntro)) {
						showToast("简介不能为空");
					} else {
						onDataLoaded(1);
					}
				}
				break;
			default:
				break;
		}
	}

	@Override
	public final void onInitView() {
		intent = getIntent();
		// A missing extra defaults to 0, the good-at mode.
		type = intent.getIntExtra("type", 0);
	}

	@Override
	public final void onDataLoaded(int loaderId, Object... params) {
		super.onDataLoaded(loaderId, params);
		switch (loaderId) {
			case 0:
				// Repeated taps on save are dropped while a request is pending.
				if (!loadingFlags[0]) {
					showLoading();
					loadingFlags[0] = true;
					HttpParams p1 = new HttpParams();
					p1.put("uid", UserSession.userInfo.uid);
					p1.put("key", "good_at");
					p1.put("val", savingGoodAt);
					httpRequest.post("http://app.example/zlzs/v6/home/modify/", p1,
					        requestCallback, loaderId);
				}
				break;
			case 1:
				if (!loadingFlags[1]) {
					showLoading();
					loadingFlags[1] = true;

					HttpParams p2 = new HttpParams();

					p2.put("uid", UserSession.userInfo.uid);
					p2.put("key", "introduction");
					p2.put("val", savingIntro);

					httpRequest.post("http://app.example/zlzs/v6/home/modify/", p2,
					        requestCallback, loaderId);
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected final void onResponseSuccess(String message, int loaderId) {
		super.onResponseSuccess(message, loaderId);
		switch (loaderId) {
			case 0:
				showToast("疾病擅长设置成功!");
				// The session copy changes only after the server accepts the value.
				UserSession.userInfo.goodAt = savingGoodAt;
				goodAtText = savingGoodAt;
				break;

			case 1:
				showToast("个人简介设置成功!");
				UserSession.userInfo.introduce = savingIntro;
				introText = savingIntro;
				break;

			default:
				break;
		}

		// Any success, whichever loader, returns RESULT_OK, closes the screen and sets
		// UserSession.infoChanged.
		setResult(RESULT_OK);
		finishWithAnimation();
		UserSession.infoChanged = true;
	}

	@Override
	public final void onInitData() {
		leftButton.setVisibility(View.VISIBLE);
		rightButton.setVisibility(View.VISIBLE);
		leftButton.setBackgroundResource(R.drawable.selector_title_back);
		rightButton.setText("保存");
		if (type == 0) {
			titleText.setText(getResources().getString(R.string.personal_infor_set_goodat));
		} else {
			titleText.setText(getResources().getString(R.string.personal_infor_set_infor));
		}
	}

	/**
	 * Request code 1 is passed, but onActivityResult checks only resultCode, so any RESULT_OK
	 * reply closes this screen.
	 */
	private void confirmDiscard() {
		Intent intent = new Intent(this, CommonHintActivity.class);
		String hints = "";
		if (type == 0) {
			hints += "确定要取消疾病擅长的编辑?";
		} else {
			hints += "确定要取消个人简介的编辑?";
		}
		intent.putExtra("hints", hints);
		startActivityForResult(intent, 1);
	}

	@Override
	protected final void exitApp() {
		if (type == 0) {
			if (!goodAtText.equals(goodAtEdit.getText().toString())) {
				confirmDiscard();
			} else {
				finishWithAnimation();
			}
		} else {
			if (!introText.equals(introEdit.getText().toString())) {
				confirmDiscard();
			} else {
				finishWithAnimation();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK)
			finishWithAnimation();
	}

	@Override
	public final void onNetworkError(int loaderId, int error) {
		hideLoading();

		// Codes 0 and 1 both show a toast; any other code only hides the loading indicator.
		switch (error) {
			case 0:
				showNetErrorToast(loaderId);
				break;
			case 1:
				showNetErrorToast(loaderId);
				break;
			default:
				break;
		}
	}

	private void finishWithAnimation() {
		// The soft keyboard is hidden before finishing, and the close uses the slide-right
		// animation.
		AppUtils.hideSoftInput(PersonalGoodatAndInforSubmitActivity.this);
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
