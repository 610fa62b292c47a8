/*
 * Binds private-message rows: sender avatar and name, message text, and time. The image loader
 * comes from the caller, and items are read from the list passed in, so the caller changes that
 * list and then calls notifyDataSetChanged.
 */
package com.telreza.basic.android.apps.account.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telreza.basic.android.R;
import com.telreza.basic.android.apps.account.bean.PrivateMessage;
import com.jky.struct2.image.ImageLoader;

import java.util.List;

/**
 * 私信对话：发信人的头像和名字、内容、时间
 */
public class PrivateMsgAdapter extends BaseAdapter {

	private final Activity activity;
	private final List<PrivateMessage> messages;
	private final ImageLoader imageLoader;

	public PrivateMsgAdapter(Activity activity, List<PrivateMessage> messages, ImageLoader imageLoader) {
		this.activity = activity;
		this.messages = messages;
		this.imageLoader = imageLoader;
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public PrivateMessage getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.adapter_private_msg_item, parent, false);
		}
		PrivateMessage message = messages.get(position);
		ImageView head = (ImageView) convertView.findViewById(R.id.adapter_private_msg_item_iv_head);
		// Setting the default image before loading keeps a recycled row from showing another
		// sender's avatar.
		head.setImageResource(R.drawable.ic_detault_doctor_small_img);
		imageLoader.display(head, message.headPic, R.drawable.ic_detault_doctor_small_img);
		((TextView) convertView.findViewById(R.id.adapter_private_msg_item_tv_name)).setText(message.showname);
		((TextView) convertView.findViewById(R.id.adapter_private_msg_item_tv_content)).setText(message.content);
		((TextView) convertView.findViewById(R.id.adapter_private_msg_item_tv_time)).setText(message.time);
		return convertView;
	}
}
