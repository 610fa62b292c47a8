/*
 * An animation listener that acts only at the end, setting the given view to GONE so it also stops
 * taking layout space.
 */
package com.telreza.basic.android.util;

import android.view.View;
import android.view.animation.Animation;

/**
 * 动画结束时隐藏一个View（如淡出的提示）
 */
public class HideViewListener implements Animation.AnimationListener {
	private final View view;

	public HideViewListener(View view) {
		this.view = view;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		view.setVisibility(View.GONE);
	}
}
