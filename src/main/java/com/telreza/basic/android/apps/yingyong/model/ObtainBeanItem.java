/*
 * All four fields are plain strings, with no parsing or checks.
 */
package com.telreza.basic.android.apps.yingyong.model;

/**
 * 一档爱医豆充值：豆数、价格（元）、说明和档位
 */
public class ObtainBeanItem {
	public String beans;
	public String rmb;
	public String des;
	public String lv;
}
