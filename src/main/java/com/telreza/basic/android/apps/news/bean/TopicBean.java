/*
 * Topic fields. TopicListFragment fills only tid, title, content, commentCount, addTime and
 * images, and leaves the rest null.
 */
package com.telreza.basic.android.apps.news.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 话题详情：话题本身和第一页评论
 */
public class TopicBean {
	public String tid;
	public String uid;
	public String showName;
	public String deptName;
	public String title;
	public String content;
	public String commentCount;
	public String from;
	/** 发表时间，秒 */
	public String addTime;
	public String avatar;
	/** 话题的网页地址（分享用） */
	public String link;
	/** "1" 已收藏 */
	public String isCollect;
	/**
	 * Both lists start empty, so callers can add to them or call isEmpty without a null check.
	 */
	public List<ImageBean> images = new ArrayList<ImageBean>();
	public List<TopicCommentListItem> comments = new ArrayList<TopicCommentListItem>();
}
