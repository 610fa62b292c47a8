/*
 * Pages through a fixed number of articles, creating an ArticleContentFragment from each page
 * position. FragmentStatePagerAdapter saves and removes pages that move out of its cached range.
 */
package com.telreza.basic.android.apps.yingyong.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.telreza.basic.android.apps.yingyong.fragment.ArticleContentFragment;

/**
 * 文档文章的翻页，每页一篇
 */
public class ArticlePagerAdapter extends FragmentStatePagerAdapter {
	/**
	 * Fixed when the adapter is built; a different article count needs a new adapter.
	 */
	private final int count;

	public ArticlePagerAdapter(FragmentManager fm, int count) {
		super(fm);
		this.count = count;
	}

	@Override
	public Fragment getItem(int position) {
		return ArticleContentFragment.newInstance(position);
	}

	@Override
	public int getCount() {
		return count;
	}
}
