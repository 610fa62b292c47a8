/*
 * Robolectric tests walk through the exam screens starting from the apps tab, as a user would.
 * yiKao() clicks the tab's exam entry and builds YiKaoActivity from the intent that click started.
 * open() clicks a button and builds the screen it started, with next() asserting that the class is
 * the expected one. Papers come from JSON seeded in the BackendStub. paperFile writes question
 * files straight to AppUtils.getFilePath, so a paper counts as downloaded. setUp logs in "u1" and
 * empties u1's continue file, and tearDown clears the session and the static DataCache. Most reads
 * wait with Await.until, because lists fill only after background loads.
 */
package com.telreza.basic.android.apps.yikao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telreza.basic.android.Await;
import com.telreza.basic.android.HomeTabs;
import com.telreza.basic.android.R;
import com.telreza.basic.android.apps.yikao.activity.ExamContinueTestActivity;
import com.telreza.basic.android.apps.yikao.activity.ExamFocalTestActivity;
import com.telreza.basic.android.apps.yikao.activity.ExamFocalTestDetailsActivity;
import com.telreza.basic.android.apps.yikao.activity.ExamMockDetailsActivity;
import com.telreza.basic.android.apps.yikao.activity.ExamMyExamActivity;
import com.telreza.basic.android.apps.yikao.activity.ExamMyExamDetailsActivity;
import com.telreza.basic.android.apps.yikao.activity.ExamPayActivity;
import com.telreza.basic.android.apps.yikao.activity.ExamSearchActivity;
import com.telreza.basic.android.apps.yikao.activity.ExamSubmitActivity;
import com.telreza.basic.android.apps.yikao.activity.ExamTabActivity;
import com.telreza.basic.android.apps.yikao.activity.YiKaoActivity;
import com.telreza.basic.android.apps.yikao.adapter.ExamPagerAdapter;
import com.telreza.basic.android.apps.yikao.bean.Question;
import com.telreza.basic.android.apps.yikao.db.QuestionTable;
import com.telreza.basic.android.apps.yikao.util.ContinueTestCache;
import com.telreza.basic.android.common.AppState;
import com.telreza.basic.android.common.UserSession;
import com.telreza.basic.android.util.AppUtils;
import com.telreza.basic.android.view.pulltorefresh.PullToRefreshBase;
import com.telreza.stub.BackendStub;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The exams as a user reaches them from the apps tab: categories, papers, search, buying, downloads, practice, mock exams, continuing, my exams. */
@RunWith(RobolectricTestRunner.class)
public class ExamsFromTabTest {

    private BackendStub stub;
    /**
     * The application also records the intents started from the tab's exam entry, and next() reads
     * them from here.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        stub = BackendStub.startForTests();
        HomeTabs.logIn("u1");
        // An empty continue file means no unfinished paper is offered unless the test itself
        // leaves one.
        ContinueTestCache.saveToFile(app, "", "u1continue.txt");
    }

    @After
    public void tearDown() {
        UserSession.userInfo = null;
        UserSession.loggedIn = false;
        // DataCache is static, so cached lists such as the answer card's questions would otherwise
        // carry over into the next test.
        AppState.DataCache.clear();
        stub.stop();
    }

    // ---- reaching the screens ----

    /** The exam home, opened from the apps tab's exam entry. */
    private ActivityController<YiKaoActivity> yiKao() {
        Activity tab = HomeTabs.open("TabYingYong");
        // Clearing first makes next() return the intent from this click rather than one started by
        // opening the tab.
        shadowOf(app).clearNextStartedActivities();
        tab.findViewById(R.id.yingyong_apps_list_item_ykbd).performClick();
        return Robolectric.buildActivity(YiKaoActivity.class, next(app, YiKaoActivity.class)).setup();
    }

    private static Intent next(Object from, Class<?> screen) {
        // Started intents are recorded on the shadow of the context that started them, so from
        // must be an Activity or the Application.
        Intent intent = from instanceof Activity ? shadowOf((Activity) from).getNextStartedActivity()
                : shadowOf((Application) from).getNextStartedActivity();
        // Failing here, on the class name, shows at once when a click opens a different screen
        // than expected.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static <T extends Activity> T open(Activity from, int button, Class<T> screen) {
        from.findViewById(button).performClick();
        // setup() takes the new screen through create, start and resume, so its first load begins
        // before the test waits on it.
        return Robolectric.buildActivity(screen, next(from, screen)).setup().get();
    }

