/*
 * Exercises the forum's search, the user's own threads and the user's own replies under
 * Robolectric, against a backend stub seeded with three threads of board 5 and three posts of
 * thread 22, with u1 as the logged-in user. setUp seeds the stub and fills the static UserSession,
 * and tearDown clears both, so every test starts from the same data. The private helpers reach a
 * list fragment's adapter and read a row's title or detail text by inflating that row. Each test
 * types or clicks, then polls with Await.until until the screen's asynchronous load has filled the
 * list.
 */
package com.telreza.basic.android.apps.luntan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telreza.basic.android.Await;
import com.telreza.basic.android.R;
import com.telreza.basic.android.apps.luntan.activity.LuntanCommentActivity;
import com.telreza.basic.android.apps.luntan.activity.LuntanSearchActivity;
import com.telreza.basic.android.apps.luntan.activity.LuntanThemesActivity;
import com.telreza.basic.android.apps.yingyong.db.FavoriteManager;
import com.telreza.basic.android.bean.BaseDoctorBean;
import com.telreza.basic.android.common.UserSession;
import com.telreza.basic.android.view.pulltorefresh.PullToRefreshListView;
import com.telreza.stub.BackendStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The forum's search, the user's themes and the user's replies. */
@RunWith(RobolectricTestRunner.class)
public class ForumListsTest {

    /**
     * Started fresh for each test; its received collection shows whether any request reached it.
     */
    private BackendStub stub;

    @Before
    public void setUp() {
        stub = BackendStub.startForTests();
        // Threads 21 and 23 are by u1 and have 糖尿病 in their titles, while 22 is by u2; only post
        // 32 is by u1. So a 糖尿病 search yields two rows, u1's threads yield two rows and u1's
        // replies yield one.
        stub.seed("{\"forum_threads\":["
                + "{\"tid\":\"21\",\"fid\":\"5\",\"title\":\"糖尿病足的护理\",\"authorId\":\"u1\",\"username\":\"王医生\",\"date\":1700000000},"
                + "{\"tid\":\"22\",\"fid\":\"5\",\"title\":\"高血压用药\",\"authorId\":\"u2\",\"username\":\"李医生\",\"date\":1700000100},"
                + "{\"tid\":\"23\",\"fid\":\"5\",\"title\":\"糖尿病饮食\",\"authorId\":\"u1\",\"username\":\"王医生\",\"date\":1700000200}],"
                + "\"forum_posts\":["
                + "{\"pid\":\"31\",\"tid\":\"22\",\"floor\":1,\"authorId\":\"u2\",\"content\":\"降压药如何选择\",\"date\":1700000100},"
                + "{\"pid\":\"32\",\"tid\":\"22\",\"floor\":2,\"authorId\":\"u1\",\"content\":\"同意楼主\",\"date\":1700000300},"
                + "{\"pid\":\"33\",\"tid\":\"22\",\"floor\":3,\"authorId\":\"u2\",\"content\":\"谢谢\",\"date\":1700000400}]}");
        BaseDoctorBean user = new BaseDoctorBean();
        user.uid = "u1";
        // The screens take the user from this static session, so u1 is the author whose threads
        // and replies are expected.
        UserSession.userInfo = user;
        UserSession.loggedIn = true;
    }

    @After
    public void tearDown() {
        // These fields are static and outlive the test, so they are reset to keep later tests from
        // inheriting a logged-in u1.
        UserSession.userInfo = null;
        UserSession.loggedIn = false;
        stub.stop();
    }

    private static ListAdapter list(FragmentActivity activity, int container) {
        // Requires the fragment in that container to already have a view; otherwise this chain
        // fails with a NullPointerException.
        PullToRefreshListView view = activity.getSupportFragmentManager().findFragmentById(container).getView()
                .findViewById(R.id.fragment_luntan_list_listview);
        return view.getContentView().getAdapter();
    }

    private static String title(ListAdapter adapter, int position) {
        // A null convertView makes the adapter inflate a new row, so the text reflects its current
        // data at that position.
        TextView title = adapter.getView(position, null, null).findViewById(R.id.adapter_two_line_item_tv_title);
        return title.getText().toString();
    }

    private static String detail(ListAdapter adapter, int position) {
        TextView detail = adapter.getView(position, null, null).findViewById(R.id.adapter_two_line_item_tv_detail);
        return detail.getText().toString();
    }

