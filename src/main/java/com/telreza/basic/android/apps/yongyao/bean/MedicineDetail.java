/*
 * Holds one drug's id and names from the incompatibility data set.
 */
package com.telreza.basic.android.apps.yongyao.bean;

/**
 * 配伍禁忌里的一种药物：名称、英文名、别名
 */
public class MedicineDetail {
	public String id;
	public String name;
	public String enName;
	public String otherName;
}
