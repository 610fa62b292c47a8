/*
 * Static, stateless helpers that style ListViews and size a list to its full content height.
 */
package com.telreza.basic.android.util;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.telreza.basic.android.R;

/**
 * 列表的统一样式
 */
public class ListViewUtil {

	/** 统一的分割线与点击效果 */
	public static void configure(ListView listView) {
		listView.setDivider(new ColorDrawable(listView.getResources().getColor(R.color.list_divider)));
		listView.setDividerHeight(1);
		listView.setSelector(R.drawable.selector_list_item);
	}

	/** 列表放在滚动布局里时，按所有行的高度设置列表的高度 */
	public static void updateHeight(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			// An unspecified spec lets each row report its natural height. Rows come from getView
			// with no recycled view, so the adapter must accept null there.
			item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// If the list has no layout params, its height is left unchanged.
		if (params != null) {
			// Dividers fall only between rows: 3 rows of 60 px with a 1 px divider give 180 + 2 =
			// 182, and an empty adapter gives 0.
			params.height = height + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
			listView.setLayoutParams(params);
		}
	}

	/** 卡片式列表：透明的分割线，只留出各行之间的空隙 */
	public static void setupStyle(ListView listView) {
		listView.setDivider(new ColorDrawable(Color.TRANSPARENT));
		listView.setHeaderDividersEnabled(false);
		listView.setFooterDividersEnabled(false);
	}

	/** 与 configure 相同 */
	public static void initListView(ListView listView) {
		configure(listView);
	}
}
