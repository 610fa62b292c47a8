/*
 * Lists threads through TwoLineAdapter. The title carries a prefix for digest threads, and the
 * detail line combines author, time and counts.
 */
package com.telreza.basic.android.apps.luntan.adapter;

import android.app.Activity;

import com.telreza.basic.android.adapter.TwoLineAdapter;
import com.telreza.basic.android.apps.luntan.bean.ThreadItemBean;
import com.telreza.basic.android.util.DateUtils;

import java.util.List;

/**
 * 帖子列表：标题，作者、时间和回复/查看数
 */
public class ThreadListAdapter extends TwoLineAdapter<ThreadItemBean> {

	public ThreadListAdapter(Activity activity, List<ThreadItemBean> threads) {
		super(activity, threads);
	}

	@Override
	protected CharSequence title(ThreadItemBean item) {
		return item.digest ? "[精华] " + item.title : item.title;
	}

	@Override
	protected CharSequence detail(ThreadItemBean item) {
		// Example: user "a" with 12 replies and 340 views gives "a  <formatted time>  12/340". The
		// parts are joined by two spaces, and replies come before views.
		return item.username + "  " + DateUtils.formatTime(item.date) + "  " + item.replies + "/" + item.views;
	}
}
