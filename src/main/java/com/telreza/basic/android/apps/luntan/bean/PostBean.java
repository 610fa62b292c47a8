/*
 * Holds one floor of a thread, as filled by ForumDataRequest.parsePost; floor 1 is the opening
 * post. support defaults to "0". collected is set only by parseDetail, on list entries at floor 1,
 * and stays null otherwise.
 */
package com.telreza.basic.android.apps.luntan.bean;

import com.telreza.basic.android.apps.news.bean.ImageBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 帖子的一层：第1层是主题本身
 */
public class PostBean {
	public String pid;
	public String tid;
	public String fid;
	public String authorId;
	public String username;
	public String avatar;
	/** 所在医院 */
	public String from;
	public String title;
	public String content;
	public int floor;
	/** 发表时间，秒 */
	public long date;
	/** 支持数 */
	public String support;
	/** 是否已收藏："1" 是，"0" 否（只用于第1层） */
	public String collected;
	public List<ImageBean> images = new ArrayList<ImageBean>();
}
