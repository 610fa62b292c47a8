/*
 * Builds a home screen of tool tiles, a daily news panel and unread-count badges, and sends each
 * tap either to the login screen or to the feature screen behind it. onCreate inflates the layout,
 * binds views and listeners through onLoadData, registers a broadcast receiver and starts a short
 * worker thread whose handler message refreshes the badges. onResume sends the daily news request
 * until one response parses. A parsed response fills the news title and text at once, while
 * NewsImageThread fetches the picture off the main thread and posts it back as the panel
 * background. Badge counts come from static AppState fields and login state from UserSession, read
 * on resume, on each broadcast and in the click handler, and request codes 10087, 10088 and 10089
 * chain follow-up screens through onActivityResult.
 */
package com.telreza.basic.android.apps.yingyong.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telreza.basic.android.BaseZlzsLoadingActivity;
import com.telreza.basic.android.R;
import com.telreza.basic.android.activity.CommonHintActivity;
import com.telreza.basic.android.activity.CommonWebViewActivity;
import com.telreza.basic.android.apps.account.activity.FavoriteCenterActivity;
import com.telreza.basic.android.apps.account.activity.MailBoxActivity;
import com.telreza.basic.android.apps.account.activity.UserFriendListActivity;
import com.telreza.basic.android.apps.account.activity.UserLoginActivity;
import com.telreza.basic.android.apps.account.more.MoreCancelActivity;
import com.telreza.basic.android.apps.account.more.SettingActivity;
import com.telreza.basic.android.apps.download.activity.DataSetDownloadActivity;
import com.telreza.basic.android.apps.luntan.activity.LuntanNotesActivity;
import com.telreza.basic.android.apps.yikao.activity.YiKaoActivity;
import com.telreza.basic.android.apps.yingyong.activity.mt.MedicalToolsActivity;
import com.telreza.basic.android.apps.yingyong.bean.NewsItem;
import com.telreza.basic.android.apps.yingyong.db.AppDatabase;
import com.telreza.basic.android.apps.yingyong.parser.BeanDataParser;
import com.telreza.basic.android.core.AppConfig;
import com.telreza.basic.android.common.AppState;
import com.telreza.basic.android.common.UserSession;
import com.telreza.basic.android.util.ActivityUtils;
import com.telreza.basic.android.util.AppUtils;
import com.telreza.basic.android.util.MoreMenuPopup;
import com.jky.struct2.http.core.HttpParams;
import com.jky.struct2.image.ImageLoader;
import com.jky.struct2.image.ImageLoaderManager;
import com.jky.struct2.util.ScreenUtils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;

public class YingYongActivity extends BaseZlzsLoadingActivity {

	/**
	 * Created in onInitView, registered in onCreate and unregistered in onDestroy; the null check
	 * there covers a receiver that was never created.
	 */
	private BroadcastReceiver checkNewReceiver;
	private ImageView photoView;
	private ViewGroup newsContainer;
	private TextView welcomeView, newsTitleView, newsContentView,letterBadge,msgBadge,orderBadge,questionBadge;
	private Button orderButton;
	private Button pushButton;

	/**
	 * Set only after a news response parses; while it is false, every onResume sends the news
	 * request again.
	 */
	private boolean dataLoaded = false;
	/**
	 * Rebuilt on every onResume; it stays empty when no user is logged in, so the welcome line is
	 * formatted with an empty name.
	 */
	private String username;
	private final String newsType = "dailynews";
	/**
	 * Small-image loader used for the avatar; it is paused in onPause and resumed in onResume.
	 */
	private ImageLoader imageLoader;
	/**
	 * Looked up lazily on the first showLoading call; hideLoading does nothing while it is still
	 * null.
	 */
	private ImageView loadingView2;
	
	@Override
	public void onInitView() {

		// onCreate and onResume use imageLoader without a null check, so this setup must have run
		// before them.
		checkNewReceiver = new NewCheckReceiver(this);
		imageLoader = ImageLoaderManager.getInstance(getApplicationContext()).getLoader("img_small");
	}

