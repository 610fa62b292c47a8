/*
 * Ties an EditText to a drop-down of past keywords stored by FavoriteManager under the current
 * searchType. afterTextChanged calls search while history is enabled; search reloads the adapter
 * and setVisible shows or hides the popup. saveHistory records keywords under the same searchType.
 * A tapped suggestion is written into the box under the filling guard, so no new lookup fires, and
 * is then passed to IndexSearchListener.onSearch. showSuggestions, saveKeyword and dismiss simply
 * forward to search, saveHistory and hideResults.
 */
package com.telreza.basic.android.apps.yingyong.util;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.telreza.basic.android.apps.yingyong.db.FavoriteManager;
import com.telreza.basic.android.view.InnerListView;

import java.util.ArrayList;

/**
 * 搜索框下的历史关键词提示：按搜索类型（如药品 9 到 12、文档 13）存取 FavoriteManager 的搜索历史，
 * 在输入框下弹出含输入文字的历史关键词，点一条即填入输入框并交给 IndexSearchListener 搜索
 */
public class SearchHelper implements TextWatcher, View.OnFocusChangeListener, AdapterView.OnItemClickListener {

	/** 历史关键词列表 */
	public ListView listView;

	private final Activity activity;
	private final EditText input;
	private final IndexSearchListener listener;
	/**
	 * searchType is not final, so setSearchType switches which history bucket later lookups and
	 * saves use.
	 */
	private int searchType;
	private final ArrayAdapter<String> adapter;
	private final PopupWindow popup;
	private LinearLayout emptyView;
	/** 输入时自动提示历史 */
	private boolean historyEnabled;
	/** 正在把选中的关键词填入输入框 */
	private boolean filling;

	public SearchHelper(Activity activity, EditText input, IndexSearchListener listener, int searchType) {
		this.activity = activity;
		this.input = input;
		this.listener = listener;
		this.searchType = searchType;
		adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new ArrayList<String>());
		InnerListView list = new InnerListView(activity, null);
		list.useFixedHeight();
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		// The list starts hidden; setVisible toggles it together with the popup.
		list.setVisibility(View.GONE);
		listView = list;
		popup = new PopupWindow(listView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// INPUT_METHOD_NEEDED lets the popup sit beside the soft keyboard that typing into the box
		// needs.
		popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		input.addTextChangedListener(this);
		input.setOnFocusChangeListener(this);
	}

	public void setSearchType(int searchType) {
		this.searchType = searchType;
	}

	public void setHistoryEnabled(boolean enabled) {
		historyEnabled = enabled;
	}

	public void setEmptyView(LinearLayout emptyView) {
		this.emptyView = emptyView;
	}

	/** 显示或隐藏历史列表 */
	public void setVisible(boolean visible) {
		if (visible) {
			listView.setVisibility(View.VISIBLE);
			// The popup is shown only when the input is attached to a window and the activity is
			// not finishing, because the drop-down anchors to the input's window.
			if (!popup.isShowing() && input.getWindowToken() != null && !activity.isFinishing()) {
				popup.showAsDropDown(input);
			}
		} else {
			listView.setVisibility(View.GONE);
			popup.dismiss();
		}
	}

	/** 列出当前类型里含 keyword 的历史关键词，没有时收起列表 */
	public void search(String keyword) {
		adapter.clear();
		// The adapter is cleared first, so only matches for this keyword remain; an empty result
		// hides the popup through setVisible.
		adapter.addAll(FavoriteManager.getInstance(activity).getHistory(searchType, keyword));
		setVisible(adapter.getCount() > 0);
	}

	public void showSuggestions(String keyword) {
		search(keyword);
	}

	/** 记下当前类型的一次搜索；空的关键词不记 */
	public void saveHistory(String keyword) {
		// The keyword is trimmed before saving, and null or blank input is skipped.
		if (keyword != null && keyword.trim().length() > 0) {
			FavoriteManager.getInstance(activity).add(keyword.trim(), searchType);
		}
	}

	public void saveKeyword(String keyword) {
		saveHistory(keyword);
	}

	public void hideResults() {
		setVisible(false);
	}

	public void dismiss() {
		hideResults();
	}

	/** 清空并收起历史列表，隐藏页面的无结果提示 */
	public void reset() {
		adapter.clear();
		hideResults();
		if (emptyView != null) {
			emptyView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String keyword = adapter.getItem(position);
		// filling is raised around setText, so afterTextChanged does not start a second lookup for
		// the picked keyword.
		filling = true;
		input.setText(keyword);
		// This puts the cursor at the end of the inserted text.
		input.setSelection(keyword.length());
		filling = false;
		hideResults();
		listener.onSearch(keyword);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (!hasFocus) {
			hideResults();
		}
		// The listener is told about every focus change; losing focus also hides the suggestions.
		listener.onSearchFocusChanged(hasFocus);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// This does nothing until setHistoryEnabled(true) is called, and nothing while a picked
		// keyword is being filled in.
		if (historyEnabled && !filling) {
			search(s.toString());
		}
	}
}
