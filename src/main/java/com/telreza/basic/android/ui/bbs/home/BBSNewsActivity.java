/*
 * Builds a fixed list of seven forum categories, each a map holding a display name and an action
 * key, and shows them in a ListView through a SimpleAdapter. A tap starts the matching list screen
 * and passes the action, the name and TAB "0" as extras. The "pic" category opens
 * NewPicListActivity only when FusionField.isLogin is set, and LoginActivity otherwise. While
 * logged out, Back asks for confirmation before exit_app clears WebView cookies and then either
 * restarts the package or broadcasts "finish". A receiver for "bbs_close" is registered in
 * onCreate and unregistered in onDestroy.
 */
package com.telreza.basic.android.ui.bbs.home;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import com.telreza.basic.android.R;
import com.telreza.basic.android.fusion.FusionField;
import com.telreza.basic.android.logic.LogicFace;
import com.telreza.basic.android.ui.base.AppActivity;
import com.telreza.basic.android.ui.bbs.LoginActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 论坛首页的分类列表
 */
public class BBSNewsActivity extends AppActivity {

	private ListView news_list = null;
	private SimpleAdapter adapter = null;
	/**
	 * Rows in on-screen order; the same list is handed to the adapter, so a click position indexes
	 * straight into it.
	 */
	private List<Map<String, String>> items = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		IntentFilter filter = new IntentFilter();
		filter.addAction("bbs_close");
		// Paired with the unregisterReceiver call in onDestroy, which runs once per onCreate.
		registerReceiver(bbsFinishReceiver, filter);
		
		// Must come before setContentView, because the platform rejects window features requested
		// after content is set.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.bbs_news);

		// Each row keeps "name" for display and "action" as the key passed on to the next screen.
		items = new ArrayList<Map<String, String>>();

		Map<String, String> item = new HashMap<String, String>();
		item.put("name", getResources().getString(R.string.bbs_home_mostview));
		item.put("action", "mostview");
		items.add(item);

		item = new HashMap<String, String>();
		item.put("name", getResources().getString(R.string.bbs_home_newtopic));
		item.put("action", "newtopic");
		items.add(item);
		
		item = new HashMap<String, String>();
		item.put("name", getResources().getString(R.string.bbs_home_top));
		item.put("action", "top");
		items.add(item);

		item = new HashMap<String, String>();
		item.put("name", getResources().getString(R.string.bbs_home_newreply));
		item.put("action", "newreply");
		items.add(item);

		item = new HashMap<String, String>();

		item.put("name", getResources().getString(
				R.string.bbs_home_recommend));
		item.put("action", "recommend");
		items.add(item);

		item = new HashMap<String, String>();
		item.put("name", getResources().getString(R.string.bbs_home_newpic));
		// The action here is "pic", not the resource name; itemClick tests this exact string to
		// choose the login-gated screen.
		item.put("action", "pic");
		items.add(item);
		
		item = new HashMap<String, String>();
		item.put("name", getResources().getString(R.string.bbs_home_hottopic));
		item.put("action", "hottopic");
		items.add(item);
		news_list = (ListView) findViewById(R.id.listview_bbs_news);
		// Only "name" is bound, into textview_news_content; "action" stays in the map for the
		// click handler.
		adapter = new SimpleAdapter(this, (List<Map<String, String>>) items, R.layout.list_item_icon_text_icon2, new String[] { "name" },
				new int[] { R.id.textview_news_content });
		
		
		news_list.setAdapter(adapter);
		news_list.setOnItemClickListener(itemClick);
		titleLayout = (RelativeLayout) findViewById(R.id.bbs_home_title);
		// The inherited title bar is hidden on this screen.
		titleLayout.setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bbsFinishReceiver != null)
			unregisterReceiver(bbsFinishReceiver);
	}

	private OnItemClickListener itemClick = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			Map<String, String> item = items.get(pos);
			Intent i = new Intent();
			String action = item.get("action");
			// 最新图片需要登录
			if("pic".equals(action)){
				if(FusionField.isLogin) {
					// The context only names the package for the component; the launch itself goes
					// through this activity's startActivity below.
					i.setClass(LogicFace.currentActivity.getApplicationContext(), NewPicListActivity.class);
				}else {
					// The login screen still receives action "pic" and the category name as
					// extras.
					i.setClass(LogicFace.currentActivity.getApplicationContext(), LoginActivity.class);
				}
				
			}else{
				i.setClass(LogicFace.currentActivity.getApplicationContext(), PostListActivity.class);
			}
			i.putExtra("action", item.get("action"));
			
			i.putExtra("name", item.get("name"));
		
			// Every launch from this list sends TAB "0".
			i.putExtra("TAB", "0");
			
			startActivity(i);
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;

		// When logged in, Back returns false without calling super, so this method reports the key
		// as unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 未登录时按返回键弹出退出确认框
			if (!FusionField.isLogin)
			{
				// Not cancelable, so only the two buttons can close the dialog.
				new AlertDialog.Builder(this).setTitle("退出").setCancelable(false).setMessage("您确定要退出吗？").setPositiveButton(
						"确认", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								exit_app();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).show();
				// Consumes Back so the screen stays until the user confirms.
				result = true;
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	private void exit_app(){
		  CookieSyncManager.createInstance(this);
	      CookieManager cookieManager = CookieManager.getInstance();
	      cookieManager.removeAllCookie();
	      cookieManager.removeAllCookie();
          CookieSyncManager.getInstance().sync();
          // Stays -1 when the SDK string is not a number, which sends control to the broadcast
          // branch.
          int VERSION = -1; 
          try    
          { 
             VERSION =Integer.parseInt(android.os.Build.VERSION.SDK);    
          }    
          catch (NumberFormatException e) {}
          // SDK levels 3 to 7 restart the package through ActivityManager; any other value,
          // including -1, broadcasts "finish" through the application context.
          if(VERSION>2&&VERSION<8){
		          ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		          am.restartPackage("com.telreza.basic.android");
	      }else{
	    	  getApplicationContext().sendBroadcast(new Intent("finish"));    	  
	      }          
	       
	  
	}
}
