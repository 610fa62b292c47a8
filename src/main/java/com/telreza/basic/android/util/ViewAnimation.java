package com.telreza.basic.android.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 收起或展开一个View（如标题栏）：显示着的收起并隐藏，隐藏着的展开；可由任一View播放
 */
public class ViewAnimation extends Animation {
	private final View view;
	private final boolean hide;
	private final int layoutHeight;
	private final int fullHeight;

	public ViewAnimation(View view, int duration) {
		this.view = view;
		hide = view.getVisibility() == View.VISIBLE;
		layoutHeight = view.getLayoutParams().height;
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		fullHeight = view.getHeight() > 0 ? view.getHeight() : view.getMeasuredHeight();
		if (!hide) {
			view.getLayoutParams().height = 0;
			view.setVisibility(View.VISIBLE);
		}
		setDuration(duration);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (interpolatedTime >= 1.0f) {
			params.height = layoutHeight;
			view.setVisibility(hide ? View.GONE : View.VISIBLE);
		} else {
			params.height = (int) (fullHeight * (hide ? 1.0f - interpolatedTime : interpolatedTime));
		}
		view.requestLayout();
	}
}
