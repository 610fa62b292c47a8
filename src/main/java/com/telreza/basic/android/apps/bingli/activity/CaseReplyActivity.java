/*
 * Collects a reply to a case and posts it, optionally with uploaded images attached. onInitView
 * reads the ids, reply target and floor from the intent, and onLoadData uses them to build the
 * input hint. onUploadProgress builds one multipart parameter set per picture and sends it through
 * onDataLoaded with flag 0. The title's right button checks the text and calls startRequest(1);
 * flag 1 in onDataLoaded then posts the reply with the uploaded image ids. loadingFlags[0] and [1]
 * mark an upload or a reply in flight and block clicks, and a successful reply hands the raw
 * response back to the caller.
 */
package com.telreza.basic.android.apps.bingli.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.telreza.basic.android.R;
import com.telreza.basic.android.activity.CommonEditActivity;
import com.telreza.basic.android.activity.CommonHintActivity;
import com.telreza.basic.android.util.ActivityUtils;
import com.telreza.basic.android.util.AppUtils;
import com.jky.struct2.http.core.HttpParams;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 回复病例页面
 */
public class CaseReplyActivity extends CommonEditActivity {

	private String	userId;		// 用户id
	private String	caseId;		// 病例id
	private String	toId;		// 回复人id
	private String	toUsername;	// 回复人昵称
	/**
	 * Defaults to 0 when the extra is absent; 1 picks the first-floor string for the hint, and any
	 * other value is printed as a number.
	 */
	private int		floor;		// 楼层
	/**
	 * Set only after the send button's checks pass, and read by the flag-1 request.
	 */
	private String	content;	// 回复内容

	/**
	 * 解析参数配置
	 */
	@Override
	public final void onInitView() {
		super.onInitView();
		Intent intent = getIntent();
		userId = intent.getStringExtra("uid");
		caseId = intent.getStringExtra("cid");
		toId = intent.getStringExtra("toid");
		toUsername = intent.getStringExtra("tousername");
		floor = intent.getIntExtra("floor", 0);
	}

	/**
	 * 设置标题
	 */
	@Override
	public final void onInitData() {
		super.onInitData();
		titleText.setText(R.string.reply_case);
	}

	/**
	 * 显示添加图片布局，隐藏类别布局，设置输入提示
	 */
	@Override
	public final void onLoadData() {
		super.onLoadData();
		addPicLayout.setVisibility(View.VISIBLE);
		categoryLayout.setVisibility(View.GONE);

		// For example, floor 1 gives reply + first_floor + " " + name, and floor 5 gives reply +
		// "5楼 " + name.
		if (floor == 1) {
			contentEdit.setHint(getString(R.string.reply) + getString(R.string.first_floor) + " " + toUsername);
		} else {
			contentEdit.setHint(getString(R.string.reply) + floor + "楼 " + toUsername);
		}
	}

	/**
	 * 发起网络请求
	 */
	@Override
	public final void onDataLoaded(int flag, Object... params) {
		super.onDataLoaded(flag, params);
		HttpParams httpparams = null;
		String url = null;
		switch (flag) {
			case 0:// 上传图片
				// Flag 0 expects params[0] to be the HttpParams built in onUploadProgress; the
				// flag is set before posting so onClick ignores taps during the upload.
				loadingFlags[0] = true;
				showLoading();
				url = "http://api.medapp.example/v6/other/upimg/";
				httpparams = (HttpParams) params[0];
				httpRequest.post(url, httpparams, requestCallback, flag);
				break;
			case 1:// 回复
				HttpParams httpparams1 = new HttpParams();
				httpparams1.put("uid", userId);
				httpparams1.put("toid", toId);
				httpparams1.put("text", content);
				httpparams1.put("cid", caseId);
				String idStr = "";
				// Joins the ids of uploaded images with commas and no trailing comma, so ids 12
				// and 15 give "12,15".
				for (int j = 0; j < uploadItems.size(); j++) {
					if (j == uploadItems.size() - 1) {
						idStr += uploadItems.get(j).id;
					} else {
						idStr += uploadItems.get(j).id + ",";
					}
				}
				// With no uploads idStr stays empty and the images field is left out of the
				// request.
				if (!TextUtils.isEmpty(idStr)) {
					httpparams1.put("images", idStr);
				}
				showLoading();
				// Blocks the right button from sending the reply a second time while this request
				// runs.
				loadingFlags[1] = true;
				httpRequest.post("http://api.medapp.example/v6/case/reply/", httpparams1, requestCallback, flag);
				break;
			default:
				break;
		}
	}

	/**
	 * 处理请求成功接口
	 */
	@Override
	protected final void onResponseSuccess(String response, int flag) {
		super.onResponseSuccess(response, flag);
		// 回复返回结果
		if (flag == 1) {
			showToast(R.string.comment_success);
			Intent intent = new Intent();
			// The response is passed back unparsed under "data" with RESULT_OK.
			intent.putExtra("data", response);
			setResult(RESULT_OK, intent);
			finish();
			ActivityUtils.exitAnimation(CaseReplyActivity.this);
		}
	}

	/**
	 * 构造图片上传参数并发起上传请求
	 */
	@Override
	protected final void onUploadProgress(int flag, String response, String result) {
		super.onUploadProgress(flag, response, result);

		try {
			HttpParams params = new HttpParams();

			params.put("uid", userId);

			// The caption is left out when it equals the no_edit_content placeholder text.
			if (!getString(R.string.no_edit_content).equals(result)) {
				params.put("note", result);
			}

			// putFile throws FileNotFoundException for a missing path; then no request is sent and
			// the error is only printed.
			params.putFile("image", new File(response));

			onDataLoaded(flag, params);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 处理退出应用业务
	 */
	@Override
	protected final void exitApp() {
		// Back asks for confirmation in CommonHintActivity with request code 4 instead of
		// finishing directly.
		Intent intent = new Intent(getApplicationContext(), CommonHintActivity.class);
		intent.putExtra("hints", getString(R.string.case_reply_cancle));
		startActivityForResult(intent, 4);
	}

	/**
	 * 控件点击接口
	 */
	@Override
	public void onClick(View v) {
		// While an image upload runs, every click, including back, is dropped before the base
		// class sees it.
		if (loadingFlags[0]) {
			return;
		}

		super.onClick(v);

		switch (v.getId()) {
			// 左侧按钮
			case R.id.title_btn_left:
				exitApp();
				break;
			// 右侧按钮
			case R.id.title_btn_right:
				if (loadingFlags[1] || loadingFlags[0]) {
					return;
				}
				// 隐藏输入法，获取输入内容，进行检查
				AppUtils.hideSoftInput(CaseReplyActivity.this);

				content = contentEdit.getText().toString();

				if (!TextUtils.isEmpty(content)) {
					content = content.trim();
				}

				// Length is measured after trimming, so "  hello  " counts 5 characters, is under
				// 10, and shows please_input_less_10.
				if (content.length() == 0) {
					showToast(R.string.please_input_content);
					return;
				} else if (content.length() < 10 && content.length() > 0) {
					showToast(R.string.please_input_less_10);
					return;
				}

				// 发表回复
				startRequest(1);
				break;
			default:
				break;
		}
	}

	/**
	 * 网络连接错误时提示
	 */
	@Override
	public final void onNetworkError(int flag, int errorCode) {
		super.onNetworkError(flag, errorCode);
		// Only errorCode 1 shows a toast here; other codes get only the base handling.
		switch (errorCode) {
			case 1:
				showToast(R.string.net_connect_bad);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
