/*
 * Two-level picker group: id, name and children nested as the same type.
 */
package com.telreza.basic.android.apps.account.bean;

import java.util.List;

/**
 * 两级选择列表中的一组（疾病分类、省份、科室）：编号、名称及其下的子项
 */
public class DiseaseClass {

	public String id;

	public String name;

	/** 子项，只用到编号和名称；为 null 时该组没有子项 */
	public List<DiseaseClass> children;
}
