/*
 * Holds one guide's title, authors, publish date and content.
 */
package com.telreza.basic.android.apps.yongyao.bean;

/**
 * 一篇用药指南
 */
public class GuideDetail {
	public String title;
	public String authors;
	public String publishDate;
	public String content;
}
