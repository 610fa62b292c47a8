/*
 * Shows a scrollable list of forum threads in one of two modes, chosen by intent extras. An
 * "action" extra fetches news entries through BBSNewsLogic, and a "fid" extra fetches a forum's
 * threads page by page through BBSGroupLogic. Each result arrives as a Message on one of the
 * Handlers, which rebuild or extend the items list of string maps and call notifyDataSetChanged so
 * ListViewAdapter redraws. Paging runs in a fixed order: scrolling near the end adds a page
 * footer, tapping it advances currentPage and post_pernum and shows the loading footer, and the
 * next response appends rows and clears isGettingPageData. Tapping a row opens BBSContentActivity
 * with that row's tid, name, attention and the forum id.
 */
package com.telreza.basic.android.ui.bbs.home;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telreza.basic.android.R;
import com.telreza.basic.android.fusion.FusionField;
import com.telreza.basic.android.logic.LogicFace;
import com.telreza.basic.android.logic.bbs.AttentionLogic;
import com.telreza.basic.android.logic.bbs.home.BBSGroupLogic;
import com.telreza.basic.android.logic.bbs.home.BBSNewsLogic;
import com.telreza.basic.android.logic.home.ArticleLogic;
import com.telreza.basic.android.logic.model.bbshome.ForumPostInfo;
import com.telreza.basic.android.logic.model.bbshome.PictureItem;
import com.telreza.basic.android.logic.model.bbshome.PostInfo;
import com.telreza.basic.android.logic.model.bbshome.SubForumInfo;
import com.telreza.basic.android.logic.model.bbshome.SubjectItem;
import com.telreza.basic.android.logic.model.home.ArticleItem;
import com.telreza.basic.android.ui.base.MyImageGetter;
import com.telreza.basic.android.ui.base.MyListActivity;
import com.telreza.basic.android.ui.bbs.list.BBSContentActivity;
import com.telreza.basic.android.util.IButtonDialogUtil;
import com.telreza.basic.android.util.Menutucker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Relies on list state inherited from MyListActivity (listView, loadingLayout, pageLayout,
 * currentPage, post_pernum, totalView, lastItem, isGettingPageData, pageFootShow), which the
 * handlers and listeners below change.
 */
public class PostListActivity extends MyListActivity implements 	AbsListView.OnScrollListener {

	private final String TAG = "==PostListActivity==";
	
