/*
 * Holds one page of a thread from parseDetail: the opening post, the collect state, the total
 * floor count, and this page's floors, whose list is never null.
 */
package com.telreza.basic.android.apps.luntan.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 帖子详情的一页
 */
public class ThreadDetailBean {
	/** 第1层（主题） */
	public PostBean post;
	public boolean collected;
	/** 总层数 */
	public int totalPosts;
	public List<PostBean> posts = new ArrayList<PostBean>();
}
