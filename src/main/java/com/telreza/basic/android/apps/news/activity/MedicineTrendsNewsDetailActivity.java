/*
 * Shows one medicine news article together with up to five related-article links and a single
 * advertisement image. onCreate binds the views and sends two requests at once, id 0 for the
 * article and id 1 for the advertisement; onResponseSuccess handles each by id. Only the article
 * request shows the loading view. Response errors are passed on only for the article request, and
 * network errors only for type 0. Tapping a related link starts this activity again for that
 * article, and a type 3 advertisement with a link opens in CommonWebViewActivity.
 */
package com.telreza.basic.android.apps.news.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telreza.basic.android.BaseZlzsLoadingActivity;
import com.telreza.basic.android.R;
import com.telreza.basic.android.activity.CommonWebViewActivity;
import com.telreza.basic.android.base.RequestError;
import com.telreza.basic.android.util.ActivityUtils;
import com.telreza.basic.android.util.DateUtils;
import com.telreza.basic.android.apps.news.parser.NewsDataParser;
import com.telreza.basic.android.apps.news.bean.MedicineNewsDetailBean;
import com.telreza.basic.android.apps.news.bean.RecommendBean;
import com.telreza.basic.android.apps.yingyong.bean.BannerItemBean;
import com.telreza.basic.android.apps.yingyong.parser.BannerParser;
import com.jky.struct2.image.ImageLoader;
import com.jky.struct2.image.ImageLoaderManager;
import com.jky.struct2.http.core.HttpParams;

import java.util.List;

import org.json.JSONException;

public class MedicineTrendsNewsDetailActivity extends BaseZlzsLoadingActivity {

    /**
     * Created only when a fid is present; it loads both the article picture and the advertisement
     * image.
     */
    ImageLoader imageLoader;

    private String newsId;

    private TextView titleView;
    private TextView timeView;
    private TextView contentText;
    private ImageView picView;

    private ViewGroup contentContainer;

    private ViewGroup recommendContainer;
    /**
     * Five link slots with four dividers, filled in order from recommendList.
     */
    private TextView[] recommendViews;
    private View[] recommendDividers;
    /**
     * Related articles from the parsed detail; each title goes into a slot, and its newsId goes
     * into that slot's tag.
     */
    private List<RecommendBean> recommendList;
    private ImageView adView;

    @Override
    public final void onInitView() {
        super.onInitView();
        // Without a fid the screen closes after a toast, and no image loader is created.
        newsId = getIntent().getStringExtra("fid");
        if (TextUtils.isEmpty(newsId)) {
            showToast(R.string.data_maintaining);
            exitApp();
        } else {
            imageLoader = ImageLoaderManager.getInstance(getApplicationContext()).getImageLoader("img_big");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.activity_medicine_trends_news_detail_layout);
        // Matches the check in onInitView: with no fid, no views are bound and no requests are
        // sent.
        if (TextUtils.isEmpty(newsId)) {
            return;
        }
        onLoadData();
        onDataLoaded(0);
        onDataLoaded(1);
    }

