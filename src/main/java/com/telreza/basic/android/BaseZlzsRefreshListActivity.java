/*
 * Adds pull-down refresh on top of the paged list. setupRefreshList takes the ListView out of a
 * PullToRefreshListView, sets pull-down mode with a refresh listener and a loading-text proxy,
 * then runs the usual list setup so footer paging still works. A pull down calls onRefreshData,
 * which subclasses override. onRefreshComplete or resetFooter then closes the header and stamps
 * the last-update time.
 */
package com.telreza.basic.android;

import android.view.View;
import android.widget.ProgressBar;

import com.telreza.basic.android.util.DateUtils;
import com.telreza.basic.android.view.pulltorefresh.LoadingLayoutProxy;
import com.telreza.basic.android.view.pulltorefresh.PullToRefreshBase;
import com.telreza.basic.android.view.pulltorefresh.PullToRefreshListView;
import com.telreza.basic.android.view.pulltorefresh.PullToRefreshScrollView;

/**
 * 可以刷新的BaseActivity列表页
 */

public class BaseZlzsRefreshListActivity extends BaseZlzsLoadingListActivity{
	/** 可以刷新的列表：包含ListView */
	public PullToRefreshListView refreshListView;
	
	/**
	 * 设置可刷新的列表<br>
	 * 
	 * @param refreshListView
	 * 
	 */
	protected void setupRefreshList(PullToRefreshListView refreshListView) {
		this.refreshListView = refreshListView;
		// listView is replaced here, so setupListView below configures the list inside the refresh
		// view.
		listView = refreshListView.getContentView();
		//********* 下拉刷新
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		refreshListView.setOnRefreshListener(new RefreshListener(this));
		//********* 刷新时显示的文字
		LoadingLayoutProxy loadingLayoutProxy = new LoadingLayoutProxy(getApplicationContext());
		loadingLayoutProxy.setState(PullToRefreshBase.State.PULL_TO_REFRESH);
		refreshListView.setLoadingLayoutProxy(loadingLayoutProxy);
		// Runs last so the scroll listener and footer attach to the inner list.
		setupListView(listView);
	}
	
    protected final void updateScrollViewTime(PullToRefreshScrollView listView) {
        // The current time is passed in seconds, milliseconds divided by 1000, to
        // DateUtils.formatTime and placed into the label string.
        listView.setHeaderSubText(getResources().getString(R.string.pull_to_refresh_last_updatetime_label, DateUtils.formatTime(System.currentTimeMillis() / 1000)));
    }
    /**
     * 设置更新时间
     */
    public final void updateListViewTime(PullToRefreshListView listView) {
        listView.setHeaderSubText(getResources().getString(R.string.pull_to_refresh_last_updatetime_label, DateUtils.formatTime(System.currentTimeMillis() / 1000)));
    }
    
    /**
     * 刷新结束：收起下拉刷新头，更新刷新时间，隐藏底部进度条
     */
    protected final void resetFooter(ProgressBar footerProgress) {
        // Needs setupRefreshList to have run, since refreshListView is null before it.
        refreshListView.onRefreshComplete();
        updateListViewTime(refreshListView);
        footerProgress.setVisibility(View.GONE);
    }

    /**
     * 获取刷新数据<br>
     * 
     * @param params
     */
    public void onRefreshData(Object... params) {

    }

    /**
     * 获取刷新数据消息<br>
     * 
     * @param message
     */
    public void onRefreshMessage(String message) {
        
    }

    /**
     * 下拉松开后获取刷新数据
     */
    protected static final class RefreshListener implements PullToRefreshBase.OnPullDownListener {
        private final BaseZlzsRefreshListActivity activity;

        public RefreshListener(BaseZlzsRefreshListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPullDown() {
            // Called with an empty argument array.
            activity.onRefreshData();
        }
    }

    /**
     * 下拉刷新结束：收起刷新头，更新刷新时间
     */
    public final void onRefreshComplete(PullToRefreshListView listView) {
        // Acts on the view passed in, which need not be refreshListView.
        listView.onRefreshComplete();
        updateListViewTime(listView);
    }
}
