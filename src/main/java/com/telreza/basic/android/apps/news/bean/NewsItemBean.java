/*
 * One list row parsed by NewsDataParser; NewsAdapter also uses id as the row id.
 */
package com.telreza.basic.android.apps.news.bean;

/**
 * 资讯列表的一条（医学动态、药讯）
 */
public class NewsItemBean {
	public long id;
	public String title;
	/** 摘要 */
	public String summary;
	/** 发布时间，秒 */
	public long time;
}
