package com.telreza.basic.android.ui.base;

import android.app.ActivityGroup;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.telreza.basic.android.R;
import com.telreza.basic.android.logic.LogicFace;
import com.telreza.basic.android.ui.bbs.LoginActivity;
import com.telreza.basic.android.util.IButtonDialogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Base of the forum's tab screens: the TabActivity of AppActivity's screens. Its layout holds up
 * to three MyTabHosts (ids tabhost, tabhost_1, attention_tabhost), whose tabs run as child
 * activities of this group, and the same optional title buttons, "I" list and "finish" handling
 * as AppActivity.
 */
public class MyTabActivity extends ActivityGroup {

	private MyTabHost tabHost;
	private MyTabHost tabHost2;
	private MyTabHost tabHost3;

	/** 首页为true */
	protected boolean ishome = false;

	protected TextView titleView;
	protected Button actionButton = null;
	protected Button iButton = null;
	protected Button loginButton = null;
	/** 右上角操作菜单 */
	protected ActionStruct actions;
	protected Dialog actionDialog;
	protected ListView actionList;

	protected ListView iDialogListView = null;
	protected ListView attention_listView = null;

	/**
	 * One listener serves all three title buttons and picks the hook method by view id; clicks
	 * from any other id do nothing.
	 */
	private View.OnClickListener titleListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_action:
				doActionButtonAction();
				break;
			case R.id.btn_i_oprate:
				doIButtonAction();
				break;
			case R.id.btn_login:
				doLoginButtonAction();
				break;
			}
		}
	};

	/** 收到"finish"广播时关闭所有窗口并退出 */
	private BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent intent) {
			if ("finish".equals(intent.getAction())) {
				MyTabActivity.this.finish();
				// finish() only schedules the close, so the process is ended 1500 ms later from a
				// separate thread; sleeping on the main thread instead would block the receiver
				// and the close itself.
				new Thread() {
					@Override
					public void run() {
						try {
							Thread.sleep(1500);
						} catch (InterruptedException e) {
						}
						System.exit(0);
					}
				}.start();
			}
		}
	};

	/**
	 * Unlike mFinishReceiver, this closes only this screen and leaves the process running.
	 */
	public BroadcastReceiver bbsFinishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent intent) {
			if ("bbs_close".equals(intent.getAction())) {
				MyTabActivity.this.finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogicFace.currentActivity = this;
		// Paired with unregisterReceiver in onDestroy; removing either side leaks the receiver or
		// makes the unregister call throw IllegalArgumentException.
		registerReceiver(mFinishReceiver, new IntentFilter("finish"));
	}

	/** 找到布局中的TabHost并关联子Activity管理器 */
	@Override
	public void onContentChanged() {
		// Runs after setContentView has placed the layout, so the hosts can be found; a layout
		// without a given id leaves that host null.
		super.onContentChanged();
		tabHost = setupTabHost(R.id.tabhost);
		tabHost2 = setupTabHost(R.id.tabhost_1);
		tabHost3 = setupTabHost(R.id.attention_tabhost);
	}

	private MyTabHost setupTabHost(int id) {
		MyTabHost host = (MyTabHost) findViewById(id);
		if (host != null) {
			// Intent-based tabs need the group's LocalActivityManager before any tab is added, so
			// setup must come first.
			host.setup(getLocalActivityManager());
		}
		return host;
	}

	public MyTabHost getTabHost() {
		return tabHost;
	}

	public MyTabHost getTabHost2() {
		return tabHost2;
	}

	public MyTabHost getTabHost3() {
		return tabHost3;
	}

	@Override
	protected void onStart() {
		// Views are looked up again on every start, before super.onStart, so a layout without a
		// button leaves its field null and its setup is skipped.
		actionButton = (Button) findViewById(R.id.title_action);
		iButton = (Button) findViewById(R.id.btn_i_oprate);
		loginButton = (Button) findViewById(R.id.btn_login);
		iDialogListView = (ListView) findViewById(R.id.i_dialog_listview);
		attention_listView = (ListView) findViewById(R.id.i_dialog_listview_1);
		if (actionButton != null) {
			actionButton.setOnClickListener(titleListener);
			// The dialog and its list are built before initActionButton runs, so subclasses can
			// fill actionList in that hook.
			actionDialog = new Dialog(this, R.style.MyDialog);
			actionList = new ListView(this);
			actionDialog.setContentView(actionList);
			initActionButton();
		}
		if (iButton != null) {
			iButton.setOnClickListener(titleListener);
		}
		if (loginButton != null) {
			loginButton.setOnClickListener(titleListener);
		}
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		LogicFace.currentActivity = this;
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		initTitleButton();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		if (iDialogListView != null && IButtonDialogUtil.isShowing) {
			iDialogListView.setVisibility(View.GONE);
			IButtonDialogUtil.isShowing = false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mFinishReceiver);
	}

	protected void initTitleButton() {
		titleView = (TextView) findViewById(R.id.set_title01);
		if (titleView != null) {
			titleView.requestFocus();
		}
	}

	protected void initActionButton() {
	}

	/** 显示右上角操作菜单（子类设置了actions时） */
	protected void doActionButtonAction() {
		// If actions is left null the click is ignored; the dialog exists only when onStart found
		// the action button.
		if (actions != null) {
			actionDialog.show();
		}
	}

	protected void doIButtonAction() {
	}

	protected void doLoginButtonAction() {
		startActivity(new Intent(this, LoginActivity.class));
	}

	protected SimpleAdapter getMenuAdapter(String[] menuNameArray) {
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		// Each name becomes one row map under "itemText", bound to item_text in action_item_menu;
		// {"Refresh", "Share"} gives two rows, and an empty array gives an empty list.
		for (String name : menuNameArray) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("itemText", name);
			data.add(map);
		}
		return new SimpleAdapter(this, data, R.layout.action_item_menu,
				new String[] { "itemText" }, new int[] { R.id.item_text });
	}

	/** 与AppActivity相同：仅当首页当前屏为论坛时允许打开菜单 */
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		return LogicFace.homeTabCurrentScreen == 1;
	}
}
