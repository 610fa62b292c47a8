/*
 * Menu screen for the message box: tapping the inbox or sent entry starts InboxActivity with type
 * 0 or 1, and the title action button opens SendMessageActivity with "from" set to "inbox". The
 * bbsFinishReceiver registered for the "bbs_close" action in onCreate is unregistered in
 * onDestroy, so the two calls stay paired across the activity's life.
 */
package com.telreza.basic.android.ui.bbs.msg;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.telreza.basic.android.R;
import com.telreza.basic.android.fusion.FusionField;
import com.telreza.basic.android.ui.base.AppActivity;

public class MessageBoxActivity extends AppActivity implements View.OnClickListener {

	private LinearLayout inbox;
	private LinearLayout sentbox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("bbs_close");
		registerReceiver(bbsFinishReceiver, filter);

		setContentView(R.layout.msg_box);
		titleLayout=findViewById(R.id.login_title);
		inbox = (LinearLayout) findViewById(R.id.msg_inbox);
		sentbox = (LinearLayout) findViewById(R.id.msg_sent);

		inbox.setClickable(true);
		sentbox.setClickable(true);

		inbox.setOnClickListener(this);
		sentbox.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bbsFinishReceiver != null) {
			unregisterReceiver(bbsFinishReceiver);
		}
	}
	protected void onStart() {
		super.onStart();
	
		actionButton = (Button) findViewById(R.id.title_action);
		actionButton.setBackgroundResource(R.drawable.weibo);
		actionButton.setVisibility(View.VISIBLE);
		actionButton.setOnClickListener(weiboListener);
	}
	@Override
	public void onClick(View v) {
		Intent inbox = null;
		switch (v.getId()) {
		// Both entries open the same InboxActivity; only the type extra tells it which box to load
		// and which branch its click and title logic take.
		case R.id.msg_inbox: {
			inbox = new Intent(getApplicationContext(), InboxActivity.class);
			inbox.putExtra("type", 0);
			startActivity(inbox);

			break;
		}
		case R.id.msg_sent: {
			inbox = new Intent(getApplicationContext(), InboxActivity.class);
			inbox.putExtra("type", 1);
			startActivity(inbox);
			break;
		}
		}
	}
	private View.OnClickListener weiboListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent i = new Intent();
			i.setClass(MessageBoxActivity.this, SendMessageActivity.class);
			i.putExtra("from", "inbox");
			startActivity(i);
		}
	};
	@Override
	public void setUI() {
		super.setUI();
		// Points the inherited menuLayout at this screen's own menu container after the base setup
		// runs.
		menuLayout = (RelativeLayout) findViewById(R.id.bbs_msgbox_menu);
	}
	/**
	 * When logged in, returns nine ids: index 0 keeps its default 0, and indices 1 to 8 hold 1, 2,
	 * 3, 6, 7, 8, 9 and 10. Otherwise it returns just 4 and 5.
	 */
	public int[] getmenuIds() {
		int[] ids = null;
		if (FusionField.isLogin) {
			ids = new int[9];
			ids[1] = 1;
			ids[2] = 2;
			ids[3] = 3;
			ids[4] = 6;
			ids[5] = 7;
			ids[6] = 8;
			ids[7] = 9;
			ids[8] = 10; 
		} else {
			ids = new int[] { 4, 5};
		}
		return ids;
	}
	@Override
	protected void initTitleButton() {
		super.initTitleButton();
		titleView.setText(R.string.msg_box);
	}
}
