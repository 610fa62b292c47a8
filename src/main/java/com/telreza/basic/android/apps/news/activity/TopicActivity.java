/*
 * Shows a paged list of topics in three tabs, with a title-bar button that switches between two
 * image display modes. onInitView creates the tab icons and the pager adapter, and onInitData
 * stores the current mode as an Integer tag on the right button. onLoadData is called from
 * onCreate and builds the tabs around that adapter. The button tag is the only record of the mode:
 * onClick flips it and passes it to the adapter, and getDisplayMode reads it back.
 */
package com.telreza.basic.android.apps.news.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.telreza.basic.android.BaseZlzsFragmentActivity;
import com.telreza.basic.android.R;
import com.telreza.basic.android.apps.news.adapter.TopicPagerAdapter;
import com.telreza.basic.android.util.AppUtils;
import com.telreza.basic.android.util.TabBarBuilder;

public class TopicActivity extends BaseZlzsFragmentActivity {

	private int[] tabIcons;
	private ViewPager viewPager;
	private TabBarBuilder viewPagerHelper;
	private TopicPagerAdapter topicAdapter;

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.title_btn_left:
				exitApp();
				break;
			case R.id.title_btn_right:// 切换图片显示模式
				// Flips the stored mode between 0 and 1. Tag 0 gives (0+1)%2 = 1 and tag 1 gives
				// 2%2 = 0; the adapter and the button background then follow the new value.
				int flag = ((int) rightButton.getTag() + 1) % 2;
				rightButton.setTag(flag);
				topicAdapter.setImageMode(flag);
				if (flag == 0) {
					rightButton.setBackgroundResource(R.drawable.selector_btn_title_topic_thumb);
				} else {
					rightButton.setBackgroundResource(R.drawable.selector_btn_title_topic_original);
				}
				break;
		}
	}

	@Override
	public final void onLoadData() {
		super.onLoadData();
		// Needs onInitView to have run first, since tabIcons and topicAdapter are used here; the
		// three icons pair with the topicTitles entries.
		viewPagerHelper = new TabBarBuilder(this);
		viewPagerHelper.setupTabs(getResources().getStringArray(R.array.topicTitles), 16.0F, getResources().getColor(R.color.color_333333),
				getResources().getColor(R.color.color_2173ae), tabIcons);
		viewPager = viewPagerHelper.getViewPager();
		viewPager.setAdapter(topicAdapter);
		// 预加载数量
		viewPager.setOffscreenPageLimit(3);
	}

	@Override
	public final void onInitData() {
		titleText.setText(R.string.medicine_topic);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setBackgroundResource(R.drawable.selector_title_back);
		rightButton.setVisibility(View.VISIBLE);
		// Mode 0 when large images are enabled and 1 otherwise; mode 0 puts the thumb selector on
		// the button.
		int flag = AppUtils.isLargeImageEnabled(getApplicationContext()) ? 0 : 1;
		rightButton.setTag(flag);
		rightButton.setBackgroundResource(flag == 0 ? R.drawable.selector_btn_title_topic_thumb
				: R.drawable.selector_btn_title_topic_original);
	}

	@Override
	public final void onInitView() {
		super.onInitView();
		tabIcons = new int[] { R.drawable.selector_topic_new, R.drawable.selector_topic_hot, R.drawable.selector_topic_looking };
		topicAdapter = new TopicPagerAdapter(getSupportFragmentManager());
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		inflateContent(R.layout.common_viewpager_layout);
		onLoadData();
	}

	/**
	 * Unboxes the button tag, so onInitData must already have stored the Integer; a missing tag
	 * fails here.
	 */
	public final int getDisplayMode() {
		return (int) rightButton.getTag();
	}
}
