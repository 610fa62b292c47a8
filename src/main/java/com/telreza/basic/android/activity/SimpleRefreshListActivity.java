/*
 * Minimal pull-to-refresh list screen: it inflates its layout through inflateContent, then passes
 * the found PullToRefreshListView to setupRefreshList.
 */
package com.telreza.basic.android.activity;

import android.os.Bundle;

import com.telreza.basic.android.BaseZlzsRefreshListActivity;
import com.telreza.basic.android.R;
import com.telreza.basic.android.view.pulltorefresh.PullToRefreshListView;

/** 下拉刷新列表模板 */
public class SimpleRefreshListActivity extends BaseZlzsRefreshListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.page_simple_refresh_list_layout);
		
		// refreshListView is inherited and must be assigned before setupRefreshList.
		refreshListView = (PullToRefreshListView) findViewById(R.id.page_simple_refresh_list_refreshListView);
		setupRefreshList(refreshListView);
	}
}
