package com.telreza.basic.android.apps.yikao.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 一组现成的 Fragment 作为 ViewPager 的各页
 */
public class FragmentListPagerAdapter extends FragmentPagerAdapter {
	private final List<Fragment> fragments;

	public FragmentListPagerAdapter(FragmentManager manager, List<Fragment> fragments) {
		super(manager);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
