/*
 * Shows a private-message conversation with one friend, whose id comes from the "fid" extra, and
 * lets the user send replies. Three request codes pass through onDataLoaded, onResponseSuccess and
 * onNetworkError: 0 is the initial or manual load, 1 sends a message, and 2 is the pull-down
 * refresh. Each code has its own loadingFlags slot, so a pending send does not block a refresh.
 * For code 0, parsed messages are appended and the list scrolls to the end. Code 2 clears and
 * refills the list. Code 1 appends a locally built copy of the sent message instead of reloading.
 * The adapter wraps the same messages list, so each change is followed by notifyDataSetChanged.
 */
package com.telreza.basic.android.apps.account.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.telreza.basic.android.BaseZlzsRefreshListActivity;
import com.telreza.basic.android.R;
import com.telreza.basic.android.apps.account.adapter.PrivateMsgAdapter;
import com.telreza.basic.android.apps.account.bean.PrivateMessage;
import com.telreza.basic.android.apps.account.parser.MessageParser;
import com.telreza.basic.android.common.UserSession;
import com.telreza.basic.android.util.ActivityUtils;
import com.telreza.basic.android.util.AppUtils;
import com.telreza.basic.android.util.DateUtils;
import com.telreza.basic.android.view.pulltorefresh.PullToRefreshBase;
import com.telreza.basic.android.view.pulltorefresh.PullToRefreshListView;
import com.jky.struct2.image.ImageLoader;
import com.jky.struct2.image.ImageLoaderManager;
import com.jky.struct2.http.core.HttpParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 私信详情
 */
public class PrivateMsgDetailActivity extends BaseZlzsRefreshListActivity {

	/**
	 * Small-image loader handed to the adapter; it is paused and resumed with the activity.
	 */
	private ImageLoader imageLoader;
	private String friendId;
	private Button sendButton;
	EditText messageInput;
	PullToRefreshListView refreshListView2;

