/*
 * Adapter over a caller-owned list of ImageBean, read live, so changes show after
 * notifyDataSetChanged. Each item is one ImageView that fills the gallery and shows the bean's
 * bitmap.
 */
package com.telreza.basic.android.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.telreza.basic.android.apps.news.bean.ImageBean;

import java.util.List;

/**
 * 新闻图集：每项显示ImageBean中已加载的图片
 */
public class GalleryImageAdapter extends BaseAdapter {

	private final Activity activity;
	private final List<ImageBean> list;

	public GalleryImageAdapter(Activity activity, List<ImageBean> list) {
		this.activity = activity;
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused only when it is an ImageView; anything else is replaced by a
		// new one.
		ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(activity);
		image.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// A null bitmap clears the view, so a reused view does not keep the previous item's image.
		image.setImageBitmap(list.get(position).bitmap);
		return image;
	}
}
