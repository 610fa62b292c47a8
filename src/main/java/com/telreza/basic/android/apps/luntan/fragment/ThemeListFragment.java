/*
 * Lists the current user's own threads from the mythreads endpoint and starts loading once the
 * activity exists. The anonymous TwoLineAdapter calls itemTitle and itemDetail, and type()
 * supplies the request's type value. Subclasses change the row text and the kind of list by
 * overriding these hooks alone.
 */
package com.telreza.basic.android.apps.luntan.fragment;

import android.os.Bundle;
import android.widget.BaseAdapter;

import com.telreza.basic.android.adapter.TwoLineAdapter;
import com.telreza.basic.android.apps.account.bean.ThreadBean;
import com.telreza.basic.android.apps.account.parser.ActiveDataParser;
import com.telreza.basic.android.common.UserSession;
import com.telreza.basic.android.util.DateUtils;
import com.jky.struct2.http.core.HttpParams;

import org.json.JSONException;

import java.util.List;

/**
 * 当前用户的主题列表；参数 "type" 为 "build"（发的帖）或 "focus"（收藏的帖），默认 "build"
 */
public class ThemeListFragment extends ForumListFragment<ThreadBean> {

	public static ThemeListFragment newInstance(Bundle args) {
		ThemeListFragment fragment = new ThemeListFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loading starts only after the activity is created, because putParams reads the user id
		// through getActivity().
		loadData();
	}

	@Override
	protected BaseAdapter createAdapter() {
		return new TwoLineAdapter<ThreadBean>(getActivity(), items) {
			@Override
			protected CharSequence title(ThreadBean item) {
				return itemTitle(item);
			}

			@Override
			protected CharSequence detail(ThreadBean item) {
				return itemDetail(item);
			}
		};
	}

	protected CharSequence itemTitle(ThreadBean item) {
		return item.title;
	}

	protected CharSequence itemDetail(ThreadBean item) {
		return DateUtils.formatTime(item.date) + "  " + item.replies;
	}

	protected String type() {
		// Falls back to "build" both when no arguments were set and when the Bundle has no "type".
		return getArguments() == null ? "build" : getArguments().getString("type", "build");
	}

	@Override
	protected String url() {
		return "http://api.example/zlzs/v6/med/mythreads";
	}

	@Override
	protected void putParams(HttpParams params) {
		String uid = UserSession.getUid(getActivity());
		params.put("uid", uid);
		// The same user id is sent as both uid and fid.
		params.put("fid", uid);
		params.put("type", type());
	}

	@Override
	protected List<ThreadBean> parse(String data) throws JSONException {
		return ActiveDataParser.parseThreads(data);
	}
}
