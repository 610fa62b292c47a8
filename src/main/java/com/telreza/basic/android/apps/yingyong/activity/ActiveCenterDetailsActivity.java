/*
 * Shows one event's details inside a pull-to-refresh list. onCreate inflates the layout, builds
 * the header views in onLoadData and sends the first request through onDataLoaded(0). A pull-down
 * sends onDataLoaded(1) instead. Both go to loadDetail, which sends a single request with id 0. On
 * success the response is parsed into an ActiveDetailBean, which fills the header and rebuilds the
 * list as sectioned rows. Every success or error callback ends the refresh animation.
 */
package com.telreza.basic.android.apps.yingyong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telreza.basic.android.BaseZlzsRefreshListActivity;
import com.telreza.basic.android.R;
import com.telreza.basic.android.apps.account.activity.PrivateMsgDetailActivity;
import com.telreza.basic.android.apps.account.activity.UserLoginActivity;
import com.telreza.basic.android.apps.account.bean.ActiveDetailBean;
import com.telreza.basic.android.apps.account.bean.ActiveInfoItem;
import com.telreza.basic.android.apps.account.parser.ActiveDataParser;
import com.telreza.basic.android.apps.yingyong.adapter.ActiveDetailAdapter;
import com.telreza.basic.android.base.RequestError;
import com.telreza.basic.android.common.UserSession;
import com.telreza.basic.android.util.ActivityUtils;
import com.telreza.basic.android.view.pulltorefresh.PullToRefreshListView;
import com.jky.struct2.image.ImageLoader;
import com.jky.struct2.image.ImageLoaderManager;
import com.jky.struct2.http.core.HttpParams;

import java.util.ArrayList;

import org.json.JSONException;

public class ActiveCenterDetailsActivity extends BaseZlzsRefreshListActivity {
    /**
     * A header inflated from a separate layout that holds the poster, avatar, message, title,
     * status and send-message button. It is added to the list as a header, so it scrolls with the
     * rows.
     */
    private View headerView;
    private TextView msgText;
    private TextView activeTitleText;
    private TextView statusText;
    private ImageView headImage;
    private ImageLoader imageLoader;
    private ImageView billImage;
    private PullToRefreshListView refreshListView;
    private Button sendMsgButton;
    /**
     * The last parsed detail. It stays null until a response parses successfully, and onClick uses
     * that null check to ignore the send-message button.
     */
    private ActiveDetailBean activeDetail;
    /**
     * Read from the "aid" extra and sent as the "id" request parameter.
     */
    private String activityId;

    /**
     * 获取活动详情页列表
     */
    private void loadDetail(boolean live) {
        // loadingFlags[0] marks the request as in flight, so a pull-down or retry while it is
        // pending sends nothing.
        if (!loadingFlags[0]) {
            // live is true for the first load and for a net-error retry. A pull-down passes false,
            // so the reload does not show the full loading page.
            if (live)
                showLoading();
            
            loadingFlags[0] = true;
            HttpParams params = new HttpParams();
            params.put("id", activityId);
            // Always sent with request id 0, whichever path called it, so every response and error
            // arrives under id 0.
            httpRequest.send("http://api.example/zlzs/v5/other/activetyshow/", params, requestCallback, 0);
        }
    }
    
    @Override
    public final void onNetworkError(int requestId, int errorCode) {
        super.onNetworkError(requestId, errorCode);
        // The refresh animation is ended on network failure too; otherwise the pull-to-refresh
        // header would stay in its refreshing state.
        refreshListView.onRefreshComplete();
        showNetError(requestId);
    }

    @Override
    public final void onDataLoaded(int requestId, Object... values) {
        super.onDataLoaded(requestId, values);
        // Id 0 is the initial load or a retry and shows the loading page. Id 1 is a pull-down and
        // does not. Any other id does nothing.
        switch (requestId) {
            case 0:
                loadDetail(true);
                break;
            case 1:
                loadDetail(false);
                break;
            default:
                break;
        }
    }
    
    @Override
    protected final void onResponseError(RequestError error, int requestId) {
        super.onResponseError(error, requestId);
        refreshListView.onRefreshComplete();
    }
    

    @Override
    public final void onInitView() {
        Intent intent = getIntent();
        activityId = intent.getStringExtra("aid");
    }