	@Override
	public void onLoadData() {

		// Needs the content layout to be inflated already, which is why onCreate calls this right
		// after inflateContent.
		photoView = (ImageView) findViewById(R.id.activity_yingyong_apps_iv_photo);
		welcomeView = (TextView) findViewById(R.id.activity_yingyong_apps_tv_welcomeback);

		photoView.setOnClickListener(this);
		findViewById(R.id.activity_yingyong_apps_btn_setting).setOnClickListener(this);

		findViewById(R.id.yingyong_apps_list_item_xyzdfa).setOnClickListener(this);
		findViewById(R.id.yingyong_apps_list_item_zyzdfa).setOnClickListener(this);
		findViewById(R.id.yingyong_apps_list_item_xylclj).setOnClickListener(this);
		findViewById(R.id.yingyong_apps_list_item_zylclj).setOnClickListener(this);
		findViewById(R.id.yingyong_apps_list_item_jysc).setOnClickListener(this);
		findViewById(R.id.yingyong_apps_list_item_ssczgf).setOnClickListener(this);
		findViewById(R.id.yingyong_apps_list_item_yxgj).setOnClickListener(this);
		findViewById(R.id.yingyong_apps_list_item_ykbd).setOnClickListener(this);
		findViewById(R.id.yingyong_apps_list_item_yysczx).setOnClickListener(this);

		newsContainer = (ViewGroup) findViewById(R.id.activity_yingyong_apps_list_ll_news);
		newsTitleView = (TextView) findViewById(R.id.activity_yingyong_apps_list_tv_newstitle);
		newsContentView = (TextView) findViewById(R.id.activity_yingyong_apps_list_tv_newscontent);
		findViewById(R.id.yingyong_apps_list_item_yyxzc).setOnClickListener(this);
		findViewById(R.id.yingyong_apps_list_item_iyibt).setOnClickListener(this);
		findViewById(R.id.yingyong_apps_list_item_miyib).setOnClickListener(this);

		// The four top icons and the two doctor buttons all go through onClick, which checks login
		// before opening their screens.
		findViewById(R.id.activity_yingyong_top_iv_letter).setOnClickListener(this);
		findViewById(R.id.activity_yingyong_top_iv_msg).setOnClickListener(this);
		findViewById(R.id.activity_yingyong_top_iv_yy).setOnClickListener(this);
		findViewById(R.id.activity_yingyong_top_iv_fs).setOnClickListener(this);
		letterBadge = (TextView) findViewById(R.id.activity_yingyong_top_iv_letter_num);
		msgBadge = (TextView) findViewById(R.id.activity_yingyong_top_iv_msg_num);
		orderButton = (Button) findViewById(R.id.activity_yingyong_docoter_btn_order);
		pushButton =  (Button) findViewById(R.id.activity_yingyong_docoter_btn_push);
		orderBadge = (TextView) findViewById(R.id.activity_yingyong_docoter_tv_order_new);
		questionBadge = (TextView) findViewById(R.id.activity_yingyong_docoter_tv_question_new);
		orderButton.setOnClickListener(this);
		pushButton.setOnClickListener(this);
		// 按屏幕宽度选择按钮背景
		int width = ScreenUtils.getInstance(getParent()).width;
	    
	    // Example: a width of 320 or less picks the 320 drawables, 480 falls in the under-640
	    // branch, exactly 640 uses the 640 set, and anything wider, such as 720 or 1080, uses the
	    // 720 set.
	    if(width <= 320){
	    	orderButton.setBackgroundResource(R.drawable.selector_btn_family_doc_bg_320);
	    	pushButton.setBackgroundResource(R.drawable.selector_btn_family_doc_pc_320);
	    } else if (width < 640){
	    	orderButton.setBackgroundResource(R.drawable.selector_btn_family_doc_bg_480);
	    	pushButton.setBackgroundResource(R.drawable.selector_btn_family_doc_pc_480);
	    } else if (width == 640) {
	    	orderButton.setBackgroundResource(R.drawable.selector_btn_family_doc_bg_640);
	    	pushButton.setBackgroundResource(R.drawable.selector_btn_family_doc_pc_640);
	    } else {
	    	orderButton.setBackgroundResource(R.drawable.selector_btn_family_doc_bg_720);
	    	pushButton.setBackgroundResource(R.drawable.selector_btn_family_doc_pc_720);
	    }
	}

