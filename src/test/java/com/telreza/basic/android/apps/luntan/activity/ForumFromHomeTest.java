/*
 * Walks the forum tab with u1 logged in through HomeTabs, against a backend stub seeded with board
 * 5 and one thread type. The tests cover the four pager tabs, a board's threads and banner, a
 * thread's floors, replies, notices, the user's own lists, search and a banner topic. Each test
 * seeds its data before opening a screen, because screens load from the stub when they open. The
 * helpers build on one another: forum() opens the tab, board() goes through the boards tab,
 * thread() opens thread 20 from the newest tab and topic() opens topic 1 from the board's banner.
 * HomeTabs.next hands back the activity just started. Asynchronous loads are awaited with
 * Await.until, which sometimes advances the main looper.
 */
package com.telreza.basic.android.apps.luntan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telreza.basic.android.Await;
import com.telreza.basic.android.HomeTabs;
import com.telreza.basic.android.R;
import com.telreza.basic.android.activity.CommonShareActivity;
import com.telreza.basic.android.apps.luntan.bean.ForumDetailBean;
import com.telreza.basic.android.apps.luntan.bean.NoteItem;
import com.telreza.basic.android.apps.luntan.bean.ThreadItemBean;
import com.telreza.basic.android.apps.news.activity.TopicDetailActivity;
import com.telreza.basic.android.apps.news.bean.TopicCommentListItem;
import com.telreza.basic.android.common.UserSession;
import com.telreza.basic.android.view.pulltorefresh.PullToRefreshListView;
import com.telreza.stub.BackendStub;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The forum tab: its four tabs, a board, a thread, a topic and the notices, as a logged-in user reaches them. */
@RunWith(RobolectricTestRunner.class)
public class ForumFromHomeTest {

    /**
     * The body typed into the compose screen when posting a new thread.
     */
    private static final String BODY = "患者女，45岁，心悸消瘦两月，甲功提示甲亢，予甲巯咪唑治疗，请问疗程多久合适？";
    private BackendStub stub;

    @Before
    public void setUp() {
        stub = BackendStub.startForTests();
        // Board 5 has one thread type, typeid 2, which later appears as the second button of the
        // board's type group.
        stub.seed("{\"forums\":[{\"fid\":\"5\",\"name\":\"内分泌\",\"introduction\":\"糖尿病与甲状腺\","
                + "\"types\":[{\"typeid\":\"2\",\"name\":\"病例讨论\"}]}]}");
        // Logs in as u1, so favourites, likes and comments are expected to be recorded under that
        // uid.
        HomeTabs.logIn("u1");
    }

    @After
    public void tearDown() {
        UserSession.userInfo = null;
        UserSession.loggedIn = false;
        stub.stop();
    }

    /** count threads of board 5, the newest titled "帖子<count>"; the first is a digest. */
    private void seedThreads(int count) {
        StringBuilder json = new StringBuilder("{\"forum_threads\":[");
        for (int i = 1; i <= count; i++) {
            // For a count of 2: tid 101, with a digest of true and date 1700000100, then tid 102,
            // with a digest of false and date 1700000200. Each higher i is newer, so 帖子<count> is
            // listed first. append(i == 1) writes the JSON literals true and false.
            json.append(i > 1 ? "," : "").append("{\"tid\":\"").append(100 + i).append("\",\"fid\":\"5\",\"typeid\":\"2\",\"title\":\"帖子")
                    .append(i).append("\",\"username\":\"李医生\",\"digest\":").append(i == 1).append(",\"date\":")
                    .append(1700000000L + i * 100).append('}');
        }
        stub.seed(json.append("]}").toString());
    }

    private static LunTanActivity forum() {
        // HomeTabs.open returns the activity for the named home tab.
        return (LunTanActivity) HomeTabs.open("TabLunTan");
    }

