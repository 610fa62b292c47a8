/*
 * Lists the threads returned for one user's uid and pages through them. onCreate reads the uid
 * from the intent and requests the first page with currentPage and post_pernum, and bbsListHandler
 * turns each PageListData page into string maps appended to items for BBSListAdapter. Scrolling
 * near the end of the loaded rows shows a paging footer while more threads remain; clicking it
 * moves both counters on and requests the next page, and clicking a thread opens
 * BBSContentActivity. isGettingPageData and pageFootShow keep at most one page request pending,
 * and a 303 or 304 reply rolls the counters back.
 */
package com.telreza.basic.android.ui.bbs.user;

import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.TextView;
import android.widget.Toast;

import com.telreza.basic.android.R;
import com.telreza.basic.android.fusion.FusionField;
import com.telreza.basic.android.logic.LogicFace;
import com.telreza.basic.android.logic.bbs.BBSLoginLogic;
import com.telreza.basic.android.logic.model.bbs.BBSInfo;
import com.telreza.basic.android.logic.model.bbs.PageListData;
import com.telreza.basic.android.ui.base.MyImageGetter;
import com.telreza.basic.android.ui.base.MyListActivity;
import com.telreza.basic.android.ui.bbs.BBSListAdapter;
import com.telreza.basic.android.ui.bbs.list.BBSContentActivity;
import com.telreza.basic.android.util.Menutucker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 论坛 用户 回复的帖子
 * 
 */
public class UserBBSListActivity extends MyListActivity implements AbsListView.OnScrollListener {

    /**
     * Rows as maps of string fields; the adapter is built on this list, and it is handed back
     * through updateData after each page.
     */
    private List<Map<String, String>> items = null;
    private BBSListAdapter bbsAdapter = null;
    private String uid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("UserBBSListActivity", "UserBBSListActivity");
		IntentFilter filter = new IntentFilter();
		filter.addAction("bbs_close");
		this.registerReceiver(bbsFinishReceiver, filter);
		
		setContentView(R.layout.bbs_user_bbs);
		
		// 获取uid
		uid = this.getIntent().getStringExtra("uid");
		
		// 获取数据
		BBSLoginLogic.getInstance().getUserAllBBSList(uid, currentPage, post_pernum, bbsListHandler);
		
		listView= (ListView) this.findViewById(R.id.user_bbs_group);
		items = new ArrayList<Map<String,String>>();
		bbsAdapter = new BBSListAdapter(this, items, new MyImageGetter(this));
		listView.setOnItemClickListener(itemClick);
		listView.setOnScrollListener(this);
		// 设置标题
		titleLayout = (RelativeLayout) this.findViewById(R.id.user_bbs_title);
		titleLayout.setVisibility(View.GONE);
		registerForContextMenu(listView);

		listView.addFooterView(loadingLayout);
		listView.setAdapter(bbsAdapter);

	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        if (bbsFinishReceiver != null) {
            this.unregisterReceiver(bbsFinishReceiver);
        }
        // Also clears the static LogicFace.pics avatar map that the 301 branch fills, so those
        // pictures do not outlive this screen.
        items.clear();
		bbsAdapter.destroy();
		LogicFace.pics.clear();
		
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		Menutucker menutucker = new Menutucker();
	    menutucker.createOptionsMenu(menu, this.getMenuInflater());
	    
