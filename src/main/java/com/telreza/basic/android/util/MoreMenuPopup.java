/*
 * Keeps one static popup menu, rebuilt whenever the activity or handler passed in differs from the
 * current one's; the old popup is dismissed first if showing. The exit button is the only item
 * wired here. Its click closes the popup, then either sends the button id to the handler or
 * broadcasts the exit action.
 */
package com.telreza.basic.android.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.telreza.basic.android.R;

/**
 * 菜单键弹出的底部菜单，每个页面一个
 */
public class MoreMenuPopup implements View.OnClickListener {
	private static MoreMenuPopup instance;
	private final Activity activity;
	private final Handler handler;
	private final PopupWindow popup;

	private MoreMenuPopup(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
		popup = new PopupWindow(LayoutInflater.from(activity).inflate(R.layout.popup_more_menu, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// The transparent background, together with outside-touchable, lets a touch outside the
		// popup close it.
		popup.setBackgroundDrawable(new ColorDrawable(0));
		popup.setOutsideTouchable(true);
		popup.getContentView().findViewById(R.id.popup_more_menu_exit).setOnClickListener(this);
	}

	public boolean isShowing() {
		return popup.isShowing();
	}

	public void dismiss() {
		popup.dismiss();
	}

	public void showAtLocation(View parent, int gravity, int x, int y) {
		popup.showAtLocation(parent, gravity, x, y);
	}

	/**
	 * 取页面的菜单；菜单项交给handler处理，没有handler时发退出广播
	 */
	public static MoreMenuPopup getInstance(Activity activity, Handler handler, boolean shown) {
		// Compared by identity, so a new activity instance or handler always gets a fresh popup
		// bound to it.
		if (instance == null || instance.activity != activity || instance.handler != handler) {
			if (instance != null && instance.isShowing()) {
				instance.dismiss();
			}
			instance = new MoreMenuPopup(activity, handler);
		}
		return instance;
	}

	@Override
	public void onClick(View v) {
		dismiss();
		if (handler != null) {
			// The message's what is the clicked view's id, so the handler switches on R.id values.
			handler.sendEmptyMessage(v.getId());
		} else {
			activity.sendBroadcast(new Intent("com.telreza.basic.android.intent.ACTION_EXIT_APP"));
		}
	}

	/** 取页面的菜单，菜单项发退出广播 */
	public static MoreMenuPopup getInstance(Activity activity) {
		return getInstance(activity, null, false);
	}
}
