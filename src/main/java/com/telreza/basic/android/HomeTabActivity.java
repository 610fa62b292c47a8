/*
 * Builds the main screen: a MySlidView holding a left category menu beside a TabHost with five
 * activity tabs, plus broadcast handling, background services, push registration and a first-run
 * data load. onCreate registers actionReceiver, builds the slide view and tabs, picks the start
 * tab or forwards a cached push, and starts two services. It then fills the menu from the
 * disease_sorts.txt asset, copies the bundled database when it cannot be opened, and runs a loader
 * thread that reports back through handler. The menu and sliding are enabled only while TabBingLi
 * is current, and picking a category saves its id under "sid" and broadcasts the change. Tab
 * badges are redrawn from AppState counters on resume and on ACTION_CHECKNEW.
 */
package com.telreza.basic.android;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.telreza.basic.android.activity.CommonHintActivity;
import com.telreza.basic.android.core.AppConfig;
import com.telreza.basic.android.apps.account.db.AccountDbConfig;
import com.telreza.basic.android.apps.bingli.adapter.DiseaseSortAdapter;
import com.telreza.basic.android.apps.bingli.activity.BingLiActivity;
import com.telreza.basic.android.apps.bingli.bean.DiseaseSort;
import com.telreza.basic.android.apps.bingli.parser.CaseParser;
import com.telreza.basic.android.apps.document.DocumentActivity;
import com.telreza.basic.android.apps.luntan.activity.LunTanActivity;
import com.telreza.basic.android.apps.yingyong.activity.YingYongActivity;
import com.telreza.basic.android.apps.yongyao.activity.YongYaoActivity;
import com.telreza.basic.android.bean.PushBean;
import com.telreza.basic.android.common.AppState;
import com.telreza.basic.android.common.UserSession;
import com.telreza.basic.android.push.PushReceiver;
import com.telreza.basic.android.service.CheckNewService;
import com.telreza.basic.android.service.CheckUpdateService;
import com.telreza.basic.android.util.ActivityTracker;
import com.telreza.basic.android.util.AppUtils;
import com.telreza.basic.android.util.AssetTextReader;
import com.telreza.basic.android.util.DataLoader;
import com.telreza.basic.android.util.PrefsHelper;
import com.telreza.basic.android.view.MySlidView;
import com.jky.struct2.util.DeviceUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class HomeTabActivity extends TabActivity implements AdapterView.OnItemClickListener, TabHost.OnTabChangeListener, TagAliasCallback {
    
    /**
     * Static so the static addTab helper can reach it; it is assigned in onCreate before the first
     * addTab call, so addTab must not run earlier.
     */
    public static TabHost tabHost = null;
    private View leftMenuView;
    private View tabHostView;
    MySlidView slideView;
    /**
     * Filled by createTabIndicator in tab creation order, so index 0 is TabBingLi, 2 is TabLunTan
     * and 4 is TabYingYong; updateTabBadges depends on that order.
     */
    private List<TextView> tabBadges = new ArrayList<TextView>(); // 角标
    /**
     * May be null; dispatchKeyEvent checks for null before reading its editing flag.
     */
    public static YongYaoActivity yongYaoActivity = null;
    private ListView leftMenuList;
    private DiseaseSortAdapter categoryAdapter;
    private List<DiseaseSort> categories = new ArrayList<DiseaseSort>();
    /**
     * Position of the checked entry in categories, which is also its ListView position;
     * onItemClick uses it to uncheck the old entry and actionReceiver uses it to scroll the menu.
     */
    private int selectedCategoryIndex = 0;
    private String selectedSid = "0";
    Dialog loadingDialog;
    String initKey = "";
    /**
     * Set by gotResult on failure and cleared by onResume, which then calls setPushAlias again;
     * volatile so that a write from a callback thread is seen by onResume.
     */
    private volatile boolean aliasRetryPending = false;
    
    private View createTabIndicator(int iconRid) {
        // Inflates one tab indicator and also appends its badge view to tabBadges, so calling this
        // out of tab order would shift the badge indices.
        View indicatorView = LayoutInflater.from(this).inflate(R.layout.home_tab_item_layout, null);
        ImageView icon = (ImageView) indicatorView.findViewById(R.id.home_tab_item_iv_icon);
        TextView tvBadge = (TextView) indicatorView.findViewById(R.id.home_tab_item_iv_new);
        tabBadges.add(tvBadge);
        icon.setImageResource(iconRid);
        return indicatorView;
    }
    
    /**
     * Parses the JSON into categories, puts a synthetic "all" entry with id "0" first, and checks
     * the entry whose id equals the saved "sid". Example: saved sid "12" matching the entry at
     * index 3 checks it and sets selectedCategoryIndex to 3. If the saved id matches nothing, no
     * entry is checked and the index keeps its previous value. If parsing throws, the trace is
     * printed and an empty list with no "all" entry is returned.
     */
    private List<DiseaseSort> loadCategories(final String str) {
        List<DiseaseSort> categories = new ArrayList<DiseaseSort>();
        try {
            CaseParser parser = CaseParser.getInstance();
            categories.addAll(parser.parseCategorys(str));
            selectedSid = PrefsHelper.getInstance(this.getApplicationContext()).getString("sid", "");
            
            // Inserted after parsing, so every parsed entry moves up one and the loop indices
            // below match ListView positions.
            DiseaseSort category = new DiseaseSort();
            category.id = "0";
            category.name = "全部诊疗病例";
            categories.add(0, category);
            
            // An empty sid, "0" or "index" all mean the synthetic entry is the selection.
            if (!"0".equals(selectedSid) && !"index".equals(selectedSid) && !TextUtils.isEmpty(selectedSid)) {
                for (int i = 0, size = categories.size(); i < size; i++) {
                    DiseaseSort c = categories.get(i);
                    if (selectedSid.equals(c.id)) {
                        c.checked = true;
                        selectedCategoryIndex = i;
                        break;
                    }
                }
            } else {
                category.checked = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return categories;
    }
    
    /**
     * Called only from the worker thread started in onCreate, so DataLoader runs off the main
     * thread.
     */
    private static void loadData() {
        new DataLoader().load();
    }
    
    private static void addTab(String tag, View indicator, Intent intent) {
        TabHost.TabSpec tabSpec = tabHost.newTabSpec(tag).setIndicator(indicator).setContent(intent);
        tabHost.addTab(tabSpec);
    }
    
    /**
     * Registered in onCreate and unregistered in onDestroy. It opens the menu scrolled to the
     * current category, refreshes badges, or switches to TabYingYong, depending on the action.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.telreza.basic.android.intent.ACTION_CASE_OPEN_CATEGORY_LIST".equals(action)) {
                leftMenuList.smoothScrollToPosition(selectedCategoryIndex);
                slideView.toggle();
            } else if ("com.telreza.basic.android.intent.ACTION_CHECKNEW".equals(action)) {// 角标
                updateTabBadges();
            } else if ("com.telreza.basic.android.intent.ACTION_TAB_CHANGE".equals(action)) {
                tabHost.setCurrentTabByTag("TabYingYong");
            }
        }
    };
    
    /**
     * Badge 0 follows newCount and badge 2 follows unreadNoticeCount. Badge 4 shows when any of
     * appsNewCount, unreadNoticeCount or otherNewCount is above zero, so one unread notice lights
     * both badge 2 and badge 4. All five indicators must already exist, because index 4 is read.
     */
    final void updateTabBadges() {
        if (AppState.newCount > 0) {
            tabBadges.get(0).setVisibility(View.VISIBLE);
        } else {
            tabBadges.get(0).setVisibility(View.GONE);
        }
        if (AppState.unreadNoticeCount > 0) {
            tabBadges.get(2).setVisibility(View.VISIBLE);
        } else {
            tabBadges.get(2).setVisibility(View.GONE);
        }
        if (AppState.appsNewCount > 0 || AppState.unreadNoticeCount > 0 || AppState.otherNewCount > 0) {
            tabBadges.get(4).setVisibility(View.VISIBLE);
        } else {
            tabBadges.get(4).setVisibility(View.GONE);
        }
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean flag = true;
        // Only the first Back press-down is handled here; repeats, key-ups and other keys go to
        // the superclass. A handled press returns true and is not passed on.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            // Order of precedence: first close the search bar of the YongYao tab while it is
            // editing, then close the slide menu on TabBingLi when it reports state 1, and
            // otherwise ask to quit.
            if ("TabYongYao".equals(tabHost.getCurrentTabTag()) && yongYaoActivity != null && yongYaoActivity.editing) {
                yongYaoActivity.fadeSearchBar(0);
                yongYaoActivity.editing = false;
                
            } else if ("TabBingLi".equals(tabHost.getCurrentTabTag()) && slideView.getState() == 1) {
                
                slideView.close();
            } else {
                Intent intent = new Intent(this, CommonHintActivity.class);
                intent.putExtra("hints", "确定退出程序?");
                // Request code 0 is what onActivityResult checks to run the exit sequence.
                startActivityForResult(intent, 0);
            }
        } else {
            flag = super.dispatchKeyEvent(event);
        }
        return flag;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /************** 注册广播接收器 *****************/
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.telreza.basic.android.intent.ACTION_CASE_OPEN_CATEGORY_LIST");
        intentFilter.addAction("com.telreza.basic.android.intent.ACTION_CHECKNEW");
        intentFilter.addAction("com.telreza.basic.android.intent.ACTION_TAB_CHANGE");
        // Registered on the main thread, so its callbacks cannot run before onCreate returns and
        // the views they touch are assigned by then.
        registerReceiver(actionReceiver, intentFilter);
        /***************** 获取手机分辩率 *********************/
        DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        
        // Set on MySlidView before the instance below is constructed.
        MySlidView.screenWidth = dm.widthPixels;
        MySlidView.screenHeight = dm.heightPixels;
        MySlidView.density = dm.density;
        
        /***************** 新建一个MySlidView对象 **********************/
        slideView = new MySlidView(this);
        
        /********* 加载布局 ***********/
        leftMenuView = getLayoutInflater().inflate(R.layout.view_hometab_leftmenu_layout, null);
        tabHostView = getLayoutInflater().inflate(R.layout.view_hometab_tabhost_layout, null);
        
        // 添加内容//
        slideView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        slideView.setLeftView(leftMenuView);
        slideView.setContentView(tabHostView);
        // getTabHost below looks inside the current content view, so the tab host layout has to be
        // set first.
        setContentView(slideView);
        // 初始化Tab//
        tabHost = getTabHost();
        
        Intent tabBingLiIntent = new Intent(this, BingLiActivity.class);
        Intent tabDocumentIntent = new Intent(this, DocumentActivity.class);
        Intent tabLunTanIntent = new Intent(this, LunTanActivity.class);
        Intent tabYongYaoIntent = new Intent(this, YongYaoActivity.class);
        Intent tabYinYongIntent = new Intent(this, YingYongActivity.class);
        
        // The order of these five calls fixes the badge indices 0 to 4 used by updateTabBadges.
        addTab("TabBingLi", createTabIndicator(R.drawable.selector_tab_home), tabBingLiIntent); // 加载诊疗界面
        addTab("TabDocument", createTabIndicator(R.drawable.selector_tab_document), tabDocumentIntent);// 加载资讯界面
        addTab("TabLunTan", createTabIndicator(R.drawable.selector_tab_luntan), tabLunTanIntent); // 加载论坛界面
        addTab("TabYongYao", createTabIndicator(R.drawable.selector_tab_medicate), tabYongYaoIntent); // 加载用药界面
        addTab("TabYingYong", createTabIndicator(R.drawable.selector_tab_apps), tabYinYongIntent); // 加载应用界面
        
        // Set after the tabs exist, so the implicit selection of the first tab during addTab is
        // not reported, while the setCurrentTabByTag calls below are.
        tabHost.setOnTabChangedListener(this);
        
        leftMenuList = (ListView) findViewById(R.id.view_hometab_leftmenu_lv_content);
        leftMenuList.setOnItemClickListener(this);
        leftMenuList.setSelector(R.drawable.bg_listitem_selected);
        
        // The extra defaults to 0; the push path is taken only when it equals
        // PushReceiver.startType.
        int pushAction = getIntent().getIntExtra("startType", 0);
        // 从推送通知启动
        if (PushReceiver.startType == pushAction) {
            // The cached bean is removed after use so a later launch does not open it again. This
            // branch does not call setCurrentTabByTag itself.
            PushBean pushBean = (PushBean) AppState.DataCache.get("pushBean");
            if (pushBean != null) {
                PushReceiver.saveTabForPush(getApplicationContext(), pushBean);
                Intent pIntent = PushReceiver.buildPushIntent(getApplicationContext(), pushBean);
                startActivity(pIntent);
                AppState.DataCache.remove("pushBean");
            } else {
                tabHost.setCurrentTabByTag("TabLunTan");
            }
        } else {
            tabHost.setCurrentTabByTag("TabLunTan");
        }
        
        startService(new Intent(HomeTabActivity.this, CheckUpdateService.class)); // 启动软件更新服务
        startService(new Intent(HomeTabActivity.this, CheckNewService.class)); // 启动动定时拉取最新信息
        
        // 加载新的科室数据
        String jsonStr = AssetTextReader.readText(getResources(), "disease_sorts.txt");
        // With an empty asset, categories stays the empty list from its initializer and the menu
        // shows no entries.
        if (!TextUtils.isEmpty(jsonStr)) {
            categories = loadCategories(jsonStr);
        }
        
        categoryAdapter = new DiseaseSortAdapter(this, categories);
        leftMenuList.setAdapter(categoryAdapter); // 设置ListView Adapter
        
        /***************** 拷贝省份数据库 *******************/
        if (!isDatabaseReady()) {
            copyProvinceDb();
        }
        
        /*********** Push **********/
        try {
            // Both preferences default to 1, so push and the sound builder are on unless a
            // different value has been stored.
            int pushFlag = PrefsHelper.getInstance(this).getInt("openPush", 1);
            if (pushFlag == 1) {
                JPushInterface.init(getApplicationContext());
                setPushAlias();
                int sVoice = PrefsHelper.getInstance(this).getInt("openSound", 1);
                if (sVoice == 1) {
                    BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(this);
                    builder.notificationFlags = Notification.FLAG_AUTO_CANCEL; // 点击后自动清除
                    builder.notificationDefaults = Notification.DEFAULT_SOUND; // 设置为默认的声音
                    // Registers the builder under id 1, and only when sound is enabled.
                    JPushInterface.setPushNotificationBuilder(1, builder);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // The key includes the user id, so the first-run load happens once per account.
        initKey = "sp_key_inited_downloaddata_" + UserSession.getUid(getApplicationContext());
        // The flag is written only after loadData returns, so a load cut off part way is retried
        // on the next launch.
        if (!PrefsHelper.getInstance(getApplicationContext()).getBoolean(initKey, false)) {
            View loadingDialogView = LayoutInflater.from(HomeTabActivity.this).inflate(R.layout.dialog_for_loading_layout, null);
            TextView loadingTextView = (TextView) loadingDialogView.findViewById(R.id.dialog_for_loading_text);
            loadingTextView.setText(R.string.wait);
            Dialog dialog = new Dialog(HomeTabActivity.this, R.style.CustomDialog);
            dialog.setContentView(loadingDialogView);
            // Not cancelable, so the dialog stays until handler receives message 0.
            dialog.setCancelable(false);
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            loadingDialog = dialog;
            if (loadingDialog != null) {
                loadingDialog.show();
            }
            // Sequence: load data, persist the flag, then post message 0 so the dialog is
            // dismissed on the main thread.
            new Thread() {
                
                @Override
                public void run() {
                    loadData();
                    PrefsHelper.getInstance(getApplicationContext()).putBoolean(initKey, true);
                    handler.sendEmptyMessage(0);
                }
            }.start();
        }
    }
    
    /**
     * Created with the activity on the main thread, so handleMessage runs there; only what == 0
     * does anything.
     */
    Handler handler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: // 数据初始化完成，关闭加载框
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    
    private void setPushAlias() {
        // The alias is the device id. Tags are a fixed app tag and the same text plus the version
        // code, for example version code 42 gives "app_zlzs_android_version42". The outcome
        // arrives in gotResult.
        Set<String> sets = new LinkedHashSet<String>();
        sets.add("app_zlzs_android");
        sets.add("app_zlzs_android_version" + AppUtils.getVersionCode(getPackageName(), getApplicationContext()));
        JPushInterface.setAliasAndTags(getApplicationContext(), DeviceUtils.getDeviceId(getApplicationContext()), sets, this);
    }
    
    /**
     * Returns true only when openDatabase at AccountDbConfig.dbPath succeeds read-write. Any
     * exception, such as a missing file, is swallowed and gives false.
     */
    private static boolean isDatabaseReady() {
        boolean flag = false;
        try {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(AccountDbConfig.dbPath, null, SQLiteDatabase.OPEN_READWRITE);
            if (db != null) {
                db.close();
            }
            flag = (db != null);
        } catch (Exception e) {
        }
        return flag;
    }
    
    /**
     * Creates AppUtils.dbDir if it is missing, then copies the province_city.db asset to
     * AccountDbConfig.dbPath in 4 KB chunks. Any exception is printed and the method returns
     * normally.
     */
    private void copyProvinceDb() {
        FileOutputStream fos = null;
        InputStream ios = null;
        try {
            String open = AccountDbConfig.dbPath;
            File file = new File(AppUtils.dbDir);
            if (!file.exists()) {
                file.mkdirs();
            }
            fos = new FileOutputStream(open);
            ios = getAssets().open("province_city.db");
            int length = -1;
            byte[] buffer = new byte[1024 * 4];
            // read returns -1 at end of stream; the loop also stops on a zero-length read.
            while ((length = ios.read(buffer)) > 0) {
                fos.write(buffer, 0, length);
            }
            fos.flush();
            if (ios != null) {
                ios.close();
            }
            if (fos != null) {
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the exit prompt from dispatchKeyEvent uses request code 0. A result other than
        // RESULT_OK leaves the app running.
        if (resultCode == RESULT_OK && requestCode == 0) {
            // Broadcasts the exit action, finishes, cancels notification id 1 and calls exitApp,
            // all before the process is ended below.
            sendBroadcast(new Intent("com.telreza.basic.android.intent.ACTION_EXIT_APP"));
            finish();
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.cancel(1);
            AppConfig.getInstance().exitApp();
            System.exit(0);
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        if (actionReceiver != null) {
            unregisterReceiver(actionReceiver);
        }
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Indexes categories directly because the adapter was built on the same list. Clicking the
        // already checked entry unchecks and rechecks it, with the same end state.
        DiseaseSort category = categories.get(position);
        categories.get(selectedCategoryIndex).checked = false;
        category.checked = true;
        // Saved under "sid", which loadCategories reads on the next launch to restore the
        // selection.
        PrefsHelper.getInstance(getApplicationContext()).putString("sid", category.id);
        selectedCategoryIndex = position;
        categoryAdapter.notifyDataSetChanged();
        slideView.close();
        sendBroadcast(new Intent("com.telreza.basic.android.intent.ACTION_CASE_CATEGORY_CHANGED"));
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(getApplicationContext());
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Badges are refreshed on every resume, because counters may change while another screen
        // is in front.
        updateTabBadges();
        MobclickAgent.onResume(getApplicationContext());
        ActivityTracker.onResume(this);
        // Retries the push alias at most once per resume after a failure reported by gotResult.
        if (aliasRetryPending) {
            aliasRetryPending = false;
            setPushAlias();
        }
    }
    
    @Override
    public void onTabChanged(String tabId) {
        // Sliding and the left menu belong only to TabBingLi. The menu is made INVISIBLE rather
        // than GONE on the other tabs.
        slideView.setSlidingEnabled("TabBingLi".equals(tabId));
        leftMenuView.setVisibility("TabBingLi".equals(tabId) ? View.VISIBLE : View.INVISIBLE);
        // Each known tab tag logs its own MobclickAgent event; unknown or empty tags log nothing.
        if (!TextUtils.isEmpty(tabId)) {
            if (tabId.equals("TabBingLi")) {
                MobclickAgent.onEvent(getApplicationContext(), "v6_tab_bing_li"); // 记录事件发生次数。
            } else if (tabId.equals("TabDocument")) {
                MobclickAgent.onEvent(getApplicationContext(), "v6_tab_zi_xun");
            } else if (tabId.equals("TabLunTan")) {
                MobclickAgent.onEvent(getApplicationContext(), "v6_tab_lun_tan");
            } else if (tabId.equals("TabYongYao")) {
                MobclickAgent.onEvent(getApplicationContext(), "v6_tab_yong_yao");
            } else if (tabId.equals("TabYingYong")) {
                MobclickAgent.onEvent(getApplicationContext(), "v6_tab_ying_yong");
            }
        }
    }
    
    @Override
    public void gotResult(int responseCode, String alias, Set<String> tag) {
        // Code 0 means success. On any other code the call is retried once the next time this
        // screen resumes.
        switch (responseCode) {
            case 0:
                StringBuilder sb = new StringBuilder();
                sb.append("Set tag and alias success");
                sb.append(", alias = ").append(alias).append("; tags = ").append(tag);
                break;
            default:
                sb = new StringBuilder();
                sb.append("Failed with errorCode = ").append(responseCode);
                sb.append(" ").append(alias).append("; tags = ").append(tag);
                aliasRetryPending = true; // 失败后重新设置
                break;
        }
    }
    
}
