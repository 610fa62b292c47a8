/*
 * Runs the exam-paper search screen. It fetches papers from the exam search endpoint and builds
 * one row view per paper, then stacks the rows either into the first pager page (the default load)
 * or into a pull-to-refresh result list (keyword, next-page and refresh loads). Rows and papers
 * share one index: focalTests, itemHolders and the view tags stay in step. Row buttons open a
 * paper, queue its download through AppConfig, or slide the row open for activation-code entry. A
 * timer polls the download queue to draw progress, and a broadcast receiver marks finished
 * downloads.
 */
package com.telreza.basic.android.apps.yikao.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telreza.basic.android.BaseZlzsRefreshListActivity;
import com.telreza.basic.android.R;
import com.telreza.basic.android.adapter.ViewPagerAdapter;
import com.telreza.basic.android.apps.account.more.MoreCancelActivity;
import com.telreza.basic.android.apps.yikao.adapter.ExamHistoryAdapter;
import com.telreza.basic.android.apps.yikao.bean.FocalTest;
import com.telreza.basic.android.apps.yikao.parser.ExamDataParser;
import com.telreza.basic.android.apps.yikao.util.UiTimerTask;
import com.telreza.basic.android.apps.yikao.view.ExamScrollListener;
import com.telreza.basic.android.apps.yikao.view.MyScrollView;
import com.telreza.basic.android.base.RequestError;
import com.telreza.basic.android.core.AppConfig;
import com.telreza.basic.android.download.model.DocumentRecord;
import com.telreza.basic.android.common.UserSession;
import com.telreza.basic.android.util.ActivityUtils;
import com.telreza.basic.android.util.AppUtils;
import com.telreza.basic.android.util.CountUtils;
import com.telreza.basic.android.util.DateUtils;
import com.telreza.basic.android.util.PrefsHelper;
import com.telreza.basic.android.view.pulltorefresh.PullRefreshCallback;
import com.telreza.basic.android.view.pulltorefresh.PullToRefreshBase;
import com.telreza.basic.android.view.pulltorefresh.PullToRefreshScrollView;
import com.jky.struct2.http.core.HttpParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;

import org.json.JSONException;

/**
 * 搜索界面
 *
 */
public class ExamSearchActivity extends BaseZlzsRefreshListActivity implements ViewPager.OnPageChangeListener, ExamScrollListener, PullRefreshCallback {


    /**默认加载**/
    private final int modeDefault =0;
    /**关键字搜索**/
    private final int modeKeyword =1;
    /**加载下一页*/
    private final int modePage =2;
    /**刷新搜索结果**/
    private final int modeRefresh =3;
    /**激活码验证**/
    private final int modeActiveCode=4;
    /**是否已无更多数据**/
    boolean hasMore3=false;


    /**
     * 条目视图缓存
     */
    List<ExamItemHolder> itemHolders=new ArrayList<ExamItemHolder>();

    /**
     * 模拟考试数据源
     */
    List<FocalTest> focalTests =new ArrayList<FocalTest>();
    /**
     * 搜索历史数据源
     */
    List<String> historyList=new ArrayList<String>();
    /**
     * 展开激活码输入框的条目索引
     */
    int selectedIndex=-1;
    /**
     * 激活码
     */
    private String activeCode;


    /**顶部选项卡**/
    private ViewPager viewPager ;
    /**移动的线条**/
    private ImageView moveLine ;
    /**选项卡1**/
    private TextView tabOne ;
    /**选项卡2**/
    private TextView tabTwo ;
	/**
	 * Besides user taps, ResultItemClickListener clicks this button from code to search again with
	 * a stored history keyword.
	 */
	private Button searchButton ;

    /**界面宽度**/
    private int screenWidth ;
    /**线条初始时距离左侧偏移量**/
    private int lineOffset ;
	/**下拉刷新自定义控件**/
	PullToRefreshScrollView pullRefreshScrollView;
    /**当前页码**/
    private int page;
    /**
     * 剪切板工具
     */
    private ClipboardManager clipboardManager;
    /**
     * 搜索文本框
     */
    EditText searchEditText;
    /**
     * 搜索布局
     */
    private LinearLayout searchLayout;
    /**
     * viewpager页索引1
     */
    private LinearLayout pager01Layout;
    /**
     * Viewpager页索引2
     */
    private LinearLayout historyLayout;
    /**
     * 搜索历史列表
     */
    private ListView historyListView;
    /**
     * 默认文本
     */
	private View emptyView;
    /**
     * 列表滚动视图
     */
	private ScrollView resultScrollView ;
    /**
     * 列表布局
     */
    private LinearLayout resultLayout;
    /**
     * 计时器
     */
    private Timer timer;

  	/**
  	 * 初始化标题栏
  	 */
    @Override
    public final void onInitData() {
        leftButton.setBackgroundResource(R.drawable.selector_title_back);
        titleText.setText(R.string.search);
        // INVISIBLE rather than GONE, so the button keeps its space in the title bar and the title
        // stays where it was.
        rightButton.setVisibility(View.INVISIBLE);
    }

