/*
 * Plain field holder for one downloaded document, inheriting from SelectableItem; it has no logic
 * of its own.
 */
package com.telreza.basic.android.apps.yingyong.bean;

import com.telreza.basic.android.bean.SelectableItem;

/**
 * 已下载的一份医学文献（一个 zlzs_applica_8_<id>.db）
 */
public class DocumentItem extends SelectableItem {
	public int id;
	/** 2 为单篇文献，其他为文章集 */
	public int type;
	public String title;
	public String description;
	public String iconUrl;
	/** 发布时间（秒） */
	public long time;
	public String path;
	public String dbName;
}
