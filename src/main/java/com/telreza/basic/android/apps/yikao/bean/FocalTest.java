/*
 * Serializable holder for one focal test entry, with public fields and no logic; sort gives its
 * ordering.
 */
package com.telreza.basic.android.apps.yikao.bean;

import java.io.Serializable;

//专项考试
public class FocalTest implements Serializable{

	private static final long serialVersionUID = 1L;

	public String title;
	
	public String join_num;
	
	public String num;
	
	public int progress;
	
	public String is_download;
	
	public String percent;
	
	public boolean isDowning;
	
	public String code;

	public String category;
	
	public String dept;
	
	public String price;

	public int sort;//排序规则
}
