/*
 * Drives the family doctor's screens under Robolectric against a BackendStub that setUp seeds with
 * two doctors, two orders, two questions and two replies, and it signs in u1 through the static
 * UserSession before each test. Each test builds a screen and waits with Await.until for its rows
 * or texts to fill. It then follows a title button to the next screen, opened through
 * HandbookTest.start, and checks what is shown and, last, what was stored. Only u1 carries the
 * fdoctor flag, which the two spread-centre tests split on, and tearDown clears the session so no
 * test starts signed in.
 */
package com.telreza.basic.android.apps.yingyong;

import static com.telreza.basic.android.apps.yingyong.HandbookTest.rows;
import static com.telreza.basic.android.apps.yingyong.HandbookTest.start;
import static com.telreza.basic.android.apps.yingyong.HandbookTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telreza.basic.android.Await;
import com.telreza.basic.android.R;
import com.telreza.basic.android.apps.yingyong.activity.DoctorAccountDetailsActivity;
import com.telreza.basic.android.apps.yingyong.activity.DoctorOrderForGoodsActivity;
import com.telreza.basic.android.apps.yingyong.activity.DoctorSpreadCenterActivity;
import com.telreza.basic.android.apps.yingyong.activity.FamilyDocQuestionDetailActivity;
import com.telreza.basic.android.apps.yingyong.activity.SpreadAnswerStatisticsActivity;
import com.telreza.basic.android.bean.BaseDoctorBean;
import com.telreza.basic.android.common.UserSession;
import com.telreza.stub.BackendStub;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The family doctor's orders, promotion statistics and patients' questions. */
@RunWith(RobolectricTestRunner.class)
public class FamilyDoctorTest {

    /**
     * Started fresh in each setUp and stopped in tearDown; the last test also reads back the reply
     * it stored.
     */
    private BackendStub stub;

    @Before
    public void setUp() {
        stub = BackendStub.startForTests();
        // Every order and question belongs to u1; question 9 has a reply from u1 with type 2,
        // while question 8's only reply has type 1 and no uid, which the statistics and the detail
        // screen below are checked against.
        stub.seed("{\"users\":[{\"uid\":\"u1\",\"showname\":\"王医生\",\"fdoctor\":true},{\"uid\":\"u2\",\"showname\":\"李医生\"}],"
                + "\"fdoctor_orders\":[{\"uid\":\"u1\",\"type\":1,\"title\":\"家庭医生服务包\",\"patient\":\"张三\",\"price\":\"100\"},"
                + "{\"uid\":\"u1\",\"type\":2,\"title\":\"图文咨询\",\"patient\":\"李四\",\"price\":\"30.5\"}],"
                + "\"questions\":[{\"id\":\"8\",\"uid\":\"u1\",\"type\":\"1\",\"title\":\"孩子发烧怎么办\",\"content\":\"38度5\","
                + "\"time\":\"1700000000\",\"patientName\":\"张三\",\"nickname\":\"张三\",\"images\":[\"http://img.example/a.png\"]},"
                + "{\"id\":\"9\",\"uid\":\"u1\",\"type\":\"1\",\"title\":\"血压偏高\",\"time\":\"1700000100\"}],"
                + "\"question_replies\":[{\"qid\":\"9\",\"uid\":\"u1\",\"type\":\"2\",\"content\":\"少吃盐\",\"time\":\"1700000200\"},"
                + "{\"qid\":\"8\",\"type\":\"1\",\"nickname\":\"张三\",\"content\":\"还咳嗽\",\"time\":\"1700000300\"}]}");
        login("u1");
    }

    @After
    public void tearDown() {
        // These static session fields outlive the test instance, so they are cleared here; the
        // next setUp signs in again.
        UserSession.userInfo = null;
        UserSession.loggedIn = false;
        stub.stop();
    }

    private static void login(String uid) {
        // Only uid is filled in; every other field of the bean keeps its default.
        BaseDoctorBean user = new BaseDoctorBean();
        user.uid = uid;
        UserSession.userInfo = user;
        UserSession.loggedIn = true;
    }

    /** Row i of a list, less its header views. */
    static View row(ListView list, int i) {
        // Asks the wrapped adapter, so index 0 is the first data row rather than a pull-to-refresh
        // header; the cast needs the list to have header or footer views, as ListView wraps its
        // adapter in HeaderViewListAdapter only then.
        return ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(i, null, list);
    }

