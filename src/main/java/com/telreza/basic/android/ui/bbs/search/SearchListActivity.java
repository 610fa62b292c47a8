/*
 * Shows forum search results as a paged list and drives paging from messages that come back from
 * BBSSearchLogic. onCreate registers searchHandler with the search logic. Each new search first
 * sends message 314 with page "0" to reset the list, then calls searchBBS. Replies arrive at
 * searchHandler: 312 stores the query, 316 stores the sort order and 311 appends a page of
 * PostInfo rows. The scroll callbacks and the item-click listener share the inherited paging
 * fields (currentPage, post_pernum, totalView, footer flags) to add a "load more" footer and
 * request the next page. isSendingReuqest blocks a second search until a reply clears it.
 */
package com.telreza.basic.android.ui.bbs.search;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telreza.basic.android.R;
import com.telreza.basic.android.fusion.FusionException;
import com.telreza.basic.android.fusion.FusionField;
import com.telreza.basic.android.logic.LogicFace;
import com.telreza.basic.android.logic.bbs.BBSSearchLogic;
import com.telreza.basic.android.logic.bbs.UpdateLogic;
import com.telreza.basic.android.logic.model.bbs.PageListData;
import com.telreza.basic.android.logic.model.bbshome.PostInfo;
import com.telreza.basic.android.ui.base.MyImageGetter;
import com.telreza.basic.android.ui.base.MyListActivity;
import com.telreza.basic.android.ui.bbs.SettingActivity;
import com.telreza.basic.android.ui.bbs.StatisticsActivity;
import com.telreza.basic.android.ui.bbs.list.BBSContentActivity;
import com.telreza.basic.android.ui.bbs.list.BBSSearchInfoAdapter;
import com.telreza.basic.android.ui.bbs.user.UserTab;
import com.telreza.basic.android.util.IButtonDialogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 搜索页面
 *
 */
