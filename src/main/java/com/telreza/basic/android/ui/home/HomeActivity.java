/*
 * Start screen with three buttons: one opens GateActivity01, one opens HomeTab, and one opens
 * WebViewActivity at a fixed forum address. On create it registers two handlers that pass replies
 * with codes 300, 303 and 304 to LiveMessageLogic and UpdateLogic. Back does not just close this
 * screen; it ends the whole app.
 */
package com.telreza.basic.android.ui.home;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.telreza.basic.android.R;
import com.telreza.basic.android.logic.LogicFace;
import com.telreza.basic.android.logic.bbs.LiveMessageLogic;
import com.telreza.basic.android.logic.bbs.UpdateLogic;
import com.telreza.basic.android.ui.base.AppActivity;
import com.telreza.basic.android.ui.base.WebViewActivity;
import com.telreza.basic.android.ui.bbs.home.HomeTab;

public class HomeActivity extends AppActivity implements View.OnClickListener{

   private Button            gate,club,yineishuo;
   
   /**
    * Passes the code and payload to LiveMessageLogic; other codes are ignored.
    */
   private Handler liveHandler = new Handler(){

		public void handleMessage(Message msg) {
			int cmd = msg.what;
			Object object = msg.obj;
			switch (cmd) {
			case 300:
			case 303:
			case 304:
				LiveMessageLogic.getInstance().handlerLiveMessage(object,cmd);
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	private Handler updateHandler = new Handler(){

		public void handleMessage(Message msg) {
			int cmd = msg.what;
			Object object = msg.obj;
			switch (cmd) {
			case 300:
			case 303:
			case 304:
				UpdateLogic.getInstance().handlerUpdate(object, cmd);
				break;
			}
			super.handleMessage(msg);
		}
	};
   @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		LiveMessageLogic.getInstance().registerLiveMessageHandler(liveHandler);
		UpdateLogic.getInstance().registerUpdateHandler(updateHandler);
		
		gate = (Button)findViewById(R.id.menhu);
		club= (Button)findViewById(R.id.luntan);
		yineishuo=(Button)findViewById(R.id.yineishuo);
		
		gate.setOnClickListener(this);
		club.setOnClickListener(this);
		yineishuo.setOnClickListener(this);
	}

	
	
	/**
	 * Each launch uses the application context of LogicFace.currentActivity, so that field must be
	 * set before a button is pressed; GateActivity01 sets it in its onCreate.
	 */
	public void onClick(View v) {
		Intent i = new Intent();
		switch (v.getId()) {
		case R.id.menhu:
			i.setClass(LogicFace.currentActivity.getApplicationContext(),GateActivity01.class);
			startActivity(i);
			break;
		case R.id.luntan:
			i.setClass(LogicFace.currentActivity.getApplicationContext(),HomeTab.class);
			startActivity(i);
			break;
		case R.id.yineishuo:
		    i.setClass(LogicFace.currentActivity.getApplicationContext(),WebViewActivity.class);
			i.putExtra("URL","http://touch.forum.example/");
			startActivity(i);
			break;
		}
	}
	/**
	 * Back is handled on key down: on SDK levels 3 to 7 the package is restarted, otherwise a
	 * finish broadcast is sent, and the event is consumed. Other keys and all key-up events go to
	 * the base class. An SDK string that cannot be parsed gives -1 and takes the broadcast path.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ret = false;
		if( event.getAction() == KeyEvent.ACTION_DOWN ) {
			int keyCode = event.getKeyCode();
			int sdk_version = -1;
		    try {
			    sdk_version = Integer.parseInt(Build.VERSION.SDK);
		    } catch (NumberFormatException e) {
		    }
			if( keyCode == KeyEvent.KEYCODE_BACK ) {
				if( sdk_version > 2 && sdk_version < 8) {
				    ActivityManager am = (ActivityManager)getSystemService(Service.ACTIVITY_SERVICE);
				    am.restartPackage("com.telreza.basic.android");
				}else{
		            getApplicationContext().sendBroadcast(new Intent("finish"));
				}
				ret = true;
			}else{
				ret = super.dispatchKeyEvent(event);
			}
		}else{
			ret = super.dispatchKeyEvent(event);
		}
		return ret;
	}
}
