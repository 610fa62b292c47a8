package com.telreza.basic.android.apps.luntan.bean;

/**
 * 一条论坛通知；type 为 4 时是帖子的回复通知，tid 为该帖
 */
public class NoteItem {
	public int type;
	/**
	 * Names the replied thread when type is 4. An absent value parses as an empty string.
	 */
	public String tid;
	public String content;
	/** 时间，秒 */
	public long date;
}
