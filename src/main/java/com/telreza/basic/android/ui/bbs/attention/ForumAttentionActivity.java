/*
 * Lists the forums and threads the user follows, with a header row that opens the forum home. A
 * request through AttentionLogic fills the list: its replies reach forumlistHandler, and refresh
 * turns each page into the map rows in items, which back the adapter. Because of the header, list
 * position p shows items[p-1]. Tapping a row opens the thread or forum, and a long press offers to
 * stop following it, with replies going to canAttentionHandler. The back key asks before leaving
 * the app.
 */
package com.telreza.basic.android.ui.bbs.attention;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import com.telreza.basic.android.ui.base.MyListActivity;
import com.telreza.basic.android.ui.bbs.home.HomeTab;
import com.telreza.basic.android.ui.bbs.list.BBSContentActivity;
import com.telreza.basic.android.ui.bbs.list.BBSTabListActivity;
import com.telreza.basic.android.util.Menutucker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ForumAttentionActivity extends MyListActivity implements AbsListView.OnScrollListener, AdapterView.OnItemLongClickListener {
	private final String TAG = "==BBSAttentionActivity==";
	private LayoutInflater mInflater;
	/**
	 * Rows shown by adapter, each with "subject", "id" and "type" keys; cleared on reload and
	 * filled by refresh.
	 */
	private List<Map<String, String>> items = null;
	private ImageView imageView;
	private AlertDialog mdlg;
	/**
	 * The one-entry menu used by the long-press dialog; onCreate adds its only row.
	 */
	private ArrayList<HashMap<String, String>> mArrayList = new ArrayList<HashMap<String, String>>();
	private SimpleAdapter adapter=null;
	
	public ForumAttentionActivity(){
	}
	
	
	/**
	 * Takes replies to a cancel-follow request sent from the long-press dialog.
	 */
	private Handler canAttentionHandler=new Handler(){
		public void handleMessage(Message msg) {
			int what = msg.what;
			Object object = msg.obj;
			switch(what){
			// Code 101 carries an error text in obj, shown as a toast.
			case 101:
				Log.d("111","error");
				Toast.makeText(ForumAttentionActivity.this,object.toString(), Toast.LENGTH_SHORT).show();
				break;
			// These reply codes go back to AttentionLogic together with the code, so it decides
			// what to do with them.
			case 300:
			case 303:
			case 304:
				AttentionLogic.getInstance().handlerCancelAttention(object,what);
				break;
			case 555:
				Toast.makeText(ForumAttentionActivity.this,getResources().getText(R.string.forbiden), Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Takes replies to the follow-list request sent from onResume.
	 */
	private Handler forumlistHandler = new Handler() {
		public void handleMessage(Message msg) {
			int what = msg.what;
			Object object = msg.obj;
			switch (what) {
			// Code 314 resets paging from a page number sent as a string. For example, "2" with a
			// page size of 10 gives an offset of 20.
			case 314:
				String page = (String) object;
				Log.i(TAG, "reset_page=" + page);
				currentPage = Integer.parseInt(page);
				post_pernum = currentPage * FusionField.LISTPAGE_PERNUM;

				// Page 0 means a fresh start: empty the rows and show the loading footer again.
				if (currentPage == 0) {
					items.clear();
					listView.addFooterView(loadingLayout);
					adapter.notifyDataSetChanged();
				}
				break;
			// On a network error, drop the loading footer so it does not spin forever.
			case 303:
				Toast.makeText(getApplicationContext(),getResources().getText(R.string.net_error), Toast.LENGTH_LONG).show();
				listView.removeFooterView(loadingLayout);
				break;
			// Code 311 carries a PageListData page. Clearing the flag after adding the rows allows
			// the next page fetch.
			case 311:
				refresh(object);
				isGettingPageData = false;
				break;
			case 300:
			case 304:
				AttentionLogic.getInstance().handlerAttentionForumList(object,what);
				break;
			case 555:
				Toast.makeText(ForumAttentionActivity.this,getResources().getText(R.string.forbiden), Toast.LENGTH_SHORT).show();
				break;
			}
			
		}
	};
	
	 /**
	  * Adds one row per element of the page. BBSInfo becomes a "bbs" row keyed by tid, and
	  * ForumInfo becomes a "forum" row keyed by fid. Any other element still adds an empty map,
	  * which taps and long presses then ignore because it has no id.
	  */
	 private void refresh(Object object) {
		PageListData pageData = (PageListData) object;
		// The server's total count, which onScrollStateChanged uses to cap the "shown of total"
		// footer text.
		totalView = pageData.page.total;
		Map<String, String> item;
		for (int i = 0; i < pageData.data.size(); i++) {
			item = new HashMap<String, String>();
			if (pageData.data.get(i) instanceof BBSInfo) {
				BBSInfo bbsInfo = (BBSInfo) pageData.data.get(i);
				item.put("subject", bbsInfo.subject);
				item.put("id", bbsInfo.tid);
				item.put("type", "bbs");
			}else if (pageData.data.get(i) instanceof ForumInfo) {
				ForumInfo forumInfo = (ForumInfo) pageData.data.get(i);
				item.put("subject", forumInfo.name);
				item.put("id", forumInfo.fid);
				item.put("type", "forum");
			}
			items.add(item);
		}
		if (pageData.data.size() == 0) {
			LogicFace.getInstance().showToast(R.string.no_data);
		}
		// Data has arrived, so the loading footer goes even when the page was empty.
		listView.removeFooterView(loadingLayout);
		adapter.notifyDataSetChanged();
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Listens for the "bbs_close" broadcast; onDestroy unregisters the same receiver.
		IntentFilter filter=new IntentFilter();
		filter.addAction("bbs_close");
		this.registerReceiver(bbsFinishReceiver,filter);
		
		imageView = new ImageView(this);
		imageView.setPadding(0, 20, 0, 0);
		imageView.setImageResource(R.drawable.attetion_point_img);
		// Android needs window features requested before setContentView.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.bbs_attention);
		mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		listView = (ListView) this.findViewById(R.id.bbs_attention_group);
		items = new ArrayList<Map<String, String>>();
		// Only the "subject" key is shown; "id" and "type" are used by the click handlers.
		adapter = new SimpleAdapter(this, items, R.layout.list_item_icon_text_icon,
				new String[] { "subject" }, new int[] { R.id.textview_news_content });
        // The header takes list position 0, which is why every handler below subtracts one to
        // index items.
        View headview = LayoutInflater.from(LogicFace.currentActivity).inflate(R.layout.list_item_icon_text_icon, null);
        ((TextView)headview.findViewById(R.id.textview_news_content)).setText("进入医学论坛");
        listView.addHeaderView(headview);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClick);
		listView.setOnItemLongClickListener(this);
		listView.setOnScrollListener(this);
		registerForContextMenu(listView);
		
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("ItemTitle", "取消喜欢");
		mArrayList.add(map);
	}
	
	/**
	 * Each return to this screen restarts paging at page 1, offset 0. The list is only reloaded
	 * while HomeTab.attenTabHostGone is false and the home tab's current screen is 1.
	 */
	@Override
	protected void onResume() {
		post_pernum = 0;
		currentPage = 1;
		if (!HomeTab.attenTabHostGone && LogicFace.homeTabCurrentScreen == 1) {
			items.clear();
			// Removes both footers before adding them back, so they never appear twice after
			// repeated resumes.
			if (listView.getFooterViewsCount() > 0) {
				listView.removeFooterView(loadingLayout);
				listView.removeFooterView(imageView);
			}
			loading.setText(R.string.loading);
			listView.addFooterView(loadingLayout);
			listView.addFooterView(imageView);
			listView.setAdapter(adapter);
			// Asks for the first "forum" page at offset post_pernum (0 here); the result arrives
			// in forumlistHandler.
			AttentionLogic.getInstance().getAttentionList("forum", forumlistHandler, post_pernum,0);
		}
		adapter.notifyDataSetChanged();
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(bbsFinishReceiver !=null){
			this.unregisterReceiver(bbsFinishReceiver);
		}
	}
	
	private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			// The header row opens the forum home
			if (pos == 0) {
				Intent intent = new Intent(ForumAttentionActivity.this,HomeTab.class);
				intent.putExtra("flag", "entry");
				startActivity(intent);
			}
			// Only positions 1..items.size() are data rows. With 3 rows, positions 1–3 map to
			// items[0..2], and position 4 (a footer) does nothing.
			if (pos>0&&pos < items.size() + 1) {
				Map<String,String> item = items.get(pos-1);
				// Rows without an id, such as empty maps from refresh, do not react to taps.
				if (item.get("id") != null && !item.get("id").equals("")) {
					if ("bbs".equals(item.get("type"))) {
						Intent intent = new Intent();
						intent.setClass(LogicFace.currentActivity.getApplicationContext(),BBSContentActivity.class);
						intent.putExtra("tid", item.get("id"));
						intent.putExtra("name", item.get("subject"));
						intent.putExtra("fid", item.get("fid"));
						intent.putExtra("attention", "1");
						startActivity(intent);
					} else {
						Intent intent = new Intent();
						intent.setClass(LogicFace.currentActivity.getApplicationContext(),BBSTabListActivity.class);
						intent.putExtra("fid", item.get("id"));
						intent.putExtra("name", item.get("subject"));
						intent.putExtra("atten", "1");
						intent.putExtra("from", 0);
						startActivity(intent);
					}
				}
			}
		}
	};

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Position just past the last visible row. For example, first 5 plus 8 visible gives 13.
		lastItem = firstVisibleItem + visibleItemCount;
		Log.i(TAG, "lastItem=" + lastItem);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// When the view nears the end of the loaded rows (two before offset plus page size), fill
		// in the page footer texts. With offset 0 and a page size of 10, this starts at lastItem
		// 8.
		if (lastItem >= post_pernum + FusionField.LISTPAGE_PERNUM - 2) {
			pageFootShow = true;
			TextView text1 = (TextView)pageLayout.findViewById(R.id.page_foot_01);
			TextView text2 = (TextView)pageLayout.findViewById(R.id.page_foot_02);
			String str1 = getResources().getString(R.string.page_foot_1);
			str1 = str1.replaceAll("xxx", getResources().getString(R.string.fourm_info));
			String str2 = getResources().getString(R.string.page_foot_2);
			str2 = str2.replaceAll("xxx", getResources().getString(R.string.fourm_info));
			// Upper end of the shown range, capped at the total. For example, offset 20, size 10
			// and total 25 give 30, capped to 25, so the footer reads 25 of 25.
			int views = post_pernum + FusionField.LISTPAGE_PERNUM;
			if (views>totalView) {
				views = totalView;
			}
			str2 = str2.replace("@@@", ""+views);
			str2 = str2.replace("###", ""+totalView);
			text1.setText(str1);
			text2.setText(str2);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		// Same bounds as a tap: the header and the footers get no dialog.
		if (position>0 && position < items.size() + 1) {
			final int pos = position;
			LinearLayout listdialog = (LinearLayout) mInflater
					.inflate(R.layout.picupload_dialog, null);
			ListView mlistview = (ListView) listdialog
					.findViewById(R.id.dialog_list);
			mlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> p,
						View v, int pposition, long i) {
					// The dialog is closed before acting, whichever entry was picked.
					mdlg.dismiss();

					// Entry 0 is the only menu row ("取消喜欢"), so it starts the cancel-follow
					// request for this row's id.
					if (pposition == 0) {
						Map<String, String> item = items.get(pos - 1);
						if (item.get("id") != null
								&& !item.get("id").equals("")) {
							AttentionLogic.getInstance().cancelAttention("forum",
									item.get("id"),canAttentionHandler);
						}
					}
				}
			});

			SimpleAdapter mAdapter = new SimpleAdapter(this, mArrayList,
					R.layout.liststyles, new String[] { "ItemTitle", },
					new int[] { R.id.ItemTitle });

			mlistview.setAdapter(mAdapter);

			mdlg = new AlertDialog.Builder(this).setTitle(null)
					.setView(listdialog).create();
			mdlg.show();
		}
		// Returning false leaves the long click unconsumed, so the list's registered context-menu
		// handling can still run.
		return false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		event.getRepeatCount();
		// Back is consumed here and shows a confirmation that cannot be dismissed by tapping
		// outside. Confirming calls Menutucker.exit_app, and cancel only closes the dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this)
					.setTitle(R.string.exit)
					.setCancelable(false)
					.setMessage(R.string.exit_message)
					.setPositiveButton(R.string.alert_dialog_confirm,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									Menutucker menutucker=new Menutucker();
									menutucker.exit_app();
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							}).show();
			return true;
		}
		// All other keys keep their default handling.
		return super.onKeyDown(keyCode, event);
	}

}
