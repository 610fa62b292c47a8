/*
 * One asort row, as built by AppDatabase.queryCategories.
 */
package com.telreza.basic.android.apps.yingyong.bean;

/**
 * 手册的一个分类：parentId 为 0 的是一级分类
 */
public class ExpandItem {
	public int fid;
	public int parentId;
	public int aid;
	public String title;
}
