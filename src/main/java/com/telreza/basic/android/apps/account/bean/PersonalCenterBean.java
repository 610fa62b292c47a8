/*
 * Wraps the single doctor parsed for a personal home page.
 */
package com.telreza.basic.android.apps.account.bean;

/**
 * 医生个人主页的信息
 */
public class PersonalCenterBean {

	public CommonDoctorBean doctor;
}