	private ListViewAdapter adapter = null;
	/**
	 * Forum id taken from the "fid" extra, and empty in news mode. It is sent with every page
	 * request, copied into curForum and passed on to BBSContentActivity.
	 */
	private String fatherFid = "";
	/**
	 * Forum header from the first page response. When it is non-null, this activity has published
	 * it through BBSGroupLogic, so onResume publishes it again and finish clears it.
	 */
	private ForumPostInfo curForum = null;
	
	
	/**
	 * Receives picture-news results for the handler registered in onCreate. Code 300 hands the raw
	 * response to BBSNewsLogic together with this handler.
	 */
	private Handler getPicThemeHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			int messageType = msg.what;
			Object data = msg.obj;
			switch (messageType) {
			case 300:
				BBSNewsLogic.getInstance().handleNewPicThemeResponse(data, messageType, this);
				break;
			case 301:
				// a thumbnail has been loaded
				Log.i(TAG, "return image");
				PictureItem temp_pic = (PictureItem) data;
				// Stores the thumbnail bytes under the tid in LogicFace.pics, then redraws the
				// list.
				setIcon(temp_pic.tid, temp_pic.iconData);
				adapter.notifyDataSetChanged();
				break;
			case 303:
			case 304:
				Toast.makeText(getApplicationContext(),
						getResources().getText(R.string.net_error),
						Toast.LENGTH_LONG).show();
				// Removes the loading footer so a failed request no longer leaves a loading row at
				// the end of the list.
				listView.removeFooterView(loadingLayout);
				break;
			case 311:
				Log.d(TAG, "get pics");
				List<PictureItem> picData = (List<PictureItem>)data;
				// A new list replaces the old rows instead of appending to them. The adapter reads
				// the items field on every call, so it sees the reassignment after
				// notifyDataSetChanged. Picture entries carry no dateline or views, so getView
				// shows the fallback time and no count for them.
				items = new ArrayList<Map<String, String>>();
				for (PictureItem temp : picData) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("tid", temp.tid);
					map.put("name", temp.subject);
					map.put("aid", temp.aid);
					map.put("pid", temp.pid);
					map.put("attention", temp.has_attention);
					items.add(map);
				}
				listView.removeFooterView(loadingLayout);
				adapter.notifyDataSetChanged();
				break;
			case 315 :
				Log.d(TAG, "error");
				// The toast text comes from getPermissionMsg applied to the payload's string form,
				// so the payload must be non-null for this code.
				Toast.makeText(PostListActivity.this,
						getPermissionMsg(data.toString()), Toast.LENGTH_SHORT)
						.show();
				break;
			case 555 :
				Toast.makeText(PostListActivity.this,
						getResources().getText(R.string.forbiden), Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Follows the same message flow as getPicThemeHandler, but for topic-news entries. These also
	 * carry views, author, replies, message and dateline, so getView can show a relative time and
	 * a reply count for them.
	 */
	private Handler getOtherThemeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int messageType = msg.what;
			Object data = msg.obj;
			switch (messageType) {
			case 300:
				BBSNewsLogic.getInstance().handleNewTopicThemeBBSNewsResponse(
						data, messageType, this);
				break;
			case 301:
				// a thumbnail has been loaded
				Log.i(TAG, "return image");
				SubjectItem temp_pic = (SubjectItem) data;
				setIcon(temp_pic.tid, temp_pic.iconData);
				adapter.notifyDataSetChanged();
				break;
			case 303:
			case 304:
				Toast.makeText(getApplicationContext(),
						getResources().getText(R.string.net_error),
						Toast.LENGTH_LONG).show();
				listView.removeFooterView(loadingLayout);
				break;
			case 311:
				Log.d(TAG, "get other theme");
				List<SubjectItem> otherData = (List<SubjectItem>) data;
				items = new ArrayList<Map<String, String>>();
				for (SubjectItem temp : otherData) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("tid", temp.tid);
					map.put("name", temp.subject);
					map.put("views",temp.views);
					map.put("author",temp.author);
					map.put("replies",temp.replies);
					map.put("message",temp.message);
					map.put("dateline",temp.dateLine);
					map.put("attention",temp.has_attention);
					map.put("pid",temp.pid);
					items.add(map);
				}
				listView.removeFooterView(loadingLayout);
				adapter.notifyDataSetChanged();
				break;
			case 315 :
				Log.d(TAG, "error");
				Toast.makeText(PostListActivity.this,
						getPermissionMsg(data.toString()), Toast.LENGTH_SHORT)
						.show();
				break;
			case 555 :
				Toast.makeText(PostListActivity.this,
						getResources().getText(R.string.forbiden), Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};
	
	/**
	 * Receives forum page results for fatherFid. Codes 300, 303 and 304 all go to
	 * BBSGroupLogic.handleResponse, so this handler shows no network-error toast of its own.
	 */
	private Handler getDataHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			int messageType = msg.what;
			Object data = msg.obj;
			switch (messageType) {
			case 300:
			case 303:
			case 304:
				BBSGroupLogic.getInstance().handleResponse(data,
						messageType, this);
			break;
			case 301:
				// a thumbnail has been loaded
				Log.i(TAG, "return image");
				PostInfo temp = (PostInfo) data;
				setIcon(temp);
				adapter.notifyDataSetChanged();
				break;
			case 311:
				Log.d(TAG, "get posts");
				// currentPage is 0 on the first load and after a 314 reset to page 0, so the list
				// is rebuilt from scratch; any other page is appended below.
				if (currentPage == 0) {
					items = new ArrayList<Map<String, String>>();
					SubForumInfo tempData = (SubForumInfo) data;
					// The total and forum info are read only when the payload carries forum info.
					if (tempData != null && tempData.forumPostInfo != null) {
						totalView = tempData.forumPostInfo.total;
						curForum = tempData.forumPostInfo;
						// The fid in the forum info is replaced with the id this activity
						// requested, before the info is published to the parent.
						curForum.fid = fatherFid;
					}
					if (tempData != null && tempData.postList != null) {
						for (int i = 0; i < tempData.postList.size(); i++) {
							Map<String, String> map = new HashMap<String, String>();
							map.put("name", tempData.postList.get(i).subject);
							map.put("tid", tempData.postList.get(i).tid);
							map.put("author",
									tempData.postList.get(i).author);
							map.put("dateline",
									tempData.postList.get(i).dateline);
							map.put("views",
									tempData.postList.get(i).views);
							map.put("message",
									tempData.postList.get(i).message);
							map.put("replies",
									tempData.postList.get(i).replies);
							map.put("attention",
									tempData.postList.get(i).has_attention);
							items.add(map);
						}
						// The loading footer is removed only when a post list arrived; a response
						// without one leaves the footer in place.
						listView.removeFooterView(loadingLayout);
						adapter.notifyDataSetChanged();
					}
					// Publishes the forum header to BBSGroupLogic as the current forum; finish()
					// clears it again.
					if (curForum != null) {
						BBSGroupLogic.getInstance().updateCurForumInfoForParent(
								curForum);
					}
				} else {// 当前为分页显示
					SubForumInfo tempData = (SubForumInfo) data;
					if (tempData != null && tempData.postList != null) {
						for (int i = 0; i < tempData.postList.size(); i++) {
							Map<String, String> map = new HashMap<String, String>();
							map.put("name", tempData.postList.get(i).subject);
							map.put("tid", tempData.postList.get(i).tid);

							map.put("author",
									tempData.postList.get(i).author);
							map.put("dateline",
									tempData.postList.get(i).dateline);
							map.put("views",
									tempData.postList.get(i).views);
							map.put("message",
									tempData.postList.get(i).message);
							map.put("replies",
									tempData.postList.get(i).replies);
							// Inserting at items.size() appends each row, so the rows of a later
							// page land after all earlier pages in response order.
							items.add(items.size(), map);
						}
						listView.removeFooterView(loadingLayout);
						adapter.notifyDataSetChanged();
					}
				}
				// Cleared in both branches so the page footer can start the next request. Code 315
				// also clears it, but the other codes do not.
				isGettingPageData = false;
				break;
				// 强制到那一页
			case 314:
				// Moves paging to the given page. For example, "2" sets currentPage to 2 and
				// post_pernum to twice LISTPAGE_PERNUM, and "0" also empties the list and shows
				// the loading footer. A non-numeric string makes Integer.parseInt throw
				// NumberFormatException.
				String reset_page = (String) data;
				Log.i(TAG, "reset_page=" + reset_page);
				currentPage = Integer.parseInt(reset_page);
				post_pernum = currentPage * FusionField.LISTPAGE_PERNUM;
				if (currentPage == 0) {
					items.clear();
					listView.addFooterView(loadingLayout);
					adapter.notifyDataSetChanged();
				}
				break;
			case 315 :
				Log.d(TAG, "error");
				isGettingPageData = false;
				Toast.makeText(PostListActivity.this,
						getPermissionMsg(data.toString()), Toast.LENGTH_SHORT)
						.show();
				break;
			case 555 :
				Toast.makeText(PostListActivity.this,
						getResources().getText(R.string.forbiden), Toast.LENGTH_SHORT)
						.show();
				break;
			}
			super.handleMessage(msg);
		}

	};
	/**
	 * Positions at or beyond items.size() belong to footer views, because ListView numbers footers
	 * after the adapter rows.
	 */
	private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			if (pos >= items.size()) {
				// The two flags make the page footer fire only once. A second tap while a page is
				// loading, or before onScrollStateChanged has shown the footer again, does
				// nothing.
				if (!isGettingPageData && pageFootShow) {
					isGettingPageData = true;
					pageFootShow = false;
					// The counters advance before the request is sent. For example, currentPage 0
					// becomes 1 and post_pernum grows by LISTPAGE_PERNUM, so the response takes
					// the append branch of getDataHandler.
					currentPage += 1;// 获取的是下一页的信息
					post_pernum += FusionField.LISTPAGE_PERNUM;
					
					listView.removeFooterView(pageLayout);
					listView.addFooterView(loadingLayout);
					
					BBSGroupLogic.getInstance().getBBSForumData(fatherFid,
							post_pernum, currentPage, getDataHandler);
					adapter.notifyDataSetChanged();
				}
			} else {
				Intent i = new Intent();

				i.setClass(LogicFace.currentActivity.getApplicationContext(),
						BBSContentActivity.class);
				// The cast holds because every row map is built as a HashMap.
				HashMap<String, String> temp = (HashMap<String, String>) items
						.get(pos);
				i.putExtra("tid", temp.get("tid"));
				i.putExtra("name", temp.get("name"));
				i.putExtra("attention", temp.get("attention"));
				if (fatherFid != null) {
					i.putExtra("fid", "" + fatherFid);
				}
				startActivity(i);
			}

		}

	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Listens for the "bbs_close" broadcast, which dispatchKeyEvent sends on Back; onDestroy
		// unregisters the receiver.
		IntentFilter filter = new IntentFilter();
		filter.addAction("bbs_close");
		registerReceiver(bbsFinishReceiver, filter);
		
		String tab = getIntent().getStringExtra("TAB");
		// Any TAB value other than "0" keeps hasTAB true, and that changes what Back does.
		if (tab == null || "0".equals(tab)) {
			hasTAB = false;
		}
		imageGetter = new MyImageGetter(this);
		// requestWindowFeature must be called before setContentView, otherwise Android throws an
		// exception.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.post_list);

		titleLayout = this.findViewById(R.id.post_list_title);
		listView = (ListView) findViewById(R.id.listview_post_list);
		this.registerForContextMenu(listView);

		items = new ArrayList<Map<String, String>>();
		adapter = new ListViewAdapter(this);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(itemClick);
		// Both modes start if both extras are present. Each mode adds its loading footer before
		// setAdapter, an order that older ListView versions require.
		if (getIntent().getStringExtra("action") != null) {
			BBSNewsLogic.getInstance().registerNewPicsThemeHandler(
					getPicThemeHandler);
			BBSNewsLogic.getInstance().registerNewTopicThemeHandler(
					getOtherThemeHandler);
			BBSNewsLogic.getInstance().getBBSNewsData(
					getIntent().getStringExtra("action"));
			listView.addFooterView(loadingLayout);
			listView.setAdapter(adapter);
		}
		if (getIntent().getStringExtra("fid") != null) {

			BBSGroupLogic.getInstance()
					.registerPostListGroupHandler(getDataHandler);
			fatherFid = getIntent().getStringExtra("fid");

			// The offset is computed the same way that code 314 sets post_pernum, with currentPage
			// times LISTPAGE_PERNUM.
			BBSGroupLogic.getInstance().getBBSForumData(fatherFid,
					currentPage * FusionField.LISTPAGE_PERNUM, currentPage,
					getDataHandler);
			listView.addFooterView(loadingLayout);
			listView.setAdapter(adapter);
		}

	}
	

	@Override
	public void finish() {
		super.finish();
		// Clears the parent's forum info only if this activity published it.
		if (curForum != null) {
			BBSGroupLogic.getInstance().cleanCurForumForParent();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Publishes the forum again on every return to the foreground, so BBSGroupLogic points at
		// this forum once more.
		if (curForum != null) {
			BBSGroupLogic.getInstance().updateCurForumInfoForParent(curForum);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// lastItem is one past the last visible position, and footers are counted. For example, a
		// first visible item of 10 with 8 items visible gives 18.
		lastItem = firstVisibleItem + visibleItemCount;
		Log.i(TAG, "lastItem=" + lastItem);

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// Runs on every scroll-state change. With post_pernum P and page size N, the footer logic
		// starts only when lastItem reaches P+N-2.
		if (lastItem >= post_pernum + FusionField.LISTPAGE_PERNUM - 2) {// 已经滑动到底部

			// More rows remain only while currentPage full pages fall short of totalView.
			if (currentPage * FusionField.LISTPAGE_PERNUM < totalView) {
				// A footer count of 0 means neither the loading footer nor the page footer is
				// shown, so no more than one page footer is ever added.
				if (listView.getFooterViewsCount() <= 0) {

					TextView page_text01 = (TextView) pageLayout
							.findViewById(R.id.page_foot_01);
					TextView page_text02 = (TextView) pageLayout
							.findViewById(R.id.page_foot_02);
					String tempStr1 = getResources().getString(
							R.string.page_foot_1);
					String tempStr2 = getResources().getString(
							R.string.page_foot_2);
					tempStr1 = tempStr1.replaceAll("xxx", getResources()
							.getString(R.string.user_threads_title));
					tempStr2 = tempStr2.replaceAll("xxx", getResources()
							.getString(R.string.user_threads_title));

					// Upper bound of the shown range, capped at the total. For example, if
					// post_pernum + LISTPAGE_PERNUM is 60 and totalView is 50, the text shows 50
					// of 50.
					int tempViewNum = post_pernum
							+ FusionField.LISTPAGE_PERNUM;
					if (tempViewNum > totalView) {
						tempViewNum = totalView;
					}
					// "@@@" receives the shown count and "###" the total; "xxx" in both strings
					// was already replaced with the thread title text above.
					tempStr2 = tempStr2.replace("@@@", "" + tempViewNum);
					tempStr2 = tempStr2.replace("###", "" + totalView);

					page_text01.setText(tempStr1);
					page_text02.setText(tempStr2);
					// 添加分页显示信息
					listView.addFooterView(pageLayout);
					// Enables itemClick, so a tap on this footer loads the next page.
					pageFootShow = true;
				}

			}

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bbsFinishReceiver != null) {
			unregisterReceiver(bbsFinishReceiver);
		}
		// Also empties LogicFace.pics, the static thumbnail map that setIcon fills.
		items.clear();
		curForum = null;
		LogicFace.pics.clear();
	}
	

	/**
	 * Adapter over the outer items field; each row map gives a title, a relative time and a count.
	 */
	class ListViewAdapter extends BaseAdapter {
		LayoutInflater mInflater;
		private PostListActivity contextDemo;

		public ListViewAdapter(PostListActivity context) {
			mInflater = LayoutInflater.from(PostListActivity.this);
			this.contextDemo = context;
		}

		public int getCount() {
			return items.size();
		}

		/**
		 * Returns the position itself, not the row map; rows are read directly from items.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			// ViewHolder keeps the row's TextViews in the view's tag, so recycled rows skip
			// findViewById.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.art_list_item, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView
						.findViewById(R.id.newsTitle);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.left = (TextView) convertView
						.findViewById(R.id.views_count);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (position >= items.size()) {
				ArticleItem item = (ArticleItem) getItem(position);
				String itemId = item.id;
				boolean isRead = ArticleLogic.readlist.containsKey(itemId);
				if (isRead) {
					holder.name.setTextColor(R.color.bbs_item_text);
				} else {
					holder.name.setTextColor(Color.BLACK);
				}
			} else {

				if (holder != null) {
					final long hour = 3600000;
					SimpleDateFormat sdf;
					String afterFormatTime;
					Date temp_date;
					long beforeTime;
					afterFormatTime = "2011-04-25 13:00";
					// A missing or empty dateline leaves the fixed fallback timestamp above in
					// place.
					if (items.get(position).get("dateline") != null
							&& !(items.get(position).get("dateline").equals(""))) {
						afterFormatTime = items.get(position).get("dateline")
								.toString();
					}
					long nowTime = System.currentTimeMillis();

					sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					temp_date = new Date(nowTime);
					try {
						beforeTime = sdf.parse(afterFormatTime).getTime();
					} catch (ParseException e) {
						// an unparsable date counts as no elapsed time
						beforeTime = nowTime;
						e.printStackTrace();
					}
					// Elapsed time is counted in whole hours, rounded down. For example, 5.5 hours
					// gives "5小时前", 30 hours falls in the second band and 60 hours in the third.
					// Beyond 72 hours the original dateline text is kept.
					if ((nowTime - beforeTime) / hour <= 24) {
						afterFormatTime = String.valueOf(((int) ((nowTime - beforeTime) / hour))
								+ "小时前");
					} else if ((nowTime - beforeTime) / hour <= 48) {
						afterFormatTime = String.valueOf("昨天");
					} else if ((nowTime - beforeTime) / hour <= 72) {
						afterFormatTime = String.valueOf("前天");
					}

					holder.name.setText(items.get(position).get("name")
							.toString());
					holder.time.setText(afterFormatTime);

					// The count appears only on rows that carry views, and the number shown is
					// parsed from replies. For example, "12345" displays as 9999 and a non-numeric
					// value displays as 0.
					if (items.get(position).get("views") != null) {
						String views_temp = items.get(position).get("replies").toString();
						int views_num = 0;
						try {
							views_num = Integer.parseInt(views_temp);
							if (views_num > 9999) {
								views_num = 9999;
							}
						} catch (Exception e) {
							Log.e(TAG, "views is not Number");
						}
						holder.left.setText( "  " +  String.valueOf(views_num ));

					}
					holder.name.setGravity(Gravity.CENTER_VERTICAL);
				}

			}
			return convertView;
		}

		class ViewHolder {
			TextView name;
			TextView time;
			TextView left;
			ImageView newsImg;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean disResult = false;
		// Back with hasTAB set broadcasts bbs_close, finishes the activity and consumes the event.
		// Any other key, or Back without TAB, goes to the default dispatch.
		if ((event.getAction() == KeyEvent.ACTION_DOWN)
				&& (event.getKeyCode() == KeyEvent.KEYCODE_BACK) && hasTAB) {
			this.getApplicationContext().sendBroadcast(new Intent("bbs_close"));
			this.finish();
			disResult = true;
		} else {
			disResult = super.dispatchKeyEvent(event);
		}
		return disResult;
	}
	
	/**
	 * Both branches store iconData under the tid, so a row without an icon still gets an entry
	 * that holds null.
	 */
	public void setIcon(PostInfo info) {
		Log.i("==setIcon==", "info.tid="+info.tid);
		if (LogicFace.pics == null) {
			LogicFace.pics = new HashMap<String, byte[]>();
		}
		byte[] bitmap = info.iconData;
		if(info.iconData == null){
			LogicFace.pics.put(info.tid,null);
		}else{
			LogicFace.pics.put(info.tid, bitmap);
		}
	}

	/**
	 * Creates the static map on first use, then stores the bytes under the tid and replaces any
	 * earlier entry.
	 */
	public void setIcon(String tid, byte[] bitmap) {
		if (LogicFace.pics == null) {
			LogicFace.pics = new HashMap<String, byte[]>();
		}
		LogicFace.pics.put(tid, bitmap);
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Menutucker inflates the menu, and returning true lets the menu show.
		Menutucker tengs = new Menutucker();
		tengs.createOptionsMenu(menu, getMenuInflater());
		return true;
	}
	
	@Override
	protected void doIButtonAction() {
		super.doIButtonAction();
		// Toggles the dialog: it is created when hidden; otherwise iDialogListView is hidden and
		// the static isShowing flag is reset here.
		if (!IButtonDialogUtil.isShowing) {
			IButtonDialogUtil.createDialog(iDialogListView,this,-1);
		} else {
			iDialogListView.setVisibility(View.GONE);
			IButtonDialogUtil.isShowing = false;
		}
	}
	
	@Override
	protected void initTitleButton() {
		super.initTitleButton();

		// Logged-in users see iButton, and logged-out users see loginButton. The title comes from
		// the "name" extra when one is given.
		actionButton.setVisibility(View.GONE);
		if (FusionField.isLogin) {
			iButton.setVisibility(View.VISIBLE);
			loginButton.setVisibility(View.GONE);
		} else {
			iButton.setVisibility(View.GONE);
			loginButton.setVisibility(View.VISIBLE);
		}
		if (null != getIntent().getStringExtra("name")) {
			titleView.setText(getIntent().getStringExtra("name"));
		}
	}

	/**
	 * Handles the results of attention requests sent by lvButtonListener. Codes 300, 303 and 304
	 * go to AttentionLogic, and code 101 shows the payload text as a toast.
	 */
	private Handler attentionHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int messageType = msg.what;
			Object data = msg.obj;
			switch (messageType) {
			case 300:
			case 303:
			case 304:
				AttentionLogic.getInstance().handlerAddAttention(
						data, messageType);
			break;
			case 101 :
				Log.d("111", "error");
				Toast.makeText(PostListActivity.this,
						data.toString(), Toast.LENGTH_SHORT)
						.show();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Click listener bound to one row position. It reads that row's tid at click time, so the
	 * position must still be inside items.
	 */
	class lvButtonListener implements View.OnClickListener {
		private int position;

		lvButtonListener(int pos) {
			position = pos;
		}

		public void onClick(View v) {
			AttentionLogic.getInstance().sendAddAttentionRequest("thread",
					items.get(position).get("tid"), attentionHandler);
		}
	}

	
	/**
	 * Defaults to true; onCreate sets it to false when the TAB extra is missing or "0".
	 */
	private boolean hasTAB = true;
	private MyImageGetter imageGetter;
	/**
	 * Row data shared by the handlers and the adapter. Each map uses keys such as tid, name,
	 * dateline, views, replies and attention.
	 */
	public List<java.util.Map<String, String>> items;
}
