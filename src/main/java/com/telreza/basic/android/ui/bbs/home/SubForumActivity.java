/*
 * Shows the forums of one group and lets the user drill into them. onCreate binds a SimpleAdapter
 * to items and asks BBSGroupLogic for the group named by the intent's "gid" extra, passing
 * getDataHandler to receive the results. When a forum list arrives, the handler rebuilds items in
 * place and removes the loading footer. Tapping a row with a gid loads that group into the same
 * list through the same handler. Tapping any other row opens BBSTabListActivity for its fid. The
 * title comes from the "name" extra, and the buttons and menu ids depend on FusionField.isLogin.
 */
package com.telreza.basic.android.ui.bbs.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.telreza.basic.android.R;
import com.telreza.basic.android.fusion.FusionField;
import com.telreza.basic.android.logic.LogicFace;
import com.telreza.basic.android.logic.bbs.home.BBSGroupLogic;
import com.telreza.basic.android.logic.model.bbs.ForumInfo;
import com.telreza.basic.android.ui.base.MyListActivity;
import com.telreza.basic.android.ui.bbs.list.BBSTabListActivity;
import com.telreza.basic.android.util.IButtonDialogUtil;
import com.telreza.basic.android.util.Menutucker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 子版块
 */
public class SubForumActivity extends MyListActivity implements AbsListView.OnScrollListener{

    /**
     * The SimpleAdapter holds this exact list. It is created once in onCreate and after that is
     * only cleared and refilled in place, so the adapter sees every change once
     * notifyDataSetChanged is called.
     */
    private List<Map<String,String>> items = null;
    private SimpleAdapter adapter = null;
    
    
	/**
	 * msg.what selects the action. Any code not listed falls through to default and is only passed
	 * on to Handler.handleMessage.
	 */
	private Handler getDataHandler = new Handler(){
		public void handleMessage(Message msg) {
			int what = msg.what;
			Object object = msg.obj;
			switch (what) {
			// Passes the payload and code on to BBSGroupLogic.handleResponse together with this
			// handler.
			case 300:
    			BBSGroupLogic.getInstance().handleResponse(object, what, this);
				break;
			case 303:
    		case 304:
    			// Codes 303 and 304 only change the text of the inherited loading view to the
    			// network-error string. The footer stays in the list.
    			loading.setText(R.string.net_error);
				break;
    		case 311:
    		{
    			Log.d("111", "get forums");
    			if (!items.isEmpty()) {
    				List<Map<String,?>> copyItems = new ArrayList<Map<String, ?>>();
    				copyItems.addAll(items);
    			}
    			// The list is cleared before refilling, so opening a child group replaces the rows
    			// instead of appending to them.
    			items.clear();
    			ArrayList<ForumInfo> forumList = (ArrayList<ForumInfo>)object;
    			for(int i=0; i<forumList.size(); i++) {
        			Map<String,String> item = new HashMap<String, String>();
        			item.put("name", forumList.get(i).forumname);
        			// Each row keeps either "gid" (parent forum) or "fid", never both. itemClick
        			// relies on which key is present to choose between drilling down and opening
        			// the thread list.
        			if (forumList.get(i).isParentForum) {
        				item.put("gid", forumList.get(i).gid);
        			} else {
        				item.put("fid", forumList.get(i).fid);
        			}
    				items.add(item);
    			}
    			listView.removeFooterView(loadingLayout);
    			adapter.notifyDataSetChanged();
    		}
    			break;
    		case 315:
    		{
    			Log.d("111", "error");
    			// The payload's string form is turned into a message by the inherited
    			// getPermissionMsg and shown as a short toast.
    			Toast.makeText(SubForumActivity.this, getPermissionMsg(object.toString()), Toast.LENGTH_SHORT).show();
    		}
    			break;
    		case 555:
    			Toast.makeText(SubForumActivity.this, getResources().getText(R.string.forbiden), Toast.LENGTH_SHORT).show();
    			break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
    };
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bbs_home);
		
		// listView, loadingLayout and titleLayout are inherited fields from MyListActivity.
		listView = (ListView) findViewById(R.id.listview_bbs_group);
		items = new ArrayList<Map<String,String>>();

		// Only the "name" key is bound, to R.id.textview_news_content. The gid and fid values are
		// kept for click handling only.
		adapter = new SimpleAdapter(this, items, R.layout.list_item_icon_text_icon, 
										new String[]{"name"},
										new int[]{R.id.textview_news_content});
		
        listView.setOnItemClickListener(itemClick);
        registerForContextMenu(listView);
		listView.setOnScrollListener(this);
		// The footer is added before setAdapter, which older ListView versions require for a
		// footer to be shown.
		listView.addFooterView(loadingLayout);
		listView.setAdapter(adapter);
		titleLayout = (RelativeLayout) findViewById(R.id.bbs_home_title);
		
    	// Requires the starting intent to carry an extras bundle. A missing bundle makes
    	// getExtras() return null and this line throw.
    	String gid = getIntent().getExtras().getString("gid");
    	BBSGroupLogic.getInstance().getBBSGroupData(gid, getDataHandler);
	}

