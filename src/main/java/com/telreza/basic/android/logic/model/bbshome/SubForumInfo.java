/*
 * Groups child forums and posts with a ForumPostInfo, which in turn creates one of these.
 */
package com.telreza.basic.android.logic.model.bbshome;

import com.telreza.basic.android.logic.model.bbs.ForumInfo;

import java.util.List;

public class SubForumInfo {
	public List<ForumInfo> forumList;
	public List<PostInfo> postList;
	public ForumPostInfo forumPostInfo;
}
