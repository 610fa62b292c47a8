/*
 * Builds a new case post from a title, body text, uploaded images and a two-level disease
 * category, then sends it to the server. Each image is uploaded on its own: onUploadProgress packs
 * uid, an optional note and the file into params and passes them to onDataLoaded with the same
 * request code, where code 0 posts them. The category dialog is built on the first tap. Its list
 * comes from a bundled asset text that is fed through onResponseSuccess with code 6. Picking a
 * child entry fills department and classId, which the code-1 post requires. The publish tap checks
 * the title and body and then calls submit(1).
 */
package com.telreza.basic.android.apps.bingli.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.telreza.basic.android.R;
import com.telreza.basic.android.adapter.DiseaseClassAdapter;
import com.telreza.basic.android.activity.CommonEditActivity;
import com.telreza.basic.android.activity.CommonHintActivity;
import com.telreza.basic.android.apps.account.bean.DiseaseClass;
import com.telreza.basic.android.apps.bingli.parser.CaseParser;
import com.telreza.basic.android.common.UserSession;
import com.telreza.basic.android.util.ActivityUtils;
import com.telreza.basic.android.util.AssetTextReader;
import com.telreza.basic.android.util.DialogFactory;
import com.telreza.basic.android.util.HideViewListener;
import com.telreza.basic.android.view.DiseaseClassListView;
import com.jky.struct2.http.core.HttpParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CaseCreateActivity extends CommonEditActivity {

	/**
	 * Top-level groups, each with a children list; ChildClickListener indexes this list by group
	 * and child position, so it must be the same list handed to the adapter.
	 */
	protected List<DiseaseClass> categories = null;
	private View dialogContentView;
	TextView tipsView;
	private AlphaAnimation tipAnimation;
	TextView categoryLabel;// 分类item
	Dialog categoryDialog;
	private TextView categoryView;// 分类文本view
	/** 疾病分类列表 */
	private DiseaseClassListView classListView;
	private DiseaseClassAdapter classAdapter;
	private String title, content;
	/**
	 * Set only by ChildClickListener; a null or empty classId makes the code-1 post stop with a
	 * toast instead of sending.
	 */
	String classId, className;
	String department;

	/**
	 * The note is sent only when it differs from the no_edit_content string. If the file cannot be
	 * opened, the FileNotFoundException is only logged and no upload request is made.
	 */
	@Override
	protected final void onUploadProgress(int requestCode, String filePath,
			String note) {
		super.onUploadProgress(requestCode, filePath, note);
		HttpParams params;
		try {
			params = new HttpParams();
			params.put("uid", UserSession.userInfo.uid);
			if (!getString(R.string.no_edit_content).equals(note)) {
				params.put("note", note);
			}
			params.putFile("image", new File(filePath));
			// Passes the params as the single vararg that case 0 of onDataLoaded casts back from
			// args[0].
			onDataLoaded(requestCode, new Object[] { params });// 图片上传
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void onNetworkError(int requestCode, int type) {
		super.onNetworkError(requestCode, type);
		// Only type 1 shows a toast here; every other type gets just the base class handling.
		switch (type) {
		case 1:
			showToast(R.string.net_connect_bad);
			break;
		}
	}

	@Override
	public final void onDataLoaded(int requestCode, Object... args) {
		super.onDataLoaded(requestCode, args);
		HttpParams params;
		switch (requestCode) {
		case 0:// 图片上传
			// Setting this flag before the post makes the publish tap ignore clicks while an image
			// upload is running.
			loadingFlags[0] = true;
			showLoading();
			params = (HttpParams) args[0];
			httpRequest.post("http://api.casebook.example/app/v6/other/upimg/",
					params, requestCallback, requestCode);
			break;
		case 1:// 疾病上传
			params = new HttpParams();
			String url;
			params.put("uid", UserSession.userInfo.uid);
			params.put("title", title);
			params.put("content", content);
			// 判断疾病有没有选择
			if (classId != null && !"".equals(classId)) {
				url = "http://api.casebook.example/app/v6/case/post/";
				params.put("dept", department);
				params.put("tag", classId);
			} else {
				showToast("请选择分类");
				break;
			}
			// Joins the uploaded item ids with commas; ids 7, 9 and 12 give "7,9,12", and an empty
			// uploadItems list leaves "" so the images parameter is left out.
			String images = "";
			for (int i = 0; i < uploadItems.size(); i++) {
				if (i == uploadItems.size() - 1) {
					images = images + uploadItems.get(i).id;
				} else {
					images = images + uploadItems.get(i).id + ",";
				}
			}

			if (!TextUtils.isEmpty(images)) {
				params.put("images", images);
			}
			loadingFlags[1] = true;
			showLoading();
			httpRequest.post(url, params, requestCallback,
					requestCode);
			break;
		}
	}

	@Override
	protected final void onResponseSuccess(String res, int requestCode) {
		super.onResponseSuccess(res, requestCode);
		List<DiseaseClass> sortClasss;
		switch (requestCode) {
		// Parses the asset JSON: an array of groups, each with id, name and a sub array of {id,
		// name}. Any missing key throws, the exception is logged, and categories keeps its old
		// value. This case uses classListView, so it must run only after the dialog has created
		// it.
		case 6:
			try {
				CaseParser.getInstance();
				JSONArray tags = new JSONArray(res);
				int tagLength = tags.length();
				sortClasss = new ArrayList<DiseaseClass>();
				for (int i = 0; i < tagLength; i++) {
					DiseaseClass sort = new DiseaseClass();
					JSONObject tag = tags.getJSONObject(i);
					sort.id = tag.getString("id");
					sort.name = tag.getString("name");
					JSONArray subs = tag.getJSONArray("sub");
					int subLength = subs.length();
					List<DiseaseClass> arrayList = new ArrayList<DiseaseClass>();
					for (int k = 0; k < subLength; k++) {
						DiseaseClass subSort = new DiseaseClass();
						JSONObject sub = subs.getJSONObject(k);
						subSort.id = sub.getString("id");
						subSort.name = sub.getString("name");
						arrayList.add(subSort);
					}
					sort.children = arrayList;
					sortClasss.add(sort);
				}
				categories = sortClasss;
				classAdapter = new DiseaseClassAdapter(CaseCreateActivity.this,
						categories);
				classListView.setDiseaseAdapter(classAdapter, categories);

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// Any response body that is not a number leaves result at 0.
		case 1:
			try {
				if (requestCode == 1) {
					int result = 0;
					try {
						result = Integer.parseInt(res);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					// The refresh broadcast goes out whatever the result value is.
					sendBroadcast(new Intent("com.telreza.basic.android.intent.ACTION_REFRESH_CASELIST"));
					// A result from 1 to 10, for example "3", shows the success image dialog and
					// the screen stays open. Any other value, such as 0 or 25, shows a toast and
					// finishes the activity.
					if (result > 0 && result <= 10) {
						DialogFactory.showImageDialog(CaseCreateActivity.this,
								R.drawable.bg_dialog_create_tiezi_success, 2,
								true);
					} else {
						showToast(R.string.create_success);
						finish();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public final void onInitData() {
		super.onInitData();
		titleText.setText(R.string.upload_case);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setBackgroundResource(R.drawable.selector_title_back);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText(R.string.publish);
	}

	@Override
	public final void onLoadData() {
		super.onLoadData();
		titleEdit.setVisibility(View.VISIBLE);
		// Caps the title at 30 characters. categoryView and categoryLabel below are found by the
		// same id, so they point to the same TextView.
		titleEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(30) });
		categoryView = (TextView) findViewById(R.id.activity_common_edit_tv_select_category);
		tipsView = (TextView) findViewById(R.id.activity_common_edit_tv_tips);
		categoryView.setOnClickListener(this);
		categoryLabel = (TextView) findViewById(R.id.activity_common_edit_tv_select_category);
	}

	/**
	 * Asks for confirmation through CommonHintActivity with request code 4; onActivityResult
	 * finishes the screen only when that answer is RESULT_OK.
	 */
	@Override
	protected final void exitApp() {
		Intent intent = new Intent(getApplicationContext(),
				CommonHintActivity.class);
		intent.putExtra("hints", getString(R.string.case_create_cancle));
		startActivityForResult(intent, 4);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == 4) {
			finish();
		}
		// Runs for every returned result, not only for the exit confirmation.
		ActivityUtils.afterFinish(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.title_btn_left:
			exitApp();
			break;
		case R.id.activity_common_edit_tv_select_category:
			// The dialog and its list are built once and then reused; later taps only show it
			// again.
			if (null == categoryDialog) {
				dialogContentView = getLayoutInflater().inflate(
						R.layout.dialog_disease_select, null);
				dialogContentView.findViewById(
						R.id.dialog_disease_select_title_iv_close)
						.setOnClickListener(this);
				((TextView) dialogContentView
						.findViewById(R.id.dialog_disease_select_title_tv_text))
						.setText("诊疗疾病分类");
				Button btn = (Button) dialogContentView
						.findViewById(R.id.dialog_disease_select_title_iv_close);
				btn.setBackgroundResource(R.drawable.selector_title_back);
				btn.setVisibility(View.VISIBLE);
				// This replaces the listener set a few lines above, so tapping the close button
				// dismisses the dialog.
				btn.setOnClickListener(new CloseClickListener(this));
				classListView = (DiseaseClassListView) dialogContentView
						.findViewById(R.id.dialog_disease_select_listview);
				classListView.setOnChildClickListener(new ChildClickListener(
						this));
				classListView
						.bindHeader(
								(ViewGroup) dialogContentView
										.findViewById(R.id.dialog_disease_select_rl_top),
								R.id.dialog_disease_select_tv_top);
				classListView.setGroupIndicator(null);
				categoryDialog = new Dialog(CaseCreateActivity.this,
						R.style.CustomDialog);
				categoryDialog.setCanceledOnTouchOutside(true);
				categoryDialog.setContentView(dialogContentView);
				Window win = categoryDialog.getWindow();
				win.setWindowAnimations(R.style.AnimBottom);
				WindowManager.LayoutParams params = win.getAttributes();
				params.width = WindowManager.LayoutParams.MATCH_PARENT;
				params.height = WindowManager.LayoutParams.MATCH_PARENT;
				String jsonString = AssetTextReader.readText(getResources(),
						"disease_sorts.txt");// 疾病分类
				// If the asset text is empty, nothing is parsed and the dialog opens with no
				// categories.
				if (!TextUtils.isEmpty(jsonString)) {
					onResponseSuccess(jsonString, 6);
				}
				categoryDialog.show();
			} else {
				categoryDialog.show();
			}
			break;
		case R.id.title_btn_right:// 发布
			// Publishing is ignored while an image upload (flag 0) or a case post (flag 1) is in
			// flight.
			if (!loadingFlags[1] && !loadingFlags[0]) {
				title = titleEdit.getText().toString();
				if (!TextUtils.isEmpty(title)) {
					title = title.trim();
				}
				// The title is trimmed first, so a title of only spaces counts as empty.
				if (title.length() <= 0) {
					showToast(R.string.please_input_title);
					break;
				}
				content = contentEdit.getText().toString();
				if (!TextUtils.isEmpty(content)) {
					content = content.trim();
				}
				if (content.length() == 0) {
					showToast(R.string.please_input_content);
					break;
				}
				// Content that is empty after trimming was already rejected above. A body of 1 to
				// 29 characters, for example 12, is turned down here; 30 or more goes on to
				// submit(1).
				if (content.length() < 30 && content.length() > 0) {
					showToast(R.string.please_input_less_30);
					break;
				}
				submit(1);
			}
			break;
		}
	}

	/**
	 * Shows the tip text and starts its fade animation. The animation and its listener are created
	 * once and reused, and the listener is given tipsView.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onLoadData();
		String text = getString(R.string.case_create_tip_text);
		tipsView.setVisibility(View.VISIBLE);
		tipsView.setText(text);
		if (null == tipAnimation) {
			tipAnimation = ActivityUtils.createAlphaAnimation();
			tipAnimation.setAnimationListener(new TipAnimationListener(
					CaseCreateActivity.this));
		}
		tipsView.setAnimation(tipAnimation);
		tipAnimation.startNow();
	}

	/**
	 * 关闭疾病分类对话框
	 */
	static final class CloseClickListener implements View.OnClickListener {
		private final CaseCreateActivity activity;

		CloseClickListener(CaseCreateActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Only dismisses the dialog, so the last selected category stays in place.
			activity.categoryDialog.dismiss();
		}
	}

	/**
	 * 选中一种疾病：它所在的组是科室(dept)，它本身是分类(tag)
	 */
	static final class ChildClickListener implements ExpandableListView.OnChildClickListener {
		private final CaseCreateActivity activity;

		ChildClickListener(CaseCreateActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
			// Returns true so the list treats the child tap as handled; the positions must match
			// the categories list the adapter was built from.
			DiseaseClass group = activity.categories.get(groupPosition);
			DiseaseClass disease = group.children.get(childPosition);
			activity.department = group.id;
			activity.classId = disease.id;
			activity.className = disease.name;
			activity.categoryLabel.setText(disease.name);
			activity.categoryDialog.dismiss();
			return true;
		}
	}

	/**
	 * 提示淡出后隐藏
	 */
	static final class TipAnimationListener extends HideViewListener {
		TipAnimationListener(CaseCreateActivity activity) {
			super(activity.tipsView);
		}
	}
}
