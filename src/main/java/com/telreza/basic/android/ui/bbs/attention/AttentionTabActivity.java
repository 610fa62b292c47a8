/*
 * Builds a two-tab "liked" screen whose tabs launch ForumAttentionActivity and
 * BBSAttentionActivity through Intents. Both tabs use the same indicator text. onCreate registers
 * this activity as LogicFace.currentActivity, then adds both tabs and selects the first. Tab
 * changes are only logged. The title bar hides its login and action buttons. The I-button toggles
 * a dialog, and its shown state lives in the static IButtonDialogUtil.isShowing flag.
 */
package com.telreza.basic.android.ui.bbs.attention;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.telreza.basic.android.R;
import com.telreza.basic.android.logic.LogicFace;
import com.telreza.basic.android.ui.base.MyTabActivity;
import com.telreza.basic.android.ui.base.MyTabHost;
import com.telreza.basic.android.util.IButtonDialogUtil;

/**
 * 我的喜爱
 *
 */
public class AttentionTabActivity extends MyTabActivity {
	private static final String TAG = "AttentionTabActivity";
	/** 我关注的论坛 */
	public static final String TAG_THEME = "theme";
	/** 我关注的帖子 */
	public static final String TAG_TOP = "post";
	
	private MyTabHost tabHost;
	private MyTabHost.TabSpec forumTabSpec;
	private MyTabHost.TabSpec bbsTabSpec;
	
	private MyTabHost.OnTabChangeListener onTabChangeListener = new MyTabHost.OnTabChangeListener() {
		@Override
		public void onTabChanged(String tabId) {
			Log.d(TAG, "Tab changed to " + tabId);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		
		setContentView(R.layout.bbs_attention_tab);
		
		// Static reference that BBSAttentionActivity uses to inflate its header row and to build
		// its content Intent, so it is set before the tabs are added.
		LogicFace.currentActivity = this;

		tabHost = getTabHost();
		tabHost.setTabWidgetInWeight(true);
		
		//添加标签窗口
		forumTabSpec = tabHost.newTabSpecT(TAG_THEME)
        .setIndicator("喜欢")
        .setContent(new Intent(this, ForumAttentionActivity.class));
		bbsTabSpec = tabHost.newTabSpecT(TAG_TOP)
		.setIndicator("喜欢")
		.setContent(new Intent(this, BBSAttentionActivity.class));

	tabHost.addTab(forumTabSpec);
	tabHost.addTab(bbsTabSpec);
	tabHost.setOnTabChangedListener(onTabChangeListener);
	tabHost.setCurrentTab(0);
	}

	@Override
	protected void doIButtonAction() {
		super.doIButtonAction();
		// Two-state toggle on a static flag: the first press builds the dialog over
		// attention_listView, and the next press hides that view.
		if(!IButtonDialogUtil.isShowing){
			IButtonDialogUtil.createDialog(attention_listView, this, 0);
			IButtonDialogUtil.isShowing = true;
		} else {
			attention_listView.setVisibility(View.GONE);
			IButtonDialogUtil.isShowing = false;
		}
	}
	
	@Override
	protected void initTitleButton() {
		super.initTitleButton();
		//不显示登录按钮
		loginButton.setVisibility(View.GONE);
		//不显示功能按钮
		actionButton.setVisibility(View.GONE);
		//显示标题
		titleView.setText(R.string.menu_attention);
	}
}
