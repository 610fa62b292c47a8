/*
 * Holds one detail section: a numeric type, a title and HTML content.
 */
package com.telreza.basic.android.apps.yongyao.bean;

/**
 * 药品详情的一段：type 是段的编号，title 是标题，content 是内容（HTML）
 */
public class DrugDetailItem {
	public int type;
	public String title;
	public String content;

	public DrugDetailItem(int type, String title, String content) {
		this.type = type;
		this.title = title;
		this.content = content;
	}
}
