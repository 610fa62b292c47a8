package com.telreza.basic.android.logic.model.bbs;

/**
 * 分页信息 模型
 * 
 * 
 */
public class PageInfo {
	/**
	 * 起始记录
	 */
	public int start = 0;

	/**
	 * 总记录
	 */
	public int total = 1;

	/**
	 * 每页大小
	 */
	public int perSize = 0;
	
}
