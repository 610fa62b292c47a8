/*
 * Binds activity detail items into RowAdapter rows, giving section headings a background color and
 * showing content only for ordinary items.
 */
package com.telreza.basic.android.apps.yingyong.adapter;

import android.app.Activity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telreza.basic.android.R;
import com.telreza.basic.android.apps.account.bean.ActiveInfoItem;

import java.util.ArrayList;

/**
 * 活动详情的各段：分段标题（获奖名单、活动详情）与其下的条目
 */
public class ActiveDetailAdapter extends RowAdapter<ActiveInfoItem> {

	public ActiveDetailAdapter(Activity activity, ArrayList<ActiveInfoItem> items) {
		super(activity, items);
	}

	@Override
	void bind(int position, ImageView image, TextView title, TextView info, TextView right, Button button) {
		ActiveInfoItem item = items.get(position);
		((android.view.View) title.getParent().getParent()).setBackgroundResource(
				item.isSection() ? R.color.yingyong_section_bg : android.R.color.transparent);
		title.setText(item.getTitle());
		// Section headings show no content, and no row shows right-hand text.
		info.setText(item.isSection() ? "" : item.getContent());
		right.setText("");
	}
}
