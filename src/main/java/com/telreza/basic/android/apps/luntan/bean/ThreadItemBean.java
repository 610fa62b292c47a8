/*
 * One thread row from parseThreads. date is in seconds, and replies and views default to 0.
 */
package com.telreza.basic.android.apps.luntan.bean;

/**
 * 帖子列表中的一条
 */
public class ThreadItemBean {
	public String tid;
	public String title;
	public String username;
	/** 发表时间，秒 */
	public long date;
	public int replies;
	public int views;
	/** 是否精华 */
	public boolean digest;
}
