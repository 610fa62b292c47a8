/*
 * Immutable department record; parentId links a department to its parent, so a flat list of these
 * forms a tree.
 */
package com.telreza.basic.android.apps.account.bean;

/**
 * 科室：顶级科室的父编号为 "0"
 */
public class DoctorDept {

	private String id;
	private String name;
	private String parentId;

	public DoctorDept(String id, String name, String parentId) {
		this.id = id;
		this.name = name;
		this.parentId = parentId;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getParentId() {
		return parentId;
	}
}
