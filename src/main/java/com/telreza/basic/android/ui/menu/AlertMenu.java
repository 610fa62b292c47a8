/*
 * Shows one shared overlay menu, a grid of extra items above a bar strip, added straight to the
 * WindowManager. Callers get the instance through getAlertMenu, which refreshes its activity
 * reference. They then call initAlertMenu, which inflates the views on first use and attaches the
 * adapter and touch listener, and then show, which adds a new MenuBar and puts the view in the
 * window. dismissAlertMenu removes it and clears that bar. The static isShowing flag keeps show
 * and dismiss from running twice, and MenuBar reads it to choose between opening and closing.
 */
package com.telreza.basic.android.ui.menu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.telreza.basic.android.R;
import com.telreza.basic.android.logic.LogicFace;
import com.telreza.basic.android.ui.base.AppActivity;

public class AlertMenu extends RelativeLayout {
	private static AlertMenu alertMenu;

	WindowManager windowManager;

	/**
	 * Static, so every caller sees the single instance's state.
	 */
	public static boolean isShowing = false;

	private RelativeLayout outerView;

	private LinearLayout barLayout;

	private GridView gridView;

	static public double PADDING_DENSITY = 0.25;

	static public double HORIZONTALSPACING_DENSITY = 0.1;

	private int layoutId = R.layout.menu;

	/* 背景图片 */
	public Bitmap[] bitmapArray = new Bitmap[2];

	/**
	 * Replaced on each getAlertMenu call, so window services and menu data come from the activity
	 * passed in last.
	 */
	private AppActivity context;

	private MenuBar alertMenuBar;

	private int bgH;

	private int bgW;

	private LinearLayout outerLayout;

	private AlertMenu(Context context) {
		super(context);
		this.context = (AppActivity) context;
	}

	/**
	 * 获取menu单列模式
	 * 
	 * @return
	 */
	public static AlertMenu getAlertMenu(AppActivity context) {
		if (alertMenu == null) {
			alertMenu = new AlertMenu(context);
			alertMenu.setBackgroundColor(R.color.tm);
		} else {
			// 更新context的引用 以便于对应到current
			alertMenu.context = context;
		}
		return alertMenu;
	}

	/**
	 * 初始化alert menu
	 * 
	 * @param bottomMargin
	 *            ，未使用
	 * @param adapter
	 *            ，adapter实例
	 * @param l
	 *            ，外层View触摸事件的监听器
	 * 
	 */
	public AlertMenu initAlertMenu(int bottomMargin, BaseAdapter adapter,
			OnTouchListener l) {
		// The views are inflated on the first use of the menu.
		if (outerView == null) {
			findView();
		}
		setAlertUI();
		outerView.setOnTouchListener(l);
		gridView.setAdapter(adapter);
		gridView.setFocusable(false);
		return alertMenu;
	}

	/**
	 * 重新绘制UI
	 */
	public void setAlertUI() {
		// Recycles the bitmaps loaded by the previous call before reloading, so each call holds at
		// most one pair.
		int bitmapNum = bitmapArray.length;
		for (int i = 0; i < bitmapNum; i++) {
			if (bitmapArray[i] != null) {
				bitmapArray[i].recycle();
			}
		}
		// Before findView runs, outerLayout is null and only the recycling happens.
		if (outerLayout != null) {
			if (LogicFace.screenIsVertical) {
				bitmapArray[0] = LogicFace.getBitmap("more_win_bg1");
				bitmapArray[1] = LogicFace.getBitmap("bottombg");
			} else {
				bitmapArray[0] = LogicFace.getBitmap("more_win_bg1_h");
				bitmapArray[1] = LogicFace.getBitmap("bottombg_h");
			}
			getBgWH(bitmapArray[0]);

			// Shift binds looser than minus, so the top padding is (bgH - alertMenuH) / 2; a 200
			// px high background and 80 px high items give 60.
			gridView.setPadding((int) (LogicFace.alertMenuW * PADDING_DENSITY),
					bgH - LogicFace.alertMenuH >> 1, 0, 0);
			gridView.setHorizontalSpacing((int) (LogicFace.alertMenuW
					* HORIZONTALSPACING_DENSITY));
			gridView.setColumnWidth(LogicFace.alertMenuW);
			outerLayout.setBackgroundDrawable(new BitmapDrawable(bitmapArray[0]));
			barLayout.setBackgroundResource(R.drawable.bottom_01);
			ViewGroup.LayoutParams lp = barLayout.getLayoutParams();
			lp.height = LogicFace.menuBarH;
			barLayout.setLayoutParams(lp);
			// In show this runs before the new bar is assigned, so it respaces the bar from the
			// previous show, if any.
			if (alertMenuBar != null) {
				alertMenuBar.setMenuSpace();
			}
		}
	}

