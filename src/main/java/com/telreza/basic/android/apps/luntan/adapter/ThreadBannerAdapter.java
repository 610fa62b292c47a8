/*
 * Pages through the banner list with one full-size image per page, built in instantiateItem and
 * removed in destroyItem. The object handed to the pager is the ImageView itself, which is why
 * isViewFromObject compares by identity. Each image shows a default drawable while the "img_big"
 * loader fetches imageUrl. A tap passes that page's banner to the callback.
 */
package com.telreza.basic.android.apps.luntan.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telreza.basic.android.R;
import com.telreza.basic.android.apps.yingyong.bean.BannerItemBean;
import com.jky.struct2.image.ImageLoader;
import com.jky.struct2.image.ImageLoaderManager;

import java.util.List;

/**
 * 帖子列表页顶部的Banner，每页一张图，点击交给 ThreadListCallback
 */
public class ThreadBannerAdapter extends PagerAdapter {
	private final Activity activity;
	private final List<BannerItemBean> banners;
	private final ThreadListCallback callback;
	private final ImageLoader imageLoader;

	public ThreadBannerAdapter(Activity activity, List<BannerItemBean> banners, ThreadListCallback callback) {
		this.activity = activity;
		this.banners = banners;
		this.callback = callback;
		this.imageLoader = ImageLoaderManager.getInstance(activity).getLoader("img_big");
	}

	@Override
	public int getCount() {
		return banners.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// banner is final so the click listener keeps this page's item even if the list is
		// replaced later.
		final BannerItemBean banner = banners.get(position);
		ImageView image = new ImageView(activity);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		image.setImageResource(R.drawable.ic_default_img_big);
		imageLoader.display(image, banner.imageUrl);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.onBannerClick(banner);
			}
		});
		// The view must be added to the container here; otherwise the page would never appear,
		// since the pager only shows views in the container.
		container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return image;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// object is the ImageView returned by instantiateItem, so removing it undoes the addView.
		container.removeView((View) object);
	}
}
