/*
 * Shows a paged news list. It loads the first page on create, appends later pages as the user
 * scrolls, reloads page 1 on pull-to-refresh, and falls back to a cached first page when the
 * initial load fails. onDataLoaded is the single dispatcher: id 0 goes through onLoadSuccess, 1
 * through onLoadFailed, and 2 sends a refresh. onResponseSuccess routes the matching responses to
 * onShowMessage, onLoadEmpty and onRefreshMessage. Each request is guarded by its loadingFlags
 * slot, and currentPage, itemCount and hasMore are shared across these steps. The subclasses here
 * supply createParams, showFooter and parseList, and set cacheKey in onInitView.
 */
package com.telreza.basic.android.apps.news.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;

import com.telreza.basic.android.R;
import com.telreza.basic.android.activity.SimpleRefreshListActivity;
import com.telreza.basic.android.apps.news.adapter.NewsAdapter;
import com.telreza.basic.android.apps.news.bean.NewsItemBean;
import com.telreza.basic.android.base.RequestError;
import com.telreza.basic.android.util.PrefsHelper;
import com.telreza.basic.android.view.pulltorefresh.PullToRefreshListView;
import com.jky.struct2.http.core.HttpParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class BaseNewsListActivity extends SimpleRefreshListActivity{
    /**
     * Backing list handed to the adapter in onInitView; later code changes it in place and then
     * calls notifyDataSetChanged.
     */
    protected List<NewsItemBean> newsItems;
    /**
     * Preferences key for the cached first page; while it is empty, saveCache stores nothing and a
     * failed first load shows the network error directly.
     */
    protected String cacheKey = "";
    protected NewsAdapter adapter;
    /**
     * Number of rows now in newsItems; onScroll2 compares against it, and the subclasses ignore
     * clicks at positions at or beyond it, such as a footer row.
     */
    protected int itemCount;

    @Override
    public final void onNetworkError(int requestId, int errorType) {
        // Type 0 resets currentPage. Type 1 steps it back by one but not below 0, e.g. from 3 to
        // 2, so the next onLoadFailed call asks for page 3 again. Type 2 only resets the footer
        // and warns.
        switch (errorType) {
            case 0:
                currentPage = 0;
                if (!TextUtils.isEmpty(cacheKey)) {
                    // fall back to the cached list when the first load fails
                    NetworkErrorCallback callback = new NetworkErrorCallback(this, requestId, errorType);
                    // The cache read runs off the main thread; CacheLoadThread hands the result to
                    // the callback on the UI thread.
                    CacheLoadThread cacheLoadThread = new CacheLoadThread(this, callback);
                    cacheLoadThread.start();
                } else {
                    // With no cache key there is nothing to fall back to, so the footer spinner is
                    // hidden and the superclass shows the error.
                    footerProgress.setVisibility(View.GONE);
                    super.onNetworkError(requestId, errorType);
                }
                break;
            case 1:
                if(currentPage>0){
                    currentPage--;
                }
                setLoadState(2, -1);
                break;
            case 2:
                resetFooter(footerProgress);
                showToast(R.string.net_connect_bad);
                break;
        }
    }

    /**
     * Stores the raw response text, not the parsed list, so a later cache read can go back through
     * onShowMessage and parseList unchanged; only first-page responses reach this method.
     */
    private void saveCache(final String data) {
        if (!TextUtils.isEmpty(cacheKey)) {
            CacheSaveThread cacheSaveThread = new CacheSaveThread(this, data);
            cacheSaveThread.start();
        }
    }

    @Override
    public final void onDataLoaded(int requestId, Object... params) {
        super.onDataLoaded(requestId, params);
        // Request ids: 0 is the first load, 1 the next page and 2 a pull-to-refresh of page 1; the
        // same numbers select the handler in onResponseSuccess.
        switch (requestId) {
            case 0:
                onLoadSuccess(params);
                break;
            case 1:
                onLoadFailed(params);
                break;
            case 2:
                // The refresh always asks for page 1 with limit pageSize, and nothing is sent
                // while loadingFlags[2] is set.
                if (!loadingFlags[2]) {
                    loadingFlags[2] = true;
                    HttpParams httpParams = createParams();
                    httpParams.put("limit", String.valueOf(pageSize));
                    httpParams.put("page", "1");
                    httpRequest.request(showFooter(), httpParams, requestCallback, 2);
                }
                break;

        }
    }

    @Override
    public final void onLoadSuccess(Object... params) {
        super.onLoadSuccess(params);
        if (!loadingFlags[0]) {
            loadingFlags[0] = true;
            showLoading();
            footerProgress.setVisibility(View.INVISIBLE);
            currentPage = 1;
            HttpParams httpParams = createParams();
            httpParams.put("limit", String.valueOf(pageSize));
            httpParams.put("page", String.valueOf(currentPage));
            httpRequest.request(showFooter(), httpParams, requestCallback, 0);
        }
    }

    @Override
    public final void onLoadMore() {
        onDataLoaded(1, new Object[0]);
    }

    @Override
    public final void onScroll2(AbsListView view, int firstVisibleItem, int visibleItemCount) {
        // Fires once the last visible row comes near the end of the loaded items. With itemCount
        // 20, that is row 19 or later.
        if (firstVisibleItem + visibleItemCount >= itemCount - 1) {
            // hasMore is true when the last response was shorter than pageSize; the footer then
            // switches to load state 3 instead of fetching, otherwise the next page is requested.
            if (hasMore) {
                setLoadState(3, -1);
            } else {
                onDataLoaded(1, new Object[0]);
            }
        }
    }

    @Override
    public final void onRefreshData(Object... params) {
        super.onRefreshData(params);
        onDataLoaded(2, new Object[0]);
    }

    @Override
    protected final void onResponseError(RequestError error, int requestId) {
        if (requestId == 2) {
            resetFooter(footerProgress);
        }
        super.onResponseError(error, requestId);
    }

    @Override
    protected final void onResponseSuccess(String data, int requestId) {
        super.onResponseSuccess(data, requestId);
        switch (requestId) {
            case 0:
                onShowMessage(data);
                break;
            case 1:
                onLoadEmpty(data);
                break;
            case 2:
                onRefreshMessage(data);
                break;
        }
    }

    @Override
    public final void onRefreshMessage(String data) {
        try {
            resetFooter(footerProgress);
            // parseList runs before clear, so a malformed refresh leaves the current rows in
            // place.
            List<NewsItemBean> items = parseList(data);
            newsItems.clear();
            itemCount = newsItems.size();
            adapter.notifyDataSetChanged();
            newsItems.addAll(items);
            itemCount = newsItems.size();
            adapter.notifyDataSetChanged();
            hasMore = itemCount < pageSize;
            currentPage = 1;
            saveCache(data);

        } catch (JSONException e) {
            e.printStackTrace();
            showToast(R.string.data_maintaining);
        }
    }

    @Override
    public final void onShowMessage(String data) {
        try {
            hideLoading();
            resetFooter(footerProgress);
            footerProgress.setVisibility(View.VISIBLE);
            List<NewsItemBean> items = parseList(data);
            newsItems.clear();
            adapter.notifyDataSetChanged();
            newsItems.addAll(items);
            itemCount = newsItems.size();
            // True when fewer than pageSize items arrived, e.g. 12 of 20; onScroll2 then stops
            // requesting more pages.
            hasMore = items.size() < pageSize;
            adapter.notifyDataSetChanged();
            saveCache(data);
        } catch (JSONException e) {
            e.printStackTrace();
            footerProgress.setVisibility(View.GONE);
            showToast(R.string.data_maintaining);
            exitApp();
        }
    }

    @Override
    public final void onLoadEmpty(String content) {
        try {
            List<NewsItemBean> items = parseList(content);
            if (currentPage == 1) {
                newsItems.clear();
                adapter.notifyDataSetChanged();
                saveCache(content);
            }
            newsItems.addAll(items);
            itemCount = newsItems.size();
            // Same rule as onShowMessage: true only when this page had fewer than pageSize items.
            hasMore = items.size() >= pageSize ? false : true;
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
            hideFooter();
            showToast(R.string.data_maintaining);
        }
    }

    @Override
    public final void onLoadFailed(Object... params) {
        super.onLoadFailed(params);
        if (!loadingFlags[1]) {
            loadingFlags[1] = true;
            setLoadState(1, -1);
            currentPage++;
            HttpParams httpParams = createParams();
            httpParams.put("limit", String.valueOf(pageSize));
            httpParams.put("page", String.valueOf(currentPage));
            httpRequest.request(showFooter(), httpParams, requestCallback, 1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first page is requested as soon as the activity is created.
        onDataLoaded(0, new Object[0]);
    }

    @Override
    public void onInitView() {
        super.onInitView();
        newsItems = new ArrayList<NewsItemBean>();
        adapter = new NewsAdapter(this, newsItems);
    }

    @Override
    protected final void setupRefreshList(PullToRefreshListView mPullRefreshListView) {
        super.setupRefreshList(mPullRefreshListView);
        mPullRefreshListView.setBackgroundResource(R.color.base_color);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setAdapter(adapter);
    }

    @Override
    public void onInitData() {
        super.onInitData();
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setBackgroundResource(R.drawable.selector_title_back);
        rightButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Base parameters for every list request; limit and page are added on top, so subclasses
     * return only their own filters.
     */
    protected HttpParams createParams() {
        return new HttpParams();
    }

    /**
     * Value passed as the first argument of each httpRequest.request call; the subclasses here
     * return their list address.
     */
    protected String showFooter() {
        return "";
    }

    /**
     * Turns a raw response into rows; a JSONException sends each caller to its own error toast.
     */
    protected List<NewsItemBean> parseList(String data) throws JSONException {
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.net_error_btn:
                onDataLoaded(0, new Object[0]);
                break;
            case R.id.title_btn_left:
                exitApp();
                break;
        }
    }

    /**
     * 首次加载失败时：有缓存就显示缓存的列表，否则显示网络错误
     */
    static final class NetworkErrorCallback {
        private final BaseNewsListActivity activity;
        /**
         * Holds the second constructor argument, which is handed to showNetError; the third
         * argument is not stored.
         */
        private final int errorStatus;

        /** requestId: the failed request (always the first load here) */
        NetworkErrorCallback(BaseNewsListActivity activity, int errorStatus, int requestId) {
            this.activity = activity;
            this.errorStatus = errorStatus;
        }

        /**
         * Non-empty cached text is shown as if it were a fresh first page. An empty string, the
         * default when nothing was saved under cacheKey, hides the footer and loading view and
         * shows the network error.
         */
        void onCacheLoaded(String data) {
            if (!TextUtils.isEmpty(data)) {
                activity.onShowMessage(data);
            } else {
                activity.footerProgress.setVisibility(View.GONE);
                activity.hideLoading();
                activity.showNetError(errorStatus);
            }
        }
    }

    /**
     * 在后台读出缓存的列表数据（键为 cacheKey），再回到主线程交给回调
     */
    static final class CacheLoadThread extends Thread {
        private final BaseNewsListActivity activity;
        private final NetworkErrorCallback callback;

        CacheLoadThread(BaseNewsListActivity activity, NetworkErrorCallback callback) {
            this.activity = activity;
            this.callback = callback;
        }

        @Override
        public void run() {
            final String cached = PrefsHelper.getInstance(activity.getApplicationContext()).getString(activity.cacheKey, "");
            // Views may only be touched on the UI thread, so the result is posted back with
            // runOnUiThread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onCacheLoaded(cached);
                }
            });
        }
    }

    /**
     * 在后台把第一页的数据存为缓存（键为 cacheKey），供下次打开时网络不通使用
     */
    static final class CacheSaveThread extends Thread {
        private final BaseNewsListActivity activity;
        private final String data;

        CacheSaveThread(BaseNewsListActivity activity, String data) {
            this.activity = activity;
            this.data = data;
        }

        @Override
        public void run() {
            // Each save overwrites the previous text stored under the same key.
            PrefsHelper.getInstance(activity.getApplicationContext()).putString(activity.cacheKey, data);
        }
    }
}
