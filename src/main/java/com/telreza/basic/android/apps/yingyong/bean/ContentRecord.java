/*
 * Holds one acontent row's title, content and time, as filled by AppDatabase.getClinicalRecords.
 */
package com.telreza.basic.android.apps.yingyong.bean;

/**
 * 临床路径的一条记录：诊疗过程或诊疗表格
 */
public class ContentRecord {
	public String title;
	public String content;
	public String time;
}
