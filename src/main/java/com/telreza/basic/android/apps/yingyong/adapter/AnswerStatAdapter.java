/*
 * Binds patient questions into RowAdapter rows showing the title, a formatted time and whether a
 * reply exists.
 */
package com.telreza.basic.android.apps.yingyong.adapter;

import android.content.Context;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telreza.basic.android.apps.yingyong.model.AnswerItem;
import com.telreza.basic.android.util.CountUtils;
import com.telreza.basic.android.util.DateUtils;

import java.util.List;

/**
 * 患者的提问：标题、时间和是否已回复
 */
public class AnswerStatAdapter extends RowAdapter<AnswerItem> {

	public AnswerStatAdapter(Context context, List<AnswerItem> items) {
		super(context, items);
	}

	@Override
	void bind(int position, ImageView image, TextView title, TextView info, TextView right, Button button) {
		AnswerItem item = items.get(position);
		title.setText(item.title);
		// The time string goes through CountUtils.parseNumber before DateUtils formats it.
		info.setText(DateUtils.formatTime(CountUtils.parseNumber(item.time)));
		// The right column depends only on the replied flag.
		right.setText(item.replied ? "已回复" : "未回复");
	}
}
