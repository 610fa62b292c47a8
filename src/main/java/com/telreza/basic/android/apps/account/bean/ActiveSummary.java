/*
 * Holds one entry of the activity list: id, title, image URL, status and time, all set in the
 * constructor and read-only afterwards.
 */
package com.telreza.basic.android.apps.account.bean;

/**
 * 活动列表中的一项
 */
public class ActiveSummary {

	private String id;
	private String title;
	private String imageUrl;
	private String status;
	private String time;

	public ActiveSummary(String id, String title, String imageUrl, String status, String time) {
		this.id = id;
		this.title = title;
		this.imageUrl = imageUrl;
		this.status = status;
		this.time = time;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	/** "1" 为进行中 */
	public String getStatus() {
		return status;
	}

	public String getTime() {
		return time;
	}
}
