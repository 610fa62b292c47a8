/*
 * Base activity that tracks whether it is active and loaded, and registers itself as
 * LogicFace.currentActivity in onCreate and onResume. It also listens for a "finish" broadcast
 * that closes it and then ends the process. On each onStart it looks up the optional title buttons
 * by id and records their background widths. It routes their clicks through one shared listener to
 * protected do...Action methods, then sizes the UI and rebuilds the bottom menu bar in a fixed
 * order. Pause, configuration changes and destroy dismiss the alert menu or release the menu,
 * timer, bitmap and receiver.
 */
package com.telreza.basic.android.ui.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.telreza.basic.android.R;
import com.telreza.basic.android.logic.LogicFace;
import com.telreza.basic.android.logic.menu.MenuManager;
import com.telreza.basic.android.ui.bbs.LoginActivity;
import com.telreza.basic.android.ui.menu.AlertMenu;
import com.telreza.basic.android.ui.menu.MenuBar;
import com.telreza.basic.android.util.IButtonDialogUtil;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

public class AppActivity extends Activity {

	
	protected View titleLayout;
	protected TextView titleView;
	protected View actionView;
	protected ListView actionList;
	
	public  Bitmap bgBitmap;
	
	public  View  layout;

	/**
	 * Set false in onCreate and true at the end of onResume, so it reads true only once the screen
	 * has been resumed.
	 */
	public  boolean loadingFinish=false;
	/**
	 * True from onCreate, onStart and onResume until onPause or onStop clears it.
	 */
	public  boolean isActive=false;
	/**
	 * Number of menu bar slots, parsed in setUI from the vertical or horizontal LogicFace setting
	 * and passed to MenuBar in createMenu.
	 */
	public int barNum;
	private static int count=0;
	
	protected ActionStruct actions;
	
	protected Button actionButton=null;
	protected Button iButton=null;
	protected Button loginButton=null;
	protected Button finishButton=null;
	
	protected Button qqBtn=null;
	/**
	 * 收藏按钮
	 */
	protected Button starButton=null;
	private TitleOnClickLisnter titleLisnter = new TitleOnClickLisnter();
	
	/**
	 * Each button width stays 0 unless that button is visible when onStart runs; then it holds the
	 * minimum width of the button's background.
	 */
	protected int iButtonWidth = 0;
	/**
	 * 发帖按钮宽度
	 */
	protected int actionButtonWidth = 0;
	/**
	 * 登录按钮宽度
	 */
	protected int loginButtonWidth = 0;
	/**
	 * 收藏按钮宽度
	 */
	protected int starButtonWidth = 0;
	/**
	 * 完成按钮宽度
	 */
	protected int finishButtonWidth = 0;
	
	protected int qqBtnWidth=0;
	
	public void sendEventMessage(int menuId){
		
	}
	/**
	 * Does nothing until layout has been assigned. A null wallpaper falls back to plain white.
	 */
	public void setBackGround(){
		if(layout != null){

			Drawable backgroud = getWallpaper();
			if(backgroud!=null){
				layout.setBackgroundDrawable(backgroud);
			}else{
				layout.setBackgroundColor(Color.WHITE);
			}

		}
	}
	public  Drawable getWallpaper() {

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		Drawable backgroud;
		// Portrait means narrower than tall, so 480x800 picks the vertical wallpaper. A square
		// screen picks the horizontal one.
		if(metrics.widthPixels<metrics.heightPixels){
			backgroud = LogicFace.verticalWallpaper;
		}else{
			backgroud = LogicFace.horizontalWallpaper;
		}
		return backgroud;

	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		return super.onPrepareOptionsMenu(menu);

	}
	
	protected ListView iDialogListView = null;