    /** The page's list (the support library keeps a page's view inside a frame of its own). */
    private static ListView rows(Fragment page) {
        View view = ((ViewGroup) page.getView()).getChildAt(0);
        // The tab-0 page has its ListView as the frame's direct child. The other pages wrap it in
        // a PullToRefreshListView, whose content view is the list.
        return view instanceof ListView ? (ListView) view
                : ((PullToRefreshListView) view.findViewById(R.id.fragment_luntan_list_listview)).getContentView();
    }

    private static String threadTitle(ListView list, int i) {
        // Valid only for lists whose items are ThreadItemBean.
        return ((ThreadItemBean) list.getAdapter().getItem(i)).title;
    }

    private static void tap(ListView list, int i) {
        // Hands the click a freshly inflated row, with position and id both i.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    @Test
    public void theForumTabShowsItsFourTabsFromTheStandInAndSwitchesByTapAndSwipe() {
        seedThreads(2);
        LunTanActivity forum = forum();
        ViewPager pager = forum.findViewById(R.id.common_view_pager);
        // The pager opens on index 1, the newest-threads tab.
        assertEquals(1, pager.getCurrentItem());
        Await.until(() -> rows(forum.newThemeFragment).getAdapter().getCount() == 2);
        assertEquals("帖子2", threadTitle(rows(forum.newThemeFragment), 0));

        ViewGroup titles = forum.findViewById(R.id.view_pager_title_layout);
        titles.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        // Only thread 1 is seeded as a digest.
        Await.until(() -> rows(forum.digestFragment).getAdapter().getCount() == 1);
        assertEquals("帖子1", threadTitle(rows(forum.digestFragment), 0));

        // Swiping left moves one page forward, to the boards tab.
        HomeTabs.swipeLeft(pager);
        assertEquals(3, pager.getCurrentItem());
        Await.until(() -> rows(forum.plateFragment).getAdapter().getCount() == 1);
        assertEquals("内分泌", ((ForumDetailBean) rows(forum.plateFragment).getAdapter().getItem(0)).forumName);

        titles.getChildAt(0).performClick();
        assertEquals(0, pager.getCurrentItem());
        // Tab 0's three rows are asserted without waiting, so they are there as soon as the tab is
        // shown.
        assertEquals(3, rows(forum.forumFragment).getAdapter().getCount());
    }

    /** Taps the board on the boards tab and opens it. */
    private static LunTanListActivity board() {
        LunTanActivity forum = forum();
        ((ViewGroup) forum.findViewById(R.id.view_pager_title_layout)).getChildAt(3).performClick();
        Await.until(() -> rows(forum.plateFragment).getAdapter().getCount() == 1);
        tap(rows(forum.plateFragment), 0);
        return HomeTabs.next(LunTanListActivity.class);
    }

    private static ListView threads(LunTanListActivity board) {
        // The thread list of the board screen.
        return board.refreshListView.getContentView();
    }

    /** A screen tall enough for a page: the list asks for the next page once its rows are shown. */
    @Test
    @Config(qualifiers = "h3600dp")
    public void aBoardShowsItsThreadsPageByPageWithItsBannerAndThreadTypes() {
        seedThreads(21);
        // A type-1 banner whose link 101 is expected to open thread 101 when tapped at the end of
        // this test.
        stub.seed("{\"banners\":[{\"title\":\"指南解读\",\"img\":\"\",\"type\":1,\"link\":\"101\"}]}");
        LunTanListActivity board = board();
        ListView list = threads(board);
        Await.until(() -> {
            // Idling the main looper on each poll lets posted layout and paging callbacks run, so
            // the list can request its next page.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // One header row, all 21 threads over more than one page, and one more row after them.
            return list.getAdapter().getCount() == 1 + 21 + 1;
        });
        // Position 0 is the header, so the newest thread sits at 1 and the oldest at 21.
        assertEquals("帖子21", ((ThreadItemBean) list.getAdapter().getItem(1)).title);
        assertEquals("帖子1", ((ThreadItemBean) list.getAdapter().getItem(21)).title);

        ViewPager banner = board.findViewById(R.id.view_luntan_list_header_title_viewpager);
        Await.until(() -> banner.getAdapter() != null);
        assertEquals(1, banner.getAdapter().getCount());
        RadioGroup types = board.findViewById(R.id.view_luntan_list_header_title_liner);
        // Index 0 is the all-types button and index 1 is the seeded type 2.
        assertEquals(2, types.getChildCount());
        assertEquals("病例讨论", ((RadioButton) types.getChildAt(1)).getText().toString());
        // 病例讨论, and 全部 while that loads: 病例讨论's answer is dropped and 全部's shown, another type's thread on top.
        stub.seed("{\"forum_threads\":[{\"tid\":\"200\",\"fid\":\"5\",\"typeid\":\"3\",\"title\":\"别的分类\",\"date\":1800000000}]}");
        // Kept so the wait below can detect the new adapter that a reload installs.
        ListAdapter shown = list.getAdapter();
        types.getChildAt(1).performClick();
        types.getChildAt(0).performClick();
        Await.until(() -> list.getAdapter() != shown);
        // Position 1 again, past the header; the type-3 thread has the latest date, so it tops the
        // list.
        assertEquals("别的分类", threadTitle(list, 1));
        assertEquals("最新发表", text(board.getWindow().getDecorView(), R.id.title_tv_text));
        Await.until(() -> banner.getChildCount() == 1);
        banner.getChildAt(0).performClick();
        assertEquals("101", HomeTabs.next(LuntanDetailActivity.class).threadId);
    }

    @Test
    public void aBoardsFavouriteIsRecordedAndAThreadPostedFromItIsThenListed() {
        seedThreads(1);
        LunTanListActivity board = board();
        Await.until(() -> threads(board).getAdapter().getCount() == 1 + 1 + 1);
        board.findViewById(R.id.view_luntan_list_header_layout_collect_btn).performClick();
        // Waits for the favourite, which reaches the stub asynchronously, keyed by board.
        Await.until(() -> stub.find("favorites", "target", "forum:5") != null);
        assertEquals("u1", stub.find("favorites", "target", "forum:5").optString("uid"));

        board.findViewById(R.id.title_btn_right).performClick();
        LuntanCreateTieziActivity compose = HomeTabs.next(LuntanCreateTieziActivity.class);
        compose.findViewById(R.id.activity_common_edit_tv_select_category).performClick();
        ListView kinds = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_choose_sort_layout_lv);
        // Picks the first category offered in the dialog.
        tap(kinds, 0);
        ((EditText) compose.findViewById(R.id.activity_common_edit_etv_title)).setText("甲亢的疗程");
        ((EditText) compose.findViewById(R.id.activity_common_edit_etv_content)).setText(BODY);
        compose.findViewById(R.id.title_btn_right).performClick();
        Await.until(compose::isFinishing);

        // Robolectric does not return results between activities by itself, so compose's result
        // code and intent are delivered to the board as the answer to the intent it started for
        // result. The board then reloads, putting the new thread at position 1.
        shadowOf(board).receiveResult(shadowOf(board).getNextStartedActivityForResult().intent,
                shadowOf(compose).getResultCode(), shadowOf(compose).getResultIntent());
        Await.until(() -> "甲亢的疗程".equals(((ThreadItemBean) threads(board).getAdapter().getItem(1)).title));
    }

