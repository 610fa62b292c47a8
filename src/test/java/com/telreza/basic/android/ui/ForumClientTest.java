/*
 * Robolectric tests drive the forum client's guide screen and its hub against a backend stub that
 * is started before each test and stopped after it. Each test first resets static state in
 * LogicFace and FusionField, so nothing one test sets up leaks into the next. The guide tests send
 * synthetic touches to a ScrollLayout and read the started intents through shadows. The hub test
 * seeds the stub with JSON, then polls with Await until background loads fill the adapters.
 */
package com.telreza.basic.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.telreza.basic.android.Await;
import com.telreza.basic.android.R;
import com.telreza.basic.android.fusion.FusionField;
import com.telreza.basic.android.logic.LogicFace;
import com.telreza.basic.android.ui.base.MyTabHost;
import com.telreza.basic.android.ui.bbs.LeadingActivity;
import com.telreza.basic.android.ui.bbs.home.BBSHomeActivity;
import com.telreza.basic.android.ui.bbs.home.HomeTab;
import com.telreza.basic.android.util.layout.ScrollLayout;
import com.telreza.stub.BackendStub;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The older forum client: its start from the guide pages and its hub's three screens. */
@RunWith(RobolectricTestRunner.class)
public class ForumClientTest {

    /**
     * Recreated for every test in setUp and stopped in tearDown.
     */
    private BackendStub stub;

    @Before
    public void setUp() {
        stub = BackendStub.startForTests();
        // The reset values act as baselines: CONTENTPAGE_PERNUM starts at 10 so the guide test can
        // see it change to 20, and homeTabCurrentScreen starts at 1, the same screen the hub test
        // asserts it opens on.
        LogicFace.faceList.clear();
        LogicFace.screenWidth = 0;
        LogicFace.homeTabCurrentScreen = 1;
        FusionField.CONTENTPAGE_PERNUM = 10;
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    @Test
    public void guidePagesLeadToTheHubAfterTheClientsSetup() {
        // The guide's setup copies this preference into CONTENTPAGE_PERNUM, so waiting for 20
        // shows that the background setup has finished.
        RuntimeEnvironment.getApplication().getSharedPreferences("setting", 0).edit()
                .putString("preferences_listpageNum", "20").commit();
        LeadingActivity leading = Robolectric.buildActivity(LeadingActivity.class).setup().get();
        // the setup runs on its own thread: screen size, theme and texts, faces, settings
        Await.until(() -> FusionField.CONTENTPAGE_PERNUM == 20);
        assertTrue(LogicFace.screenWidth > 0);
        assertEquals("12", LogicFace.getThemeValue("menu.size"));
        assertFalse(LogicFace.faceList.isEmpty());

        ScrollLayout pages = (ScrollLayout) leading.findViewById(R.id.image_scrolllayout);
        // A tap on the first page must start nothing. Only a tap on the last page opens the hub.
        tap(pages);
        assertNull(shadowOf(leading).getNextStartedActivity());
        for (int i = 0; i < 4; i++) {
            swipe(pages, -1);
        }
        // Four left swipes from screen 0 land on index 4, the last guide page.
        assertEquals(4, pages.getCurScreen());
        tap(pages);
        Intent next = shadowOf(leading).getNextStartedActivity();
        assertEquals(HomeTab.class.getName(), next.getComponent().getClassName());
        assertTrue(leading.isFinishing());
        // the guide's timer, still pending, starts no second hub
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(leading).getNextStartedActivity());
    }

    @Test
    public void withoutATapTheGuideMovesOnAfterASecond() {
        LeadingActivity leading = Robolectric.buildActivity(LeadingActivity.class).setup().get();
        Await.until(() -> {
            // Each poll advances the main looper by 200 ms so the delayed start can fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // peek leaves the intent in place for the get on the next line.
            return shadowOf(leading).peekNextStartedActivity() != null;
        });
        assertEquals(HomeTab.class.getName(), shadowOf(leading).getNextStartedActivity().getComponent().getClassName());
        assertTrue(leading.isFinishing());
    }

