/*
 * Supplies the alert menu grid with one text cell per MenuItem, styled by whether the item is
 * controllable, and handles focus and clicks on those cells. Each cell's view id is set to its
 * item's menuId. The listeners use that id to find the item again through MenuManager.getMenuItem
 * and to forward clicks to the activity's sendEventMessage. Destroy releases the icons of the held
 * items.
 */
package com.telreza.basic.android.ui.menu;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telreza.basic.android.R;
import com.telreza.basic.android.logic.LogicFace;
import com.telreza.basic.android.logic.menu.MenuItem;
import com.telreza.basic.android.logic.menu.MenuManager;
import com.telreza.basic.android.ui.base.AppActivity;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Menu Adapter，负责alert menu的渲染显示
 * 
 */
public class MenuAdapter extends BaseAdapter implements View.OnFocusChangeListener,
		View.OnClickListener {

	private MenuManager menuManager;

	public ArrayList<MenuItem> menu;

	private AppActivity context;

	public MenuAdapter(ArrayList<MenuItem> menu, AppActivity context,
			MenuManager menuManager) {
		this.menuManager = menuManager;
		this.menu = menu;
		this.context = context;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/* 数据总数 */
	public int getCount() {
		return menu.size();
	}

	/* 根据 position */
	public Object getItem(int position) {
		return menu.get(position);
	}

	/* 根据 position */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflates a new cell on every call instead of reusing convertView, and tags it with a
	 * MenuView holder.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		MenuItem menuItem = menu.get(position);
		MenuView menuView = new MenuView();
		menuView.menuItem = menuItem;
		/* 装载定义好的布局 */
		convertView = LayoutInflater.from(context).inflate(
				R.layout.menu_item, parent, false);
		menuView.menuName = (TextView) convertView
				.findViewById(R.id.menu_textview);

		menuView.menuName.setId(menuItem.menuId);
		menuView.menuName.setTextSize(LogicFace.getThemeIntValue("menu.size"));
		// Top padding is the item height times ALERT_IMAGE_DENSITY, which pushes the text down
		// inside the cell whose background is the icon.
		menuView.menuName.setPadding(0, (int) (LogicFace.alertMenuH
				* LogicFace.ALERT_IMAGE_DENSITY), 0, 0);
		context.setViewSize(menuView.menuName, LogicFace.alertMenuW,
				LogicFace.alertMenuH);

		// Non-controllable items get a gray label and the lose-control icon and cannot be clicked
		// or focused; listeners are attached either way, and onClick checks controlable again.
		if (menuView.menuItem.controlable) {
			menuView.menuName.setClickable(true);
			menuView.menuName.setFocusable(true);
			menuView.menuName.setBackgroundDrawable(new BitmapDrawable(
					menuItem.alertMenuIcon));
			menuView.menuName.setTextColor(Color.WHITE);
			menuView.menuName.setText(menuItem.menuText);
		} else {
			menuView.menuName.setFocusable(false);
			menuView.menuName.setClickable(false);
			menuView.menuName.setBackgroundDrawable(new BitmapDrawable(
					menuView.menuItem.loseControlIcon));
			menuView.menuName.setTextColor(Color.GRAY);
			menuView.menuName.setText(menuItem.menuText);
		}
		menuView.menuName.setOnFocusChangeListener(this);
		menuView.menuName.setOnClickListener(this);
		convertView.setTag(menuView);
		return convertView;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		v.setBackgroundDrawable((null));
		if (hasFocus) {
			MenuItem menuItem = menuManager.getMenuItem(Integer.valueOf(v.getId()));
			Drawable drawable = new BitmapDrawable(menuItem.aMonfocusIcon);
			v.setBackgroundDrawable(drawable);
			((TextView) v).setTextColor(Color.rgb(255, 0, 0));
		} else {
			MenuItem menuItem = menuManager.getMenuItem(Integer.valueOf(v.getId()));
			v.setBackgroundDrawable((new BitmapDrawable(menuItem.alertMenuIcon)));
			((TextView) v).setTextColor(Color.WHITE);
		}

	}

	@Override
	public void onClick(View v) {
		// Only controllable items react: the cell switches to the focus icon and red text, and the
		// id goes to the activity as an event.
		MenuItem menuItem = menuManager.getMenuItem(v.getId());
		if (menuItem.controlable) {
			v.setBackgroundDrawable((new BitmapDrawable(menuManager
					.getMenuItem(Integer.valueOf(v.getId())).aMonfocusIcon)));

			((TextView) v).setTextColor(Color.rgb(255, 0, 0));
			context.sendEventMessage(v.getId());
		}
	}

	public void Destroy() {
		if(menu != null){
			Iterator<MenuItem> it = menu.iterator();
			while ( it.hasNext() ) {
				MenuItem item = it.next();
				item.iconDestroy();
			}
		}
	}

}
