/*
 * One row of a home-page list; date holds seconds, and replyTid is null except for replies.
 */
package com.telreza.basic.android.apps.account.bean;

/**
 * 个人主页列表中的一条：发的帖、收藏的帖或回复（回复的 replyTid 是所回复的帖子）
 */
public class ThreadBean {

	public String tid;
	public String replyTid;
	public String title;
	public String content;
	/** 发表时间，秒 */
	public long date;
	public int replies;
}
