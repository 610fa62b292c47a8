/*
 * Bean for one board under a ParentForum; the is_faved flag keeps its underscored name in both
 * accessor names.
 */
package com.telreza.basic.android.beans;

/**
 * 论坛首页分区下的版块
 */
public class SubForum {
	private String fid;
	private String name;
	/** 1为已关注 */
	private int is_faved;

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getIs_faved() {
		return is_faved;
	}

	public void setIs_faved(int is_faved) {
		this.is_faved = is_faved;
	}
}
