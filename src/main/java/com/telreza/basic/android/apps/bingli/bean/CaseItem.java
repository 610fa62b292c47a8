/*
 * One case list entry as parsed by CaseParser.parseList; date is in seconds.
 */
package com.telreza.basic.android.apps.bingli.bean;

/**
 * 病例列表中的一条
 */
public class CaseItem {
	public String id;
	public String title;
	/** 正文 */
	public String content;
	public String userName;
	public String avatar;
	/** 发表时间，秒 */
	public long date;
	/** 回复数 */
	public int replies;
}
