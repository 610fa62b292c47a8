/*
 * Holds a favorite's id and title, on top of SelectableItem's selection state.
 */
package com.telreza.basic.android.apps.yongyao.bean;

import com.telreza.basic.android.bean.SelectableItem;

/**
 * 收藏列表的一条：收藏的条目编号、标题，编辑时是否选中（checked）
 */
public class FavoriteListItem extends SelectableItem {
	public String id;
	public String title;
}
