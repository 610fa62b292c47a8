/*
 * Holds one activity's details: title, poster and organizer avatar URLs, message, status,
 * organizer uid, and two lists of ActiveInfoItem for winners and details. The scalar fields are
 * set once in the constructor. The lists start empty, and their getters return the live lists, so
 * the code that builds the bean fills them in through the getters.
 */
package com.telreza.basic.android.apps.account.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动详情：标题、海报、发起人、状态、获奖名单和详情
 */
public class ActiveDetailBean {

	private String title;
	private String billUrl;
	private String headUrl;
	private String message;
	private String status;
	private String userId;
	/**
	 * Never null; items are added through getWinnerItems.
	 */
	private List<ActiveInfoItem> winnerItems = new ArrayList<ActiveInfoItem>();
	/**
	 * Never null; items are added through getDetailItems.
	 */
	private List<ActiveInfoItem> detailItems = new ArrayList<ActiveInfoItem>();

	public ActiveDetailBean(String title, String billUrl, String headUrl, String message, String status,
			String userId) {
		this.title = title;
		this.billUrl = billUrl;
		this.headUrl = headUrl;
		this.message = message;
		this.status = status;
		this.userId = userId;
	}

	public String getTitle() {
		return title;
	}

	public String getBillUrl() {
		return billUrl;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public String getMessage() {
		return message;
	}

	/** "1" 为进行中 */
	public String getStatus() {
		return status;
	}

	/** 发起人的 uid，私信发给他 */
	public String getUserId() {
		return userId;
	}

	public List<ActiveInfoItem> getWinnerItems() {
		return winnerItems;
	}

	public List<ActiveInfoItem> getDetailItems() {
		return detailItems;
	}
}
