/*
 * Static record of the most recently resumed activity; each onResume also clears AppState.exiting,
 * and passing null clears the record.
 */
package com.telreza.basic.android.util;

import android.app.Activity;

import com.telreza.basic.android.common.AppState;

/**
 * 记录当前显示的页面
 */
public class ActivityTracker {
	private static Activity current;

	/** 页面显示时记录，新页面显示后上一次的退出已完成 */
	public static void onResume(Activity activity) {
		current = activity;
		AppState.exiting = false;
	}

	public static Activity getCurrent() {
		return current;
	}
}
