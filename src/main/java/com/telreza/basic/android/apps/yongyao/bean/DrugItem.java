/*
 * Holds a drug's id and display name.
 */
package com.telreza.basic.android.apps.yongyao.bean;

/**
 * 企业名下的一种药品
 */
public class DrugItem {
	public String id;
	public String itemname;
}
