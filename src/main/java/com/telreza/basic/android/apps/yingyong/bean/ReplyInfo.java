/*
 * One element built by BeanDataParser.parseQuestionDetail, kept in server order.
 */
package com.telreza.basic.android.apps.yingyong.bean;

/**
 * 问题下的一条回复；type "1" 是患者的追问，"2" 是医生的回答
 */
public class ReplyInfo {
	public String content;
	public String type;
	public String nickname;
	public String time;
}
