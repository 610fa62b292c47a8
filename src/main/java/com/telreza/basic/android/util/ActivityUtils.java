package com.telreza.basic.android.util;

import android.app.Activity;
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
		ActivityTracker.onResume(null);
	}

	/** 页面关闭后的返回动画 */
	public static void afterFinish(Activity activity) {
		activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	/** 打开新页面的进入动画 */
	public static void applyTransition(Activity activity) {
		activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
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
		RotateAnimation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(1000);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setInterpolator(new LinearInterpolator());
		return animation;
	}

	/** 打开新页面的进入动画 */
	public static void playEnterAnimation(Activity activity) {
		applyTransition(activity);
	}

	/** 打开新页面的进入动画 */
	public static void playOpenAnimation(Activity activity) {
		applyTransition(activity);
	}
}
