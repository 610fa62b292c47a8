/*
 * Robolectric tests of the apps tab and the bean, ranking and event screens it leads to, each run
 * against a BackendStub seeded with JSON in that test. Each test logs in through HomeTabs or stays
 * logged out, opens the tab or a screen, and waits until the shown text matches the seeded data.
 * It then clicks views and checks which activity the application was asked to start and which
 * extras that intent carries. Screens reached from the tab are built with Robolectric from the
 * captured intent, so each step takes exactly the extras the previous screen supplied.
 */
package com.telreza.basic.android.apps.yingyong;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.telreza.basic.android.Await;
import com.telreza.basic.android.HomeTabs;
import com.telreza.basic.android.R;
import com.telreza.basic.android.activity.CommonHintActivity;
import com.telreza.basic.android.apps.account.activity.FavoriteCenterActivity;
import com.telreza.basic.android.apps.account.activity.MailBoxActivity;
import com.telreza.basic.android.apps.account.activity.OtherPersonalCenterActivity;
import com.telreza.basic.android.apps.account.activity.UserFriendListActivity;
import com.telreza.basic.android.apps.account.activity.UserLoginActivity;
import com.telreza.basic.android.apps.account.more.SettingActivity;
import com.telreza.basic.android.apps.download.activity.DataSetDownloadActivity;
import com.telreza.basic.android.apps.luntan.activity.LuntanNotesActivity;
import com.telreza.basic.android.apps.yikao.activity.YiKaoActivity;
import com.telreza.basic.android.apps.yingyong.activity.ActiveCenterDetailsActivity;
import com.telreza.basic.android.apps.yingyong.activity.ActiveCenterListActivity;
import com.telreza.basic.android.apps.yingyong.activity.ExpandListActivity;
import com.telreza.basic.android.apps.yingyong.activity.IYIBeansRankingsActivity;
import com.telreza.basic.android.apps.yingyong.activity.ObtainIyiBeanActivity;
import com.telreza.basic.android.apps.yingyong.activity.ObtainlybeanPayActivity;
import com.telreza.basic.android.apps.yingyong.activity.mt.MedicalToolsActivity;
import com.telreza.basic.android.common.UserSession;
import com.telreza.basic.android.util.AppUtils;
import com.telreza.stub.BackendStub;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The apps tab as a user reaches it from home: its header and entries, the beans, the ranking, the events. */
@RunWith(RobolectricTestRunner.class)
public class AppsTabTest {