	/**
	 * Every instance registers this receiver in onCreate, so one "finish" broadcast closes each
	 * open screen.
	 */
	private BroadcastReceiver mFinishReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context c,Intent intent){
			if("finish".equals(intent.getAction())){ //如果监听到一个关闭所有窗口的广播
				Log.e("#########","I am "+ AppActivity.this.getLocalClassName()+",now finishing myself...");
				AppActivity.this.finish(); //结束当前Activity
				// Each receiving activity starts one such thread, so the process exits about 1.5 s
				// after the first receiver runs. An interrupt only cuts the wait short.
				Thread quitThread = new Thread(){
					@Override
					public void run() {
						try {
							Thread.sleep(1500);
						} catch (InterruptedException e) {
						}
						System.exit(0);
					};
				};
				quitThread.start();

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("############################", "onCreate()"+this.getLocalClassName());
		// Set first, because setUI and doLoginButtonAction read LogicFace.currentActivity.
		LogicFace.currentActivity = this;
		//注册监听
		IntentFilter _filter = new IntentFilter();
		_filter.addAction("finish"); //只监听一个名字为"finish"的广播,代表关闭所有窗口.
		registerReceiver(mFinishReceiver,_filter); //注册监听
		
		// Small screens drop the title bar and go fullscreen; for example, width 240 at density
		// 1.0 gives 240 < 320. This must run before a subclass calls setContentView after
		// super.onCreate.
		if((LogicFace.screenWidth*LogicFace.density)<320){
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		loadingFinish = false;		
		isActive = true;
	}

	@Override
	protected void onStart() {		
		isActive = true;
		Log.e("############################", "onStart()" + this.getLocalClassName());
		// Any of these ids may be missing from a subclass layout; each null button is then skipped
		// below.
		actionButton = (Button) findViewById(R.id.title_action);
		iButton = (Button) findViewById(R.id.btn_i_oprate);
		loginButton = (Button) findViewById(R.id.btn_login);
		starButton=(Button)findViewById(R.id.btn_star_oprate);
		finishButton=(Button) findViewById(R.id.btn_finish);
		iDialogListView = (ListView) findViewById(R.id.i_dialog_listview);
		qqBtn=(Button)findViewById(R.id.btn_qq_login);
		
		if (actionButton != null) {
			actionButton.setOnClickListener(titleLisnter);
			initActionButton();
		}

		if (iButton != null) {
			iButton.setOnClickListener(titleLisnter);
			initIButton();
		}

		if (loginButton != null) {
			loginButton.setOnClickListener(titleLisnter);
			initLoginButton();
		}
		
		if (starButton != null) {
			starButton.setOnClickListener(titleLisnter);
			initStarButton();
		}
		if(finishButton!=null){
			finishButton.setOnClickListener(titleLisnter);
			initFinishButton();
		}
		if(qqBtn!=null){
			qqBtn.setOnClickListener(titleLisnter);
			initQQButton();
		}	
				
		// Order matters here: setUI fixes barNum, addMenu prepares an empty MenuManager, initMenu
		// lets a subclass add items, and createMenu builds the bar from both.
		setUI();
		addMenu();
		initMenu();
		createMenu();

		super.onStart();
	}
	
	protected void initQQButton() {
		if(qqBtn.getVisibility()==View.VISIBLE){
			qqBtnWidth = qqBtn.getBackground().getMinimumWidth();
		}
	}
	
	protected void initFinishButton() {
		if(finishButton.getVisibility()==View.VISIBLE){
			finishButtonWidth = finishButton.getBackground().getMinimumWidth();
		}
	}
	@Override
	protected void onPause() {
		Log.e("############################", "onPause()"+this.getLocalClassName());
		super.onPause();
		// Analytics failures are logged and swallowed, so the pause steps below still run.
		try{
			MobclickAgent.onPause(this);
		}catch (Exception e) {
			Log.e("############################", "MobclickAgent.onPause()"+this.getLocalClassName());
		}

		isActive = false;
		AlertMenu.getAlertMenu(this).dismissAlertMenu();
		// Menu actions stay disabled until onResume turns them back on.
		LogicFace.MENU_ACTION_ABLE = false;
		// The shared i-button list is hidden and its global flag cleared, so the flag matches the
		// list again.
		if(iDialogListView!=null&&IButtonDialogUtil.isShowing){
			iDialogListView.setVisibility(View.GONE);
			IButtonDialogUtil.isShowing=false;
		}
	}
		
	@Override
	protected void onResume() {
		
		super.onResume();
		
		try{
			//umeng统计数据用
			MobclickAgent.onResume(this);
		}catch (Exception e) {
			Log.e("############################", "MobclickAgent.onResume()"+this.getLocalClassName());
		}
		

		// Reassigned on resume because another activity's onCreate or onResume may have replaced
		// it.
		LogicFace.currentActivity = this;		
		Log.e("############################", "onResume()"+this.getLocalClassName());
		
		isActive = true;	
		
		setBackGround();
		
		//能够响应menu事件
		LogicFace.MENU_ACTION_ABLE = true;
		
		// 是否已经加载完成
		loadingFinish =true;		
	}

	@Override
	protected void onStop() {
		isActive = false;
		Log.e("############################", "onStop()"+this.getLocalClassName());
		super.onStop();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		Log.e("AppActivity", "onConfigurationChanged");

		super.onConfigurationChanged(newConfig);
		// LogicFace values are refreshed first, because setUI reads screenIsVertical and the bar
		// counts from them.
		LogicFace.initSystemParams();
		setBackGround();
		AlertMenu.getAlertMenu(this).dismissAlertMenu();
		setUI();
	}

	protected void marqueeTitle(){
		
	}

	public  void setUI(){
		if(LogicFace.currentActivity!=null){

			if(LogicFace.screenIsVertical){

				// Integer.parseInt throws NumberFormatException if the setting is not a plain
				// integer.
				barNum = Integer.parseInt(LogicFace.vBarNum);

			}else{

				barNum = Integer.parseInt(LogicFace.hBarNum);

			}
		}
		// Skipped until a menuLayout exists and createMenu has built the bar.
		if (menuLayout != null && menuBar != null) {
			menuBar.setUi();
		}
		
		if(AlertMenu.getAlertMenu(this)!=null){
			AlertMenu.getAlertMenu(this).setAlertUI();
		}

	}
	
	protected void setViewMargin(View v,int left,int top,int right,int bottom){
		// The cast requires margin-capable layout params, otherwise it throws ClassCastException.
		// A view with no params is left unchanged.
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)v.getLayoutParams();
        if(mlp!=null){//设置Margin属性
        	mlp.leftMargin=left;
        	mlp.topMargin=top;
        	mlp.rightMargin=right;
        	mlp.bottomMargin=bottom;
        	v.setLayoutParams(mlp);
        }
	}
	
	public void setViewSize(View v,int lwidth,int lheight){
		ViewGroup.LayoutParams lp = v.getLayoutParams();
        if(lp!=null){//设置Width,Height属性
        	lp.width=lwidth;
        	lp.height=lheight;
        	v.setLayoutParams(lp);
        }
	}	

	@Override
	protected void onDestroy() {	
		
		Log.e("#########","OnDestroy()"+this.getLocalClassName());
		
		super.onDestroy();		
		
		// Releases in order: the timer, the menu items and views, the background bitmap, then the
		// finish receiver registered in onCreate.
		if(timer!=null){
			timer.cancel();
		}
		if(menuManager!=null){
			menuManager.clearMenu();
		}

		if(menuLayout!=null){
			menuLayout.removeAllViews();
		}
		
		if(bgBitmap!=null && (!bgBitmap.isRecycled())){
			bgBitmap.recycle();
		}
		
		menuBar = null;

		if(mFinishReceiver!=null){
			unregisterReceiver(mFinishReceiver); //Activity退出，销毁监听
		}
		
	}
	
	public 	BroadcastReceiver bbsFinishReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context c,Intent intent){
			if("bbs_close".equals(intent.getAction())){
				Log.e("#########","I am "+ AppActivity.this.getLocalClassName()+",now finishing myself...");
				AppActivity.this.finish(); 
			}
		}
	};

	protected Timer timer;
	protected SimpleDateFormat simpleDateFormat;

	//=========================ADD MENU ====================
	public MenuManager menuManager;

	public RelativeLayout menuLayout;
	public MenuBar menuBar;
	public View menubar;
	public LinearLayout re;

	public void addMenuItem(int i,String name, Bitmap bg, Bitmap pressBg,Bitmap intent,Bitmap focusbg,Bitmap disableBg,Bitmap barDisableBg, boolean isAddDivide) {
		menuManager.addMenuItem(i,name, bg,pressBg, intent,focusbg,disableBg,barDisableBg, isAddDivide);
	}

	protected void initMenu() {
	}

	protected void createMenu() {
		// Does nothing unless menuLayout has been assigned. That layout must already have params,
		// since lp is used without a null check.
		if(menuLayout!=null){
			// Cleared first because onStart calls this each time the activity becomes visible, and
			// the old bar would otherwise remain.
			menuLayout.removeAllViews();
			menuLayout.setBackgroundResource(R.drawable.bottom_01);
			ViewGroup.LayoutParams lp = menuLayout.getLayoutParams();
			lp.height = LogicFace.menuBarH;
			menuLayout.setLayoutParams(lp);
			menuLayout.setPadding(0, 0, 0, 0);
			// getmenuIds returns null in this class, so the ids come from whatever an overriding
			// getmenuIds returns.
			menuBar = new MenuBar(this, getmenuIds(),barNum,menuManager);
			menuLayout.addView(menuBar);
		}
	}
	
	public int[] getmenuIds(){
		return null;
	}

	protected void addMenu(){
		// Created on the first onStart and emptied on later ones, so initMenu always starts from
		// no items.
		if (menuManager == null) {
			menuManager = new MenuManager();
		} else {
			menuManager.clearMenu();
		}
	}

	@Override
	public void finish() {
		// Dismisses any showing alert menu before the activity goes away.
		if(AlertMenu.isShowing){
			AlertMenu.getAlertMenu(this).dismissAlertMenu();
		}
		super.finish();
	}

	public void showMenuCallback(boolean cansee) {}

	
	@Override
	public void onLowMemory() {
		// Empties the image cache in LogicFace, which every screen shares.
		LogicFace.imageMap.clear();
		Log.e("Lowmenory", "lowmemory");
		super.onLowMemory();
	}

	protected void doIButtonAction() {}

	protected void initIButton(){
		// The width is read only for a visible button; a hidden one keeps its last value.
		if(iButton.getVisibility()==View.VISIBLE){
			iButtonWidth = iButton.getBackground().getMinimumWidth();
		}
	}
	
	protected void initActionButton(){
		if(actionButton.getVisibility()==View.VISIBLE){
			actionButtonWidth = actionButton.getBackground().getMinimumWidth();
		}
	}
	
	protected void initLoginButton(){
		if(loginButton.getVisibility()==View.VISIBLE){
			loginButtonWidth = loginButton.getBackground().getMinimumWidth();
		}
	}

	protected void initStarButton(){
		if(starButton.getVisibility()==View.VISIBLE){
			starButtonWidth = starButton.getBackground().getMinimumWidth();
		}
	}
	
	protected void doActionButtonAction() {}
	
	protected void doLoginButtonAction() {
		// Uses LogicFace.currentActivity as the context, which onResume sets to the screen in
		// front.
		Intent intent = new Intent(LogicFace.currentActivity,
				LoginActivity.class); 
	   startActivity(intent); 			
	}
	
	protected void doStarButtonAction() {}
	
	protected SimpleAdapter getMenuAdapter(String [] menuNameArray){
		ArrayList<HashMap<String,Object>> data = new ArrayList<HashMap<String,Object>>();
		// Each name becomes one row map under key itemText, shown in R.id.item_text; {"A","B"}
		// gives two rows. A null array throws NullPointerException.
		for(int i=0;i<menuNameArray.length;i++){
			//在循环中将每一行数据添加进data
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("itemText", menuNameArray[i]);
			data.add(map);
		}
		
		SimpleAdapter simperAdapter = new SimpleAdapter(this,
				data,
				R.layout.action_item_menu,
				new String[] {"itemText"},
				new int[] {R.id.item_text}
		);
		
		return simperAdapter;
	}

	protected void doQQButtonAction() {}

	protected void doFinishButtonAction() {}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		Log.e("%%%%%%%%%%%%%%%%%%%555","onPrepareDialog");
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// Every managed dialog gets a fixed window width of 100 pixels just before it shows.
		lp.width = 100;
		dialog.getWindow().setAttributes(lp);
		
	}
	protected CharSequence getPermissionMsg(String reslut) {
		CharSequence ret;
		// Known result codes map to the msg_permission strings. Any other value, including null,
		// is returned unchanged.
		if ("forbidden".equals(reslut)) {
			ret = getResources().getText(R.string.msg_permission_01);
		} else if ("group_nopermission".equals(reslut)) {
			ret = getResources().getText(R.string.msg_permission_02);
		} else if ("viewperm_none_nopermission".equals(reslut)) {
			ret = getResources().getText(R.string.msg_permission_03);
		} else if ("forum_access_view_disallow".equals(reslut)) {
			ret = getResources().getText(R.string.msg_permission_04);
		} else if ("forum_permforum_nopermission".equals(reslut)) {
			ret = getResources().getText(R.string.msg_permission_05);
		} else if ("forum_permforum_nopermission_custommsg".equals(reslut)) {
			ret = getResources().getText(R.string.msg_permission_06);
		} else if ("forum_nopermission".equals(reslut)) {
			ret = getResources().getText(R.string.msg_permission_07);
		} else if ("orum_passwd".equals(reslut)) {
			ret = getResources().getText(R.string.msg_permission_08);
		} else if ("thread_nonexistence".equals(reslut)) {
			ret = getResources().getText(R.string.msg_permission_09);
		} else {
			ret = reslut;
		}
		// The activity is finished for every input, so this screen closes while the caller
		// receives the message.
		finish();

		return ret;
	}

	protected void initTitleButton() {
		titleView = (TextView)findViewById(R.id.set_title01);
		if(titleView != null){
			// The title takes focus after every resume, because onPostResume calls this method.
			titleView.requestFocus();
		}
	}
	
	@Override
	protected void onPostResume() {
		super.onPostResume();
		initTitleButton();
	}

	class TitleOnClickLisnter implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// One listener instance serves all title buttons; clicks from any other id are
			// ignored.
			switch(v.getId()){
			case R.id.title_action:
				doActionButtonAction();
				break;
			case R.id.btn_i_oprate:
				doIButtonAction();
				break;
			case R.id.btn_login:
				doLoginButtonAction();
				break;
			case R.id.btn_star_oprate:
				doStarButtonAction();
				break;
			case R.id.btn_finish:
				doFinishButtonAction();
				break;
			case R.id.btn_qq_login:
				doQQButtonAction();
				break;
			}
		}
	}

	//仅当首页当前屏为1时允许打开菜单
    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
    	LogicFace.getInstance();
		if( LogicFace.homeTabCurrentScreen == 1){
			return true;
		}else{
			return false;
		}
    }

    /**
     * Empty in this class, like the do...Action methods, so a dialog code triggers nothing here.
     */
    public void handleDialog(int customDialogCode) {}
}
