/*
 * Menu screen for the news section. It shows a list whose first two rows open the topic screen and
 * the drug news list; each remaining row opens the medicine news list for one category. The screen
 * hides its title bar, and the menu key toggles a shared popup instead of the system options menu.
 * Each tap also records an analytics event through MobclickAgent.
 */
package com.telreza.basic.android.apps.news.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telreza.basic.android.BaseZlzsActivity;
import com.telreza.basic.android.R;
import com.telreza.basic.android.apps.news.adapter.NewsMenuAdapter;
import com.telreza.basic.android.util.ActivityUtils;
import com.telreza.basic.android.util.ListViewUtil;
import com.telreza.basic.android.util.MoreMenuPopup;
import com.umeng.analytics.MobclickAgent;

public class NewsActivity extends BaseZlzsActivity implements AdapterView.OnItemClickListener {

    private ListView listView;
    /**
     * One intent is reused for every category tap; its sid and sortName extras are overwritten
     * each time.
     */
    private Intent sortIntent;
    private String[] sortNames;

    @Override
    public final void onInitView() {
        super.onInitView();
        sortIntent = new Intent(this, MedicineTrendsNewsListActivity.class);
        // Category names, used from the third row onward.
        sortNames = getResources().getStringArray(R.array.MedicineTrendsSortNames);
    }

    @Override
    public final void onInitData() {
        super.onInitData();
        titleLayout.setVisibility(View.GONE);
    }

    @Override
    public final void onLoadData() {
        super.onLoadData();
        listView = (ListView) findViewById(R.id.page_common_list_listview);
        contentLayout.setBackgroundResource(R.drawable.bitmap_medicate_tab);
        listView.setPadding(10, 10, 10, 10);
        listView.setDivider(null);
        listView.setSelector(android.R.color.transparent);
        ListViewUtil.setupStyle(listView);
        listView.setOnItemClickListener(this);
        listView.setAdapter(new NewsMenuAdapter(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.page_common_list_layout);
        onLoadData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
            case 0:
                startActivity(new Intent(this, TopicActivity.class));
                // The slide animation is applied through getParent(), the activity that hosts this
                // screen.
                ActivityUtils.slideIn(getParent());
                MobclickAgent.onEvent(getApplicationContext(), "v6_medical_topics");
                break;
            case 1:
                startActivity(new Intent(this, DrugNewsListActivity.class));
                ActivityUtils.slideIn(getParent());
                MobclickAgent.onEvent(getApplicationContext(), "v6_medical_alert");
                break;
            default:
                // Rows from index 2 on are categories: position 2 takes sortNames[0], position 3
                // takes sortNames[1], and the adapter's row id is sent as sid.
                sortIntent.putExtra("sid", String.valueOf(id));
                sortIntent.putExtra("sortName", sortNames[(position - 2)]);
                startActivity(sortIntent);
                ActivityUtils.slideIn(getParent());
                MobclickAgent.onEvent(getApplicationContext(), "v6_medical_progress");
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Each menu key press shows the popup if it is hidden and hides it if it is shown;
        // returning false keeps the system options menu from appearing.
        if (MoreMenuPopup.getInstance(getParent()).isShowing()) {
            MoreMenuPopup.getInstance(getParent()).dismiss();
        } else {
            MoreMenuPopup.getInstance(getParent()).showAtLocation(findViewById(R.id.activity_menu_location), Gravity.BOTTOM, 0, 0);
        }
        return false;
    }
}
