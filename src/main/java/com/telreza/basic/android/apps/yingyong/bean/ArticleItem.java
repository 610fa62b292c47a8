package com.telreza.basic.android.apps.yingyong.bean;

/**
 * 文档里的一篇文章，id 是 AppDatabase.getContent 读取的键
 */
public class ArticleItem {
	/**
	 * queryArticles fills this from acontent.fid, not aid.
	 */
	public String id;
	public String title;
}