    /**
     * 初始化视图
     */
    @Override
    public final void onLoadData() {
        // The whole search layout stays hidden until the first successful response, which sets it
        // back to VISIBLE in onResponseSuccess.
        findViewById(R.id.activity_yk_exam_search_layout).setVisibility(View.GONE);
        viewPager = (ViewPager) findViewById(R.id.activity_search_layout_vp);
        moveLine = (ImageView) findViewById(R.id.activity_search_layout_iv_move_line);
        tabOne = (TextView) findViewById(R.id.activity_search_layout_tv_01);
        tabTwo = (TextView) findViewById(R.id.activity_search_layout_tv_02);
        searchButton= (Button) findViewById(R.id.view_search_btn_search);
        searchEditText = (EditText) findViewById(R.id.view_search_etv_keywords);
        searchLayout = (LinearLayout)findViewById(R.id.activity_search_layout);
        pullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.activity_search_layout_sll);
        // Keyword, next-page and refresh results are stacked into this vertical layout, built in
        // code. Default results go to the first pager page instead.
        resultLayout = new LinearLayout(ExamSearchActivity.this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        resultLayout.setLayoutParams(layoutParams);
        resultLayout.setOrientation(LinearLayout.VERTICAL);

        // 初始化刷新控件
        pullRefreshScrollView.setPullRefreshCallback(this);
        // 设置上拉下拉都有效
        pullRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        // 设置下拉刷新响应
        pullRefreshScrollView.setOnPullDownListener(new PullDownRefreshListener(this));
        // 设置上拉刷新响应
        pullRefreshScrollView.setOnPullUpListener(new PullUpRefreshListener(this));
        // A ScrollView takes a single direct child, so resultLayout, added next, must be the only
        // view placed inside it.
        resultScrollView = (ScrollView) pullRefreshScrollView.getRefreshableView();
        /**添加搜索结果布局**/
        resultScrollView.addView(resultLayout);
        /**初始化点击事件**/
        tabOne.setOnClickListener(this);
        // The tab and search-button clicks go to this activity's onClick, which switches on the
        // view id.
        tabTwo.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        /**为Viewpager初始化视图**/
        ArrayList<View> views = new ArrayList<View>();
        // Pager page 0 lists the default results. Its scroll view reports scroll starts to
        // onScrollStart, which closes any row opened for code entry.
        View pager01View = LayoutInflater.from(getApplicationContext()).inflate(R.layout.activity_yk_exam_search_layout_pager_01, null);
        ((MyScrollView)pager01View.findViewById(R.id.actvity_search_layout_pager_01_sll)).setScrollListener(this);
        pager01Layout = (LinearLayout) pager01View.findViewById(R.id.actvity_search_layout_pager_01_ll);
        // Pager page 1 is built in code. loadHistory later places either this list or emptyView
        // inside historyLayout.
        historyListView=new ListView(getApplicationContext());
        AbsListView.LayoutParams layoutParams1 =new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.MATCH_PARENT);
        historyListView.setLayoutParams(layoutParams1);
        // Tapping a history entry copies its keyword into the search box and reruns the search.
        historyListView.setOnItemClickListener(new ResultItemClickListener(this));
        historyLayout=new LinearLayout(getApplicationContext());
        LinearLayout.LayoutParams linearLayout1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        historyLayout.setLayoutParams(linearLayout1);
        historyLayout.setGravity(Gravity.CENTER);
        historyLayout.setOrientation(LinearLayout.VERTICAL);
        emptyView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.view_default_empty_layout, null);
        // The empty view's text is replaced, so it reports that no search history exists.
        TextView textView = (TextView) emptyView.findViewById(R.id.view_defalut_empty_tv_no_data);
        textView.setText(R.string.yk_no_have_search_data);

        // Page order matters: index 0 is the result page and index 1 is the history page, matching
        // the indexes used by onClick, onPageSelected, loadHistory and updateTabColor.
        views.add(pager01View);
        views.add(historyLayout);
        historyListView.setBackgroundColor(getResources().getColor(R.color.white));

        viewPager.setAdapter(new ViewPagerAdapter(views));
        viewPager.setOnPageChangeListener(this);

        /**初始化滑动条索引**/
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        // The dimension is read in pixels. It is taken as the underline's width and used to centre
        // the underline under a tab.
        lineOffset = (int) getResources().getDimension(R.dimen.dimen_100dp);
        // Centres the line inside one half of the screen. For example, a 720 px screen and a 200
        // px dimension give (360 − 200) / 2 = 80 px.
        lineOffset = (screenWidth / 2 - lineOffset) / 2;

        // A dimension wider than half the screen would give a negative offset, so it is clamped to
        // the left edge.
        if (lineOffset <= 0) {
            lineOffset = 0;
        }
        // A 20 ms move with fillAfter leaves the underline parked at lineOffset under the first
        // tab. animateTab later starts its moves from this same point.
        Animation animation = new TranslateAnimation(0, lineOffset, 0, 0);
        animation.setFillAfter(true);
        animation.setDuration(20);
        moveLine.startAnimation(animation);
        updateTabColor(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.activity_yk_exam_search_layout);
        // Kept so that onActivityResult can copy the bought activation code when the user picks
        // the copy option.
        clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        /**初始化视图并加载默认数据**/
        onLoadData();
        // Request id 0 is modeDefault: the first default list of up to 10 papers, shown on pager
        // page 0.
        onDataLoaded(0);
        ProgressCallback myCallback = new ProgressCallback(this);
        ProgressTimerTask timerTask = new ProgressTimerTask(this, myCallback);
        // Timer(true) runs its task on a daemon thread. The task wraps ProgressCallback, which
        // reads the shared download queue and updates the matching rows.
        timer = new Timer(true);
        timer.schedule(timerTask, 1000L, 60); // 延时1000ms后执行，每60ms执行一次

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Failures are swallowed here, such as the IllegalArgumentException Android throws when
        // unregistering a receiver that is not registered. Clean-up then goes on without crashing
        // the destroy.
        try {
            if(downloadReceiver!=null){
                unregisterReceiver(downloadReceiver);
            }
            if(timer!=null){
                // Cancelling stops the 60 ms polling, so the callback no longer touches this
                // activity's views after it is destroyed.
                timer.cancel();
            }
            focalTests.clear();
            itemHolders.clear();
        } catch (Exception e) {
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered on every resume. onDestroy is where it gets unregistered.
        IntentFilter filter = new IntentFilter("com.telreza.basic.android.intent.ACTION_DB_DOWNLOAD_FINISH");//添加的action
        registerReceiver(downloadReceiver, filter);//注册
    }



   @Override
   public final void onScrollStart() {
        // Any scroll of page 0 closes a row that was slid open for activation-code input.
        resetSelected();

    }

    @Override
    public final void onPullStart() {
       // Starting a pull on the result list also closes an open row, so the slid row never moves
       // along with the refresh.
       resetSelected();
    }

    @Override
   protected final void exitApp() {
       super.exitApp();
       // The paper list and the row holders are emptied only after the base class has done its
       // exit work.
       focalTests.clear();
       itemHolders.clear();
   }

    @Override
    protected final void onResponseError(RequestError result, int requestId) {
        super.onResponseError(result, requestId);
        // After a failed request the result area is shown anyway. The refresh indicator is
        // completed, so the user can pull again to retry.
        searchLayout.setVisibility(View.GONE);
        resultScrollView.setVisibility(View.VISIBLE);
        pullRefreshScrollView.setVisibility(View.VISIBLE);
        updateScrollViewTime(pullRefreshScrollView);
        pullRefreshScrollView.onRefreshComplete();
    }

    /**
     * 网络数据回调
     */
    @Override
    public final void onResponseSuccess(String result, int requestId) {
        super.onResponseSuccess(result, requestId);
        // The pull indicator is completed for every request id before parsing, even if the
        // response turns out to be empty.
        pullRefreshScrollView.onRefreshComplete();
        findViewById(R.id.activity_yk_exam_search_layout).setVisibility(View.VISIBLE);
        switch (requestId) {
            case modeDefault:
                try {
                    ExamDataParser.getInstance();
                    // getInstance's return value is not kept; parsing goes through the static
                    // parseFocalTests.
                    List<FocalTest> list = ExamDataParser.parseFocalTests(result);
                    // An empty or null page leaves every list and view as it was.
                    if (list == null || list.size() == 0) {
                        return;
                    }
                    // New papers are appended. If 10 papers are already held and 10 arrive, rows
                    // 10 to 19 are built.
                    int start = focalTests.size();
                    int end = focalTests.size() + list.size();
                    focalTests.addAll(list);
                    addItemViews(start, end,pager01Layout);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case modeKeyword:
                pullRefreshScrollView.onRefreshComplete();
                // page is 0 only for a fresh keyword search, so the earlier results are dropped
                // and rows rebuilt. Paging keeps page above 0 and appends instead.
                if (page == 0 && focalTests.size() != 0) {
                    focalTests.clear();
                    itemHolders.clear();
                    resultLayout.removeAllViews();
                }
                try {
                    ExamDataParser.getInstance();

                    List<FocalTest> list = ExamDataParser.parseFocalTests(result);
                    if (list == null || list.size() == 0) {
                        return;
                    }
                    // 10 is the page size sent as limit. A shorter page, say 7 papers, sets
                    // hasMore3 so later pull-ups stop asking for more.
                    if (list.size() < 10) {
                        hasMore3=true;
                    } else {
                        hasMore3=false;
                    }
                    int start = focalTests.size();
                    int end = focalTests.size() + list.size();
                    focalTests.addAll(list);
                    addItemViews(start, end,resultLayout);
                    searchLayout.setVisibility(View.GONE);
                    resultScrollView.setVisibility(View.VISIBLE);
                    pullRefreshScrollView.setVisibility(View.VISIBLE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case modePage:
                pullRefreshScrollView.onRefreshComplete();
                try {
                    ExamDataParser.getInstance();

                    List<FocalTest> list = ExamDataParser.parseFocalTests(result);
                    if (list == null || list.size() == 0) {
                        return;
                    }
                    // Same end-of-data test as the keyword case, applied to each appended page.
                    if (list.size() < 10) {
                        hasMore3=true;
                    } else {
                        hasMore3=false;
                    }
                    int start = focalTests.size();
                    int end = focalTests.size() + list.size();
                    focalTests.addAll(list);
                    addItemViews(start, end,resultLayout);
                    searchLayout.setVisibility(View.GONE);
                    resultScrollView.setVisibility(View.VISIBLE);
                    pullRefreshScrollView.setVisibility(View.VISIBLE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                break;
            case modeRefresh:
                updateScrollViewTime(pullRefreshScrollView);
                try {
                    ExamDataParser.getInstance();
                    List<FocalTest> list = ExamDataParser.parseFocalTests(result);
                    if (list == null || list.size() == 0) {
                        return;
                    }
                    // The old results are cleared only after a non-empty parse, so an empty
                    // refresh leaves the current rows in place.
                    focalTests.clear();
                    itemHolders.clear();
                    resultLayout.removeAllViews();
                    if (list.size() < 10) {
                        hasMore3=true;
                    } else {
                        hasMore3=false;
                    }
                    int start = focalTests.size();
                    int end = focalTests.size() + list.size();
                    focalTests.addAll(list);
                    addItemViews(start, end,resultLayout);
                    searchLayout.setVisibility(View.GONE);
                    resultScrollView.setVisibility(View.VISIBLE);
                    pullRefreshScrollView.setVisibility(View.VISIBLE);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
               /**激活码验证结果**/
            case modeActiveCode:
                CountUtils.getInstance();
                // The validation response yields the paper's sort number. startDownload then
                // queues every listed paper with that sort.
                int sort = CountUtils.parseSort(result);
                startDownload(sort);
                break;
            default:
                break;
        }
    }

    /**
     * 网络请求错误提示
     */
    @Override
    public final void onNetworkError(int requestCode,int status) {
        super.onNetworkError(requestCode,status);
        // status 0 shows the network error view. status 1 does the same and also undoes the page
        // step, while 2 to 4 only show a toast.
        switch (status) {
            case 0:
                showNetError(requestCode);
                break;
            case 1:
                showNetError(requestCode);
                // modePage increments page before sending, so stepping back here makes the next
                // pull-up ask for the same page again.
                page--;
                break;
            case 2:
                int index=selectedIndex;
                showNetErrorToast(requestCode);
                break;
            case 3:
                 index=selectedIndex;
                showNetErrorToast(requestCode);
                break;
            case 4:
                 index=selectedIndex;
                showNetErrorToast(requestCode);
                break;
            default:
                break;
        }
    }

    /**
     * 页面返回结果处理
     */
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
       super.onActivityResult(requestCode, resultCode, data);
       // Cancelled or failed results are ignored for both request codes.
       if (RESULT_OK == resultCode) {
           switch (requestCode){

               // Request code 1 comes from startPay. The pay page returns the bought activation
               // code under "code".
               case  1:
                   if (data != null) {
                       activeCode = data.getStringExtra("code");
                       Intent intent = new Intent(ExamSearchActivity.this, MoreCancelActivity.class);
                       intent.putExtra("hints", getResources().getString(R.string.yk_buy_active_code_success));
                       intent.putExtra("ok", getResources().getString(R.string.yk_copy_active_code));
                       intent.putExtra("cancel", getResources().getString(R.string.yk_look_active_code));
                       intent.putExtra("gone", true);
                       intent.putExtra("type", "2");
                       // Shows the success dialog. Its answer comes back as request code 2 with
                       // "type" set to the option picked.
                       startActivityForResult(intent, 2);
                   }
                   break;
               case 2:
                   // type "0" copies the activation code kept from request 1, and type "1" opens
                   // the user's exam list with type 1.
                   String type = data.getStringExtra("type");
                   if("0".equals(type)){
                       clipboardManager.setText(activeCode);
                   }
                   if("1".equals(type)){
                       Intent intent = new Intent(getApplicationContext(),ExamMyExamActivity.class);
                       intent.putExtra("type",1);
                       startActivity(intent);
                   }
                   break;
           }
       }
   }
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.activity_search_layout_tv_01:
                // Each tab tap moves the underline, loads history if needed, recolours the tabs
                // and pages the pager. Swiping calls the same steps through onPageSelected.
                animateTab(R.id.activity_search_layout_tv_01);
                loadHistory(0);
                updateTabColor(0);
                viewPager.setCurrentItem(0);
                break;
            case R.id.activity_search_layout_tv_02:
                animateTab(R.id.activity_search_layout_tv_02);
                loadHistory(1);
                updateTabColor(1);
                viewPager.setCurrentItem(1);
                break;
            case R.id.title_btn_left:
                // Leaves the screen, empties the shared lists and plays the exit transition.
                finish();
                focalTests.clear();
                itemHolders.clear();
                ActivityUtils.playExitAnimation(ExamSearchActivity.this);
                break;
            case R.id.view_search_btn_search:
                // A blank or whitespace-only keyword shows a prompt and sends no request.
                if(TextUtils.isEmpty(searchEditText.getText().toString().trim())){
                    showToast(R.string.yk_pleasse_input_search);
                    return;
                }
                AppUtils.hideKeyboard(ExamSearchActivity.this);
                // Resetting page to 0 makes the keyword response clear the old results instead of
                // appending to them.
                page=0;
                onDataLoaded(modeKeyword,searchEditText.getText().toString().trim());
                /**保存搜索记录**/
                String keyword=searchEditText.getText().toString().trim();
                String history = PrefsHelper.getInstance(getApplicationContext()).getString("history_count","");
                // History is one string of keywords, each followed by "#". Searching "a" and then
                // "b" stores "a#b#". Repeats are kept, and a keyword containing "#" becomes
                // several entries when it is split.
                history=history+keyword+"#";
                PrefsHelper.getInstance(getApplicationContext()).putString("history_count",history);
                break;
            case R.id.net_error_btn:
                // Retry depends on what is on screen. While search results show, the current
                // keyword is refreshed; otherwise the default list is loaded again.
                if (searchLayout.getVisibility() == View.GONE && resultScrollView.getVisibility() == View.VISIBLE) {
                    onDataLoaded(modeRefresh,searchEditText.getText().toString().trim());
                }else {
                    onDataLoaded(modeDefault);
                }
                break;
            default:
                break;
        }
    }



    /**
     *
     * 网络数据请求加载
     */
    @Override
    public final void onDataLoaded(int requestId, Object... params) {
        super.onDataLoaded(requestId, params);
        switch (requestId) {
            case modeDefault:
                // Each mode constant doubles as an index into loadingFlags. A mode whose flag is
                // set sends nothing; this method only ever sets flags to true.
                if (!loadingFlags[modeDefault]) {
                    loadingFlags[modeDefault] = true;
                    showLoading();
                    HttpParams params1 = new HttpParams();
                    params1.put("limit", "10");
                    params1.put("uid", UserSession.userInfo.uid);
                    // The default load sends no keyword and no page, just a limit of 10 and the
                    // user id.
                    httpRequest.send("http://app.example/zlzs/v5/exam/search", params1, requestCallback, modeDefault);
                }
                break;
            case modeKeyword:
                // params[0] must be present: the keyword, possibly empty. An empty keyword is left
                // out of the request.
                String keyWord = params[0].toString();
                if (!loadingFlags[modeKeyword]) {
                    loadingFlags[modeKeyword] = true;
                    showLoading();
                    HttpParams params2 = new HttpParams();
                    if(!TextUtils.isEmpty(keyWord)){
                    params2.put("kw", keyWord);
                    }
                    params2.put("limit", "10");
                    params2.put("uid", UserSession.userInfo.uid);
                    httpRequest.send("http://app.example/zlzs/v5/exam/search", params2, requestCallback, modeKeyword);
                }
                break;
            case modePage:
                String keyWord2 = params[0].toString();
                if (!loadingFlags[modePage]) {//请求参数 page:当前页码 limit:每页记录条数
                    loadingFlags[modePage] = true;
                    showLoading();
                    // page is raised before sending. After a fresh search (page 0) the first
                    // pull-up asks for page 1, then 2, and so on.
                    page++;
                    HttpParams params3 = new HttpParams();
                    params3.put("page", page + "");
                    if(!TextUtils.isEmpty(keyWord2)){
                    params3.put("kw", keyWord2);
                    }
                    params3.put("limit", "10");
                    params3.put("uid", UserSession.userInfo.uid);
                    httpRequest.send("http://app.example/zlzs/v5/exam/search", params3, requestCallback, modePage);
                }

                break;
            case modeRefresh:
                String keyWord4 = params[0].toString();
                if (!loadingFlags[modeRefresh]) {//请求参数 page:当前页码 limit:每页记录条数
                    // A refresh always asks again for page 0 of the current keyword. Unlike the
                    // other modes, it does not call showLoading.
                    page=0;
                    loadingFlags[modeRefresh] = true;
                    HttpParams params5 = new HttpParams();
                    params5.put("page", page + "");
                    if(!TextUtils.isEmpty(keyWord4)){
                    params5.put("kw", keyWord4);
                    }
                    params5.put("limit", "10");
                    params5.put("uid", UserSession.userInfo.uid);
                    httpRequest.send("http://app.example/zlzs/v5/exam/search", params5, requestCallback, modeRefresh);
                }
                break;
            case modeActiveCode:
                // params[0] is the paper's sort number and params[1] is the typed code. Both are
                // sent as strings.
                String sort1=params[0].toString();
                String code=params[1].toString();
                if (!loadingFlags[modeActiveCode]) {
                    // Any row that is slid open is closed before the validation request is sent.
                    resetSelected();
                    loadingFlags[modeActiveCode] = true;
                    showLoading();
                    HttpParams params6 = new HttpParams();
                    params6.put("eid", sort1);
                    params6.put("actcode", code);
                    params6.put("uid", UserSession.userInfo.uid);
                    httpRequest.send("http://app.example/zlzs/v5/exam/valiedactcode", params6, requestCallback, modeActiveCode);
                }
                break;
            default:
                break;
        }
    }

    private void animateTab(int id) {
        Animation animation = null;
        switch (id) {
            case R.id.activity_search_layout_tv_01:
                // Moves the underline from the second tab back to the first. With the 720 px
                // example it slides from 440 px to 80 px.
                animation = new TranslateAnimation(screenWidth / 2 + lineOffset, lineOffset, 0, 0);
                break;
            case R.id.activity_search_layout_tv_02:
                // Moves the underline from the first tab to the second, by half the screen width.
                animation = new TranslateAnimation(lineOffset, screenWidth / 2 + lineOffset, 0, 0);
                break;
            default:
                break;
        }
        if (animation != null) {
            animation.setFillAfter(true);
            animation.setDuration(200);
            moveLine.startAnimation(animation);
        }
    }



    @Override
    public final void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public final void onPageScrollStateChanged(int arg0) {

    }
    @Override
    public final void onPageSelected(int arg0) {
        // Keeps the tabs and underline in step when the user swipes between pages instead of
        // tapping a tab.
        switch (arg0) {
            case 0:
                animateTab(R.id.activity_search_layout_tv_01);
                loadHistory(0);
                updateTabColor(0);
                break;
            case 1:
                animateTab(R.id.activity_search_layout_tv_02);
                loadHistory(1);
                updateTabColor(1);
                break;
            default:
                break;
        }

    }

    private void updateTabColor(int index) {
        // Only indexes 0 and 1 change colours; any other value leaves both tabs as they are.
        if (index==0) {
            tabOne.setTextColor(getResources().getColor(R.color.color_2172ae));
            tabTwo.setTextColor(getResources().getColor(R.color.color_333333));
        }else if(index==1){
            tabTwo.setTextColor(getResources().getColor(R.color.color_2172ae));
            tabOne.setTextColor(getResources().getColor(R.color.color_333333));
        }

    }

    /**
     * 添加条目视图到列表布局中
     * @param start
     * @param end
     */
	private void addItemViews(int start, int end, LinearLayout viewPagerLayout) {
		// start is inclusive and end exclusive, both indexes into focalTests. Each row is built
		// from focalTests.get(i).
		for (int i = start; i < end; i++) {
            ExamItemHolder examItemHolder = new ExamItemHolder(this);
			View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.adapter_yk_focal_test, null);
            examItemHolder.numLayout = (RelativeLayout) view.findViewById(R.id.adapter_focal_test_rl_num);
            examItemHolder.progressLayout = (RelativeLayout) view.findViewById(R.id.adapter_focal_test_rl_progress);
            examItemHolder.percentText = (TextView) view.findViewById(R.id.adapter_focal_test_tv_precent);
            examItemHolder.progressBar = (ProgressBar) view.findViewById(R.id.adapter_focal_test_progress_bar);
            examItemHolder.topLayout = (LinearLayout) view.findViewById(R.id.top_layout);

			examItemHolder.buyText = (TextView) view.findViewById(R.id.adapter_focal_test_tv_buy);
			examItemHolder.totalText = (TextView) view.findViewById(R.id.adapter_focal_test_tv_total);
			examItemHolder.peopleText = (TextView) view.findViewById(R.id.adapter_focal_test_tv_people);
			examItemHolder.examTitleText = (TextView) view.findViewById(R.id.adapter_focal_test_tv_title);
            examItemHolder.newBuyText = (TextView) view.findViewById(R.id.adapter_focal_test_tv_new_buy);
            examItemHolder.submitText = (TextView) view.findViewById(R.id.adapter_focal_test_tv_submit);

            examItemHolder.codeEdit = (EditText) view.findViewById(R.id.adapter_focal_test_et_code);

            // Each clickable part is tagged with i. The listeners read the tag to find the paper
            // in focalTests and the holder in itemHolders, so both lists must keep the same order.
            examItemHolder.buyText.setTag(i);
            examItemHolder.topLayout.setTag(i);
            examItemHolder.submitText.setTag(i);
            examItemHolder.newBuyText.setTag(i);

            SpannableString spannableString = new SpannableString("已有" + focalTests.get(i).join_num + "人次作答");
            // "已有" is two characters, so the colour span starts at 2 and covers join_num. For
            // join_num "123" it spans characters 2 to 5.
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_2173ae)), 2, 2 + focalTests.get(i).join_num.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			examItemHolder.totalText.setText("共" + focalTests.get(i).num + "题");
			examItemHolder.examTitleText.setText(focalTests.get(i).title);
			examItemHolder.peopleText.setText(spannableString);

            examItemHolder.progressBar.setProgress(focalTests.get(i).progress);
            // Padding values are raw pixels, not dp.
            examItemHolder.percentText.setPadding(18, 12, 18, 12);
            // A paper marked "1" shows 查看 only when AppUtils.hasLocalExam finds it on the device;
            // otherwise it shows 体验.
            if ("1".equals(focalTests.get(i).is_download)) {
                if(AppUtils.hasLocalExam(0,focalTests.get(i).sort)) {
                    examItemHolder.buyText.setText("查看");
                    examItemHolder.buyText.setBackgroundResource(R.drawable.selector_yk_btn_focal_test_look);
                    examItemHolder.buyText.setPadding(18, 12, 18, 12);
                }else{
                    examItemHolder.buyText.setText("体验");
                    examItemHolder.buyText.setBackgroundResource(R.drawable.selector_yk_btn_focal_test_price);
                    examItemHolder.buyText.setPadding(18, 12, 18, 12);
                }
            } else {
                try{
                    // A price above zero shows the price, and zero or less shows 体验. If the price
                    // is not numeric the exception is swallowed and the button keeps its layout
                    // default.
                    if (Float.valueOf(focalTests.get(i).price) > 0) {
                        examItemHolder.buyText.setBackgroundResource(R.drawable.selector_yk_btn_focal_test_price);
                        examItemHolder.buyText.setPadding(18, 12, 18, 12);
                        examItemHolder.buyText.setText("￥" + focalTests.get(i).price);
                    }else{
                        examItemHolder.buyText.setText("体验");
                        examItemHolder.buyText.setBackgroundResource(R.drawable.selector_yk_btn_focal_test_price);
                        examItemHolder.buyText.setPadding(18, 12, 18, 12);
                    }
                }catch (Exception e){
                }
            }

            // A paper already being downloaded shows the progress area in place of the question
            // count.
            if (focalTests.get(i).isDowning){
                examItemHolder.progressLayout.setVisibility(View.VISIBLE);
                examItemHolder.numLayout.setVisibility(View.GONE);
            }else {
                examItemHolder.progressLayout.setVisibility(View.GONE);
                examItemHolder.numLayout.setVisibility(View.VISIBLE);
            }
            examItemHolder.buyText.setOnClickListener(new PayClickListener(this));
            // Tapping the row's top area does the same as the button, through
            // DownloadClickListener.
            examItemHolder.topLayout.setOnClickListener(new DownloadClickListener(this));
            examItemHolder.submitText.setOnClickListener(new SubmitClickListener(this));
            examItemHolder.newBuyText.setOnClickListener(new NewBuyClickListener(this));
			// Adding the view and the holder together keeps view order, holder order and
			// focalTests order the same.
			viewPagerLayout.addView(view);
            itemHolders.add(examItemHolder);
		}
	}

    /**
     * 开始下载指定试卷
     */
    synchronized final void startDownload(int sort2) {
        // Every listed paper with a matching sort gets its own download record, and a sort not in
        // the list queues nothing.
        for (int i=0;i<focalTests.size();i++){
            if(sort2==focalTests.get(i).sort){
                downloadExam(sort2, UserSession.userInfo.uid, focalTests.get(i));
            }
        }

    }

    /**
     * 下载模拟考试
     *
     * @param sort 试卷编号
     * @param uid  用户ID
     */
    private synchronized void downloadExam(int sort, String uid, FocalTest item) {

        HttpParams params = new HttpParams();
        params.put("sort", String.valueOf(sort));
        params.put("uid", uid);

        // The download URL is the downexams endpoint with the sort and user id built into it.
        String downloadPath = httpRequest.buildUrl("http://app.example/zlzs/v5/exam/downexams", params);

        //执行下载
        DocumentRecord docRecord = new DocumentRecord();

        docRecord.sort = item.sort;
        docRecord.cateType = 0;
        // appType 4 is the value ProgressCallback filters on, so only these records drive the row
        // progress here.
        docRecord.appType = 4;
        // The key is "0_" plus the sort, and the file name adds ".zip". Sort 37 gives key "0_37"
        // and file "0_37.zip".
        docRecord.recordKey = "0_" + item.sort;
        docRecord.title = item.title;
        docRecord.displayName = item.title;
        docRecord.fileSize = 0l;
        // Stored in seconds, not milliseconds.
        docRecord.createTime = System.currentTimeMillis() / 1000;
        // The yyyyMMddHHmmss text has 14 digits, which fits in a long.
        docRecord.dateCode = Long.valueOf(DateUtils.format(System.currentTimeMillis(), "yyyyMMddHHmmss"));
        docRecord.saveDir = AppUtils.getDownloadDir();
        docRecord.fileName = docRecord.recordKey + ".zip";
        docRecord.downloadUrl = downloadPath;
        docRecord.downloadedSize = 0l;
        docRecord.percent = 0.0d;
        docRecord.remark = "";
        docRecord.localPath = "";
        // A waiting record makes ProgressCallback show 等待中 on the row until the download begins.
        docRecord.state = DocumentRecord.STATE_WAITING;
        AppConfig.getInstance().addDownload(docRecord);
    }

    /**
     * 打开购买页面
     */
    void startPay(int sort, String prices) {
        Intent intent = new Intent(this, ExamPayActivity.class);
        intent.putExtra("uid", UserSession.userInfo.uid);
        intent.putExtra("sort", sort);
        intent.putExtra("prices", prices);
        // Request code 1 links the pay result back to the first case in onActivityResult.
        startActivityForResult(intent, 1);
    }

    /**
     * 条目右滑展开激活码输入框
     */
    void slideOpen(View view) {
        // Slides the row right by 200dp to reveal the code box. resetSelected slides back by the
        // same distance.
        Animation animation = new TranslateAnimation(0, getResources().getDimension(R.dimen.dimen_200dp), 0, 0);
        animation.setDuration(300);
        animation.setAnimationListener(new ShowAnimationListener(this));
        view.startAnimation(animation);
        // fillAfter keeps the row in its slid position once the animation ends.
        // ShowAnimationListener then focuses the code box.
        animation.setFillAfter(true);
    }

    /**
     * 更新下载进度信息
     *
     * @param sort
     * @param percent
     * @param progress
     */
        synchronized void updateProgress(String sort, int percent, String progress) {
        int size = focalTests.size();
        for (int i = 0; i < size; i++) {
            FocalTest item = focalTests.get(i);
            // Sorts are compared as text, so the int sort 37 matches the string "37".
            if (sort.equals(item.sort + "")) {
                // The size check skips papers that have no row built yet.
                if(i< itemHolders.size()){
                    ExamItemHolder holder = itemHolders.get(i);
                    holder.numLayout.setVisibility(View.GONE);
                    holder.progressLayout.setVisibility(View.VISIBLE);
                    holder.progressBar.setProgress(percent);
                    holder.percentText.setText(progress);
                }
            }
        }
    }


    /**
     * 标记试卷已下载
     *
     * @param sort
     */