    /** Thread 20 of board 5: its text (floor 1) and one reply (floor 2); opened from the newest threads. */
    private static LuntanDetailActivity thread(BackendStub stub) {
        // Thread 20 is the only thread seeded, so it is the single row on the newest tab.
        stub.seed("{\"forum_threads\":[{\"tid\":\"20\",\"fid\":\"5\",\"title\":\"甲亢的治疗\",\"authorId\":\"u2\",\"date\":1700000000}],"
                + "\"forum_posts\":[{\"pid\":\"30\",\"tid\":\"20\",\"fid\":\"5\",\"floor\":1,\"authorId\":\"u2\",\"username\":\"李医生\","
                + "\"title\":\"甲亢的治疗\",\"content\":\"甲巯咪唑还是丙硫氧嘧啶？\",\"support\":\"0\",\"date\":1700000000},"
                + "{\"pid\":\"31\",\"tid\":\"20\",\"fid\":\"5\",\"floor\":2,\"authorId\":\"u3\",\"username\":\"张医生\","
                + "\"content\":\"首选甲巯咪唑\",\"support\":\"0\",\"date\":1700000100}]}");
        LunTanActivity forum = forum();
        Await.until(() -> rows(forum.newThemeFragment).getAdapter().getCount() == 1);
        tap(rows(forum.newThemeFragment), 0);
        LuntanDetailActivity detail = HomeTabs.next(LuntanDetailActivity.class);
        // Waits for the floors to load, so callers can read both floors at once.
        Await.until(() -> detail.posts.size() == 2);
        return detail;
    }

