package com.telreza.basic.android.apps.yingyong.bean;

/**
 * 一条广告（Banner）
 */
public class BannerItemBean {
	public String title;
	/** 图片地址 */
	public String imageUrl;
	/** 类型：1 帖子（link为tid），2 专题（link为tid），3 网页（link为网址） */
	public int type;
	public String link;
	/** 同link */
	public String linkUrl;
}
