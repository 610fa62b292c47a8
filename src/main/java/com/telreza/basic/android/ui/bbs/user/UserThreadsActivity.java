/*
 * Lists the threads a user has published, one page at a time. onCreate requests the first page
 * from BBSLoginLogic using the inherited currentPage and post_pernum counters and shows a loading
 * footer. bbsListHandler receives the replies. A 311 reply appends threads to items and refreshes
 * BBSListAdapter, 303 and 304 undo a failed page step, and 301 caches a picture in LogicFace.pics.
 * Scrolling near the end shows a page footer, and tapping it requests the next page.
 * isGettingPageData and pageFootShow stop a second request while one is running.
 */
package com.telreza.basic.android.ui.bbs.user;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telreza.basic.android.R;
import com.telreza.basic.android.fusion.FusionField;
import com.telreza.basic.android.logic.LogicFace;
import com.telreza.basic.android.logic.bbs.BBSLoginLogic;
import com.telreza.basic.android.logic.model.bbs.BBSInfo;
import com.telreza.basic.android.logic.model.bbs.PageListData;
import com.telreza.basic.android.ui.base.MyImageGetter;
import com.telreza.basic.android.ui.base.MyListActivity;
import com.telreza.basic.android.ui.bbs.BBSListAdapter;
import com.telreza.basic.android.ui.bbs.list.BBSContentActivity;
import com.telreza.basic.android.util.Menutucker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserThreadsActivity extends MyListActivity implements
		AbsListView.OnScrollListener {
	/**
	 * Shared by the handler, the click listener and the adapter; created in onCreate.
	 */
	private List<Map<String, String>> items = null;
	private BBSListAdapter bbsAdapter = null;
	/**
	 * Replaced in onCreate by the "uid" extra, which may be null.
	 */
	private String uid = "";

	private Handler bbsListHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int resultCode = msg.what;
			Object result = msg.obj;
			switch (resultCode) {
			case 300: {
				BBSLoginLogic.getInstance().handlerUserPublishedBBS(result,
						resultCode, this);
				break;
			}
			// user picture loaded
			case 301: {
				BBSInfo bbsInfo = (BBSInfo) result;

				// The picture map is static and shared, keyed by thread id, created on first use
				// and cleared in onDestroy.
				if (LogicFace.pics == null) {
					LogicFace.pics = new HashMap<String, byte[]>();
				}
				LogicFace.pics.put(bbsInfo.tid, bbsInfo.userPicData);
				bbsAdapter.notifyDataSetChanged();
				break;
			}
			case 303:
			case 304: {
				isGettingPageData = false;
				// An empty list means the first page itself failed, so only the no-data text is
				// shown.
				if (!items.isEmpty()) {
					// A failed next page steps the counters back so the page footer offers it
					// again.
					currentPage--;
					post_pernum -= FusionField.LISTPAGE_PERNUM;
					listView.removeFooterView(loadingLayout);
				} else {
					loading.setText(R.string.no_data);
				}
				break;
			}
			// a page of threads loaded
			case 311: {
				PageListData pageListData = (PageListData) result;
				// The server's total count, which onScrollStateChanged uses to decide whether more
				// pages exist.
				totalView = pageListData.page.total;
				// Each BBSInfo becomes a string map for the adapter; the subject is stored under
				// both "subject" and "name".
				if (pageListData.data.size() != 0) {
					for (int i = 0; i < pageListData.data.size(); i++) {
						Map<String, String> item = new HashMap<String, String>();

						BBSInfo bbsInfo = (BBSInfo) pageListData.data.get(i);
						item.put("subject", bbsInfo.subject);
						item.put("tid", bbsInfo.tid);
						item.put("type", "bbs");
						item.put("name", bbsInfo.subject);
						item.put("author", bbsInfo.author);
						item.put("dateline", bbsInfo.dateline);
						item.put("views", bbsInfo.views);
						item.put("message", bbsInfo.message);
						item.put("time", bbsInfo.lastpost);
						item.put("replies", bbsInfo.replies);
						items.add(item);
					}

				}
				// ListView.removeFooterView simply returns false if the loading footer is not
				// attached.
				listView.removeFooterView(loadingLayout);
				bbsAdapter.updateData(items);
				bbsAdapter.notifyDataSetChanged();

				// Cleared only after the adapter update, so a footer tap cannot start another
				// request before this page is shown.
				isGettingPageData = false;

				break;
			}
			// access forbidden
			case 555: {
				Toast.makeText(UserThreadsActivity.this,
						getResources().getText(R.string.forbiden),
						Toast.LENGTH_SHORT).show();
				break;
			}
			}
		}
	};

	private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos,
				long id) {
			// Positions at or beyond items.size() belong to a footer row, not a thread.
			if (pos < items.size()) {

				Map<String, String> item = items.get(pos);
				if (item.get("tid") != null && !item.get("tid").equals("")) {
					Intent i = new Intent();
					i.setClass(LogicFace.currentActivity
							.getApplicationContext(), BBSContentActivity.class);
					i.putExtra("tid", item.get("tid"));
					i.putExtra("name", item.get("subject"));
					startActivity(i);
				}
			} else {
				// footer clicked: load the next page
				if (!isGettingPageData && pageFootShow) {

					isGettingPageData = true;
					pageFootShow = false;
					// Both counters move forward by one page; a 303 or 304 reply undoes exactly
					// this step.
					currentPage++;
					post_pernum += FusionField.LISTPAGE_PERNUM;

					// The page footer is swapped for the loading footer until the reply arrives.
					listView.removeFooterView(pageLayout);

					listView.addFooterView(loadingLayout);

					BBSLoginLogic.getInstance().getUserPublishedBBSList(uid,
							currentPage, post_pernum, bbsListHandler);
					bbsAdapter.notifyDataSetChanged();
				}
			}
		}

	};

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		Log.i("UserThreadsActivity", "UserThreadsActivity");
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("bbs_close");
		registerReceiver(bbsFinishReceiver, intentFilter);

		setContentView(R.layout.bbs_user_threads);

		uid = getIntent().getStringExtra("uid");
		// The first request uses the counters' initial values from MyListActivity.
		BBSLoginLogic.getInstance().getUserPublishedBBSList(uid, currentPage,
				post_pernum, bbsListHandler);
		listView = (ListView) findViewById(R.id.user_threads_group);
		items = new ArrayList<Map<String, String>>();
		bbsAdapter = new BBSListAdapter(this, items, new MyImageGetter(this));

		listView.setOnItemClickListener(itemClick);
		listView.setOnScrollListener(this);

		titleLayout = (RelativeLayout) findViewById(R.id.user_threads_title);
		titleLayout.setVisibility(View.GONE);

		registerForContextMenu(listView);

		// The footer is added before setAdapter, which older ListView versions require.
		listView.addFooterView(loadingLayout);

		listView.setAdapter(bbsAdapter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bbsFinishReceiver != null)
			unregisterReceiver(bbsFinishReceiver);
		// Clears the items, releases the adapter and empties the shared picture cache that this
		// screen filled.
		items.clear();
		bbsAdapter.destroy();
		if (LogicFace.pics != null)
			LogicFace.pics.clear();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		Menutucker menutucker = new Menutucker();
		menutucker.createOptionsMenu(menu, getMenuInflater());
		return true;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// lastItem is the index just past the last visible row.
		lastItem = firstVisibleItem + visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// near the end of the loaded items and more are available: show the page footer
		if (lastItem >= post_pernum + FusionField.LISTPAGE_PERNUM - 2
				&& currentPage * FusionField.LISTPAGE_PERNUM < totalView) {
			// The footer is added only when none is attached, so it never stacks on the loading
			// footer.
			if (listView.getFooterViewsCount() <= 0) {

				TextView page1 = (TextView) pageLayout
						.findViewById(R.id.page_foot_01);
				TextView page2 = (TextView) pageLayout
						.findViewById(R.id.page_foot_02);
				String page1Str = getResources().getString(R.string.page_foot_1);

				page1Str = page1Str.replaceAll(
						"xxx",
						getResources().getString(R.string.user_threads_title));
				String page2Str = getResources().getString(R.string.page_foot_2);
				page2Str = page2Str.replaceAll(
						"xxx",
						getResources().getString(R.string.user_threads_title));
				// For example, with post_pernum 20, LISTPAGE_PERNUM 10 and totalView 25, pernum 30
				// is capped to 25, so "@@@" and "###" both become 25.
				int pernum = post_pernum + FusionField.LISTPAGE_PERNUM;
				if (pernum > totalView) {
					pernum = totalView;
				}
				page2Str = page2Str.replace("@@@", "" + pernum);
				page2Str = page2Str.replace("###", "" + totalView);

				page1.setText(page1Str);
				page2.setText(page2Str);

				listView.addFooterView(pageLayout);
				// Lets the click listener accept a tap on this footer as a next-page request.
				pageFootShow = true;
			}
		}
	}
}
