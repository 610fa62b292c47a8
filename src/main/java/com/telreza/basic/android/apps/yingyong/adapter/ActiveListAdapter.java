/*
 * Binds activity summaries into RowAdapter rows with a loaded picture, a title, a time and a
 * status label.
 */
package com.telreza.basic.android.apps.yingyong.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jky.struct2.image.ImageLoader;
import com.telreza.basic.android.R;
import com.telreza.basic.android.apps.account.bean.ActiveSummary;

import java.util.ArrayList;

/**
 * 活动列表：图片、标题、时间和状态（"1" 进行中）
 */
public class ActiveListAdapter extends RowAdapter<ActiveSummary> {
	private final ImageLoader imageLoader;

	public ActiveListAdapter(Activity activity, ArrayList<ActiveSummary> items, ImageLoader imageLoader) {
		super(activity, items);
		this.imageLoader = imageLoader;
	}

	@Override
	void bind(int position, ImageView image, TextView title, TextView info, TextView right, Button button) {
		ActiveSummary active = items.get(position);
		// The image view is made visible on every bind, and the loader gets a placeholder drawable
		// to show first.
		image.setVisibility(View.VISIBLE);
		imageLoader.display(image, active.getImageUrl(), R.drawable.ic_default_img_small);
		title.setText(active.getTitle());
		info.setText(active.getTime());
		// Only status "1" reads as ongoing; any other value, null included, reads as ended.
		right.setText("1".equals(active.getStatus()) ? "火热进行中" : "活动已结束");
	}
}
