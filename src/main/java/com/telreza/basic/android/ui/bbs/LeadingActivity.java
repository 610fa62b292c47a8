/*
 * Shows a scrollable intro screen while a background thread initialises the logic layer and
 * settings, then opens HomeTab. It opens HomeTab either when the scroll layout reports page 4 or
 * one second after initialisation ends, whichever comes first. Both paths check isFinishing first,
 * so HomeTab is launched only once.
 */
package com.telreza.basic.android.ui.bbs;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.telreza.basic.android.R;
import com.telreza.basic.android.logic.LogicFace;
import com.telreza.basic.android.ui.base.AppActivity;
import com.telreza.basic.android.ui.bbs.home.HomeTab;
import com.telreza.basic.android.util.layout.WaderScrollLayout;

public class LeadingActivity extends AppActivity implements Runnable {

	WaderScrollLayout lead_scroll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.leading_img);
		
		lead_scroll = (WaderScrollLayout) findViewById(R.id.image_scrolllayout);
		lead_scroll.setOnClick(new WaderScrollLayout.OnClick() {
			@Override
			public void doAction(int which) {
				if(which==4 && !isFinishing()){
					Intent intent=new Intent(LeadingActivity.this,HomeTab.class);
					startActivity(intent);
					finish();
				}
			}
		});
		// Initialisation runs off the UI thread; run() then posts back through mainHander.
		new Thread(this).start();
	}
	
	
	/**
	 * Built during construction on the main thread, so handleMessage runs on the main thread even
	 * though run() posts from the worker thread.
	 */
	private Handler mainHander = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (isFinishing()) {
				return;
			}
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), HomeTab.class);
			startActivity(intent);
			finish();
		}
	};
	
	

	@Override
	public void run() {
		LogicFace.getInstance().init();
		LogicFace.getInstance().initSettingPreferences(LeadingActivity.this);
		// The one-second delay keeps the intro visible after initialisation completes.
		mainHander.sendEmptyMessageDelayed(0, 1000);
	}

	

}
