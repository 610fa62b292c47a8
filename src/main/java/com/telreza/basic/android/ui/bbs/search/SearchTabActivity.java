/*
 * Hosts SearchListActivity as the only tab, under a search box and button. onCreate sets the tab
 * content and wires the button. A click URL-encodes the typed text as GBK, rejects empty input
 * with a dialog, and otherwise sends the same 314 page-"0" reset followed by searchBBS that the
 * list activity uses. It also sets LogicFace.currentActivity, which the list's item clicks use to
 * get an application context.
 */
package com.telreza.basic.android.ui.bbs.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.telreza.basic.android.R;
import com.telreza.basic.android.fusion.FusionException;
import com.telreza.basic.android.logic.LogicFace;
import com.telreza.basic.android.logic.bbs.BBSSearchLogic;
import com.telreza.basic.android.ui.base.MyTabActivity;
import com.telreza.basic.android.ui.base.MyTabHost;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 搜索标签页
 * 
 */
public class SearchTabActivity extends MyTabActivity {
	
	private static final String TAG = "SearchTab";

	/**
	 * Not used in this class; only TAG_THEME is used to create the tab.
	 */
	public static final String TAG_TOP = "post";

	public static final String TAG_THEME = "theme";
	
	protected Button searchButton;
	
	protected EditText searchEdit;
	
	/**
	 * 主题tab
	 */
	private MyTabHost.TabSpec themeTabSpec;
	


	private String searchKey = "";

	/**
	 * 默认TabHost 对象
	 */
	private MyTabHost tabHost;




	
	/**
	 * tab焦点改变监听器
	 */
	private MyTabHost.OnTabChangeListener onTabChangeListener = new MyTabHost.OnTabChangeListener() {

		@Override
		public void onTabChanged(String tabId) {
			Log.d(TAG, "Tab changed to " + tabId);

		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.search);

		// Resizes the window when the soft keyboard opens, so the tab content is not hidden behind
		// it.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// SearchListActivity's item clicks build their Intent from this activity's application
		// context.
		LogicFace.currentActivity = this;
		tabHost = this.getTabHost();

		// 主题帖子
		tabHost.setTabWidgetInWeight(false);
		// 热帖主题
		themeTabSpec = tabHost.newTabSpecT(TAG_THEME).setIndicator(
				getResources().getString(R.string.bbs_list_theme)).setContent(
				new Intent(this, SearchListActivity.class));
		tabHost.addTab(themeTabSpec);

		tabHost.setOnTabChangedListener(onTabChangeListener);
		// Shows the single theme tab, which starts SearchListActivity.
		tabHost.setCurrentTab(0);
		
		searchEdit = (EditText)findViewById(R.id.textView_search);
		searchButton = (Button)findViewById(R.id.button_search);
		searchButton.setOnClickListener(titleLisnter);
	}
	
	private TitleOnClickLisnter titleLisnter = new TitleOnClickLisnter();
	
	class TitleOnClickLisnter implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			if (v.getId()==searchButton.getId()) {
				searchKey = searchEdit.getText().toString();
				/** 搜索内容url编码 */
				try {
					searchKey = URLEncoder.encode(searchKey, "GBK");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				Log.d("SearchTabActivity====searchKey===>>", "123"+searchKey.trim()+"456");
				// The check uses the encoded text, so input that is not empty before encoding
				// passes it. Unlike the list activity, this path has no in-flight guard.
				if("".equals(searchKey.trim())) {
					FusionException.showDialog(SearchTabActivity.this, R.string.input_search_content);
					/** 获取焦点 */
					searchEdit.requestFocus();
				}else {
					/** 隐藏软键盘 */
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				    // The tapped view's token is used, since getCurrentFocus() can return null when no
				    // view has focus.
				    imm.hideSoftInputFromWindow(
				                    v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					// The reset goes to the handler held by BBSSearchLogic, so the tab's list
					// clears itself before the page-0 search is requested.
					BBSSearchLogic.getInstance().searchHandler.dispatchMessage(BBSSearchLogic.getInstance().searchHandler.obtainMessage(314,"0"));
					BBSSearchLogic.getInstance().searchBBS(searchKey,false,0,0);
				}
			}
		}
	};
	
	
	@Override
	protected void initTitleButton() {
		super.initTitleButton();
		titleView.setText(R.string.menu_search);
	}
}
