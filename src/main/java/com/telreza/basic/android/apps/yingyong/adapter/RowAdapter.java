/*
 * Base adapter for the yingyong list screens. Each row inflates adapter_yingyong_row only when no
 * recycled view is offered, then passes the row's image, three text views and button to the
 * subclass's bind. Before every bind, getView hides the image and the button, so a recycled row
 * never keeps a picture or button from an earlier item; a subclass shows them only when its item
 * needs them.
 */
package com.telreza.basic.android.apps.yingyong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telreza.basic.android.R;

import java.util.List;

/**
 * 应用页各列表的一行：可选的图片、标题、说明、右侧文字和按钮（adapter_yingyong_row）
 */
abstract class RowAdapter<T> extends BaseAdapter {
	protected final Context context;
	/**
	 * Held by reference as given, so changes to the caller's list appear once notifyDataSetChanged
	 * is called.
	 */
	protected final List<T> items;

	RowAdapter(Context context, List<T> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.adapter_yingyong_row, parent, false);
		ImageView image = (ImageView) view.findViewById(R.id.adapter_yingyong_row_iv);
		Button button = (Button) view.findViewById(R.id.adapter_yingyong_row_btn);
		// This reset must come before bind, because a reused view may still have these visible
		// from another row.
		image.setVisibility(View.GONE);
		button.setVisibility(View.GONE);
		bind(position, image, (TextView) view.findViewById(R.id.adapter_yingyong_row_tv_title),
				(TextView) view.findViewById(R.id.adapter_yingyong_row_tv_info),
				(TextView) view.findViewById(R.id.adapter_yingyong_row_tv_right), button);
		return view;
	}

	/** 填一行；图片和按钮默认隐藏 */
	abstract void bind(int position, ImageView image, TextView title, TextView info, TextView right, Button button);
}
