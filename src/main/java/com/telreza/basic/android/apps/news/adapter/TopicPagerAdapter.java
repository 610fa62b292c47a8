/*
 * Creates one TopicListFragment per entry in TYPES and remembers the instances the pager attaches,
 * so setImageMode can reach the live pages.
 */
package com.telreza.basic.android.apps.news.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.telreza.basic.android.apps.news.fragment.TopicListFragment;

/**
 * 医学话题的三页：最新、最热、围观（topicTitles 的顺序）
 */
public class TopicPagerAdapter extends FragmentPagerAdapter {
	private static final String[] TYPES = { "new", "hot", "looking" };
	private final TopicListFragment[] pages = new TopicListFragment[TYPES.length];

	public TopicPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		return TopicListFragment.newInstance(TYPES[position]);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// super returns the existing fragment when the FragmentManager already holds one, so pages
		// records the attached instance and not a new one from getItem.
		pages[position] = (TopicListFragment) super.instantiateItem(container, position);
		return pages[position];
	}

	@Override
	public int getCount() {
		return TYPES.length;
	}

	/** 各页按图片模式重新显示：0 原图，1 缩略图 */
	public void setImageMode(int mode) {
		for (TopicListFragment page : pages) {
			// Pages that have not been instantiated yet are skipped.
			if (page != null) {
				page.setImageMode(mode);
			}
		}
	}
}
