/*
 * Robolectric tests that drive the home screen's cases tab against a local backend stub. Each test
 * seeds JSON rows into the stub, opens the tab through HomeTabs and waits for the rows to load. It
 * then clicks, types or drags on real views and checks the list, tips, toasts, started activities
 * and the rows or requests the stub recorded. setUp gives every test a fresh stub and the
 * logged-in user "u1", and tearDown undoes both. openCase prepares one case with a picture and a
 * reply and opens its detail screen; the last two tests share it.
 */
package com.telreza.basic.android.apps.bingli.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.telreza.basic.android.Await;
import com.telreza.basic.android.HomeTabs;
import com.telreza.basic.android.R;
import com.telreza.basic.android.activity.BrowseImgActivity;
import com.telreza.basic.android.activity.CommonPageDetailActivity;
import com.telreza.basic.android.activity.CommonShareActivity;
import com.telreza.basic.android.apps.bingli.bean.CaseItem;
import com.telreza.basic.android.common.UserSession;
import com.telreza.stub.BackendStub;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The cases tab: browsing a department's cases, searching them, reading, liking, favouriting and replying to one. */
@RunWith(RobolectricTestRunner.class)
public class CasesFromHomeTest {

    /**
     * Replaced in every setUp and stopped in tearDown, so no seeded row or recorded request
     * carries over between tests.
     */
    private BackendStub stub;

    @Before
    public void setUp() {
        stub = BackendStub.startForTests();
        HomeTabs.logIn("u1");
    }

    @After
    public void tearDown() {
        // UserSession holds static state, so it is cleared here; otherwise the next test would
        // start already logged in.
        UserSession.userInfo = null;
        UserSession.loggedIn = false;
        stub.stop();
    }

    /** count cases of department dept, the newest titled "<dept>-<count>". */
    private void seedCases(String dept, int count, int from) {
        // Example: seedCases("1", 2, 1) gives ids "1101" and "1102" (dept followed by 100 + i),
        // titles "1-1" and "1-2", and dates 1700000100 and 1700000200. A higher i always gets a
        // later date.
        StringBuilder json = new StringBuilder("{\"cases\":[");
        for (int i = from; i < from + count; i++) {
            // A comma is written before every object except the first (i == from), which keeps the
            // array valid JSON.
            json.append(i > from ? "," : "").append("{\"id\":\"").append(dept).append(100 + i).append("\",\"dept\":\"").append(dept)
                    .append("\",\"title\":\"").append(dept).append('-').append(i).append("\",\"userName\":\"王医生\",\"date\":")
                    .append(1700000000L + i * 100).append('}');
        }
        // Separate calls add up: the first test seeds 21 dept-1 cases and 1 dept-2 case, then
        // waits for 22 rows.
        stub.seed(json.append("]}").toString());
    }

    private static ListView list(BingLiActivity cases) {
        return cases.refreshListView.getContentView();
    }

    private static String title(ListView list, int i) {
        return ((CaseItem) list.getAdapter().getItem(i)).title;
    }

    /** Picks a department from the home screen's side menu. */
    private static void chooseDepartment(BingLiActivity cases, int position) {
        // The side menu belongs to the parent home activity, not to the tab, so it is looked up
        // through getParent().
        ListView menu = cases.getParent().findViewById(R.id.view_hometab_leftmenu_lv_content);
        menu.performItemClick(null, position, position);
    }

