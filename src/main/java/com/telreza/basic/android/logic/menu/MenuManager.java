/*
 * Keeps menu entries in a map keyed by menu id. addMenuItem builds and stores entries,
 * setItemClickable changes their click flag in place, and the getters read them back.
 * getMenuList(int[]) picks and orders the entries a screen asks for. clearMenu drops every icon
 * reference and empties the map, so entries must be added again before the next lookup.
 */
package com.telreza.basic.android.logic.menu;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 菜单管理器
 * 
 */
public class MenuManager {

	/**
	 * One entry per id; an entry's key always equals its menuId.
	 */
	private HashMap<Integer,MenuItem> menuItenList = new HashMap<Integer,MenuItem>();

	/**
	 * 添加菜单子项
	 * 
	 * @param menuId
	 *            菜单子项id
	 * @param menuText
	 *            菜单子项名称
	 * @param barMenuIcon
	 *            底部运动菜单点击前的图标
	 * @param aMonclickIcon
	 *            底部菜单点击后的图标
	 * @param alertMenuIcon
	 *            弹出式菜单图标
	 * @param aMonfocusIcon
	 *            非运动菜单点击后图标
	 * @param loseControlIcon
	 *            不可用菜单背景图
	 * @param barloseControlIcon
	 * 			  底部菜单不可用背景图
	 * @param controlable
	 *            是否可点击
	 */
	public void addMenuItem(int menuId, String menuText, Bitmap barMenuIcon,
			Bitmap aMonclickIcon, Bitmap alertMenuIcon, Bitmap aMonfocusIcon,
			Bitmap loseControlIcon, Bitmap barloseControlIcon, boolean controlable) {
		MenuItem item = new MenuItem();
		item.menuId = menuId;
		item.barMenuIcon = barMenuIcon;
		item.aMonclickIcon = aMonclickIcon;
		item.alertMenuIcon = alertMenuIcon;
		item.aMonfocusIcon = aMonfocusIcon;
		item.menuText = menuText;
		item.controlable = controlable;
		item.loseControlIcon = loseControlIcon;
		item.barLoseControlIcon = barloseControlIcon;
		// A second add with the same id replaces the earlier entry rather than adding another.
		menuItenList.put(menuId, item);
	}

	/**
	 * 设置菜单是否可控制
	 * 
	 * @param controlable
	 */
	public void setItemClickable(int key, boolean controlable) {
		// Ids never added are ignored, so no entry is created here.
		if (menuItenList.containsKey(key)) {
			menuItenList.get(key).controlable = controlable;
		}
	}

	/**
	 * Returns entries in the order of the given ids, not map order. For ids {3, 9, 3} where 9 was
	 * never added, the list is [item3, item3]. A null array gives null, while an empty array gives
	 * an empty list.
	 */
	public ArrayList<MenuItem> getMenuList(int[] menuIds) {
		if (menuIds != null) {
			ArrayList<MenuItem> list = new ArrayList<MenuItem>();
			for (int j = 0, menuNum = menuIds.length; j < menuNum; j++) {
				Log.e("MenuManager ", menuIds[j]+"");
				if (menuItenList.containsKey(menuIds[j])) {
					list.add(menuItenList.get(menuIds[j]));
				}
			}
			return list;
		}
		return null;
	}

	/**
	 * Hands out the live map itself, so changes by the caller also change this manager's state.
	 */
	public HashMap<Integer, MenuItem> getMenuList() {
		return menuItenList;
	}
	
	/**
	 * Returns null both for an unknown key and for a null key, since containsKey is false for
	 * both.
	 */
	public MenuItem getMenuItem(Integer key){
		if(menuItenList.containsKey(key))
			return menuItenList.get(key);
		else
			return null;
	}

	/**
	 * Icons are released before the map is cleared, because afterwards the entries can no longer
	 * be reached through it.
	 */
	public void clearMenu() {
		for (MenuItem menuTemp : menuItenList.values()) {
			if (menuTemp != null)
				menuTemp.iconDestroy();
		}
		menuItenList.clear();
	}

}
