/*
 * Shows a paged list of articles for one category id taken from the launching intent, sending page
 * requests through ArticleLogic and taking every reply on artHandler. Code 300 hands the raw
 * response back to ArticleLogic, 311 delivers a parsed batch that is appended and re-sorted, 303
 * and 304 mean no data, and 401 carries the total row count. The isGettingPageData flag and the
 * paging fields currentPage, post_pernum and totalView are shared by refreshGate, the click
 * handler, the scroll handlers and artHandler, so that only one request runs at a time. Scrolling
 * near the end of the loaded rows adds a paging footer, tapping that footer asks for the next
 * page, and tapping an article opens the detail screen. Back asks for confirmation and then clears
 * cookies and ends the app.
 */
package com.telreza.basic.android.ui.home;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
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
import com.telreza.basic.android.logic.home.ArticleLogic;
import com.telreza.basic.android.logic.model.home.ArticleItem;
import com.telreza.basic.android.ui.base.MyListActivity;
import com.telreza.basic.android.ui.bbs.home.HomeTab;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

public class ArtListActivity extends MyListActivity implements
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
	
	public static Handler   newsHandler=null;
	/**
	 * Set once onCreate has sent the first request, so that onResume does not send a second
	 * request for the same empty list.
	 */
	private boolean hadLoad=false;
	private String id;
	/**
	 * Request type passed to sendCategoryRequest; onCreate overwrites this default with the
	 * intent's type extra.
	 */
	private String type="0";
	private String titleName;
	/**
	 * Rows drawn by ArtAdapter; each 311 batch is appended here, and refreshGate swaps in a new
	 * empty vector.
	 */
	private Vector<ArticleItem> items=new Vector<ArticleItem>();
	private ArtAdapter adapter;
	private boolean refreshPage=false;

	/**
	 * Restarts loading for one of three tabs: id 0, 1 or 2 maps to category 38, 57 or 34, and any
	 * other id sends an empty category. It does nothing while a request is in flight. With
	 * needReset it goes back to page 1; otherwise it asks for the current page again. The list and
	 * adapter are rebuilt and reattached so old rows vanish before the reply comes.
	 */
	public void refreshGate(int id,boolean needReset) {
		if (!isGettingPageData) {
			if( needReset ) {
				currentPage = 1;
			}
			isGettingPageData = true;
			String currentId="";
			refreshPage = true;			
			if( id == 0) {
				currentId ="38";//医学新闻
			}else if(id == 1){
				currentId ="57";//医学考试
			}else if(id == 2){
				currentId ="34";//医学视角
			}
			// Zero matches the fresh empty list, because onScrollStateChanged measures its footer
			// threshold from post_pernum.
			post_pernum = 0;
			items=new Vector<ArticleItem>();
			adapter = new ArtAdapter(this);
			ArticleLogic.getInstance().sendCategoryRequest(currentId, currentPage+"", "1", artHandler,"0");
			listView = (ListView) findViewById(R.id.listview_art_list);
			// Swaps the paging footer for the loading footer; artHandler removes the loading
			// footer again on 311, 303 or 304.
			listView.removeFooterView(pageLayout);
			listView.addFooterView(loadingLayout);
			registerForContextMenu(listView);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
			listView.setOnScrollListener(this);
		}
	}

	
	/**
	 * Takes the replies for every request this screen sends, each call running on the main thread.
	 */
	private Handler artHandler = new Handler() {

		public void handleMessage(Message msg) {
			int cmd = msg.what;
			Object object = msg.obj;
			switch (cmd) {
			case 300:
				// The raw reply goes back to ArticleLogic together with this handler, so any
				// message it sends as a result also lands here.
				ArticleLogic.getInstance().handleResponse(object, this);
				break;
			case 311:
				Vector<ArticleItem> temp = (Vector) object;
				items.addAll(temp);
				// newest first
				for (int i = 0; i < items.size(); i++) {
					for (int j = i + 1; j < items.size(); j++) {
						// post_time is compared as text, and each pair whose earlier entry has the
						// smaller string is swapped, so after both loops index 0 holds the
						// greatest time string; for the yyyy-MM-dd HH:mm form the adapter parses,
						// text order is time order.
						if ((items.get(i)).post_time.compareTo((items.get(j)).post_time) < 0) {
							ArticleItem temps = items.get(i);
							items.set(i, items.get(j));
							items.set(j, temps);
						}
					}
				}
				listView.removeFooterView(loadingLayout);
				adapter.notifyDataSetChanged();
				// Clearing the flag lets the next page tap or refresh send a request.
				isGettingPageData = false;
				break;
			case 303:
			case 304:
				// The toast shows only while LogicFace.homeTabCurrentScreen is 0; the loading
				// footer is removed in either case.
				if (LogicFace.homeTabCurrentScreen == 0) {
					Toast.makeText(getApplicationContext(),
							getResources().getText(R.string.no_data),
							Toast.LENGTH_SHORT).show();
				}
				listView.removeFooterView(loadingLayout);
				isGettingPageData = false;
				break;
			case 401:
				try{
					// Only the first page's reply sets the total; a value that is not a number
					// leaves totalView as it was.
					if (currentPage == 1) {
						totalView = Integer.parseInt((String) object);
					}
				}catch(Exception e){
					
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Requires an id extra in the intent. For ids 38, 57 or 34 it stores this screen in the
	 * matching HomeTab field. The first page is requested here only when FusionField.isAutoLogin
	 * is set; otherwise onResume sends it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.art_list);
		currentPage = 1;
		Intent i = this.getIntent();
		id = i.getStringExtra("id");
		titleName = i.getStringExtra("name");
		if( id.equals("38") ) {
			HomeTab.newsArt = this;
		}else if( id.equals("57") ){
			HomeTab.examArt = this;
		}else if( id.equals("34") ){
			HomeTab.viewArt = this;
		}
		adapter = new ArtAdapter(this);
		ArticleLogic.getInstance().registerHandler(artHandler);
		type= i.getStringExtra("type");
		listView = (ListView) findViewById(R.id.listview_art_list);
		// The footer is added before setAdapter, since older ListView versions accept footers only
		// before an adapter is set; it stays until the first reply arrives.
		listView.addFooterView(loadingLayout);
		registerForContextMenu(listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		if( FusionField.isAutoLogin ) {
			if (items != null && items.size() <=0 ) {
				ArticleLogic.getInstance().sendCategoryRequest(this.id, currentPage+"",type, artHandler,"0");
				hadLoad=true;
			}
	    }	
	}	

	/**
	 * A tap on a loaded row marks the article read, redraws so its title changes colour, and opens
	 * HomedetailActivity01 with the article id and the category title. A tap past the last row is
	 * on the footer: when the paging footer shows and no request runs, the next page is asked for,
	 * passing the id of the last loaded item.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
		if (view != null) {
			if (position < items.size()) {
				 String itemId =items.get(position).id;
				ArticleLogic.getInstance().readNews(itemId);
				adapter.notifyDataSetChanged();
				String cateId=items.get(position).cateId;
			    String s = "http://m.portal.example/index.php?action=article&iphone=iphone&webview=1&id="+itemId+"&lid="+cateId;
			    
			    String id2=items.get(position).id;
			    Intent it1 = new Intent();
				it1.putExtra("id", id2);
				it1.putExtra("name",titleName);
				Log.d("&&&&&&&&&&&&&&&&&&&&&&&&&",titleName);
				it1.setClass(getApplicationContext(), HomedetailActivity01.class);
				startActivity(it1);
				
			}else if (!isGettingPageData&& pageFootShow) {
				isGettingPageData = true;
				pageFootShow = false;
				currentPage += 1;
				// With a page size of 20, the first such tap moves post_pernum from 0 to 20, so
				// the next footer appears once lastItem reaches 20 + 20 - 2 = 38.
				post_pernum += FusionField.LISTPAGE_PERNUM;
				listView.removeFooterView(pageLayout);
				listView.addFooterView(loadingLayout);
				if (items != null) {
					ArticleLogic.getInstance().sendCategoryRequest(this.id,currentPage+"",type, artHandler, items.lastElement().id);
				}
			}
		}

	}

	@Override
	public void onScroll(AbsListView v, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		// One past the last visible position, footers included; with first 0 and 10 visible rows
		// it is 10.
		lastItem = firstVisibleItem + visibleItemCount;
	}

	
	/**
	 * While hadLoad is false and nothing has loaded, each resume sends the first page request
	 * again.
	 */
	protected void onResume() {
		super.onResume();
		if (!hadLoad&& items != null && items.size() <=0 ) {
			ArticleLogic.getInstance().sendCategoryRequest(this.id, currentPage+"",type, artHandler,"0");
        }	
	}
	
	@Override
	public void onScrollStateChanged(AbsListView v, int state) {
		// The paging footer is added only when all three hold: the visible end is within two rows
		// of the loaded page's end, the server has more rows than the loaded pages cover, and no
		// footer is attached (so not while loading). With page size 20, totalView 45 and page 1,
		// lastItem 18 qualifies because 18 >= 0 + 20 - 2 and 20 < 45.
		if (lastItem >= post_pernum+FusionField.LISTPAGE_PERNUM-2
				&& currentPage*FusionField.LISTPAGE_PERNUM < totalView&& listView.getFooterViewsCount() <= 0) {
			TextView text1 = (TextView) pageLayout
					.findViewById(R.id.page_foot_01);
			TextView text2 = (TextView) pageLayout
					.findViewById(R.id.page_foot_02);
			// In both footer strings xxx becomes the news label; in the second, @@@ takes the
			// shown count and ### the total.
			String str1 = getResources().getString(R.string.page_foot_1);
			str1 = str1.replaceAll("xxx", getResources().getString(
					R.string.news));
			String str2 = getResources().getString(R.string.page_foot_2);
			str2 = str2.replaceAll("xxx", getResources().getString(
					R.string.news));
			// The shown count is capped at totalView.
			int views = post_pernum+FusionField.LISTPAGE_PERNUM;
			if (views > totalView) {
				views = totalView;
			}
			str2 = str2.replace("@@@", views + "");
			str2 = str2.replace("###", totalView + "");
			text1.setText(str1);
			text2.setText(str2);
			listView.addFooterView(pageLayout);
			pageFootShow = true;
		}
	}
	
	protected void onDestroy() {
		super.onDestroy();
		ArticleLogic.getInstance().upDate();
	}
	
	/**
	 * Draws the activity's items vector itself, so changes to items show only after
	 * notifyDataSetChanged.
	 */
	class ArtAdapter extends BaseAdapter {

		LayoutInflater mInflater = null;
		private ArtListActivity contextDemo;

		public ArtAdapter(ArtListActivity context) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(ArtListActivity.this);
			this.contextDemo = context;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is just the position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row is inflated only when none can be recycled; its views are cached in a
			// ViewHolder tag, and reply_img is hidden once at inflation.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.art_list_item, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView
						.findViewById(R.id.newsTitle);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.left = (TextView) convertView
						.findViewById(R.id.views_count);

		        ImageView iv = (ImageView)convertView.findViewById(R.id.reply_img);
		        iv.setVisibility(View.GONE);	   
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (position >= items.size()) {
				String s = ((ArticleItem) this.getItem(position)).id;
				if (ArticleLogic.readlist.containsKey(s)) {
					holder.name.setTextColor(getResources().getColor(R.color.bbs_item_text));
    			}else{
    				holder.name.setTextColor(Color.BLACK);
    			}
				

				return convertView;
			}
			if (holder != null) {
				// post_time is parsed as yyyy-MM-dd HH:mm; if parsing fails, d1 stays null and the
				// raw text is shown. In the same year and month, a day-of-month difference of 0, 1
				// or 2 gives a day word plus zero-padded HH:mm, so a post at 9:05 the day before
				// shows the yesterday word and 09:05. A post from the previous month keeps the raw
				// text even if it was yesterday.
				String formatTime =((ArticleItem) this.getItem(position)).post_time;
			    long currentTime = System.currentTimeMillis();
				SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				SimpleDateFormat fmt0 = new SimpleDateFormat("HH:mm");
				Date d= new Date(currentTime);
				Date d1=null;
				long millie;
					try {
						d1=new Date((fmt.parse(formatTime).getTime()));
						millie =(currentTime- fmt.parse(formatTime).getTime());									
					} catch (java.text.ParseException e) {
						e.printStackTrace();
					}
					
					// same month: show 今天/昨天/前天 with hour and minute
					if(d1 != null && d.getYear()==d1.getYear() && d.getMonth()==d1.getMonth()){
						int difDay=d.getDate()-d1.getDate();
						//取得小时和分钟
						String hours=String.valueOf(d1.getHours());
						String minutes=String.valueOf(d1.getMinutes());
						
						if(difDay==0){
							String day="今天";
	                        String hours1=(hours.length()==1?"0"+hours:hours);
	                        String minutes1=(minutes.length()==1?"0"+minutes:minutes);
                              formatTime=day+hours1+":"+minutes1;
						}
						if(difDay==1){
							String day="昨天";
	                        String hours1=(hours.length()==1?"0"+hours:hours);
	                        String minutes1=(minutes.length()==1?"0"+minutes:minutes);
                              formatTime=day+hours1+":"+minutes1;
						}
						if(difDay==2){
							String day="前天";
	                        String hours1=(hours.length()==1?"0"+hours:hours);
	                        String minutes1=(minutes.length()==1?"0"+minutes:minutes);
                              formatTime=day+hours1+":"+minutes1;
						}			
				}
				
				holder.name.setText(((ArticleItem) this.getItem(position)).name);
				holder.time.setText(formatTime);
				int clicks = 0;
				try {
					// Clicks above 9999 show as 9999; a missing or non-numeric value shows as 0.
					clicks = Integer.parseInt(((ArticleItem) this.getItem(position)).clicks);
					if( clicks > 9999 ) {
						clicks = 9999;
					}
				} catch (Exception e) {
					clicks = 0;
				}
				holder.left.setText(clicks + "浏览");
				holder.name.setGravity(Gravity.CENTER_VERTICAL);
				String s = ((ArticleItem) this.getItem(position)).id;
				// Titles whose id is a key in ArticleLogic.readlist use the read colour; all
				// others are black.
				if (ArticleLogic.readlist.containsKey(s)) {
					holder.name.setTextColor(getResources().getColor(R.color.bbs_item_text));
    			}else{
    				holder.name.setTextColor(Color.BLACK);
    			}
			}
			return convertView;
		}
		class ViewHolder {

			TextView name;
			ImageView newsImg;
			TextView time;
			TextView left;

		}
	}
	/**
	 * When LogicFace.homeTabCurrentScreen is 1, back returns false and is left unhandled.
	 * Otherwise it opens a confirm dialog that cannot be cancelled from outside, whose positive
	 * button calls exit_app, and the key counts as consumed. Other keys go to the base class.
	 */
	public  boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (LogicFace.homeTabCurrentScreen == 1) {
				return false;
			}

			new AlertDialog.Builder(this).setTitle("退出").setCancelable(false)
					.setMessage("您确定要退出吗？").setPositiveButton("确认",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialoginterface, int i) {
									exit_app();
								}
							}).setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							}).show();

			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	/**
	 * Removes every WebView cookie and syncs, then ends the app: on SDK levels 3 to 7 by
	 * restarting the package through ActivityManager, otherwise by broadcasting an Intent with
	 * action finish. If the SDK string cannot be parsed the level stays -1 and the broadcast path
	 * runs.
	 */
	private void exit_app() {
		// On these platforms CookieSyncManager must be created before its getInstance is called
		// for the sync below.
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
		cookieManager.removeAllCookie();
		CookieSyncManager.getInstance().sync();

		int sdk_version = -1;
		try {
			sdk_version = Integer.parseInt(Build.VERSION.SDK);
		} catch (NumberFormatException e) {
		}
		if (sdk_version > 2 && sdk_version < 8) {
			ActivityManager am = (ActivityManager) getSystemService(Service.ACTIVITY_SERVICE);
			am.restartPackage("com.telreza.basic.android");
		} else {
			getApplicationContext()
					.sendBroadcast(new Intent("finish"));
		}
	}
}
