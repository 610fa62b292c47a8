/*
 * Base screen that lays out a shared title bar and content area and ties the screen to an app-wide
 * exit broadcast. onCreate registers the exit receiver and sets the layout. It then either ends
 * the process when the stored login info is empty, or binds the title-bar views and calls
 * onInitView and then onInitData. Subclasses fill the content area through inflateContent and
 * override the empty hooks. The exit broadcast, sent on lost login or by the popup menu's exit
 * item, makes each screen that registered a receiver finish. Both showToast overloads reuse one
 * Toast per screen.
 */
package com.telreza.basic.android;

import android.app.Activity;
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

import com.telreza.basic.android.base.BaseActivity;
import com.telreza.basic.android.common.AppState;
import com.telreza.basic.android.common.UserSession;
import com.telreza.basic.android.util.ActivityTracker;
import com.telreza.basic.android.util.ActivityUtils;
import com.telreza.basic.android.util.MoreMenuPopup;
import com.telreza.basic.android.view.AlwaysMarqueeTextView;
import com.umeng.analytics.MobclickAgent;
import android.os.Message;

/**
 * 公共父类<br>
 * <br>
 * 包括标题栏、内容区域<br>
 * <br>
 */
public class BaseZlzsActivity extends BaseActivity implements View.OnClickListener {
	/** 标题栏 */
	protected ViewGroup titleLayout;
	/** 内容区域 */
	public ViewGroup contentLayout;
	/** 左侧按钮 */
	protected Button leftButton;
	/** 右侧按钮 */
	public Button rightButton;
	/** 标题栏文字 */
	public AlwaysMarqueeTextView titleText;
	/** 本页面唯一的Toast */
	protected Toast toast;
	/** 菜单是否打开 */
	private boolean menuShown = false;

	/**
	 * Empty static hook; being static, a subclass can only hide it, not override it.
	 */
	protected static void onPreInit() {
		//~: Do Nothing!
	}

    /**
     * 判断登录信息是否丢失
     */
    protected boolean isLoginInfoMissing() {
        // Login info counts as missing when the session returns null or an empty string.
        return TextUtils.isEmpty(UserSession.getLoginInfo(getApplicationContext()));
    }
	
	/**
	 * 公共显示Toast 工具
	 * */
	public final void showToast(String message){
		// The Toast is built once and only its text is swapped afterwards, so repeated calls reuse
		// one Toast rather than making a new one each time.
		if(toast==null){
			toast=Toast.makeText(getApplicationContext(),message,Toast.LENGTH_LONG);
		}else{
			toast.setText(message);
		}
		toast.show();
	}		

	/**
	 * BaseActivity初始化<br>
	 */
	public void onInitView() {
		//~: Do Nothing!

	}

	/**
	 * 初始化数据<br>
	 */
	public void onInitData() {
		//~: Do Nothing!
	}
	
	/**
	 * 加载对应页的数据<br>
	 */
	public void onLoadData() {
		//~: Do Nothing!
	}

	/**
	 * 填充id对应的View<br>
	 *<br>
	 * @param resourceId 被填充的LayoutID
	 */
	public final void inflateContent(int resourceId) {
		LayoutInflater inflater = LayoutInflater.from(this);
		// Attaches the inflated layout to contentLayout, which is only bound on the logged-in path
		// of onCreate, so call this from onInitView or later.
		inflater.inflate(resourceId, contentLayout, true);
	}
	
	/**
	 * 公共toast提示
	 * */
	public final void showToast(int id){
		if(toast==null){
			toast=Toast.makeText(getApplicationContext(),id,Toast.LENGTH_LONG);
		}else{
			toast.setText(id);
		}
		toast.show();
	}
	