public class SearchListActivity extends MyListActivity implements
		AbsListView.OnScrollListener, MenuItem.OnMenuItemClickListener {

	/**
	 * Holds only PostInfo objects, because onDestroy and itemClick cast every entry to PostInfo;
	 * the adapter reads this same list.
	 */
	private List<Object> items = new ArrayList<Object>();
	
	private BBSSearchInfoAdapter adapter = null;
	
	/** 第一次加载数据 */
	private boolean first = true;
	
	/** 是否按时间排序 */
	private boolean isOrderbyTime = false;
	
	/** 是否正在发送搜索请求 */
	private boolean isSendingReuqest;
	
	/**
	 * Query of the current search as given back in message 312; later page requests and the 401
	 * retry reuse it instead of searchKey.
	 */
	private String searchStr;
	
	/**
	 * GBK URL-encoded text from the search box. Spaces become "+", so only an empty box gives "".
	 */
	private String searchKey = "";
	
	/** 默认自定义ImageGetter */
	private MyImageGetter imageGetter;
	
	protected Button searchButton;
	
	protected EditText searchEdit;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("bbs_close");

		registerReceiver(bbsFinishReceiver, filter);
		
		// Registered before any search is sent, so every reply from BBSSearchLogic reaches this
		// activity's searchHandler.
		BBSSearchLogic.getInstance().regeditSearchHandler(searchHandler);
		first = true;
		
		setContentView(R.layout.search_list);

		imageGetter = new MyImageGetter(this);
		adapter = new BBSSearchInfoAdapter(this,items, imageGetter);

		/** 搜索贴列表 */
		listView = (ListView) findViewById(R.id.listview_search_list);
		
		registerForContextMenu(listView);
		
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(itemClick);
		
		searchEdit = (EditText)findViewById(R.id.textView_search);
		searchButton = (Button)findViewById(R.id.button_search);
		
		searchEdit.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Keeps at most 11 characters: typing a 12th cuts the text back to 11. The setText
				// call fires this callback again with length 11, which passes the check, so it
				// does not loop.
				if(s.length()>=12){
					searchEdit.setText(searchEdit.getText().toString().subSequence(0, 11));
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
			
		});
		
		searchButton.setOnClickListener(new TitleOnClickLisnter());
	}
	
	
	class TitleOnClickLisnter implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			if (v.getId()==searchButton.getId()) {
				searchKey = searchEdit.getText().toString();
				/** 搜索内容url编码 */
				try {
					searchKey = URLEncoder.encode(searchKey, "GBK");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// Empty input shows a dialog and sends no request.
				if("".equals(searchKey)) {
					FusionException.showDialog(SearchListActivity.this, R.string.input_search_content);
					/** 获取焦点 */
					searchEdit.requestFocus();
				}else if(!isSendingReuqest) {
					isSendingReuqest = true;
					/** 隐藏软键盘 */
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					// The tapped view's token is used, since getCurrentFocus() can return null when no
					// view has focus.
					imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					// dispatchMessage runs handleMessage right away on this thread, so the page-0
					// reset (clear items, show loading footer) is done before searchBBS is called.
					BBSSearchLogic.getInstance().searchHandler.dispatchMessage(BBSSearchLogic.getInstance().searchHandler.obtainMessage(314,"0"));
					BBSSearchLogic.getInstance().searchBBS(searchKey,false,0,0);
				}
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Undoes the registration made in onCreate.
		if(bbsFinishReceiver!=null){
			this.unregisterReceiver(bbsFinishReceiver);
		}
		
		PostInfo temp;
		// Each PostInfo is destroyed before the list is cleared; a non-PostInfo entry here would
		// throw ClassCastException.
		for(Iterator<Object> it=items.iterator();it.hasNext();){
			temp = (PostInfo)it.next();
			temp.destroy();
		}
		items.clear();
		adapter.destroy();
	}

	/**
	 * 搜索列表点击监听器，点击底部时加载下一页
	 */
	private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
				long arg3) {
			// Positions below items.size() are post rows. Any higher position is a footer view,
			// which starts loading the next page.
			if(pos<items.size()){
				PostInfo item = (PostInfo) items.get(pos);
				Intent i = new Intent();
				i.setClass(LogicFace.currentActivity.getApplicationContext(), BBSContentActivity.class);
				i.putExtra("tid", item.tid);	// 点击哪个帖子传过去
				i.putExtra("name", item.subject);	// 点击哪个帖子传过去
				startActivity(i);
			}else{//点击到了底部
				// Runs only when no page load is pending and the "more" footer is showing.
				// Clearing pageFootShow stops a double tap from asking for the same page twice.
				if(!isGettingPageData && pageFootShow){//需要分页
					pageFootShow = false;
					currentPage++;
					// post_pernum grows by one page size each time. With a page size of 10, going
					// from page 1 to page 2 moves it from 10 to 20.
					post_pernum = post_pernum+FusionField.LISTPAGE_PERNUM;
					listView.removeFooterView(pageLayout);
					listView.addFooterView(loadingLayout);
					/** 搜索结果分页 */
					BBSSearchLogic.getInstance().searchBBS(searchStr,isOrderbyTime,currentPage,post_pernum);
					adapter.notifyDataSetChanged();
				}
			}
		}
	};
	
	private Handler searchHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			Object object = msg.obj;
			// Every incoming message is logged at error level with its code.
			Log.e("TTTTTTTTTTTTT", "what="+what);
			switch (what) {
			case 300 :
				isSendingReuqest = false;
				// Code 300 is passed back to BBSSearchLogic together with this handler, which then
				// decides which follow-up messages to send.
				BBSSearchLogic.getInstance().handlerSearch(object,what,this);
				break;
			case 303 :
			case 304 :
				isSendingReuqest = false;
				isGettingPageData = false;
				loading.setText(R.string.no_data);
				break;
			case 311:
				PageListData pageInfo = (PageListData) object;
				totalView = pageInfo.page.total;
				// New rows are appended, so results pile up page after page until a 314 with page
				// 0 clears them.
				items.addAll(pageInfo.data);
				adapter.notifyDataSetChanged();
				if(listView.getFooterViewsCount()>0){
					TextView text1 = (TextView)pageLayout.findViewById(R.id.page_foot_01);
					TextView text2 = (TextView)pageLayout.findViewById(R.id.page_foot_02);
					String str1 = (getResources().getString(R.string.page_foot_1));
					str1 = str1.replaceAll("xxx", getResources().getString(R.string.user_threads_title));
					
					String str2 = (getResources().getString(R.string.page_foot_2));
					
					str2 = str2.replaceAll("xxx", getResources().getString(R.string.user_threads_title));
					// Footer shows "shown of total", capped at the total. Example: page size 10,
					// post_pernum 10, total 25 gives 20 of 25; with total 15 it gives 15.
					int views = post_pernum+FusionField.LISTPAGE_PERNUM;
					if(views>totalView) {
						views = totalView;
					}
					str2 = str2.replace("@@@", views+"");
					str2 = str2.replace("###", totalView+"");
					if(text1!=null) {
						text1.setText(str1);
					}
					if(text2!=null) {
						text2.setText(str2);
					}
				}
				// Both branches take off the loading footer; an empty page also shows a "no data"
				// toast.
				if(pageInfo.data.size()>0){
					if(listView.getFooterViewsCount()>0){
						listView.removeFooterView(loadingLayout);
					}
				}else{
					if(listView.getFooterViewsCount()>0){
						listView.removeFooterView(loadingLayout);
					}
					Toast.makeText(SearchListActivity.this, "没有数据", Toast.LENGTH_SHORT).show();
				}
				isGettingPageData = false;
				isSendingReuqest = false;
				break;
			case 312 :
				searchStr = (String)object;
				break;
			case 316 :
				isSendingReuqest = false;
				String temp = (String)object;
				// Only the string "1" turns on sort by time; anything else, null included, means
				// sort off.
				isOrderbyTime = ("1").equals(temp);
				
				break;
			case 314 :
				String pagestr = (String)object;
				currentPage = Integer.parseInt(pagestr);
				// Recomputes the paging offset from the page number; page 0 gives 0.
				post_pernum = currentPage*FusionField.LISTPAGE_PERNUM;
				if(pageFootShow){
					listView.removeFooterView(pageLayout);
				}
				if(currentPage == 0){
					items.clear();
					// The loading footer is added before the first setAdapter, which ListView
					// needs on older Android versions for footers to appear at all.
					listView.addFooterView(loadingLayout);
					isSendingReuqest = true;
					if(first){
						// Sets the adapter only once; later resets just refresh it.
						listView.setAdapter(adapter);
						first = false;
					}
					adapter.notifyDataSetChanged();
					
				}else{
					loading.setText(R.string.loading);
				}
				break;
				
			case 401:
				isSendingReuqest = false;
				// Code 401 repeats the last request with the stored query, order and paging
				// values.
				BBSSearchLogic.getInstance().searchBBS(searchStr,isOrderbyTime,currentPage,post_pernum);
				break;
			case 555:
				isSendingReuqest = false;
				Toast.makeText(SearchListActivity.this, getResources().getText(R.string.forbiden), Toast.LENGTH_SHORT).show();
				break;
			default:
				
				break;
			}
			super.handleMessage(msg);
		}
	};

	
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// lastItem is one past the last visible position and is compared in onScrollStateChanged.
		lastItem = firstVisibleItem + visibleItemCount;
	}

	/** 当listview显示到最底部的时候，显示分页加载界面 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Three conditions must all hold: the last visible row is within 2 of the loaded count,
		// results remain past currentPage pages, and no footer is showing. Example: page size 10
		// on page 0 triggers once lastItem reaches 8, if totalView is above 0.
		if((lastItem>=(post_pernum+FusionField.LISTPAGE_PERNUM)-2) && (currentPage*FusionField.LISTPAGE_PERNUM<totalView) && listView.getFooterViewsCount() <= 0){
			TextView text1 = (TextView)pageLayout.findViewById(R.id.page_foot_01);
			TextView text2 = (TextView)pageLayout.findViewById(R.id.page_foot_02);
			String str1 = (getResources().getString(R.string.page_foot_1));
			str1 = str1.replaceAll("xxx", getResources().getString(R.string.user_threads_title));
			
			String str2 = (getResources().getString(R.string.page_foot_2));
			str2 = str2.replaceAll("xxx", getResources().getString(R.string.user_threads_title));
			int views = post_pernum+FusionField.LISTPAGE_PERNUM;
			if(views>totalView) {
				views = totalView;
			}
			str2 = str2.replace("@@@", views+"");
			str2 = str2.replace("###", totalView+"");
			text1.setText(str1);
			text2.setText(str2);
			listView.addFooterView(pageLayout);
			pageFootShow = true;
		}
	}

	public boolean onMenuItemClick(MenuItem item) {
		
		Intent menu_intent = new Intent();
		// Most items open an activity after the switch; update and exit return early without
		// starting anything.
		switch (item.getItemId()) {
		case R.id.person_data_but: // 个人资料
			menu_intent.setClass(this, UserTab.class);
			break;
			
		case R.id.blog_statistics_but: // 博客统计
			menu_intent.setClass(this, StatisticsActivity.class);
			break;
		
		case R.id.updata_but: // 应用升级
			UpdateLogic.getInstance().sendUpdateRequest(true);
			return true;
		
		case R.id.setting_but: // 设置按钮
			menu_intent.setClass(this, SettingActivity.class);
			break;

		case R.id.exit_but: // 退出按钮
			// Stays -1 if Build.VERSION.SDK is not a number, which selects the broadcast branch.
			int apiLevel = -1;
			try
			{
				apiLevel = Integer.parseInt(Build.VERSION.SDK);
			} catch (NumberFormatException localNumberFormatException)
			{}
			// API levels 3 to 7 restart the whole package. Every other level, or a parse failure,
			// broadcasts "finish" instead.
			if ((apiLevel > 2) && (apiLevel < 8))
			{
				ActivityManager activityManger = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
				activityManger.restartPackage("com.telreza.basic.android");
			}
			else
			{
				getApplicationContext().sendBroadcast(new Intent("finish"));
			}
			return true;
		default:
			break;
		}
		startActivity(menu_intent);
		return true;
	}
	
	/**
	 * 重写超类的方法，点击I键的处理
	 */
	@Override
	protected void doIButtonAction()
	{
		super.doIButtonAction();
		// Toggles the I-button dialog: creates it when hidden, otherwise hides its list view (8 is
		// View.GONE) and resets the shared flag.
		if (!IButtonDialogUtil.isShowing)
		{
			IButtonDialogUtil.createDialog(iDialogListView, this, 2);
		} else
		{
			iDialogListView.setVisibility(8);
			IButtonDialogUtil.isShowing = false;
		}
	}
	
	@Override
	protected void initTitleButton() {
		super.initTitleButton();
		// Login and action buttons are hidden (GONE) on this screen.
		loginButton.setVisibility(8);
		actionButton.setVisibility(8);
		titleView.setText(R.string.menu_search);
	}

}
