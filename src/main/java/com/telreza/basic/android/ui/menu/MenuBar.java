/*
 * Holds a row of menu buttons for an activity, plus the logic that opens the alert menu with the
 * items that do not fit in the row. Each MenuView in menuViews ties a button's views to its
 * MenuItem, and button ids are item menuIds, so the touch and focus handlers look items up in
 * MenuManager by view id. A touch on a controllable button sends its id to the activity's
 * sendEventMessage, while the id 20 button toggles the AlertMenu. setMenuSpace spreads the buttons
 * across the screen width using left margins.
 */
package com.telreza.basic.android.ui.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telreza.basic.android.R;
import com.telreza.basic.android.logic.LogicFace;
import com.telreza.basic.android.logic.menu.MenuItem;
import com.telreza.basic.android.logic.menu.MenuManager;
import com.telreza.basic.android.ui.base.AppActivity;

import java.util.ArrayList;
import java.util.Iterator;

public class MenuBar extends LinearLayout implements OnFocusChangeListener,
		AdapterView.OnItemClickListener, OnTouchListener {
	static final String TAG = ">>>>> MenuBar <<<<<";

	private final static int ONE_MENU = 1;

	private AppActivity context;
	/**
	 * Number of slots in the bar; showMenu starts the alert list at menuIds index maxNum - 1.
	 */
	private int maxNum;
	private MenuAdapter menuAdapter;
	private MenuManager menuManager;

	public boolean isMore;
	public View currentFocusMenu;
	public View currentClickMenu;
	public ArrayList<MenuView> menuViews = new ArrayList<MenuView>();
	public int[] menuIds;

	public MenuBar(AppActivity context, int[] menuIds, int menuNum,
			MenuManager menuManager) {
		super(context);

		this.menuIds = menuIds;
		this.menuManager = menuManager;
		this.context = context;
		this.maxNum = menuNum;
	}

	/**
	 * 设置menu条的间距
	 * 
	 * @param context
	 *            上下文的引用
	 */
	public void addMenu(Context context) {
		LayoutInflater systemService = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		setMenuSpace();

	}

	private LinearLayout getMenuView(LayoutInflater inflater, MenuView menuView,
			MenuItem menuItem) {
		// Each button is inflated into its own LinearLayout, built on LogicFace.currentActivity,
		// whose id is the item's menuId; adding the MenuView to menuViews fixes its position for
		// fillMenu and setMenuSpace.
		LinearLayout rl = new LinearLayout(LogicFace.currentActivity);
		inflater.inflate(R.layout.menu_item, rl, true);
		rl.setId(menuItem.menuId);
		menuView.menuLinearLayout = rl;
		menuView.menuName = (TextView) rl.findViewById(R.id.menu_textview);
		menuView.menuImg = (ImageView) rl.findViewById(R.id.menu_imgview);
		menuView.menuButton = (RelativeLayout) rl.findViewById(R.id.menu_button);

		menuView.menuName.setTextSize(LogicFace.getThemeIntValue("menu.size"));

		menuView.menuItem = menuItem;
		menuViews.add(menuView);
		return rl;
	}

	private void fillMenu(boolean isMore, int position) {

		MenuView menuView = menuViews.get(position);
		// 条里最后一个menu用作切换alert menu的
		if (isMore && position == (maxNum - 1)) {
			menuView.menuItem = menuManager
					.getMenuItem(20);
		}

		if (menuView.menuItem.controlable) {
			menuView.menuImg.setBackgroundDrawable(new BitmapDrawable(
					menuView.menuItem.barMenuIcon));

			if (isMore) {
				menuView.menuName.setTextColor(Color.WHITE);
			} else {
				menuView.menuName.setTextColor(Color.BLACK);
			}
			menuView.menuButton.setClickable(true);
			menuView.menuButton.setFocusable(true);
		} else {
			menuView.menuImg.setBackgroundDrawable(new BitmapDrawable(
					menuView.menuItem.barLoseControlIcon));
			menuView.menuName.setTextColor(Color.GRAY);
			menuView.menuButton.setClickable(false);
			menuView.menuButton.setFocusable(false);
		}
		// This setFocusable(false) runs after the controllable branch, so buttons end up not
		// focusable in both cases.
		menuView.menuButton.setOnTouchListener(this);
		menuView.menuButton.setOnFocusChangeListener(this);
		menuView.menuButton.setFocusable(false);
		if (isMore) {
			menuView.menuName.setPadding(0, (int) (LogicFace.menuBarH
					* LogicFace.IMAGE_DENSITY), 0, 0);
		}
		menuView.menuButton.setId(menuView.menuItem.menuId);
		menuView.menuName.setText(menuView.menuItem.menuText);

	}

	public void updateMenu() {
		// Refreshes every button from its item's current controlable state; unlike fillMenu, it
		// always uses black text for enabled items.
		Iterator<MenuView> iterator = menuViews.iterator();
		while (iterator.hasNext()) {
			MenuView menuView = iterator.next();
			if (menuView.menuItem.controlable) {
				// 如果可点
				menuView.menuName.setTextColor(Color.BLACK);
				menuView.menuButton.setClickable(true);
				menuView.menuButton.setFocusable(false);
				menuView.menuImg.setBackgroundDrawable(new BitmapDrawable(
						menuView.menuItem.barMenuIcon));
			} else {
				menuView.menuName.setTextColor(Color.GRAY);
				menuView.menuButton.setClickable(false);
				menuView.menuButton.setFocusable(false);
				menuView.menuImg.setBackgroundDrawable(new BitmapDrawable(
						menuView.menuItem.barLoseControlIcon));
			}

		}
	}

	public void setMenuSpace() {

		// Only the first maxNum buttons are spaced, or all of them when there are fewer.
		int mMenu = menuViews.size() > maxNum ? maxNum : menuViews.size();

		// A lone button gets a left margin of the full screen width less one button width.
		if (mMenu == ONE_MENU) {
			LinearLayout menuLayout = menuViews.get(0).menuLinearLayout;
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) menuLayout.getLayoutParams();
			LogicFace.marginValue = LogicFace.screenWidth
					- LogicFace.menuBarW;
			if (mlp.leftMargin != LogicFace.marginValue) {
				mlp.leftMargin = LogicFace.marginValue;
			}
			menuLayout.setLayoutParams(mlp);
		} else {
			for (int i = 0; i < mMenu; i++) {
				LinearLayout menuLayout = menuViews.get(i).menuLinearLayout;
				ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) menuLayout.getLayoutParams();

				DisplayMetrics dm = new DisplayMetrics();
				context.getWindowManager().getDefaultDisplay().getMetrics(dm);
				// Each slot is the screen width divided by the count, and the margin is what is
				// left after one button: with 480 px, 4 buttons and 80 px buttons that is 120 - 80
				// = 40, and the first button gets half, 20, which leaves 20 px on each side of the
				// row.
				LogicFace.marginValue = dm.widthPixels / mMenu
						- LogicFace.menuBarW;
				if (mlp.leftMargin != LogicFace.marginValue) {
					if (i == 0) {
						mlp.leftMargin = LogicFace.marginValue >> 1;
					} else {
						mlp.leftMargin = LogicFace.marginValue;
					}
				}
				menuLayout.setLayoutParams(mlp);
			}
		}
	}

	public ArrayList<MenuView> getMenuList() {
		return menuViews;
	}

	public void setUi() {
		setMenuSpace();
	}

	public void Destroy() {
		if(menuViews != null){
			menuViews.clear();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		MenuItem menuItem = menuManager.getMenuItem(menuIds[position]);
		if (menuItem.controlable) {
			context.sendEventMessage(menuItem.menuId);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touches are ignored until the activity reports loadingFinish, and the method always
		// returns true, consuming every touch it receives.
		if (context.loadingFinish) {
			MenuItem menuItem = menuManager.getMenuItem(v.getId());
			ImageView imgView = (ImageView) v.findViewById(R.id.menu_imgview);
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				LogicFace.keyActionable = false;
				if (20 == v.getId()) {
					imgView.setBackgroundDrawable(new BitmapDrawable(
							menuItem.aMonclickIcon));
				} else if (R.id.menu == v.getId()) {
					AlertMenu.getAlertMenu(context).dismissAlertMenu();
				} else if (v.getId() == 18) {
					if (menuItem.controlable) {
						imgView.setBackgroundDrawable(new BitmapDrawable(
								menuItem.aMonclickIcon));
					} else {
						imgView.setBackgroundDrawable(new BitmapDrawable(
								menuItem.aMonfocusIcon));
					}
				} else if (R.id.menu != v.getId()) {
					if (menuItem.controlable) {
						imgView.setBackgroundDrawable(new BitmapDrawable(
								menuItem.aMonclickIcon));
					} else {
						if (v.getId() == 18) {
							imgView.setBackgroundDrawable(new BitmapDrawable(
									menuItem.aMonfocusIcon));
						}
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				if (20 == v.getId()) {// 如果是扩展系统按钮
					// Item 20 toggles the alert menu on release, based on the static
					// AlertMenu.isShowing, then restores its bar icon.
					if (menuItem.controlable) {
						if (AlertMenu.isShowing) {
							AlertMenu.getAlertMenu(context).dismissAlertMenu();
						} else {
							showMenu();
						}
						imgView.setBackgroundDrawable(new BitmapDrawable(
								menuItem.barMenuIcon));
					}
				} else if (R.id.menu == v.getId()) {
					AlertMenu.getAlertMenu(context).dismissAlertMenu();
				} else {
					if (menuItem.controlable) {
						context.sendEventMessage(v.getId());
						imgView.setBackgroundDrawable(new BitmapDrawable(
								menuItem.barMenuIcon));
					} else {
						// Item 18 still sends its event on release even when not controllable.
						if (v.getId() == 18) {
							context.sendEventMessage(v.getId());
							imgView.setBackgroundDrawable(new BitmapDrawable(
									menuItem.alertMenuIcon));
						}
					}
				}
				break;
			}
		}
		return true;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		MenuItem menuItem = menuManager.getMenuItem(v.getId());
		ImageView imgView = (ImageView) v.findViewById(R.id.menu_imgview);
		if (hasFocus) {
			// Gaining focus resets the last clicked button's background to its bar icon, unless
			// that button is the overlay view, and records this button as focused.
			if ((currentClickMenu != null)
					&& (R.id.menu != currentClickMenu.getId())) {
				currentClickMenu
						.setBackgroundDrawable(new BitmapDrawable(
								menuManager
										.getMenuItem(
												(Integer) currentClickMenu
														.getId()).barMenuIcon));
			}
			imgView.setBackgroundDrawable(new BitmapDrawable(
					menuItem.aMonclickIcon));
			currentFocusMenu = v;
		} else {// 失去焦点后还原背景图
			imgView.setBackgroundDrawable(new BitmapDrawable(
					menuItem.barMenuIcon));
		}

	}

	public void notifyDataChange() {
		if (menuAdapter != null) {
			menuAdapter.notifyDataSetChanged();
		}

	}

	public void showMenu() {
		if (currentFocusMenu != null) {
			currentFocusMenu.setBackgroundDrawable(new BitmapDrawable(
					menuManager.getMenuItem((Integer) currentFocusMenu.getId()).barMenuIcon));
		}
		// The adapter is built once, from menuIds[maxNum - 1] to the end; for 8 ids and 5 slots
		// that is indices 4 to 7. Later calls only notify it.
		if (menuAdapter == null) {
			ArrayList<MenuItem> menus = new ArrayList<MenuItem>();
			int menuSize = menuIds.length;
			for (int i = maxNum - 1; i < menuSize; i++) {
				menus.add(menuManager.getMenuItem(Integer.valueOf(menuIds[i])));
			}
			menuAdapter = new MenuAdapter(menus, context, menuManager);
		} else {
			menuAdapter.notifyDataSetChanged();
		}

		// Passing this as the touch listener routes touches on the overlay's outer view to
		// onTouch.
		AlertMenu.getAlertMenu(context).initAlertMenu(LogicFace.menuBarH,
				menuAdapter, this).show();

	}
}
