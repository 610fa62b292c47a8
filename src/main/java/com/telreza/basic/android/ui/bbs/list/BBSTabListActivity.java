/*
 * Hosts a three-tab screen for a parent forum: a theme list in BBSListActivity, a top list in
 * BBSTopListActivity and a sub-forum list in BBSTagsActivity. Each tab is started with a copy of
 * this activity's extras. onCreate also records the forum name, whether atten is "1", and the fid,
 * publishes the action button and dialog list through static fields, and sets
 * LogicFace.currentActivity. The action button opens BBSPostActivity with a typeId chosen by the
 * current tab. Two handlers pass message codes 300, 303 and 304 to AttentionLogic's cancel and add
 * methods, and show a toast for code 101.
 */
package com.telreza.basic.android.ui.bbs.list;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.telreza.basic.android.R;
import com.telreza.basic.android.fusion.FusionField;
import com.telreza.basic.android.logic.LogicFace;
import com.telreza.basic.android.logic.bbs.AttentionLogic;
import com.telreza.basic.android.logic.bbs.home.BBSGroupLogic;
import com.telreza.basic.android.ui.base.MyTabActivity;
import com.telreza.basic.android.ui.base.MyTabHost;
import com.telreza.basic.android.ui.bbs.post.BBSPostActivity;
import com.telreza.basic.android.util.Menutucker;

public class BBSTabListActivity extends MyTabActivity {
	
