/*
 * Shows one message's details, all passed in as intent extras. The subject and body first have
 * their img markers stripped, then go through Util.getFaceImgStr and Util.parserString, and are
 * rendered as HTML with MyImageGetter. The sender is shown as text, and the time is parsed and
 * reformatted by LogicFace. The title's action button opens SendMessageActivity addressed to the
 * displayed sender.
 */
package com.telreza.basic.android.ui.bbs.msg;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.telreza.basic.android.R;
import com.telreza.basic.android.logic.LogicFace;
import com.telreza.basic.android.ui.base.AppActivity;
import com.telreza.basic.android.ui.base.MyImageGetter;
import com.telreza.basic.android.util.Menutucker;
import com.telreza.basic.android.util.Util;

public class SendboxActivity extends AppActivity {
	
	private TextView subject = null;
	
	private TextView sender = null;
	
	private TextView time = null;
	
	private TextView message = null;
	
	private MyImageGetter imageGetter;
	
	/**
	 * Defaults to 1; it is replaced only when a "type" extra is present and is not -1.
	 */
	private int type = 1;//0:收件箱  1:发件箱
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_sendbox);
		if (getIntent().getIntExtra("type", -1) != -1) {
			type = getIntent().getIntExtra("type", 1);
		}
		titleLayout = findViewById(R.id.message_info_title);
		subject = (TextView) findViewById(R.id.subject_content_textview);
		sender = (TextView) findViewById(R.id.sender_name_textview);
		time = (TextView) findViewById(R.id.time_content_textview);
		message = (TextView) findViewById(R.id.message_content_textview);
		imageGetter = new MyImageGetter(this);
		if (getIntent().getStringExtra("subject") != null) {
			// Removing "/img" before "img" drops the whole closing marker instead of leaving a
			// bare "/".
			Spanned subtext = Html.fromHtml(Util.parserString(Util.getFaceImgStr(getIntent().getStringExtra("subject").replace("/img","").replace("img",""))), 
	      			     imageGetter, null);
			subject.append(subtext);
		}
		if (getIntent().getStringExtra("msgfrom") != null) {
			sender.setText(getIntent().getStringExtra("msgfrom"));
		}
		if (getIntent().getStringExtra("time") != null) {
			// The time extra is parsed into a date and formatted back for display, both by
			// LogicFace.
			time.setText(LogicFace.getInstance().getDateString(
					LogicFace.getInstance().parseDate(getIntent()
							.getStringExtra("time"))));
		}
		if (getIntent().getStringExtra("message") != null) {
			Spanned text = Html.fromHtml(Util.parserString(Util.getFaceImgStr(getIntent().getStringExtra("message").replace("/img","").replace("img",""))), 
	      			     imageGetter, null);
			message.append(text);
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// 打开/关闭动作处理
		super.onCreateOptionsMenu(menu);
		// 子菜单收缩到弹出层
		Menutucker tucker = new Menutucker();
		tucker.createOptionsMenu(menu, getMenuInflater());
		return true;
	}
	@Override
	protected void initTitleButton() {
		super.initTitleButton();
		if (type == 0 && getIntent().getStringExtra("msgfrom") != null) {
			actionButton.setVisibility(View.VISIBLE);
		} else {
			actionButton.setVisibility(View.GONE);
		}
		iButton.setVisibility(View.GONE);
		loginButton.setVisibility(View.GONE);
		actionButton.setVisibility(View.GONE);
		titleView.setText("消息详情");	
	}
	
	@Override
	protected void doActionButtonAction() {
		super.doActionButtonAction();
		// 发短消息
		Intent intent= new Intent(LogicFace.currentActivity, SendMessageActivity.class);
		// The recipient is the displayed sender name, trimmed, and SendMessageActivity reads it
		// from the "username" extra.
		intent.putExtra("username", sender.getText().toString().trim());
		startActivity(intent);
	}
}
