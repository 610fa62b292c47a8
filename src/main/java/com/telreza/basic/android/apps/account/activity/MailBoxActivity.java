/*
 * Shows the user's private-message conversations in a pull-to-refresh list, one row per partner,
 * each with its last message. onCreate, pull-to-refresh and the retry button all go through
 * onDataLoaded, which posts the user's uid. onResponseSuccess replaces the whole list with the
 * parsed result. A tap opens PrivateMsgDetailActivity for that conversation.
 */
package com.telreza.basic.android.apps.account.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.telreza.basic.android.R;
import com.telreza.basic.android.activity.SimpleRefreshListActivity;
import com.telreza.basic.android.apps.account.adapter.PrivateMsgAdapter;
import com.telreza.basic.android.apps.account.bean.PrivateMessage;
import com.telreza.basic.android.apps.account.parser.MessageParser;
import com.telreza.basic.android.common.UserSession;
import com.telreza.basic.android.util.ActivityUtils;
import com.jky.struct2.http.core.HttpParams;
import com.jky.struct2.image.ImageLoaderManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 私信箱：与每位医友的对话及其最后一条私信，点开进入对话；下拉刷新
 */
public class MailBoxActivity extends SimpleRefreshListActivity {

	/**
	 * Shared with the adapter by reference: change it in place and call notifyDataSetChanged,
	 * never replace it.
	 */
	private final List<PrivateMessage> conversations = new ArrayList<PrivateMessage>();
	private PrivateMsgAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter = new PrivateMsgAdapter(this, conversations,
				ImageLoaderManager.getInstance(getApplicationContext()).getLoader("img_small"));
		listView.setAdapter(adapter);
		// The first load uses request code 0 so the loading view is shown; a pull refresh uses 1
		// and relies on the list's own refresh indicator.
		onDataLoaded(0);
	}

	@Override
	public void onInitData() {
		titleText.setText(R.string.private_msg);
		leftButton.setBackgroundResource(R.drawable.selector_title_back);
		rightButton.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onDataLoaded(int requestCode, Object... params) {
		super.onDataLoaded(requestCode, params);
		// loadingFlags[0] blocks a second request while one is in flight, so a pull refresh during
		// the first load sends nothing.
		if (!loadingFlags[0]) {
			loadingFlags[0] = true;
			if (requestCode == 0) {
				showLoading();
			}
			HttpParams httpParams = new HttpParams();
			httpParams.put("uid", UserSession.userInfo.uid);
			// The trailing 0 is the request code the callback gets back, whichever of 0 or 1
			// triggered the load.
			httpRequest.post("http://api.clinic-app.example/zlzs/v6/home/pmsshow/", httpParams, requestCallback, 0);
		}
	}

	@Override
	public void onRefreshData(Object... params) {
		onDataLoaded(1);
	}

	@Override
	protected void onResponseSuccess(String data, int requestCode) {
		super.onResponseSuccess(data, requestCode);
		refreshListView.onRefreshComplete();
		updateListViewTime(refreshListView);
		try {
			// Parsing into a new list before clear means a JSONException leaves the list already
			// on screen unchanged.
			List<PrivateMessage> parsed = new ArrayList<PrivateMessage>(MessageParser.parse(data).list);
			conversations.clear();
			conversations.addAll(parsed);
			adapter.notifyDataSetChanged();
			// State 4 is used when the list ends up empty, 3 otherwise, each with the no-data
			// text.
			setLoadState(conversations.isEmpty() ? 4 : 3, R.string.private_msg_no_data);
		} catch (JSONException e) {
			e.printStackTrace();
			setLoadState(conversations.isEmpty() ? 4 : 3, R.string.private_msg_no_data);
		}
	}

	@Override
	public void onNetworkError(int errorType, int requestCode) {
		super.onNetworkError(errorType, requestCode);
		refreshListView.onRefreshComplete();
	}

	@Override
	public void onListItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list position counts header rows, e.g. position 1 with one header is conversation 0;
		// taps on headers fall outside the range and are ignored.
		int index = position - listView.getHeaderViewsCount();
		if (index >= 0 && index < conversations.size()) {
			Intent intent = new Intent(this, PrivateMsgDetailActivity.class);
			// The detail screen gets the conversation's uid as a string under "fid".
			intent.putExtra("fid", String.valueOf(conversations.get(index).uid));
			startActivity(intent);
			ActivityUtils.applyTransition(this);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.title_btn_left:
			finish();
			ActivityUtils.afterFinish(this);
			break;
		case R.id.net_error_btn:
			onDataLoaded(0);
			break;
		}
	}
}
