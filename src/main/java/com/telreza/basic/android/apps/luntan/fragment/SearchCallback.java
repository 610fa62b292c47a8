/*
 * SearchHistoryFragment calls onKeywordSelected on its host activity with the tapped history
 * entry.
 */
package com.telreza.basic.android.apps.luntan.fragment;

/**
 * 搜索页面：选中一个关键词时搜索它
 */
public interface SearchCallback {
	void onKeywordSelected(String input);
}
