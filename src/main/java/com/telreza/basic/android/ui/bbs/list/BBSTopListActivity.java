/*
 * Shows a paged list of one forum board's top posts and opens a post's content screen when the
 * reader may read it. onCreate reads the board name, fid and top value from the intent extras,
 * registers getDataHandler with the BBSGroupLogic singleton and requests the first page. Results
 * come back as handler messages whose codes update the list, the paging counters and the footer.
 * The counters (currentPage, post_pernum, totalView, lastItem) and the views listView,
 * loadingLayout, pageLayout and loading are inherited from MyListActivity and shared by the
 * handler, the click listener and the scroll callbacks.
 */
package com.telreza.basic.android.ui.bbs.list;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.telreza.basic.android.ui.bbs.post.BBSPostActivity;
import com.telreza.basic.android.util.IButtonDialogUtil;
import com.telreza.basic.android.util.Menutucker;

import java.util.ArrayList;
import java.util.List;

/**
 * @functional BBS板块Top帖子列表Activity
 */
public class BBSTopListActivity extends MyListActivity implements
		AbsListView.OnScrollListener {
	/**
	 * Holds PostInfo objects in load order, with later pages appended, so list positions match
	 * adapter rows; onItemClick and onDestroy cast every element to PostInfo.
	 */
	private List<Object> items = new ArrayList<Object>();// 帖子列表
	private BBSInfoAdapter adapter;// 适配器
	private MyImageGetter imageGetter;// ImageGetter
	/**
	 * The title is HTML-decoded for display; fid and top are sent unchanged with every
	 * getBBSTopData request.
	 */
	private String titleString, fidString, topString;// TOP帖列表标题、fid

	private Button bbs_title_action, bbs_title_iButton, bbs_login_button;
	private TextView bbs_title_textView;;
	ListView bbs_title_Listview;

	SubForumInfo subForumInfo = null;

	private int from = 0;
	private boolean bbs_title_listview_isshowing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The receiver registered for the "bbs_close" broadcast is unregistered in onDestroy, so
		// the two calls stay paired.
		IntentFilter filter = new IntentFilter();
		filter.addAction("bbs_close");
		registerReceiver(bbsFinishReceiver, filter);

		setContentView(R.layout.bbs_list_1);
		bbs_title_action = (Button) findViewById(R.id.title_action);
		bbs_title_iButton = (Button) findViewById(R.id.btn_i_oprate);
		bbs_login_button = (Button) findViewById(R.id.btn_login);
		bbs_title_textView = (TextView) findViewById(R.id.set_title01);

		// Logged-in users get the action and i buttons and others only the login button; onPause
		// and onResume repeat this so the bar follows login changes made on other screens.
		if (FusionField.isLogin) {
			bbs_login_button.setVisibility(View.GONE);
			bbs_title_action.setVisibility(View.VISIBLE);
			bbs_title_iButton.setVisibility(View.VISIBLE);
		} else {
			bbs_login_button.setVisibility(View.VISIBLE);
			bbs_title_action.setVisibility(View.GONE);
			bbs_title_iButton.setVisibility(View.GONE);
		}
		// 得到Intent，读取板块参数
		Intent intent = getIntent();
		// The adapter, list setup and first request happen only when the intent carries extras.
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				titleString = bundle.getString("name");
				fidString = bundle.getString("fid");
				topString = bundle.getString("top");
				from = bundle.getInt("from");
				imageGetter = new MyImageGetter(this);
				CharSequence titleSequence = Html.fromHtml(titleString);
				bbs_title_textView.setText(titleSequence);
				adapter = new BBSInfoAdapter(this, items, imageGetter);

				// The handler is registered before the request so the response has somewhere to
				// arrive.
				BBSGroupLogic.getInstance().registerBBSTopHandler(
						getDataHandler);
				BBSGroupLogic.getInstance().getBBSTopData(fidString, topString,
						post_pernum, currentPage);

				listView = (ListView) findViewById(R.id.listview_bbs_list);
				// The loading footer goes in before setAdapter, which older platform versions
				// require for footers.
				listView.addFooterView(loadingLayout);
				registerForContextMenu(listView);
				listView.setAdapter(adapter);
				listView.setOnScrollListener(this);
				listView.setOnItemClickListener(itemClick);
			}
		}
	}

	
	// 点击基本事件处理
	private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
				long arg3) {
			// Rows below items.size() are posts; any other position is the page footer, which asks
			// for the next page.
			if (pos < items.size()) {
				PostInfo info = (PostInfo) items.get(pos);
				String tid = info.tid;
				String readPerm = info.readPerm;
				System.out.println("阅读帖子的权限，0表示可以阅读：-------->" + readPerm);
				// Only a readPerm of exactly "0" opens the post; any other value, null included,
				// shows a refusal toast.
				if ("0".equals(readPerm)) {
					Intent i = new Intent();
					i.setClass(LogicFace.currentActivity.getApplicationContext(),
							BBSContentActivity.class);
					i.putExtra("tid", tid);
					i.putExtra("name", titleString);
					i.putExtra("typeId", "top");
					i.putExtra("fid", fidString);
					startActivity(i);
				} else {
					Toast.makeText(BBSTopListActivity.this, "对不起，您没有权限阅读",
							300).show();
				}
			} else {
				// Runs only when no request is in flight and the page footer is showing; setting
				// the flag first stops repeated taps from sending duplicate requests. Example:
				// with post_pernum P and page n, a tap makes them P + LISTPAGE_PERNUM and n + 1,
				// and a 303/304 failure undoes both.
				if (!isGettingPageData && pageFootShow) {
					isGettingPageData = true;
					pageFootShow = false;
					post_pernum = post_pernum + FusionField.LISTPAGE_PERNUM;
					currentPage++;
					// The page footer is swapped for the loading footer while the request runs.
					listView.removeFooterView(pageLayout);
					listView.addFooterView(loadingLayout);
					BBSGroupLogic.getInstance().getBBSTopData(fidString,
							topString, post_pernum, currentPage);
					adapter.notifyDataSetChanged();
				}

			}
		}
	};

	// 事件响应处理
	@SuppressWarnings("unchecked")
	private Handler getDataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int type = msg.what;
			Object data = msg.obj;

			switch (type) {
			case 300:
				// Code 300 carries the raw response, which is passed to BBSGroupLogic together
				// with this handler.
				BBSGroupLogic.getInstance().handleTopListResponse(data, type, this);
				break;
			case 301:
				adapter.notifyDataSetChanged();
				break;
			case 303:
			case 304:
				// 303 and 304 clear isGettingPageData. A failed next page steps the counters back
				// and removes the loading footer, so the page footer offers it again; a failed
				// first page shows the network error text.
				isGettingPageData = false;
				if (!items.isEmpty()) {
					currentPage--;
					post_pernum = post_pernum - FusionField.LISTPAGE_PERNUM;
					listView.removeFooterView(loadingLayout);
				} else {
					loading.setText(R.string.net_error);
				}
				break;

			case 311:
				subForumInfo = new SubForumInfo();
				subForumInfo = (SubForumInfo) data;
				// totalView is taken only while it is still 0, so only the first successful page
				// sets the total shown in the footer text.
				if (totalView == 0)
					totalView = subForumInfo.forumPostInfo.total;
				items.addAll(subForumInfo.postList);
				adapter.updateData(items);
				// If the list is still empty after appending, the loading footer stays and shows
				// the no-data text without its spinner.
				if (items.size() > 0) {
					listView.removeFooterView(loadingLayout);
					adapter.notifyDataSetChanged();
				} else {
					loading.setText(R.string.no_data);
					progressBar.setVisibility(View.GONE);
				}
				// Clearing the flag lets the footer request the next page again.
				isGettingPageData = false;

				break;
			case 314:
				String pagestr = (String) data;
				// Code 314 carries a page number as a string (parseInt throws on non-numeric
				// text); post_pernum is rebuilt from it, e.g. page 2 gives 2 * LISTPAGE_PERNUM,
				// and page 0 empties the list and shows the loading footer again.
				currentPage = Integer.parseInt(pagestr);
				post_pernum = currentPage * FusionField.LISTPAGE_PERNUM;
				if (currentPage == 0) {
					items.clear();
					adapter.updateData(items);
					/**
					 * 页脚数据翻页绑定
					 */
					listView.addFooterView(loadingLayout);
					adapter.notifyDataSetChanged();
				}
				break;
			
			case 555:
				Toast.makeText(BBSTopListActivity.this,
						getResources().getText(R.string.forbiden),
						Toast.LENGTH_SHORT).show();
				break;
				
				
			case 315:{
				// Code 315 shows a toast whose text getPermissionMsg builds from the message data.
				Log.d("111","error");
				Toast.makeText(BBSTopListActivity.this, getPermissionMsg(data.toString()),
						0).show();
			}break;
			default:
				break;
			}
			// Every code, handled or not, still reaches the base Handler.
			super.handleMessage(msg);
		}
	};

	// 翻页动作监听及底栏数据填充
	@Override
	public void onScroll(AbsListView v, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// lastItem is one past the last visible row, footers included; e.g. first row 5 with 8
		// visible gives 13.
		lastItem = firstVisibleItem + visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView v, int state) {
		TextView text_1, text_2 = null;
		// The page footer is offered when the scroll reaches LISTPAGE_PERNUM - 2 rows past
		// post_pernum, while currentPage * LISTPAGE_PERNUM is below totalView and no footer is
		// attached, so it is never stacked on the loading footer.
		if (lastItem >= post_pernum + FusionField.LISTPAGE_PERNUM - 2) {

			if (currentPage * FusionField.LISTPAGE_PERNUM < totalView) {
				if (listView.getFooterViewsCount() <= 0) {
					listView.addFooterView(pageLayout);
					text_1 = (TextView) pageLayout.findViewById(R.id.page_foot_01);
					text_2 = (TextView) pageLayout.findViewById(R.id.page_foot_02);
					String str1 = getResources().getString(R.string.page_foot_1);
					String strXXX = getResources().getString(
							R.string.user_threads_title);
					// Both footer strings have "xxx" replaced with the threads title; str2 then
					// gets "@@@" as the count after the next page and "###" as the total.
					str1 = str1.replaceAll("xxx", strXXX);

					String str2 = getResources().getString(R.string.page_foot_2);
					strXXX = getResources().getString(R.string.user_threads_title);
					str2 = str2.replaceAll("xxx", strXXX);
					// Example: post_pernum 10, LISTPAGE_PERNUM 10 and totalView 25 give 20; with
					// totalView 15 the count is capped at 15.
					int views = post_pernum + FusionField.LISTPAGE_PERNUM;
					if (views > totalView) {
						views = totalView;
					}
					str2 = str2.replace("@@@", "" + views);
					str2 = str2.replace("###", "" + totalView);
					text_1.setText(str1);
					text_2.setText(str2);
				}
			}
		}
	}

	

	/**
	 * 事件处理 用户添加主题
	 * */
	@Override
	protected void doActionButtonAction() {
		super.doActionButtonAction();

		// The new-post screen opens only while BBSGroupLogic reports a current forum; otherwise a
		// toast refuses.
		if (BBSGroupLogic.getInstance().getCurForumInfoForParent() != null) {
			Intent intent = getIntent();
			Intent i = new Intent(LogicFace.currentActivity.getApplicationContext(),
					BBSPostActivity.class);
			// The board fid is also stored globally in FusionField before the post screen starts.
			FusionField.fid = intent.getStringExtra("fid");
			i.putExtra("fid", intent.getStringExtra("fid"));
			i.putExtra("typeId", FusionField.typeID + "");
		    i.putExtra("from", 1);
			startActivity(i);
		} else {
			LogicFace.getInstance().showToast(R.string.post_notok);
		}

		System.out.println("#################################");
		System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
		System.out.println("#################################");

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		Menutucker menutucker = new Menutucker();

		menutucker.createOptionsMenu(menu, getMenuInflater());

		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(bbsFinishReceiver!=null){
			unregisterReceiver(bbsFinishReceiver);
		}
		
		// Each PostInfo is destroyed before the list is cleared, and the adapter is destroyed
		// last.
		for (Object temp: items){
			((PostInfo) temp).destroy();
		}
		
		items.clear();
		subForumInfo = null;
		adapter.destroy();
	}
	@Override
	protected void doIButtonAction() {
		super.doIButtonAction();
		// The i dialog state lives in the static IButtonDialogUtil.isShowing flag: when clear, a
		// dialog is created; when set, the list view is hidden and the flag is reset.
		if (!IButtonDialogUtil.isShowing) {
			IButtonDialogUtil.createDialog(iDialogListView, this, -1);
		} else {
			iDialogListView.setVisibility(View.GONE);
			 IButtonDialogUtil.isShowing=false;
		}
	}
	 @Override
		protected void onPause() {
			super.onPause();
			
			if (FusionField.isLogin) {
				bbs_login_button.setVisibility(View.GONE);
				bbs_title_action.setVisibility(View.VISIBLE);
				bbs_title_iButton.setVisibility(View.VISIBLE);
			} else {
				bbs_login_button.setVisibility(View.VISIBLE);
				bbs_title_action.setVisibility(View.GONE);
				bbs_title_iButton.setVisibility(View.GONE);
			}
			
		}
	    @Override
		protected void onResume() {
	    	super.onResume();
			if (FusionField.isLogin) {
				bbs_login_button.setVisibility(View.GONE);
				bbs_title_action.setVisibility(View.VISIBLE);
				bbs_title_iButton.setVisibility(View.VISIBLE);
			} else {
				bbs_login_button.setVisibility(View.VISIBLE);
				bbs_title_action.setVisibility(View.GONE);
				bbs_title_iButton.setVisibility(View.GONE);
			}
	    	
			
		}
	    
	
	}
