package com.telreza.basic.android.bean;

/**
 * 一条推送要打开的内容
 */
public class PushBean {
	/** 病例 */
	public static final int TYPE_CASE = 1;
	/** 论坛帖子 */
	public static final int TYPE_THREAD = 2;
	/** 话题 */
	public static final int TYPE_TOPIC = 3;

	/** 内容的类别，见 TYPE_* */
	public int type;
	/** 病例、帖子或话题的id */
	public String id;
	/** 通知的标题 */
	public String title;
}
