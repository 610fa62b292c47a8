/*
 * Detail fields that NewsDataParser.readDetail fills from title, content, img and addtime.
 */
package com.telreza.basic.android.apps.news.bean;

/**
 * 资讯详情
 */
public class NewsDetailBean {
	public String title;
	public String content;
	/** 配图地址，可为空 */
	public String picUrl;
	/** 发布时间，秒 */
	public long time;
}