    @Override
    protected final void onResponseSuccess(String responseString, int requestId) {
        super.onResponseSuccess(responseString, requestId);
        refreshListView.onRefreshComplete();
        updateListViewTime(refreshListView);
        
        ActiveDataParser parser;
        try {
            parser = ActiveDataParser.getInstance();
            // A malformed response throws JSONException and lands in the catch below. The header
            // views and the existing adapter are left as they were.
            activeDetail = parser.parseActiveDetail(responseString);
            ArrayList<ActiveInfoItem> list;
            ActiveInfoItem item;
            String title = activeDetail.getTitle();
            String bill = activeDetail.getBillUrl();
            String head = activeDetail.getHeadUrl();
            String msg = activeDetail.getMessage();
            // A status of "1" shows the running label and drawable. Any other value, including
            // null, shows the finished label and drawable.
            if ("1".equals(activeDetail.getStatus())) {
                statusText.setBackgroundResource(R.drawable.ic_active_running);
                statusText.setText("火热进行中");
            } else {
                statusText.setText("活动已结束");
                statusText.setBackgroundResource(R.drawable.ic_active_finish);
            }
            
            activeTitleText.setText(title);
            msgText.setText(msg);
            
            // Each image is loaded through the loader that onCreate obtains, with a default
            // drawable resource passed alongside the URL.
            imageLoader.display(headImage, head, R.drawable.ic_mail_logo);
            imageLoader.display(billImage, bill, R.drawable.ic_default_img_small);
            
            // Rows are built in order: an optional winners section header and its winners, then a
            // details section header and the detail items. Section headers are ActiveInfoItem
            // instances marked by markAsSection. For example, 2 winners and 3 details give 7 rows,
            // and no winners with 3 details give 4 rows.
            list = new ArrayList<ActiveInfoItem>();
            // The winners section is left out entirely when it is empty. The details section
            // header is added even when there are no detail items.
            if (activeDetail.getWinnerItems().size() != 0) {
                item = new ActiveInfoItem();
                item.markAsSection();
                item.setTitle("获奖名单");
                list.add(item);
                list.addAll(activeDetail.getWinnerItems());
            }
            
            item = new ActiveInfoItem();
            item.markAsSection();
            item.setTitle("活动详情");
            list.add(item);
            list.addAll(activeDetail.getDetailItems());
            
            // A new adapter replaces the old one on each success, so a pull-down rebuilds every
            // row from the fresh response.
            ActiveDetailAdapter adapter = new ActiveDetailAdapter(this, list);
            listView.setAdapter(adapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onInitData() {
        leftButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.INVISIBLE);
        leftButton.setBackgroundResource(R.drawable.selector_title_back);
        titleText.setText("活动详情");
    }

    @Override
    public final void onLoadData() {
        findViewById(R.id.view_defalut_empty_tv_no_data).setVisibility(View.GONE);
        
        refreshListView = (PullToRefreshListView) findViewById(R.id.activity_active_center_layout_lv);
        // Inflated without a parent and attached below as a list header instead of being part of
        // the activity layout.
        headerView = LayoutInflater.from(this).inflate(R.layout.activity_active_center_head_layout, null);
        billImage = (ImageView) headerView.findViewById(R.id.activity_active_center_layout_iv_bill);
        
        headImage = (ImageView) headerView.findViewById(R.id.activity_active_center_layout_iv_head);
        msgText = (TextView) headerView.findViewById(R.id.activity_active_center_layout_tv_msg);
        sendMsgButton = (Button) headerView.findViewById(R.id.activity_active_center_layout_tv_sent_msg);
        activeTitleText = (TextView) headerView.findViewById(R.id.activity_active_center_layout_iv_title);
        statusText = (TextView) headerView.findViewById(R.id.activity_active_center_layout_iv_status);
        
        sendMsgButton.setOnClickListener(this);
        
        setupRefreshList(refreshListView);
        
        // listView is a field of the base class. Assigning the pull-to-refresh view's inner list
        // to it lets onResponseSuccess set the adapter on the list that is actually shown.
        listView = (ListView) refreshListView.getContentView();
        listView.setDividerHeight(0);
        // The header is added before any adapter is set, which older platform ListView versions
        // require.
        listView.addHeaderView(headerView);
        
        refreshListView.setOnRefreshListener(new ActiveDetailRefreshListener(this));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.activity_active_center_layout_tv_sent_msg:
                
                // Logged-out users are sent to the login screen. Logged-in users open a private
                // message screen with the user id from the detail as "fid", but only once a detail
                // has been parsed.
                if (UserSession.loggedIn) {
                    if (activeDetail == null) {
                        // This break also skips the transition below, because no activity is
                        // started.
                        break;
                    }
                    Intent intent = new Intent(this, PrivateMsgDetailActivity.class);
                    intent.putExtra("fid", activeDetail.getUserId());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, UserLoginActivity.class);
                    startActivity(intent);
                }
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.title_btn_left:
                this.finish();
                ActivityUtils.applyBackTransition(this);
                break;
            case R.id.net_error_btn:
                // The retry uses id 0, so it shows the loading page again.
                onDataLoaded(0);
                break;
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.activity_active_center_details_layout);
        // onLoadData runs before the first request so that the views the callbacks touch already
        // exist.
        onLoadData();
        onDataLoaded(0);
        // onResponseSuccess, onResume and onPause all use this loader.
        imageLoader = ImageLoaderManager.getInstance(this).getLoader("img_big");
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Image loading is paused while the screen is not in the foreground and resumed when it
        // returns.
        imageLoader.resume();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        imageLoader.pause();
    }
    

	/** 下拉时重新读取活动，不显示加载页 */
	static final class ActiveDetailRefreshListener implements com.telreza.basic.android.view.pulltorefresh.PullToRefreshBase.OnPullDownListener {
		private final ActiveCenterDetailsActivity activity;

		ActiveDetailRefreshListener(ActiveCenterDetailsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onPullDown() {
			// Goes through onDataLoaded with id 1, so the reload skips the loading page.
			activity.onDataLoaded(1);
		}
	}
}
