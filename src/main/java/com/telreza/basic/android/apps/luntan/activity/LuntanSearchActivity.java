/*
 * Forum search screen that keeps a search-history fragment and a result fragment in two containers
 * and swaps between them by visibility. The search button and history picks both go to
 * performSearch. performSearch cuts the keyword down, shows the result container, and clears old
 * results when the keyword changes. Only searches typed by the user are written to the stored
 * history and to the history fragment. The current keyword is kept in this activity and exposed
 * through getKeyword.
 */
package com.telreza.basic.android.apps.luntan.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.telreza.basic.android.BaseZlzsFragmentActivity;
import com.telreza.basic.android.R;
import com.telreza.basic.android.apps.luntan.fragment.SearchCallback;
import com.telreza.basic.android.apps.luntan.fragment.SearchHistoryFragment;
import com.telreza.basic.android.apps.luntan.fragment.SearchResultFragment;
import com.telreza.basic.android.apps.yingyong.db.FavoriteManager;
import com.telreza.basic.android.util.AppUtils;

/**
 * 搜索
 */
public class LuntanSearchActivity extends BaseZlzsFragmentActivity implements
		SearchCallback {
	/* 搜索关键词 */
	private EditText keywordsInput = null;
	/* 当前输入框关键词 */
	private String keyword = "";
	/* 两个fragment需要手动管理显示隐藏状态 */
	private ViewGroup homeContainer = null;
	/**
	 * Both containers stay attached the whole time; only their visibility decides which fragment
	 * is seen.
	 */
	private ViewGroup resultContainer = null;
	/* 历史搜索子页面 */
	private SearchHistoryFragment historyFragment = null;
	/* 搜索结果子页面 */
	private SearchResultFragment resultFragment = null;
	/* 历史搜索数据 */
	private FavoriteManager searchHistory = null;
	
	@Override
	public final void onInitView() {
		super.onInitView();
		
		searchHistory = FavoriteManager.getInstance(this);
	}
	
	@Override
	public final void onInitData() {
		super.onInitData();
		
		// title
		titleText.setText(R.string.search);
		leftButton.setBackgroundResource(R.drawable.selector_title_back);
		rightButton.setVisibility(View.GONE);
	}
	
	@Override
	public final void onLoadData() {
		super.onLoadData();
		
		keywordsInput = (EditText) findViewById(R.id.view_search_etv_keywords);
		keywordsInput.setHint(R.string.luntan_search_hint);
		findViewById(R.id.view_search_btn_search).setOnClickListener(this);
		
		homeContainer = (ViewGroup) findViewById(R.id.activity_luntan_search_container_1);
		resultContainer = (ViewGroup) findViewById(R.id.activity_luntan_search_container_2);
		
		historyFragment = new SearchHistoryFragment();
		resultFragment = new SearchResultFragment();
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.add(R.id.activity_luntan_search_container_1,
				historyFragment);
		transaction.add(R.id.activity_luntan_search_container_2,
				resultFragment);
		// Both fragments are added in one transaction at start-up, so later searches only toggle
		// visibility and never replace fragments.
		transaction.commit();
	}
	
	@Override
	public final void exitApp() {
		// Back from the results goes back to the history view; only from the history view does it
		// leave the screen.
		if (resultContainer.getVisibility() == View.VISIBLE) {
			homeContainer.setVisibility(View.VISIBLE);
			resultContainer.setVisibility(View.GONE);
		} else {
			super.exitApp();
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		final int id = v.getId();
		
		if (id == R.id.title_btn_left) {
			// The title back button calls the parent's exitApp directly, so it leaves the screen
			// even while results are shown.
			super.exitApp();
		} else if (id == R.id.view_search_btn_search) {
			final String input = keywordsInput.getText().toString().trim();
			performSearch(input, true);
		}
	}
	
	@Override
	public final void onKeywordSelected(String input) {
		keywordsInput.setText(input);
		// Passing false keeps a keyword picked from history from being written to history again.
		performSearch(input, false);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.activity_luntan_search_layout);
		onLoadData();
	}
	
	public final String getKeyword() {
		return keyword;
	}
	
	/**
	 * 搜索
	 */
	private void performSearch(final String input, boolean historyLog) {
		if (TextUtils.isEmpty(input) || input.length() <= 0) {
			showSearchEmptyToast();
			return;
		}
		
		// 关键词最多保留 15 个字符
		String inputStr = input;
		// Keywords are cut to their first 15 characters, so a 20-character input is searched and
		// stored as its first 15 characters.
		if (inputStr.length() > 15) {
			inputStr = inputStr.substring(0, 15);
		}
		AppUtils.hideSoftInput(LuntanSearchActivity.this);
		
		if (homeContainer.getVisibility() == View.VISIBLE) {
			homeContainer.setVisibility(View.GONE);
			resultContainer.setVisibility(View.VISIBLE);
		}
		
		// Results are cleared only when the keyword really changes; searching the same keyword
		// again keeps the current results.
		if (!keyword.equals(inputStr)) {
			keyword = inputStr;
			resultFragment.clearResults();
		}
		
		if (historyLog) {
			// The stored history and the history fragment's list are updated together so the two
			// stay the same.
			searchHistory.add(inputStr, 14);
			historyFragment.addHistory(inputStr);
		}
	}
	
}
