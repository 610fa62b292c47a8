/*
 * Hosts a two-page tab view for data sets, a list page and a downloading page, built by
 * TabBarBuilder over a DataSetPagerAdapter. While resumed, the activity is the download listener
 * registered with the shared AppConfig instance. It passes item updates to the first page and list
 * updates to the second, and rebuilds the second tab's title with the current download count.
 * onInitView must create the adapter before onLoadData attaches it to the pager, and onCreate
 * calls onLoadData itself after inflating the pager layout.
 */
package com.telreza.basic.android.apps.download.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.telreza.basic.android.BaseZlzsFragmentActivity;
import com.telreza.basic.android.R;
import com.telreza.basic.android.apps.download.adapter.DataSetPagerAdapter;
import com.telreza.basic.android.apps.yingyong.activity.ObtainIyiBeanActivity;
import com.telreza.basic.android.core.AppConfig;
import com.telreza.basic.android.download.listener.DownloadListener;
import com.telreza.basic.android.download.model.DocumentRecord;
import com.telreza.basic.android.util.ActivityUtils;
import com.telreza.basic.android.util.PageChangeListener;
import com.telreza.basic.android.util.TabBarBuilder;

import java.util.List;

public class DataSetDownloadActivity extends BaseZlzsFragmentActivity implements DownloadListener {
    private ViewPager viewPager;
    private TabBarBuilder tabBar;
    /**
     * The order matches the adapter's pages: index 0 is the list and index 1 is downloading, and
     * both the page listener and onListUpdated rely on index 1.
     */
    private int[] tabTitleIds = {R.string.dataset_list, R.string.downloading};
    DataSetPagerAdapter pagerAdapter;
    private AppConfig downloadManager;

    @Override
    public final void onInitView() {
        super.onInitView();
        pagerAdapter = new DataSetPagerAdapter(getSupportFragmentManager());
    }

    @Override
    public final void onInitData() {
        titleText.setText(R.string.dataset_download_center);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setBackgroundResource(R.drawable.selector_title_back);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(R.string.get_iyi_beans);
    }

    @Override
    public final void onLoadData() {
        super.onLoadData();
        tabBar = new TabBarBuilder(this);
        tabBar.setColors(tabTitleIds, getResources().getColor(R.color.color_333333),
                getResources().getColor(R.color.color_2173ae));
        viewPager = tabBar.build();
        viewPager.setAdapter(pagerAdapter);
        // With only two pages, a limit of 2 keeps both fragments attached while the user switches
        // tabs.
        viewPager.setOffscreenPageLimit(2);
        tabBar.setPageChangeListener(new DataSetTabPageListener(this));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.title_btn_left:
                exitApp();
                break;
            case R.id.title_btn_right:
                Intent intent = new Intent(getApplicationContext(), ObtainIyiBeanActivity.class);
                startActivity(intent);
                ActivityUtils.transitionOut(this);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.common_viewpager_layout);
        downloadManager = AppConfig.getInstance();
        // Runs after inflateContent so the tab bar is built on the inflated content; pagerAdapter
        // must already exist from onInitView or setAdapter receives null.
        onLoadData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with register in onResume, so download callbacks reach this activity only between
        // resume and pause.
        downloadManager.unregister();
    }

    @Override
    protected void onResume() {
        super.onResume();
        downloadManager.register(this);
    }

    @Override
    public final void onItemUpdated(DocumentRecord document) {
        // Updates are forwarded only once the adapter has created the page; before that, the
        // update is dropped.
        if (pagerAdapter.fragments.size() > 0) {
            DataSetListFragment listFragment = (DataSetListFragment) pagerAdapter.fragments.get(0);
            listFragment.onItemUpdated(document);
        }
    }

    @Override
    public final void onListUpdated(List<DocumentRecord> dataList) {
        // The count in the title comes from AppConfig's download list, not from dataList, which is
        // only handed on to the second page.
        List<DocumentRecord> downloadList = AppConfig.getInstance().getDownloadList();
        if (downloadList.size() > 0) {
            SpannableString tab2Title = new SpannableString(new StringBuilder(
                    String.valueOf(getString(R.string.is_downloading))).append("(").append(downloadList.size()).append(")")
                    .toString());
            // Colours the text from index 5 up to length - 1, so the closing parenthesis keeps the
            // default colour.
            tab2Title.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_2173ae)), 5,
                    tab2Title.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tabBar.setTitle(tab2Title);
        } else {
            SpannableString tab2Title = new SpannableString(getString(R.string.is_downloading));
            tabBar.setTitle(tab2Title);
        }
        if (pagerAdapter.fragments.size() > 1) {
            DownloadingFragment listFragment = (DownloadingFragment) pagerAdapter.fragments.get(1);
            listFragment.onListUpdated(dataList);
        }
    }

    /** 翻到“正在下载”页时刷新它的列表和标题 */
    static final class DataSetTabPageListener implements PageChangeListener {
        private final DataSetDownloadActivity activity;

        DataSetTabPageListener(DataSetDownloadActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onTabSelected(int position) {
            // Position 1 is the downloading tab, so switching to it pulls the current download
            // list to refresh both its title and its list.
            if (position == 1) {
                activity.onListUpdated(AppConfig.getInstance().getDownloadList());
            }
        }
    }
}