    @Test
    public void searchListsTheThreadsWhoseTitleHoldsTheWordAndKeepsTheWord() {
        LuntanSearchActivity search = Robolectric.buildActivity(LuntanSearchActivity.class, new Intent()).setup().get();
        ((EditText) search.findViewById(R.id.view_search_etv_keywords)).setText("高血压");
        search.findViewById(R.id.view_search_btn_search).performClick();
        // 糖尿病 searched while 高血压's page loads: that page is dropped, not listed.
        ((EditText) search.findViewById(R.id.view_search_etv_keywords)).setText(" 糖尿病 ");
        search.findViewById(R.id.view_search_btn_search).performClick();

        ListAdapter results = list(search, R.id.activity_luntan_search_container_2);
        // Checking the first row as soon as anything is listed shows the dropped 高血压 page never
        // appeared, not even briefly.
        Await.until(() -> !results.isEmpty());
        assertEquals("糖尿病饮食", title(results, 0));
        // Newest first: thread 23 (date 1700000200) comes before thread 21 (date 1700000000).
        Await.until(() -> results.getCount() == 2);
        assertEquals("糖尿病饮食", title(results, 0));
        assertEquals("糖尿病足的护理", title(results, 1));
        ViewGroup historyView = (ViewGroup) search.getSupportFragmentManager()
                .findFragmentById(R.id.activity_luntan_search_container_1).getView();
        // The history fragment's view holds its ListView as its first child.
        ListAdapter history = ((ListView) historyView.getChildAt(0)).getAdapter();
        assertEquals("糖尿病", title(history, 0));
        // The stored history, read back with these arguments, has the trimmed word as its first
        // entry.
        assertEquals("糖尿病", FavoriteManager.getInstance(search).getHistory(14, "").get(0));
    }

    @Test
    public void pickingAWordFromTheHistorySearchesItWithoutAddingItAgain() {
        LuntanSearchActivity first = Robolectric.buildActivity(LuntanSearchActivity.class, new Intent()).setup().get();
        ((EditText) first.findViewById(R.id.view_search_etv_keywords)).setText("高血压");
        first.findViewById(R.id.view_search_btn_search).performClick();
        ((EditText) first.findViewById(R.id.view_search_etv_keywords)).setText("糖尿病");
        // After these two searches the history reads 糖尿病 at 0 and 高血压 at 1, newest first.
        first.findViewById(R.id.view_search_btn_search).performClick();

        // A second activity reads the history persisted by the first.
        LuntanSearchActivity search = Robolectric.buildActivity(LuntanSearchActivity.class, new Intent()).setup().get();
        ListView history = (ListView) ((ViewGroup) search.getSupportFragmentManager()
                .findFragmentById(R.id.activity_luntan_search_container_1).getView()).getChildAt(0);
        assertEquals("高血压", title(history.getAdapter(), 1));
        // Position and id are both 1, which picks 高血压.
        history.performItemClick(null, 1, 1);

        assertEquals("高血压", ((EditText) search.findViewById(R.id.view_search_etv_keywords)).getText().toString());
        ListAdapter results = list(search, R.id.activity_luntan_search_container_2);
        Await.until(() -> results.getCount() == 1);
        assertEquals("高血压用药", title(results, 0));
        // 糖尿病 is still first, so picking 高血压 did not move it to the front or add it again.
        assertEquals("糖尿病", FavoriteManager.getInstance(search).getHistory(14, "").get(0));
    }

    @Test
    public void emptySearchWordIsRefused() {
        LuntanSearchActivity search = Robolectric.buildActivity(LuntanSearchActivity.class, new Intent()).setup().get();
        ((EditText) search.findViewById(R.id.view_search_etv_keywords)).setText("   ");
        search.findViewById(R.id.view_search_btn_search).performClick();

        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        // The blank word is refused before any request is sent or anything is stored.
        assertTrue(stub.received.isEmpty());
        assertTrue(FavoriteManager.getInstance(search).getHistory(14, "").isEmpty());
    }

    @Test
    public void themesListTheUsersOwnThreadsNewestFirst() {
        Bundle args = new Bundle();
        // The activity receives these settings inside the "bundle" extra, and titleId supplies the
        // title shown on screen.
        args.putInt("titleId", R.string.luntan_my_theme);
        args.putString("type", "build");
        LuntanThemesActivity themes = Robolectric.buildActivity(LuntanThemesActivity.class,
                new Intent().putExtra("bundle", args)).setup().get();

        ListAdapter list = list(themes, R.id.activity_luntan_theme_fragment_container);
        // Only threads 21 and 23 are by u1, listed newest first.
        Await.until(() -> list.getCount() == 2);
        assertEquals("糖尿病饮食", title(list, 0));
        assertEquals("糖尿病足的护理", title(list, 1));
        assertEquals("我的主题", ((TextView) themes.findViewById(R.id.title_tv_text)).getText().toString());
    }

    @Test
    public void commentsListTheUsersRepliesWithTheirThread() {
        LuntanCommentActivity comments = Robolectric.buildActivity(LuntanCommentActivity.class, new Intent()).setup().get();

        ListAdapter list = list(comments, R.id.activity_luntan_theme_fragment_container);
        Await.until(() -> list.getCount() == 1);
        assertEquals("同意楼主", title(list, 0));
        // A reply row shows the post's text as its title, with its thread's title (thread 22) at
        // the end of the detail.
        assertTrue(detail(list, 0).endsWith("高血压用药"));
    }
}
