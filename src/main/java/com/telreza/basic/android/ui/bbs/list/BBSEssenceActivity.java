/*
 * Shows a paged list of posts for one forum and loads more pages on request. onCreate reads fid,
 * top and name from the extras, registers getDataHandler with BBSGroupLogic and asks for the first
 * page using the inherited post_pernum and currentPage counters. Arriving pages are appended to
 * items, which this class shares with BBSInfoAdapter. Scrolling near the end adds a page footer.
 * Tapping that footer swaps in the loading footer, advances the counters and requests the next
 * page, while isGettingPageData blocks overlapping requests. Tapping a post opens
 * BBSContentActivity, and onDestroy unregisters the close receiver and destroys every loaded post.
 */
package com.telreza.basic.android.ui.bbs.list;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telreza.basic.android.R;
import com.telreza.basic.android.fusion.FusionField;
import com.telreza.basic.android.logic.LogicFace;
import com.telreza.basic.android.logic.bbs.home.BBSGroupLogic;
import com.telreza.basic.android.logic.model.bbshome.PostInfo;
import com.telreza.basic.android.logic.model.bbshome.SubForumInfo;
import com.telreza.basic.android.ui.base.MyImageGetter;
import com.telreza.basic.android.ui.base.MyListActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/*
 * 帖子列表 
 */ 
public class BBSEssenceActivity extends MyListActivity implements AbsListView.OnScrollListener{
	/**
	 * These strings come from the intent extras and are passed on with each request or to the post
	 * view.
	 */
	private String titleString;
	private String fidString;
	private String topString;
	/**
	 * The same list instance is handed to BBSInfoAdapter, so rows appended here appear in the
	 * adapter after notifyDataSetChanged.
	 */
	private List<Object> items = new ArrayList<Object>();
	private BBSInfoAdapter adapter;
	SubForumInfo subForumInfo = null;
	private int from = 0;
	private MyImageGetter imageGetter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// bbsFinishReceiver (inherited) listens for the "bbs_close" broadcast. It is unregistered
		// in onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("bbs_close");
		registerReceiver(bbsFinishReceiver, filter);

        // requestWindowFeature has to run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.bbs_list);
        
		Intent intent = getIntent();
		// The adapter, the data request and the list wiring are all set up only when the intent
		// carries an extras bundle.
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				titleString = bundle.getString("name");
				fidString = bundle.getString("fid");
				topString = bundle.getString("top");
				from = bundle.getInt("from");
				imageGetter = new MyImageGetter(this);
				adapter =new BBSInfoAdapter(this,items,imageGetter);
				// The handler is registered before the request because getBBSEssenceData takes no
				// handler argument and replies to the one registered here.
				BBSGroupLogic.getInstance().registerBBSEssenceHandler(getDataHandler);
				BBSGroupLogic.getInstance().getBBSEssenceData(fidString, topString, post_pernum, currentPage);
				
