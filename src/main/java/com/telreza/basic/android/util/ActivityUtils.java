/*
 * Static animation helpers in two groups of wrappers. One group delegates to applyTransition,
 * which slides the new page in from the right. The other delegates to afterFinish, which slides
 * the previous page back in from the left. Every name in a group plays the same transition. Beside
 * them sit builders for a spinning and a fading animation, and beforeExit, which clears the
 * tracked page.
 */
package com.telreza.basic.android.util;

import android.app.Activity;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.telreza.basic.android.R;

/**
 * 页面切换动画与退出
 */
public class ActivityUtils {

	/** 退出前：当前页面不再是显示的页面 */
	public static void beforeExit() {
		// Passing null clears ActivityTracker's current page and also resets AppState.exiting.
		ActivityTracker.onResume(null);
	}

	/** 页面关闭后的返回动画 */
	public static void afterFinish(Activity activity) {
		// overridePendingTransition applies to the transition just started or finished, so it
		// belongs right after finish(); unlike applyTransition, a null activity here throws.
		activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	/** 打开新页面的进入动画；页面不在别的页面里时（getParent() 为 null）没有要播放动画的页面 */
	public static void applyTransition(Activity activity) {
		if (activity != null) {
			activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}

	/** 页面关闭后的返回动画 */
	public static void onFinish(Activity activity) {
		afterFinish(activity);
	}

	/** 页面关闭后的返回动画 */
	public static void exitAnimation(Activity activity) {
		afterFinish(activity);
	}

	/** 加载中图标的旋转动画 */
	public static RotateAnimation createRotateAnimation() {
		// Pivots at 0.5 of the view's own size turn it about its centre; it makes one turn per
		// 1000 ms, repeats without end, and the linear interpolator keeps the speed even across
		// each turn.
		RotateAnimation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(1000);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setInterpolator(new LinearInterpolator());
		return animation;
	}

	/** 打开新页面的进入动画 */
	public static void transitionOut(Activity activity) {
		applyTransition(activity);
	}

	/** 打开新页面的进入动画 */
	public static void playEnterAnimation(Activity activity) {
		applyTransition(activity);
	}

	/** 打开新页面的进入动画 */
	public static void playOpenAnimation(Activity activity) {
		applyTransition(activity);
	}

	/** 打开新页面的进入动画 */
	public static void slideIn(Activity activity) {
		applyTransition(activity);
	}

	/** 页面关闭后的返回动画 */
	public static void finishTransition(Activity activity) {
		afterFinish(activity);
	}

	/** 页面关闭后的返回动画 */
	public static void finishAnimated(Activity activity) {
		afterFinish(activity);
	}

	/** 页面关闭后的返回动画 */
	public static void finishWithTransition(Activity activity) {
		afterFinish(activity);
	}

	/** 页面关闭后的返回动画 */
	public static void playExitAnimation(Activity activity) {
		afterFinish(activity);
	}

	/** 页面关闭后的返回动画 */
	public static void applyExitAnimation(Activity activity) {
		afterFinish(activity);
	}

	/** 关闭页面回到上一级时的返回动画 */
	public static void toHome(Activity activity) {
		afterFinish(activity);
	}

	/** 提示文字的淡出动画：停留一会儿后淡出 */
	public static AlphaAnimation createAlphaAnimation() {
		AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
		// The text stays fully visible for 1500 ms, then fades over 1000 ms, 2.5 s in all;
		// fillAfter keeps it transparent afterwards instead of snapping back.
		animation.setStartOffset(1500);
		animation.setDuration(1000);
		animation.setFillAfter(true);
		return animation;
	}

	/** 打开新页面的进入动画 */
	public static void applyOpenTransition(Activity activity) {
		applyTransition(activity);
	}

	/** 打开新页面的进入动画 */
	public static void applyEnterTransition(Activity activity) {
		applyTransition(activity);
	}

	/** 打开新页面的进入动画 */
	public static void enterAnimation(Activity activity) {
		applyTransition(activity);
	}

	/** 页面关闭后的返回动画 */
	public static void applyBackTransition(Activity activity) {
		afterFinish(activity);
	}

	/** 打开新页面的进入动画 */
	public static void playEnterAnim(Activity activity) {
		applyTransition(activity);
	}

	/** 打开新页面的进入动画 */
	public static void animateEnter(Activity activity) {
		applyTransition(activity);
	}

	/** 打开新页面的进入动画 */
	public static void openTransition(Activity activity) {
		applyTransition(activity);
	}

	/** 页面关闭后的返回动画 */
	public static void playExitAnim(Activity activity) {
		afterFinish(activity);
	}

	/** 页面关闭后的返回动画 */
	public static void animateExit(Activity activity) {
		afterFinish(activity);
	}

	/** 页面关闭后的返回动画 */
	public static void closeTransition(Activity activity) {
		afterFinish(activity);
	}
}
