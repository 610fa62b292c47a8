/*
 * Shows the posts of one forum as a paged list, either all posts or only those of one category.
 * The forum name, `fid` and `from` come from the launching intent, and every load goes through
 * `BBSGroupLogic`. Replies come back as messages to one of two handlers. `getDataHandler` serves
 * the unfiltered list and also builds the category menu. `getListDataHandler` serves the
 * category-filtered list. Both append each page to `items` and update the paging fields inherited
 * from `MyListActivity`. Taps, scrolling, the title header and two broadcasts ("bbs_refresh",
 * "bbs_close") decide when the next page loads or the list restarts from page 1.
 */
package com.telreza.basic.android.ui.bbs.list;

import android.content.BroadcastReceiver;
import android.content.Context;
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telreza.basic.android.R;
import com.telreza.basic.android.fusion.FusionException;
import com.telreza.basic.android.fusion.FusionField;
import com.telreza.basic.android.logic.LogicFace;
import com.telreza.basic.android.logic.bbs.home.BBSGroupLogic;
import com.telreza.basic.android.logic.model.bbshome.ForumTagInfo;
import com.telreza.basic.android.logic.model.bbshome.PostInfo;
import com.telreza.basic.android.logic.model.bbshome.SubForumInfo;
import com.telreza.basic.android.ui.base.MyImageGetter;
import com.telreza.basic.android.ui.base.MyListActivity;
import com.telreza.basic.android.ui.bbs.post.BBSPostActivity;
import com.telreza.basic.android.util.IButtonDialogUtil;
import com.telreza.basic.android.util.Menutucker;
import com.telreza.basic.android.util.StringTools;

import java.util.ArrayList;
import java.util.List;

public class BBSListActivity extends MyListActivity implements AbsListView.OnScrollListener, View.OnClickListener{

