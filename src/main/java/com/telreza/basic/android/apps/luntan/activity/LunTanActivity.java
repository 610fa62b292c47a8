/*
 * Forum screen with four swipeable tabs; TabAdapter creates their fragments and records them in
 * the activity's fields. Selecting a tab loads the digest tab lazily on its first visit and sends
 * one analytics event per selection. The custom title bar opens notices (or login when there is no
 * session) and search. onResume refreshes the tab bar, sends the user to login when there is no
 * uid, and shows the notice icon while AppState counts unread notices. The starting tab comes from
 * the "tab" intent extra.
 */
package com.telreza.basic.android.apps.luntan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telreza.basic.android.BaseZlzsFragmentActivity;
import com.telreza.basic.android.R;
import com.telreza.basic.android.apps.account.activity.UserLoginActivity;
import com.telreza.basic.android.apps.luntan.fragment.DigestFragment;
import com.telreza.basic.android.apps.luntan.fragment.ForumFragment;
import com.telreza.basic.android.apps.luntan.fragment.NewThemeFragment;
import com.telreza.basic.android.apps.luntan.fragment.PlateFragment;
import com.telreza.basic.android.common.AppState;
import com.telreza.basic.android.common.UserSession;
import com.telreza.basic.android.util.ActivityUtils;
import com.telreza.basic.android.util.MoreMenuPopup;
import com.telreza.basic.android.util.PageChangeListener;
import com.telreza.basic.android.util.TabBarBuilder;
import com.umeng.analytics.MobclickAgent;

public class LunTanActivity extends BaseZlzsFragmentActivity implements PageChangeListener {
    private ImageView noteIcon = null;
    private TabBarBuilder tabBar = null;
    private int initialTab = 1;

    /**
     * One flag per tab, indexed by position. Index 2 starts false and has loading code; index 1
     * starts false and is only marked on its first selection. The position must be 0 to 3, the
     * array's range and the adapter's count.
     */
    private boolean[] tabLoaded = {true, false, false, true};

    ForumFragment forumFragment = null;
    NewThemeFragment newThemeFragment = null;
    DigestFragment digestFragment = null;
    PlateFragment plateFragment = null;

    /*
     * (non-Javadoc)
     * @see com.telreza.basic.android.util.PageChangeListener#onTabSelected(int)
     */
    @Override
    public final void onTabSelected(int position) {
        // For position 1 the flag is set but no case loads anything, so only position 2 does work
        // here.
        if (!tabLoaded[position]) {
            tabLoaded[position] = true;
            switch (position) {
                case 2 :
                    // The digest fragment may not exist yet; if it is null the flag is cleared so
                    // a later visit loads the tab.
                    if (digestFragment != null) {
                        digestFragment.loadData();
                    } else {
                        tabLoaded[position] = false;
                    }
                    break;
            }
        }
        // Analytics fire on every selection, not only the first visit.
        switch (position) {
            case 0 :
                MobclickAgent.onEvent(getApplicationContext(), "v6_luntan_forum_news");
                break;
            case 1 :
                MobclickAgent.onEvent(getApplicationContext(), "v6_luntan_new_theme");
                break;
            case 2 :
                MobclickAgent.onEvent(getApplicationContext(), "v6_luntan_digest_theme");
                break;
            case 3 :
                MobclickAgent.onEvent(getApplicationContext(), "v6_luntan_forum_plate");
                break;
            default :
                break;
        }
    }

    @Override
    public final void onTabScrolled(int position) {
    }

    @Override
    public final void onInitView() {
        super.onInitView();
        // Without the extra, the pager opens on position 1, the second tab.
        initialTab = getIntent().getIntExtra("tab", 1);
    }

    @Override
    public final void onInitData() {
        super.onInitData();
        titleLayout.setVisibility(View.GONE);
    }

