/*
 * Pull-to-refresh over a ScrollView that it creates itself. It reports to the base class whether
 * the scroll stands at the top, at the bottom of its first child, or in between.
 */
package com.telreza.basic.android.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView version: TOP when not scrolled, BOTTOM when the end of its child is in view.
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

	public PullToRefreshScrollView(final Context context) {
		super(context);
	}

	public PullToRefreshScrollView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected final CurrentPositionEnum getCurrentPosition() {
		// This is checked first, so content shorter than the view reports TOP, never BOTTOM.
		if (contentView.getScrollY() == 0) {
			return CurrentPositionEnum.TOP;
		}

		final View child = contentView.getChildAt(0);
		// Only the first child counts, and with no child a scrolled view reports MIDDLE. For
		// example, scrollY 500 plus height 800 reaches a 1300 px child, so the result is BOTTOM.
		if (child != null && contentView.getScrollY() + contentView.getHeight() >= child.getHeight()) {
			return CurrentPositionEnum.BOTTOM;
		}

		return CurrentPositionEnum.MIDDLE;
	}

	@Override
	protected final ScrollView createRefreshableView(final Context context) {
		return new ScrollView(context);
	}
}