    /** A finger drag from the top of the list downwards. */
    private static void pullDown(View view) {
        // The drag presses at a quarter of the view's height. It then makes 80 moves, each 10 ms
        // later and 5 px lower, reaching +400 px at 800 ms, and releases at 810 ms. Idling the
        // main looper afterwards runs whatever the release posted.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 4f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 80; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + i * 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 810, MotionEvent.ACTION_UP, x, y + 400, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void settle(BingLiActivity cases, int rows) {
        // Each check advances the main looper's clock by 20 ms, so timed posts and loader
        // callbacks run. Waiting stops once caseCount equals the expected row count.
        Await.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return cases.caseCount == rows;
        });
    }

    private BingLiActivity openTab() {
        return (BingLiActivity) HomeTabs.open("TabBingLi");
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The device goes off line (the requests fail before they are sent), or back on line. */
    private static void offline(boolean off) {
        // Only the active network info changes, so the app sees a disconnected or connected Wi-Fi
        // network.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(off ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED) : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    @Config(qualifiers = "h3600dp")
    public void theCasesTabListsTheChosenDepartmentNewestFirstPagesOnRefreshesAndShowsAPostedCase() {
        // With the 22 seeded rows, choosing side-menu position 1 narrows the list to dept 1's 21
        // cases. These run newest first, from "1-21" at row 0 down to "1-1" at row 20.
        seedCases("1", 21, 1);
        seedCases("2", 1, 30);
        BingLiActivity cases = openTab();
        settle(cases, 22);

        chooseDepartment(cases, 1);
        ListView list = list(cases);
        settle(cases, 21);
        assertEquals("1-21", title(list, 0));
        assertEquals("1-1", title(list, 20));

        // Adds "1-40" dated 1700004000, later than every seeded case, so after the pull-to-refresh
        // it is on top and the tip reports 1 new case.
        seedCases("1", 1, 40);
        pullDown(cases.refreshListView);
        Await.until(() -> "1-40".equals(title(list, 0)));
        assertEquals("为您更新了1条病例", text(cases, R.id.activity_case_list_tv_tips));

        // a case posted from the tab's button is on top on return
        cases.findViewById(R.id.title_btn_right).performClick();
        CaseCreateActivity compose = HomeTabs.next(CaseCreateActivity.class);
        compose.findViewById(R.id.activity_common_edit_tv_select_category).performClick();
        // The category picker is a dialog. The test expands group 0 and clicks child 1, using the
        // flat list position that ExpandableListView expects.
        ExpandableListView diseases = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_disease_select_listview);
        diseases.expandGroup(0);
        diseases.performItemClick(diseases.getExpandableListAdapter().getChildView(0, 1, false, null, diseases),
                diseases.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1)), 0);
        ((EditText) compose.findViewById(R.id.activity_common_edit_etv_title)).setText("2型糖尿病一例");
        ((EditText) compose.findViewById(R.id.activity_common_edit_etv_content)).setText("患者男，58岁，多饮多尿三月，空腹血糖升高，予二甲双胍治疗后血糖控制良好。");
        // The title's right button submits the case. The test waits for the compose screen to
        // finish, then for the tab's own cases list to hold the new title first.
        compose.findViewById(R.id.title_btn_right).performClick();
        Await.until(compose::isFinishing);
        Await.until(() -> !cases.cases.isEmpty() && "2型糖尿病一例".equals(cases.cases.get(0).title));
    }

    @Test
    public void aDepartmentWithoutCasesShowsNone() {
        // Only dept 1 has a case, so side-menu position 2 selects a department with none, and the
        // tip reads 0 updated cases.
        seedCases("1", 1, 1);
        BingLiActivity cases = openTab();
        settle(cases, 1);
        chooseDepartment(cases, 2);
        Await.until(() -> "为您更新了0条病例".equals(text(cases, R.id.activity_case_list_tv_tips)));
        assertEquals(0, cases.cases.size());
    }

    @Test
    public void aFailedLoadShowsTheNetErrorViewAndItsRetryLoadsAgain() {
        seedCases("1", 2, 1);
        // The device goes offline before the tab opens, so the first load fails and the net error
        // view appears. The visibility check is on the retry button's parent.
        offline(true);
        BingLiActivity cases = openTab();
        Await.until(() -> cases.findViewById(R.id.net_error_btn) != null);
        View error = (View) cases.findViewById(R.id.net_error_btn).getParent();
        assertEquals(View.VISIBLE, error.getVisibility());

        // After going back online, the retry reloads both seeded rows and hides the error view.
        // "1-2" is on top because it is the newer case.
        offline(false);
        cases.findViewById(R.id.net_error_btn).performClick();
        settle(cases, 2);
        assertEquals(View.GONE, error.getVisibility());
        assertEquals("1-2", title(list(cases), 0));
    }

    @Test
    public void theSearchButtonListsTheCasesHoldingTheWordAndRefusesAnEmptyWord() {
        seedCases("1", 2, 1);
        // Only this extra case's content contains the search word, while its title differs, so a
        // match proves the search reaches the content.
        stub.seed("{\"cases\":[{\"id\":\"9\",\"dept\":\"2\",\"title\":\"腹痛待查\",\"content\":\"考虑急性阑尾炎\",\"date\":1700000900}]}");
        BingLiActivity cases = openTab();
        settle(cases, 3);
        EditText word = cases.findViewById(R.id.view_search_etv_keywords);
        // A word of only spaces must show the refusal toast and start no activity.
        word.setText("  ");
        cases.findViewById(R.id.view_search_btn_search).performClick();
        assertEquals(cases.getString(R.string.search_case_keywords_noaction), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        word.setText("阑尾炎");
        cases.findViewById(R.id.view_search_btn_search).performClick();
        CaseSearchActivity search = HomeTabs.next(CaseSearchActivity.class);
        ListView found = search.refreshListView.getContentView();
        // The adapter reports one row more than the single match.
        Await.until(() -> found.getAdapter().getCount() == 1 + 1);
        assertEquals("腹痛待查", title(found, 0));
        // The stub recorded exactly one list request that carried a word, so the blank search sent
        // nothing.
        assertEquals(List.of("阑尾炎"), stub.requests(r -> r.path.endsWith("/case/list/") && r.param("word") != null).stream()
                .map(r -> r.param("word")).collect(Collectors.toList()));
    }

    private CaseDetailActivity openCase() throws Exception {
        // The picture is served by the stub, and its URL is placed in the case's images.
        String url = stub.putFile("case/ct.png", new byte[] {1, 2, 3});
        stub.seed("{\"cases\":[{\"id\":\"5\",\"dept\":\"1\",\"uid\":\"u2\",\"userName\":\"李医生\",\"title\":\"肺部结节一例\","
                + "\"content\":\"体检发现右肺结节\",\"date\":1700000000,\"support\":\"0\",\"images\":[{\"url\":\"" + url + "\",\"note\":\"CT\"}]}],"
                + "\"case_replies\":[{\"id\":\"7\",\"cid\":\"5\",\"uid\":\"u3\",\"userName\":\"张医生\",\"content\":\"考虑良性，建议随访\",\"floor\":2,\"support\":\"0\"}]}");
        BingLiActivity cases = openTab();
        settle(cases, 1);
        ListView list = list(cases);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        CaseDetailActivity detail = HomeTabs.next(CaseDetailActivity.class);
        // The detail screen's replies list counts the case itself as the first floor, plus the
        // seeded reply: 2 entries.
        Await.until(() -> detail.replies.size() == 2);
        return detail;
    }

    private static View floor(CaseDetailActivity detail, int i) {
        // A new row view is built from the adapter on every call. After an action changes the
        // data, call floor again to see the new state, as the support check does.
        ListView floors = detail.findViewById(R.id.activity_common_list_page_layout_lv);
        return floors.getAdapter().getView(i, null, floors);
    }

    @Test
    public void aTappedCaseShowsItsTextPicturesAndCommentsAndRecordsLikeAndFavourite() throws Exception {
        CaseDetailActivity detail = openCase();
        View first = floor(detail, 0);
        assertEquals("肺部结节一例", text(first, R.id.adapter_common_luntan_page_detail_title_tv));
        assertEquals("体检发现右肺结节", text(first, R.id.adapter_common_luntan_page_detail_content_tv));
        assertEquals("考虑良性，建议随访", text(floor(detail, 1), R.id.adapter_common_luntan_page_detail_content_tv));

        ((ViewGroup) first.findViewById(R.id.adapter_common_luntan_page_detail_images_ll)).getChildAt(0).performClick();
        // The first thumbnail starts the image browser with the case's image URLs under "img".
        Intent browse = HomeTabs.started(BrowseImgActivity.class);
        assertEquals(stub.find("cases", "id", "5").getJSONArray("images").getJSONObject(0).getString("url"),
                browse.getStringArrayListExtra("img").get(0));

        // Support goes from 0 to 1, shown as "支持(1)", and the stub stores a like by u1 targeting
        // "case:5". The collect button stores a favourite with the same target.
        first.findViewById(R.id.adapter_common_luntan_page_detail_support_btn).performClick();
        Await.until(() -> "支持(1)".equals(text(floor(detail, 0), R.id.adapter_common_luntan_page_detail_support_btn)));
        assertEquals("u1", stub.find("likes", "target", "case:5").getString("uid"));
        first.findViewById(R.id.adapter_common_luntan_page_detail_collect_btn).performClick();
        Await.until(() -> stub.find("favorites", "target", "case:5") != null);

        floor(detail, 0).findViewById(R.id.adapter_common_luntan_page_detail_share_btn).performClick();
        // The share screen's text carries the case title wrapped in "#".
        assertTrue(HomeTabs.next(CommonShareActivity.class).getIntent().getStringExtra("content").contains("#肺部结节一例#"));

        floor(detail, 1).findViewById(R.id.adapter_common_luntan_page_detail_more_tv).performClick();
        CommonPageDetailActivity comment = HomeTabs.next(CommonPageDetailActivity.class);
        assertEquals("考虑良性，建议随访", text(comment.getWindow().getDecorView(), R.id.activity_common_page_detail_layout_content_tv));
    }

    @Test
    public void aReplyPostedFromTheCaseIsThenAmongItsComments() throws Exception {
        CaseDetailActivity detail = openCase();
        // The new reply is added after the seeded floor 2, so the list grows to 3 entries and the
        // new row reads "3楼".
        HomeTabs.reply(detail, CaseReplyActivity.class, "同意，三个月后复查胸部CT");
        assertEquals(3, detail.replies.size());
        View floor = floor(detail, 2);
        assertEquals("同意，三个月后复查胸部CT", text(floor, R.id.adapter_common_luntan_page_detail_content_tv));
        assertEquals("3楼", text(floor, R.id.adapter_common_luntan_page_detail_floor_tv));
    }
}
