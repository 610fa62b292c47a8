/*
 * Binds rows of a user's posts on their profile: title, content, formatted time and reply count.
 * The content line is hidden when empty. Items come from the list passed in, in its order.
 */
package com.telreza.basic.android.apps.account.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telreza.basic.android.R;
import com.telreza.basic.android.apps.account.bean.ThreadBean;
import com.telreza.basic.android.util.DateUtils;

import java.util.LinkedList;

/**
 * 个人主页的帖子列表：标题（回复时为回复的内容和所回复的帖子）、时间、回复数
 */
public class PersonalThreadAdapter extends BaseAdapter {

	private final Activity activity;
	private final LinkedList<ThreadBean> threads;

	public PersonalThreadAdapter(Activity activity, LinkedList<ThreadBean> threads) {
		this.activity = activity;
		this.threads = threads;
	}

	@Override
	public int getCount() {
		return threads.size();
	}

	@Override
	public ThreadBean getItem(int position) {
		return threads.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.adapter_personal_thread_item, parent, false);
		}
		ThreadBean thread = threads.get(position);
		TextView title = (TextView) convertView.findViewById(R.id.adapter_personal_thread_item_tv_title);
		TextView content = (TextView) convertView.findViewById(R.id.adapter_personal_thread_item_tv_content);
		title.setText(thread.title);
		content.setText(thread.content);
		// Null or empty content hides the line, so a recycled row does not keep the previous text
		// or its space.
		content.setVisibility(TextUtils.isEmpty(thread.content) ? View.GONE : View.VISIBLE);
		((TextView) convertView.findViewById(R.id.adapter_personal_thread_item_tv_time)).setText(DateUtils.formatTime(thread.date));
		((TextView) convertView.findViewById(R.id.adapter_personal_thread_item_tv_replies)).setText(String.valueOf(thread.replies));
		return convertView;
	}
}
