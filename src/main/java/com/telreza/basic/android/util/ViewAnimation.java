/*
 * Animates a view's layout height. A view that is visible when the animation is built shrinks to
 * zero and then becomes GONE; any other view is shown and grows to full height. The direction and
 * target height are fixed in the constructor, so it reflects the view's state at the moment it is
 * built.
 */
package com.telreza.basic.android.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 收起或展开一个视图：显示着的视图高度收到 0 后隐藏，隐藏着的视图显示出来并展开到原高度
 */
public class ViewAnimation extends Animation {
	private final View view;
	private final ViewGroup.LayoutParams params;
	private final int originalHeight;
	private final int targetHeight;
	private final boolean hiding;

	public ViewAnimation(View view, int duration) {
		this.view = view;
		setDuration(duration);
		params = view.getLayoutParams();
		originalHeight = params.height;
		hiding = view.getVisibility() == View.VISIBLE;
		// A fixed height is used as it is. MATCH_PARENT or WRAP_CONTENT (both negative) are
		// replaced by the view's measured height with no limits.
		if (originalHeight > 0) {
			targetHeight = originalHeight;
		} else {
			view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			targetHeight = view.getMeasuredHeight();
		}
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		if (interpolatedTime < 1f) {
			view.setVisibility(View.VISIBLE);
			params.height = (int) (targetHeight * (hiding ? 1f - interpolatedTime : interpolatedTime));
		} else {
			// The last frame restores the layout's original value, so a WRAP_CONTENT view goes
			// back to wrapping instead of staying pinned to the measured pixels.
			params.height = originalHeight;
			view.setVisibility(hiding ? View.GONE : View.VISIBLE);
		}
		view.requestLayout();
	}
}
