/*
 * One record parsed by BeanDataParser.parseJournals; all its fields stay strings.
 */
package com.telreza.basic.android.apps.yingyong.model;

/**
 * 爱医豆的一条收支记录
 */
public class BeanJournal {
	public String beans;
	public String des;
	public String time;
}
