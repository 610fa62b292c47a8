/*
 * Holds one system notice: its id, text, sender, read flag, time, kind and a kind-specific extra
 * id, all kept as the strings received.
 */
package com.telreza.basic.android.logic.model.bbs;

/**
 * 系统消息模型类
 */
public class NoticeInfo {
	public String pmid;// Private Message ID

	public String message;

	public String actor;

	/**
	 * 是否阅读：1：未读；0：已读
	 */
	public String hasnew;

	public String dateline;

	/**
	 * 1=>好友添加；2=>用户送花；3=>成功分享
	 */
	public String typeid;

	/**
	 * 扩展id：当typeid=3时为分享ID
	 */
	public String extraid;
}