    /** The first page's list of a tabbed screen, once it holds n rows. */
    private static ListView firstPage(Activity screen, int n) {
        // The orders screen and the spread centre both show their first page under this one view
        // id.
        ListView list = ((com.telreza.basic.android.view.pulltorefresh.PullToRefreshListView) screen
                .findViewById(R.id.fragment_doctor_question_listview)).getRefreshableView();
        // Waits for an exact count, so a page that holds more or fewer rows than n keeps the wait
        // going instead of passing early.
        Await.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == n);
        return list;
    }

    /**
     * The first page holds one row, the type-1 order, out of u1's two orders; the account details
     * then show the other one.
     */
    @Test
    public void ordersAreListedByStateAndOpenTheAccountDetails() {
        DoctorOrderForGoodsActivity orders = Robolectric.buildActivity(DoctorOrderForGoodsActivity.class).setup().get();
        ListView pending = firstPage(orders, 1);
        View row = pending.getAdapter().getView(0, null, pending);
        assertEquals("家庭医生服务包", text(row, R.id.adapter_yingyong_row_tv_title));
        assertEquals(View.VISIBLE, orders.findViewById(R.id.title_btn_right).getVisibility());

        orders.findViewById(R.id.title_btn_right).performClick();
        DoctorAccountDetailsActivity account = start(orders, DoctorAccountDetailsActivity.class);
        TextView cash = account.findViewById(R.id.view_doctor_account_header_cash_tv);
        Await.until(() -> cash.getText().length() > 0);
        // 30.5 is the seeded price of the type-2 order alone, not the 130.5 that both orders add
        // up to.
        assertEquals("现金：30.5元", cash.getText().toString());
        ListView detail = ((com.telreza.basic.android.view.pulltorefresh.PullToRefreshListView) account
                .findViewById(R.id.activity_doctor_account_detail_layout_lv)).getRefreshableView();
        // Read straight after the cash wait, so the detail list is expected to be filled by then.
        assertEquals(1, rows(detail));
        ((android.widget.RadioButton) ((android.widget.RadioGroup) account.findViewById(R.id.view_doctor_account_header_rg))
                .getChildAt(1)).setChecked(true);
        // Checking the header's second radio button switches the list; it still holds one row, now
        // the type-2 order, so the wait also checks its title.
        Await.until(() -> rows(detail) == 1 && "图文咨询".equals(text(row(detail, 0), R.id.adapter_yingyong_row_tv_title)));
    }

    /**
     * The centre lists both of u1's questions, and its right title button opens the answer
     * statistics.
     */
    @Test
    public void spreadCentreListsQuestionsAndOpensTheStatistics() {
        ActivityController<DoctorSpreadCenterActivity> controller = Robolectric.buildActivity(DoctorSpreadCenterActivity.class).setup();
        DoctorSpreadCenterActivity centre = controller.get();
        ListView all = firstPage(centre, 2);
        // Row 0 is expected to carry the unreplied label.
        assertEquals("未回复", text(all.getAdapter().getView(0, null, all), R.id.adapter_yingyong_row_tv_right));

        centre.findViewById(R.id.title_btn_right).performClick();
        SpreadAnswerStatisticsActivity stats = start(centre, SpreadAnswerStatisticsActivity.class);
        TextView summary = stats.findViewById(R.id.adapter_spreat_snswer_sta_tv_content);
        Await.until(() -> summary.getText().length() > 0);
        // Both questions are u1's; only question 9 has a type-2 reply from u1, so one counts as
        // replied and question 8 as not replied in time, giving 2, 1 and 1.
        assertEquals("患者针对我提问数：  2\n已回复患者提问数：  1\n未及时回复问题数：  1", summary.getText().toString());

        // rebuilt by the system (a configuration change), the centre lists the questions again
        ListView again = firstPage(controller.recreate().get(), 2);
        assertEquals("未回复", text(again.getAdapter().getView(0, null, again), R.id.adapter_yingyong_row_tv_right));
    }

    /**
     * u2 has no fdoctor flag in the seed, so the centre refuses it with a toast, then closes
     * itself with RESULT_OK.
     */
    @Test
    public void spreadCentreClosesForADoctorWithoutTheService() {
        // Replaces the u1 session that setUp made.
        login("u2");
        DoctorSpreadCenterActivity centre = Robolectric.buildActivity(DoctorSpreadCenterActivity.class).setup().get();
        Await.until(() -> "您尚未开通家庭医生".equals(ShadowToast.getTextOfLatestToast()));
        // The finish follows the toast after a delay, so the main looper is advanced 600 ms before
        // the screen is checked.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        assertTrue(centre.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(centre).getResultCode());
    }

    /**
     * Question 8 opens with its title and its one seeded reply; an empty answer is refused with a
     * toast, and a typed one is stored and listed.
     */
    @Test
    public void questionShowsItsRepliesAndTakesTheDoctorsAnswer() throws Exception {
        // The qid and type extras choose the question; type 1 matches question 8's seeded type.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FamilyDocQuestionDetailActivity.class)
                .putExtra("qid", "8").putExtra("type", "1");
        FamilyDocQuestionDetailActivity question = Robolectric.buildActivity(FamilyDocQuestionDetailActivity.class, intent)
                .setup().get();
        TextView title = question.findViewById(R.id.view_famile_doc_question_detail_hean_tv_title);
        Await.until(() -> title.getText().length() > 0);
        assertEquals("孩子发烧怎么办", title.getText().toString());
        ListView replies = ((com.telreza.basic.android.view.pulltorefresh.PullToRefreshListView) question
                .findViewById(R.id.activity_family_doc_question_detail_layout_listview)).getRefreshableView();
        assertEquals(1, rows(replies));

        View send = question.findViewById(R.id.activity_family_doc_question_detail_layout_bottom_btn);
        send.performClick();
        // Checked without waiting, so the refusal must come on the click itself.
        assertEquals("请输入回复内容", ShadowToast.getTextOfLatestToast());
        ((EditText) question.findViewById(R.id.activity_family_doc_question_detail_layout_bottom_ed)).setText("多喝水");
        send.performClick();
        Await.until(() -> rows(replies) == 2);
        // get(1) takes the new reply, so the lookup is expected to keep records in the order they
        // were stored, the seeded one first.
        List<JSONObject> stored = stub.where("question_replies", "qid", "8");
        assertEquals(2, stored.size());
        assertEquals("多喝水", stored.get(1).getString("content"));
        // The doctor's answer is stored with type 2, like u1's seeded reply to question 9.
        assertTrue(stored.get(1).getString("type").equals("2"));
    }
}
