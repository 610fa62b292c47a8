/*
 * Shows a full-screen notice whose title and button text come from the "hints" and "ok" intent
 * extras. Both the button and the Back key finish the screen and broadcast an "EXIT" intent. Only
 * the button returns RESULT_OK. Umeng analytics is told about each pause and resume.
 */
package com.telreza.basic.android.apps.account.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.telreza.basic.android.R;
import com.umeng.analytics.MobclickAgent;

public class RecognizeCancelActivity extends Activity implements OnClickListener {

	String hintText=null;
	String okText=null;
	TextView titleView=null;
	Button knowButton=null;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_recognize_btn_know:
			// The result is set before finish so the caller receives RESULT_OK; the Back key path
			// sets no result.
			setResult(Activity.RESULT_OK);
			finish();
			sendExitBroadcast();
			break;
		}
	}
	/**
	 * 发送关闭退出应用的广播
	 */
	private void sendExitBroadcast() {
		Intent intent = new Intent("EXIT");
		sendBroadcast(intent);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The extras are read before super.onCreate; a missing extra leaves the matching view with
		// null text.
		hintText=getIntent().getStringExtra("hints");
		okText=getIntent().getStringExtra("ok");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recognize_cancel_layout);
		// After setContentView, the window is stretched to fill the screen in both directions.
		getWindow().setLayout(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);
		titleView = (TextView) findViewById(R.id.activity_recognize_cancel_title);
		knowButton = (Button) findViewById(R.id.activity_recognize_btn_know);
		knowButton.setOnClickListener(this);
		titleView.setText(hintText);
		knowButton.setText(okText);

	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen and sends the exit broadcast, and the event is still passed on
		// to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			sendExitBroadcast();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(getApplicationContext());
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(getApplicationContext());
	}
}
