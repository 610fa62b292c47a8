/*
 * Hosts a two-tab screen for a sub-forum: a theme list in BBSListActivity and a top list in
 * BBSTopListActivity. Each tab is started with a copy of this activity's extras, and the top tab's
 * intent also gets a "top" flag. onCreate reads name, atten and fid from the same extras, stores
 * the action button and dialog list in static fields, and registers this activity as
 * LogicFace.currentActivity. The action button opens BBSPostActivity for the current tab, the
 * I-button opens or closes a dialog list through IButtonDialogUtil's shared isShowing flag, and
 * each resume goes back to the first tab.
 */
package com.telreza.basic.android.ui.bbs.list;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.telreza.basic.android.R;
import com.telreza.basic.android.fusion.FusionField;
import com.telreza.basic.android.logic.LogicFace;
import com.telreza.basic.android.logic.bbs.home.BBSGroupLogic;
import com.telreza.basic.android.ui.base.MyTabActivity;
import com.telreza.basic.android.ui.base.MyTabHost;
import com.telreza.basic.android.ui.bbs.post.BBSPostActivity;
import com.telreza.basic.android.util.IButtonDialogUtil;
import com.telreza.basic.android.util.Menutucker;

public class BBSSubTabListActivity extends MyTabActivity {
	
	/**
	 * Used only as the log tag in onTabChanged.
	 */
	private static final String TAG = "HomeTab";
    public static final String TAG_THEME = "theme";
    public static final String TAG_TOP = "top";
    public static final String TAG_ESSENCE = "essence";
    public static final String TAG_SUB = "sub";
	private MyTabHost tabHost;
	private  MyTabHost.TabSpec themeTabSpec,topTabSpec;
	/**
	 * These static fields are reassigned in every onCreate, so they hold the views of the most
	 * recently created instance; setDialogPosition depends on dialogListView being set here.
	 */
	public static Button myActionButton = null;  //右上角按钮  发帖
	public static ListView dialogListView = null;  //列表菜单
    public String title;
    private boolean isAttention = false;
    private String fid = "";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.bbs_tabs_list);
        myActionButton = (Button) findViewById(R.id.title_action);//设置右键按钮 
        dialogListView = (ListView) findViewById(R.id.i_dialog_listview);
        LogicFace.currentActivity = BBSSubTabListActivity.this; 
        
        tabHost = getTabHost();  // The activity TabHost
        tabHost.setTabWidgetInWeight(true);  //tabwidgets平分父窗口
        Intent intent = getIntent();
        // Without extras no tab is added, and title, isAttention and fid keep their defaults.
        if(intent != null){
        	Bundle bundle = intent.getExtras();
        	if(bundle != null){
		        // Tab List1
		        Intent notificationsIntent = new Intent(this, BBSListActivity.class);
		        notificationsIntent.putExtras(bundle);
		        themeTabSpec = tabHost
		                .newTabSpecT(TAG_THEME)
		                .setIndicator(getResources().getString(R.string.bbs_list_theme))//标签头
		                .setContent(notificationsIntent); //内容
		        //Tab List2
		        Intent topIntent = new Intent(this, BBSTopListActivity.class);
		        topIntent.putExtras(bundle);
		        topIntent.putExtra(TAG_TOP, TAG_TOP);
		        topTabSpec = tabHost
		                .newTabSpecT(TAG_TOP)
		                .setIndicator(getResources().getString(R.string.bbs_list_top))
		                .setContent(topIntent);
		
		        // The order of addTab fixes the tab indexes (theme 0, top 1) that
		        // doActionButtonAction maps to a typeId.
		        tabHost.addTab(themeTabSpec);  // 加载tab list
		        tabHost.addTab(topTabSpec);  // 加载list2
				tabHost.setOnTabChangedListener(onTabChangeListener);  //绑定点击或者滑动事件
				
				title = bundle.getString("name");
				String atten = bundle.getString("atten");
				// Only the exact string "1" marks the forum as followed; a missing or other value
				// leaves isAttention false.
				if(atten != null && "1".equals(atten)){
					isAttention = true;
				}
				// Bundle.getString returns null for a missing key, so fid can end up null here.
				fid = bundle.getString("fid");
        	}
        }
    }

    private MyTabHost.OnTabChangeListener onTabChangeListener = new MyTabHost.OnTabChangeListener() {
        public void onTabChanged(String tabId) {
            Log.d(TAG, "Tab changed to " + tabId);
        }
    };
    
    @Override
    protected void doActionButtonAction() {
    	super.doActionButtonAction();
    	// Posting is offered only while BBSGroupLogic has a current sub-forum; otherwise a "post
    	// not ok" toast is shown.
    	if(BBSGroupLogic.getInstance().getCurForumInfoForSub() != null){
    		Intent intent = getIntent();
            Intent i = new Intent(LogicFace.currentActivity.getApplicationContext(), BBSPostActivity.class);
            // The fid from the launching intent goes both into the shared FusionField.fid and into
            // the post screen's extras.
            FusionField.fid = intent.getStringExtra("fid");
            i.putExtra("fid", intent.getStringExtra("fid"));
            // Tab 0 sends no typeId, tab 1 sends "top", and index 2 would send FusionField.typeID
            // as a string.
            int tabid = tabHost.getCurrentTab();
            if(tabid == 0){
            }else if(tabid == 1){
            	i.putExtra("typeId", "top");
            }else if(tabid == 2){
            	i.putExtra("typeId", (FusionField.typeID + ""));
            }
            // "from" is 2 here, while BBSTabListActivity sends 1, so the post screen receives a
            // different value from each of the two tab hosts.
            i.putExtra("from", 2);
            startActivity(i);
    	}else{
    		LogicFace.getInstance().showToast(R.string.post_notok);
    	}
    }
    
    @Override
    protected void doIButtonAction() {
    	super.doIButtonAction();
    	// isShowing is a static flag shared with other screens, such as BBSTagsActivity, which
    	// resets it on resume, so the toggle follows whatever that flag last held.
    	if(IButtonDialogUtil.isShowing == false){
			IButtonDialogUtil.createDialog(iDialogListView, this, -1);
			IButtonDialogUtil.isShowing = true;
		}else{
			iDialogListView.setVisibility(View.GONE);
			IButtonDialogUtil.isShowing = false;
		}
    }
    @Override
    protected void initTitleButton() {
    	super.initTitleButton();
    	// The action button is hidden only when the user is logged in and the current tab's tag is
    	// TAG_SUB.
    	if (FusionField.isLogin && tabHost.getCurrentTabTag().equals(TAG_SUB)) {
	    	actionButton.setVisibility(View.GONE);
		}
    }
    
    /**
     * Sets only the right margin. onCreate must have run first so dialogListView is set, and its
     * layout params must be RelativeLayout.LayoutParams or the cast throws.
     */
    public static void setDialogPosition(int margin){
    	RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)dialogListView.getLayoutParams();
    	lp.setMargins(0, 0, margin, 0);
    	dialogListView.setLayoutParams(lp);
    }
    @Override
    protected void onResume() {
    	super.onResume();
    	// Every resume, including a return from the post screen, selects the theme tab again.
    	tabHost.setCurrentTab(0);
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	super.onCreateOptionsMenu(menu);
		Menutucker tucker = new Menutucker();
		// Menutucker fills the menu, and returning true makes it show.
		tucker.createOptionsMenu(menu,getMenuInflater());
		return true;
	}
}
