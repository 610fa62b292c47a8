/*
 * Builds the two pages of the offline data download screen: page 0 is a new DataSetListFragment
 * and any other position is a DownloadingFragment. Each getItem call appends the fragment it
 * creates to the public fragments list, so callers can reach the pages that have been built.
 */
package com.telreza.basic.android.apps.download.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.telreza.basic.android.apps.download.activity.DataSetListFragment;
import com.telreza.basic.android.apps.download.activity.DownloadingFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 离线数据下载的两页：0 数据列表，1 正在下载；fragments 按创建的顺序存放
 */
public class DataSetPagerAdapter extends FragmentPagerAdapter {
	/**
	 * Entries follow the order of getItem calls. A list index matches a page position only if the
	 * pages were created in page order.
	 */
	public final List<Fragment> fragments = new ArrayList<Fragment>();

	public DataSetPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = position == 0 ? new DataSetListFragment() : new DownloadingFragment();
		fragments.add(fragment);
		return fragment;
	}

	@Override
	public int getCount() {
		return 2;
	}
}
