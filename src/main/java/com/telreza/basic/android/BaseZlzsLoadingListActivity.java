/*
 * Paged list screen that wires a ListView with a scroll listener, item-click forwarding and a
 * loading footer, and keeps paging state in currentPage, hasMore and loadState. setupListView must
 * run before setLoadState or hideFooter, because it creates the footer views they touch.
 * setLoadState controls the footer's look, and loadState also gates paging. Reaching the last row
 * while idle calls onLoadMore only when hasMore is true and the state is not 1. Tapping the footer
 * calls it only in state 2. loadState starts at 1, so scrolling triggers nothing until
 * setLoadState moves it.
 */
package com.telreza.basic.android;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telreza.basic.android.util.ListViewUtil;

/**
 * 		<br><br>
 *      封装了<br>
 * 		页数、数据长度<br>
 * 		是否还有下一页<br>
 * 		底部Layout<br>
 * <br>
 * 封装了LoadingList上拉加载下一页的方法，通过setLoadState(int, int)；<br>
 * 不必每个填一次重复劳动。<br>
 *
 */
public class BaseZlzsLoadingListActivity extends BaseZlzsLoadingActivity {
	/** 显示数据的列表 */
	protected ListView listView;
	
	/** 底部Layout */
	protected LinearLayout footerView;

	/**
	 * Empty static hook.
	 */
	public static void initDefaults() {
	}

	/**	页数 */
	public int currentPage = 0;
	/**	每页数据长度 */
	protected int pageSize = 20;
	/**	是否还有下一页 */
	public boolean hasMore = false;
	/**	底部加载状态 */
	int loadState = 1;
	
	protected ProgressBar footerProgress;
	private TextView footerText;
	
	/**
	 * Needs footerView from addFooter; it only changes visibility, and the caller sets the text
	 * and spinner.
	 */
	private void showFooter() {
		footerView.setVisibility(View.VISIBLE);
	}

	/**
	 * ListView 滑动参数<br>
	 * 
	 * @param view
	 * @param firstVisibleItem
	 * @param visibleItemCount
	 * 
	 */
	public void onListScroll(AbsListView view, int firstVisibleItem, int visibleItemCount) {
		// A list that holds no rows yet (only its header or footer) has nothing to page on.
		Adapter adapter = view.getAdapter();
		// A list with header or footer views wraps its adapter, so the row adapter is unwrapped
		// before counting; otherwise the footer alone would count as a row.
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		if (adapter != null && adapter.getCount() > 0) {
			onScroll2(view, firstVisibleItem, visibleItemCount);
		}
	}

	/** 同 onListScroll（列表里已有数据行时）：列表滑动时调用 */
	public void onScroll2(AbsListView view, int firstVisibleItem, int visibleItemCount) {
	}
	