    /** The papers listed by the focal, mock or past-year screen, once count of them are shown. */
    private static ViewGroup papers(ExamFocalTestActivity list, int count) {
        // The rows sit in the first child of the ScrollView inside the pull-to-refresh layout, one
        // child per paper. The wait is for an exact count.
        ScrollView scroll = (ScrollView) ((PullToRefreshBase<?>) list.findViewById(R.id.activity_focal_test_sll_layout)).getRefreshableView();
        ViewGroup items = (ViewGroup) scroll.getChildAt(0);
        Await.until(() -> items.getChildCount() == count);
        return items;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String titles(ViewGroup items) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < items.getChildCount(); i++) {
            // Joins the titles with commas, for example "内科专项,外科专项,儿科专项".
            out.append(i > 0 ? "," : "").append(text(items.getChildAt(i), R.id.adapter_focal_test_tv_title));
        }
        return out.toString();
    }

    // ---- the test's own papers ----

    /** A paper's question file, as a finished download leaves it. */
    private static File paperFile(File file, int sort, String... answers) {
        // Deleting first stops an old file from another test being opened and added to.
        file.getParentFile().mkdirs();
        file.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        QuestionTable.create(db);
        for (int i = 0; i < answers.length; i++) {
            // Question i + 1 gets answers[i], and its sort is set to the paper's.
            Question q = ExamScreensTest.question(String.valueOf(i + 1), answers[i]);
            q.sort = String.valueOf(sort);
            QuestionTable.insert(db, q);
        }
        db.close();
        return file;
    }

    private static void paperInPlace(int sort, String... answers) {
        // getFilePath(0, sort) is the file that hasLocalExam checks, so after this call the paper
        // counts as present on the device.
        paperFile(new File(AppUtils.getFilePath(0, sort)), sort, answers);
    }

    private static String paper(int sort, String title, String price, String dept, String category) {
        // Each paper has num "2", join_num "12" and a file at "papers/<sort>.zip". The tests use
        // price "0" for free papers.
        return "{\"sort\":\"" + sort + "\",\"title\":\"" + title + "\",\"num\":\"2\",\"join_num\":\"12\",\"price\":\"" + price
                + "\",\"dept\":\"" + dept + "\",\"category\":\"" + category + "\",\"file\":\"papers/" + sort + ".zip\"}";
    }

    private int requests(String path) {
        // Counts the requests whose path starts with the given prefix.
        return stub.requests(r -> r.path.startsWith(path)).size();
    }

    private static ExamPagerAdapter pager(Activity exam) {
        ViewPager pager = exam.findViewById(R.id.Activity_continue_test_viewpager);
        // The adapter is set only after the questions have loaded.
        Await.until(() -> pager.getAdapter() != null);
        return (ExamPagerAdapter) pager.getAdapter();
    }

    private static int current(Activity exam) {
        return ((ViewPager) exam.findViewById(R.id.Activity_continue_test_viewpager)).getCurrentItem();
    }

    // ---- the jobs ----

    @Test
    public void theChosenCategoryIsKeptAndItsEntriesListThatCategorysPapers() {
        // Sort 3 is removed so that it is free and not downloaded, and shows "体验". Sort 4 has both
        // a file and a download record, so it shows "查看". Sort 2 is priced and shows "￥12.5".
        new File(AppUtils.getFilePath(0, 3)).delete();
        paperInPlace(4, "A");
        // With category row 2 chosen, the focal list is expected to show only the three papers
        // with dept "3" and category "1". The category-4 paper shows under the mock button
        // instead.
        stub.seed("{\"exam_papers\":[" + paper(2, "内科专项", "12.5", "3", "1") + "," + paper(3, "外科专项", "0", "3", "1") + ","
                + paper(4, "儿科专项", "0", "3", "1") + "," + paper(5, "执业医师专项", "0", "1", "1") + ","
                + paper(6, "中西医模拟卷", "0", "3", "4") + "],\"exam_downloads\":[{\"uid\":\"u1\",\"sort\":\"4\"}]}");
        YiKaoActivity yiKao = yiKao().get();
        // Clicking the title shows the category list. Row 2 is expected to retitle the screen
        // "中西医结合".
        yiKao.findViewById(R.id.title_tv_text).performClick();
        ListView categories = yiKao.findViewById(R.id.activity_driving_test_main_lv);
        assertEquals(View.VISIBLE, categories.getVisibility());
        categories.performItemClick(null, 2, 2);
        assertEquals("中西医结合", text(yiKao.getWindow().getDecorView(), R.id.title_tv_text));

        ExamFocalTestActivity focal = open(yiKao, R.id.activity_driving_test_main_iv02, ExamFocalTestActivity.class);
        ViewGroup items = papers(focal, 3);
        assertEquals("内科专项,外科专项,儿科专项", titles(items));
        assertEquals("￥12.5", text(items.getChildAt(0), R.id.adapter_focal_test_tv_buy));
        assertEquals("体验", text(items.getChildAt(1), R.id.adapter_focal_test_tv_buy));
        assertEquals("查看", text(items.getChildAt(2), R.id.adapter_focal_test_tv_buy));
        assertEquals("共2题", text(items.getChildAt(0), R.id.adapter_focal_test_tv_total));

        assertEquals("中西医模拟卷", titles(papers(open(yiKao, R.id.activity_driving_test_main_iv03, ExamFocalTestActivity.class), 1)));
        yiKao.findViewById(R.id.activity_driving_test_main_iv04).performClick();
        Intent pastYears = next(yiKao, ExamFocalTestActivity.class);
        // The past-years screen is started with type "3" and with dept_id "3", taken from the
        // chosen category.
        assertEquals("3", pastYears.getStringExtra("type"));
        assertEquals("3", pastYears.getStringExtra("dept_id"));
    }

    @Test
    public void thePaperListIsKeptAndShownWhenTheNextStartIsOffline() {
        stub.seed("{\"exam_papers\":[" + paper(2, "内科专项", "12.5", "1", "1") + "]}");
        ActivityController<YiKaoActivity> yiKao = yiKao();
        papers(open(yiKao.get(), R.id.activity_driving_test_main_iv02, ExamFocalTestActivity.class), 1);

        // With the stub stopped, the second open cannot reach the backend, yet it still lists the
        // paper and its price from the first load.
        stub.stop();
        ViewGroup offline = papers(open(yiKao.get(), R.id.activity_driving_test_main_iv02, ExamFocalTestActivity.class), 1);
        assertEquals("内科专项", titles(offline));
        assertEquals("￥12.5", text(offline.getChildAt(0), R.id.adapter_focal_test_tv_buy));
    }

    @Test
    public void searchFindsPapersByWordPagesAndRefreshesAndKeepsTheWords() {
        StringBuilder papers = new StringBuilder("{\"exam_papers\":[");
        for (int i = 1; i <= 12; i++) {
            papers.append(i > 1 ? "," : "").append(paper(100 + i, "内科第" + i + "卷", "0", "1", "1"));
        }
        // Twelve papers match "内科" and one does not.
        stub.seed(papers + "," + paper(200, "外科卷", "0", "1", "1") + "]}");
        ExamSearchActivity search = open(yiKao().get(), R.id.activity_driving_test_main_iv06, ExamSearchActivity.class);
        ((EditText) search.findViewById(R.id.view_search_etv_keywords)).setText("内科");
        search.findViewById(R.id.view_search_btn_search).performClick();
        PullToRefreshBase<?> results = search.findViewById(R.id.activity_search_layout_sll);
        ViewGroup found = (ViewGroup) ((ScrollView) results.getRefreshableView()).getChildAt(0);
        // The first page shows 10 results.
        Await.until(() -> found.getChildCount() == 10);
        assertEquals("内科第1卷", text(found.getChildAt(0), R.id.adapter_focal_test_tv_title));

        // The pull listeners are private fields. They are read by reflection and called directly:
        // pull-up adds the next page (12 rows), and pull-down reloads the first page (10 rows).
        ReflectionHelpers.<PullToRefreshBase.OnPullUpListener>getField(results, "pullUpListener").onPullUp();
        Await.until(() -> found.getChildCount() == 12);
        assertEquals("内科第12卷", text(found.getChildAt(11), R.id.adapter_focal_test_tv_title));
        ReflectionHelpers.<PullToRefreshBase.OnPullDownListener>getField(results, "pullDownListener").onPullDown();
        Await.until(() -> found.getChildCount() == 10);
        assertEquals("内科第1卷", text(found.getChildAt(0), R.id.adapter_focal_test_tv_title));

        // A fresh search screen still shows the earlier search words, newest first.
        ExamSearchActivity again = open(yiKao().get(), R.id.activity_driving_test_main_iv06, ExamSearchActivity.class);
        ((EditText) again.findViewById(R.id.view_search_etv_keywords)).setText("外科");
        again.findViewById(R.id.view_search_btn_search).performClick();
        ViewGroup againFound = (ViewGroup) ((ScrollView) ((PullToRefreshBase<?>) again.findViewById(R.id.activity_search_layout_sll)).getRefreshableView()).getChildAt(0);
        Await.until(() -> againFound.getChildCount() == 1);
        again.findViewById(R.id.activity_search_layout_tv_02).performClick();
        // tv_02 switches to the history page, and child 1 of the pager holds the list of past
        // words.
        ListView history = (ListView) ((ViewGroup) ((ViewPager) again.findViewById(R.id.activity_search_layout_vp)).getChildAt(1)).getChildAt(0);
        assertEquals(2, history.getAdapter().getCount());
        assertEquals("外科", history.getAdapter().getItem(0));
        assertEquals("内科", history.getAdapter().getItem(1));
        // Tapping a past word puts it back in the box and searches again.
        history.performItemClick(null, 1, 1);
        assertEquals("内科", ((EditText) again.findViewById(R.id.view_search_etv_keywords)).getText().toString());
        // The new search's results replace the earlier ones.
        Await.until(() -> againFound.getChildCount() == 10);
        assertEquals("内科第1卷", text(againFound.getChildAt(0), R.id.adapter_focal_test_tv_title));
    }

    /** The focal papers with one priced paper, its row slid open for a code or a purchase. */
    private ExamFocalTestActivity pricedPaperOpened() {
        stub.seed("{\"exam_papers\":[" + paper(2, "内科专项", "12.5", "1", "1") + "]}");
        ExamFocalTestActivity focal = open(yiKao().get(), R.id.activity_driving_test_main_iv02, ExamFocalTestActivity.class);
        View item = papers(focal, 1).getChildAt(0);
        // On a priced paper, tapping the price slides the row open and shows the code field.
        item.findViewById(R.id.adapter_focal_test_tv_buy).performClick();
        assertEquals(View.VISIBLE, item.findViewById(R.id.adapter_focal_test_et_code).getVisibility());
        return focal;
    }

    @Test
    public void anUnpaidPurchaseBringsNoCodeAndThePaperStaysLocked() {
        ExamFocalTestActivity focal = pricedPaperOpened();
        View item = papers(focal, 1).getChildAt(0);
        item.findViewById(R.id.adapter_focal_test_tv_new_buy).performClick();
        Intent toPay = next(focal, ExamPayActivity.class);
        assertEquals("12.5", toPay.getStringExtra("prices"));

        ExamPayActivity pay = Robolectric.buildActivity(ExamPayActivity.class, toPay).setup().get();
        // Building the pay page stores an unpaid order for sort 2.
        assertEquals("unpaid", stub.find("exam_orders", "sort", "2").optString("state"));
        pay.onBackPressed();
        // Back from the pay page returns RESULT_OK with no intent. Handed to the list, it starts
        // nothing, the price stays, no paid record appears and no file is saved.
        shadowOf(focal).receiveResult(toPay, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        assertNull(shadowOf(focal).getNextStartedActivity()); // no code to copy
        assertEquals("￥12.5", text(item, R.id.adapter_focal_test_tv_buy));
        assertTrue(stub.where("exam_paid", "uid", "u1").isEmpty());
        assertFalse(AppUtils.hasLocalExam(0, 2));
    }

    @Test
    public void anActivationCodeIsRefusedAndAnEmptyOneNeverSent() {
        ExamFocalTestActivity focal = pricedPaperOpened();
        View item = papers(focal, 1).getChildAt(0);
        // Counting first limits the checks to those this test sends.
        int before = codeChecks().size();
        // An empty code gets a toast, and even after idling no check request is sent.
        item.findViewById(R.id.adapter_focal_test_tv_submit).performClick();
        assertEquals(focal.getString(R.string.yk_please_input_active_code), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, codeChecks().size());

        ((EditText) item.findViewById(R.id.adapter_focal_test_et_code)).setText("K7Q2");
        item.findViewById(R.id.adapter_focal_test_tv_submit).performClick();
        // The code is checked under actcode and refused. The price stays, and no download request
        // follows.
        Await.until(() -> "激活码无效".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("K7Q2", codeChecks().get(before).param("actcode"));
        assertEquals("￥12.5", text(item, R.id.adapter_focal_test_tv_buy));
        assertEquals(0, requests("/zlzs/v5/exam/downexams"));
    }

    @Test
    public void aFreePaperIsQueuedSavedAndThenOpenedAndListedInMyExams() throws Exception {
        new File(AppUtils.getFilePath(0, 3)).delete();
        File db = paperFile(new File(app.getCacheDir(), "paper.db"), 3, "A", "B");
        // The database is zipped in memory as db_exam_3.db and served at papers/3.zip, the file
        // name that paper() gives sort 3.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(zip);
        out.putNextEntry(new ZipEntry("db_exam_3.db"));
        out.write(Files.readAllBytes(db.toPath()));
        out.close();
        stub.putFile("papers/3.zip", zip.toByteArray());
        stub.seed("{\"exam_papers\":[" + paper(3, "外科专项", "0", "1", "1") + "]}");
        ActivityController<YiKaoActivity> yiKao = yiKao();
        ExamFocalTestActivity focal = open(yiKao.get(), R.id.activity_driving_test_main_iv02, ExamFocalTestActivity.class);
        View item = papers(focal, 1).getChildAt(0);
        assertEquals("体验", text(item, R.id.adapter_focal_test_tv_buy));
        // Tapping a free paper downloads and installs it. The label turns to "查看", the file
        // exists, and u1 gets one download record.
        item.findViewById(R.id.adapter_focal_test_tv_buy).performClick();
        Await.until(() -> "查看".equals(text(item, R.id.adapter_focal_test_tv_buy)));
        assertTrue(AppUtils.hasLocalExam(0, 3));
        assertEquals(1, stub.where("exam_downloads", "uid", "u1").size());

        // A second tap opens practice with sortid "3".
        item.findViewById(R.id.adapter_focal_test_tv_buy).performClick();
        Intent practise = next(focal, ExamFocalTestDetailsActivity.class);
        assertEquals("3", practise.getStringExtra("sortid"));

        ExamMyExamActivity mine = open(yiKao.get(), R.id.activity_driving_test_main_iv05, ExamMyExamActivity.class);
        // Tab 2 of my exams lists the downloaded papers.
        ListView papers = tab(mine, 2);
        Await.until(() -> papers.getAdapter().getCount() == 1);
        assertEquals("外科专项", text(papers.getAdapter().getView(0, null, papers), R.id.adapter_my_exam_tv_title));
        papers.performItemClick(null, 0, 0);
        assertEquals("3", next(mine, ExamMyExamDetailsActivity.class).getStringExtra("type"));
    }

    private static ListView tab(ExamMyExamActivity mine, int index) {
        ViewPager pager = mine.findViewById(R.id.common_view_pager);
        // Reads the list view from the pager fragment at that index.
        return (ListView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView().findViewById(R.id.fragment_my_exam_lv);
    }

    @Test
    public void practiceShowsEachAnswerAndAFavouriteIsReviewedFromMyExams() {
        paperInPlace(4, "A", "B");
        stub.seed("{\"exam_papers\":[" + paper(4, "儿科专项", "0", "1", "1") + "],\"exam_downloads\":[{\"uid\":\"u1\",\"sort\":\"4\"}]}");
        ActivityController<YiKaoActivity> yiKao = yiKao();
        ExamFocalTestActivity focal = open(yiKao.get(), R.id.activity_driving_test_main_iv02, ExamFocalTestActivity.class);
        ExamFocalTestDetailsActivity practice = open(focal, R.id.adapter_focal_test_tv_buy, ExamFocalTestDetailsActivity.class);
        ExamPagerAdapter questions = pager(practice);
        // The title shows position and count, then the question title.
        assertEquals("1/2  第1题", questions.holders.get(0).titleText.getText().toString());
        // C is wrong, since the answer is A. In practice the answer and analysis show at once.
        questions.holders.get(0).optionC.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, questions.holders.get(0).analysisText.getVisibility());
        assertEquals("答案：A\n解析：解析1", questions.holders.get(0).analysisText.getText().toString());

        // The page button moves to question 2, and the right title button then saves it as a
        // favourite.
        practice.findViewById(R.id.Activity_continue_test_tv_page).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, current(practice));
        practice.findViewById(R.id.title_btn_right).performClick();
        assertEquals(practice.getString(R.string.yk_stor_success), ShadowToast.getTextOfLatestToast());

        ExamMyExamActivity mine = open(yiKao.get(), R.id.activity_driving_test_main_iv05, ExamMyExamActivity.class);
        ListView wrong = tab(mine, 0);
        ListView kept = tab(mine, 1);
        // The wrong tab holds one entry, from the wrong answer to question 1. The favourites tab
        // lists the paper, and its review holds only question 2, whose answer is B.
        assertEquals(1, wrong.getAdapter().getCount());
        assertEquals("儿科专项", text(kept.getAdapter().getView(0, null, kept), R.id.adapter_my_exam_tv_title));
        kept.performItemClick(null, 0, 0);
        ExamMyExamDetailsActivity review = Robolectric.buildActivity(ExamMyExamDetailsActivity.class,
                next(mine, ExamMyExamDetailsActivity.class)).setup().get();
        assertEquals("我的收藏", text(review.getWindow().getDecorView(), R.id.title_tv_text));
        ExamPagerAdapter favourites = pager(review);
        assertEquals(1, favourites.getCount());
        favourites.holders.get(0).optionB.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("答案：B\n解析：解析2", favourites.holders.get(0).analysisText.getText().toString());
    }

    @Test
    public void aMockExamIsTimedJumpsFromItsCardAndSubmitShowsTheScore() {
        // Three-question mock paper in category 4, which the mock button lists.
        paperInPlace(6, "A", "B", "C");
        stub.seed("{\"exam_papers\":[" + paper(6, "模拟卷", "0", "1", "4") + "],\"exam_downloads\":[{\"uid\":\"u1\",\"sort\":\"6\"}]}");
        ExamFocalTestActivity mocks = open(yiKao().get(), R.id.activity_driving_test_main_iv03, ExamFocalTestActivity.class);
        papers(mocks, 1);
        ExamMockDetailsActivity exam = open(mocks, R.id.adapter_focal_test_tv_buy, ExamMockDetailsActivity.class);
        ExamPagerAdapter questions = pager(exam);
        TextView clock = exam.findViewById(R.id.Activity_continue_test_tv_time);
        // The clock reaching 00:00:01 shows that the exam timer is running.
        Await.until(() -> "00:00:01".equals(clock.getText().toString()));
        questions.holders.get(0).optionA.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, questions.holders.get(0).analysisText.getVisibility()); // no answers during the exam

        exam.findViewById(R.id.Activity_continue_test_tv_store).performClick();
        // The store button opens the answer card for a result. Cell 0 is selected because question
        // 1 was answered.
        Intent card = shadowOf(exam).getNextStartedActivityForResult().intent;
        ExamTabActivity answers = Robolectric.buildActivity(ExamTabActivity.class, card).setup().get();
        GridView grid = answers.findViewById(R.id.activity_exam_tab_layout_gv);
        assertTrue(grid.getAdapter().getView(0, null, grid).isSelected());
        grid.performItemClick(null, 2, 2);
        // Passing the card's result back makes the exam jump to question 3 (index 2).
        shadowOf(exam).receiveResult(card, shadowOf(answers).getResultCode(), shadowOf(answers).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, current(exam));
        // Questions 1 and 3 are answered right and question 2 is left blank, giving 1 wrong out of
        // 3.
        questions.holders.get(2).optionC.performClick();

        // On the last question the page button hands the paper in and starts ExamSubmitActivity
        // for a result.
        exam.findViewById(R.id.Activity_continue_test_tv_page).performClick();
        Intent result = shadowOf(exam).getNextStartedActivityForResult().intent;
        assertEquals(ExamSubmitActivity.class.getName(), result.getComponent().getClassName());
        ExamSubmitActivity score = Robolectric.buildActivity(ExamSubmitActivity.class, result).setup().get();
        assertEquals("当前试题总数：3道", text(score.getWindow().getDecorView(), R.id.view_submit_test_total));
        assertEquals("做错试题总数：1道", text(score.getWindow().getDecorView(), R.id.view_submit_test_error));
    }

    @Test
    public void aPracticeLeftMidwayIsOfferedAndResumedAtTheSameQuestion() {
        paperInPlace(4, "A", "B", "C");
        stub.seed("{\"exam_papers\":[" + paper(4, "儿科专项", "0", "1", "1") + "],\"exam_downloads\":[{\"uid\":\"u1\",\"sort\":\"4\"}]}");
        ActivityController<YiKaoActivity> yiKao = yiKao();
        // The continue file is still empty, so continuing only shows a toast.
        yiKao.get().findViewById(R.id.activity_driving_test_main_iv01).performClick();
        assertEquals(yiKao.get().getString(R.string.yk_you_not_have_cuntinue_test), ShadowToast.getTextOfLatestToast());

        ExamFocalTestActivity focal = open(yiKao.get(), R.id.activity_driving_test_main_iv02, ExamFocalTestActivity.class);
        papers(focal, 1);
        focal.findViewById(R.id.adapter_focal_test_tv_buy).performClick();
        ActivityController<ExamFocalTestDetailsActivity> practice =
                Robolectric.buildActivity(ExamFocalTestDetailsActivity.class, next(focal, ExamFocalTestDetailsActivity.class)).setup();
        ExamPagerAdapter questions = pager(practice.get());
        // Question 1 is answered and the page moves on to question 2 before practice is destroyed.
        // The test expects that state to be offered back.
        questions.holders.get(0).optionA.performClick();
        practice.get().findViewById(R.id.Activity_continue_test_tv_page).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        practice.pause().stop().destroy();

        // The home is paused and resumed before continue is tapped again, and the resumed home is
        // expected to offer the saved paper.
        yiKao.pause().resume();
        YiKaoActivity home = yiKao.get();
        home.findViewById(R.id.activity_driving_test_main_iv01).performClick();
        Intent resume = next(home, ExamContinueTestActivity.class);
        assertEquals("儿科专项", resume.getStringExtra("title"));
        ExamContinueTestActivity again = Robolectric.buildActivity(ExamContinueTestActivity.class, resume).setup().get();
        ExamPagerAdapter kept = pager(again);
        // The resumed paper has all 3 questions and opens at index 1. Question 1 shows its answer,
        // and question 2 does not.
        assertEquals(3, kept.getCount());
        assertEquals(1, current(again));
        assertEquals(View.VISIBLE, kept.holders.get(0).analysisText.getVisibility()); // its answer kept
        assertEquals(View.GONE, kept.holders.get(1).analysisText.getVisibility());
    }

    /** The activation-code checks the stand-in received (other screens' background checks may arrive too). */
    private java.util.List<BackendStub.Request> codeChecks() {
        // Filtering by path suffix counts only the activation-code checks.
        return stub.requests(r -> r.path.endsWith("/valiedactcode"));
    }
}