    /**
     * A fresh stub per test, started in setUp and stopped in tearDown, so seeded tables and
     * recorded requests never carry over between tests.
     */
    private BackendStub stub;
    /**
     * Robolectric's application; its shadow keeps the queue of activities started from any screen,
     * which started() reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        stub = BackendStub.startForTests();
    }

    @After
    public void tearDown() {
        // UserSession's login state is static, so it is cleared here, or a later test would start
        // logged in.
        UserSession.userInfo = null;
        UserSession.loggedIn = false;
        stub.stop();
    }

    /**
     * Takes the oldest queued start request, so each click must be matched in order; a click that
     * starts nothing leaves next null and fails on getComponent().
     */
    private Intent started(Class<?> screen) {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    private Intent click(Activity tab, int id, Class<?> screen) {
        // The click is synchronous here, so the start request is already queued when started()
        // reads it.
        tab.findViewById(id).performClick();
        return started(screen);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Builds a fresh row view with no recycled view; positions count every adapter item, so any
     * header items take the first positions.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void theTabShowsTodaysNewsAndEachEntryOpensItsScreen() {
        stub.seed("{\"daily_news\":[{\"title\":\"昨日\",\"content\":\"旧闻\"},{\"title\":\"流感季来临\",\"content\":\"注意防护\"}]}");
        HomeTabs.logIn("u1");
        UserSession.userInfo.username = "王医生";
        // Removes any file left at the path for database 1, so the tab opens without that
        // database.
        new File(AppUtils.getDbPath(1, -1L)).delete();
        Activity tab = HomeTabs.open("TabYingYong");
        // Waits until the seeded news reaches the screen; the second entry of the seed, not the
        // first, is expected to show as today's news.
        Await.until(() -> text(tab, R.id.activity_yingyong_apps_list_tv_newstitle).equals("流感季来临"));
        assertEquals("注意防护", text(tab, R.id.activity_yingyong_apps_list_tv_newscontent));
        assertEquals("王医生，欢迎回来", text(tab, R.id.activity_yingyong_apps_tv_welcomeback));
        // Opening the tab may queue start requests of its own; clearing them makes the first click
        // below the head of the queue.
        shadowOf(app).clearNextStartedActivities();

        click(tab, R.id.activity_yingyong_apps_btn_setting, SettingActivity.class);
        click(tab, R.id.activity_yingyong_top_iv_letter, MailBoxActivity.class);
        click(tab, R.id.activity_yingyong_top_iv_msg, LuntanNotesActivity.class);
        // The yy icon and the fans icon open the same list, told apart only by "from": 2 here, 1
        // for fans, which also carries the logged-in uid as "fid".
        assertEquals(2, click(tab, R.id.activity_yingyong_top_iv_yy, UserFriendListActivity.class).getIntExtra("from", 0));
        Intent fans = click(tab, R.id.activity_yingyong_top_iv_fs, UserFriendListActivity.class);
        assertEquals(1, fans.getIntExtra("from", 0));
        assertEquals("u1", fans.getStringExtra("fid"));
        click(tab, R.id.yingyong_apps_list_item_yyxzc, DataSetDownloadActivity.class);
        click(tab, R.id.yingyong_apps_list_item_yysczx, FavoriteCenterActivity.class);
        click(tab, R.id.yingyong_apps_list_item_iyibt, IYIBeansRankingsActivity.class);
        click(tab, R.id.yingyong_apps_list_item_miyib, ObtainIyiBeanActivity.class);
        click(tab, R.id.yingyong_apps_list_item_ykbd, YiKaoActivity.class);
        click(tab, R.id.yingyong_apps_list_item_yxgj, MedicalToolsActivity.class);
        // a handbook not yet downloaded offers the download centre
        Intent hint = click(tab, R.id.yingyong_apps_list_item_jysc, CommonHintActivity.class);
        assertEquals(app.getString(R.string.download_offline_hint), hint.getStringExtra("hints"));
        // Answering the hint with RESULT_OK stands for the user accepting it, after which the tab
        // must start the download centre.
        shadowOf(tab).receiveResult(hint, Activity.RESULT_OK, new Intent());
        started(DataSetDownloadActivity.class);
        // a downloaded one opens its contents
        File handbook = new File(AppUtils.getDbPath(3, -1L));
        // The parent folder may not exist in the test file system, and openOrCreateDatabase needs
        // it.
        handbook.getParentFile().mkdirs();
        // Starting from no file keeps the CREATE TABLE below from failing on a table left from an
        // earlier run.
        handbook.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(handbook, null);
        // An empty asort table is all this test creates; with it in place, the entry opens the
        // contents with this exact path instead of offering the download.
        db.execSQL("CREATE TABLE asort (id INTEGER)");
        db.close();
        assertEquals(handbook.getPath(), click(tab, R.id.yingyong_apps_list_item_ssczgf, ExpandListActivity.class).getStringExtra("dbPath"));
    }

    @Test
    public void aLoggedOutUserIsSentToLoginFromTheEntriesThatNeedOne() {
        // No logIn call and tearDown's reset mean the session is logged out here.
        Activity tab = HomeTabs.open("TabYingYong");
        shadowOf(app).clearNextStartedActivities();
        // Each of these four entries must start the login screen instead of its own.
        click(tab, R.id.yingyong_apps_list_item_ykbd, UserLoginActivity.class);
        click(tab, R.id.yingyong_apps_list_item_miyib, UserLoginActivity.class);
        click(tab, R.id.activity_yingyong_top_iv_letter, UserLoginActivity.class);
        click(tab, R.id.yingyong_apps_list_item_jysc, UserLoginActivity.class);
    }

    @Test
    public void myBeansShowBalanceTiersAndJournalAndAnUnpaidPurchaseChangesNothing() {
        // Only u1's rows count toward the balance: 50 + (-20) = 30; u2's 90 must be left out.
        stub.seed("{\"bean_journal\":[{\"uid\":\"u1\",\"beans\":50,\"des\":\"注册奖励\",\"time\":\"1700000000\"},"
                + "{\"uid\":\"u1\",\"beans\":-20,\"des\":\"下载文献\",\"time\":\"1700000100\"},"
                + "{\"uid\":\"u2\",\"beans\":90,\"des\":\"注册奖励\",\"time\":\"1700000000\"}],"
                + "\"bean_tiers\":[{\"lv\":\"1\",\"beans\":\"100\",\"rmb\":\"10\",\"des\":\"小额\"},"
                + "{\"lv\":\"2\",\"beans\":\"550\",\"rmb\":\"50\",\"des\":\"多送50\"},{\"lv\":\"3\",\"beans\":\"1200\",\"rmb\":\"100\",\"des\":\"多送200\"}]}");
        HomeTabs.logIn("u1");
        Activity tab = HomeTabs.open("TabYingYong");
        shadowOf(app).clearNextStartedActivities();
        Intent open = click(tab, R.id.yingyong_apps_list_item_miyib, ObtainIyiBeanActivity.class);
        ObtainIyiBeanActivity beans = Robolectric.buildActivity(ObtainIyiBeanActivity.class, open).setup().get();
        ListView list = beans.findViewById(R.id.activity_obtainiyibean_lv_journal);
        // The balance comes from the journal, so 30 is the expected figure.
        Await.until(() -> text(beans, R.id.activity_obtainiyibean_tv_beans).equals("您当前拥有30个爱医豆"));
        assertEquals(4, list.getAdapter().getCount()); // the header and three tiers
        // Position 0 is the header, so position 2 is the second tier: 550 beans for 50 yuan.
        View tier = row(list, 2);
        assertEquals("550个爱医豆", ((TextView) tier.findViewById(R.id.adapter_yingyong_row_tv_title)).getText().toString());
        assertEquals("50元", ((TextView) tier.findViewById(R.id.adapter_yingyong_row_tv_right)).getText().toString());

        ((RadioButton) beans.findViewById(R.id.activity_obtainiyibean_rb_right)).setChecked(true);
        Await.until(() -> list.getAdapter().getCount() == 3); // the journal's answer may come after the balance's
        // Row 1 holds the later entry (time 1700000100) and row 2 the earlier 50-bean one, so the
        // newer entry comes first.
        assertEquals("下载文献", ((TextView) row(list, 1).findViewById(R.id.adapter_yingyong_row_tv_title)).getText().toString());
        assertEquals("50", ((TextView) row(list, 2).findViewById(R.id.adapter_yingyong_row_tv_right)).getText().toString());

        ((RadioButton) beans.findViewById(R.id.activity_obtainiyibean_rb_left)).setChecked(true);
        row(list, 2).findViewById(R.id.adapter_yingyong_row_btn).performClick();
        // Runs work posted to the main thread so the start-for-result request from the click is
        // recorded before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent buy = shadowOf(beans).getNextStartedActivityForResult().intent;
        assertEquals(ObtainlybeanPayActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals("550", buy.getStringExtra("num"));
        ObtainlybeanPayActivity pay = Robolectric.buildActivity(ObtainlybeanPayActivity.class, buy).setup().get();
        // The title's left button closes the pay screen without paying; its result code and intent
        // are then handed back to the beans screen.
        pay.findViewById(R.id.title_btn_left).performClick();
        // Counted just before the result arrives, so any change can only come from handling that
        // result.
        long requests = beanReloads();
        shadowOf(beans).receiveResult(buy, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(requests, beanReloads()); // unpaid: nothing to reload
        assertEquals("您当前拥有30个爱医豆", text(beans, R.id.activity_obtainiyibean_tv_beans));
        // The stub still holds exactly u1's two seeded journal rows, so the abandoned purchase
        // added none.
        assertEquals(2, stub.where("bean_journal", "uid", "u1").size());
    }

    @Test
    public void theRankingShowsTheRichestAndOpensAUsersPage() {
        // Builds one JSON object with users u1 to u5, named with their number, and a journal
        // giving uid ui a total of i * 10 beans, e.g. u3 has 30.
        StringBuilder users = new StringBuilder("{\"users\":[");
        StringBuilder journal = new StringBuilder("\"bean_journal\":[");
        for (int i = 1; i <= 5; i++) {
            users.append(i > 1 ? "," : "").append("{\"uid\":\"u").append(i).append("\",\"showname\":\"医生").append(i).append("\"}");
            journal.append(i > 1 ? "," : "").append("{\"uid\":\"u").append(i).append("\",\"beans\":").append(i * 10).append("}");
        }
        stub.seed(users + "]," + journal + "]}");
        HomeTabs.logIn("u1");
        Activity tab = HomeTabs.open("TabYingYong");
        shadowOf(app).clearNextStartedActivities();
        Intent open = click(tab, R.id.yingyong_apps_list_item_iyibt, IYIBeansRankingsActivity.class);
        IYIBeansRankingsActivity ranking = Robolectric.buildActivity(IYIBeansRankingsActivity.class, open).setup().get();
        // Most beans rank first: u5 with 50 fills the user02 header slot and u4 with 40 the user01
        // slot.
        Await.until(() -> text(ranking, R.id.view_bean_rankings_header_user02_tv_uname).equals("医生5"));
        assertEquals("第1名", text(ranking, R.id.view_bean_rankings_header_user02_tv_ranking));
        assertEquals("50个爱医豆", text(ranking, R.id.view_bean_rankings_header_user02_tv_beansnum));
        assertEquals("医生4", text(ranking, R.id.view_bean_rankings_header_user01_tv_uname));
        ListView list = ranking.findViewById(R.id.page_common_list_listview);
        ListAdapter rows = list.getAdapter();
        // The last list row is the fifth place, u1 with 10 beans.
        View fifth = rows.getView(rows.getCount() - 1, null, list);
        assertEquals("医生1", ((TextView) fifth.findViewById(R.id.adapter_yingyong_row_tv_title)).getText().toString());
        assertEquals("第5名", ((TextView) fifth.findViewById(R.id.adapter_yingyong_row_tv_info)).getText().toString());

        ranking.findViewById(R.id.view_bean_rankings_header_user02).performClick();
        // Tapping the first-place header opens that user's page with fid u5.
        assertEquals("u5", shadowOf(ranking).getNextStartedActivity().getStringExtra("fid"));
        ((View) rows.getView(rows.getCount() - 2, null, list).findViewById(R.id.adapter_yingyong_row_tv_title).getParent()).performClick();
        Intent page = shadowOf(ranking).getNextStartedActivity();
        assertEquals(OtherPersonalCenterActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("u2", page.getStringExtra("fid"));
    }

    @Test
    public void theEventsListOpensAnEventWithItsWinnersAndDetails() {
        stub.seed("{\"actives\":[{\"id\":\"7\",\"title\":\"病例征文\",\"status\":\"1\",\"time\":\"5月1日-5月31日\",\"message\":\"欢迎投稿\","
                + "\"winners\":[{\"title\":\"一等奖\",\"content\":\"张医生\"}],\"details\":[{\"title\":\"规则\",\"content\":\"原创病例\"}]},"
                + "{\"id\":\"8\",\"title\":\"知识竞赛\",\"status\":\"2\",\"time\":\"4月\"}]}");
        HomeTabs.logIn("u1");
        // Built directly, not through the tab, since this test starts at the events list.
        ActiveCenterListActivity events = Robolectric.buildActivity(ActiveCenterListActivity.class).setup().get();
        ListView list = events.findViewById(R.id.activity_active_list_layout_lv);
        // The adapter can be null until the list's data arrives, hence the check before counting.
        Await.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        View second = row(list, 1);
        assertEquals("知识竞赛", ((TextView) second.findViewById(R.id.adapter_yingyong_row_tv_title)).getText().toString());
        // Status "2" is expected to show as ended, while status "1" below shows as in progress.
        assertEquals("活动已结束", ((TextView) second.findViewById(R.id.adapter_yingyong_row_tv_right)).getText().toString());

        // Clicking position 0 opens event 7, whose id is passed as "aid".
        list.performItemClick(row(list, 0), 0, 0);
        Intent open = shadowOf(events).getNextStartedActivity();
        assertEquals("7", open.getStringExtra("aid"));
        ActiveCenterDetailsActivity details = Robolectric.buildActivity(ActiveCenterDetailsActivity.class, open).setup().get();
        Await.until(() -> text(details, R.id.activity_active_center_layout_iv_title).equals("病例征文"));
        assertEquals("火热进行中", text(details, R.id.activity_active_center_layout_iv_status));
        assertEquals("欢迎投稿", text(details, R.id.activity_active_center_layout_tv_msg));
        // The pull-to-refresh wrapper holds the real ListView, whose adapter also counts header
        // and footer views.
        ListView sections = ((com.telreza.basic.android.view.pulltorefresh.PullToRefreshListView)
                details.findViewById(R.id.activity_active_center_layout_lv)).getContentView();
        // Adapter positions start after the header views, so every section row is offset by this
        // count.
        int first = sections.getHeaderViewsCount();
        assertEquals(4, sections.getAdapter().getCount() - first - sections.getFooterViewsCount()); // 获奖名单, its winner, 活动详情, its rule
        assertEquals("获奖名单", ((TextView) row(sections, first).findViewById(R.id.adapter_yingyong_row_tv_title)).getText().toString());
        // first + 3 is the rule row: section title, winner, details title, rule.
        View rule = row(sections, first + 3);
        assertEquals("规则", ((TextView) rule.findViewById(R.id.adapter_yingyong_row_tv_title)).getText().toString());
        assertEquals("原创病例", ((TextView) rule.findViewById(R.id.adapter_yingyong_row_tv_info)).getText().toString());
    }

    /** The balance requests the stand-in received (other screens' background checks may arrive too). */
    private long beanReloads() {
        // Each recorded request whose path ends with this suffix counts as one balance load.
        return stub.requests(r -> r.path.endsWith("/beans_detial")).size();
    }
}
