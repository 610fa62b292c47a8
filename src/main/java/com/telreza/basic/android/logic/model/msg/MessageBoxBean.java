/*
 * Message box page: new-message flags, paging counts kept as strings, and a MessageItem list that
 * starts empty.
 */
package com.telreza.basic.android.logic.model.msg;

import java.util.ArrayList;
import java.util.List;

public class MessageBoxBean {
	public String newpm = null;// 1表示有新站内信，0表示无
	public String newprivatepm = null;// 新的短消息个数
	public String ppp;// 每页显示的数量
	public String start;
	public String total;// 条数
	public List<MessageItem> mesList = new ArrayList<MessageItem>();
}
