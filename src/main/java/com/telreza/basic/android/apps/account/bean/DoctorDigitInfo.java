/*
 * Serializable set of counters held in CommonDoctorBean.digitInfo.
 */
package com.telreza.basic.android.apps.account.bean;

import java.io.Serializable;

public class DoctorDigitInfo implements Serializable{
	
	private static final long serialVersionUID = 8720174480825637744L;
	
	/**
	 * Plain int fields, each defaulting to 0 when not set.
	 */
	public int friendNum;
	public int collectNum;
	public int fansNum;
	public int priMsgNum;
	public int noticeNum;
	public int topicNum;
	public int dynamicNum;
	public int sickCaseNum;
	public int commentNum;
	public int createNum;

}
