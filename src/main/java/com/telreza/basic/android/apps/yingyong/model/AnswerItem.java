/*
 * Built by BeanDataParser.parseAnswers; replied is false when the key is absent.
 */
package com.telreza.basic.android.apps.yingyong.model;

/**
 * 推广答题统计里的一个问题；replied 为 true 时医生已回答
 */
public class AnswerItem {
	public String id;
	public String title;
	public String time;
	public String type;
	public boolean replied;
}
