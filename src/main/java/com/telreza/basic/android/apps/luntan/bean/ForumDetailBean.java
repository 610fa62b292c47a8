/*
 * Holds one forum's header data plus its thread types and one page of threads, as filled by
 * ForumDataRequest.parseForum. Counts are strings that default to "0", and both lists start empty
 * rather than null.
 */
package com.telreza.basic.android.apps.luntan.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 版块信息及其帖子的一页
 */
public class ForumDetailBean {
	public String fid;
	public String forumName;
	/** 版主 */
	public String moderator;
	public String introduction;
	public String topicCount;
	public String todayTopicCount;
	public String replyCount;
	public String todayReplyCount;
	public boolean collected;
	/** 是否有精华帖 */
	public boolean hasDigest;
	public ArrayList<ThreadtypeBean> threadTypes = new ArrayList<ThreadtypeBean>();
	public List<ThreadItemBean> threads = new ArrayList<ThreadItemBean>();
}