    private static View floor(LuntanDetailActivity detail, int i) {
        ListView floors = detail.findViewById(R.id.activity_common_list_page_layout_lv);
        // Inflates row i afresh, so each call reflects the adapter's current data, not a view
        // clicked earlier.
        return floors.getAdapter().getView(i, null, floors);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void aThreadShowsItsFloorsAndRecordsFavouriteAndLike() {
        LuntanDetailActivity detail = thread(stub);
        assertEquals("甲亢的治疗", text(floor(detail, 0), R.id.adapter_common_luntan_page_detail_title_tv));
        assertEquals("甲巯咪唑还是丙硫氧嘧啶？", text(floor(detail, 0), R.id.adapter_common_luntan_page_detail_content_tv));
        assertEquals("首选甲巯咪唑", text(floor(detail, 1), R.id.adapter_common_luntan_page_detail_content_tv));

        floor(detail, 0).findViewById(R.id.adapter_common_luntan_page_detail_collect_btn).performClick();
        // The thread favourite is keyed as thread:20, after the board favourite's forum:5.
        Await.until(() -> stub.find("favorites", "target", "thread:20") != null);
        floor(detail, 0).findViewById(R.id.adapter_common_luntan_page_detail_share_btn).performClick();
        // The share text wraps the thread title in # signs.
        assertTrue(HomeTabs.next(CommonShareActivity.class).getIntent().getStringExtra("content").contains("#甲亢的治疗#"));
        floor(detail, 1).findViewById(R.id.adapter_common_luntan_page_detail_support_btn).performClick();
        // The seeded support of "0" becomes 1 after the tap, and the label is re-read from a new
        // row.
        Await.until(() -> "支持(1)".equals(text(floor(detail, 1), R.id.adapter_common_luntan_page_detail_support_btn)));
        assertEquals("u1", stub.find("likes", "target", "forum_post:31").optString("uid"));
    }

    @Test
    public void aReplyToTheThreadIsThenShownAsItsNextFloor() {
        LuntanDetailActivity detail = thread(stub);
        // HomeTabs.reply opens the reply screen, submits the text and delivers the result back to
        // the thread.
        HomeTabs.reply(detail, LuntanReplyActivity.class, "同意，疗程一般一年半到两年");
        assertEquals(3, detail.posts.size());
        assertEquals("同意，疗程一般一年半到两年", text(floor(detail, 2), R.id.adapter_common_luntan_page_detail_content_tv));
        // The new post follows seeded floors 1 and 2, so it is labelled as floor 3.
        assertEquals("3楼", text(floor(detail, 2), R.id.adapter_common_luntan_page_detail_floor_tv));
    }

    /** A screen tall enough for a page: the list asks for the next page once its rows are shown. */
    @Test
    @Config(qualifiers = "h3600dp")
    public void theNoticesButtonListsTheUsersNoticesPageByPageAndAReplyNoticeOpensItsThread() {
        // A notice for u2 that must not be listed for u1.
        StringBuilder json = new StringBuilder("{\"notices\":[{\"uid\":\"u2\",\"type\":4,\"tid\":\"9\",\"content\":\"别人的\",\"date\":1700009999}");
        for (int i = 1; i <= 21; i++) {
            // 21 notices for u1 with tids 101 to 121; only the newest (i = 21) has type 4, and the
            // rest have type 1.
            json.append(",{\"uid\":\"u1\",\"type\":").append(i == 21 ? 4 : 1).append(",\"tid\":\"").append(100 + i)
                    .append("\",\"content\":\"通知").append(i).append("\",\"date\":").append(1700000000L + i * 100).append('}');
        }
        stub.seed(json.append("]}").toString());
        forum().findViewById(R.id.activity_luntan_title_layout_left).performClick();
        LuntanNotesActivity notes = HomeTabs.next(LuntanNotesActivity.class);
        ListView list = notes.refreshListView.getContentView();
        Await.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // The 21 notices of u1 plus one more row; the u2 notice is left out.
            return list.getAdapter().getCount() == 21 + 1;
        });
        assertEquals("通知21", ((NoteItem) list.getAdapter().getItem(0)).content);
        assertEquals("通知1", ((NoteItem) list.getAdapter().getItem(20)).content);