    @Override
    public final void onInitData() {
        super.onInitData();
        titleText.setText(R.string.medicine_trends_news_detail);
        leftButton.setBackgroundResource(R.drawable.selector_title_back);
        rightButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void onLoadData() {
        super.onLoadData();
        contentContainer = (ViewGroup) findViewById(R.id.activity_medicine_trends_news_detail_vg_content);
        titleView = (TextView) findViewById(R.id.activity_medicine_trends_news_detail_tv_title);
        timeView = (TextView) findViewById(R.id.activity_medicine_trends_news_detail_tv_time);
        contentText = (TextView) findViewById(R.id.activity_medicine_trends_news_detail_tv_content);
        picView = (ImageView) findViewById(R.id.activity_medicine_trends_news_detail_iv_pic);
        recommendContainer = (ViewGroup) findViewById(R.id.activity_medicine_trends_news_detail_ll_tip_recommend);
        recommendViews = new TextView[5];
        recommendViews[0] = (TextView) findViewById(R.id.activity_medicine_trends_news_detail_tv_recommend01);
        recommendViews[1] = (TextView) findViewById(R.id.activity_medicine_trends_news_detail_tv_recommend02);
        recommendViews[2] = (TextView) findViewById(R.id.activity_medicine_trends_news_detail_tv_recommend03);
        recommendViews[3] = (TextView) findViewById(R.id.activity_medicine_trends_news_detail_tv_recommend04);
        recommendViews[4] = (TextView) findViewById(R.id.activity_medicine_trends_news_detail_tv_recommend05);

        recommendDividers = new View[4];
        recommendDividers[0] = findViewById(R.id.activity_medicine_trends_news_detail_v_line1);
        recommendDividers[1] = findViewById(R.id.activity_medicine_trends_news_detail_v_line2);
        recommendDividers[2] = findViewById(R.id.activity_medicine_trends_news_detail_v_line3);
        recommendDividers[3] = findViewById(R.id.activity_medicine_trends_news_detail_v_line4);
        contentContainer.setVisibility(View.GONE);
        // Every link slot sends its clicks to this activity's onClick, where the default branch
        // reads the slot's tag.
        for (int i = 0; i < recommendViews.length; i++) {
            recommendViews[i].setOnClickListener(this);
        }
        adView = (ImageView) findViewById(R.id.activity_medicine_trends_news_detail_iv_advertisement);
    }

    @Override
    public final void onDataLoaded(int requestId, Object... params) {
        // There is no loadingFlags guard here, so each call with id 0 or 1 sends a fresh request.
        switch (requestId) {
            case 0:
                // Only the article request passes through the superclass and shows the loading
                // view; the advertisement loads without it.
                super.onDataLoaded(requestId, params);
                showLoading();
                HttpParams httpParams = new HttpParams();
                httpParams.put("fid", newsId);
                httpRequest.request("http://news.medapp.example/zlzs/v6/med/newshow", httpParams, requestCallback, 0);
                break;
            case 1:
                HttpParams params01 = new HttpParams();
                params01.put("sort", "2");
                // Asks for one advertisement of sort 2; only the first item returned is used.
                params01.put("limit", "1");
                httpRequest.request("http://news.medapp.example/zlzs/v6/med/advertise", params01, requestCallback, 1);
                break;
        }
    }

    @Override
    protected final void onResponseSuccess(String data, int requestId) {
        super.onResponseSuccess(data, requestId);
        switch (requestId) {
            case 0:
                try {
                    NewsDataParser.init();
                    MedicineNewsDetailBean bean = NewsDataParser.parseMedicineDetail(data);
                    recommendList = bean.recommendList;
                    titleView.setText(bean.title);
                    timeView.setText("日期： " + DateUtils.formatDate(bean.time));
                    contentText.setText(bean.content);
                    if (!TextUtils.isEmpty(bean.picUrl)) {
                        imageLoader.display(picView, bean.picUrl, R.drawable.ic_default_img_big);
                        picView.setVisibility(View.VISIBLE);
                    } else {
                        picView.setVisibility(View.GONE);
                    }
                    // Slot i and divider i are shown for each related article. For example, three
                    // articles show slots 0 to 2 and dividers 0 to 2, while five show every slot
                    // and dividers 0 to 3, since there are only four dividers.
                    int count = recommendList.size();
                    if (count > 0) {
                        recommendContainer.setVisibility(View.VISIBLE);
                        for (int i = 0; i < count; i++) {
                            recommendViews[i].setVisibility(View.VISIBLE);
                            if (i < recommendDividers.length) {
                                recommendDividers[i].setVisibility(View.VISIBLE);
                            }
                            recommendViews[i].setText(recommendList.get(i).title);
                            // The tag carries the article id that onClick passes on as "fid".
                            recommendViews[i].setTag(recommendList.get(i).newsId);
                        }
                    } else {
                        // With no related articles, the whole recommendation block is hidden.
                        recommendContainer.setVisibility(View.GONE);
                    }
                    hideLoading();
                    contentContainer.setVisibility(View.VISIBLE);
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast(R.string.data_maintaining);
                    exitApp();
                }
                break;
            case 1:
                try {
                    BannerParser.init();
                    List<BannerItemBean> itemBeans = BannerParser.parse(data);
                    // An empty list leaves adView untouched.
                    if (itemBeans.size() > 0) {
                        BannerItemBean itemBean = itemBeans.get(0);
                        if (!TextUtils.isEmpty(itemBean.imageUrl)) {
                            adView.setVisibility(View.VISIBLE);
                            imageLoader.display(adView, itemBean.imageUrl);
                            // Only type 3 with a non-empty link gets a click handler; other
                            // advertisements are shown as plain images.
                            if (itemBean.type == 3 && !TextUtils.isEmpty(itemBean.linkUrl)) {
                                adView.setOnClickListener(new AdClickListener(this, itemBean));
                            }
                        } else {
                            adView.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    // A malformed advertisement response is only logged, with no toast or exit, so
                    // the article stays on screen.
                    e.printStackTrace();
                }
                break;
        }

    }

    @Override
    protected final void onResponseError(RequestError error, int requestId) {
        // Errors for the advertisement request are dropped; only the article request reaches the
        // superclass's error handling.
        if (requestId == 0) {
            super.onResponseError(error, requestId);
        }
    }

    @Override
    public final void onNetworkError(int requestId, int errorType) {
        // Network errors of any type other than 0 are ignored.
        if (errorType == 0) {
            super.onNetworkError(requestId, errorType);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        imageLoader.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        imageLoader.resume();
    }

    @Override
    public void onClick(View v) {
        // The superclass handles the click first; then the retry button resends the article
        // request, and the left title button leaves the screen.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.net_error_btn:
                onDataLoaded(0);
                break;
            case R.id.title_btn_left:
                exitApp();
                break;
            default:
                // Any other clicked view is a link slot; its tag was set from newsId in
                // onResponseSuccess, and it starts this activity again with that id as "fid".
                String fid = (String) v.getTag();
                Intent intent = new Intent(this, MedicineTrendsNewsDetailActivity.class);
                intent.putExtra("fid", fid);
                startActivity(intent);
                ActivityUtils.slideIn(this);
                break;
        }
    }

    /**
     * 点击网页广告：在应用内的网页里打开它的链接
     */
    static final class AdClickListener implements View.OnClickListener {
        private final MedicineTrendsNewsDetailActivity activity;
        private final BannerItemBean banner;

        AdClickListener(MedicineTrendsNewsDetailActivity activity, BannerItemBean banner) {
            this.activity = activity;
            this.banner = banner;
        }

        @Override
        public void onClick(View v) {
            // Reads linkUrl and title from the banner kept since the advertisement response.
            Intent intent = new Intent(activity, CommonWebViewActivity.class);
            intent.putExtra("url", banner.linkUrl);
            intent.putExtra("title", banner.title);
            activity.startActivity(intent);
            ActivityUtils.slideIn(activity);
        }
    }
}
