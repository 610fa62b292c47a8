/*
 * Hosts two tabs: a short-message tab running InboxActivity with type 0 and a system-message tab
 * running SystemMessageActivity with type 1. It opens on the tab index given by the "currentTab"
 * extra. Each tab switch stores the new tab id in the public static TAG_STATE. The "bbs_close"
 * receiver registered in onCreate is unregistered in onDestroy, keeping the two calls paired.
 */
package com.telreza.basic.android.ui.bbs.msg;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.telreza.basic.android.R;
import com.telreza.basic.android.ui.base.MyTabActivity;
import com.telreza.basic.android.ui.base.MyTabHost;

/**
 * 消息盒子,包含"短信" 和 "系统消息" 2个Tab
 */
public class MessageBoxActivity01 extends MyTabActivity {

	private static final String TAG = "MessageBoxActivity";

	private MyTabHost tabHost;
	private MyTabHost.TabSpec inboxTabSpec;
	private MyTabHost.TabSpec sendboxTabSpec;
	
	public static final String DEFAULT_PAGE = "inbox";
	/** 当前Tab的编号 */
	private int currentTab = 0;

	private TextView titleView = null;

	/**
	 * Tab ids passed to newTabSpecT; TAG_STATE always holds one of them and starts as the inbox
	 * id.
	 */
	public static final String TAG_BOX_IN = "bbs_msg_in";
	public static final String TAG_BOX_SEND = "bbs_msg_out";

	public static String TAG_STATE = "bbs_msg_in";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		IntentFilter filter = new IntentFilter();
		filter.addAction("bbs_close");
		registerReceiver(bbsFinishReceiver, filter);

		setContentView(R.layout.bbs_msg_tab);

		tabHost = getTabHost();
		tabHost.setTabWidgetInWeight(true);

		inboxTabSpec = tabHost.newTabSpecT(TAG_BOX_IN);
		sendboxTabSpec = tabHost.newTabSpecT(TAG_BOX_SEND);

		Intent intentInbox = new Intent(getApplicationContext(),
				InboxActivity.class);
		intentInbox.putExtra("type", 0);
		
		Intent intentSystem = new Intent(getApplicationContext(),
				SystemMessageActivity.class);
		intentSystem.putExtra("type", 1);
		
		
		inboxTabSpec.setIndicator(getResources().getString(R.string.short_msg_box)).setContent(intentInbox);
		sendboxTabSpec.setIndicator(getResources().getString(R.string.msg_system)).setContent(intentSystem);
		
		tabHost.addTab(inboxTabSpec);
		tabHost.addTab(sendboxTabSpec);
		tabHost.setOnTabChangedListener(onTabChangeListener);
		
		// Tab indexes follow addTab order, so 0 is the inbox tab and 1 the system tab; a missing
		// extra gives 0.
		currentTab = getIntent().getIntExtra("currentTab", 0);
		
		tabHost.setCurrentTab(currentTab);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bbsFinishReceiver != null) {
			unregisterReceiver(bbsFinishReceiver);
		}
	}
	
	/** 标签切换事件监听 */
	private MyTabHost.OnTabChangeListener onTabChangeListener = new MyTabHost.OnTabChangeListener() {
		public void onTabChanged(String tabId) {
			Log.d(TAG, "Tab changed to " + tabId);
			// Static, so the tab last chosen in any instance is the value that remains.
			TAG_STATE = tabId;
		}
	};
}
