/*
 * Shows a message list filled with fixed sample rows. The adapter always reports five rows, each
 * with the same greeting text, and the time label is placed on alternating sides. The title is
 * fixed, and the action button opens SendMessageActivity with no extras.
 */
package com.telreza.basic.android.ui.bbs.msg;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telreza.basic.android.R;
import com.telreza.basic.android.logic.LogicFace;
import com.telreza.basic.android.ui.base.AppActivity;
import com.telreza.basic.android.util.Menutucker;

import java.util.List;

public class MessageListActivity extends AppActivity {

	private List<String> test;
	private ListView listView;
	private MessageListAdapter messageListAdapter;
	private EditText editText;
	private Button replyButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_list);
		listView = (ListView) findViewById(R.id.message_listView);
		messageListAdapter = new MessageListAdapter(this);
		listView.setAdapter(messageListAdapter);	
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		Menutucker tucker = new Menutucker();
		tucker.createOptionsMenu(menu, getMenuInflater());
		return true;
	}

	class MessageListAdapter extends BaseAdapter {

		private Context context;

		public MessageListAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			// The count is fixed at five, and getItem returns null, so the rows hold no data.
			return 5;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row view is reused when one is given. Only the content text and the time
			// label's placement are set on it.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.message_list_item, null);
			}
			TextView content = (TextView) convertView.findViewById(R.id.message_list_content);
			TextView time = (TextView) convertView.findViewById(R.id.message_time);
			
			content.setText("您好，您好久没来了呀啊~。。。");
			// Odd positions right-align the time with 30 pixels of right padding. Even positions
			// only get 30 pixels of left padding.
			if (position % 2 == 1) {
				time.setGravity(Gravity.RIGHT);
				time.setPadding(0, 0, 30, 0);
			} else {
				time.setPadding(30, 0, 0, 0);
			}
			
			return convertView;
		}
	}
	@Override
	protected void initTitleButton() {
		super.initTitleButton();
		actionButton.setVisibility(View.VISIBLE);
		iButton.setVisibility(View.GONE);
		loginButton.setVisibility(View.GONE);
		titleView.setText("与MC的短消息");
	}
	
	@Override
	protected void doActionButtonAction() {
		// Unlike the conversation screen, no username is put on the Intent.
		super.doActionButtonAction();
		Intent i = new Intent(LogicFace.currentActivity, SendMessageActivity.class);
		startActivity(i);
	}
}