	/**
	 * 列表点击事件<br>
	 * 
	 * @param parent
	 * @param view
	 * @param position
	 * @param id
	 * 
	 */
	public void onListItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}

	/**
	 * 设置List参数<br>
	 * 设置滑动加载下一页
	 * @param view
	 * 
	 */
	public void setupListView(ListView view) {
        // The listener keeps the activity and reads hasMore and loadState at scroll time, so later
        // changes to them take effect without rewiring.
        view.setOnScrollListener(new ListScrollListener(this));
		view.setOnItemClickListener(new ListItemClickListener(this));
        ListViewUtil.configure(view);
        // A cache color hint of 0 is transparent, so the list background keeps showing while
        // scrolling.
        view.setCacheColorHint(0);
        view.setFadingEdgeLength(0);
        view.setVerticalScrollBarEnabled(false);
        view.setSmoothScrollbarEnabled(true);
		// The footer is added last and stays hidden until setLoadState shows it.
		addFooter(view);
	}

	public void onLoadSuccess(Object... params) {
		
	}

	/*
	 * 状态变化发生变化时
	 * 1 加载中，2 网络错误可重试，3 隐藏底部，4 仅显示文字
	 * */
	public final void setLoadState(int loadState, int loadExtra) {
		// The state is stored even for values outside 1 to 4, which change nothing on screen but
		// still gate paging: any value other than 1 lets scrolling reach onLoadMore.
		this.loadState = loadState;
		switch (loadState) {
		case 1:
			showFooter();
			footerProgress.setVisibility(View.VISIBLE);
			// A loadExtra of -1 means the default text for the state; any other value is used as a
			// string resource id. For example, setLoadState(2, -1) shows net_error_tap_to_retry
			// with no spinner.
			if(loadExtra == -1){
				footerText.setText(R.string.loading);
			}else{
				footerText.setText(loadExtra);
			}
			break;
		case 2:
			showFooter();
			footerProgress.setVisibility(View.GONE);
			if(loadExtra == -1){
				footerText.setText(R.string.net_error_tap_to_retry);
			}else{
				footerText.setText(loadExtra);
			}
			break;
		// State 3 only hides the footer and ignores loadExtra.
		case 3:
			hideFooter();
			break;
		case 4:
			showFooter();
			footerProgress.setVisibility(View.GONE);
			if(loadExtra == -1){
				// State 4 with -1 clears the text, leaving an empty visible footer.
				footerText.setText("");
			}else{
				footerText.setText(loadExtra);
			}
			break;
		default:
			break;
		}
	}
	
	/**
     * 添加列表底部的加载布局
     */
	public void addFooter(ListView listView) {
		// Inflated with no parent, then added as a footer; each call replaces the footer fields,
		// and any earlier footer stays in its list.
		footerView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.listview_footer_loading_layout, null);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.listview_footer_loading_progress);
        footerText = (TextView) footerView.findViewById(R.id.listview_footer_loading_tv_text);
        // The whole footer is the tap target.
        footerView.setOnClickListener(new FooterClickListener(this));
        listView.addFooterView(footerView);
        // Hidden right after being added, so no footer shows until a load state is set.
        footerView.setVisibility(View.GONE);
	}

	/**
	 * 加载数据请求无数据的情况或加载数据为空<br>
	 * <br>
	 */
	public void onShowMessage(String message) {
    }
	
	/**
	 * 加载数据请求失败的情况<br>
	 * <br>
	 */
	public void onLoadFailed(Object... params) {
		
    }
	
	/**
	 * 当没有数据了，到达底部了的情况<br>
	 * <br>
	 */
	public void onLoadEmpty(String message) {
    }

	/**
	 * 加载下一页的数据消息<br>
	 */
	public void onLoadMoreMessage(String message) {
	}
	
	/**
	 * 隐藏底部布局<br>
	 * <br>
	 */
	public final void hideFooter() {
		footerView.setVisibility(View.GONE);
	}

	/**
	 * 加载下一页<br>
	 * <br>
	 */
	public void onLoadMore() {
	}

	/**
	 * 滑动到底部且还有下一页时加载下一页
	 */
	static final class ListScrollListener implements AbsListView.OnScrollListener {
		private final BaseZlzsLoadingListActivity activity;

		ListScrollListener(BaseZlzsLoadingListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// All three must hold once scrolling stops: more pages exist, the state is not 1, and
			// the last position, footer included, is visible. For example, 20 rows plus the footer
			// give a count of 21, so the last visible position must be 20.
			if (scrollState == SCROLL_STATE_IDLE && activity.hasMore && activity.loadState != 1
					&& view.getLastVisiblePosition() == view.getCount() - 1) {
				activity.onLoadMore();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// The call that setOnScrollListener makes at once comes before the list has rows or a
			// footer; only a list that shows rows is passed on.
			if (visibleItemCount > 0) {
				activity.onListScroll(view, firstVisibleItem, visibleItemCount);
			}
		}
	}

	static final class ListItemClickListener implements AdapterView.OnItemClickListener {
		private final BaseZlzsLoadingListActivity activity;

		ListItemClickListener(BaseZlzsLoadingListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position counts header views, so it is not always the adapter index.
			activity.onListItemClick(parent, view, position, id);
		}
	}

	/**
	 * 网络错误时点击底部重新加载
	 */
	static final class FooterClickListener implements View.OnClickListener {
		private final BaseZlzsLoadingListActivity activity;

		FooterClickListener(BaseZlzsLoadingListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Only the retry state reacts, so taps while loading, hidden or showing plain text do
			// nothing.
			if (activity.loadState == 2) {
				activity.onLoadMore();
			}
		}
	}
}
