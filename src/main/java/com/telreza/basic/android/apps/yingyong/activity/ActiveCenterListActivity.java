/*
 * Lists the available events and opens a chosen one. onCreate inflates the layout and onLoadData
 * finds the list, the empty-text view and the image loader. onDataLoaded then sends one list
 * request through loadList. On success the response is parsed into activeList, the empty text is
 * shown or hidden, and a new adapter is set. A row click passes the event id to
 * ActiveCenterDetailsActivity. The back and retry buttons are handled in onButtonClick.
 */
package com.telreza.basic.android.apps.yingyong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.telreza.basic.android.BaseZlzsLoadingActivity;
import com.telreza.basic.android.R;
import com.telreza.basic.android.apps.account.bean.ActiveSummary;
import com.telreza.basic.android.apps.account.parser.ActiveDataParser;
import com.telreza.basic.android.apps.yingyong.adapter.ActiveListAdapter;
import com.jky.struct2.image.ImageLoader;
import com.jky.struct2.image.ImageLoaderManager;
import com.jky.struct2.http.core.HttpParams;

import java.util.ArrayList;

import org.json.JSONException;

public class ActiveCenterListActivity extends BaseZlzsLoadingActivity implements AdapterView.OnItemClickListener {
    private ListView listView;
    private TextView emptyView;
    private ImageLoader imageLoader;
    private ArrayList<ActiveSummary> activeList;
    private ActiveListAdapter adapter;
    private int pageNumber = 0;
    
    /**
     * 返回与重试按钮事件
     */
    private void onButtonClick(int id) {
        // Back finishes the screen with a right-slide transition. The net-error button sends the
        // list request again.
        switch (id) {
            case R.id.title_btn_left:
                this.finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.net_error_btn:
                loadList();
                break;
        }
    }
    
    /**
     * 获取活动列表页列表
     */
    private void loadList() {
        // While loadingFlags[0] is set, no second request is sent. Retries pass through this same
        // check.
        if (!loadingFlags[0]) {
            loadingFlags[0] = true;
            showLoading();
            // Each request, including a retry, asks for page 1.
            pageNumber = 1;
            HttpParams params = new HttpParams();
            params.put("page", String.valueOf(pageNumber));
            // Asks for page 1 with a limit of 1000. No later page is requested anywhere in this
            // class.
            params.put("limit", "1000");
            // The response comes back under request id 0.
            httpRequest.send("http://api.example/zlzs/v5/other/activetylist/", params, requestCallback, 0);
        }
    }
    
    @Override
    public final void onNetworkError(int requestId, int errorCode) {
        super.onNetworkError(requestId, errorCode);
        // Shows the network-error page. Its retry button leads back to loadList through
        // onButtonClick.
        showNetError(requestId);
    }

    @Override
    public final void onDataLoaded(int requestId, Object... values) {
        // Every request id triggers the same list load.
        super.onDataLoaded(requestId, values);
            
        loadList();
    }

    @Override
    protected final void onResponseSuccess(String responseString, int requestId) {
        super.onResponseSuccess(responseString, requestId);
        ActiveDataParser parser;
        try {
            parser = ActiveDataParser.getInstance();
            // The cast requires the parser to return an ArrayList. A JSONException leaves the
            // previous list and adapter in place.
            activeList = (ArrayList<ActiveSummary>) parser.parseActiveList(responseString);
            // An empty result shows the no-events text. INVISIBLE rather than GONE keeps the
            // view's layout space.
            if (activeList.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.INVISIBLE);
            }
            // The adapter gets this activity's image loader and the same activeList that
            // onItemClick indexes into.
            adapter = new ActiveListAdapter(this, activeList, imageLoader);
            listView.setAdapter(adapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onInitData() {
        leftButton.setBackgroundResource(R.drawable.selector_title_back);
        titleText.setText("活动中心");
        rightButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void onLoadData() {
        
        listView = (ListView) findViewById(R.id.activity_active_list_layout_lv);
        emptyView = (TextView) findViewById(R.id.activity_active_list_layout_tv_no_data_view);
        emptyView.setText("暂时没有活动");
        activeList = new ArrayList<ActiveSummary>();
        listView.setOnItemClickListener(this);
        // The loader is taken here, before onDataLoaded runs, so the adapter and onResume can use
        // it.
        imageLoader = ImageLoaderManager.getInstance(this).getLoader("img_big");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        onButtonClick(v.getId());
        onButtonClick(v.getId());
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.activity_active_center_list_layout);
        onLoadData();
        onDataLoaded(0);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        imageLoader.resume();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        imageLoader.pause();
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
        // position indexes activeList directly. This matches the adapter because this class adds
        // no header rows to the list.
        ActiveSummary activeS = activeList.get(position);
        if (activeS != null) {
            Intent intent = new Intent(this, ActiveCenterDetailsActivity.class);
            // The id is passed under "aid", the extra that ActiveCenterDetailsActivity reads.
            intent.putExtra("aid", activeS.getId());
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }
}
