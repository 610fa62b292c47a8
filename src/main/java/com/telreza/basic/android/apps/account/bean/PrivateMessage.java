package com.telreza.basic.android.apps.account.bean;

/**
 * 一条私信
 */
public class PrivateMessage {

	/** 发信人 */
	public int uid;
	public String showname;
	/**
	 * Read from the message's "head_pic" field; it is "" when absent and never null.
	 */
	public String headPic;
	public String content;
	/** 发送日期 yyyy-MM-dd */
	public String date;
	/** 发送时间 yyyy-MM-dd HH:mm */
	public String time;
}