    @Override
    public final void onLoadData() {
        super.onLoadData();
        noteIcon = (ImageView) findViewById(R.id.activity_luntan_title_iv_note);
        this.findViewById(R.id.activity_luntan_title_layout_left).setOnClickListener(this);
        this.findViewById(R.id.activity_luntan_title_btn_right).setOnClickListener(this);
        tabBar = new TabBarBuilder(this);
        tabBar.setTitles(getResources().getStringArray(R.array.luntanIiyiTitles), 18.0f, this.getResources().getColor(R.color.color_viewpager_titlebar), this.getResources().getColor(R.color.color_2172ae));
        // A limit of 3 with four pages keeps every tab attached once it has been created.
        tabBar.build().setOffscreenPageLimit(3);
        TabAdapter tabAdapter = new TabAdapter(this, this.getSupportFragmentManager());
        tabBar.build().setAdapter(tabAdapter);
        tabBar.setPageChangeListener(this);
        // Applied after the adapter and the listener are set, so the start page comes from the
        // intent extra.
        tabBar.build().setCurrentItem(initialTab);
    }

    public final void refreshTabs() {
        tabBar.refresh();
        tabBar.redraw();
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v.getId() == R.id.activity_luntan_title_layout_left) {
            // A null uid means there is no session, so the notices entry goes to login first.
            if (UserSession.getUid(this) == null) {
                startActivity(new Intent(this, com.telreza.basic.android.apps.account.activity.UserLoginActivity.class));
            } else {
                startActivity(new Intent(this, LuntanNotesActivity.class));
            }
            ActivityUtils.applyTransition(this);
        } else if (v.getId() == R.id.activity_luntan_title_btn_right) {
            startActivity(new Intent(this, LuntanSearchActivity.class));
            ActivityUtils.applyTransition(this);
            MobclickAgent.onEvent(getApplicationContext(), "v6_luntan_search");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.inflateContent(R.layout.activity_luntan_layout);
        onLoadData();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu key toggles the shared popup anchored to the bottom of the content; returning
        // false keeps the system options menu from showing.
        if (MoreMenuPopup.getInstance(this.getParent()).isShowing()) {
            MoreMenuPopup.getInstance(this.getParent()).dismiss();
        } else {
            MoreMenuPopup.getInstance(this.getParent()).showAtLocation(this.contentLayout, Gravity.BOTTOM, 0, 0);
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The tabs are refreshed and redrawn on every resume.
        this.refreshTabs();
        //检测登录
        if (UserSession.getUid(this) == null) {
            // Each resume without a uid starts the login screen again.
            startActivity(new Intent(this, UserLoginActivity.class));
            ActivityUtils.applyTransition(this);
        }
        // A zero or negative count hides the icon with INVISIBLE, so it keeps its space in the
        // layout.
        if (AppState.unreadNoticeCount <= 0) {
            noteIcon.setVisibility(View.INVISIBLE);
        } else {
            noteIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 四个标签页：论坛动态、最新主题、精华主题、论坛版块
     */
    static final class TabAdapter extends FragmentPagerAdapter {
        private final LunTanActivity activity;

        TabAdapter(LunTanActivity activity, FragmentManager manager) {
            super(manager);
            this.activity = activity;
        }

        @Override
        public Fragment getItem(int position) {
            // Creating a fragment also stores it in the activity's field, which lets onTabSelected
            // reach the digest page; any position of 3 or more gets a plate fragment.
            switch (position) {
                case 0 :
                    return activity.forumFragment = new ForumFragment();
                case 1 :
                    return activity.newThemeFragment = new NewThemeFragment();
                case 2 :
                    return activity.digestFragment = new DigestFragment();
                default :
                    return activity.plateFragment = new PlateFragment();
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // When the FragmentManager already holds this page's fragment, e.g. after recreation,
            // getItem is skipped, so the position 2 instance is captured again here for the lazy
            // load.
            Object item = super.instantiateItem(container, position);
            if (position == 2) {
                activity.digestFragment = (DigestFragment) item;
            }
            return item;
        }

        @Override
        public int getCount() {
            // Must stay in step with the four entries of tabLoaded.
            return 4;
        }
    }
}
