/*
 * Reuses ThemeListFragment's request with type "comment" and the comment-thread parser. Each row
 * shows the reply text first, then its time and the thread title.
 */
package com.telreza.basic.android.apps.luntan.fragment;

import com.telreza.basic.android.apps.account.bean.ThreadBean;
import com.telreza.basic.android.apps.account.parser.ActiveDataParser;
import com.telreza.basic.android.util.DateUtils;

import org.json.JSONException;

import java.util.List;

/**
 * 当前用户的回复，每条带所回复的主题
 */
public class ThemeCommentFragment extends ThemeListFragment {

	@Override
	protected CharSequence itemTitle(ThreadBean item) {
		return item.content;
	}

	@Override
	protected CharSequence itemDetail(ThreadBean item) {
		return DateUtils.formatTime(item.date) + "  " + item.title;
	}

	@Override
	protected String type() {
		// This override takes the place of the "type" argument, so any value in the Bundle is not
		// used here.
		return "comment";
	}

	@Override
	protected List<ThreadBean> parse(String data) throws JSONException {
		return ActiveDataParser.parseCommentThreads(data);
	}
}
