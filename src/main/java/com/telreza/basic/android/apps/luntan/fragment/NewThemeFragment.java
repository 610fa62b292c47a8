/*
 * Fills the forum list base class with the newest threads. It supplies the adapter, the request
 * address, the filter parameter and the parser. It loads once the activity is created unless a
 * subclass turns that off. Subclasses change the listing only through filter() and loadsAtStart().
 */
package com.telreza.basic.android.apps.luntan.fragment;

import android.os.Bundle;
import android.widget.BaseAdapter;

import com.telreza.basic.android.apps.luntan.adapter.ThreadListAdapter;
import com.telreza.basic.android.apps.luntan.bean.ThreadItemBean;
import com.telreza.basic.android.apps.luntan.data.ForumDataRequest;
import com.jky.struct2.http.core.HttpParams;

import org.json.JSONException;

import java.util.List;

/**
 * 最新主题：各版块最新发表的帖子；点击打开帖子
 */
public class NewThemeFragment extends ForumListFragment<ThreadItemBean> {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The check runs after super.onActivityCreated, so the base class has finished its own
		// setup before any load starts.
		if (loadsAtStart()) {
			loadData();
		}
	}

	protected boolean loadsAtStart() {
		return true;
	}

	/** tid：最新发表在前；digest：只有精华帖 */
	protected String filter() {
		return "tid";
	}

	@Override
	protected BaseAdapter createAdapter() {
		return new ThreadListAdapter(getActivity(), items);
	}

	@Override
	protected String url() {
		return "http://app.example/zlzs/v6/med/newthreads";
	}

	@Override
	protected void putParams(HttpParams params) {
		// filter is the only parameter added here: "tid" for this page, or "digest" in
		// DigestFragment.
		params.put("filter", filter());
	}

	@Override
	protected List<ThreadItemBean> parse(String data) throws JSONException {
		return ForumDataRequest.parseThreads(data);
	}
}