	@Override
	public void onInitData() {
		// Hides the base class title bar; this layout carries its own top row of icons.
		titleLayout.setVisibility(View.GONE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Listens for the check-new action so the badges refresh whenever it is broadcast while
		// this activity is alive.
		registerReceiver(checkNewReceiver, new IntentFilter("com.telreza.basic.android.intent.ACTION_CHECKNEW"));
		inflateContent(R.layout.activity_yingyong_apps_layout);
		onLoadData();
		// The handler is created on the main thread, so the message sent from the worker thread
		// makes refreshBadgeCounts run on the main thread.
		DataCallback callback = new DataCallback(this);
		DataLoadThread thread = new DataLoadThread(this, callback);
		thread.start();
		
		// The avatar is loaded only for a logged-in user with a non-empty picture URL; otherwise
		// the layout's default image stays.
		if (UserSession.loggedIn && UserSession.userInfo != null && !TextUtils.isEmpty(UserSession.userInfo.head_pic)) {
			imageLoader.display(photoView, UserSession.userInfo.head_pic, R.drawable.ic_detault_doctor_small_img);
		}
	}

	@Override
	public final void onDataLoaded(int requestCode, Object... params) {
		super.onDataLoaded(requestCode, params);
		// vson is added only when it is non-empty; any exception while reading it is printed, and
		// the request still goes out without it.
		HttpParams httpParams = new HttpParams();
		try {
			String vson = AppConfig.getInstance().getVson();
			if (!TextUtils.isEmpty(vson)) {
				httpParams.put("vson", vson);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Request code 0 is the only code this class sends, so onResponseSuccess does not branch
		// on it.
		httpRequest.send("http://iapp.medsite.example/zlzs/v5/applica/daylynews", httpParams, requestCallback, 0);
	}

	@Override
	public final void onNetworkError(int error, int requestCode) {
		// dataLoaded stays false after a network failure, so the next onResume sends the request
		// again.
		showNetError(error);
	}

	@Override
	protected final void onResponseSuccess(String json, int requestCode) {
		super.onResponseSuccess(json, requestCode);
		try {
			// The parser is initialised before each parse; a JSON or any other error hides the
			// news panel and leaves dataLoaded false, so the request is retried on the next
			// resume.
			BeanDataParser.init();
			NewsItem newsItem = BeanDataParser.parse(json);
			newsTitleView.setText(newsItem.getTitle());
			newsContentView.setText(newsItem.getContent());
			
			// The picture is fetched on its own thread so the text appears without waiting for the
			// download; that thread parses the same JSON again to read the image URL.
			NewsImageThread nt = new NewsImageThread(this,json);
			nt.start();
			
			newsContainer.setVisibility(View.VISIBLE);
			dataLoaded = true;
		} catch (JSONException e) {
			newsContainer.setVisibility(View.GONE);
			e.printStackTrace();
		} catch (Exception e) {
			newsContainer.setVisibility(View.GONE);
			e.printStackTrace();
		}
	}

	@Override
	public final void showLoading() {
		if (loadingView2 == null) {
			loadingView2 = (ImageView) findViewById(R.id.activity_yingyong_apps_list_iv_loading);
		}
		loadingView2.bringToFront();
		loadingView2.setVisibility(View.VISIBLE);

		loadingView2.setAnimation(getRotateAnimation());
		loadingView2.startAnimation(getRotateAnimation());
	}

	@Override
	public final void hideLoading() {
		if (loadingView2 != null) {
			loadingView2.clearAnimation();
			loadingView2.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK continues a chain; cancelled results for any of the three request codes
		// do nothing here.
		if (resultCode == Activity.RESULT_OK) {
			// 10087 is the result of the offline-database hint that openDbList shows; confirming
			// it opens the download screen.
			if (requestCode == 10087) {
				Intent intent = new Intent(this, DataSetDownloadActivity.class);
				startActivity(intent);
			} else if (requestCode == 10088) {
				String type = data != null ? data.getStringExtra("type") : null;
				if ("0".equals(type)) {
					Intent intent = new Intent(getApplicationContext(), CommonWebViewActivity.class);
					intent.putExtra("url", "http://bingli.medsite.example/ext/advertise?type=job");
					intent.putExtra("title", "\u62db\u8058\u5bb6\u5ead\u533b\u751f");
					startActivity(intent);
					ActivityUtils.applyTransition(getParent());
				}
			} else if (requestCode == 10089) {
				Intent intent = new Intent(this, MoreCancelActivity.class);
				intent.putExtra("hints", "\u5f88\u62b1\u6b49\uff0c\u60a8\u5c1a\u672a\u5f00\u901a\u5bb6\u5ead\u533b\u751f\u529f\u80fd\uff0c\u52a0\u5165\u5bb6\u5ead\u533b\u751f\uff0c\u521b\u5efa\u81ea\u5df1\u7684\u7f51\u7edc\u8bca\u6240.");
				intent.putExtra("ok", "\u4e86\u89e3\u5bb6\u5ead\u533b\u751f");
				intent.putExtra("cancel", "\u6211\u77e5\u9053\u4e86");
				intent.putExtra("gone", true);
				intent.putExtra("type", "1");
				startActivityForResult(intent, 10088);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Two login tests are used: the top icons need both UserSession.userInfo and loggedIn,
		// while the tiles and doctor buttons only need a non-empty uid.
		super.onClick(v);
		Intent intent = null;
		int vid = v.getId();
		switch (vid) {
		case R.id.activity_yingyong_apps_btn_setting:
			intent = new Intent(this, SettingActivity.class);
			startActivity(intent);
			ActivityUtils.applyTransition(getParent());
			break;
		case R.id.activity_yingyong_top_iv_letter:
			if (UserSession.userInfo != null && UserSession.loggedIn) {
				intent = new Intent(getApplicationContext(), MailBoxActivity.class);
				startActivity(intent);
				ActivityUtils.applyTransition(this);
			} else {
				startActivity(new Intent(this, UserLoginActivity.class));
				ActivityUtils.applyTransition(this);
			}
			break;
		case R.id.activity_yingyong_top_iv_msg:
			if (UserSession.userInfo != null && UserSession.loggedIn) {
				intent = new Intent(this, LuntanNotesActivity.class);
				startActivity(intent);
				ActivityUtils.applyTransition(this);
			} else {
				startActivity(new Intent(this, UserLoginActivity.class));
				ActivityUtils.applyTransition(this);
			}
			break;
		case R.id.activity_yingyong_top_iv_yy:
			if (UserSession.userInfo != null && UserSession.loggedIn) {
				
				// The two friend-list icons open the same screen for the current user and differ
				// only in the from extra, 2 here and 1 in the next case.
				intent = new Intent(this, UserFriendListActivity.class);
				intent.putExtra("fid", UserSession.getUid(getApplicationContext()));
				intent.putExtra("from", 2);
				intent.putExtra("lookOther", false);
				startActivity(intent);
				ActivityUtils.applyTransition(this);
				
			} else {
				startActivity(new Intent(this, UserLoginActivity.class));
				ActivityUtils.applyTransition(this);
			}
			break;
		case R.id.activity_yingyong_top_iv_fs:
			if (UserSession.userInfo != null && UserSession.loggedIn) {
				intent = new Intent(this, UserFriendListActivity.class);
				intent.putExtra("fid", UserSession.getUid(getApplicationContext()));
				intent.putExtra("from", 1);
				intent.putExtra("lookOther", false);
				startActivity(intent);
				ActivityUtils.applyTransition(this);
			} else {
				startActivity(new Intent(this, UserLoginActivity.class));
				ActivityUtils.applyTransition(this);
			}
			break;
		case R.id.activity_yingyong_docoter_btn_order:
			if (TextUtils.isEmpty(UserSession.getUid(getApplicationContext()))) {
				startActivity(new Intent(this, UserLoginActivity.class));
				ActivityUtils.applyTransition(getParent());
			} else {
				intent = new Intent(this, DoctorOrderForGoodsActivity.class);
				// Started for result 10089 so that an OK result chains into the prompt handled in
				// onActivityResult.
				startActivityForResult(intent, 10089);
				ActivityUtils.applyTransition(getParent());
			}
			break;
		case R.id.activity_yingyong_docoter_btn_push:
			if (TextUtils.isEmpty(UserSession.getUid(getApplicationContext()))) {
				startActivity(new Intent(this, UserLoginActivity.class));
				ActivityUtils.applyTransition(getParent());
			} else {
				intent = new Intent(this, DoctorSpreadCenterActivity.class);
				startActivityForResult(intent, 10089);
				ActivityUtils.applyTransition(getParent());
				// The question badge is hidden at once; it reappears only when refreshBadgeCounts
				// next sees a positive questionCount.
				questionBadge.setVisibility(View.GONE);
			}
			break;
		// 应用下载中心
		case R.id.yingyong_apps_list_item_yyxzc:
			if (TextUtils.isEmpty(UserSession.getUid(getApplicationContext()))) {
				startActivity(new Intent(this, UserLoginActivity.class));
				ActivityUtils.applyTransition(getParent());
			} else {
				intent = new Intent(this, DataSetDownloadActivity.class);
				startActivity(intent);
				ActivityUtils.applyTransition(this);

				MobclickAgent.onEvent(getApplicationContext(), "v6_yingyong_xiazai_center");
			}
			break;
		// 应用收藏中心
		case R.id.yingyong_apps_list_item_yysczx:
			if (TextUtils.isEmpty(UserSession.getUid(getApplicationContext()))) {
				startActivity(new Intent(this, UserLoginActivity.class));
				ActivityUtils.applyTransition(getParent());
			} else {
				intent = new Intent(this, FavoriteCenterActivity.class);
				startActivity(intent);
				ActivityUtils.applyTransition(getParent());
				MobclickAgent.onEvent(getApplicationContext(), "v6_yingyong_shoucang_cente");
			}
			break;
		// 排行榜
		case R.id.yingyong_apps_list_item_iyibt:
			if (TextUtils.isEmpty(UserSession.getUid(getApplicationContext()))) {
				startActivity(new Intent(this, UserLoginActivity.class));
				ActivityUtils.applyTransition(getParent());
			} else {
				Intent beanIntent = new Intent(this, IYIBeansRankingsActivity.class);
				startActivity(beanIntent);
				ActivityUtils.applyTransition(getParent());
			}
			break;
		// 我的豆
		case R.id.yingyong_apps_list_item_miyib:
			if (TextUtils.isEmpty(UserSession.getUid(getApplicationContext()))) {
				startActivity(new Intent(this, UserLoginActivity.class));
				ActivityUtils.applyTransition(getParent());
			} else {
				startActivity(new Intent(this, ObtainIyiBeanActivity.class));
				ActivityUtils.applyTransition(getParent());
				MobclickAgent.onEvent(getApplicationContext(), "v6_yingyong_my_iyi_bean");
			}
			break;
		// 西医诊断方案
		case R.id.yingyong_apps_list_item_xyzdfa:
			// Each database tile passes its category number, the matching file name, a title and a
			// search hint; the category number also selects the database path inside openDbList.
			openDbList(
				2,
				"zlzs_applica_2.db",
				getString(R.string.yingyong_db_title_diagnosis_west),
				getString(R.string.yingyong_search_hint_diagnosis));
			MobclickAgent.onEvent(getApplicationContext(), "v6_yingyong_xiyi_zhenduan_fangan");
			break;
		// 中医诊断方案
		case R.id.yingyong_apps_list_item_zyzdfa:
			openDbList(
				11,
				"zlzs_applica_11.db",
				getString(R.string.yingyong_db_title_diagnosis_china),
				getString(R.string.yingyong_search_hint_diagnosis));
			MobclickAgent.onEvent(getApplicationContext(), "v6_yingyong_zhongyi_zhenduan_fangan");
			break;
		// 西医临床路径
		case R.id.yingyong_apps_list_item_xylclj:
			openDbList(
				4,
				"zlzs_applica_4.db",
				getString(R.string.yingyong_db_title_clinical_west),
				getString(R.string.yingyong_search_hint_clinical));
			MobclickAgent.onEvent(getApplicationContext(), "v6_yingyong_xiyi_linchuang_lujing");
			break;
		// 中医临床路径
		case R.id.yingyong_apps_list_item_zylclj:
			openDbList(
				12,
				"zlzs_applica_12.db",
				getString(R.string.yingyong_db_title_clinical_china),
				getString(R.string.yingyong_search_hint_clinical));
			MobclickAgent.onEvent(getApplicationContext(), "v6_yingyong_zhongyi_linchuang_lujing");
			break;
		// 医考宝典
		case R.id.yingyong_apps_list_item_ykbd:
			if (TextUtils.isEmpty(UserSession.getUid(getApplicationContext()))) {
				startActivity(new Intent(this, UserLoginActivity.class));
				ActivityUtils.applyTransition(getParent());
			} else {
				startActivity(new Intent(this, YiKaoActivity.class));
				ActivityUtils.applyTransition(getParent());
				MobclickAgent.onEvent(getApplicationContext(), "v6_yingyong_kaoshi_baodian");
			}
			break;
		// 检验手册
		case R.id.yingyong_apps_list_item_jysc:
			openDbList(
				1,
				"zlzs_applica_1.db",
				getString(R.string.yingyong_db_title_examine),
				getString(R.string.yingyong_search_hint_examine));
			MobclickAgent.onEvent(getApplicationContext(), "v6_yingyong_jianyan_shouce");
			break;
		// 手术操作规范
		case R.id.yingyong_apps_list_item_ssczgf:
			openDbList(
				3,
				"zlzs_applica_3.db",
				getString(R.string.yingyong_db_title_operation),
				getString(R.string.yingyong_search_hint_operation));
			MobclickAgent.onEvent(getApplicationContext(), "v6_yingyong_shoushu_caozuo_guifan");
			break;
		// 医学工具
		case R.id.yingyong_apps_list_item_yxgj:
			intent = new Intent(this, MedicalToolsActivity.class);
			startActivity(intent);
			ActivityUtils.applyTransition(getParent());
			MobclickAgent.onEvent(getApplicationContext(), "v6_yingyong_yixue_gongju");
			break;
		default:
			break;
		}
	}
	
	/**
	 * Opens a downloaded reference database in the list screen, or asks the user to download it.
	 * Without a uid the login screen opens instead. If the file exists but has no asort table, an
	 * error toast is shown. The database is closed in both cases after the intent is sent, so the
	 * list screen gets only the path and name, not this open handle.
	 */
	private void openDbList(int cateType, String dbName, String title, String searchHint) {
		if(TextUtils.isEmpty(UserSession.getUid(getApplicationContext()))) {
			startActivity(new Intent(this, UserLoginActivity.class));
			ActivityUtils.applyTransition(getParent());
		} else {
			String db_path = AppUtils.getDbPath(cateType,-1L);
			if (AppDatabase.exists(db_path)) {
				AppDatabase database = new AppDatabase(db_path);
				if(database.hasTable("asort")) { // 数据库打开时-获取数据进入清单页面.
					Intent intent = new Intent(this, ExpandListActivity.class);
					intent.putExtra("title", title);
					intent.putExtra("dbType", cateType);
					intent.putExtra("dbName", dbName);
					intent.putExtra("dbPath", db_path);
					intent.putExtra("hint", searchHint);
					startActivity(intent);
					ActivityUtils.applyTransition(getParent());
				} else {
					showToast(getString(R.string.yingyong_db_open_error));
				}
				database.close();
			} else {
				Intent intent = new Intent(YingYongActivity.this, CommonHintActivity.class);
				intent.putExtra("hints", getResources().getString(R.string.download_offline_hint));
				intent.putExtra("icon", R.drawable.ic_dialog_exclamation_mark);
				// Its OK result comes back as 10087 and opens the download centre.
				startActivityForResult(intent, 10087);
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Each menu key press toggles the popup: a showing popup is dismissed; otherwise it is
		// shown at the bottom, anchored to the menu location view.
		if (MoreMenuPopup.getInstance(getParent()).isShowing())
			MoreMenuPopup.getInstance(getParent()).dismiss();
		else
			MoreMenuPopup.getInstance(getParent()).showAtLocation(findViewById(R.id.activity_menu_location), Gravity.BOTTOM, 0, 0);
		// Returning false keeps the system options menu from appearing, so only the popup is used.
		return false;
	}

	@Override
	protected void onResume() {
		// Resumes the loader paused in onPause before any avatar display below.
		imageLoader.resume();
		if (!dataLoaded) {
			onDataLoaded(0);
		}
		// Counts may have changed while another screen was in front, so the badges are refreshed
		// from AppState on each resume.
		refreshBadgeCounts();
        username = "";
		if (UserSession.loggedIn && UserSession.userInfo != null) {
			
			username = UserSession.userInfo.username;
			// The avatar is reloaded only when another screen has set headPicChanged; clearing the
			// flag first makes each change load once.
			if(AppState.headPicChanged) {
				AppState.headPicChanged = false;
				if (!TextUtils.isEmpty(UserSession.userInfo.head_pic)) {
					imageLoader.display(photoView, UserSession.userInfo.head_pic, R.drawable.ic_detault_doctor_small_img);
				}
			}
		}
		welcomeView.setText(getString(R.string.yingyong_text_welcomeback, username));

		super.onResume();
	}

	@Override
	protected void onPause() {
		imageLoader.pause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (checkNewReceiver != null) {
			unregisterReceiver(checkNewReceiver);
		}
		super.onDestroy();
	}

	/**
	 * Shows letter and message counts as numbers capped at "99+", and shows the order and question
	 * badges only as markers. Example: letterCount 7 shows "7", 150 shows "99+", and 0 or below
	 * hides the badge. It is called from onResume, the broadcast receiver and the startup handler,
	 * all of which run on the main thread.
	 */
	final void refreshBadgeCounts() {
		if (AppState.letterCount > 0) {
			letterBadge.setVisibility(View.VISIBLE);
			if (AppState.letterCount > 99) {
				letterBadge.setText("99+");
			} else {
				letterBadge.setText(String.valueOf(AppState.letterCount));
			}
		} else {
			letterBadge.setVisibility(View.GONE);
		}
		if (AppState.msgCount > 0) {
			msgBadge.setVisibility(View.VISIBLE);
			if (AppState.msgCount > 99) {
				msgBadge.setText("99+");
			} else {
				msgBadge.setText(String.valueOf(AppState.msgCount));
			}
		} else {
			msgBadge.setVisibility(View.GONE);
		}
		// Order and question badges carry no number, only visibility.
		if (AppState.orderCount > 0) {
			orderBadge.setVisibility(View.VISIBLE);
		} else {
			orderBadge.setVisibility(View.GONE);
		}
		if (AppState.questionCount > 0) {
			questionBadge.setVisibility(View.VISIBLE);
		} else {
			questionBadge.setVisibility(View.GONE);
		}
	}
	

	/** 有新私信、通知、订单或问题时刷新角标 */
	static final class NewCheckReceiver extends BroadcastReceiver {
		private final YingYongActivity activity;

		NewCheckReceiver(YingYongActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(android.content.Context context, Intent intent) {
			activity.refreshBadgeCounts();
		}
	}

	/** 页面建好后在界面线程刷新角标 */
	static final class DataCallback extends android.os.Handler {
		private final YingYongActivity activity;

		DataCallback(YingYongActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			activity.refreshBadgeCounts();
		}
	}

	/** 启动时的后台准备，完成后通知 DataCallback */
	static final class DataLoadThread extends Thread {
		private final YingYongActivity activity;
		private final DataCallback callback;

		DataLoadThread(YingYongActivity activity, DataCallback callback) {
			this.activity = activity;
			this.callback = callback;
		}

		@Override
		public void run() {
			// Skips the refresh when the activity is already finishing by the time the thread
			// runs.
			if (!activity.isFinishing()) {
				callback.sendEmptyMessage(0);
			}
		}
	}

	/** 每日资讯有配图时下载它，作为资讯栏的背景 */
	static final class NewsImageThread extends Thread {
		private final YingYongActivity activity;
		private final String json;

		NewsImageThread(YingYongActivity activity, String json) {
			this.activity = activity;
			this.json = json;
		}

		@Override
		public void run() {
			try {
				// An empty URL means the item has no picture, and the panel keeps its current
				// background.
				String url = BeanDataParser.parse(json).imageUrl;
				if (TextUtils.isEmpty(url)) {
					return;
				}
				java.io.InputStream in = new java.net.URL(url).openStream();
				// decodeStream yields null for data it cannot decode, in which case nothing is
				// posted.
				final android.graphics.Bitmap bitmap = android.graphics.BitmapFactory.decodeStream(in);
				in.close();
				if (bitmap != null) {
					// The view change is posted to the main thread because this worker thread may
					// not touch views.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							activity.newsContainer.setBackground(new android.graphics.drawable.BitmapDrawable(activity.getResources(), bitmap));
						}
					});
				}
			} catch (Exception e) {
				// Network or parse failures are printed, and the panel keeps its current
				// background.
				e.printStackTrace();
			}
		}
	}
}
