/*
 * Robolectric tests of the news menu and the topics screens. setUp seeds a BackendStub with two
 * topics and two comments on topic 1, and logs in "u1" through HomeTabs. The menu test clicks rows
 * and checks, through HomeTabs.started, which screen each row opens. The topics test waits for the
 * three pager pages to fill and then opens one topic's detail. tearDown resets the static
 * UserSession fields so the login does not carry over into other tests.
 */
package com.telreza.basic.android.apps.news.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telreza.basic.android.Await;
import com.telreza.basic.android.HomeTabs;
import com.telreza.basic.android.R;
import com.telreza.basic.android.apps.news.bean.TopicBean;
import com.telreza.basic.android.apps.news.bean.TopicCommentListItem;
import com.telreza.basic.android.common.UserSession;
import com.telreza.basic.android.view.pulltorefresh.PullToRefreshListView;
import com.telreza.stub.BackendStub;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The news menu's sections, and the topics: their pages, one topic with its comments. */
@RunWith(RobolectricTestRunner.class)
public class TopicsAndNewsMenuTest {

    private BackendStub stub;

    @Before
    public void setUp() {
        stub = BackendStub.startForTests();
        // Topic 2 is newer than topic 1 (addtime 1700000200 against 1700000100). Both comments
        // belong to topic 1, and comment 8 is the later one.
        stub.seed("{\"topics\":[{\"tid\":\"1\",\"uid\":\"u2\",\"showname\":\"李医生\",\"title\":\"抗生素该不该用\",\"content\":\"上感患者常要求输液\","
                + "\"addtime\":1700000100},{\"tid\":\"2\",\"uid\":\"u3\",\"showname\":\"张医生\",\"title\":\"夜班之后\",\"content\":\"如何调整作息\","
                + "\"addtime\":1700000200}],"
                + "\"topic_comments\":[{\"id\":\"7\",\"tid\":\"1\",\"uid\":\"u3\",\"showname\":\"张医生\",\"content\":\"病毒感染不用\",\"addtime\":1700000300,\"support\":0},"
                + "{\"id\":\"8\",\"tid\":\"1\",\"uid\":\"u4\",\"showname\":\"赵医生\",\"content\":\"看血常规\",\"addtime\":1700000400,\"support\":0}]}");
        HomeTabs.logIn("u1");
    }

    @After
    public void tearDown() {
        // UserSession is static, so without this reset the next test in the same process would
        // start logged in.
        UserSession.userInfo = null;
        UserSession.loggedIn = false;
        stub.stop();
    }

    @Test
    public void theNewsMenuOpensTopicsDrugAlertsAndEachSection() {
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
        ListView menu = news.findViewById(R.id.page_common_list_listview);
        String[] sections = news.getResources().getStringArray(R.array.MedicineTrendsSortNames);
        // The menu has two fixed rows followed by one row per name in MedicineTrendsSortNames.
        // Rows 0 to 2 open the topics, the drug alerts and the first section.
        assertEquals(2 + sections.length, menu.getAdapter().getCount());
        List<Class<? extends Activity>> screens = List.of(TopicActivity.class, DrugNewsListActivity.class, MedicineTrendsNewsListActivity.class);
        for (int row = 0; row < 3; row++) {
            menu.performItemClick(null, row, menu.getAdapter().getItemId(row));
            HomeTabs.started(screens.get(row));
        }
        // Row 3 opens the second section, with sid "2" and sortName sections[1], so section row r
        // carries sid r - 1.
        menu.performItemClick(null, 3, menu.getAdapter().getItemId(3));
        Intent second = HomeTabs.started(MedicineTrendsNewsListActivity.class);
        assertEquals("2", second.getStringExtra("sid"));
        assertEquals(sections[1], second.getStringExtra("sortName"));
    }

    private static ListView page(TopicActivity topics, int position) {
        // Finds a page by the tag FragmentPagerAdapter gives its fragments: "android:switcher:" +
        // pager id + ":" + position. This only works once the pager has created that page.
        View view = topics.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.common_view_pager + ":" + position).getView();
        return ((PullToRefreshListView) view.findViewById(R.id.fragment_luntan_list_listview)).getContentView();
    }

    private static String topicTitle(ListView list, int i) {
        return ((TopicBean) list.getAdapter().getItem(i)).title;
    }

    @Test
    public void theTopicsPagesListTheTopicsAndATappedTopicShowsItsTextAndComments() {
        TopicActivity topics = Robolectric.buildActivity(TopicActivity.class).setup().get();
        ViewPager pager = topics.findViewById(R.id.common_view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        // Page 0 is expected to list both topics, newest first. Page 1 lists both with topic 1
        // first, and page 2 lists only topic 1.
        Await.until(() -> page(topics, 0).getAdapter().getCount() == 2 && page(topics, 1).getAdapter().getCount() == 2
                && page(topics, 2).getAdapter().getCount() == 1);
        assertEquals("夜班之后", topicTitle(page(topics, 0), 0));
        assertEquals("抗生素该不该用", topicTitle(page(topics, 1), 0));
        assertEquals("抗生素该不该用", topicTitle(page(topics, 2), 0));

        ListView newest = page(topics, 0);
        // Position 1 on the newest-first page is topic 1, the topic that has the comments.
        newest.performItemClick(newest.getAdapter().getView(1, null, newest), 1, 1);
        TopicDetailActivity detail = HomeTabs.next(TopicDetailActivity.class);
        TextView head = detail.findViewById(R.id.view_topic_detail_head_tv_title);
        Await.until(() -> "抗生素该不该用".equals(head.getText().toString()));
        assertEquals("上感患者常要求输液", ((TextView) detail.findViewById(R.id.view_topic_detail_head_tv_content)).getText().toString());
        ListView comments = detail.refreshListView.getContentView();
        // Positions 1 and 2 hold the comments, newest first. Position 0 is not checked.
        assertEquals("看血常规", ((TopicCommentListItem) comments.getItemAtPosition(1)).floor);
        assertEquals("病毒感染不用", ((TopicCommentListItem) comments.getItemAtPosition(2)).floor);
    }
}