        tap(list, 1);
        // Row 1 is a type-1 notice, and tapping it starts no activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        tap(list, 0);
        // Row 0 is the type-4 notice for tid 121, and it opens that thread.
        assertEquals("121", HomeTabs.next(LuntanDetailActivity.class).threadId);
    }

    /** The list in screen's fragment container. */
    private static ListView rows(android.support.v4.app.FragmentActivity screen, int container) {
        // Finds the list fragment in the given container of the screen.
        return rows(screen.getSupportFragmentManager().findFragmentById(container));
    }

    private static String openedThread(ListView list) {
        // Requires the list to hold exactly one row, which is tapped to open its thread.
        Await.until(() -> list.getAdapter().getCount() == 1);
        tap(list, 0);
        return HomeTabs.next(LuntanDetailActivity.class).threadId;
    }

    @Test
    public void theUsersThemesRepliesAndTheSearchAreReachedFromTheTabAndTheirRowsOpenTheThread() {
        // Thread 20 is by u1 and thread 21 by u2, and post 40 is u1's reply in thread 21. So u1's
        // threads open 20, u1's replies open 21 and a 甲亢 search matches only 21.
        stub.seed("{\"forum_threads\":[{\"tid\":\"20\",\"fid\":\"5\",\"title\":\"我发的帖子\",\"authorId\":\"u1\",\"date\":1700000000},"
                + "{\"tid\":\"21\",\"fid\":\"5\",\"title\":\"甲亢的治疗\",\"authorId\":\"u2\",\"date\":1700000100}],"
                + "\"forum_posts\":[{\"pid\":\"40\",\"tid\":\"21\",\"fid\":\"5\",\"floor\":2,\"authorId\":\"u1\","
                + "\"content\":\"首选甲巯咪唑\",\"date\":1700000200}]}");
        LunTanActivity forum = forum();
        ((ViewGroup) forum.findViewById(R.id.view_pager_title_layout)).getChildAt(0).performClick();
        // In tab 0's list, row 0 leads to the user's threads and row 2 to the user's replies.
        tap(rows(forum.forumFragment), 0);
        assertEquals("20", openedThread(rows(HomeTabs.next(LuntanThemesActivity.class), R.id.activity_luntan_theme_fragment_container)));
        tap(rows(forum.forumFragment), 2);
        assertEquals("21", openedThread(rows(HomeTabs.next(LuntanCommentActivity.class), R.id.activity_luntan_theme_fragment_container)));

        forum.findViewById(R.id.activity_luntan_title_btn_right).performClick();
        LuntanSearchActivity search = HomeTabs.next(LuntanSearchActivity.class);
        ((EditText) search.findViewById(R.id.view_search_etv_keywords)).setText("甲亢");
        search.findViewById(R.id.view_search_btn_search).performClick();
        assertEquals("21", openedThread(rows(search, R.id.activity_luntan_search_container_2)));
    }

    /** Topic 1 with two comments, opened from the banner of board 5. */
    private TopicDetailActivity topic() {
        // A type-2 banner with link 1 opens topic 1; comment 8 is newer than comment 7.
        stub.seed("{\"banners\":[{\"title\":\"话题\",\"img\":\"\",\"type\":2,\"link\":\"1\"}],"
                + "\"topics\":[{\"tid\":\"1\",\"uid\":\"u2\",\"showname\":\"李医生\",\"title\":\"抗生素该不该用\",\"content\":\"上感患者常要求输液\","
                + "\"addtime\":1700000100}],"
                + "\"topic_comments\":[{\"id\":\"7\",\"tid\":\"1\",\"uid\":\"u3\",\"content\":\"病毒感染不用\",\"addtime\":1700000300,\"support\":0},"
                + "{\"id\":\"8\",\"tid\":\"1\",\"uid\":\"u4\",\"content\":\"看血常规\",\"addtime\":1700000400,\"support\":0}]}");
        // Reuses board(), so this opens the board screen, whose header shows the banner.
        ViewPager banner = board().findViewById(R.id.view_luntan_list_header_title_viewpager);
        Await.until(() -> banner.getChildCount() == 1);
        banner.getChildAt(0).performClick();
        TopicDetailActivity detail = HomeTabs.next(TopicDetailActivity.class);
        Await.until(() -> "抗生素该不该用".equals(text(detail.getWindow().getDecorView(), R.id.view_topic_detail_head_tv_title)));
        return detail;
    }

    private static TopicCommentListItem comment(TopicDetailActivity detail, int i) {
        // Position 0 is the topic's header row, so comment i sits at 1 + i.
        return (TopicCommentListItem) detail.refreshListView.getContentView().getItemAtPosition(1 + i);
    }

    @Test
    public void aTopicFromTheBoardsBannerRefusesAnEmptyCommentAndRecordsAndShowsAPostedOne() {
        TopicDetailActivity detail = topic();
        // The newest comment, id 8, comes first; its text is held in the floor field.
        assertEquals("看血常规", comment(detail, 0).floor);
        detail.findViewById(R.id.view_topic_detail_footbar_editebox).performClick();
        EditText editor = detail.findViewById(R.id.view_topic_detail_footbar_editer);
        editor.setText("  ");
        detail.findViewById(R.id.view_topic_detail_footbar_submit).performClick();
        assertEquals(detail.getString(R.string.reply_empty), ShadowToast.getTextOfLatestToast());
        // Lets any queued work run before checking that no comment by u1 reached the stub.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(stub.find("topic_comments", "uid", "u1"));

        editor.setText("细菌感染才用");
        detail.findViewById(R.id.view_topic_detail_footbar_submit).performClick();
        // The posted comment appears at the top, ahead of comment 8.
        Await.until(() -> "细菌感染才用".equals(comment(detail, 0).floor));
        assertEquals("1", stub.find("topic_comments", "uid", "u1").optString("tid"));
    }

    @Test
    public void aTappedTopicCommentsLikeIsRecorded() {
        TopicDetailActivity detail = topic();
        ListView list = detail.refreshListView.getContentView();
        // Runs pending work so the list is laid out before its children are read.
        shadowOf(Looper.getMainLooper()).idle();
        // A tap on the topic's own header row is no comment's tap.
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Turns adapter position 1, the first comment, into a child index of the visible rows.
        View row = list.getChildAt(1 - list.getFirstVisiblePosition());
        int[] at = new int[2];
        row.getLocationInWindow(at);
        // Taps the centre of the row, in window coordinates.
        float x = at[0] + row.getWidth() / 2f, y = at[1] + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Sending a down and then an up event through the activity goes through the real touch
        // handling, not performItemClick.
        detail.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        detail.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Advances a second so any delayed handling of the tap runs before the popup is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View popup = row.findViewById(R.id.adapter_topic_comment_ll_popup);
        assertEquals(View.VISIBLE, popup.getVisibility());

        row.findViewById(R.id.adapter_topic_comment_tv_ding).performClick();
        // The like count is read from replyCount, and comment 0 is id 8, the comment the like is
        // recorded against.
        Await.until(() -> comment(detail, 0).replyCount == 1);
        assertEquals("u1", stub.find("likes", "target", "topic_comment:8").optString("uid"));
    }
}
