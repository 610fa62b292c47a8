/*
 * Links java.util.Timer to the UI: run is called on the timer's thread and only posts tick to the
 * activity's UI thread.
 */
package com.telreza.basic.android.apps.yikao.util;

import android.app.Activity;

import java.util.TimerTask;

/**
 * 定时器的任务：每次到点把 tick 交给界面线程执行
 */
public class UiTimerTask extends TimerTask {
	private final Activity activity;
	private final Runnable tick;

	public UiTimerTask(Activity activity, Runnable tick) {
		this.activity = activity;
		this.tick = tick;
	}

	@Override
	public void run() {
		activity.runOnUiThread(tick);
	}
}
