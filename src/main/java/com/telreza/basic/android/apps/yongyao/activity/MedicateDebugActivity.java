/*
 * A form that sends user text to a feedback endpoint. type comes from the intent, with 2 as the
 * default, and selects the screen title, subtitle, hint and empty-input toast: 2 and 3 are about
 * one drug, and 4 is a submission with no drug. The right title button checks login and non-empty
 * content, then posts with request id 0. onResponseSuccess and onNetworkError react to that id by
 * thanking and closing, or by showing a connection toast. Two LengthLimitWatchers cap the content
 * and contact fields and keep their remaining-character labels current.
 */
package com.telreza.basic.android.apps.yongyao.activity;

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
import com.telreza.basic.android.apps.account.activity.UserLoginActivity;
import com.telreza.basic.android.common.UserSession;
import com.telreza.basic.android.util.AppUtils;
import com.jky.struct2.http.core.HttpParams;

public class MedicateDebugActivity extends BaseZlzsLoadingActivity {

	private Intent intent;
	private EditText contactEdit;
	private TextView titleText4;
	private String itemName;
	private EditText contentEdit;
	private String companyName;
	private int type;
	private String titleFormat;
	TextView contentCountText;
	private String medicineId;
	TextView contactCountText;

	@Override
	public final void onNetworkError(int loadingType, int errorType) {
		hideLoading();
		switch (loadingType) {
		case 0:
			showToast(R.string.medicate_connection_tips);
			break;
		default:
			break;
		}
		
	}

	@Override
	public final void onInitView() {
		intent = getIntent();
		// When the extra is missing, type 2 is used. getExtras() supplies the drug fields, which
		// are used for types 2 and 3.
		type = intent.getIntExtra("type", 2);
		itemName = intent.getExtras().getString("itemname");
		companyName = intent.getExtras().getString("company");
		medicineId = intent.getExtras().getString("mid");
		// A format with two placeholders, filled with the item name and the company name in
		// onLoadData.
		titleFormat = getResources().getString(R.string.debug_item_title);
	}

	@Override
	protected final void onResponseSuccess(String result, int loadingId) {
		super.onResponseSuccess(result, loadingId);
		switch (loadingId) {
		case 0:
			showToast(R.string.debug_thanks);
			AppUtils.hideSoftInput(this);
			exitApp();
			break;
		default:
			break;
		}
		
	}

	@Override
	public final void onInitData() {
		switch (type) {
		case 2:
			titleText.setText(R.string.debug_title);
			break;
		case 3:
			titleText.setText(R.string.drug_to_buy);
			break;
		case 4:
			titleText.setText(R.string.drug_to_submit);
			break;
		default:
			break;
		}
		leftButton.setBackgroundResource(R.drawable.selector_title_back);
		rightButton.setText(R.string.debug_sent);
	}

	@Override
	public final void onLoadData() {
		titleText4 = (TextView) findViewById(R.id.activity_medicate_debug_layout_tv_title);
		contentCountText = (TextView) findViewById(R.id.activity_medicate_debug_layout_tv_content_text_count_tips);
		contentCountText.setText(R.string.debug_text_content_count);
		contactCountText = (TextView) findViewById(R.id.activity_medicate_debug_layout_tv_contact_text_count_tips);
		contactCountText.setText(R.string.debug_text_contact_count);
		contentEdit = (EditText) findViewById(R.id.activity_medicate_debug_layout_et_content);
		contactEdit = (EditText) findViewById(R.id.activity_medicate_debug_layout_et_contact);

		// Types 2 and 3 show the drug name, with the company when one is present. Type 4 shows
		// only the submit label.
		switch (type) {
		case 2:
			if (!TextUtils.isEmpty(companyName)) {
				titleText4.setText(String.format(titleFormat, itemName, companyName));
			} else {
				titleText4.setText(getResources().getString(R.string.drug_detail_name) + "：" + itemName);
			}
			break;
		case 3:
			if (!TextUtils.isEmpty(companyName)) {
				titleText4.setText(String.format(titleFormat, itemName, companyName));
			} else {
				titleText4.setText(getResources().getString(R.string.drug_detail_name) + "：" + itemName);
			}
			contentEdit.setHint(R.string.drug_buy_hint);
			break;
		case 4:
			titleText4.setText(getString(R.string.drug_to_submit) + ":");
			contentEdit.setHint(R.string.drug_submit_hint);
			break;
		default:
			break;
		}
		// The content field is capped at 500 characters and contact at 100. Each watcher updates
		// its own count label.
		contentEdit.addTextChangedListener(new LengthLimitWatcher(this, 500, R.id.activity_medicate_debug_layout_tv_content_text_count_tips));
		contactEdit.addTextChangedListener(new LengthLimitWatcher(this, 100, R.id.activity_medicate_debug_layout_tv_contact_text_count_tips));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.title_btn_left:
			AppUtils.hideSoftInput(this);
			exitApp();
			break;
		case R.id.title_btn_right:
			// A user who is not logged in is sent to the login screen, and nothing is sent.
			if (UserSession.loggedIn) {
				// Trimming is only for the emptiness check. The fields are read again, untrimmed,
				// for the request.
				String content = contentEdit.getText().toString().trim();
				if (TextUtils.isEmpty(content)) {
					switch (type) {
					case 2:
						showToast(R.string.debug_content_tips);
						break;
					case 3:
						showToast(R.string.drug_buy_tips);
						break;
					case 4:
						showToast(R.string.drug_submit_tips);
						break;
					default:
						break;
					}
					return;
				}
				// Marks request id 0 as in progress before posting. That id must match the one
				// passed to post and the cases in onResponseSuccess and onNetworkError.
				super.onDataLoaded(0);
				showLoading();
				loadingFlags[0] = true;
				HttpParams param = new HttpParams();
				param.put("uid", UserSession.getUid(this));
				param.put("username", UserSession.userInfo.username);
				param.put("type", String.valueOf(type));
				param.put("content", contentEdit.getText().toString());
				param.put("contact", contactEdit.getText().toString());
				// Only types 2 and 3 refer to a drug, so only they send mid and itemname.
				if (type == 2 || type == 3) {
					param.put("mid", medicineId);
					param.put("itemname", itemName);
				}
				httpRequest.post("http://api.example/v6/other/feedback/", param, requestCallback, 0);
			} else {
				startActivity(new Intent(MedicateDebugActivity.this, UserLoginActivity.class));
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.activity_medicate_debug_layout);
		onLoadData();
	}

	/** 输入框最多 max 字，多出的删掉，并在 countViewId 显示还能输入的字数 */
	static class LengthLimitWatcher implements TextWatcher {
		private final MedicateDebugActivity activity;
		private final int max;
		private final int countViewId;

		LengthLimitWatcher(MedicateDebugActivity activity, int max, int countViewId) {
			this.activity = activity;
			this.max = max;
			this.countViewId = countViewId;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Deleting inside afterTextChanged calls this watcher again, but the length then
			// equals max, so nothing more is deleted. With max 100 and 130 characters pasted,
			// characters 100 to 129 are removed and the label shows 0.
			if (s.length() > max) {
				s.delete(max, s.length());
			}
			((TextView) activity.findViewById(countViewId)).setText(activity.getString(R.string.debug_text_remaining, max - s.length()));
		}
	}
}
