/*
 * Splits a text body at start and end tags into alternating text views and image views, appended
 * to a LinearLayout. Image names are resolved against a directory derived from the data set path.
 * Each distinct image path is recorded once in imageUrls, and its index becomes the image view's
 * tag so a click handler can find the image in that list. imageUrls keeps growing across all
 * addContentViews calls on one instance.
 */
package com.telreza.basic.android.apps.yingyong;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jky.struct2.image.ImageLoader;
import com.jky.struct2.image.ImageLoaderManager;
import com.telreza.basic.android.R;
import com.telreza.basic.android.util.AppUtils;

import java.util.ArrayList;

/**
 * 手册和文档正文的显示：正文里 startTag 与 endTag 之间是图片文件名，图片在数据集文件旁与它同名的目录里
 * （zlzs_applica_11.db 的图片在 zlzs_applica_11/ 下）。文字和图片依次加到布局里，图片的 tag 是它在
 * getImageUrls 里的位置。
 */
public class ContentImageList {
	private final Activity activity;
	private final LayoutInflater inflater;
	private final View.OnClickListener listener;
	private final String imageDir;
	private final ArrayList<String> imageUrls = new ArrayList<String>();
	private final ImageLoader imageLoader;

	public ContentImageList(Activity activity, LayoutInflater inflater, View.OnClickListener listener, String dbPath) {
		this.activity = activity;
		this.inflater = inflater;
		this.listener = listener;
		int dot = dbPath == null ? -1 : dbPath.lastIndexOf('.');
		// Drops the extension after the last dot, so "/data/zlzs_applica_11.db" gives
		// "/data/zlzs_applica_11/"; a path with no dot keeps its full text before the slash.
		imageDir = (dot < 0 ? String.valueOf(dbPath) : dbPath.substring(0, dot)) + "/";
		imageLoader = ImageLoaderManager.getInstance(activity.getApplicationContext()).getLoader("img_local");
	}

	public ArrayList<String> getImageUrls() {
		return imageUrls;
	}

	public void addContentViews(LinearLayout layout, String content, String startTag, String endTag, boolean clickable) {
		int from = 0;
		while (from < content.length()) {
			int start = content.indexOf(startTag, from);
			// The end tag is searched for only after the start tag, so an end tag that appears
			// earlier is ignored.
			int end = start < 0 ? -1 : content.indexOf(endTag, start + startTag.length());
			// If there is no start tag, or a start tag is never closed, parsing stops and the rest
			// is shown as text, tags included.
			if (end < 0) {
				addText(layout, content.substring(from));
				break;
			}
			addText(layout, content.substring(from, start));
			addImage(layout, content.substring(start + startTag.length(), end).trim(), clickable);
			// Trace for "A<img>p.png</img>B": text "A", then image "p.png", then from points at
			// "B", which the next pass adds as text.
			from = end + endTag.length();
		}
	}

	private void addText(LinearLayout layout, String text) {
		// Pieces that are only whitespace, such as the gap between two images, add no view.
		if (TextUtils.isEmpty(text.trim())) {
			return;
		}
		TextView view = (TextView) inflater.inflate(R.layout.view_yingyong_content_text, layout, false);
		view.setTextSize(AppUtils.getTextSize(activity));
		view.setText(text.trim());
		layout.addView(view);
	}

	private void addImage(LinearLayout layout, String name, boolean clickable) {
		String path = imageDir + name;
		// An image met again reuses its first index, so tags stay the same when content is
		// rendered again.
		int position = imageUrls.indexOf(path);
		if (position < 0) {
			position = imageUrls.size();
			imageUrls.add(path);
		}
		ImageView view = (ImageView) inflater.inflate(R.layout.view_yingyong_content_image, layout, false);
		view.setTag(position);
		if (clickable) {
			view.setOnClickListener(listener);
		}
		imageLoader.display(view, path);
		layout.addView(view);
	}
}
