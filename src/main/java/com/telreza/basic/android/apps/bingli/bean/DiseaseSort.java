package com.telreza.basic.android.apps.bingli.bean;

/**
 * 病例分类（科室），侧边菜单的一项
 */
public class DiseaseSort {
	public String id;
	public String name;
	/**
	 * The parser never sets this, so it starts false for every sort.
	 */
	public boolean checked;
}
