/*
 * Plain holder for one menu entry: an id, a label, a flag for whether it can be clicked, and the
 * bitmaps for its bar, popup, focused and disabled looks.
 */
package com.telreza.basic.android.logic.menu;

import android.graphics.Bitmap;

/**
 * 菜单子项实体类
 * 
 */
public class MenuItem {
	public int menuId;// 菜单id
	public String menuText;// 菜单文字
	public Bitmap barMenuIcon;// 底部运动菜单点击前的图标
	public Bitmap aMonclickIcon;// 底部菜单点击后的图标
	public Bitmap alertMenuIcon;// 弹出式菜单图标
	public Bitmap aMonfocusIcon;// 非运动菜单点击后图标
	public Bitmap loseControlIcon;// 不可控制图标
	public Bitmap barLoseControlIcon;//底部菜单不可控制背景图标
	public boolean controlable;// 是否可点击
	
	/**
	 * Only sets five of the icon fields to null so the bitmaps can be collected. It does not
	 * recycle them, and it leaves id, text and flag untouched.
	 */
	public void iconDestroy(){
		barMenuIcon = null;
		aMonclickIcon = null;
		alertMenuIcon = null;
		aMonfocusIcon = null;
		loseControlIcon = null;
	}
	
}
