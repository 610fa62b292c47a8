/*
 * Builds a three-tab profile screen: base info, threads and BBS list. Each tab's content is an
 * Intent to its activity carrying the same "uid" extra. A missing uid means the viewer's own
 * profile and switches the indicators to the "my" titles. If there is no uid extra and
 * FusionField.uid is empty, a toast is shown and the activity finishes. The first tab opens
 * initially, and tab changes are only logged.
 */
package com.telreza.basic.android.ui.bbs.user;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.telreza.basic.android.R;
import com.telreza.basic.android.fusion.FusionField;
import com.telreza.basic.android.logic.LogicFace;
import com.telreza.basic.android.ui.base.MyTabActivity;
import com.telreza.basic.android.ui.base.MyTabHost;

public class UserTab extends MyTabActivity {
	private final String TAG = "--UserTab--";

	private MyTabHost tabHost;

	public static final String TAG_BASEINFO = "base_info";
	public static final String TAG_THREADS = "threads";
	public static final String TAG_BBSINFO = "bbs_info";
	public static final String DEFAULT_PAGE = "defaultPage";
	private MyTabHost.TabSpec baseInfo;
	private MyTabHost.TabSpec threads;
	private MyTabHost.TabSpec bbsInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature only takes effect before setContentView, so this order matters.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.bbs_userinfo_tab);

		String uid = getIntent().getStringExtra("uid");

		// no uid means the current user's own info is shown
		boolean self = uid == null;

		tabHost = getTabHost();
		tabHost.setBackgroundColor(R.color.white);

		baseInfo = tabHost.newTabSpecT(TAG_BASEINFO);
		threads = tabHost.newTabSpecT(TAG_THREADS);
		bbsInfo = tabHost.newTabSpecT(TAG_BBSINFO);

		baseInfo.setIndicator(getResources().getText(
				R.string.user_baseinfo_title));
		Intent baseinfo = new Intent(this, UserInfoActivity.class);
		// uid may be null here and is passed on unchanged.
		baseinfo.putExtra("uid", uid);
		baseInfo.setContent(baseinfo);
		tabHost.addTab(baseInfo);

		if (self) {
			threads.setIndicator(getResources().getText(
					R.string.user_mythreads_title));
		} else {
			threads.setIndicator(getResources().getText(
					R.string.user_threads_title));
		}
		Intent thr = new Intent(this, UserThreadsActivity.class);
		// finish() does not return from onCreate, so the remaining tabs are still built before the
		// activity closes.
		if (uid == null
				&& (FusionField.uid == null || FusionField.uid.equals(""))) {
			LogicFace.getInstance().showToast(R.string.user_not_activated);
			this.finish();
		}
		thr.putExtra("uid", uid);
		threads.setContent(thr);
		tabHost.addTab(threads);

		if (self) {
			bbsInfo.setIndicator(getResources().getText(
					R.string.user_mybbs_title));
		} else {
			bbsInfo.setIndicator(getResources().getText(
					R.string.user_bbs_title));
		}
		Intent bbs = new Intent(this, UserBBSListActivity.class);
		bbs.putExtra("uid", uid);
		bbsInfo.setContent(bbs);
		tabHost.addTab(bbsInfo);

		tabHost.setOnTabChangedListener(onTabChangeListener);
		// Always opens on the base info tab.
		tabHost.setCurrentTab(0);
	}

	private MyTabHost.OnTabChangeListener onTabChangeListener = new MyTabHost.OnTabChangeListener() {
		@Override
		public void onTabChanged(String tabId) {
			Log.d(TAG, "Tab changed to " + tabId);
		}
	};

	/**
	 * actionButton, iButton, loginButton and titleView come from MyTabActivity; this screen hides
	 * the three buttons and only sets the title.
	 */
	@Override
	protected void initTitleButton() {
		super.initTitleButton();
		actionButton.setVisibility(View.GONE);
		iButton.setVisibility(View.GONE);
		loginButton.setVisibility(View.GONE);
		titleView.setText(R.string.user_info_title);
	}

}
