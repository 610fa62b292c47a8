/*
 * List screen base that implements the item click, long-click and selection callbacks as no-ops
 * for subclasses to override, and holds a page size of 20.
 */
package com.telreza.basic.android;

import android.view.View;
import android.widget.AdapterView;

/**
 * 公共通用的分页数据ListView
 * 
 */
public class BaseZlzsListActivity extends BaseZlzsActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemSelectedListener {
	
		/** 分页，当前页的大小 */
		protected int pageSize = 20;

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			
			// Returning false reports the long press as not consumed.
			return false;
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			
		}
}
