/*
 * Holds one menu button's views together with the MenuItem it shows, for use by MenuBar and
 * MenuAdapter.
 */
package com.telreza.basic.android.ui.menu;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telreza.basic.android.logic.menu.MenuItem;

public class MenuView {
	public TextView menuName;
	public ImageView menuImg;
	public RelativeLayout menuButton;
	public MenuItem menuItem;
	public LinearLayout menuLinearLayout;

}
