/*
 * Base for lists whose rows show a title, an optional detail line and an optional small image.
 * getView recycles rows and asks the subclass for the title, the detail and the image through
 * title, detail and showImage.
 */
package com.telreza.basic.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telreza.basic.android.R;

import java.util.List;

/**
 * 每行一个标题和一行说明（可带一张小图）的列表适配器，数据源与页面共用
 */
public abstract class TwoLineAdapter<T> extends BaseAdapter {
	protected final Context context;
	protected final List<T> items;

	public TwoLineAdapter(Context context, List<T> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when none is offered for reuse; all three parts are then set on
		// every call.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_two_line_item, parent, false);
		}
		T item = getItem(position);
		((TextView) convertView.findViewById(R.id.adapter_two_line_item_tv_title)).setText(title(item));
		TextView detailText = (TextView) convertView.findViewById(R.id.adapter_two_line_item_tv_detail);
		CharSequence detail = detail(item);
		detailText.setText(detail);
		// Only null hides the line; an empty string keeps it visible with no text.
		detailText.setVisibility(detail == null ? View.GONE : View.VISIBLE);
		// Called on every bind with a possibly reused view, so an override must set the image's
		// visibility itself.
		showImage((ImageView) convertView.findViewById(R.id.adapter_two_line_item_iv), item);
		return convertView;
	}

	/**
	 * Called on every bind; the result is set as the title text.
	 */
	protected abstract CharSequence title(T item);

	/** 说明行，null 时不显示 */
	protected abstract CharSequence detail(T item);

	/** 行首的小图，默认不显示 */
	protected void showImage(ImageView view, T item) {
		// Default hides the image so it takes no space.
		view.setVisibility(View.GONE);
	}
}
