package com.telreza.basic.android.util;

import android.graphics.drawable.ColorDrawable;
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
}