				listView = (ListView) findViewById(R.id.listview_bbs_list);
		        // The loading footer is added before setAdapter and stays until the first page
		        // arrives or a request fails.
		        listView.addFooterView(loadingLayout);
		        registerForContextMenu(listView);
		        listView.setAdapter(adapter);
			    listView.setOnScrollListener(this);
		        listView.setOnItemClickListener(itemClick);
			}
		}
	}
	//监听事件
	private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Rows below items.size() are posts. A higher position is the page footer, which
            // requests the next page.
            if (position < items.size()) {
            	String tid = ((PostInfo)items.get(position)).tid;
            	Intent intent = new Intent();
            	intent.setClass(LogicFace.currentActivity.getApplicationContext(), BBSContentActivity.class);
            	intent.putExtra("tid", tid);
            	intent.putExtra("name", titleString);
            	intent.putExtra("typeId", "digest");
            	intent.putExtra("fid", fidString);
                startActivity(intent);
            }else  if(!isGettingPageData){
			      if(pageFootShow){
			    	  isGettingPageData = true;
			    	  pageFootShow = false;
			    	  currentPage = currentPage+1;
			    	  post_pernum = post_pernum + FusionField.LISTPAGE_PERNUM;
			    	  listView.removeFooterView(pageLayout);
			    	  listView.addFooterView(loadingLayout);
			    	BBSGroupLogic.getInstance().getBBSEssenceData(fidString, topString, post_pernum, currentPage);
			    	adapter.notifyDataSetChanged();
			      }
			}
        }
    };
    
	private Handler getDataHandler = new Handler(){
			public void handleMessage(Message msg) {
				int what = msg.what;
				Object object = msg.obj;
				switch (what) {
    			case 300:
    				// Passes the payload to BBSGroupLogic.handleTopListResponse with this handler.
    				BBSGroupLogic.getInstance().handleTopListResponse(object, what, this);
    				break;
    			case 301:
    				adapter.notifyDataSetChanged();
    				break;
    			case 303:
    			case 304:
    				isGettingPageData = false;
    				if (!items.isEmpty()) {
    					// A failed next page steps the counters back and removes the loading footer,
    					// so the page footer offers it again.
    					currentPage--;
    					post_pernum = post_pernum - FusionField.LISTPAGE_PERNUM;
    					listView.removeFooterView(loadingLayout);
    				} else {
    					// When nothing has loaded yet, the loading footer stays in place and shows
    					// the network-error text instead.
    					loading.setText(R.string.net_error);
    				}
    				break;
    			case 311:
    			{
    				subForumInfo = new SubForumInfo();
        			subForumInfo = (SubForumInfo)object;
        			// totalView is taken only from the first response, while it is still 0, and
        			// later pages leave it unchanged.
        			if(totalView ==0){
        				totalView = subForumInfo.forumPostInfo.total;
        			}
        			// Pages are appended, not replaced. updateData points the adapter at the same
        			// list again.
        			items.addAll(subForumInfo.postList);
        			adapter.updateData(items);
        			if(items.size()>0){
        				listView.removeFooterView(loadingLayout);
            			adapter.notifyDataSetChanged();
        			}else{
        				// An empty result keeps the loading footer and changes its text to the
        				// no-data message.
        				loading.setText(R.string.no_data);
        			}
        			isGettingPageData = false;
        			
    			}
				    break;			    		    	
    			case 314:
	    			// The payload is a page number as a string, and Integer.parseInt throws if it
	    			// is not numeric. post_pernum is set to currentPage times the page size. Page
	    			// 0 empties the list and brings the loading footer back for a fresh load.
	    			String pagestr = (String) msg.obj;
	    			currentPage = Integer.parseInt(pagestr);
	    			post_pernum = currentPage*FusionField.LISTPAGE_PERNUM;
	    			if(currentPage == 0){
	    				items.clear();
	    				adapter.updateData(items);
	    				listView.addFooterView(loadingLayout);
	    				adapter.notifyDataSetChanged();
	    			}
	    			break;
    			case 315:
    			{
        			Log.d("111", "error");
        			Toast.makeText(BBSEssenceActivity.this, getPermissionMsg(object.toString()), Toast.LENGTH_SHORT).show();
    			}
    				break;
    			case 555:
    				Toast.makeText(BBSEssenceActivity.this, getResources().getText(R.string.forbiden), Toast.LENGTH_SHORT).show();
    				break;
    			default:
    				break;
    			}
    			super.handleMessage(msg);
			};
	};

	@Override
	public void onScroll(AbsListView arg0, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// lastItem is the position just past the last visible row. For example, first row 5 with 8
		// rows visible gives 13.
		lastItem = firstVisibleItem + visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int scrollState) {
		// The page footer is added only when the user stops within 2 rows of post_pernum plus one
		// page and currentPage pages have not yet covered totalView. For example, with a page size
		// of 10, post_pernum 0 and totalView 25, it appears once lastItem reaches 8.
		if(lastItem >= post_pernum+FusionField.LISTPAGE_PERNUM -2 &&( currentPage * FusionField.LISTPAGE_PERNUM) < totalView){
			  // The footer is added only when no footer is present, meaning the loading footer has
			  // already been removed.
			  if(listView.getFooterViewsCount()<=0){
				  listView.addFooterView(pageLayout);
				  pageFootShow = true;
				  TextView pageFoot1 = (TextView)pageLayout.findViewById(R.id.page_foot_01);
				  TextView pageFoot2 = (TextView)pageLayout.findViewById(R.id.page_foot_02);
				  String footText1 = getResources().getString(R.string.page_foot_1);
				  footText1 = footText1.replaceAll("xxx", 
						  		getResources().getString(R.string.user_threads_title));
				  String footText2 = getResources().getString(R.string.page_foot_2);
				  footText2 = footText2.replaceAll("xxx",
					  		getResources().getString(R.string.user_threads_title));
				  // The "shown up to" count is capped at the total. With post_pernum 0, a page
				  // size of 10 and totalView 7, "@@@" becomes 7 and "###" becomes 7.
				  int views = post_pernum+FusionField.LISTPAGE_PERNUM;
				  if(views>totalView)
					  views = totalView;
				  footText2 = footText2.replace("@@@",""+views);
				  footText2 = footText2.replace("###", ""+totalView);
				  pageFoot1.setText(footText1);
				  pageFoot2.setText(footText2);
			  }	
		}
	}
	 /**
	  * Every entry in items is cast to PostInfo and destroyed, then the list is cleared. The
	  * adapter's destroy then walks the same, now empty, list.
	  */
	 protected void onDestroy() {
		 super.onDestroy();
		 if(bbsFinishReceiver!=null){
			 unregisterReceiver(bbsFinishReceiver);
		 }
		 Iterator<Object> it = items.iterator();
		 while (it.hasNext()) {
			PostInfo temp = (PostInfo)it.next();
			temp.destroy();
		}
		items.clear();
		adapter.destroy();
		subForumInfo = null;
	}
	
}