	ListView bbs_title_Listview; // 帖子分类listview
	private RelativeLayout bbs_progressbar_show;
	private Button bbs_title_action, bbs_title_iButton, bbs_login_button;
	private String name;
	private String fid;
	private CharSequence titleSequence;// 版块标题
	private String titleString;// 版块标题
	private String fidString;// 论坛标识符
	private MyImageGetter imageGetter;// 图片对象
	/**
	 * Parallel lists filled together in `getDataHandler`'s 311 case, so a row position in the
	 * category list indexes both the decoded label in `listTag` and its id in `listID`.
	 */
	private List<String> listID, listTag;// 版块分类的集合
	private BBSInfoAdapter adapter;
	/**
	 * Any "bbs_refresh" broadcast reloads page 1 of the unfiltered list and drops any selected
	 * category.
	 */
	private BroadcastReceiver refreshPageReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent itent) {
			refreshPageData(); // 刷新当前页面
		}
	};
	/**
	 * Holds only `PostInfo` objects, because the item-click listener and `onDestroy` cast every
	 * element to that type.
	 */
	private List<Object> items = new ArrayList<Object>();
	private List<ForumTagInfo> forumTagInfos; // 版块分类信息
	SubForumInfo subForumInfo = null;
	private int from = 0; // 来源：1为父版块，2为子版块
	/**
	 * Once set, the page footer shows only the number of topics shown, not "shown of total".
	 */
	private boolean titleListClicked = false; // 点击标题或分类
	/**
	 * Tracks whether the category dropdown is open, so a tap on the title header can toggle it. It
	 * is reset wherever the dropdown is hidden.
	 */
	private boolean bbs_title_listview_isshowing = false;
	/**
	 * Selects which loader a footer tap uses: the category query with `typeid` when true, or the
	 * full list when false.
	 */
	private boolean typeFlag = false; // 版块分类
	private TextView bbs_title_textView;// 分类显示
	private String typeid;// 主题分类的id值
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//添加关闭帖子列表的广播接收器
		IntentFilter filter = new IntentFilter();
		// Both receivers registered here are unregistered in `onDestroy`.
		filter.addAction("bbs_close");
		registerReceiver(bbsFinishReceiver, filter);
		
		//添加刷新帖子列表的广播接收器
		registerReceiver(refreshPageReceiver, new IntentFilter("bbs_refresh"));
		
		setContentView(R.layout.bbs_list);
		
		bbs_progressbar_show = (RelativeLayout) this.findViewById(R.id.bbs_show_progressbar);
		
		Intent intent = getIntent();
		if(intent!=null){
			Bundle bundle = intent.getExtras();
			// `name` and `fid` are read again below into `titleString` and `fidString`. `fid` is
			// only used when posting; `fidString` drives every list query.
			name = bundle.getString("name");
			fid = bundle.getString("fid");
			Log.v("qiyue", name + "=====" + fid);
			
			bbs_title_action = (Button) this.findViewById(R.id.title_action);
			bbs_title_iButton = (Button) this.findViewById(R.id.btn_i_oprate);
			bbs_login_button = (Button) findViewById(R.id.btn_login);
			if(FusionField.isLogin){
				bbs_login_button.setVisibility(View.GONE);
				bbs_title_action.setVisibility(View.VISIBLE);
				bbs_title_iButton.setVisibility(View.VISIBLE);
			}else{
				bbs_login_button.setVisibility(View.VISIBLE);
				bbs_title_action.setVisibility(View.GONE);
				bbs_title_iButton.setVisibility(View.INVISIBLE);
			}
			
			/** 标题右上角分类隐藏 */
			bbs_title_textView = (TextView) findViewById(R.id.set_title01);
			
			bbs_title_textView.setBackgroundResource(0);
			bbs_title_textView.setClickable(false);
			
			// `listTag` is only filled by a 311 reply in `getDataHandler`, so at creation this
			// takes the else branch and the header starts unclickable with no background.
			if(listTag !=null && listTag.size()>0){
				bbs_title_textView.setClickable(true);
				bbs_title_textView.setBackgroundResource(R.drawable.bbs_title_sort_bg_unpressed);
			}else{
				bbs_title_textView.setBackgroundResource(0);
				bbs_title_textView.setClickable(false);
			}
			
			bbs_title_Listview = ( ListView ) findViewById( R.id.title_dialog_listview );
			// 设置分类ListView的分割线
			bbs_title_Listview.setDivider( this.getResources().getDrawable( R.drawable.i_dialog_divider_line ) );
			// 分类ListView的点击事件
			bbs_title_Listview.setOnItemClickListener( new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					titleListClicked = true;
					bbs_title_Listview.setVisibility( View.GONE );
					if(listTag !=null && listTag.size()>0){
						bbs_title_textView.setClickable(true);
						bbs_title_textView.setBackgroundResource(R.drawable.bbs_title_sort_bg_unpressed);
					}else{
						bbs_title_textView.setBackgroundResource(0);
						bbs_title_textView.setClickable(false);
					}
					bbs_title_listview_isshowing = false;
					// With no category ids loaded, picking a row only closes the dropdown.
					if(listID ==null || listID.size() ==0)
					{
						return;
					}
					else
					{
						// Starts a fresh category listing: paging goes back to page 1, `totalView`
						// is cleared so the next 311 reply can set it, and later footer taps load
						// through the category query.
						typeid = listID.get(position);
						bbs_progressbar_show.setVisibility(View.VISIBLE);
						currentPage = 1;           //
						post_pernum = 0;           //1,将当前页面设置为第一页，每页加载多少条设置为0
						typeFlag = true;           //3,进入按分类加载列表
						totalView = 0;
						items.clear();
						listView.removeFooterView( pageLayout );
						// The reply goes to `getListDataHandler`, which appends to `items` and
						// hides the progress overlay shown just above.
						BBSGroupLogic.getInstance().getBBSTypeListData(fidString,
								currentPage, "type", typeid,
								getListDataHandler);
						adapter.notifyDataSetChanged();
						items = new ArrayList<Object>();
						loadingLayout.setVisibility( View.GONE );
					}
				}
			});
			getIntent();
			Bundle bundle1 = intent.getExtras();
			titleString = bundle1.getString("name");
			fidString = bundle1.getString("fid");
			Log.v("------------------", titleString + "" + fidString);
			// The title extra may carry HTML markup, so it is rendered before it is shown in the
			// header.
			titleSequence = Html.fromHtml(titleString);
			bbs_title_textView.setText(titleSequence);
			from = bundle.getInt("from");

			imageGetter = new MyImageGetter(this);
			adapter = new BBSInfoAdapter(this, items, imageGetter);

			// Registers the unfiltered-list handler with the shared logic singleton before the
			// first request in `refreshPageData`.
			BBSGroupLogic.getInstance().registerBBSListGroupHandler(
					getDataHandler);
			listView = (ListView) findViewById(R.id.listview_bbs_list);
			// The loading footer sits at position `items.size()`, and the item-click listener
			// treats any position at or past that as a footer tap.
			listView.addFooterView(loadingLayout);
			registerForContextMenu(listView);
			listView.setAdapter(adapter);
			listView.setOnScrollListener(this);
			listView.setOnItemClickListener(itemClick);

			refreshPageData();

		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {
		// Index just past the last visible row. For example, with first row 5 and 6 rows visible,
		// it is 11.
		lastItem = firstVisibleItem + visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		System.out.println("lastItem-------------~>"+lastItem);
		System.out.println("post_pernum---------------~?"+post_pernum);
		// Offers the next page when the user nears the end of what is loaded and more exists. For
		// example, with a page size of 10, `post_pernum` 0, `currentPage` 1 and `totalView` 25,
		// this passes once `lastItem` reaches 8, because 10 < 25.
		if(lastItem >= post_pernum+FusionField.LISTPAGE_PERNUM-2 
				&& currentPage*FusionField.LISTPAGE_PERNUM < totalView){
			// The page footer is added only when no footer is attached, that is, after a 311 reply
			// has removed the loading footer.
			if(listView.getFooterViewsCount() <=0){
				listView.addFooterView( pageLayout );
				pageFootShow = true;
				TextView text1 = (TextView) pageLayout.findViewById( R.id.page_foot_01 );
				TextView text2 = (TextView) pageLayout.findViewById( R.id.page_foot_02 );
				String str1 = this.getResources().getString( R.string.page_foot_1 );
				str1 = str1.replaceAll("xxx", this.getResources().getString( R.string.user_threads_title ));
				String str2 = this.getResources().getString( R.string.page_foot_2 );
				str2 = str2.replaceAll("xxx", this.getResources().getString( R.string.user_threads_title ));
				// Count shown after the next page, capped at the total. For example, with
				// `post_pernum` 20, a page size of 10 and `totalView` 25, it is 30, which is
				// capped to 25.
				int views = post_pernum + FusionField.LISTPAGE_PERNUM;
				if(views > totalView) views = totalView;
				if(titleListClicked)//点击标题或分类
				{
					str2 = "已经显示"+views+"条主题";
				}
				else
				{
					// Fills the "@@@" and "###" placeholders of the string resource with the shown
					// count and the total.
					str2 = str2.replace("@@@", views+"");
					str2 = str2.replace("###", totalView+"");
				}
				text1.setText( str1 );
				text2.setText( str2 );

			}
		}
	}

	private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			bbs_title_Listview.setVisibility( View.GONE );
			if(listTag !=null && listTag.size()>0){

				bbs_title_textView.setBackgroundResource(R.drawable.bbs_title_sort_bg_unpressed);
				bbs_title_listview_isshowing = false;
			}else{
				bbs_title_textView.setBackgroundResource(0);
				bbs_title_textView.setClickable(false);
			}

			// Rows below `items.size()` are posts. Any other position is the footer at the end of
			// the list.
			if (position < items.size()) {
				PostInfo info;
				info = (PostInfo) items.get(position);
				String tid = info.tid;
				FusionField.tid = tid;

				String readPerm =info.readPerm;
				System.out.println("阅读帖子的权限，0表示可以阅读：-------->"+readPerm);
				// A post opens only when its `readPerm` is "0". Any other value shows a refusal
				// toast.
				if("0".equals(readPerm)){
					Intent i = new Intent();
					i.setClass(LogicFace.currentActivity.getApplicationContext(),BBSContentActivity.class);
					i.putExtra("tid", tid);
					i.putExtra("name", titleString);
					i.putExtra("fid", fidString);
					startActivity(i);
				}else{
					Toast.makeText(BBSListActivity.this, "对不起，您没有权限阅读!", 300).show();
				}
			} else {
				// Ignores footer taps while a page request is in flight. The 303/304 and 311
				// replies clear this flag.
				if (isGettingPageData)return;
				// Only a visible page footer, set in `onScrollStateChanged`, starts a load.
				// Clearing it here makes a second tap do nothing until the footer is shown again.
				if (pageFootShow) {

					isGettingPageData = true;
					pageFootShow = false;
					currentPage++;
					loadingLayout.setVisibility( View.VISIBLE );
					// Moving `post_pernum` forward by one page moves the scroll threshold in
					// `onScrollStateChanged` to the end of the page being fetched.
					post_pernum += FusionField.LISTPAGE_PERNUM;

					if(pageLayout !=null && listView!= null){
						listView.removeFooterView( pageLayout); //再移除已有的PageFooter
					}
					listView.addFooterView( loadingLayout ); //添加加载中布局
					if (typeFlag) {//按分类列表
						BBSGroupLogic.getInstance().getBBSTypeListData(
								fidString, currentPage, "type", typeid,
								getListDataHandler);
					} else {//显示全部列表
						BBSGroupLogic.getInstance().getBBSListData(fidString,
								currentPage, getDataHandler);
					}
					adapter.notifyDataSetChanged();
				}
			}
		}
	};

	private Handler getListDataHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Hides the overlay shown when a category is picked, whatever the message.
			bbs_progressbar_show.setVisibility(View.GONE);
			int what = msg.what;
			Object object = msg.obj;
			switch (what) {
				case 300:
					// Passes the raw response back to the logic singleton together with this
					// handler, which is where later codes such as 311 or 314 can arrive.
					BBSGroupLogic.getInstance().handleResponse(object, what, this);
					break;
				case 301:
					adapter.notifyDataSetChanged();
					break;
				case 303:// 错误状态
				case 304:
					loading.setText(R.string.net_error);
					isGettingPageData = false;// 获得网络数据为false
					break;
				case 311:// 获取数据
					subForumInfo = new SubForumInfo();
					subForumInfo = (SubForumInfo) object;
					// totalView is set only while it is still 0. The first reply after a category is
					// picked or the page is refreshed fixes the total, and later pages do not change it.
					if (0 == totalView) {
						totalView = subForumInfo.forumPostInfo.total;
					}

					// Each 311 reply adds one page to the end of `items`, so pages build up until
					// a reset clears the list.
					items.addAll(subForumInfo.postList);
					adapter.updateData(items);
					// If the list is still empty after this page, the loading footer stays and its
					// text changes to the no-data message.
					if (items.size() > 0) {
						listView.removeFooterView(loadingLayout);// 删除尾部布局
						adapter.notifyDataSetChanged();
					} else {
						loading.setTextSize(19);
						loading.setText(R.string.no_data);
					}
					isGettingPageData = false;
					break;
				case 314:// 获取当前页数
					String pagestr = (String) object;
					// `Integer.parseInt` throws `NumberFormatException` if the reply is not a
					// decimal number.
					currentPage = Integer.parseInt(pagestr);
					// Keeps the scroll threshold in line with the page number the server reported.
					// For example, page 2 with a page size of 10 gives 20.
					post_pernum = currentPage * FusionField.LISTPAGE_PERNUM;

					// Page 0 empties the list and adds the loading footer back.
					if (0 == currentPage) {
						items.clear();
						adapter.updateData(items);
						listView.addFooterView(loadingLayout); //当无数据时，添加正在加载的布局文件
						adapter.notifyDataSetChanged();
					}
					break;
				case 555:
					Toast.makeText(BBSListActivity.this, getResources().getText(R.string.forbiden), Toast.LENGTH_SHORT).show();
					break;

				case 315:// 无权限
					Log.d("111", "error");
					Toast.makeText(BBSListActivity.this, getPermissionMsg(object.toString()), Toast.LENGTH_SHORT).show();
					break;

			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Serves the unfiltered list and is the only place that builds the category dropdown and
	 * passes forum info to `BBSGroupLogic`.
	 */
	private Handler getDataHandler = new Handler() {
		public void handleMessage(Message msg) {
			int what = msg.what;
			Object object = msg.obj;
			switch (what) {
				case 300:
					BBSGroupLogic.getInstance().handleResponse(object, what, this);
					break;
				case 301:
					adapter.notifyDataSetChanged();
					break;
				case 303:
				case 304:
					loading.setText(R.string.net_error);
					isGettingPageData = false;
					break;
				case 311:
					subForumInfo = new SubForumInfo();
					subForumInfo = (SubForumInfo) object;

					forumTagInfos = subForumInfo.forumPostInfo.types;
					// Both category lists are rebuilt from scratch on every 311 reply, including
					// replies for later pages.
					listTag = new ArrayList<String>();
					listID = new ArrayList<String>();
					System.out.println("@@__----------->"+forumTagInfos.size());
					for (ForumTagInfo forumTagInfo : forumTagInfos) {

						System.out.println("@@__----------->"+forumTagInfo.tab_id);
						System.out.println("@@__----------->"+forumTagInfo.tab_tag);
						listTag.add( StringTools.Decode(forumTagInfo.tab_tag));
						listID.add( forumTagInfo.tab_id);
					}
					// The title header becomes a dropdown toggle only when the forum has at least
					// one category.
					if(listTag.size()>0){
						bbs_title_textView.setClickable( true);
						bbs_title_textView.setOnClickListener( BBSListActivity.this );
						bbs_title_textView.setBackgroundResource(R.drawable.bbs_title_sort_bg_unpressed);
						ArrayAdapter<String> titleAdapter = new ArrayAdapter<String>(BBSListActivity.this, R.layout.i_dialog_item_1 , R.id.i_dialog_text, listTag );
						bbs_title_Listview.setAdapter( titleAdapter );
					}else{
						bbs_title_textView.setBackgroundResource(0);
						bbs_title_textView.setClickable(false);
					}
					// As in `getListDataHandler`, the total is taken only from the first reply
					// after a reset.
					if (0 == totalView) {
						totalView = subForumInfo.forumPostInfo.total;
					}

					items.addAll(subForumInfo.postList);
					adapter.updateData(items);
					if (items.size() > 0) {
						if(loadingLayout !=null && listView!= null){
							listView.removeFooterView(loadingLayout);// 删除底部布局
						}
						adapter.notifyDataSetChanged();
					} else {
						progressBar.setVisibility(View.GONE);
						loading.setTextSize(19);
						loading.setText(R.string.no_data);
					}

					// Stamps the forum id and a back-reference onto the forum info, then stores it
					// as the parent or the sub-forum according to the `from` extra. Any other
					// `from` value stores nothing.
					subForumInfo.forumPostInfo.fid = fidString;
					subForumInfo.forumPostInfo.subForumInfo = subForumInfo;
					if (from == 1) {
						BBSGroupLogic.getInstance().updateCurForumInfoForParent(
								subForumInfo.forumPostInfo);
					} else if (from == 2) {
						BBSGroupLogic.getInstance().updateCurForumInfoForSub(
								subForumInfo.forumPostInfo);
					}

					isGettingPageData = false;
					break;
				case 314:
					String pagestr = (String) object;
					currentPage = Integer.parseInt(pagestr);
					post_pernum = currentPage * FusionField.LISTPAGE_PERNUM;
					if (0 == currentPage) {
						items.clear();
						adapter.updateData(items);
						listView.addFooterView(loadingLayout); // 增加加载中布局
						adapter.notifyDataSetChanged();
					}
					break;
				case 555:
					Toast.makeText(BBSListActivity.this, getResources().getText(R.string.forbiden), Toast.LENGTH_SHORT).show();
					break;
				case 315: // 无权限
					Log.d("111", "error");
					Toast.makeText(BBSListActivity.this, getPermissionMsg(object.toString()), Toast.LENGTH_SHORT).show();
					break;
			}
			super.handleMessage(msg);

		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the parent forum info held by the singleton, which `doActionButtonAction` checks
		// before it allows posting.
		BBSGroupLogic.getInstance().cleanCurForumForParent(); //清空父版块

		if(bbsFinishReceiver !=null)
		unregisterReceiver(bbsFinishReceiver);

		if(refreshPageReceiver !=null)
		unregisterReceiver(refreshPageReceiver);

		// Releases each loaded post before the list and adapter are dropped.
		for (Object object : items) {
			PostInfo temp = (PostInfo) object;
			temp.destroy();
		}
		items.clear();
		adapter.destroy();
		subForumInfo = null;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Menutucker tucker = new Menutucker();
		tucker.createOptionsMenu(menu,getMenuInflater());
		return true;
	}

	/**
	 * Resets paging to page 1 of the unfiltered list. A later category pick sets `typeFlag` again.
	 */
	private void refreshPageData() {
		currentPage = 1;
		post_pernum = 0;
		typeFlag = false;
		totalView = 0;
		if(items !=null){
			items.clear();
		}
		// Removes both footers and adds back only the loading one, so the list ends with exactly
		// one loading footer whichever was attached before.
		if(listView!=null && pageLayout!=null && loadingLayout!=null){
			listView.removeFooterView(pageLayout);
			listView.removeFooterView(loadingLayout);
			listView.addFooterView(loadingLayout);
		}

		BBSGroupLogic.getInstance().getBBSListData(fidString, currentPage,
				getDataHandler);
	}

	/**
	 * 这个方法用来实现所有的点击事件
	 * 本activity中，处理点击版块及帖子标签的处理
	 */
	public void onClick(View v){
		// Only the title header is handled here. Opening or closing the category dropdown always
		// closes the i-button dialog, so the two never show at once.
		if(v == bbs_title_textView ){
			iDialogListView.setVisibility( View.GONE );
			IButtonDialogUtil.isShowing = false;
			if( bbs_title_listview_isshowing == false ){
				bbs_title_Listview.setVisibility( View.VISIBLE );
				bbs_title_textView.setBackgroundResource(R.drawable.bbs_title_sort_bg_pressed);
				bbs_title_listview_isshowing = true;
			}
			else
			{
				bbs_title_textView.setBackgroundResource(R.drawable.bbs_title_sort_bg_unpressed);
				bbs_title_Listview.setVisibility( View.GONE );
				bbs_title_listview_isshowing = false;
			}
		}
	}

	/**
	 * 实现ActionButton 响应发帖的事件
	 */
	@Override
	protected void doActionButtonAction() {
		super.doActionButtonAction();
		bbs_title_Listview.setVisibility( View.GONE );
		bbs_title_listview_isshowing = false;
		// Posting needs the parent forum info stored from a 311 reply. Until it exists, a wait
		// message is shown instead.
		if( BBSGroupLogic.getInstance().getCurForumInfoForParent() != null ){
			getIntent();
			// Passes the forum id from the launching intent together with the fixed "top" type and
			// from value 1.
			Intent i = new Intent(LogicFace.currentActivity.getApplicationContext(),BBSPostActivity.class);
			i.putExtra("fid", fid);
			i.putExtra("typeId", "top");
			i.putExtra("from", 1);
			startActivity(i);
		}else{
			FusionException.showDialog( BBSListActivity.this, "正在加载发帖分类，请稍候再试" );
		}
	}

	/**
	 * 实现i按钮点击事件
	 */
	@Override
	protected void doIButtonAction() {
		super.doIButtonAction();
		// Toggles the i-button dialog and closes the category dropdown when the dialog opens.
		if(IButtonDialogUtil.isShowing == false){
			bbs_title_Listview.setVisibility( View.GONE );
			bbs_title_listview_isshowing = false;
			IButtonDialogUtil.createDialog( iDialogListView, BBSListActivity.this, -1 );
		}
		else
		{
			iDialogListView.setVisibility( View.GONE );
			IButtonDialogUtil.isShowing = false;
		}
	}


	@Override
	protected void onPause() {
		super.onPause();
		// Closes the category dropdown whenever the screen leaves the foreground.
		bbs_title_Listview.setVisibility( View.GONE );
		bbs_title_listview_isshowing = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("@@@@@@@@@@@@@@@@@@@@@@@@@@@");
		System.out.println(FusionField.isLogin);
		System.out.println("@@@@@@@@@@@@@@@@@@@@@@@@@@@");
		// Repeats the login-dependent button visibility from `onCreate`, so it follows
		// `FusionField.isLogin` each time the screen resumes.
		if(FusionField.isLogin){
			bbs_login_button.setVisibility(View.GONE);
			bbs_title_action.setVisibility(View.VISIBLE);
			bbs_title_iButton.setVisibility(View.VISIBLE);
		}else{
			bbs_login_button.setVisibility(View.VISIBLE);
			bbs_title_action.setVisibility(View.GONE);
			bbs_title_iButton.setVisibility(View.INVISIBLE);
		}
	}

}
