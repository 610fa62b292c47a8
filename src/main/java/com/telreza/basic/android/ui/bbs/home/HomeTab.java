/*
 * Main home activity that lays out several horizontally scrolled screens: forum tabs,
 * followed-forum tabs, portal article tabs, and an embedded web view for the community site. Each
 * screen is built in onCreate. The scroll listener records the visible screen in
 * LogicFace.homeTabCurrentScreen, and onResume and the back key use that value to decide what to
 * show or do. Login state in FusionField and static flags shared with LoginActivity and
 * IButtonDialogUtil choose between the forum and followed-forum tab hosts. A timer, a shared lock
 * and a UI-thread Handler together drive the web view's loading bar.
 */
package com.telreza.basic.android.ui.bbs.home;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telreza.basic.android.R;
import com.telreza.basic.android.fusion.FusionField;
import com.telreza.basic.android.logic.LogicFace;
import com.telreza.basic.android.logic.bbs.home.BBSGroupLogic;
import com.telreza.basic.android.logic.home.CategoryLogic;
import com.telreza.basic.android.logic.model.home.CategoryItem;
import com.telreza.basic.android.ui.base.ActionStruct;
import com.telreza.basic.android.ui.base.LoadingProcessView;
import com.telreza.basic.android.ui.base.MyTabActivity;
import com.telreza.basic.android.ui.base.MyTabHost;
import com.telreza.basic.android.ui.bbs.LoginActivity;
import com.telreza.basic.android.ui.bbs.attention.BBSAttentionActivity;
import com.telreza.basic.android.ui.bbs.attention.ForumAttentionActivity;
import com.telreza.basic.android.ui.home.ArtListActivity;
import com.telreza.basic.android.ui.home.MicroBlogActivity;
import com.telreza.basic.android.ui.home.NewsTabActivity;
import com.telreza.basic.android.util.IButtonDialogUtil;
import com.telreza.basic.android.util.Menutucker;
import com.telreza.basic.android.util.NewVersionDialog;
import com.telreza.basic.android.util.ShareDataUtils;
import com.telreza.basic.android.util.layout.ScrollLayout;

import java.util.TimerTask;

/**
 * Acts as the click listener for the title buttons, the item-click listener for portal rows and
 * the checked-change listener for the web view's radio tabs.
 */
public class HomeTab extends MyTabActivity implements AdapterView.OnItemClickListener,View.OnClickListener,RadioGroup.OnCheckedChangeListener {
	private static final String TAG = "HomeTab";
	public static final String TAG_BBSHOME = "bbs_home";
	public static final String TAG_BBSNEWS = "bbs_news";
	public static final String TAG_THEME="theme";
	public static final String TAG_ATTENTION="attention";
	public static final String TAG_IYIACTIVITIES = "iyi_activities";
	public static final String TAG_TOP = "post";
	/**
	 * True while the forum tabs are shown instead of the followed-forum tabs, false when the
	 * followed tabs are shown; it is static so other classes can read it.
	 */
	public static boolean attenTabHostGone=false;
	public static final String DEFAULT_PAGE = "defaultPage";
	public static boolean isClickEnterHomeBut=false;
	/**ScrollLayout*/
	private ScrollLayout scrollLayout = null;
	/**HeadView*/
	private TextView title = null;
	/**Forum_TabHost*/
	private MyTabHost tabHost;
	private MyTabHost gateTabHost;
	
	private static RelativeLayout content;
	/**
	 * Static, so the array outlives this activity instance; initTabHost2 refills all three slots
	 * on every call.
	 */
	private static MyTabHost.TabSpec gateTabSpecs[] = null;
	private  MyTabHost.TabSpec homeTabSpec;	//论坛首页
	private  MyTabHost.TabSpec newsTabSpec;	//论坛最新
	private  MyTabHost.TabSpec forumTabSpec;	//关注版块
	private  MyTabHost.TabSpec bbsTabSpec;		//关注主题

	private MyTabHost attentionTabHost;//关注TabHost

	/**
	 * Static and public; created once per onCreate and re-added to the web body only after loading
	 * reaches the finish threshold.
	 */
	public static WebView webView=null;
	/**
	 * Updated in onPageStarted; the back key compares it with the three top-level pages to decide
	 * between going back in history and leaving.
	 */
	private String currentUrl="http://m.community.example/";

