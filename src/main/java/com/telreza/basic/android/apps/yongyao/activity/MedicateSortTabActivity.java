/*
 * Hosts the drug category screen for type 1 or 2 from the intent. Its search button works only
 * when the matching data set has been downloaded. Type 1 shows a ViewPager, built by
 * TabBarBuilder, holding one MedicateSortFragment; type 2 hides the pager and adds a single
 * fragment into a frame layout. Search opens MedicateIndexListActivity in search mode when
 * AppUtils.getDownloadTime returns a non-empty value; otherwise it opens a hint screen for a
 * result, and a RESULT_OK from that screen leads to DataSetDownloadActivity.
 */
package com.telreza.basic.android.apps.yongyao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.telreza.basic.android.BaseZlzsFragmentActivity;
import com.telreza.basic.android.R;
import com.telreza.basic.android.activity.CommonHintActivity;
import com.telreza.basic.android.apps.download.activity.DataSetDownloadActivity;
import com.telreza.basic.android.apps.yongyao.adapter.MedicinePagerAdapter;
import com.telreza.basic.android.base.BaseFragment;
import com.telreza.basic.android.util.ActivityUtils;
import com.telreza.basic.android.util.AppUtils;
import com.telreza.basic.android.util.TabBarBuilder;

import java.util.ArrayList;
import java.util.List;

public class MedicateSortTabActivity extends BaseZlzsFragmentActivity {

    /**
     * This defaults to 1 when the extra is absent; values other than 1 and 2 get no title and no
     * fragment.
     */
    private int type;

    private ViewPager viewPager;

    private MedicinePagerAdapter pagerAdapter;

    /**
     * The tab titles that TabBarBuilder receives for type 1.
     */
    private int[] titleResIds = { R.string.yongyao_sort_by_disease,
            R.string.yongyao_sort_by_medicine };

    /**
     * The pages for the type 1 pager, filled only in onLoadData.
     */
    private List<BaseFragment> fragments = new ArrayList<BaseFragment>();

    @Override
    public final void onInitView() {
        type = getIntent().getIntExtra("type", 1);
    }

    @Override
    public final void onInitData() {
        switch (type) {
        case 1:
            titleText.setText(R.string.western_medicine);
            break;
        case 2:
            titleText.setText(R.string.chinese_medicine);
            break;
        }
        rightButton.setBackgroundResource(R.drawable.selector_btn_search);
        rightButton.setText(R.string.search);
        leftButton.setBackgroundResource(R.drawable.selector_title_back);
    }

    @Override
    public final void onLoadData() {
        switch (type) {
        case 1:
            // Type 1 hides the pager title layout and takes its ViewPager from TabBarBuilder after
            // setup.
            findViewById(R.id.view_pager_title_layout).setVisibility(View.GONE);
            fragments.add(MedicateSortFragment.newInstance(type, 2));
            TabBarBuilder tabBuilder = new TabBarBuilder(this);
            tabBuilder.setup(titleResIds,
                    getResources().getColor(R.color.color_viewpager_titlebar),
                    getResources().getColor(R.color.color_2172ae));
            viewPager = tabBuilder.getViewPager();
            // An offscreen limit of 4 keeps up to four pages on each side of the current one
            // alive.
            viewPager.setOffscreenPageLimit(4);
            pagerAdapter = new MedicinePagerAdapter(getSupportFragmentManager(), fragments);
            viewPager.setAdapter(pagerAdapter);
            break;
        case 2:
            findViewById(R.id.view_pager_title_layout).setVisibility(View.GONE);
            findViewById(R.id.common_view_pager).setVisibility(View.GONE);
            findViewById(R.id.activity_medicate_tab_fl).setVisibility(
                    View.VISIBLE);
            // The existing-fragment check stops a recreated activity, whose fragment manager
            // restores the old fragment, from adding a second one.
            if (getSupportFragmentManager().findFragmentById(R.id.activity_medicate_tab_fl) == null) {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.activity_medicate_tab_fl,
                                MedicateSortFragment.newInstance(type, 0)).commit();
            }
            break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK, whatever the request code, opens the download screen; the hint screen
        // started with request 11 is the only one launched for a result here.
        if (resultCode == android.app.Activity.RESULT_OK) {
            startActivity(new Intent(this, DataSetDownloadActivity.class));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_btn_left:
            exitApp();
            break;
        case R.id.title_btn_right:
            // The key is type + 4, so type 1 checks 5 and type 2 checks 6, with 0L passed as the
            // second argument; a non-empty result allows the search.
            String timeStamp = AppUtils.getDownloadTime(type + 4, 0L);
            if (!TextUtils.isEmpty(timeStamp)) {
                Intent indexIntent = new Intent(this,
                        MedicateIndexListActivity.class);
                indexIntent.putExtra("type", type);
                indexIntent.putExtra("isSearch", true);
                startActivity(indexIntent);
                ActivityUtils.playEnterAnimation(this);
            } else {
                Intent hintIntent = new Intent(this,
                        CommonHintActivity.class);
                hintIntent.putExtra("hints",
                        getResources().getString(R.string.download_offline_hint));
                hintIntent.putExtra("icon", R.drawable.ic_dialog_exclamation_mark);
                // Request code 11 marks the hint screen whose RESULT_OK onActivityResult turns
                // into a download.
                startActivityForResult(hintIntent, 11);
            }
            break;
        default:
            break;
        }

    }

    /**
     * onLoadData is called after inflateContent because it looks up views and the fragment
     * container in that layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.activity_medicate_tab_layout);
        onLoadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
