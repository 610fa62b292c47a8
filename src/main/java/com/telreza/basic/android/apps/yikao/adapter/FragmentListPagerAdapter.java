/*
 * Adds nothing to ExamFragmentAdapter; it only passes the manager and the fragment list on.
 */
package com.telreza.basic.android.apps.yikao.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;

/**
 * 每页一个 Fragment 的 ViewPager 适配器，同 ExamFragmentAdapter
 */
public class FragmentListPagerAdapter extends ExamFragmentAdapter {

	public FragmentListPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm, fragments);
	}
}