	private void getBgWH(Bitmap bt) {
		if (bt != null) {
			bgH = bt.getHeight();
			bgW = bt.getWidth();
			LayoutParams lp = (LayoutParams) outerLayout.getLayoutParams();
			lp.width = bgW;
			// The outer layout gets the background's width and twice its height less 40; a 150 px
			// high bitmap gives 260.
			lp.height = bgH * 2 - 40;
			outerLayout.setLayoutParams(lp);
		}

	}

	private void findView() {
		// Reads and writes through the static instance rather than this, so getAlertMenu must have
		// created it first.
		LayoutInflater li = (LayoutInflater) alertMenu.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(alertMenu.layoutId, alertMenu, true);
		alertMenu.outerView = (RelativeLayout) alertMenu
				.findViewById(R.id.menu);// 整个View（包括背景）
		alertMenu.outerLayout = (LinearLayout) alertMenu
				.findViewById(R.id.outer_menu);
		alertMenu.gridView = (GridView) alertMenu.findViewById(R.id.menu_grid);
		alertMenu.barLayout = (LinearLayout) alertMenu
				.findViewById(R.id.menu_bar);// 占位View
		LayoutParams menuLp = (LayoutParams) alertMenu.barLayout
				.getLayoutParams();
		menuLp.height = LogicFace.menuBarH;
		alertMenu.barLayout.setLayoutParams(menuLp);
	}

	public void addBar(LinearLayout menuBar) {
		// 取出上一次遗留的menu bar
		if (barLayout != null) {
			barLayout.removeAllViews();
			barLayout.setBackgroundResource(R.drawable.bottom_01);
			barLayout.addView(menuBar);
		}
	}

	public boolean dispatchKeyEvent(KeyEvent event) {
		// Menu and back key presses close the overlay on key down, and the event still goes on to
		// the default handling.
		if ((KeyEvent.KEYCODE_MENU == event.getKeyCode() || KeyEvent.KEYCODE_BACK == event
				.getKeyCode()) && event.getAction() == KeyEvent.ACTION_DOWN) {
			dismissAlertMenu();
		}
		return super.dispatchKeyEvent(event);
	}

	public void show() {
		if (!isShowing) {
			windowManager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			WindowManager.LayoutParams p = new WindowManager.LayoutParams();
			// Clearing and then setting FLAG_FULLSCREEN leaves it set whatever the default flags
			// held.
			p.flags = (p.flags & ~WindowManager.LayoutParams.FLAG_FULLSCREEN)
					| WindowManager.LayoutParams.FLAG_FULLSCREEN;
			p.alpha = 0.8f;
			setAlertUI();
			// A new bar is built on every show from the current activity's menu ids, bar count and
			// menu manager.
			alertMenuBar = new MenuBar(context, context.getmenuIds(),
					context.barNum, context.menuManager);
			addBar(alertMenuBar);
			windowManager.addView(alertMenu, p);
			isShowing = true;
		}
	}

	/**
	 * Dismiss 这个alert
	 */
	public void dismissAlertMenu() {
		if (isShowing) {
			windowManager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			windowManager.removeView(this);
			alertMenuBar.Destroy();
			isShowing = false;
		}
	}
}
