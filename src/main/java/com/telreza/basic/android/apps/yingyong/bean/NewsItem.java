/*
 * Built by BeanDataParser.parse; title is required there, while content and imageUrl fall back to
 * empty strings.
 */
package com.telreza.basic.android.apps.yingyong.bean;

/**
 * 应用页的每日资讯
 */
public class NewsItem {
	public String title;
	public String content;
	public String imageUrl;

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}
}