	protected ImageView entry_forum_imgBt ;
	protected RelativeLayout entry_forum_reLa ;

	public ListView listView;
	
	//*********************以下是加载效果开始********************//	
	protected LoadingProcessView lpv = null;
	protected RelativeLayout process = null;
	private int processHeight = 20;

	/**
	 * Animated bar position, stepped toward realProgress by the timer and reset to 0 in
	 * closeTimer.
	 */
	protected static int currentProgress = 0;
	/**
	 * Target position for the animation, held in the range 75 to 100; see onProgressChanged.
	 */
	private static int realProgress = 0;
	private static int increase = 5;
	protected static final long REFRESHTIME = 350;

	protected TimerTask progressTask = null;
	/**
	 * Guards currentProgress, progressTask and lpv between the timer thread and the UI thread.
	 */
	protected Object syncObj = new Object();
	protected boolean isProgressVisible = false;
	
	/**
	 * Message codes for processhandler: LOADFINISH hides the bar, ISLOADING redraws it.
	 */
	private final int LOADFINISH = 0;
	private final int ISLOADING = 1;
	protected final int FINISH = 100;
	protected boolean mDidStopLoad = false;
	//*********************以下是加载效果结束********************//	
	
	private boolean isEntry ;
	public static RadioGroup yineiRadioGroup;
	public static ArtListActivity newsArt = null;
	public static ArtListActivity examArt = null;
	public static ArtListActivity viewArt = null;
	private Button webviewActionButton = null;
	private Button webviewLoginButton = null;
	private Button bbsIButton = null;
	private Button attentionBut = null;
	private Button bbsLoginButton = null;
	private Button refreshButton = null;

	/**
	 * 滚动事件
	 */
	private ScrollLayout.OnScrollToScreen onScrollToScreen=new ScrollLayout.OnScrollToScreen() {
		public void doAction() {
			// Stores the new screen index for onResume and onKeyDown, which treat index 1 as the
			// forum screen and index 2 as the web view screen.
			LogicFace.getInstance().homeTabCurrentScreen=scrollLayout.getCurScreen();
			System.out.println("LogicFace.homeTabCurrentScreen------->"+LogicFace.homeTabCurrentScreen);
		}
	};
	/**
	 * TabHost点击事件
	 */
	private MyTabHost.OnTabChangeListener onTabChangeListener=new MyTabHost.OnTabChangeListener() {
		public void onTabChanged(String tabId) {
			Log.d(TAG, "Tab changed to " + tabId);
		}
	};
	/**
	 *创建
	 */
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("HomeTab", "onCreate");
		super.onCreate(savedInstanceState);
		ishome = true;
		Intent intent=getIntent();
		// Reading the extra twice is safe because the outer check excludes null; any flag other
		// than "entry" leaves isEntry false.
		if(intent.getStringExtra("flag")!=null){
			if(intent.getStringExtra("flag").equals("entry")){
				isEntry=true;
			}
		}
			setContentView(R.layout.tab);
			/************初始化**************/
			scrollLayout=(ScrollLayout)findViewById(R.id.ScrollLayout);
			// The listener must be attached before any scrolling so that homeTabCurrentScreen
			// stays in step with the visible screen.
			scrollLayout.setOnScrollToScreen(onScrollToScreen);
			getTitleButton();
			/**论坛首页*/
			title  = (TextView)findViewById(R.id.set_title_luntan);
			title.setText(R.string.luntan);
			// Builds the forum tab host; the followed-forum tab host is built later, in onResume,
			// only once the user is logged in.
			loadHomeTabHostData();
			/**关注标题栏把得到跳到首页*/
			title  = (TextView)findViewById(R.id.set_title_attention);
			title.setText(R.string.title_attention);
			entry_forum_imgBt = (ImageView)findViewById(R.id.attention_imgBut);//从个人关注点击进去的图标
			// 关注按扭事件
			entry_forum_imgBt.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					isClickEnterHomeBut=true;
					if(isClickEnterHomeBut){
						// Clearing first keeps the rebuild from adding a second copy of each forum
						// tab.
						tabHost.clearAllTabs();
						loadHomeTabHostData();
					}
					entry_forum_imgBt.setEnabled(true);
					// 0 is View.VISIBLE and 8 is View.GONE, so the forum tabs replace the
					// followed-forum tabs.
					tabHost.setVisibility(0);
					attenTabHostGone=true;
					if(attentionTabHost!=null){
						attentionTabHost.setVisibility(8);
						LoginActivity.frist=false;
					}
					// Closes the followed-forum action list if it is open, so the flag matches
					// what is on screen.
					if (IButtonDialogUtil.isShowing) {
						attention_listView.setVisibility(View.GONE);
						IButtonDialogUtil.isShowing = false;
						}

