/*
 * Holds one drug entry; the fields a caller fills depend on the list that built it.
 */
package com.telreza.basic.android.apps.yongyao.bean;

/**
 * 用药的一个条目（药品、用药指南、配伍禁忌）：列表里 favoriteId 是打开它用的编号；收藏时 id 是收藏的条目编号
 */
public class FavoriteItem {
	public String id;
	public String favoriteId;
	public String title;
	public String content;
	public String imageUrl;
	public String attending;
	public String company;
}
