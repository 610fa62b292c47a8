/*
 * One floor of a case; images starts as an empty list, and support becomes "0" when the server
 * omits it.
 */
package com.telreza.basic.android.apps.bingli.bean;

import com.telreza.basic.android.apps.news.bean.ImageBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 病例详情中的一层：第1层是病例本身，其后是回复
 */
public class CaseReply {
	public String id;
	public String uid;
	public String title;
	public String userName;
	public String avatar;
	/** 所在医院 */
	public String from;
	/**
	 * floor comes from the server, except on page 1, where the case itself is set to 1.
	 */
	public int floor;
	/** 发表时间，秒 */
	public long date;
	public String content;
	/** 支持数 */
	public String support;
	/** 是否已收藏："1" 是，"0" 否（只用于第1层） */
	public String collected;
	public List<ImageBean> images = new ArrayList<ImageBean>();
}
