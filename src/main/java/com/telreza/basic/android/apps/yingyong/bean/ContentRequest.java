/*
 * Serializable value for one saved manual or document entry; FavoriteManager writes these fields
 * into content_favorite and rebuilds them, newest first, in getContentFavorites.
 */
package com.telreza.basic.android.apps.yingyong.bean;

import java.io.Serializable;

/**
 * 手册内容的收藏请求：一条手册条目的键（fid、aid，未用的一个为 -1）、所在数据集、标题和时间
 */
public class ContentRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	public int fid;
	public int aid;
	public String dbName;
	public String title;
	public String time;

	public ContentRequest(int fid, int aid, String dbName, String title, String time) {
		this.fid = fid;
		this.aid = aid;
		this.dbName = dbName;
		this.title = title;
		this.time = time;
	}
}