synchronized final void markDownloaded(int sort) {
        int size = focalTests.size();
        for (int i = 0; i < size; i++) {
            FocalTest item = focalTests.get(i);
            if (sort == item.sort) {
                // Marking is_download "1" lets later taps and rebuilt rows treat the paper as
                // downloaded.
                item.is_download = "1";
                ExamItemHolder holder = itemHolders.get(i);
                holder.numLayout.setVisibility(View.VISIBLE);
                holder.progressLayout.setVisibility(View.GONE);
                holder.buyText.setText("查看");
                holder.buyText.setBackgroundResource(R.drawable.selector_yk_btn_focal_test_look);
                holder.buyText.setPadding(18, 12, 18, 12);
                // Only the first paper with the sort is updated.
                break;
            }
        }
    }
    /**
     * 显示等待下载状态
     *
     * @param sort
     */
    synchronized void showWaiting(String sort) {
        int size = focalTests.size();
        for (int i = 0; i < size; i++) {
            FocalTest item = focalTests.get(i);
            // Shows 等待中 on every row whose paper has the given sort.
            if (sort.equals(item.sort+"")) {
                if(i< itemHolders.size()){
                    ExamItemHolder holder = itemHolders.get(i);
                    holder.numLayout.setVisibility(View.GONE);
                    holder.progressLayout.setVisibility(View.VISIBLE);
                    holder.percentText.setText("等待中");
                }

            }
        }


    }

    /*
    * 加载搜索历史布局
    */
    private void loadHistory(int position){
        switch (position){
            case 0 :
                break;
            case 1:
                // History is read only while historyList is empty. After the first load the cached
                // list stays, and later searches do not appear until the list is built again.
                if(historyList.size()==0){
                    String history = PrefsHelper.getInstance(getApplicationContext()).getString("history_count","");
                    List<String> list = new ArrayList<String>();
                    if(!TextUtils.isEmpty(history)){
                        // The trailing "#" leaves no empty entry, because split drops trailing
                        // empty strings: "a#b#" gives ["a", "b"].
                        String[] history_count=history.split("#");
                        for (int i=0;i<history_count.length;i++){
                            list.add(history_count[i]);
                        }
                    }
                    // Reversed so the newest keyword is listed first: ["a", "b"] becomes ["b",
                    // "a"].
                    Collections.reverse(list);
                    historyList=list;
                    // The old child is removed first, so the page holds either the list or the
                    // empty view, never both.
                    historyLayout.removeAllViews();
                    if(historyList!=null&&historyList.size()>0){
                        historyListView.setAdapter(new ExamHistoryAdapter(getApplicationContext(),historyList));
                        historyLayout.addView(historyListView);
                    }else {
                        historyLayout.addView(emptyView);
                    }

                }


                break;
        }

    }

    /**
     * 监听下载完成
     */
    private BroadcastReceiver downloadReceiver = new DownloadReceiver(this) ;


    public final void resetSelected() {

        // -1 means no row is open, so the call does nothing.
        if (selectedIndex!=-1&&itemHolders.get(selectedIndex)!=null) {
            final int index = selectedIndex;
            final View v=itemHolders.get(index).topLayout;
            // Plays the slide-open move in reverse, from 200dp back to 0. HideAnimationListener
            // then clears the animation so the row rests at its layout position.
            Animation animation = new TranslateAnimation(getResources().getDimension(R.dimen.dimen_200dp),0,0,0);
            animation.setDuration(200);

            animation.setAnimationListener(new HideAnimationListener(this, v));
            v.startAnimation(animation);
            animation.setFillAfter(true);
            // Hides the code box and re-enables the button and row, undoing what PayClickListener
            // disabled while the row was open.
            itemHolders.get(index).codeEdit.setVisibility(View.INVISIBLE);
            itemHolders.get(index).buyText.setEnabled(true);
            itemHolders.get(index).topLayout.setClickable(true);
            // Clearing the index lets the next button tap open a paper or a row instead of only
            // closing this one.
            selectedIndex=-1;
        }
    }


    /** 一条试卷的视图 */
    static final class ExamItemHolder {
        /**
         * The activity reference is stored, but addItemViews fills in every view field after the
         * holder is made.
         */
        final ExamSearchActivity activity;
        RelativeLayout numLayout;
        RelativeLayout progressLayout;
        TextView percentText;
        ProgressBar progressBar;
        LinearLayout topLayout;
        TextView buyText;
        TextView totalText;
        TextView peopleText;
        TextView examTitleText;
        TextView newBuyText;
        TextView submitText;
        EditText codeEdit;

        ExamItemHolder(ExamSearchActivity activity) {
            this.activity = activity;
        }
    }

    /**
     * 点试卷的按钮：已下载的打开答题(模拟考试进考试页面，其他进练习页面)；可下载的(已购买或免费)加入下载；
     * 未购买的收费试卷滑开激活码输入和购买按钮
     */
    static final class PayClickListener implements View.OnClickListener {
        private final ExamSearchActivity activity;

        PayClickListener(ExamSearchActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // The tag is the row index set in addItemViews.
            int index = (Integer) v.getTag();
            // While any row is open, a tap on any button only closes that row and does nothing
            // else.
            if (activity.selectedIndex != -1) {
                activity.resetSelected();
                return;
            }
            FocalTest item = activity.focalTests.get(index);
            // A paper already marked as downloading ignores taps, so it is not queued twice.
            if (item.isDowning) {
                return;
            }
            // When openPaper returns true, the tap has been handled by opening the paper.
            if (ExamFocalTestActivity.openPaper(activity, item)) {
                return;
            }
            if (ExamFocalTestActivity.downloadable(item)) {
                // The paper is marked as downloading before it is queued, so a second tap stops at
                // the isDowning check.
                item.isDowning = true;
                activity.startDownload(item.sort);
                activity.showWaiting(String.valueOf(item.sort));
                return;
            }
            ExamItemHolder holder = activity.itemHolders.get(index);
            // Otherwise the row slides open for code entry. The index is recorded so resetSelected
            // and ShowAnimationListener can find it.
            activity.selectedIndex = index;
            holder.codeEdit.setVisibility(View.VISIBLE);
            holder.buyText.setEnabled(false);
            holder.topLayout.setClickable(false);
            activity.slideOpen(holder.topLayout);
        }
    }

    /** 点试卷条目：有滑开的条目时先收回，否则同点按钮 */
    static final class DownloadClickListener implements View.OnClickListener {
        private final ExamSearchActivity activity;

        DownloadClickListener(ExamSearchActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // The top layout carries the same index tag, so the row tap follows exactly the
            // button's path.
            new PayClickListener(activity).onClick(v);
        }
    }

    /** 提交激活码：没有输入时提示，不发请求 */
    static final class SubmitClickListener implements View.OnClickListener {
        private final ExamSearchActivity activity;

        SubmitClickListener(ExamSearchActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            int index = (Integer) v.getTag();
            // Reads the code from the holder at the tagged index, trimmed of surrounding spaces.
            String code = activity.itemHolders.get(index).codeEdit.getText().toString().trim();
            if (code.length() == 0) {
                activity.showToast(R.string.yk_please_input_active_code);
                return;
            }
            // The sort number is boxed and turned into a string by onDataLoaded.
            activity.onDataLoaded(activity.modeActiveCode, activity.focalTests.get(index).sort, code);
        }
    }

    /** 购买：打开支付页面 */
    static final class NewBuyClickListener implements View.OnClickListener {
        private final ExamSearchActivity activity;

        NewBuyClickListener(ExamSearchActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            FocalTest item = activity.focalTests.get((Integer) v.getTag());
            // The open row is closed first, then the pay page opens with request code 1.
            activity.resetSelected();
            activity.startPay(item.sort, item.price);
        }
    }

    /** 条目滑开后，激活码输入框取得焦点 */
    static final class ShowAnimationListener implements Animation.AnimationListener {
        private final ExamSearchActivity activity;

        ShowAnimationListener(ExamSearchActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Focuses the code box only if a row is still open when the slide ends.
            if (activity.selectedIndex != -1) {
                activity.itemHolders.get(activity.selectedIndex).codeEdit.requestFocus();
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /** 条目收回后停在原位 */
    static final class HideAnimationListener implements Animation.AnimationListener {
        private final ExamSearchActivity activity;
        private final View view;

        HideAnimationListener(ExamSearchActivity activity, View view) {
            this.activity = activity;
            this.view = view;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Clearing the animation drops the fillAfter transform, so the row draws at its plain
            // layout position.
            view.clearAnimation();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /** 下拉：重新搜索第一页 */
    static final class PullDownRefreshListener implements PullToRefreshBase.OnPullDownListener {
        private final ExamSearchActivity activity;

        PullDownRefreshListener(ExamSearchActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPullDown() {
            // Refreshes with whatever keyword is in the search box now.
            activity.onDataLoaded(activity.modeRefresh, activity.searchEditText.getText().toString().trim());
        }
    }

    /** 上拉：取搜索结果的下一页，已没有更多时收起 */
    static final class PullUpRefreshListener implements PullToRefreshBase.OnPullUpListener {
        private final ExamSearchActivity activity;

        PullUpRefreshListener(ExamSearchActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPullUp() {
            // hasMore3 set means the last page was shorter than 10, so only the indicator is
            // completed and no request is sent.
            if (activity.hasMore3) {
                activity.pullRefreshScrollView.onRefreshComplete();
            } else {
                activity.onDataLoaded(activity.modePage, activity.searchEditText.getText().toString().trim());
            }
        }
    }

    /** 点一条搜索历史：用它再搜索 */
    static final class ResultItemClickListener implements AdapterView.OnItemClickListener {
        private final ExamSearchActivity activity;

        ResultItemClickListener(ExamSearchActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            activity.searchEditText.setText(activity.historyList.get(position));
            // Runs the full search path, so the reused keyword is also appended to the stored
            // history again.
            activity.searchButton.performClick();
        }
    }

    /** 试卷下载完：解出题库文件，按钮改为"查看" */
    static final class DownloadReceiver extends BroadcastReceiver {
        private final ExamSearchActivity activity;

        DownloadReceiver(ExamSearchActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // installPaper returns -1 when the broadcast matches no listed paper, and then no row
            // changes.
            int sort = ExamFocalTestActivity.installPaper(intent, activity.focalTests);
            if (sort != -1) {
                activity.markDownloaded(sort);
            }
        }
    }

    /** 显示下载队列里试卷的等待和进度 */
    static final class ProgressCallback implements Runnable {
        private final ExamSearchActivity activity;

        ProgressCallback(ExamSearchActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            for (DocumentRecord record : AppConfig.getInstance().getDownloadList()) {
                // Only records queued by downloadExam (appType 4) are shown.
                if (record.appType != 4) {
                    continue;
                }
                if (record.state == DocumentRecord.STATE_DOWNLOADING) {
                    // The percent is cut to an int: 42.7 becomes 42 and the text "42%". Every
                    // state other than downloading shows the waiting label.
                    activity.updateProgress(String.valueOf(record.sort), (int) record.percent, (int) record.percent + "%");
                } else {
                    activity.showWaiting(String.valueOf(record.sort));
                }
            }
        }
    }

    /** 计时线程定时把下载进度交给界面线程 */
    static final class ProgressTimerTask extends UiTimerTask {
        ProgressTimerTask(ExamSearchActivity activity, ProgressCallback callback) {
            // Hands the activity and the progress callback to UiTimerTask, which the timer created
            // in onCreate runs every 60 ms.
            super(activity, callback);
        }
    }
}
