/*
 * One page of case detail: the header fields and the floors parsed for that page.
 */
package com.telreza.basic.android.apps.bingli.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 病例详情的一页
 */
public class CaseDetailInfo {
	public String title;
	public String authorName;
	public boolean collected;
	/** 总层数，含第1层的病例本身 */
	public int replyCount;
	public List<CaseReply> replies = new ArrayList<CaseReply>();
}
