package com.telreza.basic.android.util;

/**
 * 标签页切换的回调，由 {@link TabBarBuilder#setPageChangeListener(PageChangeListener)} 注册
 */
public interface PageChangeListener {
	/** 选中了第 position 页（点标题或滑动） */
	default void onTabSelected(int position) {
	}

	/** 当前页换成了第 position 页，在 onTabSelected 之后 */
	default void onTabChanged(int position) {
	}

	/** 正在从第 position 页滑动 */
	default void onTabScrolled(int position) {
	}

	/** 选中了第 position 页，在 onTabChanged 之后 */
	default void onPageSelected(int position) {
	}

	/** 选中了第 position 页，刷新该页的内容，在 onPageSelected 之后 */
	default void refreshFragment(int position) {
	}
}
