package com.telreza.basic.android.logic.model.bbs;

/**
 * 论坛信息模型
 * 
 *
 */
public class ForumInfo 
{
	/**
	 * 板块ID
	 */
	public String fid;
	
	/**
	 * 类型组编号
	 */
	public String gid;
	
	/**
	 * 板块名称
	 */
	public String name;

	/**
	 * 主题数
	 */
	public String threads;

	/**
	 * 回复数
	 */
	public String posts;

	/**
	 * 最后回复
	 */
	public String lastpost;

	/**
	 * 今日发帖数
	 */
	public String todayposts;

	/**
	 * 是否为一级版块
	 */
	public boolean isParentForum = true;

	/**
	 * 所属版块ID
	 */
	public String f_fid;
	
	/**
	 * Left without a comment in this class.
	 */
	public String forumname;
}
