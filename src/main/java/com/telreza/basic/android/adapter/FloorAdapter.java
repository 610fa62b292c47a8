/*
 * Binds the floors of a detail page, such as a case or a post, into list rows. The subclass turns
 * each item into a Floor through floorOf, and getView fills the shared row layout from it: avatar,
 * name, floor number, time and source, content, support count, and a row of square image
 * thumbnails. Collect and share, and the title, show only on floor 1. Clicks on the buttons in
 * BUTTONS reach onClick, which reads the row position from the view's tag. Image taps carry both
 * row and image index through ImageClickListener.
 */
package com.telreza.basic.android.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telreza.basic.android.R;
import com.telreza.basic.android.apps.news.bean.ImageBean;
import com.telreza.basic.android.util.DateUtils;
import com.jky.struct2.image.ImageLoader;
import com.jky.struct2.image.ImageLoaderManager;

import java.util.List;

/**
 * 详情页的楼层列表（病例、帖子）：作者、楼层、时间、内容和图片；第1层另有标题、收藏和分享。
 * 头像、按钮和"更多"的点击交给 ListItemCallback.onItemChildClick，图片的点击交给 onImageClick
 */
public abstract class FloorAdapter<T> extends BaseAdapter implements View.OnClickListener {
	/**
	 * Every view in this list gets the row position as its tag and this adapter as its click
	 * listener on each bind, so onClick can tell which row was tapped.
	 */
	private static final int[] BUTTONS = { R.id.adapter_common_luntan_page_detail_header_iv,
			R.id.adapter_common_luntan_page_detail_more_tv, R.id.adapter_common_luntan_page_detail_support_btn,
			R.id.adapter_common_luntan_page_detail_reply_btn, R.id.adapter_common_luntan_page_detail_collect_btn,
			R.id.adapter_common_luntan_page_detail_share_btn };
	private final Activity activity;
	private final List<T> items;
	private final ListItemCallback callback;
	/**
	 * Side of each square thumbnail: a quarter of the screen width given to the constructor, e.g.
	 * 1080 px wide gives 270 px.
	 */
	private final int imageSize;
	/**
	 * One loader, taken from ImageLoaderManager by name, serves both avatars and thumbnails.
	 */
	private final ImageLoader imageLoader;

	/** 一层要显示的内容 */
	public static final class Floor {
		/**
		 * Plain values read by getView only; the subclass builds one per item.
		 */
		final String avatar, name, from, title, content, support;
		final int floor;
		final long date;
		final boolean collected;
		final List<ImageBean> images;

		/** collected 为 "1" 时已收藏 */
		public Floor(String avatar, String name, String from, String title, String content, String support, int floor,
				long date, String collected, List<ImageBean> images) {
			this.avatar = avatar;
			this.name = name;
			this.from = from;
			this.title = title;
			this.content = content;
			this.support = support;
			this.floor = floor;
			this.date = date;
			// Only the exact string "1" counts as collected; null or any other value gives false.
			this.collected = "1".equals(collected);
			this.images = images;
		}
	}

	public FloorAdapter(Activity activity, List<T> items, ListItemCallback callback, int screenWidth) {
		this.activity = activity;
		this.items = items;
		this.callback = callback;
		this.imageSize = screenWidth / 4;
		this.imageLoader = ImageLoaderManager.getInstance(activity).getLoader("img_small");
	}