	private PrivateMsgAdapter messageAdapter;
	/**
	 * The adapter holds this exact instance, so the list is cleared and refilled in place and
	 * never replaced.
	 */
	private List<PrivateMessage> messages = new ArrayList<PrivateMessage>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.activity_private_msg_detail_layout);
		// Created before onLoadData because the adapter built there receives it.
		imageLoader = ImageLoaderManager.getInstance(getApplicationContext()).getLoader("img_small");
		onLoadData();
		// Read after the views are set up but before onDataLoaded(0), which puts it into the
		// request.
		friendId = getIntent().getStringExtra("fid");
		onDataLoaded(0);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.activity_detail_private_msg_layout_btn_confirm:
			// The untrimmed text is what gets sent; trimming here only serves the emptiness check.
			String content = messageInput.getText().toString();
			if (TextUtils.isEmpty(content.trim())) {
				showToast(R.string.private_msg_my_consultions_submit_no_data);
			} else {
				// A tap while a send is pending does nothing.
				if (!loadingFlags[1]) {
					AppUtils.hideSoftInput(this);
					onDataLoaded(1, (Object)content);
				}
			}
			break;
		case R.id.net_error_btn:
			// Retry after a network error clears the list and reloads only when no code-0 load is
			// pending.
			if (!loadingFlags[0]) {
				showFooter();
				onDataLoaded(0);
			}
			break;
		// Unlike the retry button, this clears the list without checking loadingFlags[0]; the post
		// itself is still guarded inside onDataLoaded.
		case R.id.title_btn_right:
			showFooter();
			onDataLoaded(0);
			break;
		case R.id.title_btn_left:
			finish();
			ActivityUtils.afterFinish(this);
			break;
		}

	}
	
	/**
	 * Empties messages and notifies the adapter when anything is shown; full reloads call it first
	 * so fetched messages replace the shown ones rather than duplicating them.
	 */
	private void showFooter() {
		if (messages.size() > 0) {
			messages.clear();
			messageAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onLoadData() {
		refreshListView2 = (PullToRefreshListView) findViewById(R.id.activity_private_msg_detail_layout_lv);
		setupRefreshList(refreshListView2);
		messageInput = (EditText) findViewById(R.id.activity_detail_private_msg_layout_et_content);
		messageInput.addTextChangedListener(new MessageTextWatcher(this));
		// Inherited listView is pointed at the pull-to-refresh view's content so this class and
		// the base share one list.
		listView = (ListView) refreshListView2.getContentView();
		sendButton = (Button) findViewById(R.id.activity_detail_private_msg_layout_btn_confirm);
		sendButton.setOnClickListener(this);
		messageAdapter = new PrivateMsgAdapter(this, messages, imageLoader);
		listView.setAdapter(messageAdapter);

		refreshListView2.setOnPullDownListener(new MessageRefreshListener(this));
	}

	@Override
	protected void onResponseSuccess(String responseInfo, int requestCode) {
		super.onResponseSuccess(responseInfo, requestCode);
		// Runs for every request code: shows the content and stops any pull-to-refresh indicator.
		contentLayout.setVisibility(View.VISIBLE);
		refreshListView2.onRefreshComplete();
		switch (requestCode) {
		case 0:
			onShowMessage(responseInfo);
			break;
		case 1:
			showToast(R.string.private_msg_send_success);
			PrivateMessage message = new PrivateMessage();
			// The sent message is rebuilt from the editor and UserSession so it appears without a
			// reload. The text must be read here, before setText("") below clears it.
			message.content = messageInput.getText().toString();
			message.uid = Integer.parseInt(UserSession.userInfo.uid);
			message.showname = UserSession.userInfo.showname;
			message.headPic = UserSession.userInfo.head_pic;
			// Current time in seconds, the unit passed to the DateUtils formatters here.
			long currentTime = System.currentTimeMillis() / 1000;
			message.date = DateUtils.formatDate(currentTime);
			message.time = DateUtils.formatTime(currentTime);
			messages.add(message);
			messageAdapter.notifyDataSetChanged();
			// Moves the list to its end so the new message is visible.
			listView.setSelection(messages.size());
			messageInput.setText("");
			break;
		case 2:
			updateListViewTime(refreshListView2);
			onRefreshMessage(responseInfo);
			break;
		}

	}

	@Override
	public void onShowMessage(String responseInfo) {
		super.onShowMessage(responseInfo);
		try {
			List<PrivateMessage> list = messages;
			MessageParser.getInstance();
			List<PrivateMessage> tempList = MessageParser.parse(responseInfo).list;
			// A null list leaves messages unchanged; only the title update below still runs.
			if (tempList != null) {
				list.addAll(tempList); // 先将数据放到临时List，解析完之后在一起添加到主List中
			}
			messageAdapter.notifyDataSetChanged();
			listView.setSelection(list.size());
			
			// The same response is parsed again as JSON to read the friend's showname for the
			// title; without a "friend" object the title stays as set in onInitData.
			JSONObject jsonObject = new JSONObject(responseInfo);
			JSONObject objectt = jsonObject.optJSONObject("friend");
			if (objectt != null) {
				String showname = objectt.optString("showname");
				titleText.setText(showname);
			}
		} catch (Exception e) {
			// Any parse failure is logged and swallowed, keeping whatever was added to the list
			// before it.
			e.printStackTrace();
		}
	}

	@Override
	public void onRefreshMessage(String responseInfo) {
		super.onRefreshMessage(responseInfo);
		try {
			// A refresh replaces the conversation, so the list is cleared first; unlike
			// onShowMessage it does not scroll to the end.
			showFooter();
			List<PrivateMessage> list = messages;
			MessageParser.getInstance();
			List<PrivateMessage> tempList = MessageParser.parse(responseInfo).list;
			if (tempList != null) {
				list.addAll(tempList); // 先将数据放到临时List，解析完之后在一起添加到主List中
			}
			messageAdapter.notifyDataSetChanged();
			JSONObject jsonObject = new JSONObject(responseInfo);
			JSONObject objectt = jsonObject.optJSONObject("friend");
			if (objectt != null) {
				String showname = objectt.optString("showname");
				titleText.setText(showname);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onInitData() {
		titleText.setText(R.string.private_msg);
		leftButton.setBackgroundResource(R.drawable.selector_title_back);
		rightButton.setText("刷新");
		rightButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void onDataLoaded(int requestCode, Object... params) {
		super.onDataLoaded(requestCode, params);
		switch (requestCode) {
		case 0:
			if (!loadingFlags[0]) {
				loadingFlags[0] = true;
				showLoading();
				HttpParams httpParams = new HttpParams();
				httpParams.put("fid", friendId);
				httpParams.put("uid", UserSession.userInfo.uid);
				// Codes 0 and 2 post identical parameters and differ only in request code and in
				// whether the loading view is shown.
				httpParams.put("ext", "1");
				httpRequest.post("http://api.clinic-app.example/zlzs/v6/home/pmsshow/", httpParams, requestCallback,
						0);
			}
			break;
		case 1:
			// Callers must pass the message text as params[0] for code 1; it is read before the
			// flag check.
			String content = params[0].toString();
			if (!loadingFlags[1]) {
				loadingFlags[1] = true;
				showLoading();
				HttpParams httpParams = new HttpParams();
				httpParams.put("uid", UserSession.userInfo.uid);
				httpParams.put("fid", friendId);
				httpParams.put("text", content);
				httpRequest.post("http://api.clinic-app.example/zlzs/v6/home/pmspost/", httpParams, requestCallback,
						1);
			}
			break;
		case 2:
			// No showLoading here; the pull-to-refresh header already shows progress and is
			// stopped in onResponseSuccess or onNetworkError.
			if (!loadingFlags[2]) {
				loadingFlags[2] = true;
				HttpParams httpParams = new HttpParams();
				httpParams.put("fid", friendId);
				httpParams.put("uid", UserSession.userInfo.uid);
				httpParams.put("ext", "1");
				httpRequest.post("http://api.clinic-app.example/zlzs/v6/home/pmsshow/", httpParams, requestCallback,
						2);
			}
			break;
		}
	}

	@Override
	public void onNetworkError(int errorType, int requestCode) {
		// Code 0 falls back to the base handling, code 1 hides the loading view and toasts, and
		// code 2 stops the refresh indicator and toasts.
		switch (requestCode) {
		case 0:
			super.onNetworkError(errorType, requestCode);
			break;
		case 1:
			hideLoading();
			showNetErrorToast(errorType);
			break;
		case 2:
			refreshListView2.onRefreshComplete();
			showNetErrorToast(errorType);
			break;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Image loading is paused while the activity is paused and resumed in onResume.
		imageLoader.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		imageLoader.resume();
	}


	/**
	 * 输入框有内容时发送按钮显示为可发送
	 */
	static final class MessageTextWatcher implements TextWatcher {
		private final PrivateMsgDetailActivity activity;

		MessageTextWatcher(PrivateMsgDetailActivity activity) {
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
			// The button is marked selected only for non-blank text; the click handler still
			// checks emptiness on its own.
			activity.sendButton.setSelected(s.toString().trim().length() > 0);
		}
	}

	/**
	 * 下拉刷新对话
	 */
	static final class MessageRefreshListener implements PullToRefreshBase.OnPullDownListener {
		private final PrivateMsgDetailActivity activity;

		MessageRefreshListener(PrivateMsgDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onPullDown() {
			// A pull-down issues request code 2, whose response replaces the whole list.
			activity.onDataLoaded(2);
		}
	}
}
