/*
 * Article record of strings; only clicks starts non-null, as an empty string.
 */
package com.telreza.basic.android.logic.model.home;

public class ArticleItem {
	public String id;
	public String cateId;
	public String author;
	public String post_time;
	public String short_content;
	public String name;
	public String clicks="";
}
