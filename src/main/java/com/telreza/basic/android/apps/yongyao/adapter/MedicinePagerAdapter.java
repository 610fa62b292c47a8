/*
 * Serves a fixed list of prebuilt fragments to a ViewPager, one page per list entry.
 */
package com.telreza.basic.android.apps.yongyao.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.telreza.basic.android.base.BaseFragment;

import java.util.List;

/**
 * 药品分类各页的 Fragment
 */
public class MedicinePagerAdapter extends FragmentPagerAdapter {

	private final List<BaseFragment> fragments;

	public MedicinePagerAdapter(FragmentManager manager, List<BaseFragment> fragments) {
		super(manager);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// Returns the prebuilt fragment for the position; no new instance is created here.
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
