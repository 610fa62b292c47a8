/*
 * One entry built by BeanDataParser.parseRankings; beans stays the string as sent.
 */
package com.telreza.basic.android.apps.yingyong.bean;

/**
 * 爱医豆排行榜上的一位用户
 */
public class RankingUser {
	public String uid;
	public String name;
	public String face;
	public String beans;
}
