/*
 * Binds the replies under a question into RowAdapter rows: an author label, the content and a
 * formatted time.
 */
package com.telreza.basic.android.apps.yingyong.adapter;

import android.app.Activity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telreza.basic.android.apps.yingyong.bean.QuestionDetail;
import com.telreza.basic.android.apps.yingyong.bean.ReplyInfo;
import com.telreza.basic.android.util.CountUtils;
import com.telreza.basic.android.util.DateUtils;

import java.util.ArrayList;

/**
 * 问题下的回复：患者的追问署患者名，医生的回答署"我的回答"
 */
public class ReplyAdapter extends RowAdapter<ReplyInfo> {
	private QuestionDetail detail;

	public ReplyAdapter(Activity activity, ArrayList<ReplyInfo> items, QuestionDetail detail) {
		super(activity, items);
		this.detail = detail;
	}

	/**
	 * Later binds use the new detail for replies without a nickname; the list is not refreshed
	 * here.
	 */
	public void setDetail(QuestionDetail detail) {
		this.detail = detail;
	}

	@Override
	void bind(int position, ImageView image, TextView title, TextView info, TextView right, Button button) {
		ReplyInfo reply = items.get(position);
		// Type "2" marks the doctor's own answer. Other replies use their own nickname, or the
		// question's nickname from detail when the reply has none.
		title.setText("2".equals(reply.type) ? "我的回答" : (reply.nickname != null ? reply.nickname : detail.nickname));
		info.setText(reply.content);
		right.setText(DateUtils.formatTime(CountUtils.parseNumber(reply.time)));
	}
}
