/*
 * Lists the threads the user has liked, page by page, under a header row that opens the forum
 * home. onResume resets paging and, only when HomeTab.attenTabHostGone is false and
 * LogicFace.homeTabCurrentScreen is 1, clears the rows and asks AttentionLogic for the "thread"
 * list. Replies come back on bbslistHandler: raw responses (300/304) go back to AttentionLogic,
 * which can answer on the same handler with parsed pages (311), page resets (314) and user
 * pictures (301). A long press opens a one-entry dialog that calls cancelAttention, whose result
 * reaches canAttentionHandler. Back asks for confirmation before exiting the app.
 */
package com.telreza.basic.android.ui.bbs.attention;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.telreza.basic.android.R;
import com.telreza.basic.android.fusion.FusionField;
import com.telreza.basic.android.logic.LogicFace;
import com.telreza.basic.android.logic.bbs.AttentionLogic;
import com.telreza.basic.android.logic.model.bbs.BBSInfo;
import com.telreza.basic.android.logic.model.bbs.ForumInfo;
import com.telreza.basic.android.logic.model.bbs.PageListData;
import com.telreza.basic.android.ui.base.MyImageGetter;
import com.telreza.basic.android.ui.base.MyListActivity;
import com.telreza.basic.android.ui.bbs.BBSListAdapter;
import com.telreza.basic.android.ui.bbs.home.HomeTab;
import com.telreza.basic.android.ui.bbs.list.BBSContentActivity;
import com.telreza.basic.android.util.Menutucker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BBSAttentionActivity extends MyListActivity implements OnScrollListener, OnItemLongClickListener {
	
	private final String TAG = "==BBSAttentionActivity==";
	private LayoutInflater mInflater;
	private ImageView imageView;
	/**
	 * Row maps behind adapter2. List position p maps to items.get(p - 1) because the header takes
	 * position 0.
	 */
	private List<Map<String, String>> items = null;
	private BBSListAdapter adapter2 = null;//关注列表适配器
	private AlertDialog mdlg; // 列表提示框
	/**
	 * Rows of the long-press dialog. onCreate adds only the cancel entry, so position 0 there
	 * means cancel.
	 */
	private ArrayList<HashMap<String, String>> mArrayList = new ArrayList<HashMap<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		
		/*设置显示界面*/
		setContentView(R.layout.bbs_attention);
		
		mInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		
		// Created once and added as the second footer on each reload in onResume.
		imageView = new ImageView(this);
		imageView.setPadding(0, 20, 0, 0);
		imageView.setImageResource(R.drawable.attetion_point_img);
		
		listView = (ListView) findViewById(R.id.bbs_attention_group);
		
		items = new ArrayList<Map<String, String>>();
		adapter2 = new BBSListAdapter(this, items, new MyImageGetter(this));
		View headview = LayoutInflater.from(LogicFace.currentActivity).inflate(R.layout.list_item_icon_text_icon, null);
		((TextView) headview.findViewById(R.id.textview_news_content)).setText("进入医学论坛");
		// The header is added before setAdapter, which older Android versions require.
		listView.addHeaderView(headview);
		
		listView.setAdapter(adapter2);
		listView.setOnItemClickListener(itemClick);
		
		//长按及滚动事件监听
		listView.setOnItemLongClickListener(this);
		listView.setOnScrollListener(this);
		registerForContextMenu(listView);

		final HashMap<String, Object> map = new HashMap<String, Object>();
		HashMap<String, String> map1 = new HashMap<String, String>();
		map1.put("ItemTitle", "取消喜欢");
		mArrayList.add(map1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every resume restarts at page 1 with offset 0, so returning to the tab reloads from the
		// top.
		post_pernum = 0;
		currentPage = 1;
		if(!HomeTab.attenTabHostGone && LogicFace.homeTabCurrentScreen == 1) {
			items.clear();
			// Footers are removed before being re-added, so repeated resumes do not stack
			// loadingLayout and imageView.
			if(listView.getFooterViewsCount() > 0) {
				listView.removeFooterView(loadingLayout);
				listView.removeFooterView(imageView);
			}
			loading.setText(R.string.loading);
			listView.addFooterView(loadingLayout);
			listView.addFooterView(imageView);
			listView.setAdapter(adapter2);
			// Offset post_pernum is 0 here. The reply arrives on bbslistHandler.
			AttentionLogic.getInstance().getAttentionList("thread", bbslistHandler, post_pernum, 0);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//清除列表数据和头像
		items.clear();
		adapter2.destroy();
		// Drops all pictures cached by 301 messages.
		LogicFace.pics.clear();
	}

	//点击事件
	private OnItemClickListener itemClick = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos,
				long arg3) {
			//进入论坛
			if(pos == 0) {
				Intent intent = new Intent(BBSAttentionActivity.this, HomeTab.class);
				intent.putExtra("flag", "entry"); 
				startActivity(intent);
			}
			//跳转到主贴回帖内容与用户回帖列表
			if(pos > 0 && pos < (items.size() + 1)) {
				Map<String, String> item = items.get(pos - 1);
				// Only rows with a non-empty id open content. refresh stores no "fid" key for any
				// row, so item.get("fid") is null here.
				if(item.get("id") != null && !item.get("id").equals("")) {
					Intent i = new Intent();
					i.setClass(LogicFace.currentActivity.getApplicationContext(), BBSContentActivity.class);
					i.putExtra("tid", item.get("id"));
					i.putExtra("name", item.get("subject"));
					i.putExtra("fid", item.get("fid"));
					//标记从关注列表进入
					i.putExtra("attention", "1");
					startActivity(i);
				}
			}
		}
	};
	
	//关注帖子列表消息处理
	private Handler bbslistHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			Object object = msg.obj;
			switch (what) {
			case 300:
			case 304:
				//交给逻辑层处理列表数据
				AttentionLogic.getInstance().handlerAttentionBBSList(object, what, this);
				break;
			case 555:
				Toast.makeText(BBSAttentionActivity.this, getResources().getText(R.string.forbiden), Toast.LENGTH_SHORT).show();
				break;
			case 314:
				//重置当前页
				String current_page = (String) object;
				Log.i(TAG, "reset_page="+current_page);
				// The page comes as a String, and parseInt throws on non-numeric text. post_pernum
				// becomes the item offset: page 2 with a page size of 10 gives 20.
				currentPage = Integer.parseInt(current_page);
				post_pernum = currentPage * FusionField.LISTPAGE_PERNUM;
				// Page 0 means starting over: the rows are emptied and the loading footer is shown
				// again.
				if(currentPage == 0) {
					items.clear();
					//重置时增加底部加载布局
					listView.addFooterView(loadingLayout);
					adapter2.notifyDataSetChanged();
				}
				break;
			case 311:
				refresh(object);
				// The paging flag is cleared only after the page has been appended.
				isGettingPageData = false;
				break;
			case 301:
				BBSInfo picInfo = (BBSInfo)object;
				if(LogicFace.pics == null) {
					LogicFace.pics = new HashMap<>();
				}
				// Pictures are keyed by thread id, the same value refresh stores under "tid", and
				// the adapter is redrawn on each arrival.
				LogicFace.pics.put(picInfo.tid, picInfo.userPicData);
				adapter2.notifyDataSetChanged();
				break;
			case 303:
				Toast.makeText(BBSAttentionActivity.this.getApplicationContext(), BBSAttentionActivity.this.getResources().getText(R.string.net_error), Toast.LENGTH_LONG).show();
				// Only the loading footer is removed; the image footer stays.
				listView.removeFooterView(loadingLayout);
				break;
				default:
					break;
			}
		}
	};
	
	//刷新关注列表内容
	private void refresh(Object object) {
		PageListData pageData = (PageListData) object;
		// The server total lets onScrollStateChanged stop prompting once every row is loaded.
		totalView = pageData.page.total;
		for(int i = 0; i < pageData.data.size(); i ++) {
			Map<String, String> item = new HashMap<String, String>();
			//返回帖子列表信息
			if(pageData.data.get(i) instanceof BBSInfo) {
				BBSInfo info = (BBSInfo) pageData.data.get(i);
				item.put("subject", info.subject);
				item.put("id", info.tid);
				item.put("type", "bbs");
				item.put("name", info.subject);
				
				//添加字段
				item.put("tid", info.tid);
				item.put("author", info.lastposter);
				item.put("dateline", info.dateline);
				item.put("views", info.views);
				item.put("message", info.message);
				item.put("time", info.lastpost);
				item.put("replies", info.replies);
				item.put("authorid", info.authorid);
			} 
			//返回论坛信息
			else if (pageData.data.get(i)instanceof ForumInfo) {
				ForumInfo info = (ForumInfo) pageData.data.get(i);
				item.put("subject", info.name);
				item.put("id", info.fid);
				item.put("type", "forum");
			}
			items.add(item);
		}
		//如果没有任何数据，提示用户
		if(pageData.data.size() == 0) {
			LogicFace.getInstance().showToast(R.string.no_data);
		}
		listView.removeFooterView(loadingLayout);
		adapter2.notifyDataSetChanged();
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		//当前显示的最后一个项目记录
		lastItem = firstVisibleItem + visibleItemCount;
		Log.i(TAG, "lastItem="+lastItem);
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		//滚动到接近当前页底部时，更新分页提示信息
		if (lastItem >= (post_pernum + FusionField.LISTPAGE_PERNUM - 2)
				&& items.size() < totalView) {
			pageFootShow = true;
			TextView text1 = (TextView)pageLayout.findViewById(R.id.page_foot_01);
			TextView text2 = (TextView)pageLayout.findViewById(R.id.page_foot_02);
			String str1 = getResources().getString(R.string.page_foot_1);
			str1 = str1.replaceAll("xxx", getResources().getString(R.string.user_threads_title));
			String str2 = getResources().getString(R.string.page_foot_2);
			str2 = str2.replaceAll("xxx", getResources().getString(R.string.user_threads_title));
			// Caps the shown count at the total: offset 20, page size 10 and total 25 give 25 of
			// 25.
			int views = post_pernum + FusionField.LISTPAGE_PERNUM;
			if(views > totalView) {
				views = totalView;
			}
			// Fills the shown count and the total into the @@@ and ### placeholders.
			str2 = str2.replace("@@@", "" +views);
			str2 = str2.replace("###", "" +totalView);
			text1.setText(str1);
			text2.setText(str2);
		}
	}
	
	//长按列表项事件
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int pos,
			long arg3) {
		// Same bounds as itemClick, so the header and footers give no dialog.
		if(pos > 0 && pos < (items.size() + 1)) {
			LinearLayout m = (LinearLayout) mInflater.inflate(R.layout.picupload_dialog, null);
		
			ListView mlistview = (ListView) m.findViewById(R.id.dialog_list);
			mlistview.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(final AdapterView<?> parent, View view,
						final int position, long id) {
					// The dialog closes on any choice before that choice is acted on.
					mdlg.dismiss();
					//position=0为取消喜欢
					if(position==0){
						// pos is the long-pressed list position, shifted by one for the header.
						Map<String, String> item = items.get(pos - 1);
						if(item.get("id") != null && !item.get("id").equals("")) {
							// The result arrives on canAttentionHandler.
							AttentionLogic.getInstance().cancelAttention("thread", item.get("id"), canAttentionHandler);
						}
					}
				}
			});
			SimpleAdapter mAdapter = new SimpleAdapter(this, 
					mArrayList,
					R.layout.liststyles, 
					new String[] { "ItemTitle"}, 
					new int[] {R.id.ItemTitle} );	
			
			mlistview.setAdapter(mAdapter);
			
			mdlg = new AlertDialog.Builder(this)
					.setTitle(null)
					.setView(m)
					.create();
			mdlg.show();
		}
		// Returning false leaves the long click unconsumed, so ListView may go on to the context
		// menu registered in onCreate.
		return false;
	}
	
	//取消关注结果处理
	private Handler canAttentionHandler =  new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			Object object = msg.obj;
			switch(what) {
			case 101:
				Log.d("111", "error");
				// For code 101, the reply object's text is shown directly.
				Toast.makeText(BBSAttentionActivity.this, object.toString(), Toast.LENGTH_SHORT).show();
				break;
			case 300:
			case 303:
			case 304:
				// Unlike bbslistHandler, code 303 goes to the logic layer here instead of showing
				// a network toast.
				AttentionLogic.getInstance().handlerCancelAttention(object, what);
				break;
			case 555:
				Toast.makeText(BBSAttentionActivity.this, getResources().getText(R.string.forbiden), Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/* 按钮监听 */
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{	
		int repCnt = event.getRepeatCount();
		// Returning true consumes Back, so the activity only closes through the confirm button's
		// exit_app call.
		if (keyCode == KeyEvent.KEYCODE_BACK ) 
		{			
			new AlertDialog.Builder(this).setTitle(R.string.exit).setCancelable(false)
			.setMessage(R.string.exit_message)
			.setPositiveButton(R.string.alert_dialog_confirm, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int i) {
					new Menutucker().exit_app();
				}
			})
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()  {
				public void onClick(DialogInterface dialog, int id)  {
					dialog.cancel();
				}
			})
			.show();
			
			return true;
		}
		// Other keys keep their default handling.
		return super.onKeyDown(keyCode, event);
	}
}
