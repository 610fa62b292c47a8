/*
 * Receives SearchHelper's picked-keyword searches and the search box's focus changes.
 */
package com.telreza.basic.android.apps.yingyong.util;

/**
 * SearchHelper 的回调：选中一条历史关键词时按它搜索，搜索框焦点变化时通知页面
 */
public interface IndexSearchListener {

	void onSearch(String keyword);

	void onSearchFocusChanged(boolean hasFocus);
}
