/*
 * Screen for writing a new forum thread on top of a shared edit screen. It takes the forum id and
 * optional thread categories from the launching intent, checks the typed title and content, and
 * sends them with the ids of any uploaded images. Request 0 uploads one picture with parameters
 * built in onUploadProgress, and request 1 posts the thread itself. A bottom dialog, built on
 * first use, lets the user pick a category; its result is kept in typeId. Leaving the screen goes
 * through a confirmation activity that reports back with request code 4.
 */
package com.telreza.basic.android.apps.luntan.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.telreza.basic.android.R;
import com.telreza.basic.android.activity.CommonEditActivity;
import com.telreza.basic.android.activity.CommonHintActivity;
import com.telreza.basic.android.apps.luntan.adapter.ForumTypeAdapter;
import com.telreza.basic.android.apps.luntan.bean.ThreadtypeBean;
import com.telreza.basic.android.common.UserSession;
import com.telreza.basic.android.util.ActivityUtils;
import com.telreza.basic.android.util.DialogFactory;
import com.jky.struct2.http.core.HttpParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

public class LuntanCreateTieziActivity extends CommonEditActivity implements
		AdapterView.OnItemClickListener {

	private final int maxLength = 100;
	/**
	 * Category id chosen in the sort dialog; stays null until onItemClick runs, and request 1
	 * refuses to post without it whenever categories exist.
	 */
	private String typeId = null;

	private View dialogView;
	Dialog sortDialog;
	private ListView sortListView;
	private ForumTypeAdapter sortAdapter;

	/**
	 * Categories passed in by the caller; null or empty means the forum has none, so the picker
	 * row is hidden and no typeid is sent.
	 */
	private ArrayList<ThreadtypeBean> threadTypes;
	private String title = "";
	private String content = "";
	private String forumId = "";


	@Override
	public final void onNetworkError(int requestCode, int networkState) {
		super.onNetworkError(requestCode, networkState);
		// Only state 1 shows the bad-connection toast here; other states are left to the parent
		// class.
		if (networkState == 1) {
			showToast(R.string.net_connect_bad);
		}
	}

	@Override
	protected final void onUploadProgress(int requestCode, String path,
			String desc) {
		super.onUploadProgress(requestCode, path, desc);
		try {
			HttpParams params = new HttpParams();
			params.put("uid", UserSession.userInfo.uid);
			params.put("type", "1");
			// The note is sent only when the description differs from the placeholder text, so an
			// untouched caption is not posted as real text.
			if (!getString(R.string.no_edit_content).equals(desc)) {
				params.put("note", desc);
			}
			params.put("image", new File(path));
			// Hands the finished parameters to request 0, which performs the actual upload.
			onDataLoaded(requestCode, params);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}


	@Override
	public final void onDataLoaded(int requestCode, Object... data) {
		super.onDataLoaded(requestCode, data);
		switch (requestCode) {
		case 0: {
			// Marks the request as in flight so the submit button ignores further taps until the
			// parent clears the flag.
			loadingFlags[requestCode] = true;
			showLoading();
			HttpParams params = (HttpParams) data[0];
			httpRequest.post("http://app.example/zlzs/v6/other/upimg/", params,
					requestCallback, requestCode);
			break;
		}
		case 1: {
			HttpParams params = new HttpParams();
			params.put("uid", UserSession.userInfo.uid);
			params.put("username", UserSession.userInfo.username);
			params.put("fid", forumId);
			params.put("title", title);
			params.put("message", content);

			// When the forum has categories, choosing one is required; the break leaves without
			// setting the loading flag or sending anything.
			if (threadTypes != null && threadTypes.size() > 0) {
				if (!TextUtils.isEmpty(typeId)) {
					params.put("typeid", typeId);
				} else {
					showToast(R.string.please_select_sort);
					break;
				}
			}

			String images = ""; // 上传的图片的路径
			// Joins the uploaded image ids with commas and no trailing comma, e.g. ids 5, 7, 9
			// give "5,7,9"; with no uploads the string stays empty and the parameter is left out.
			for (int i = 0; i < uploadItems.size(); i++) {
				if (i == uploadItems.size() - 1) {
					images += uploadItems.get(i).id;
				} else {
					images += uploadItems.get(i).id + ",";
				}
			}
			if (!TextUtils.isEmpty(images)) {
				params.put("images", images);
			}

			loadingFlags[requestCode] = true;
			showLoading();
			httpRequest.post("http://app.example/zlzs/v6/med/issuethread", params,
					requestCallback, requestCode);
			break;
		}
		}
	}

	@Override
	public final void onInitView() {
		super.onInitView();
		threadTypes = getIntent().getParcelableArrayListExtra("threadType");
		forumId = getIntent().getStringExtra("fid");
	}

	@Override
	protected final void onResponseSuccess(String responseData, int requestCode) {
		super.onResponseSuccess(responseData, requestCode);
		// Result OK is set for every successful request, upload included, so the caller is told
		// something changed even if the thread post fails later.
		setResult(RESULT_OK);
		if (requestCode == 1) {
			int integer = 0;
			try {
				// A body that is not a number leaves the value at 0.
				integer = Integer.parseInt(responseData);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			// A number from 1 to 10 shows the success image dialog and keeps the screen open, e.g.
			// "3"; anything else, e.g. "0", "15" or non-numeric text, shows a toast and closes the
			// screen.
			if (!(integer > 0 && integer <= 10)) {
				showToast(R.string.create_success);
				finish();
				ActivityUtils.exitAnimation(this);
			} else {
				DialogFactory.showImageDialog(this,
						R.drawable.bg_dialog_create_tiezi_success, 2, true);
			}
		}

	}

	@Override
	public final void onInitData() {
		super.onInitData();
		titleText.setText(R.string.luntan_iiyi_create_tiezi);
	}

	@Override
	public final void onLoadData() {
		super.onLoadData();
		titleEdit.setVisibility(View.VISIBLE);
		// Titles are capped at 40 characters as they are typed.
		titleEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				40) });
		addPicLayout.setVisibility(View.VISIBLE);
		if (threadTypes == null || threadTypes.size() == 0) {
			categoryLayout.setVisibility(View.GONE);
		}

	}

	@Override
	protected final void exitApp() {
		Intent intent = new Intent(getApplicationContext(),
				CommonHintActivity.class);
		intent.putExtra("hints", getString(R.string.luntan_create_cancle_hint));
		// Request code 4 is matched in onActivityResult, which closes this screen only if the user
		// confirms.
		startActivityForResult(intent, 4);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == 4) {
			finish();
		}
		// The exit animation runs for every result, even when the screen stays open.
		ActivityUtils.exitAnimation(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.activity_common_edit_tv_select_category:
			// The dialog is inflated and wired once, then the same instance is shown on every
			// later tap.
			if (sortDialog == null) {
				dialogView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.dialog_common_choose_sort_layout,
								null);
				sortListView = (ListView) dialogView
						.findViewById(R.id.dialog_common_choose_sort_layout_lv);
				TextView dialogTitle = ((TextView) dialogView
						.findViewById(R.id.title_tv_text));
				// Only the first four characters of the string are used as the dialog title.
				CharSequence subSequence = getString(R.string.select_category)
						.subSequence(0, 4);
				dialogTitle.setText(subSequence);
				Button btnLeft = ((Button) dialogView
						.findViewById(R.id.title_btn_left));
				btnLeft.setBackgroundResource(R.drawable.selector_title_back);
				btnLeft.setVisibility(View.VISIBLE);
				btnLeft.setOnClickListener(new BackClickListener(this));
				sortAdapter = new ForumTypeAdapter(getApplicationContext(),
						threadTypes);
				sortListView.setAdapter(sortAdapter);
				sortListView.setOnItemClickListener(this);
				sortDialog = new Dialog(this, R.style.CustomDialog);
				sortDialog.setCanceledOnTouchOutside(true);
				sortDialog.setContentView(dialogView);
				Window window = sortDialog.getWindow();
				window.setWindowAnimations(R.style.AnimBottom);
				WindowManager.LayoutParams wl = window.getAttributes();
				wl.width = WindowManager.LayoutParams.MATCH_PARENT;
				// Both sizes are set to MATCH_PARENT, so the bottom-anchored dialog fills the
				// window.
				wl.height = WindowManager.LayoutParams.MATCH_PARENT;
			}
			sortDialog.show();
			break;
		case R.id.title_btn_left:
			exitApp();
			break;
		case R.id.title_btn_right:
			// Ignores taps while an upload or a thread post is still running, which stops double
			// submission.
			if (!loadingFlags[0] && !loadingFlags[1]) {
				title = titleEdit.getText().toString();
				if (!TextUtils.isEmpty(title)) {
					title = title.trim();
				}
				if (title.length() <= 0) {
					showToast(R.string.please_input_title);
					break;
				}
				content = contentEdit.getText().toString();
				if (!TextUtils.isEmpty(content)) {
					content = content.trim();
				}

				// Content is checked after trimming: empty gives one message, and 1 to 29
				// characters gives the minimum-length message, so at least 30 characters are
				// needed.
				if (content.length() == 0) {
					showToast(R.string.please_input_content);
					break;
				} else if (content.length() < 30
						&& content.length() > 0) {
					showToast(R.string.please_input_less_30);
					break;
				}

				startRequest(1);
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The adapter item is read again for its name below; both reads use the same position.
		typeId = ((ThreadtypeBean) sortAdapter.getItem(position)).typeId;
		sortDialog.dismiss();
		categoryText.setText(((ThreadtypeBean) sortAdapter.getItem(position)).name);
	}

	/**
	 * 关闭分类对话框
	 */
	static final class BackClickListener implements View.OnClickListener {
		/**
		 * Holds the activity so the back button can reach its sortDialog field.
		 */
		private final LuntanCreateTieziActivity activity;

		BackClickListener(LuntanCreateTieziActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.sortDialog.dismiss();
		}
	}
}
