/*
 * Adds only the letter field to the fields inherited from FavoriteItem.
 */
package com.telreza.basic.android.apps.yingyong.bean;

import com.telreza.basic.android.apps.yongyao.bean.FavoriteItem;

/**
 * 索引或搜索结果的一条，letter 是标题的拼音首字母
 */
public class SearchResultItem extends FavoriteItem {
	public String letter;
}