	private static final String TAG = "HomeTab";
    public static final String TAG_THEME = "theme";
    public static final String TAG_TOP = "top";
    public static final String TAG_ESSENCE = "essence";
    public static final String TAG_SUB = "sub";
	private MyTabHost tabHost;
	private  MyTabHost.TabSpec themeTabSpec,topTabSpec,subTabSpec;
	/**
	 * These static fields are reassigned in each onCreate; BBSTagsActivity hides myActionButton
	 * from its back-key handling, so the field must already be set by then.
	 */
	public static Button myActionButton = null;  //右上角按钮  发帖
	public static ListView dialogListView = null;  //列表菜单
    public String titleName;
    private boolean isAttention = false;
    private String fid = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bbs_tabs_list);
        myActionButton = (Button) findViewById(R.id.title_action);  //设置右键按钮 
        dialogListView = (ListView) findViewById(R.id.i_dialog_listview);
        LogicFace.currentActivity = BBSTabListActivity.this; 
        
        // setTabWidgetInWeight(true) spreads the tab widgets evenly across the parent, as the
        // inline note says.
        tabHost = getTabHost();  // The activity TabHost
        tabHost.setTabWidgetInWeight(true);  //tabwidgets平分父窗口
        Intent intent = getIntent();
        if(intent != null){
        	Bundle bundle = intent.getExtras();
        	// Without extras no tab is added, and titleName, isAttention and fid keep their
        	// defaults.
        	if(bundle != null){
		        // Tab List1
		        Intent notificationsIntent = new Intent(this, BBSListActivity.class);
		        // setClass replaces the component set by the constructor with the same target
		        // class, given through the application context, so the tab still starts
		        // BBSListActivity.
		        notificationsIntent.setClass(LogicFace.currentActivity.getApplicationContext(),BBSListActivity.class);
		        notificationsIntent.putExtras(bundle);
		        themeTabSpec = tabHost
		                .newTabSpecT(TAG_THEME)
		                .setIndicator(getResources().getString(R.string.bbs_list_theme))//标签头
		                .setContent(notificationsIntent); //内容
		        //Tab List2
		        Intent topIntent = new Intent(this, BBSTopListActivity.class);
		        topIntent.putExtras(bundle);
		        // On top of the copied extras, the top tab gets the key "top" set to "top".
		        topIntent.putExtra(TAG_TOP, TAG_TOP);
		        topTabSpec = tabHost
		                .newTabSpecT(TAG_TOP)
		                .setIndicator(getResources().getString(R.string.bbs_list_top))
		                .setContent(topIntent);
		        //Tab List3
		        Intent tagIntent = new Intent(this, BBSTagsActivity.class);
		        tagIntent.putExtras(bundle);
		        subTabSpec = tabHost
		                .newTabSpecT(TAG_SUB)
		                .setIndicator(getResources().getString(R.string.bbs_list_sub))
		                .setContent(tagIntent);
		
		        // The order of addTab fixes the indexes used in doActionButtonAction: theme 0, top
		        // 1, sub-forums 2.
		        tabHost.addTab(themeTabSpec);  // 加载tab list
		        tabHost.addTab(topTabSpec);  // 加载list2
		        tabHost.addTab(subTabSpec);  // 加载list3
				
				titleName = bundle.getString("name");
				String atten = bundle.getString("atten");
				// Only the exact string "1" sets isAttention.
				if(atten != null && "1".equals(atten)){
					isAttention = true;
				}
				fid = bundle.getString("fid");
        	}
        }
    }

    @Override
    protected void doActionButtonAction() {
    	super.doActionButtonAction();
    	// Posting here checks the current parent forum, not a sub-forum; when none is set, a "post
    	// not ok" toast is shown.
    	if(BBSGroupLogic.getInstance().getCurForumInfoForParent() != null){
    		Intent intent = getIntent();
            Intent i = new Intent(LogicFace.currentActivity.getApplicationContext(), BBSPostActivity.class);
            // The fid comes from the launching intent and is stored both in the shared
            // FusionField.fid and in the post screen's extras.
            FusionField.fid = intent.getStringExtra("fid");
            i.putExtra("fid", intent.getStringExtra("fid"));
            // Tab 0 adds no typeId, tab 1 adds "top", and tab 2 adds FusionField.typeID turned
            // into a string, for example 5 becomes "5".
            int tabid = tabHost.getCurrentTab();
            if(tabid == 0){
            }else if(tabid == 1){
            	i.putExtra("typeId", "top");
            }else if(tabid == 2){
            	i.putExtra("typeId", (FusionField.typeID + ""));
            }
            // "from" is 1 here, while BBSSubTabListActivity sends 2.
            i.putExtra("from", 1);
            startActivity(i);
    	}else{
    		LogicFace.getInstance().showToast(R.string.post_notok);
    	}
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Each resume selects the theme tab, so the previously chosen tab is not kept.
    	tabHost.setCurrentTab(0);
    }

	/**
	 * Handles replies to a cancel request: codes 300, 303 and 304 go to handlerCancelAttention
	 * with the message object. Code 101 logs, shows the object's text as a short toast and falls
	 * into the empty default.
	 */
	private Handler canAttentionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int nCmd = msg.what;
			Object objPara = msg.obj;

			switch (nCmd) {
			case 300:
			case 303:
			case 304:
				AttentionLogic.getInstance().handlerCancelAttention(objPara, nCmd);
				break;
			case 101:
				Log.d("111", "error");
				Toast.makeText(BBSTabListActivity.this, objPara.toString(),
						Toast.LENGTH_SHORT).show();
			default:
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Same dispatch as canAttentionHandler, but codes 300, 303 and 304 go to handlerAddAttention
	 * instead.
	 */
	private Handler attentionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int nCmd = msg.what;
			Object objPara = msg.obj;

			switch (nCmd) {
			case 300:
			case 303:
			case 304:
				AttentionLogic.getInstance().handlerAddAttention(objPara, nCmd);
				break;
			case 101:
				Log.d("111", "error");
				Toast.makeText(BBSTabListActivity.this, objPara.toString(),
						Toast.LENGTH_SHORT).show();
			default:
			}
			super.handleMessage(msg);
		}
	};
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	super.onCreateOptionsMenu(menu);
		Menutucker tucker = new Menutucker();
		tucker.createOptionsMenu(menu,getMenuInflater());
		return true;
	}
}
