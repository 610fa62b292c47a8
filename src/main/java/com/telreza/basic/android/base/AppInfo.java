package com.telreza.basic.android.base;

/**
 * 精彩推荐中的一个应用：图标、名称、简介和下载/详情链接
 */
public class AppInfo {
	/**
	 * Plain holder; every field starts null and nothing checks them.
	 */
	public String id;
	/** 图标地址 */
	public String imgUrl;
	/** 点击后打开的链接 */
	public String linkUrl;
	/** 简介 */
	public String description;
	/** 名称 */
	public String title;
}
