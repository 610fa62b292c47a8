/*
 * Lists the sub-forums of the current parent forum from BBSGroupLogic by name, and opens
 * BBSSubTabListActivity with the fid and name of the one tapped. onCreate wires an initially empty
 * SimpleAdapter over subForums. onResume refills that same list in place, notifies the adapter and
 * removes the loading footer. The screen registers bbsFinishReceiver for "bbs_close" broadcasts
 * and unregisters it in onDestroy. It keeps the login button and I-button in step with
 * FusionField.isLogin in onCreate, onResume and onPause. The back key first hides
 * BBSTabListActivity's action button when showActionButton is set, and otherwise finishes the
 * screen.
 */
package com.telreza.basic.android.ui.bbs.list;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.telreza.basic.android.R;
import com.telreza.basic.android.fusion.FusionField;
import com.telreza.basic.android.logic.LogicFace;
import com.telreza.basic.android.logic.bbs.home.BBSGroupLogic;
import com.telreza.basic.android.logic.model.bbs.ForumInfo;
import com.telreza.basic.android.logic.model.bbshome.SubForumInfo;
import com.telreza.basic.android.ui.base.MyListActivity;
import com.telreza.basic.android.util.IButtonDialogUtil;
import com.telreza.basic.android.util.Menutucker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BBSTagsActivity extends MyListActivity {
	/**
	 * A static flag shared across instances; the back-key handling clears it when it hides the tab
	 * host's action button.
	 */
	public static boolean showActionButton = false;
	ListView bbs_title_Listview;
	private Button bbs_title_action,bbs_login_button;
	private Button bbs_title_iButton;
	private TextView bbs_title_textView;
	ListView bbs_iButton_1;
	/**
	 * Each map holds "name", which is shown in the row, and "fid", which is used only when a row
	 * is tapped.
	 */
	private List<Map<String, String>> subForums = null;
	private SimpleAdapter adapter = null;
	SubForumInfo subForumInfo = null;
	private boolean bbs_title_listview_isshowing = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy; the two calls must stay paired, or
		// Android reports a leaked receiver when the activity is destroyed.
		IntentFilter intent = new IntentFilter();
		intent.addAction("bbs_close");
		registerReceiver(bbsFinishReceiver, intent);
		// Comes after super.onCreate but before setContentView, since window features cannot be
		// requested once content is set.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.bbs_list_1);
		bbs_title_action = (Button) this.findViewById(R.id.title_action);
		bbs_title_iButton = (Button) this.findViewById(R.id.btn_i_oprate);
		bbs_login_button = (Button) this.findViewById(R.id.btn_login);
		bbs_iButton_1 = (ListView) this.findViewById(R.id.i_dialog_listview_1);
		// The post button is always hidden on this screen; only the login or I-button shows,
		// depending on isLogin.
		bbs_title_action.setVisibility(View.GONE);
		if(FusionField.isLogin){
			bbs_login_button.setVisibility(View.GONE);
			bbs_title_iButton.setVisibility(View.VISIBLE);
		}else{
			bbs_login_button.setVisibility(View.VISIBLE);
			bbs_title_iButton.setVisibility(View.GONE);
		}
		bbs_title_textView = (TextView)this.findViewById(R.id.set_title01);
		bbs_title_Listview = (ListView) this.findViewById(R.id.title_dialog_listview);
		// 查看板块下的子版块
		Intent intent1 = this.getIntent();
		 if(intent1 != null){
	        Bundle bundle1 = intent1.getExtras();
	        // The list, adapter and click listener are set up only when the intent carries extras.
	        if(bundle1 != null){
				String titleString = bundle1.getString("name");
				bundle1.getString("fid");
				bbs_title_textView.setText(titleString);
		        listView = (ListView)findViewById(R.id.listview_bbs_list);
		        subForums = new ArrayList<Map<String, String>>();
				// Only the "name" key is bound to a view, so each row shows just the forum name.
				adapter = new SimpleAdapter(this,
						subForums, 
						R.layout.list_item_icon_text_icon,
						new String[]{ "name"},
						new int[]{ R.id.textview_news_content});
				listView.setOnItemClickListener(itemClick);
				registerForContextMenu(listView);
				// The loading footer is added before setAdapter, which ListView requires on older
				// platform versions; onResume removes it once the list has been filled.
				listView.addFooterView(loadingLayout);
				listView.setAdapter(adapter);
	        }
		 }
	}
	
	@Override
	protected void onDestroy() {
		// The receiver is unregistered and the list and adapter are dropped, so a later click sees
		// a null subForums, and the NullPointerException catch in itemClick handles that.
		super.onDestroy();
		if (bbsFinishReceiver != null) {
			unregisterReceiver(bbsFinishReceiver);
		}
		subForums = null;
		adapter = null;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Menutucker tucker = new Menutucker();
		tucker.createOptionsMenu(menu,getMenuInflater());
		return true;
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		// Only the key-down of Back is handled. If the tab host's action button is flagged as
		// showing, the event is consumed after hiding it; otherwise finish is called and the event
		// still reaches super.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& keyCode == KeyEvent.KEYCODE_BACK) {
			if (showActionButton) {
				showActionButton = false;
				BBSTabListActivity.myActionButton.setVisibility(View.GONE);
				return true;  //表示消息应在该阶段终止。
			} else {
				finish();
			}
		}
		return super.dispatchKeyEvent(event);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Visibility is reapplied because the login state may have changed while another screen
		// was in front.
		if(FusionField.isLogin){
			bbs_login_button.setVisibility(View.GONE);
			bbs_title_iButton.setVisibility(View.VISIBLE);
		}else{
			bbs_login_button.setVisibility(View.VISIBLE);
			bbs_title_iButton.setVisibility(View.GONE);
		}
		
		//如果对话框显示则隐藏
		bbs_iButton_1.setVisibility(View.GONE);
    	// The I-button dialog is hidden and the shared flag reset together, so the next press of
    	// the I-button opens it again.
    	IButtonDialogUtil.isShowing = false;
		// Rebuilt on every resume so the list follows the current parent forum; the adapter is
		// notified after the rebuild.
		if(subForums != null){
			// The list is cleared in place because the adapter holds this same list object;
			// assigning a new list would leave the adapter showing the old one.
			subForums.clear();
		}
		try{
			// If there is no current parent forum, this dereference throws, and the catch ends the
			// fill with an empty list and no toast.
			SubForumInfo subForumInfo =  BBSGroupLogic.getInstance().getCurForumInfoForParent().subForumInfo;
	        if(subForumInfo != null){
	        	int subForumNum = subForumInfo.forumList.size();
	        	if(subForumNum > 0){
	        		// Entries are copied in order, so three sub-forums become rows 0 to 2 with
	        		// their names and fids.
	        		for(int i = 0; i< subForumInfo.forumList.size();i++){
	        			Map<String,String> forumItem = new HashMap<String,String>();
	        			ForumInfo info = subForumInfo.forumList.get(i);
	        			forumItem.put("name", info.forumname);
	        			forumItem.put("fid", info.fid);
	        			subForums.add(forumItem);
	        		}
	        	}else{
					// An empty forum list, or a missing subForumInfo below, shows the "no data"
					// toast and leaves the list empty.
					Toast.makeText(BBSTagsActivity.this, R.string.no_data,
							Toast.LENGTH_SHORT).show();
	        	}
	        }else{
				Toast.makeText(BBSTagsActivity.this, R.string.no_data,
						Toast.LENGTH_SHORT).show();
	        }
		}catch(Exception ex){
		}
		// The adapter is notified even when the list is empty, so rows left from an earlier resume
		// disappear.
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
		listView.removeFooterView(loadingLayout);
		
	}
	private OnItemClickListener itemClick = new OnItemClickListener()
    {
        @SuppressWarnings("unused")
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int pos, long id)
        {
        	try{
        		// Positions past the data, such as a footer row, are ignored.
        		if(pos < subForums.size() ){
        			Map<String,String> item = subForums.get(pos);
        			// A tap opens a sub-forum only when both its fid and its name are present and
        			// non-empty; otherwise it does nothing.
        			if((item.get("fid") != null && !item.get("fid").equals("")) && (item.get("name") != null && !item.get("name").equals(""))){
        				Intent i = new Intent();
        				i.setClass(LogicFace.currentActivity.getApplicationContext(), BBSSubTabListActivity.class);
        				i.putExtra("fid", item.get("fid"));
        				i.putExtra("name", item.get("name"));
        				// "from" 2 matches what BBSSubTabListActivity itself sends to the post
        				// screen; the screen is started for a result with request code 1.
        				i.putExtra("from", 2);
        				BBSTagsActivity.this.startActivityForResult(i, 1);
        			}
        		}
        	}catch (NullPointerException nullException) {
				Toast.makeText(BBSTagsActivity.this, R.string.net_error,
						Toast.LENGTH_SHORT).show();
			}
        }
    };
    
	@Override
	protected void doActionButtonAction() {
		// Hides the title dialog list and clears its showing flag.
		super.doActionButtonAction();
		bbs_title_Listview.setVisibility(View.GONE);
        bbs_title_listview_isshowing = false;
        System.out.println("#################################");
        System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
        System.out.println("#################################");
	}

	@Override
	protected void doIButtonAction() {
		super.doIButtonAction();
		// Opening is done by createDialog with -1; closing hides the list and clears the shared
		// flag directly.
		if (IButtonDialogUtil.isShowing == false) {
			IButtonDialogUtil.createDialog(bbs_iButton_1, this, -1);
		} else {
			bbs_iButton_1.setVisibility(View.GONE);
			IButtonDialogUtil.isShowing = false;
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// When logged in, the action button is hidden as well as the login button; when logged
		// out, only the login and I-buttons are switched.
		if (FusionField.isLogin) {
			bbs_login_button.setVisibility(View.GONE);
			bbs_title_action.setVisibility(View.GONE);
			bbs_title_iButton.setVisibility(View.VISIBLE);
		} else {
			bbs_login_button.setVisibility(View.VISIBLE);
			bbs_title_iButton.setVisibility(View.GONE);
		}
	}
}
