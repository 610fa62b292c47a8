/*
 * Supplies a plain ListView as the pull-to-refresh content and tells the base class whether the
 * list sits at its top or bottom edge, judged from its first and last visible children.
 */
package com.telreza.basic.android.view.pulltorefresh;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(final Context context) {
		super(context);
	}

	public PullToRefreshListView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected final CurrentPositionEnum getCurrentPosition() {

		Rect mFirstItemRect = new Rect();

		View firstItem = contentView.getChildAt(0);

		if (firstItem != null) {
			// The hit rect is in the list's coordinates, so a top of 0 or more means the first
			// item is not scrolled above the edge.
			firstItem.getHitRect(mFirstItemRect);
		}

		Rect mLastItemRect = new Rect();

		if (contentView.getLastVisiblePosition() == contentView.getCount() - 1) {
			View lastItem = contentView.getChildAt(contentView.getChildCount() - 1);
			if (lastItem != null) {
				lastItem.getHitRect(mLastItemRect);
			}
		}

		if (contentView != null) {
			// An empty list reports TOP, because the rect stays at zero and the first visible
			// position is 0. TOP is tested first, so it wins even when the last item also fits.
			if (contentView.getFirstVisiblePosition() == 0 && mFirstItemRect.top >= 0) {
				return CurrentPositionEnum.TOP;
			} else if (contentView.getLastVisiblePosition() == contentView.getCount() - 1 && mLastItemRect.bottom <= contentView.getHeight()) {
				return CurrentPositionEnum.BOTTOM;
			} else {
				return CurrentPositionEnum.MIDDLE;
			}
		}

		return CurrentPositionEnum.MIDDLE;

	}

	@Override
	protected final ListView createRefreshableView(final Context context) {
		return new ListView(context);
	}
}
