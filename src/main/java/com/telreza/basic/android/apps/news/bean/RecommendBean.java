/*
 * One recommendation entry; newsId keeps the JSON id as text.
 */
package com.telreza.basic.android.apps.news.bean;

/**
 * 详情页下方的一条相关推荐
 */
public class RecommendBean {
	public String newsId;
	public String title;
}
