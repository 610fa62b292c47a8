package com.telreza.basic.android.apps.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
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

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The news menu's sections, and the topics: their pages, one topic with its comments, commenting and liking. */
@RunWith(RobolectricTestRunner.class)
public class TopicsAndNewsMenuTest {

    private BackendStub stub;

    @Before
    public void setUp() {
        stub = BackendStub.startForTests();
        stub.seed("{\"topics\":[{\"tid\":\"1\",\"uid\":\"u2\",\"showname\":\"李医生\",\"title\":\"抗生素该不该用\",\"content\":\"上感患者常要求输液\","
                + "\"addtime\":1700000100},{\"tid\":\"2\",\"uid\":\"u3\",\"showname\":\"张医生\",\"title\":\"夜班之后\",\"content\":\"如何调整作息\","
                + "\"addtime\":1700000200}],"
                + "\"topic_comments\":[{\"id\":\"7\",\"tid\":\"1\",\"uid\":\"u3\",\"showname\":\"张医生\",\"content\":\"病毒感染不用\",\"addtime\":1700000300,\"support\":0},"
                + "{\"id\":\"8\",\"tid\":\"1\",\"uid\":\"u4\",\"showname\":\"赵医生\",\"content\":\"看血常规\",\"addtime\":1700000400,\"support\":0}]}");
        HomeTabs.logIn("u1");
    }

    @After
    public void tearDown() {
        UserSession.userInfo = null;
        UserSession.loggedIn = false;
        stub.stop();
    }

    @Test
    public void theNewsMenuOpensTopicsDrugAlertsAndEachSection() {
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
        ListView menu = news.findViewById(R.id.page_common_list_listview);
        String[] sections = news.getResources().getStringArray(R.array.MedicineTrendsSortNames);
        assertEquals(2 + sections.length, menu.getAdapter().getCount());
        Class<?>[] screens = {TopicActivity.class, DrugNewsListActivity.class, MedicineTrendsNewsListActivity.class};
        for (int row = 0; row < 3; row++) {
            menu.performItemClick(null, row, menu.getAdapter().getItemId(row));
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(screens[row].getName(), started.getComponent().getClassName());
        }
        menu.performItemClick(null, 3, menu.getAdapter().getItemId(3));
        Intent second = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("2", second.getStringExtra("sid"));
        assertEquals(sections[1], second.getStringExtra("sortName"));
    }

    private static ListView page(TopicActivity topics, int position) {
        View view = topics.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.common_view_pager + ":" + position).getView();
        return ((PullToRefreshListView) view.findViewById(R.id.fragment_luntan_list_listview)).getContentView();
    }

    private static String topicTitle(ListView list, int i) {
        return ((TopicBean) list.getAdapter().getItem(i)).title;
    }

    /** Opens the topics and, from the newest ones, topic 1 (the older), with its comments loaded. */
    private static TopicDetailActivity openTopic() {
        TopicActivity topics = Robolectric.buildActivity(TopicActivity.class).setup().get();
        ListView newest = page(topics, 0);
        Await.until(() -> newest.getAdapter().getCount() == 2);
        newest.performItemClick(newest.getAdapter().getView(1, null, newest), 1, 1);
        TopicDetailActivity detail = HomeTabs.next(TopicDetailActivity.class);
        Await.until(() -> detail.topic != null);
        return detail;
    }

    private static TopicCommentListItem comment(TopicDetailActivity detail, int i) {
        return (TopicCommentListItem) detail.refreshListView.getContentView().getItemAtPosition(1 + i);
    }

    @Test
    public void theTopicsPagesListTheTopicsAndATappedTopicShowsItsTextAndComments() {
        TopicActivity topics = Robolectric.buildActivity(TopicActivity.class).setup().get();
        ViewPager pager = topics.findViewById(R.id.common_view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        Await.until(() -> page(topics, 0).getAdapter().getCount() == 2 && page(topics, 2).getAdapter().getCount() == 1);
        assertEquals("夜班之后", topicTitle(page(topics, 0), 0));
        assertEquals("抗生素该不该用", topicTitle(page(topics, 1), 0));
        assertEquals("抗生素该不该用", topicTitle(page(topics, 2), 0));

        TopicDetailActivity detail = openTopic();
        View head = detail.findViewById(R.id.view_topic_detail_head_tv_title);
        assertEquals("抗生素该不该用", ((TextView) head).getText().toString());
        assertEquals("上感患者常要求输液", ((TextView) detail.findViewById(R.id.view_topic_detail_head_tv_content)).getText().toString());
        assertEquals("看血常规", comment(detail, 0).floor);
        assertEquals("病毒感染不用", comment(detail, 1).floor);
    }

    @Test
    public void anEmptyCommentIsRefusedAndAPostedCommentIsRecordedAndShown() {
        TopicDetailActivity detail = openTopic();
        detail.findViewById(R.id.view_topic_detail_footbar_editebox).performClick();
        EditText editor = detail.findViewById(R.id.view_topic_detail_footbar_editer);
        editor.setText("  ");
        detail.findViewById(R.id.view_topic_detail_footbar_submit).performClick();
        assertEquals(detail.getString(R.string.reply_empty), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(stub.find("topic_comments", "uid", "u1"));

        editor.setText("细菌感染才用");
        detail.findViewById(R.id.view_topic_detail_footbar_submit).performClick();
        Await.until(() -> "细菌感染才用".equals(comment(detail, 0).floor));
        assertEquals("1", stub.find("topic_comments", "uid", "u1").optString("tid"));
    }

    @Test
    public void aTappedCommentsLikeIsRecorded() {
        TopicDetailActivity detail = openTopic();
        ListView list = detail.refreshListView.getContentView();
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getChildAt(1 - list.getFirstVisiblePosition());
        int[] at = new int[2];
        row.getLocationInWindow(at);
        float x = at[0] + row.getWidth() / 2f, y = at[1] + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        detail.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        detail.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View popup = row.findViewById(R.id.adapter_topic_comment_ll_popup);
        assertEquals(View.VISIBLE, popup.getVisibility());

        row.findViewById(R.id.adapter_topic_comment_tv_ding).performClick();
        Await.until(() -> comment(detail, 0).replyCount == 1);
        assertEquals("u1", stub.find("likes", "target", "topic_comment:8").optString("uid"));
    }
}
