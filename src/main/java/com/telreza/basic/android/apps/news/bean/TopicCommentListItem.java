/*
 * Plain data record for one entry in a topic's comment list, whose equality depends only on the id
 * field.
 */
package com.telreza.basic.android.apps.news.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 评论列表Item实体类
 */
public class TopicCommentListItem implements Parcelable {
	public String id;// 话题ID
	public String author;// 昵称
	public String avatarUrl;// 头像
	public String nickname;// 最后回复人昵称
	public String content;// 内容	
	public int position;
	public String floor;
	public String time;
	public String title;//话题标题
	public String reply;//回复内容
	public String quote;//引用内容
	public long timestamp;
	public int replyCount;// 回复数


	@Override
	public boolean equals(Object o) {
		// Compares ids only; a null argument, an object of another type or a null id on this item
		// each throws inside the try, which prints the stack trace and leaves the result false.
		boolean equ = false;
		try {
			TopicCommentListItem n = (TopicCommentListItem) o;
			equ = id.equals(n.id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return equ;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

	}

}
