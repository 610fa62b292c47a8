package com.telreza.basic.android.apps.yongyao.bean;

/**
 * 收藏列表的一条：收藏的条目编号、标题，编辑时是否选中
 */
public class FavoriteListItem {
	public String id;
	public String title;
	public boolean checked;
}
