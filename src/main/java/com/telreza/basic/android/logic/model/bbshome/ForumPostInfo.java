/*
 * Page of forum posts built on PageInfo, holding sub-category tags, sub-forum data, a forum id and
 * permission flags.
 */
package com.telreza.basic.android.logic.model.bbshome;

import com.telreza.basic.android.logic.model.bbs.PageInfo;

import java.util.ArrayList;
import java.util.List;

public class ForumPostInfo extends PageInfo {
	public List<ForumTagInfo> types;//子分类
	public SubForumInfo subForumInfo;
	public boolean attach;
	public boolean post;
	public boolean reply;
	public boolean hasTypes;
	public String fid;
	/**
	 * Defaults allow attaching, posting and replying, and mark that no sub-category tags exist.
	 */
	public ForumPostInfo(){
		types=new ArrayList<ForumTagInfo>();
		subForumInfo=new SubForumInfo();
		attach=true;
		post = true;
		reply = true;
		hasTypes=false;
		fid = null;
	}
}
