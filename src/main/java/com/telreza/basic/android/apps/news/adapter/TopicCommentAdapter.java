/*
 * Binds topic comments into recycled rows and turns taps on a row's popup buttons into Handler
 * messages. getView inflates a row only once, keeps its views in a CommentViewHolder tag, and
 * registers this adapter as the click listener for the ding, reply and copy buttons. Every bind
 * hides the popup again. onClick hides the popup and sends an empty message that carries only the
 * code; no position or comment travels with it.
 */
package com.telreza.basic.android.apps.news.adapter;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telreza.basic.android.R;
import com.telreza.basic.android.apps.news.bean.TopicCommentListItem;
import com.telreza.basic.android.util.DateUtils;
import com.jky.struct2.image.ImageLoader;

import java.util.List;

/**
 * 话题的评论。TopicDetailActivity 把评论人的名字放在 content、科室在 time、评论内容在 floor、
 * 来源在 title，这里按它的放法显示。弹出框的"顶"发消息 MSG_DING，"回复"发 MSG_REPLY，"复制"发 MSG_COPY
 */
public class TopicCommentAdapter extends BaseAdapter implements View.OnClickListener {
	public static final int MSG_DING = 1;
	public static final int MSG_REPLY = 2;
	public static final int MSG_COPY = 3;
	private final Activity activity;
	private final List<TopicCommentListItem> comments;
	private final Handler handler;
	private final ImageLoader imageLoader;

	public TopicCommentAdapter(Activity activity, List<TopicCommentListItem> comments, Handler handler, ImageLoader imageLoader) {
		this.activity = activity;
		this.comments = comments;
		this.handler = handler;
		this.imageLoader = imageLoader;
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public TopicCommentListItem getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommentViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.adapter_topic_comment_item, parent, false);
			holder = new CommentViewHolder();
			holder.avatarImage = (ImageView) convertView.findViewById(R.id.adapter_topic_comment_iv_avatar);
			holder.nameText = (TextView) convertView.findViewById(R.id.adapter_topic_comment_tv_name);
			holder.timeText = (TextView) convertView.findViewById(R.id.adapter_topic_comment_tv_time);
			holder.contentText = (TextView) convertView.findViewById(R.id.adapter_topic_comment_tv_content);
			holder.quoteText = (TextView) convertView.findViewById(R.id.adapter_topic_comment_tv_quote);
			holder.replyPopup = convertView.findViewById(R.id.adapter_topic_comment_ll_popup);
			holder.dingText = (TextView) convertView.findViewById(R.id.adapter_topic_comment_tv_ding);
			holder.replyText = (TextView) convertView.findViewById(R.id.adapter_topic_comment_tv_reply);
			holder.dingText.setOnClickListener(this);
			holder.replyText.setOnClickListener(this);
			convertView.findViewById(R.id.adapter_topic_comment_tv_copy).setOnClickListener(this);
			convertView.setTag(holder);
		} else {
			holder = (CommentViewHolder) convertView.getTag();
		}
		TopicCommentListItem comment = getItem(position);
		// Resets a reused row's image to the default before the loader is asked for this comment's
		// avatar.
		holder.avatarImage.setImageResource(R.drawable.ic_detault_doctor_small_img);
		imageLoader.display(holder.avatarImage, comment.avatarUrl);
		// The name gets a space and the department only when the department text is non-empty.
		// Content "A" with time "B" gives "A B"; with an empty time it gives "A".
		holder.nameText.setText(TextUtils.isEmpty(comment.time) ? comment.content : comment.content + " " + comment.time);
		holder.timeText.setText(DateUtils.formatTime(comment.timestamp) + "  " + comment.title);
		holder.contentText.setText(comment.floor);
		// The quote line shows only when reply has text. Its text is set either way: quote, a
		// full-width colon, then reply.
		holder.quoteText.setVisibility(TextUtils.isEmpty(comment.reply) ? View.GONE : View.VISIBLE);
		holder.quoteText.setText(comment.quote + "：" + comment.reply);
		// Every row is rebound with the popup hidden, so a popup opened on one row does not
		// reappear when that view is recycled.
		holder.replyPopup.setVisibility(View.GONE);
		return convertView;
	}

	/**
	 * Hides the clicked button's parent, which is the popup. It then sends MSG_DING for ding,
	 * MSG_REPLY for reply, and MSG_COPY for any other id, which is the copy button.
	 */
	@Override
	public void onClick(View v) {
		((View) v.getParent()).setVisibility(View.GONE);
		int id = v.getId();
		handler.sendEmptyMessage(id == R.id.adapter_topic_comment_tv_ding ? MSG_DING
				: id == R.id.adapter_topic_comment_tv_reply ? MSG_REPLY : MSG_COPY);
	}
}