					IButtonDialogUtil.isAttention=false;
				}
			});
			/************初始化**************/
			LogicFace.currentActivity = this;
			/**门户*/
			title = (TextView)findViewById(R.id.set_title_gate);
			title.setText(getResources().getString(R.string.menhu));
			gateTabHost = getTabHost2();
			gateTabHost.setTabWidgetInWeight(true);
			initTabHost2();
			/**WebView页*/
			title = (TextView)findViewById(R.id.set_title_webview);
			title.setText(R.string.yineishuo);
			yineiRadioGroup=(RadioGroup)findViewById(R.id.yinei_tabs);
			yineiRadioGroup.setOnCheckedChangeListener(this);
			//*********************以下是加载效果设置开始********************//	
			lpv = new LoadingProcessView(this);
			process = (RelativeLayout)findViewById(R.id.widget_process);
			// The height is given in density-independent units, e.g. 20 at a density of 1.5 gives
			// 30 pixels.
			process.getLayoutParams().height = (int)(processHeight * LogicFace.density);
			process.addView(lpv, 0, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.FILL_PARENT));

			content = (RelativeLayout)findViewById(R.id.web_body);
			
			// createInstance has to run before getInstance, which would otherwise have no instance
			// to return.
			CookieSyncManager.createInstance(this);
			CookieSyncManager.getInstance().sync();
			
			webView = new WebView(this);
			webView.setLayoutParams(new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.FILL_PARENT));
			webView.setVerticalScrollBarEnabled(false);
			webView.setWebChromeClient(new MyWebChromeClient());  
			webView.setWebViewClient(new MyWebViewClient());
			WebSettings ws = webView.getSettings();
			ws.setJavaScriptCanOpenWindowsAutomatically(true); 
			ws.setJavaScriptEnabled(true);
			ws.setAllowFileAccess(true);
			ws.setPluginsEnabled(true);
			ws.setSaveFormData(true);
			ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
			ws.setAllowFileAccess(true);
			ws.setLoadsImagesAutomatically(true);
			// Saves the web view's user-agent string for shared use elsewhere in the app.
			FusionField.USER_AGENT=ws.getUserAgentString();
			String url = "http://m.community.example/";
			
			webView.loadUrl(url);
			// Returning false leaves the touch for the WebView to handle; ACTION_UP only sets a
			// static flag that ScrollLayout reads.
			webView.setOnTouchListener(new View.OnTouchListener() {
				
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction()==MotionEvent.ACTION_UP){
						ScrollLayout.startTouch=true;
					}
					return false;
				}
			});
	
		// The new-version dialog appears only while the stored value is 1; writing 2 right after
		// means it shows once.
		if(ShareDataUtils.getSharedIntData(this, "isFristLogin")==1){
			new NewVersionDialog(HomeTab.this,getWindow().getWindowManager().getDefaultDisplay()).show();
			ShareDataUtils.setSharedIntData(HomeTab.this, "isFristLogin", 2);
		}
	}
	
	protected void onResume() {
		Log.e("isEntry", "->"+isEntry);
		// An entry launch always shows the forum tabs and closes any open followed-forum list,
		// whatever the login state.
		if (isEntry) {
			attentionTabHost=null;
			isClickEnterHomeBut=true;
			entry_forum_imgBt.setEnabled(true);
			tabHost.setVisibility(0);
			attenTabHostGone=true;
			if(attentionTabHost!=null){
				attentionTabHost.setVisibility(8);
				LoginActivity.frist=false;
			}
			if (IButtonDialogUtil.isShowing) {
				attention_listView.setVisibility(View.GONE);
				IButtonDialogUtil.isShowing = false;
				}
			IButtonDialogUtil.isAttention=false;
		} else {
			// Builds the followed-forum tabs lazily, only when screen 1 is current, the user is
			// logged in and the tabs do not exist yet.
			if(LogicFace.homeTabCurrentScreen==1){
				if(attentionTabHost==null&&FusionField.isLogin){
					loadAttentionTabHostData();
				}
			}
		}
		
		// Logged out with LoginActivity.frist false shows the forum tabs. Logged in with frist
		// true shows the followed tabs. Logged in with frist false and the followed list active
		// also shows the followed tabs. In every other case the visibility is left as it was.
		if(attentionTabHost!=null){
			if ((!FusionField.isLogin) && (!LoginActivity.frist)) {
				attentionTabHost.setVisibility(8);
				tabHost.setVisibility(0);
				attenTabHostGone=true;
			}
			else if(FusionField.isLogin&&LoginActivity.frist){
				attentionTabHost.setVisibility(0);
				tabHost.setVisibility(8);
				attenTabHostGone=false;
			}
			else if (FusionField.isLogin && !LoginActivity.frist&&IButtonDialogUtil.isAttention) {
				tabHost.setVisibility(8);
				attentionTabHost.setVisibility(0);
				attenTabHostGone=false;
			}else if(FusionField.isLogin&&LoginActivity.frist&&IButtonDialogUtil.isAttention){
				attentionTabHost.setVisibility(0);
				tabHost.setVisibility(8);
				attenTabHostGone=false;
			}else if(FusionField.isLogin&&LoginActivity.frist&&!IButtonDialogUtil.isAttention){
				tabHost.setVisibility(8);
				attentionTabHost.setVisibility(0);
				attenTabHostGone=false;
			}
		}
		super.onResume();
	}
	
	protected void onPause() {
		super.onPause();
		System.out.println("HomeTab========onPause========");
	}
	/**
	 * 得到标题栏
	 */
	private void getTitleButton(){
		 webviewActionButton = (Button) findViewById(R.id.title_action_webview);
		 	webviewLoginButton = (Button) findViewById(R.id.title_login_webview);
		 	bbsIButton=(Button) findViewById(R.id.btn_i_oprate_luntan);
		 	attentionBut= (Button) findViewById(R.id.btn_i_oprate_attention);
			bbsLoginButton=(Button) findViewById(R.id.btn_login_luntan);
			refreshButton=(Button) findViewById(R.id.btn_refresh_gate);
			bbsIButton.setOnClickListener(this);
			attentionBut.setOnClickListener(this);
			bbsLoginButton.setOnClickListener(this);
			webviewActionButton.setOnClickListener(this);
			webviewLoginButton.setOnClickListener(this);
			refreshButton.setOnClickListener(this);
	}
	 protected void initTitleButton(){
		 super.initTitleButton();
		 // While logged in, the action buttons replace the login buttons on both the forum and web
		 // view title bars; when logged out it is the other way round.
		 if(FusionField.isLogin)
		 {
			 bbsLoginButton.setVisibility(View.GONE);
			 webviewLoginButton.setVisibility(View.GONE);
			 bbsIButton.setVisibility(View.VISIBLE);
			 webviewActionButton.setVisibility(View.VISIBLE);
		 }
		 else
		 {
			 bbsLoginButton.setVisibility(View.VISIBLE);
			 webviewLoginButton.setVisibility(View.VISIBLE);
			 bbsIButton.setVisibility(View.GONE);
			 webviewActionButton.setVisibility(View.GONE);
		 }
	 }
	 protected void initActionButton() {
			// Shows a single menu entry, so only position 0 is handled.
			actions = new ActionStruct(new String[]{getResources().getString(R.string.menu_refsh)});
			actionList.setAdapter(getMenuAdapter(actions.label));
			actionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
						long arg3) {
					actionDialog.dismiss();
					if (pos == 0) {
						
						//刷新
						int tabid = tabHost.getCurrentTab();
						// Tab 0 has no refresh action. Tab 1 reloads the group data and broadcasts
						// "bbs_update" so listeners refresh. Tab 2 reloads the activities forum
						// and posts message 314 to the same handler.
						if (tabid == 0) {
						} else if (tabid == 1) {
							BBSGroupLogic.getInstance().getBBSGroupData(
									"",
									BBSGroupLogic.getInstance().bbsHomeGroupHandler);
							getApplicationContext().sendBroadcast(new Intent("bbs_update"));
						} else if (tabid == 2) {
							BBSGroupLogic.getInstance().getBBSForumData(FusionField.IIYI_ACTIVITIES_FID, 0, 0, BBSGroupLogic.getInstance().bbsPostListGroupHandler);
							BBSGroupLogic.getInstance().bbsPostListGroupHandler.sendMessage(BBSGroupLogic.getInstance().bbsPostListGroupHandler.obtainMessage(314,"0"));
						}
					}
				}
			});
			super.initActionButton();
		}
