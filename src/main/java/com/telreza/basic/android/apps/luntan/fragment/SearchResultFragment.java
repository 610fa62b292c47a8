/*
 * Shows forum threads that match the search screen's keyword. url and putParams build the request
 * for ForumListFragment, and parse turns the reply into ThreadItemBean rows for ThreadListAdapter.
 */
package com.telreza.basic.android.apps.luntan.fragment;

import android.widget.BaseAdapter;

import com.telreza.basic.android.apps.luntan.activity.LuntanSearchActivity;
import com.telreza.basic.android.apps.luntan.adapter.ThreadListAdapter;
import com.telreza.basic.android.apps.luntan.bean.ThreadItemBean;
import com.telreza.basic.android.apps.luntan.data.ForumDataRequest;
import com.telreza.basic.android.common.UserSession;
import com.jky.struct2.http.core.HttpParams;

import org.json.JSONException;

import java.util.List;

/**
 * 论坛搜索结果：标题含搜索页关键词的帖子
 */
public class SearchResultFragment extends ForumListFragment<ThreadItemBean> {

	/** 清空结果，按搜索页现在的关键词重新搜索 */
	public final void clearResults() {
		// The list is emptied and the adapter notified before reloading, so old results disappear
		// while the new request runs.
		items.clear();
		adapter.notifyDataSetChanged();
		loadData();
	}

	@Override
	protected BaseAdapter createAdapter() {
		return new ThreadListAdapter(getActivity(), items);
	}

	@Override
	protected String url() {
		return "http://app.example/zlzs/v6/med/search";
	}

	@Override
	protected void putParams(HttpParams params) {
		params.put("uid", UserSession.getUid(getActivity()));
		// The host must be LuntanSearchActivity, or this cast throws ClassCastException.
		params.put("word", ((LuntanSearchActivity) getActivity()).getKeyword());
	}

	@Override
	protected List<ThreadItemBean> parse(String data) throws JSONException {
		return ForumDataRequest.parseThreads(data);
	}
}
