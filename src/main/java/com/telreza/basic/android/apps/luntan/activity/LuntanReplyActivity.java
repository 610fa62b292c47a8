/*
 * Edits and submits a reply to a forum thread or to one floor of it, using the shared editor
 * screen that it extends. onInitView reads the thread and user identifiers from the launching
 * Intent. onLoadData shows the image picker and a hint that names the floor being answered. Each
 * picked image goes through onUploadProgress to request code 0 in onDataLoaded, and the title's
 * right button checks the text and sends request code 1. A successful reply returns the raw
 * response to the caller through the activity result.
 */
package com.telreza.basic.android.apps.luntan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.telreza.basic.android.R;
import com.telreza.basic.android.activity.CommonEditActivity;
import com.telreza.basic.android.activity.CommonHintActivity;
import com.telreza.basic.android.common.UserSession;
import com.telreza.basic.android.util.AppUtils;
import com.jky.struct2.http.core.HttpParams;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 回复贴子
 */
public class LuntanReplyActivity extends CommonEditActivity {
	/* 贴子参数 */
	private String tid = null;
	private String pid = null;
	private String fid = null;
	private String uid = null;
	private String toUid = null;
	private String username = null;
	private String toUsername = null;
	/**
	 * Stays 0 when the Intent has no "floor" extra, and then the hint falls back to the numeric
	 * form.
	 */
	private int floor = 0;
	/* 回复内容 */
	private String message = null;
	
	@Override
	public final void onNetworkError(int requestCode, int errorType) {
		super.onNetworkError(requestCode, errorType);
		
		switch (errorType) {
		case 1:
			showToast(R.string.net_connect_bad);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		final int id = v.getId();
		
		if (id == R.id.title_btn_left) {
			exitApp();
		} else if (id == R.id.title_btn_right) {
			// Submitting is blocked while an image upload (flag 0) or a reply (flag 1) is still
			// running, so a double tap does not post twice.
			if (loadingFlags[0] || loadingFlags[1]) {
				return;
			}
			
			AppUtils.hideSoftInput(LuntanReplyActivity.this);
			
			// 收集贴子信息
			message = contentEdit.getText().toString();
			if (!TextUtils.isEmpty(message)) {
				message = message.trim();
			}
			// The length is checked after trimming, so text of only spaces counts as empty. Text
			// of 1 to 9 characters gets its own warning, so the reply needs at least 10
			// characters.
			if (message.length() == 0) {
				showToast(R.string.please_input_content);
				return;
			}
			if (message.length() < 10 && message.length() > 0) {
				showToast(R.string.please_input_less_10);
				return;
				
			}
			submit(1);
		}
	}
	
	@Override
	public final void onDataLoaded(int requestCode, Object... extras) {
		super.onDataLoaded(requestCode, extras);
		
		switch (requestCode) {
		case 0:// 上传图片
			loadingFlags[0] = true;
			
			showLoading();
			HttpParams params = (HttpParams) extras[0];
			httpRequest.post("http://app.example/zlzs/v6/other/upimg/", params, this
					.requestCallback, requestCode);
			break;
		case 1: // 上传数据
			final HttpParams requestParams = new HttpParams();
			requestParams.put("uid", uid);
			requestParams.put("fid", fid);
			requestParams.put("tid", tid);
			requestParams.put("touid", toUid);
			requestParams.put("username", username);
			
			// Only replies to a floor above 1 send the target username, pid and floor number;
			// replying to floor 1 sends just the thread fields.
			if (floor > 1) {
				requestParams.put("tousername", toUsername);
				requestParams.put("pid", pid);
				requestParams.put("floor", String.valueOf(floor));
			}
			requestParams.put("message", message);
			
			// Joins the ids of the uploaded images with commas, for example ids a, b, c become
			// "a,b,c". With no uploads the string stays empty and the images field is left out.
			String idList = "";
			for (int i = 0; i < uploadItems.size(); i++) {
				if (i == uploadItems.size() - 1) {
					idList += uploadItems.get(i).id;
				} else {
					idList += uploadItems.get(i).id + ",";
				}
			}
			if (!TextUtils.isEmpty(idList)) {
				requestParams.put("images", idList);
			}
			
			loadingFlags[1] = true;
			
			showLoading();
			httpRequest.post("http://app.example/zlzs/v6/med/replythread", requestParams, this
					.requestCallback, requestCode);
			break;
		}
	}
	
	@Override
	public final void onInitView() {
		super.onInitView();
		
		final Intent intent = getIntent();
		tid = intent.getStringExtra("tid");
		pid = intent.getStringExtra("pid");
		fid = intent.getStringExtra("fid");
		uid = intent.getStringExtra("uid");
		toUid = intent.getStringExtra("touid");
		username = intent.getStringExtra("username");
		toUsername = intent.getStringExtra("tousername");
		floor = intent.getIntExtra("floor", 0);
	}
	
	@Override
	public final void onInitData() {
		super.onInitData();
		titleText.setText(R.string.luntan_reply_tiezi);
	}
	
	@Override
	public final void onLoadData() {
		super.onLoadData();
		categoryLayout.setVisibility(View.GONE);
		addPicLayout.setVisibility(View.VISIBLE);
		// Floor 1 uses its own string for the first floor; any other floor is shown as the reply
		// label plus the number and "楼", for example floor 3 gives reply + "3楼 " + the username.
		if (floor == 1) {
			contentEdit.setHint(getString(R.string.reply)
					+ getString(R.string.first_floor) + " " + toUsername);
		} else {
			contentEdit.setHint(getString(R.string.reply) + floor + "楼" + " "
					+ toUsername);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected final void onUploadProgress(int requestCode, String category,
			String content) {
		super.onUploadProgress(requestCode, category, content);
		
		try {
			HttpParams params = new HttpParams();
			params.put("uid", UserSession.userInfo.uid);
			params.put("type", "1");
			// When the note equals the placeholder text meaning "no description", the note is left
			// out instead of sending the placeholder.
			if (!getString(R.string.no_edit_content).equals(content)) {
				params.put("note", content);
			}
			// Here category carries the path of the image file; if the file cannot be opened, the
			// exception is only logged and no upload request is sent.
			params.put("image", new File(category));
			
			// The built parameters arrive in onDataLoaded as extras[0] under request code 0.
			onDataLoaded(requestCode, params);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected final void onResponseSuccess(String response, int requestCode) {
		super.onResponseSuccess(response, requestCode);
		
		switch (requestCode) {
		case 1:
			showToast(R.string.comment_success);
			final Intent data = new Intent();
			// Only the reply request (code 1) finishes the screen, and it hands the server
			// response back under the "data" key.
			data.putExtra("data", response);
			setResult(RESULT_OK, data);
			finish();
			break;
		}
	}
	
	@Override
	protected final void exitApp() {
		final Intent intent = new Intent(getApplicationContext(),
				CommonHintActivity.class);
		intent.putExtra("hints", getString(R.string.luntan_reply_cancle_hint));
		// Leaving the editor first opens a confirmation screen with request code 4 instead of
		// finishing at once.
		startActivityForResult(intent, 4);
	}
}
