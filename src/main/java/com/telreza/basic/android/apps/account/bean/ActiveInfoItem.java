/*
 * A row of the activity detail list: either a title with its content, or a section header marked
 * by markAsSection, which cannot be unset.
 */
package com.telreza.basic.android.apps.account.bean;

/**
 * 活动详情列表中的一行：一段标题和内容，或一个分组标题
 */
public class ActiveInfoItem {

	private String title;
	private String content;
	private boolean section;

	public void markAsSection() {
		section = true;
	}

	public boolean isSection() {
		return section;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
