/*
 * Fragment-capable counterpart of the base screen, with the same title bar, content area, exit
 * broadcast, login check and popup menu toggling. onCreate registers the exit receiver and sets
 * the shared layout. It then either ends the process when login info is empty, or binds the title
 * views and runs onInitView followed by onInitData. It reuses the receiver and menu handler of the
 * plain base screen through thin subclasses. Unlike that screen, exitApp here only finishes this
 * screen, and every back event exits, held-key repeats included.
 */
package com.telreza.basic.android;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.telreza.basic.android.base.BaseFragmentActivity;
import com.telreza.basic.android.common.UserSession;
import com.telreza.basic.android.util.ActivityTracker;
import com.telreza.basic.android.util.ActivityUtils;
import com.telreza.basic.android.util.MoreMenuPopup;
import com.telreza.basic.android.view.AlwaysMarqueeTextView;
import com.umeng.analytics.MobclickAgent;

public class BaseZlzsFragmentActivity extends BaseFragmentActivity implements View.OnClickListener{
	/** 标题栏 */
	protected ViewGroup titleLayout;
	/** 内容区域 */
	protected ViewGroup contentLayout;
	/** 左侧按钮 */
	protected Button leftButton;
	/** 右侧按钮 */
	protected  Button rightButton;
	/** 标题栏文字 */
	protected AlwaysMarqueeTextView titleText;
	/** 本页面唯一的Toast */
	protected Toast toast;
	/** 菜单是否打开 */
	private boolean menuShown = false;
	/**
	 * Empty static hook; subclasses can only hide it.
	 */
	protected static void onPreInit() {}

	public final void inflateContent(int resourceId) {
		LayoutInflater inflater = LayoutInflater.from(this);
		// contentLayout is bound only on the logged-in path of onCreate, so call this after it has
		// run.
		inflater.inflate(resourceId, contentLayout, true);
	}

    /**
     * Missing means the session returned null or an empty string.
     */
    protected boolean isLoginInfoMissing() {
        return TextUtils.isEmpty(UserSession.getLoginInfo(getApplicationContext()));
    }

	public void onInitView() {
		//~: Do Nothing!
	}

	public void onInitData() {
		//~: Do Nothing!
	}

	public void onLoadData() {
		//~: Do Nothing!
	}
	
	public final void showSearchEmptyToast(){
		if(toast==null){
			// Duration 1 is the value of Toast.LENGTH_LONG; the one Toast is created once and its
			// text replaced on later calls.
			toast=Toast.makeText(getApplicationContext(),R.string.luntan_search_not_input, 1);
		}else{
			toast.setText(R.string.luntan_search_not_input);
		}
		toast.show();
	}
	/**
	 * Skips the shared exiting flag and the ActivityUtils.beforeExit call used by the plain base
	 * screen, so it finishes only this screen.
	 */
	public void exitApp(){
		finish();
		ActivityUtils.afterFinish(this);
	}
	public void onClick(View v) {}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Registered before the login check so that the exit broadcast sent below also finishes
		// this screen; onDestroy unregisters it.
		registerReceiver(exitReceiver, new IntentFilter("com.telreza.basic.android.intent.ACTION_EXIT_APP"));
		
		setContentView(R.layout.activity_base_zlzs_layout);
		/** 如果登录信息丢失,请重新登录 */
		if(isLoginInfoMissing()){
			/** 重新调用一次,确保登录信息的丢失 */
			if(isLoginInfoMissing()){
				// The same single-Toast reuse as the plain base screen, written inline because
				// this class has no text showToast.
				if(toast==null){
					toast=Toast.makeText(getApplicationContext(),"登陆信息丢失，请重新登陆", 
							Toast.LENGTH_LONG);
				}else{
					toast.setText("登陆信息丢失，请重新登陆");
				}
				toast.show();
				
				// 退出客户端
				Intent intent = new Intent("com.telreza.basic.android.intent.ACTION_EXIT_APP");
				// Tells the other registered screens to finish, cancels notification 1 and ends
				// the process, so the view fields are never bound.
				sendBroadcast(intent);
				
				NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE); 
				
				notificationManager.cancel(1);
				System.exit(0);
			}
		}else{
		
			// Bound from the shared base layout; subclasses can rely on these being set before
			// onInitView.
			titleLayout = (ViewGroup) findViewById(R.id.activity_base_zlzs_title);
			contentLayout = (ViewGroup) findViewById(R.id.activity_base_zlzs_content);
			leftButton=(Button) findViewById(R.id.title_btn_left);
			rightButton=(Button) findViewById(R.id.title_btn_right);
			titleText=(AlwaysMarqueeTextView) findViewById(R.id.title_tv_text);
			leftButton.setOnClickListener(this);
			rightButton.setOnClickListener(this);
			leftButton.setVisibility(View.VISIBLE);
			rightButton.setVisibility(View.VISIBLE);
			onInitView();	
			onInitData();
		}
	}
	
    BroadcastReceiver exitReceiver = new FragmentExitAppReceiver(this);
    
	@Override
	protected void onDestroy() {
        if (exitReceiver != null) {
            unregisterReceiver(exitReceiver);
        }
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		//退出程序
		if (keyCode == KeyEvent.KEYCODE_BACK){
			exitApp();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
    
	@Override
	protected void onPause() {
		super.onPause();
        MobclickAgent.onPause(getApplicationContext());
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Toggles the popup on each prepare: dismisses it when showing, otherwise shows it at the
		// bottom of the base layout; menuShown stays false.
		if (MoreMenuPopup.getInstance(this, menuHandler, menuShown).isShowing()) {
			MoreMenuPopup.getInstance(this, menuHandler, menuShown).dismiss();
		} else {
			MoreMenuPopup.getInstance(this, menuHandler, menuShown)
                    .showAtLocation(findViewById(R.id.activity_base_zlzs_layout), 
                    		Gravity.BOTTOM, 0, 0);
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
        MobclickAgent.onResume(getApplicationContext());
        ActivityTracker.onResume(this);
	}

	/**
	 * Turns the popup's exit item into the app-wide exit broadcast.
	 */
	private Handler menuHandler = new FragmentMenuHandler(this);

	/**
	 * Adds nothing to the plain base receiver; it only narrows the constructor argument to this
	 * screen type.
	 */
	static final class FragmentExitAppReceiver extends BaseZlzsActivity.ExitAppReceiver {
		FragmentExitAppReceiver(BaseZlzsFragmentActivity activity) {
			super(activity);
		}
	}

	/**
	 * Adds nothing to the plain base handler; it only narrows the constructor argument to this
	 * screen type.
	 */
	static final class FragmentMenuHandler extends BaseZlzsActivity.MenuHandler {
		FragmentMenuHandler(BaseZlzsFragmentActivity activity) {
			super(activity);
		}
	}
}