    @Test
    public void hubScreensSwitchAndFillFromTheServer() {
        // Two groups, three forums (two under gid 1), and three news items: two in category 38 and
        // one in 57. The later post_time of the two category-38 items is expected as the first
        // row.
        stub.seed("{\"forum_groups\":[{\"gid\":\"1\",\"name\":\"临床医学\"},{\"gid\":\"2\",\"name\":\"医学考试\"}],"
                + "\"forums\":[{\"fid\":\"11\",\"gid\":\"1\",\"name\":\"内科\"},{\"fid\":\"12\",\"gid\":\"1\",\"name\":\"外科\"},"
                + "{\"fid\":\"21\",\"gid\":\"2\",\"name\":\"执业医师\"}],"
                + "\"portal_news\":[{\"id\":\"501\",\"category_id\":\"38\",\"title\":\"旧闻\",\"post_time\":\"1600000000\"},"
                + "{\"id\":\"502\",\"category_id\":\"38\",\"title\":\"新药获批上市\",\"post_time\":\"1700000000\"},"
                + "{\"id\":\"503\",\"category_id\":\"57\",\"title\":\"考试通知\",\"post_time\":\"1700000000\"}]}");
        HomeTab hub = Robolectric.buildActivity(HomeTab.class).setup().get();
        ScrollLayout screens = (ScrollLayout) hub.findViewById(R.id.ScrollLayout);
        assertEquals(1, screens.getCurScreen());

        // the forum screen: the groups and their forums from the server
        BBSHomeActivity forum = (BBSHomeActivity) hub.getLocalActivityManager().getActivity(HomeTab.TAG_BBSHOME);
        ExpandableListAdapter groups = ((android.widget.ExpandableListView) forum.findViewById(R.id.list)).getExpandableListAdapter();
        // The groups load asynchronously, so the test waits for both before checking that group 0
        // holds forums 11 and 12.
        Await.until(() -> groups.getGroupCount() == 2);
        assertEquals("临床医学", groups.getGroup(0));
        assertEquals(2, groups.getChildrenCount(0));
        MyTabHost forumTabs = (MyTabHost) hub.findViewById(R.id.tabhost);
        // The second tab of the forum screen is the BBS news tab.
        forumTabs.getTabWidget().getChildTabViewAt(1).performClick();
        assertEquals(HomeTab.TAG_BBSNEWS, forumTabs.getCurrentTabTag());

        // a swipe to the right shows the portal, whose first tab lists the category's news
        swipe(screens, 1);
        // The right swipe moves from screen 1 to 0, and the hub mirrors the index into
        // LogicFace.homeTabCurrentScreen.
        assertEquals(0, screens.getCurScreen());
        assertEquals(0, LogicFace.homeTabCurrentScreen);
        ListView news = (ListView) HomeTab.newsArt.findViewById(R.id.listview_art_list);
        // The adapter count includes footer rows such as a load-more view, so they are subtracted
        // before comparing with the two seeded items.
        Await.until(() -> news.getAdapter().getCount() - news.getFooterViewsCount() == 2);
        assertEquals("新药获批上市", rowText(news, 0, R.id.newsTitle));
        MyTabHost portalTabs = (MyTabHost) hub.findViewById(R.id.tabhost_1);
        portalTabs.getTabWidget().getChildTabViewAt(1).performClick();
        ListView exams = (ListView) HomeTab.examArt.findViewById(R.id.listview_art_list);
        // Category 57 holds a single item.
        Await.until(() -> exams.getAdapter().getCount() - exams.getFooterViewsCount() == 1);
        assertEquals("考试通知", rowText(exams, 0, R.id.newsTitle));

        // two swipes to the left show the microblog, whose buttons load its pages
        swipe(screens, -1);
        swipe(screens, -1);
        // Two left swipes from screen 0 pass through 1 and reach 2.
        assertEquals(2, screens.getCurScreen());
        assertEquals("http://m.community.example/", shadowOf(HomeTab.webView).getLastLoadedUrl());
        ((RadioButton) hub.findViewById(R.id.tab_yinei_guangchang)).performClick();
        assertEquals("http://m.community.example/index.php/speak/square", shadowOf(HomeTab.webView).getLastLoadedUrl());
        // its own page needs a login
        ((RadioButton) hub.findViewById(R.id.tab_yinei_shouye)).performClick();
        // Without a login, the own-page button starts LoginActivity instead of loading a page, and
        // the square button stays checked.
        assertEquals("com.telreza.basic.android.ui.bbs.LoginActivity",
                shadowOf((Activity) hub).getNextStartedActivity().getComponent().getClassName());
        assertTrue(((RadioButton) hub.findViewById(R.id.tab_yinei_guangchang)).isChecked());
    }

    /**
     * Builds a fresh row with a null convertView, so no recycled row affects the text that is
     * read.
     */
    private static String rowText(ListView list, int position, int id) {
        ListAdapter adapter = list.getAdapter();
        View row = adapter.getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** A quick horizontal drag across most of the view: direction -1 to the left, 1 to the right. */
    private static void swipe(ViewGroup view, int direction) {
        // The drag covers 240 px at a fixed y of 100: from 280 to 40 for a left swipe, and from 40
        // to 280 for a right swipe.
        float y = 100, from = direction < 0 ? 280 : 40, to = direction < 0 ? 40 : 280;
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 4; i++) {
            // Four MOVE events 10 ms apart split the distance evenly. For a left swipe x goes 220,
            // 160, 100, 40.
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, from + (to - from) * i / 4, y, 0));
        }
        // The whole drag lasts 50 ms from down to up.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, to, y, 0));
    }

    private static void tap(View view) {
        long down = SystemClock.uptimeMillis();
        // Down and up at the same point 50 ms apart, with no move between them.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 100, 100, 0));
    }
}
