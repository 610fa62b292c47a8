/*
 * Shows search history read from FavoriteManager under HISTORY_TYPE, newest first. A tapped
 * keyword is forwarded to the host activity, which must implement SearchCallback. addHistory edits
 * the same list object that was given to the adapter, then notifies the adapter.
 */
package com.telreza.basic.android.apps.luntan.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telreza.basic.android.adapter.TwoLineAdapter;
import com.telreza.basic.android.apps.yingyong.db.FavoriteManager;

import java.util.List;

/**
 * 论坛搜索历史，最近的在前；点一条即搜索它
 */
public class SearchHistoryFragment extends Fragment implements AdapterView.OnItemClickListener {
	/** 论坛搜索历史在 FavoriteManager 里的类型 */
	static final int HISTORY_TYPE = 14;
	private List<String> history;
	private TwoLineAdapter<String> adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		history = FavoriteManager.getInstance(getActivity()).getHistory(HISTORY_TYPE, "");
		adapter = new TwoLineAdapter<String>(getActivity(), history) {
			@Override
			protected CharSequence title(String item) {
				return item;
			}

			@Override
			protected CharSequence detail(String item) {
				return null;
			}
		};
		ListView listView = new ListView(getActivity());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		return listView;
	}

	/** 把刚搜索的关键词放到最前 */
	public final void addHistory(String keyword) {
		// Removing before inserting keeps keywords unique: searching an existing "abc" again moves
		// it to the front instead of adding a second copy. This call needs onCreateView to have
		// run, since history and adapter are set there.
		history.remove(keyword);
		history.add(0, keyword);
		adapter.notifyDataSetChanged();
	}

	/**
	 * The cast below throws ClassCastException if the host activity does not implement
	 * SearchCallback.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		((SearchCallback) getActivity()).onKeywordSelected(history.get(position));
	}
}
