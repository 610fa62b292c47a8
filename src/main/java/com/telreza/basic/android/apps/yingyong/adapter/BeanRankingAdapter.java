/*
 * Lists ranking users from the fourth onward. Every position is shifted by three into items. Each
 * row carries the user's uid as its tag and passes clicks to the given listener.
 */
package com.telreza.basic.android.apps.yingyong.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jky.struct2.image.ImageLoader;
import com.telreza.basic.android.R;
import com.telreza.basic.android.apps.yingyong.bean.RankingUser;

import java.util.List;

/**
 * 排行榜第四名起的用户（前三名在列表头里）；点一行交给 listener，行的 tag 是用户的 uid
 */
public class BeanRankingAdapter extends RowAdapter<RankingUser> {
	private final View.OnClickListener listener;
	private final ImageLoader imageLoader;

	public BeanRankingAdapter(Activity activity, List<RankingUser> items, View.OnClickListener listener,
			ImageLoader imageLoader) {
		super(activity, items);
		this.listener = listener;
		this.imageLoader = imageLoader;
	}

	@Override
	public int getCount() {
		// Ten users give seven rows; three or fewer give zero rather than a negative count.
		return Math.max(items.size() - 3, 0);
	}

	@Override
	public Object getItem(int position) {
		// Uses the same offset of three as bind, so row 0 is items[3].
		return items.get(position + 3);
	}

	@Override
	void bind(int position, ImageView image, TextView title, TextView info, TextView right, Button button) {
		RankingUser user = items.get(position + 3);
		View row = (View) title.getParent();
		row.setTag(user.uid);
		row.setOnClickListener(listener);
		image.setVisibility(View.VISIBLE);
		// The default picture is set first, so a row with no face link, or one still loading, does
		// not show a previous user's picture.
		image.setImageResource(R.drawable.ic_detault_doctor_big_img);
		if (!TextUtils.isEmpty(user.face)) {
			imageLoader.display(image, user.face, R.drawable.ic_detault_doctor_big_img);
		}
		title.setText(user.name);
		// Row position 0 shows rank 4.
		info.setText(context.getString(R.string.wealth_top_30_ranking, position + 4));
		right.setText(context.getString(R.string.wealth_top_30_beans_num, user.beans));
	}
}
