/*
 * Plain id-and-name pair for a single-level picker entry.
 */
package com.telreza.basic.android.apps.account.bean;

/**
 * 选择列表中的一项（医院等级、职称）：编号和名称
 */
public class HospitalLevel {

	public String id;
	public String name;
}