		return true;
	}
	
	private Handler bbsListHandler = new Handler() {
		@SuppressWarnings({ "unchecked" })
		public void handleMessage(android.os.Message msg) {
			int id = msg.what;
			Object obj = msg.obj;
			switch (id) {
			case 300:
				BBSLoginLogic logic = BBSLoginLogic.getInstance();
				logic.handlerUserAllBBSList(obj, id, this);
				
				break;
			case 301:
				// 缓存帖子作者头像
				BBSInfo info = (BBSInfo) obj;
				if (LogicFace.pics == null) {
					LogicFace.pics = new HashMap<>();
				}
				LogicFace.pics.put(info.tid, info.userPicData);
				bbsAdapter.notifyDataSetChanged();
				
				break;
			case 311:
				PageListData pageData = (PageListData) obj;
				// An empty page shows a notice instead of adding rows, but the loading footer is
				// still removed and the fetch flag cleared below.
				int pageNum = pageData.data.size();
				totalView = pageData.page.total;
				
				if(pageNum != 0) {
					for(int i = 0; i < pageData.data.size(); i++) {
						// Each BBSInfo becomes one map; the subject goes under both "subject" and
						// "name", and the click handler reads "tid" and "subject".
						Map<String,String> item = new HashMap<String, String>();
						
						BBSInfo bbs = (BBSInfo)pageData.data.get(i);
						item.put("subject", bbs.subject);
						item.put("tid", bbs.tid);
						item.put("type", "bbs");
						item.put("name", bbs.subject);
						item.put("author", bbs.author);
						item.put("dateline", bbs.dateline);
						item.put("views", bbs.views);
						item.put("message", bbs.message);
						item.put("time", bbs.lastpost);
						item.put("replies", bbs.replies);
						
						items.add(item);
					}
					
				} else {
					Toast.makeText(UserBBSListActivity.this, "你暂时没有回复内容", Toast.LENGTH_LONG).show();
				}
				listView.removeFooterView(loadingLayout);
				bbsAdapter.updateData(items);
				bbsAdapter.notifyDataSetChanged();
				// Clearing the flag lets the next footer click request another page.
				isGettingPageData = false;
				
				
                break;
			case 303:
			case 304:
				isGettingPageData = false;
				// With rows already shown, the page and offset steps taken by the footer click are
				// undone, so the same page is requested again; pageFootShow stays false until
				// onScrollStateChanged attaches the footer anew.
				if (!items.isEmpty()) {
					// 下一页读取失败：回退页码并移除加载底部，以便重新显示分页底部
					currentPage--;
					post_pernum = post_pernum - FusionField.LISTPAGE_PERNUM;
					listView.removeFooterView(loadingLayout);
				} else {
					// With nothing loaded, the loading footer stays and its text becomes the
					// no-data message.
					loading.setText(R.string.no_data);
				}
				
				break;
			case 555:
			    Toast.makeText(UserBBSListActivity.this, UserBBSListActivity.this.getResources().getText(R.string.forbiden), Toast.LENGTH_SHORT).show();
                break;
			}
		}
	};
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// lastItem counts rows down to the bottom of the visible area, footers included, and
		// onScrollStateChanged reads it.
		lastItem = firstVisibleItem + visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
		// The footer appears only when the view reaches within two rows of the end of the loaded
		// range, the loaded pages have not yet covered totalView, and no footer at all is
		// attached, so footers never stack.
		if(lastItem >= post_pernum + FusionField.LISTPAGE_PERNUM - 2 && currentPage * FusionField.LISTPAGE_PERNUM < totalView && listView.getFooterViewsCount() <= 0){
	         
			// 显示分页页码信息
			TextView footView01 = (TextView) pageLayout.findViewById(R.id.page_foot_01);
			TextView footView02 = (TextView) pageLayout.findViewById(R.id.page_foot_02);
			// 底部文字信息:第1-30条,共60条
			String foot01Str = this.getResources().getString(R.string.page_foot_1);
			foot01Str = foot01Str.replaceAll("xxx", getResources().getString(R.string.user_threads_title));
			String foot02Str = this.getResources().getString(R.string.page_foot_2);
			foot02Str = foot02Str.replaceAll("xxx", getResources().getString(R.string.user_threads_title));
			// The upper bound shown is post_pernum plus one page, capped at totalView, e.g. 40
			// becomes 35 when only 35 threads exist.
			int lastPodNum = post_pernum + FusionField.LISTPAGE_PERNUM;
			if (lastPodNum > totalView) {
				lastPodNum = totalView;
			}
			foot02Str = foot02Str.replace("@@@", lastPodNum + "");
			foot02Str = foot02Str.replace("###", totalView + "");
			
			footView01.setText(foot01Str);
			footView02.setText(foot02Str);
			listView.addFooterView(pageLayout);
			pageFootShow = true;
		} 
	}
	
	/**
	 * 点击事件跳转到，帖子详情的接口
	 */
	private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			// Positions below items.size are thread rows; any higher position is the footer.
			if(position < items.size()) {
				Map<String,String> item =  items.get(position);
				// A row without a tid opens nothing.
				if(item.get("tid") != null && !item.get("tid").equals("")) {
					Intent in = new Intent();
					in.setClass(LogicFace.currentActivity.getApplicationContext(), BBSContentActivity.class);
					in.putExtra("tid", item.get("tid"));
					in.putExtra("name", item.get("subject"));
					
					startActivity(in);
				}
			} else {
			    // Both flags must agree, with no request in flight and the paging footer shown, so
			    // a click on the loading footer starts no fetch.
			    if(!isGettingPageData) {
		             if(pageFootShow) {
	                     isGettingPageData = true;
	                     pageFootShow = false;
	 
	                     currentPage++;
	                     // post_pernum grows by one page per request, which the 303 and 304 branch
	                     // subtracts again.
	                     post_pernum = post_pernum + FusionField.LISTPAGE_PERNUM;
	                     listView.removeFooterView(pageLayout);
	                     listView.addFooterView(loadingLayout);
	                     
	                     // 读取下一页的数据
	                     BBSLoginLogic.getInstance().getUserAllBBSList(uid, currentPage, post_pernum, bbsListHandler);
	 
	                     bbsAdapter.notifyDataSetChanged();
	                 }
			    }
			}
		}

	};

}
