/*
 * Grid adapter over a caller-owned list of ImageSource. Each cell looks up downloaded bytes in the
 * shared LogicFace.pics map by the item's tid. Calling notifyDataSetChanged after bytes arrive
 * therefore shows the new picture.
 */
package com.telreza.basic.android.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.telreza.basic.android.R;
import com.telreza.basic.android.logic.LogicFace;

import java.util.ArrayList;

/**
 * 最新图片的网格：每项显示主题已下载的缩略图（LogicFace.pics，以tid为键），未下载时显示占位图
 */
public class ImageLoadListAdapter extends BaseAdapter {

	private final Activity activity;
	private final ArrayList<ImageSource> items;
	private final GridView gridView;

	public ImageLoadListAdapter(Activity activity, ArrayList<ImageSource> items, GridView gridView) {
		this.activity = activity;
		this.items = items;
		this.gridView = gridView;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The cell is inflated against the grid without being attached, so it gets the grid's
			// layout params while the grid adds it itself.
			convertView = activity.getLayoutInflater().inflate(R.layout.grid_item, gridView, false);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.image_item);
		Bitmap icon = Util.bytesToBimap(LogicFace.pics.get(items.get(position).tid));
		if (icon != null) {
			image.setImageBitmap(icon);
		} else {
			// The placeholder is set explicitly so a recycled cell does not keep another item's
			// picture.
			image.setImageResource(R.drawable.news_img_bg);
		}
		return convertView;
	}
}
