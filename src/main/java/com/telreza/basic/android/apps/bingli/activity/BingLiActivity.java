/*
 * Shows a paged, pull-to-refresh list of cases sorted by the stored "sid" value, with keyword
 * search, a category broadcast and case creation reached from the title bar. On create, a
 * background thread reads the cached first page from preferences and posts it to a main-thread
 * Handler. If there is no cache, the first page is loaded; if the cache fills the list, it is
 * shown and a refresh is sent. onDataLoaded chooses the request by mode (0 first page, 1 next
 * page, 2 refresh), and onResponseSuccess routes request codes 0, 1 and 2 to onShowMessage,
 * onLoadEmpty and onRefreshMessage. cases, caseCount, currentPage and hasMore are shared by these
 * paths, and a refresh broadcast resets them through reloadCases.
 */
package com.telreza.basic.android.apps.bingli.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telreza.basic.android.BaseZlzsRefreshListActivity;
import com.telreza.basic.android.R;
import com.telreza.basic.android.apps.bingli.adapter.CaseAdapter;
import com.telreza.basic.android.apps.bingli.bean.CaseItem;
import com.telreza.basic.android.apps.bingli.parser.CaseParser;
import com.telreza.basic.android.common.AppState;
import com.telreza.basic.android.util.ActivityUtils;
import com.telreza.basic.android.util.HideViewListener;
import com.telreza.basic.android.util.MoreMenuPopup;
import com.telreza.basic.android.util.PrefsHelper;
import com.telreza.basic.android.view.pulltorefresh.PullToRefreshListView;
import com.jky.struct2.image.ImageLoader;
import com.jky.struct2.image.ImageLoaderManager;
import com.jky.struct2.http.core.HttpParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class BingLiActivity extends BaseZlzsRefreshListActivity {

    private EditText keywordEdit;
    private Button searchButton;
    private InputMethodManager inputMethodManager;
    private Intent checkNewIntent;
    private ImageLoader imageLoader;

    CaseAdapter caseAdapter;
    /**
     * Backing list of caseAdapter; every update changes it in place and then notifies the adapter,
     * so the adapter keeps the same list instance.
     */
    ArrayList<CaseItem> cases;
    /**
     * Preferences key under which the raw JSON of the first page is cached by SaveCacheThread and
     * read back by LoadCacheThread.
     */
    private final String caseListKey = "case_list";
    TextView tipsView;
    String sortOrder = "0";
    /**
     * Kept equal to cases.size() after each fill; the scroll threshold, the item-click bound and
     * the cache-refresh decision read it.
     */
    int caseCount = 0;
    private AlphaAnimation tipsAnimation;

    /**
     * 重置分页并按当前排序重新加载列表
     */
    void reloadCases() {
        // The sort value is read again from the "sid" preference on every reload, so a category
        // change saved there takes effect with the next request.
        sortOrder = PrefsHelper.getInstance(getApplicationContext()).getString("sid", "0");
        hasMore = false;
        currentPage = 1;
        cases.clear();
        caseCount = 0;
        if (caseAdapter != null) {
            caseAdapter.notifyDataSetChanged();
        }
        currentPage = 1;
        // Mode 0 goes through onLoadSuccess, which only sends if request slot 0 is not already
        // busy.
        onDataLoaded(0);
    }

    /**
     * 显示缓存的列表数据，解析失败时重新加载
     */
    void showCachedCases(String ret) {
        try {
            // Parses the cached JSON and, if it is not empty, replaces the list with it. Any
            // failure, such as malformed cache, falls back to requesting the first page.
            onRefreshComplete(refreshListView);
            CaseParser parser = CaseParser.getInstance();
            List<CaseItem> cachedCases = parser.parseList(ret);
            if (cachedCases.size() != 0) {
                cases.clear();
                cases.addAll(cachedCases);
                caseCount = cases.size();
                caseAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
            onDataLoaded(0);
        }
    }

    private void saveMaxId(CaseItem caseItem) {
        try {
            PrefsHelper pref = PrefsHelper
                    .getInstance(getApplicationContext());
            pref.putString("maxid",
                    caseItem.id);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    private void showNewCaseTips(List<CaseItem> newCases) {
        // Counts how many incoming cases are newer than the current top case, then clears the list
        // so the caller's addAll replaces it. The scan goes from the end and stops at the first id
        // greater than the old top id. Example: old top 100, new ids [105, 103, 100, 98]; 98 and
        // 100 fail, 103 at index 1 passes, so newCount is 2. Ids must parse as ints; a
        // NumberFormatException reaches the callers' catch blocks.
        if (this.caseCount > 0 && newCases.size() > 0) {
            CaseItem oldCase = cases.get(0);
            int newCount = 0;
            for (int i = newCases.size() - 1; i >= 0; i--) {
                if (Integer.parseInt(newCases.get(i).id) > Integer
                        .parseInt(oldCase.id)) {
                    newCount = i + 1;
                    break;
                }
            }
            showTips(getString(R.string.case_new_tips, newCount));
            this.cases.clear();
            caseAdapter.notifyDataSetChanged();
        }
    }

    private void cacheCases(final String last) {
        // Writes the page JSON on a separate thread so the preferences write does not block the
        // UI.
        new SaveCacheThread(this, last).start();
    }

    private void showTips(String tips) {
        tipsView.setVisibility(View.VISIBLE);
        tipsView.setText(tips);

        // The animation is created once and reused; its listener hides tipsView when the fade
        // ends.
        if (tipsAnimation == null) {
            tipsAnimation = ActivityUtils.createAlphaAnimation();
            tipsAnimation.setAnimationListener(new TipsAnimationListener(this));
        }
        tipsView.setAnimation(tipsAnimation);
        tipsAnimation.startNow();
    }

    private void showFooter() {
        // Sets the shared new-case counter to zero and broadcasts ACTION_CHECKNEW so listeners can
        // react to the reset.
        AppState.newCount = 0;
        sendBroadcast(checkNewIntent);
    }

    @Override
    public final void onNetworkError(int tag, int checkType) {
        hideLoading();
        switch (checkType) {
        case 0:
            // checkType 0: with no cases shown, the base class handles the error; with cases
            // already shown, only a toast appears.
            if (caseCount <= 0) {
                super.onNetworkError(tag, checkType);
            } else {
                showToast(R.string.net_connect_bad);
            }
            break;
        case 1:
            // checkType 1: takes back the page increment made in onLoadFailed, so the next attempt
            // asks for the same page again.
            if (currentPage > 0) {
                currentPage--;
            }
            setLoadState(2, -1);
            break;
        case 2:
            // checkType 2: ends the pull-to-refresh animation so the list does not stay in its
            // refreshing state.
            onRefreshComplete(refreshListView);
            showToast(R.string.net_connect_bad);
            break;
        default:
            break;
        }
    }

    /**
     * 加载数据
     */
    @Override
    public final void onDataLoaded(int loadMode, Object... params) {
        super.onDataLoaded(loadMode);
        switch (loadMode) {
        case 0:
            onLoadSuccess();
            break;
        case 1:
            onLoadFailed();
            break;
        case 2:
            // Slot 2 guards the refresh: while it is set, further refresh calls send nothing. It
            // always asks for page 1 with pageSize items.
            if (!loadingFlags[2]) {
                loadingFlags[2] = true;

                HttpParams httpParams = new HttpParams();
                httpParams.put("type", "sort");
                httpParams.put("sort", sortOrder);
                httpParams.put("page", "1");
                httpParams.put("limit", pageSize + "");
                httpRequest.send(
                        "http://app.example/zlzs/v6/case/list/",
                        httpParams, requestCallback,
                        2);
            }
            break;

        default:
            break;
        }
    }

    @Override
    protected final void onResponseSuccess(String result, int requestCode) {
        // Request codes match the modes of onDataLoaded: 0 first page, 1 next page, 2 refresh.
        switch (requestCode) {
        case 0:
            onShowMessage(result);
            break;
        case 1:
            onLoadEmpty(result);
            break;
        case 2:
            onRefreshMessage(result);
            break;

        default:
            break;
        }
    }

    @Override
    public final void onScroll2(AbsListView view, int firstVisibleItem,
            int visibleItemCount) {
        super.onScroll2(view, firstVisibleItem, visibleItemCount);

        // Triggers when the last visible row comes near the end of the list.
        if (firstVisibleItem + visibleItemCount >= (caseCount - 1)) {
            // When hasMore is true only the footer state is set; otherwise mode 1 requests the
            // next page.
            if (hasMore) {
                setLoadState(3, -1);
            } else {
                onDataLoaded(1);
            }
        }
    }

    @Override
    public final void onListItemClick(AdapterView<?> adapterView, View itemView,
            int position, long id) {
        // Positions at or past caseCount have no case behind them, so clicks there do nothing.
        if (position < caseCount) {
            Intent intent = new Intent(this, CaseDetailActivity.class);
            intent.putExtra("cid", cases.get(position).id);
            startActivity(intent);
            // The transition is applied to the parent activity, which hosts this screen.
            ActivityUtils.applyTransition(getParent());
        }
    }

    /**
     * 第一次打开页面加载数据
     */
    @Override
    public final void onLoadSuccess(Object... params) {
        super.onLoadSuccess();
        // Slot 0 guards the first-page request: the flag is set and the spinner shown before
        // sending, so repeated calls while it is busy are ignored.
        if (!loadingFlags[0]) {
            loadingFlags[0] = true;
            showLoading();

            HttpParams httpParams = new HttpParams();
            httpParams.put("type", "sort");
            httpParams.put("sort", sortOrder);
            httpParams.put("page", "1");
            httpParams.put("limit", pageSize + "");
            httpRequest.send(
                    "http://app.example/zlzs/v6/case/list/", httpParams,
                    requestCallback, 0);
        }
    }

    /**
     * 初始化view
     */
    @Override
    public final void onInitView() {
        super.onInitView();
        imageLoader = ImageLoaderManager
                .getInstance(getApplicationContext())
                .getLoader("img_small");
        // The list and its adapter are created here, and onLoadData later attaches this adapter to
        // the ListView, so this method must run first.
        cases = new ArrayList<CaseItem>();
        caseAdapter = new CaseAdapter(this, cases, imageLoader);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        checkNewIntent = new Intent("com.telreza.basic.android.intent.ACTION_CHECKNEW");
    }

    /**
     * 将JSON字符串转为List，添加到ListView adapter
     */
    @Override
    public final void onShowMessage(String ret) {
        super.onShowMessage(ret);
        try {
            hideLoading();
            onRefreshComplete(refreshListView);
            if (AppState.newCount > 0) {
                showFooter();
            }
            // Handles first-page and refresh replies the same way as onRefreshMessage. Parsed
            // items are appended after showNewCaseTips may have cleared the list; the raw JSON is
            // cached and the first item's id is saved as "maxid".
            CaseParser parser = CaseParser.getInstance();
            List<CaseItem> newCases = parser.parseList(ret);
            if (newCases.size() > 0) {
                showNewCaseTips(newCases);
                cases.addAll(newCases);
                caseCount = cases.size();
                caseAdapter.notifyDataSetChanged();
                // hasMore is true when the page held fewer than pageSize items. Example: pageSize
                // 20 and 12 items gives true and footer state 3; 20 items hides the footer.
                hasMore = newCases.size() < pageSize ? true : false;
                if (hasMore) {
                    setLoadState(3, -1);
                } else {
                    hideFooter();
                }
                caseAdapter.notifyDataSetChanged();
                cacheCases(ret);
                saveMaxId(newCases.get(0));
            } else {
                // An empty reply keeps the current list and shows the tip with a count of 0.
                showTips(getString(R.string.case_new_tips, 0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even after a parse error, so paging restarts from page 1 and the new-case counter
        // is reset.
        currentPage = 1;
        showFooter();
    }

    /**
     * 初始化数据
     */
    @Override
    public final void onInitData() {
        super.onInitData();
        titleText.setText(R.string.title_case);
        leftButton.setBackgroundResource(R.drawable.selector_btn_title_category);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setText(R.string.case_sort);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(R.string.upload_case);
    }

    /**
     * 处理加载更多返回的数据
     * 
     * @param ret
     */
    @Override
    public final void onLoadEmpty(String ret) {
        super.onLoadEmpty(ret);
        try {
            CaseParser parser = CaseParser.getInstance();
            List<CaseItem> newCases = parser.parseList(ret);
            if (newCases.size() > 0) {
                // When currentPage is 1 at the time this reply is handled, it is treated as a
                // fresh first page: the list is cleared, the JSON cached, "maxid" saved and the
                // counter reset before appending.
                if (currentPage == 1) {
                    cases.clear();
                    caseAdapter.notifyDataSetChanged();
                    cacheCases(ret);
                    saveMaxId(newCases.get(0));
                    showFooter();
                }
                cases.addAll(newCases);
                caseCount = cases.size();
                hasMore = newCases.size() < pageSize ? true : false;
                if (hasMore) {
                    setLoadState(3, -1);
                } else {
                    hideFooter();
                }
                caseAdapter.notifyDataSetChanged();
            } else {
                // An empty page does not change the list; only the footer is set to state 3.
                setLoadState(3, -1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showToast(R.string.data_maintaining);
            // If the JSON cannot be parsed, the page counter is moved back so the same page can be
            // requested again, and it never drops below 0.
            if (this.currentPage > 0) {
                currentPage--;
            }
        }
    }

    @Override
    public final void onRefreshData(Object... params) {
        super.onRefreshData();
        // Pull-to-refresh sends the refresh request (mode 2), whose reply goes to
        // onRefreshMessage.
        onDataLoaded(2);
    }

    /**
     * 获取ID，设置监听器,添加数据到list或view
     */
    @Override
    public final void onLoadData() {
        super.onLoadData();
        refreshListView = (PullToRefreshListView) findViewById(R.id.activity_case_list_refreshListView);
        setupRefreshList(refreshListView);
        // Needs caseAdapter from onInitView; the list has its divider removed and takes the shared
        // adapter.
        listView.setDivider(null);

        keywordEdit = (EditText) findViewById(R.id.view_search_etv_keywords);
        searchButton = (Button) findViewById(R.id.view_search_btn_search);
        tipsView = (TextView) findViewById(R.id.activity_case_list_tv_tips);

        keywordEdit.setHint(R.string.please_input_search_case_keywords);
        searchButton.setOnClickListener(this);
        listView.setAdapter(caseAdapter);
    }

    @Override
    public final void onRefreshMessage(String ret) {
        // Same handling as onShowMessage, for replies with request code 2.
        super.onRefreshMessage(ret);
        try {
            hideLoading();
            onRefreshComplete(this.refreshListView);
            if (AppState.newCount > 0) {
                showFooter();
            }
            CaseParser parser = CaseParser.getInstance();
            List<CaseItem> newCases = parser.parseList(ret);
            if (newCases.size() > 0) {
                showNewCaseTips(newCases);
                cases.addAll(newCases);
                caseCount = this.cases.size();
                caseAdapter.notifyDataSetChanged();
                hasMore = newCases.size() < pageSize ? true : false;
                if (hasMore) {
                    setLoadState(3, -1);
                } else {
                    hideFooter();
                }
                caseAdapter.notifyDataSetChanged();
                cacheCases(ret);
                saveMaxId(newCases.get(0));
            } else {
                showTips(getString(R.string.case_new_tips, 0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        currentPage = 1;
        showFooter();
    }

    /**
     * 加载下一页数据，分页参数页面加1
     */
    @Override
    public final void onLoadFailed(Object... objects) {
        super.onLoadFailed();
        if (!loadingFlags[1]) {
            // Slot 1 guards the next-page request. The page is advanced before sending. Example:
            // from currentPage 0, page 1 is asked for with 2 x pageSize items and currentPage
            // jumps to 2, which stands for the two pages covered; from 1 it asks for page 2 with
            // pageSize items.
            loadingFlags[1] = true;
            setLoadState(1, -1);
            currentPage++;

            HttpParams httpParams = new HttpParams();
            httpParams.put("type", "sort");
            httpParams.put("sort", sortOrder);
            httpParams.put("page", currentPage + "");
            if (currentPage == 1) {
                httpParams.put("limit", pageSize * 2 + "");
                currentPage++;
            } else {
                httpParams.put("limit", pageSize + "");
            }
            httpRequest.send(
                    "http://app.example/zlzs/v6/case/list/",
                    httpParams, requestCallback,
                    1);
        }
    }

    /**
     * 上拉刷新时加载更多数据
     */
    @Override
    public final void onLoadMore() {
        super.onLoadMore();
        // Loading more goes through mode 1, the same path as the scroll trigger.
        onDataLoaded(1);
    }

    /**
     * 各种点击事件的监听处理
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.net_error_btn:
            // The retry button on the network-error view asks for the first page again.
            onDataLoaded(0);
            break;
        case R.id.title_btn_left:
            sendBroadcast(new Intent(
                    "com.telreza.basic.android.intent.ACTION_CASE_OPEN_CATEGORY_LIST"));
            MobclickAgent.onEvent(getApplicationContext(), "v6_bing_li_classification");//冰狸分类点击量
            break;
        case R.id.title_btn_right:
            startActivity(new Intent(this, CaseCreateActivity.class));
            ActivityUtils.applyTransition(getParent());
            break;
        case R.id.view_search_btn_search:
            String keywords = keywordEdit.getText().toString();
            // Empty text and whitespace-only text show different toasts. A valid keyword is passed
            // untrimmed to CaseSearchActivity after the keyboard is hidden.
            if (TextUtils.isEmpty(keywords)) {
                showToast(R.string.please_input_search_case_keywords);
            } else {
                if (TextUtils.isEmpty(keywords.trim())) {
                    showToast(R.string.search_case_keywords_noaction);
                } else {
                    inputMethodManager.hideSoftInputFromWindow(
                            keywordEdit.getWindowToken(), 0);
                    Intent intent = new Intent(this, CaseSearchActivity.class);
                    intent.putExtra("keyword", keywords);
                    startActivity(intent);
                    ActivityUtils.applyTransition(getParent());
                }
            }
            break;
        default:
            break;
        }
    }

    /**
     * One receiver serves both refresh actions, and either one causes a full reload. It is
     * unregistered once in onDestroy, which removes both registrations.
     */
    BroadcastReceiver refreshReceiver = new RefreshReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        registerReceiver(refreshReceiver, new IntentFilter(
                "com.telreza.basic.android.intent.ACTION_REFRESH_CASELIST"));
        registerReceiver(refreshReceiver, new IntentFilter(
                "com.telreza.basic.android.intent.ACTION_CASE_CATEGORY_CHANGED"));

        inflateContent(R.layout.activity_case_list_layout);
        onLoadData();
        // The Handler is created on the main thread, so the cache result posted from
        // LoadCacheThread is handled on the UI thread.
        CacheHandler threadHandler = new CacheHandler(this);
        LoadCacheThread thread = new LoadCacheThread(this, threadHandler);
        thread.start();
    }

    @Override
    protected void onDestroy() {
        if (refreshReceiver != null) {
            unregisterReceiver(refreshReceiver);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Image loading is paused while this screen is not in front and resumed in onResume.
        imageLoader.pause();
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu key toggles the custom popup at the bottom of the screen; returning false keeps
        // the system options menu from showing.
        if (MoreMenuPopup.getInstance(getParent()).isShowing()) {
            MoreMenuPopup.getInstance(getParent()).dismiss();
        } else {
            MoreMenuPopup.getInstance(getParent()).showAtLocation(
                    findViewById(R.id.activity_menu_location), Gravity.BOTTOM,
                    0, 0);
        }
        return false;
    }

    @Override
    protected void onResume() {
        imageLoader.resume();
        super.onResume();
    }

    /**
     * 把第一页的数据存为缓存
     */
    static final class SaveCacheThread extends Thread {
        private final BingLiActivity activity;
        private final String data;

        SaveCacheThread(BingLiActivity activity, String data) {
            this.activity = activity;
            this.data = data;
        }

        @Override
        public void run() {
            // Overwrites the previous cache with the latest first-page JSON; this runs off the UI
            // thread.
            PrefsHelper.getInstance(activity.getApplicationContext()).putString(activity.caseListKey, data);
        }
    }

    /**
     * 读出缓存，交给 CacheHandler
     */
    static final class LoadCacheThread extends Thread {
        private final BingLiActivity activity;
        private final Handler handler;

        LoadCacheThread(BingLiActivity activity, Handler handler) {
            this.activity = activity;
            this.handler = handler;
        }

        @Override
        public void run() {
            // An absent entry comes back as "", which CacheHandler treats as no cache.
            String cached = PrefsHelper.getInstance(activity.getApplicationContext()).getString(activity.caseListKey, "");
            handler.obtainMessage(0, cached).sendToTarget();
        }
    }

    /**
     * 有缓存时先显示缓存再刷新（刷新时提示新病例数），没有时加载第一页
     */
    static final class CacheHandler extends Handler {
        private final BingLiActivity activity;

        CacheHandler(BingLiActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            String cached = (String) msg.obj;
            // With no cache, the first page is requested; otherwise the cache is shown first and a
            // refresh is sent only if the cache filled the list.
            if (TextUtils.isEmpty(cached)) {
                activity.onDataLoaded(0);
                return;
            }
            activity.showCachedCases(cached);
            if (activity.caseCount > 0) {
                activity.onDataLoaded(2);
            }
        }
    }

    /**
     * 病例分类改变或要求刷新时重新加载
     */
    static final class RefreshReceiver extends BroadcastReceiver {
        private final BingLiActivity activity;

        RefreshReceiver(BingLiActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Either registered action resets paging and the list and then reloads with the
            // current sort.
            activity.reloadCases();
        }
    }

    /**
     * 提示淡出后隐藏
     */
    static final class TipsAnimationListener extends HideViewListener {
        TipsAnimationListener(BingLiActivity activity) {
            // tipsView must already be bound, which holds because this listener is only created in
            // showTips.
            super(activity.tipsView);
        }
    }
}
