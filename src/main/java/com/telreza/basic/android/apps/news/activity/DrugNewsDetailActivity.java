/*
 * Shows one drug news item. It reads the item id from the launching intent, requests the item's
 * detail once, and fills the title, date, text and an optional picture. The content stays hidden
 * behind a loading view until the response is parsed. onCreate inflates the layout, binds views in
 * onLoadData and then calls onDataLoaded, which uses the newsId set in onInitView. A parse failure
 * shows a toast and closes the screen.
 */
package com.telreza.basic.android.apps.news.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telreza.basic.android.BaseZlzsLoadingActivity;
import com.telreza.basic.android.R;
import com.telreza.basic.android.common.UserSession;
import com.telreza.basic.android.util.DateUtils;
import com.telreza.basic.android.apps.news.parser.NewsDataParser;
import com.telreza.basic.android.apps.news.bean.NewsDetailBean;
import com.jky.struct2.image.ImageLoader;
import com.jky.struct2.image.ImageLoaderManager;
import com.jky.struct2.http.core.HttpParams;

import org.json.JSONException;

public class DrugNewsDetailActivity extends BaseZlzsLoadingActivity {
    private ImageView picView;
    private TextView contentText;
    private TextView timeView;
    ImageLoader imageLoader;
    private String newsId;
    private NewsDetailBean newsBean;
    private ViewGroup contentContainer;
    // 新闻标题
    private TextView titleView;

    @Override
    public final void onInitView() {
        // Read from the "id" extra that DrugNewsListActivity sets on an item click.
        newsId = getIntent().getStringExtra("id");
        imageLoader = ImageLoaderManager.getInstance(this).getImageLoader("img_big");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.activity_drugnews_detail_layout);
        onLoadData();
        onDataLoaded(0);
    }

    @Override
    public final void onLoadData() {
        // Binds the views; the content block stays hidden until onResponseSuccess has filled it.
        contentContainer = (ViewGroup) findViewById(R.id.activity_drug_news_detail_vg_content);
        contentContainer.setVisibility(View.GONE);
        titleView = (TextView) findViewById(R.id.activity_drugnews_detail_tv_title);
        picView = (ImageView) findViewById(R.id.activity_drugnews_detail_iv_img);
        contentText = (TextView) findViewById(R.id.activity_drugnews_detail_tv_content);
        contentText.setPadding(0, 0, 0, 20);
        timeView = (TextView) findViewById(R.id.activity_drugnews_detail_tv_time);
    }

    @Override
    public final void onInitData() {
        titleText.setText(R.string.drugnews_detail);
        leftButton.setBackgroundResource(R.drawable.selector_title_back);
        rightButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void onDataLoaded(int requestId, Object... params) {
        super.onDataLoaded(requestId, params);
        // requestId is not inspected: any call sends the same detail request with id 0, and
        // nothing is sent while loadingFlags[0] is set.
        if (!loadingFlags[0]) {
            loadingFlags[0] = true;
            showLoading();
            HttpParams httpParams = new HttpParams();
            httpParams.put("type", "flash");
            // Guests send uid "0"; logged-in users send their own uid.
            httpParams.put("uid", UserSession.loggedIn ? UserSession.userInfo.uid : "0");
            httpParams.put("id", newsId);
            httpRequest.fetch("http://news.medapp.example/zlzs/v6/safe/show/", httpParams, requestCallback, 0);
        }
    }

    @Override
    protected final void onResponseSuccess(String data, int requestId) {
        super.onResponseSuccess(data, requestId);
        try {
            NewsDataParser.init();
            // Every response is treated as the detail response, since id 0 is the only request
            // this activity sends.
            newsBean = NewsDataParser.parseNewsDetail(data);
            titleView.setText(newsBean.title);
            timeView.setText("日期: " + DateUtils.formatDate(newsBean.time));
            contentText.setText(newsBean.content);
            // An empty picUrl hides the picture view instead of showing a placeholder.
            if (!TextUtils.isEmpty(newsBean.picUrl)) {
                imageLoader.display(picView, newsBean.picUrl, R.drawable.ic_default_img_big);
                picView.setVisibility(View.VISIBLE);
            } else {
                picView.setVisibility(View.GONE);
            }
            // The loading view is hidden only after every field is set, and then the content block
            // is revealed.
            hideLoading();
            contentContainer.setVisibility(View.VISIBLE);
        } catch (JSONException e) {
            e.printStackTrace();
            showToast(R.string.data_maintaining);
            exitApp();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The image loader is paused here and resumed in onResume, following the activity's
        // visibility.
        imageLoader.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        imageLoader.resume();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.net_error_btn:
                // The retry button resends the detail request through the same loadingFlags[0]
                // guard.
                onDataLoaded(0);
                break;
            case R.id.title_btn_left:
                exitApp();
                break;
        }
    }
}