	/**
	 * Called on every bind, so it should be cheap.
	 */
	protected abstract Floor floorOf(T item);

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
		// There is no holder here: each bind looks up every child view again with findViewById.
		View row = convertView != null ? convertView
				: LayoutInflater.from(activity).inflate(R.layout.adapter_common_luntan_page_detail, parent, false);
		Floor floor = floorOf(getItem(position));
		ImageView avatar = (ImageView) row.findViewById(R.id.adapter_common_luntan_page_detail_header_iv);
		// The default avatar is set first, so a reused row does not keep the previous floor's face
		// until the loader delivers.
		avatar.setImageResource(R.drawable.ic_detault_doctor_small_img);
		imageLoader.display(avatar, floor.avatar);
		text(row, R.id.adapter_common_luntan_page_detail_name_tv, floor.name);
		// Shown as the number followed by 楼, e.g. floor 3 gives "3楼".
		text(row, R.id.adapter_common_luntan_page_detail_floor_tv, floor.floor + "楼");
		// Formatted time, two spaces, then the source text.
		text(row, R.id.adapter_common_luntan_page_detail_time_tv, DateUtils.formatTime(floor.date) + "  " + floor.from);
		TextView title = text(row, R.id.adapter_common_luntan_page_detail_title_tv, floor.title);
		// Hidden on every floor but the first, and on floor 1 too when the title is null or empty.
		title.setVisibility(floor.floor == 1 && !TextUtils.isEmpty(floor.title) ? View.VISIBLE : View.GONE);
		text(row, R.id.adapter_common_luntan_page_detail_content_tv, floor.content);
		// Label plus the count in brackets, e.g. support "12" shows as the string's text followed
		// by "(12)".
		text(row, R.id.adapter_common_luntan_page_detail_support_btn, activity.getString(R.string.support) + "(" + floor.support + ")");
		text(row, R.id.adapter_common_luntan_page_detail_collect_btn,
				activity.getString(floor.collected ? R.string.collect_cancel : R.string.collect));
		// Tags are reset on every bind because the row may have shown a different position before.
		for (int id : BUTTONS) {
			View button = row.findViewById(id);
			button.setTag(position);
			button.setOnClickListener(this);
		}
		// Collect and share appear only on floor 1, though their listeners are set on every row.
		int firstFloorOnly = floor.floor == 1 ? View.VISIBLE : View.GONE;
		row.findViewById(R.id.adapter_common_luntan_page_detail_collect_btn).setVisibility(firstFloorOnly);
		row.findViewById(R.id.adapter_common_luntan_page_detail_share_btn).setVisibility(firstFloorOnly);
		LinearLayout imagesLayout = (LinearLayout) row.findViewById(R.id.adapter_common_luntan_page_detail_images_ll);
		// A reused row still holds the previous floor's thumbnails, so they are cleared before new
		// ones are added.
		imagesLayout.removeAllViews();
		// A null images list adds no thumbnails.
		for (int i = 0; floor.images != null && i < floor.images.size(); i++) {
			ImageView image = new ImageView(activity);
			// Square, sized from imageSize and cropped to fill.
			image.setLayoutParams(new LinearLayout.LayoutParams(imageSize, imageSize));
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.setImageResource(R.drawable.ic_default_img_big);
			imageLoader.display(image, floor.images.get(i).thumbUrl);
			// Each thumbnail gets its own listener carrying row and image index, e.g. the second
			// image on row 4 reports (4, 1).
			image.setOnClickListener(new ImageClickListener(callback, position, i));
			imagesLayout.addView(image);
		}
		return row;
	}

	/**
	 * Sets the text and returns the view, so callers can change more than the text.
	 */
	private static TextView text(View row, int id, CharSequence text) {
		TextView view = (TextView) row.findViewById(id);
		view.setText(text);
		return view;
	}

	@Override
	public void onClick(View v) {
		// The tag is the Integer position set in getView for every view in BUTTONS.
		callback.onItemChildClick(v, (Integer) v.getTag());
	}

	/**
	 * Carries the row and image index fixed at bind time to onImageClick.
	 */
	static final class ImageClickListener implements View.OnClickListener {
		private final ListItemCallback callback;
		private final int position;
		private final int index;

		ImageClickListener(ListItemCallback callback, int position, int index) {
			this.callback = callback;
			this.position = position;
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			callback.onImageClick(position, index);
		}
	}
}
