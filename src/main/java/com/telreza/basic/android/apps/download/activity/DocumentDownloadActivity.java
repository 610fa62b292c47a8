/*
 * Shows documents for one query in two tabs, a document list and the downloading list, with the
 * query taken from the launch intent. Mode 1 searches by keywords, and mode 2 by a category fid
 * and name. onInitView parses the intent and creates the pager adapter, onInitData sets the title
 * from the mode, and onLoadData builds the tab bar around the adapter. While resumed, the activity
 * is AppConfig's download listener: it forwards item updates to the first page and list updates to
 * the second, and shows the download count in the second tab's title.
 */
package com.telreza.basic.android.apps.download.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.telreza.basic.android.BaseZlzsFragmentActivity;
import com.telreza.basic.android.R;
import com.telreza.basic.android.apps.download.adapter.DocumentPagerAdapter;
import com.telreza.basic.android.apps.yingyong.activity.ObtainIyiBeanActivity;
import com.telreza.basic.android.core.AppConfig;
import com.telreza.basic.android.download.listener.DownloadListener;
import com.telreza.basic.android.download.model.DocumentRecord;
import com.telreza.basic.android.util.ActivityUtils;
import com.telreza.basic.android.util.PageChangeListener;
import com.telreza.basic.android.util.TabBarBuilder;

import java.util.List;

public class DocumentDownloadActivity extends BaseZlzsFragmentActivity implements DownloadListener {
    private ViewPager viewPager;
    private TabBarBuilder tabBar;
    private int[] tabTitleIds = {R.string.document_list, R.string.downloading};
    DocumentPagerAdapter pagerAdapter;
    private int fromType = 1;
    private String keywords = "";
    private String fid = "";
    private String sortName;
    private AppConfig downloadManager;

    @Override
    public final void onInitView() {
        super.onInitView();
        pagerAdapter = new DocumentPagerAdapter(getSupportFragmentManager());

        Intent intent = getIntent();
        if (intent != null) {
            // A missing "from" extra defaults to mode 1, so an intent without extras becomes a
            // keyword query with empty keywords.
            fromType = intent.getIntExtra("from", 1);
            if (fromType == 1) {
                // 关键词查询
                keywords = intent.getStringExtra("keywords");
                if (keywords == null) {
                    keywords = "";
                }
            } else if (fromType == 2) {
                // 分类tree查询
                fid = intent.getStringExtra("fid");
                sortName = getIntent().getStringExtra("sortName");
                // Mode 2 needs a non-null fid and a non-empty sortName; otherwise exitApp is
                // called, as it is for any other mode or a null intent.
                if (fid == null || TextUtils.isEmpty(sortName)) {
                    exitApp();
                }
            } else {
                exitApp();
            }
        } else {
            exitApp();
        }
    }

    @Override
    public final void onInitData() {
        if (fromType == 1) {
            // Keyword mode builds the title from the trimmed keywords plus a fixed suffix; mode 2
            // uses sortName, which was checked in onInitView.
            titleText.setText(new StringBuilder(String.valueOf(keywords.trim()))
                    .append("\u76f8\u5173\u6587\u732e\u4e0b\u8f7d").toString());
        } else {
            titleText.setText(sortName);
        }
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
        // With only two pages, a limit of 2 keeps both fragments attached.
        viewPager.setOffscreenPageLimit(2);
        tabBar.setPageChangeListener(new DocumentTabPageListener(this));
    }

    /**
     * These getters expose the query parsed in onInitView: fid stays "" in keyword mode and
     * keywords stays "" in category mode.
     */
    public final int getFromType() {
        return fromType;
    }

    public final String getKeywords() {
        return keywords;
    }

    public final String getFid() {
        return fid;
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.title_btn_left :
                exitApp();
                break;
            case R.id.title_btn_right :
                Intent intent = new Intent(getApplicationContext(), ObtainIyiBeanActivity.class);
                startActivity(intent);
                ActivityUtils.transitionOut(this);
                break;
            default :
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.common_viewpager_layout);
        downloadManager = AppConfig.getInstance();
        // Runs after inflateContent, and needs pagerAdapter from onInitView to exist already.
        onLoadData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with register in onResume, so download callbacks arrive only between resume and
        // pause.
        downloadManager.unregister();
    }

    @Override
    protected void onResume() {
        super.onResume();
        downloadManager.register(this);
    }

    @Override
    public final void onItemUpdated(DocumentRecord document) {
        // Updates are forwarded only once the adapter has created the first page; earlier updates
        // are dropped.
        if (pagerAdapter.fragments.size() > 0) {
            DocumentListFragment listFragment = (DocumentListFragment) pagerAdapter.fragments.get(0);
            listFragment.onItemUpdated(document);
        }
    }

    @Override
    public final void onListUpdated(List<DocumentRecord> dataList) {
        // The count in the tab title comes from AppConfig's download list, not from dataList,
        // which only goes to the second page.
        List<DocumentRecord> downloadList = AppConfig.getInstance().getDownloadList();
        if (downloadList.size() > 0) {
            SpannableString tab2Title = new SpannableString(new StringBuilder(
                    String.valueOf(getString(R.string.is_downloading))).append("(").append(downloadList.size()).append(")")
                    .toString());
            // Colours the text from index 5 up to length - 1, leaving the closing parenthesis in
            // the default colour.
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
    static final class DocumentTabPageListener implements PageChangeListener {
        private final DocumentDownloadActivity activity;

        DocumentTabPageListener(DocumentDownloadActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onTabSelected(int position) {
            // Selecting tab 1, the downloading tab, refreshes its title and list from the current
            // download list.
            if (position == 1) {
                activity.onListUpdated(AppConfig.getInstance().getDownloadList());
            }
        }
    }
}
