/*
 * Bean for one forum group: its gid, its name, and the list of SubForum entries under it, each
 * reached through a plain getter and setter.
 */
package com.telreza.basic.android.beans;

import java.util.List;

/**
 * 论坛首页的分区及其版块
 */
public class ParentForum {
	private String gid;
	private String name;
	private List<SubForum> subForumList;

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<SubForum> getSubForumList() {
		return subForumList;
	}

	/**
	 * Stores the given list itself, so later changes to that list are seen through
	 * getSubForumList.
	 */
	public void setSubForumList(List<SubForum> subForumList) {
		this.subForumList = subForumList;
	}
}
