/*
 * Lists forums from the forum-list request and opens a forum's thread list on tap. It loads as
 * soon as the activity is created, adds no request parameters of its own, and parses with the
 * shared ForumDataRequest instance. Each row shows the forum name, with the introduction as its
 * second line.
 */
package com.telreza.basic.android.apps.luntan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.telreza.basic.android.adapter.TwoLineAdapter;
import com.telreza.basic.android.apps.luntan.activity.LunTanListActivity;
import com.telreza.basic.android.apps.luntan.bean.ForumDetailBean;
import com.telreza.basic.android.apps.luntan.data.ForumDataRequest;
import com.telreza.basic.android.util.ActivityUtils;
import com.jky.struct2.http.core.HttpParams;

import org.json.JSONException;

import java.util.List;

/**
 * 论坛版块；点击打开版块的帖子列表
 */
public class PlateFragment extends ForumListFragment<ForumDetailBean> {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadData();
	}

	@Override
	protected BaseAdapter createAdapter() {
		return new TwoLineAdapter<ForumDetailBean>(getActivity(), items) {
			@Override
			protected CharSequence title(ForumDetailBean item) {
				return item.forumName;
			}

			@Override
			protected CharSequence detail(ForumDetailBean item) {
				return item.introduction;
			}
		};
	}

	@Override
	protected String url() {
		return "http://app.example/zlzs/v6/med/forumlist";
	}

	@Override
	protected void putParams(HttpParams params) {
	}

	@Override
	protected List<ForumDetailBean> parse(String data) throws JSONException {
		return ForumDataRequest.getInstance().parseForums(data);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item is read from the AdapterView, and the instanceof check ignores any row whose
		// item is not a forum, including null.
		Object item = parent.getItemAtPosition(position);
		if (item instanceof ForumDetailBean) {
			// Only fid is passed, so the opened screen has to load everything else about the forum
			// itself.
			startActivity(new Intent(getActivity(), LunTanListActivity.class).putExtra("fid", ((ForumDetailBean) item).fid));
			ActivityUtils.applyTransition(getActivity());
		}
	}
}
