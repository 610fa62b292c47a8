/*
 * Holds the views of one topic-comment row; TopicCommentAdapter finds them once and keeps this
 * holder as the row's tag for reuse.
 */
package com.telreza.basic.android.apps.news.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 话题评论的一行；replyPopup 是点击评论后弹出的"顶/回复"框
 */
public class CommentViewHolder {
	public ImageView avatarImage;
	public TextView nameText;
	public TextView timeText;
	public TextView contentText;
	public TextView quoteText;
	public View replyPopup;
	public TextView dingText;
	public TextView replyText;
}