/**
 *得到门户新闻
 */
	private void initContent() {
		//医学新闻
		Intent intent = new Intent(this,ArtListActivity.class);
		// Each portal tab opens ArtListActivity with a category id, a display name and type "1";
		// the tag, post0 to post2, matches the array index.
		intent.putExtra("id", "38");
		intent.putExtra("name", "医学新闻");
		intent.putExtra("type", "1");
		gateTabSpecs[0] = tabHost.newTabSpecT("post0").setIndicator("医学新闻").setContent(intent);
		//医学考试
		Intent intent01 = new Intent(this,ArtListActivity.class);
		intent01.putExtra("id", "57");
		intent01.putExtra("name", "医学考试");
		intent01.putExtra("type", "1");
		gateTabSpecs[1] = tabHost.newTabSpecT("post1").setIndicator("医学考试").setContent(intent01);
		//医学视角
		Intent intent02 = new Intent(this,ArtListActivity.class);
		intent02.putExtra("id", "34");
		intent02.putExtra("name", "医学视角");
		intent02.putExtra("type", "1");
		gateTabSpecs[2] = tabHost.newTabSpecT("post2").setIndicator("医学视角").setContent(intent02);
	}

	// 初始化TabSpecs
	private void initTabHost2() {
		if (gateTabSpecs == null) {
			gateTabSpecs = new MyTabHost.TabSpec[3];
			initContent();
			gateTabHost.addTab(gateTabSpecs[0]);
			gateTabHost.addTab(gateTabSpecs[1]);
			gateTabHost.addTab(gateTabSpecs[2]);

		} else {
			initContent();
			// Adds the three portal tabs in array order, so tab indices 0 to 2 line up with the
			// refresh branches in onClick.
			for (int i = 0; i < 3; i++) {
				gateTabHost.addTab(gateTabSpecs[i]);
			}
		}
		gateTabHost.setOnTabChangedListener(onTabChangeListener);
		// Selecting tab 0 each time makes the first portal list the one on show after setup.
		gateTabHost.setCurrentTab(0);
	}
	/**
	 * 门户新闻单击事件
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(view != null){
			// The category id comes from CategoryLogic by position, but the name is taken from the
			// row's own text view, so the row must have been built by GateAdapter.
			GateAdapter.ViewHolder temp = (GateAdapter.ViewHolder)view.getTag();
			String itemId = CategoryLogic.getInstance().getCategoryItem(position).id;
			String name = (String)temp.name.getText();
			Intent i = new Intent();
			i.putExtra("id", itemId);
			i.putExtra("name", name);
			i.setClass(getApplicationContext(),NewsTabActivity.class);
			startActivity(i);
		}
	
	}
	//**********************以下是适配器****************//
	class GateAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		class ViewHolder{
			ImageView icon;
			TextView name;
		}
		public GateAdapter(HomeTab context) {
			super();
			this.mInflater = LayoutInflater.from(HomeTab.this);
		}

		@Override
		public int getCount() {
			// Row count and content both come from CategoryLogic, so the list reflects its data
			// each time the adapter is asked.
			return CategoryLogic.getInstance().getLen();
		}

		@Override
		public Object getItem(int pos) {
			return CategoryLogic.getInstance().getCategoryItem(pos);
		}

		@Override
		public long getItemId(int pos) {
			// Row ids are simply the positions.
			return pos;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycles convertView and its ViewHolder so findViewById runs only when a row is
			// first inflated.
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.gate_list_item, null);
				holder = new ViewHolder();
				holder.name = (TextView)convertView.findViewById(R.id.text);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			if(holder != null){
				holder.name.setText(((CategoryItem)getItem(position)).name);
				holder.name.setGravity(Gravity.CENTER_VERTICAL);
			}
			return convertView;
		}
	}
	
	//**********************关闭进度计时器****************//	
	protected void closeTimer() {
		// Runs under the same lock as the timer task, so a tick cannot use lpv or currentProgress
		// while they are reset.
		synchronized(syncObj) {
			if(progressTask != null) {
				progressTask.cancel();
			}
			if(lpv != null) {
				// Fills the bar to 100 without animation before it is hidden.
				lpv.setProgress(100, false);
			}
			// Nulling progressTask lets the next load create a fresh task, since a cancelled
			// TimerTask cannot be scheduled again.
			currentProgress = 0;
			isProgressVisible = false;
			progressTask = null;
		}
	}
	class MyWebChromeClient extends WebChromeClient{
		  public void onProgressChanged(WebView view, int progress) {
			  	// Below 31 no redraw is requested from here; the timer ticks still request
			  	// redraws.
			  	if(progress > 30) {
					processhandler.sendMessage(processhandler.obtainMessage(ISLOADING,""+progress));
				}
				if(progressTask == null) {
					// One task per load: it adds increase (5) each tick and undoes the step if
					// that would pass realProgress, so the bar never runs ahead of the real load.
					progressTask = new TimerTask() {
						public void run() {
							synchronized(syncObj) {
								currentProgress += increase;

								if(currentProgress > realProgress || lpv == null) {
									currentProgress -= increase;
								} else {
									lpv.setProgress(currentProgress, true);
									// setProgress runs on the timer thread, and the message makes
									// the handler invalidate the view on the UI thread.
									processhandler.sendMessage(processhandler.obtainMessage(ISLOADING,null));
								}
							}
						}
					};
				}

				// isProgressVisible makes sure the task is scheduled only once per load: first run
				// after 20 ms, then every REFRESHTIME ms.
				if(!isProgressVisible) {
					isProgressVisible = true;
					if(process != null && !mDidStopLoad) {
						process.setVisibility(View.VISIBLE);
					}
					LogicFace.timer.schedule(progressTask, 20, REFRESHTIME);
				}
				// Maps progress 0..100 onto 75..100, e.g. 0 gives 300>>2 = 75, 40 gives 340>>2 =
				// 85, and only 100 gives 100.
				realProgress = (progress + 300) >> 2;

				// Ends the animation once the bar reaches 95 or the page reports 100. The bar is
				// hidden through LOADFINISH only when progress is exactly 100, but the web view is
				// swapped into the body in either case.
				if(currentProgress >= (FINISH-5) || realProgress == FINISH )  {
					closeTimer();

					if(progress == FINISH) {
						if(lpv != null) {
							lpv.setProgress(progress, false);
						}
						processhandler.sendMessage(processhandler.obtainMessage(LOADFINISH,null));
					}
					content.removeAllViews();
					content.addView(webView);
					webView.requestFocus();
				}
			super.onProgressChanged(view, progress);
		}
	}
	class MyWebViewClient extends WebViewClient { 
        public boolean shouldOverrideUrlLoading(WebView view, String url){
        	
    		// Links to the site's own host stay inside this WebView; every other link goes to the
    		// system as an ACTION_VIEW intent.
    		if(isInnerUrl(url))
            {
                // Ensures in-app hrefs are loaded by this WebView. 
                view.loadUrl(url); 
            } 
            else
            { 
                // Otherwise, the link is not for a page on my site, so launch 
                // another Activity that handles URLs 
        		Uri uri = Uri.parse(url); 
        		Intent intent = new 
        		Intent(Intent.ACTION_VIEW, uri); 
        		try {
        			startActivity(intent); 
        		} catch (ActivityNotFoundException e) {
        			Log.w(TAG, "No activity to handle " + url);
        		}
            } 
            // Returns true in both branches, because the link has already been loaded or handed
            // off here.
            return true; 
        } 
        /*证书校验失败时取消加载*/ 
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error){
        	// Cancelling stops the page from loading when the certificate check fails.
        	handler.cancel(); 
        }
        
        private boolean isInnerUrl(String url) {
        	url = url.trim();
        	if(!url.startsWith("http://")) {
        		if(!url.startsWith("m.community.example")) {
        			return false;
        		}
        		url = "http://" + url;
        	}
        	String host = Uri.parse(url).getHost();
        	// The host is compared without regard to case; a URL with no host counts as outer.
        	return host != null && host.equalsIgnoreCase("m.community.example");
        }
		@Override
		public void onPageStarted(WebView view, String url,
				Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			currentUrl=url;
			Log.e("@@@@@@@@@@@@@@@@@#$$$$$$$$$$$$$$$$$$$$$$", url);
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			// Reads the cookie string for the finished page, for example "userAuth=abc; sid=1". If
			// its first pair is userAuth, that becomes "userAuth=abc;" and is written back.
			// Otherwise the full string is kept, and either way the result is stored in
			// FusionField.userAuth.
			String userAuth=CookieManager.getInstance().getCookie(url);
			Log.e("112222>", "...>");
			if (userAuth!=null) {
				 String[] userAutheInfo=userAuth.split(";");
				 String[] keyValue=userAutheInfo[0].split("=");
				if (keyValue[0].equals("userAuth")) {
					userAuth=userAutheInfo[0]+";";
					CookieManager.getInstance().setCookie(url, userAuth);
				}
				FusionField.userAuth=userAuth;
				Log.e("FusionField>", "...>");
			}
			super.onPageFinished(view, url);
		}
		
    } 
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_action_webview:// 右上角发送图标
		{
				Intent intent=new Intent();
				intent.setClass(this, MicroBlogActivity.class);
				startActivity(intent);
		}
			break;
		case R.id.btn_login_luntan:
		case R.id.title_login_webview:
		{
				// Both login buttons open LoginActivity using the application context of
				// LogicFace.currentActivity.
				startActivity(new Intent(LogicFace.currentActivity.getApplicationContext(), LoginActivity.class));
		}
			break;			
		case R.id.btn_i_oprate_luntan:
		{
			// Each click toggles the action list: it is created and shown when hidden, and hidden
			// when shown, with IButtonDialogUtil.isShowing tracking the state.
			if(!IButtonDialogUtil.isShowing){
				IButtonDialogUtil.createDialog(iDialogListView, HomeTab.this, -1);
				IButtonDialogUtil.isShowing=true;
				}else{
					iDialogListView.setVisibility(View.GONE);
					IButtonDialogUtil.isShowing=false;
				}
		}
			break;
		case R.id.btn_i_oprate_attention://个人关注的右上角初始化
		{
			if(!IButtonDialogUtil.isShowing){
				IButtonDialogUtil.createDialog(attention_listView, HomeTab.this, 0);
				// isAttention marks the followed-forum list as open; onResume checks it when
				// choosing which tab host to show.
				IButtonDialogUtil.isAttention=true;
				IButtonDialogUtil.isShowing=true;
			}else{
				attention_listView.setVisibility(View.GONE);
				IButtonDialogUtil.isAttention=false;
				IButtonDialogUtil.isShowing=false;
			}
		}
			break;
		case R.id.btn_refresh_gate:
		{
				// Calls refreshGate on the static list instance that matches the selected portal
				// tab; other tab indices do nothing.
				int curP = getTabHost2().getCurrentTab();
				if(curP == 0){
					newsArt.refreshGate(curP,true);
				}else if(curP==1){
					examArt.refreshGate(curP,true);
				}
				else if(curP==2){
					viewArt.refreshGate(curP,true);
				}
		}
			break;
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		Menutucker tucker=new Menutucker();
		tucker.createOptionsMenu(menu,getMenuInflater());
		return true;
	}
	
	/**
	 * Adds the forum home and latest tabs to the shared tab host; callers must clear existing tabs
	 * first so they are not added twice.
	 */
	public void loadHomeTabHostData() {
		tabHost = getTabHost();
		tabHost.setBackgroundColor(getResources().getColor(R.color.white));
		
		//论坛首页
		homeTabSpec = tabHost.newTabSpecT(TAG_BBSHOME);
		homeTabSpec.setIndicator(getResources().getString(R.string.bbs_home));
		homeTabSpec.setContent(new Intent(this, BBSHomeActivity.class));
		tabHost.addTab(homeTabSpec);
		
		//论坛最新
		newsTabSpec = tabHost.newTabSpecT(TAG_BBSNEWS);
		newsTabSpec.setIndicator(getResources().getString(R.string.bbs_home_news));
		newsTabSpec.setContent(new Intent(this, BBSNewsActivity.class));
		tabHost.addTab(newsTabSpec);
		
		tabHost.setOnTabChangedListener(onTabChangeListener);
		tabHost.setCurrentTab(0);
	}
	/**
	 * Builds the followed-forums and followed-threads tabs; onResume calls it only when
	 * attentionTabHost is null.
	 */
	public void loadAttentionTabHostData(){
		attentionTabHost = getTabHost3();
		attentionTabHost.setBackgroundColor(getResources().getColor(R.color.white));
		
		forumTabSpec = attentionTabHost.newTabSpecT(TAG_THEME);
		bbsTabSpec = attentionTabHost.newTabSpecT(TAG_ATTENTION);
		


	
		//关注版块
		forumTabSpec.setIndicator(getResources().getString(R.string.fourm_info));
		forumTabSpec.setContent(new Intent(this, ForumAttentionActivity.class));
		attentionTabHost.addTab(forumTabSpec);
		
		//关注主题
		bbsTabSpec.setIndicator(getResources().getString(R.string.bbs_list_theme01));
		bbsTabSpec.setContent(new  Intent(this, BBSAttentionActivity.class));
		attentionTabHost.addTab(bbsTabSpec);
		
		attentionTabHost.setOnTabChangedListener(onTabChangeListener);
		attentionTabHost.setCurrentTab(0);
	}
	/**
	 * 返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		event.getRepeatCount();
		// Entry launches skip this handling, so Back behaves as usual for them.
		if(!isEntry){
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				// On the web view screen, Back steps through the page history unless the current
				// page is one of the three top-level pages.
				if(LogicFace.homeTabCurrentScreen==2&&webView.canGoBack()&&!currentUrl.equalsIgnoreCase("http://m.community.example/")
						&&!currentUrl.equalsIgnoreCase("http://m.community.example/index.php/speak/square")&&!currentUrl.equalsIgnoreCase("http://m.community.example/index.php/pms")){
					//当在Webview的时候，按返回键不退出程序，而是跳到上一层
					webView.goBack();
				}else {
					// On the forum screen, when logged in and the forum tabs are showing, Back
					// switches to the followed-forum tabs instead of asking to exit.
					if (attentionTabHost!=null&&LogicFace.homeTabCurrentScreen==1 &&FusionField.isLogin && tabHost.getVisibility()==0) {
							attentionTabHost.setVisibility(0);
							tabHost.setVisibility(8);
							attenTabHostGone=false;
					}else{
						new AlertDialog.Builder(HomeTab.this)
						.setTitle(R.string.exit)
						.setCancelable(false)
						.setMessage(R.string.exit_message)
						.setPositiveButton(R.string.alert_dialog_confirm,new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialoginterface,int i) {
								 Menutucker tucker=new Menutucker();
								 tucker.exit_app();
							}
						})
						.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						}).show();
					}
				}
				// Back is consumed in every branch here, so the system never finishes the activity
				// on its own.
				return true;
			}
		}
		// Reached for every key that is not handled above, including Back after an entry launch.
		attenTabHostGone=false;

		return super.onKeyDown(keyCode, event);

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.tab_yinei_shouye:
			// Pages that need a login open LoginActivity and switch the radio to the square tab,
			// which fires this listener again and loads the square page.
			if(!FusionField.isLogin){
				startActivity(new Intent(LogicFace.currentActivity.getApplicationContext(), LoginActivity.class));
				yineiRadioGroup.check(R.id.tab_yinei_guangchang);
			}else{
				webView.loadUrl("http://m.community.example/");
			}
			break;
		case R.id.tab_yinei_guangchang:
			
			webView.loadUrl("http://m.community.example/index.php/speak/square");
			
			break;
		case R.id.tab_yinei_shuodao:
			if(!FusionField.isLogin){
				startActivity(new Intent(LogicFace.currentActivity.getApplicationContext(), LoginActivity.class));
				yineiRadioGroup.check(R.id.tab_yinei_guangchang);
			}else{
				webView.loadUrl("http://m.community.example/index.php/pms");
			}
			break;
		}
	}
	
	
/**
 * Created on the main thread along with the activity, so it handles messages on the UI thread even
 * when they are sent from the timer thread.
 */
protected Handler processhandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case LOADFINISH:
					if(process != null) {
						process.setVisibility(View.GONE);
					}
					// Resets mDidStopLoad so the bar can be shown again on the next load.
					mDidStopLoad = false;
					break;
				case ISLOADING:
					if(lpv != null) {
						lpv.invalidate();
					}
					break;
				default:
					break;
			}
			
			super.handleMessage(msg);
		}
		
	};
}