	/**
	 * 退出程序
	 * */
	protected void exitApp(){
		// AppState.exiting is shared across screens, so only the first call runs the exit sequence
		// and later calls are ignored while the flag stays true.
		if(!AppState.exiting){
			AppState.exiting=true;
			ActivityUtils.beforeExit();
			finish();
			ActivityUtils.afterFinish(this);
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View v) {
		// leave as Do Nothing
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before the login check so that the broadcast sent below, and any later exit
		// broadcast, also finishes this screen; onDestroy unregisters it.
		registerReceiver(exitReceiver, new IntentFilter("com.telreza.basic.android.intent.ACTION_EXIT_APP"));
		
		// The layout must be set before the findViewById calls below, and before the loading
		// subclass looks up its stubs after super.onCreate returns.
		setContentView(R.layout.activity_base_zlzs_layout);
		/** 如果登录信息丢失,请重新登录 */
		if(isLoginInfoMissing()){
			/** 重新调用一次,确保登录信息的丢失 */
			if(isLoginInfoMissing()){
				showToast("登陆信息丢失，请重新登陆");
				
				// 退出客户端
				Intent intent = new Intent("com.telreza.basic.android.intent.ACTION_EXIT_APP");
				// Asks the other registered screens to finish, then cancels notification 1 and
				// ends the process, so onInitView and onInitData never run and the view fields
				// stay null.
				sendBroadcast(intent);
				
				NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE); 
	            
	            notificationManager.cancel(1);
				System.exit(0);
			}
		}else{
		
			// These ids come from the shared base layout, so every subclass gets the same title
			// bar.
			titleLayout = (ViewGroup) findViewById(R.id.activity_base_zlzs_title);
			contentLayout = (ViewGroup) findViewById(R.id.activity_base_zlzs_content);
			leftButton=(Button) findViewById(R.id.title_btn_left);
			rightButton=(Button) findViewById(R.id.title_btn_right);
			titleText=(AlwaysMarqueeTextView) findViewById(R.id.title_tv_text);
			leftButton.setOnClickListener(this);
			rightButton.setOnClickListener(this);
			leftButton.setVisibility(View.VISIBLE);
			rightButton.setVisibility(View.VISIBLE);
			// The hooks run only after all view fields are bound, view setup first and data
			// second.
			onInitView();	
			onInitData();
		}
	}
	
    /**
     * A field initializer, so the receiver exists at construction, before onCreate registers it.
     */
    BroadcastReceiver exitReceiver = new ExitAppReceiver(this);
    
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
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			exitApp();
			// Returning true consumes the key press, so onBackPressed is not reached for it.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 展开菜单
	 */
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// The popup is looked up through getInstance on each use with this screen, the menu
		// handler and menuShown, which no code here ever changes from false.
		if (!MoreMenuPopup.getInstance(this, menuHandler, menuShown).isShowing()) {
			MoreMenuPopup.getInstance(this, menuHandler, menuShown)
            .showAtLocation(findViewById(R.id.activity_base_zlzs_layout), Gravity.BOTTOM, 0, 0);
		}
		// Returning false stops the system options menu from opening, leaving the popup in its
		// place.
		return false;
	}
    
	@Override
	protected void onPause() {
		super.onPause();
        MobclickAgent.onPause(getApplicationContext());
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Toggles the popup each time the options menu is prepared: dismisses it when showing,
		// otherwise shows it at the bottom of the base layout.
		if (MoreMenuPopup.getInstance(this, menuHandler, menuShown).isShowing()) {
			MoreMenuPopup.getInstance(this, menuHandler, menuShown).dismiss();
		} else {
			MoreMenuPopup.getInstance(this, menuHandler, menuShown)
                    .showAtLocation(findViewById(R.id.activity_base_zlzs_layout), Gravity.BOTTOM, 0, 0);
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
	 * Receives selections from the popup; only the exit item id leads to any action.
	 */
	private Handler menuHandler = new MenuHandler(this);

	/**
	 * 收到退出广播时关闭本页面
	 */
	static class ExitAppReceiver extends BroadcastReceiver {
		private final Activity activity;

		ExitAppReceiver(Activity activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			activity.finish();
		}
	}

	/**
	 * 菜单项的处理：退出程序
	 */
	static class MenuHandler extends Handler {
		private final Activity activity;

		MenuHandler(Activity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == R.id.popup_more_menu_exit) {
				activity.sendBroadcast(new Intent("com.telreza.basic.android.intent.ACTION_EXIT_APP"));
			}
		}
	}
}