    private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions at or beyond items.size() belong to the footer and are ignored.
            if (position < items.size()) {
            	Map<String,String> item = items.get(position);
            	// A non-empty gid means a parent forum, so its children are fetched into this same
            	// list. Otherwise the row is a leaf forum and its thread list is opened.
            	if (item.get("gid") != null && !item.get("gid").equals("")) {
    	        	BBSGroupLogic.getInstance().getBBSGroupData(item.get("gid"), getDataHandler);
            	} else {
            		if (!items.isEmpty()) {
        				List<Map<String,?>> copyItems = new ArrayList<Map<String, ?>>();
        				copyItems.addAll(items);
        			}
                	Intent intent = new Intent();
                	intent.setClass(LogicFace.currentActivity.getApplicationContext(), BBSTabListActivity.class);
                	intent.putExtra("fid", item.get("fid"));
                	intent.putExtra("name", item.get("name"));
                	// The "from" extra set to 1 goes to BBSTabListActivity, which is started for a
                	// result with request code 1.
                	intent.putExtra("from", 1);
                	startActivityForResult(intent, 1);
            	}
            }
        }
    };
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		Menutucker tucker = new Menutucker();
		tucker.createOptionsMenu(menu, getMenuInflater());
		return true;
	}

    @Override
    public int[] getmenuIds() {
    	int[] menuIds;
		if(FusionField.isLogin) {
			menuIds = new int[9];
			menuIds[1] = 1;
			menuIds[2] = 2;
			menuIds[3] = 3;
			menuIds[4] = 6;
			menuIds[5] = 7;
			menuIds[6] = 8;
			menuIds[7] = 9;
			menuIds[8] = 10;
		} else {
			menuIds = new int[2];
			menuIds[0] = 4;
			menuIds[1] = 5;
		}
		return menuIds;
    }
    
    /**
     * Both scroll callbacks are empty, so this screen does no scroll-based paging.
     */
    public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	@Override
	protected void doIButtonAction() {
		super.doIButtonAction();
		if(!IButtonDialogUtil.isShowing){
			IButtonDialogUtil.createDialog(iDialogListView,this,-1);
		}
		else{
			iDialogListView.setVisibility(View.GONE);
			IButtonDialogUtil.isShowing = false;
		}
	}
	@Override
	protected void initTitleButton() {
		super.initTitleButton();
		// A logged-in user sees the IButton, while a guest sees the login button. The action
		// button is always hidden.
		if(FusionField.isLogin){
			loginButton.setVisibility(View.GONE);
			iButton.setVisibility(View.VISIBLE);
		}
		else{
			loginButton.setVisibility(View.VISIBLE);
			iButton.setVisibility(View.GONE);
		}
		actionButton.setVisibility(View.GONE);
    	// Like onCreate, this needs the extras bundle and shows its "name" value as the title.
    	String title = getIntent().getExtras().getString("name");
		
		titleView.setText(title);  
	}
    
}
