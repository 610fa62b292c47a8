/*
 * Pages through a list of ready-made fragments. The list is kept by reference, so later changes to
 * it alter what getItem and getCount return.
 */
package com.telreza.basic.android.apps.yikao.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 每页一个 Fragment 的 ViewPager 适配器
 */
public class ExamFragmentAdapter extends FragmentPagerAdapter {
	private final ArrayList<Fragment> fragments;

	public ExamFragmentAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments == null ? 0 : fragments.size();
	}
}
