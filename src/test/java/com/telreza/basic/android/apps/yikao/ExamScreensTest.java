/*
 * Robolectric tests of single exam screens, built on their own without navigating to them.
 * ExamPagerAdapter pages are inflated into a FrameLayout inside a plain Activity. ExamTabActivity
 * is fed from AppState.DataCache, ExamSubmitActivity from intent extras, and ExamPayActivity runs
 * against the BackendStub. setUp logs in "u1" by setting the static UserSession fields directly,
 * and tearDown clears them, along with AppState.exiting, before stopping the stub.
 */
package com.telreza.basic.android.apps.yikao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.telreza.basic.android.R;
import com.telreza.basic.android.apps.yikao.activity.ExamPayActivity;
import com.telreza.basic.android.apps.yikao.activity.ExamSubmitActivity;
import com.telreza.basic.android.apps.yikao.activity.ExamTabActivity;
import com.telreza.basic.android.apps.yikao.adapter.ExamPagerAdapter;
import com.telreza.basic.android.apps.yikao.bean.Question;
import com.telreza.basic.android.bean.BaseDoctorBean;
import com.telreza.basic.android.common.AppState;
import com.telreza.basic.android.common.UserSession;
import com.telreza.stub.BackendStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** The exam screens in the build: answering a question, the answer card, the score, the pay page. */
@RunWith(RobolectricTestRunner.class)
public class ExamScreensTest {

    private BackendStub stub;

    @Before
    public void setUp() {
        stub = BackendStub.startForTests();
        BaseDoctorBean user = new BaseDoctorBean();
        user.uid = "u1";
        UserSession.userInfo = user;
        UserSession.loggedIn = true;
    }

    @After
    public void tearDown() {
        UserSession.userInfo = null;
        UserSession.loggedIn = false;
        // AppState.exiting is static, so it is reset along with the session to keep it out of the
        // next test.
        AppState.exiting = false;
        stub.stop();
    }

    /**
     * Builds a four-option question with options 甲 to 丁, title "第<id>题" and analysis "解析<id>", for
     * paper sort "5". It is package-private so ExamsFromTabTest can reuse it when writing its
     * paper files.
     */
    static Question question(String id, String answer) {
        Question q = new Question();
        q.id = id;
        q.sort = "5";
        q.title = "第" + id + "题";
        q.ca = "甲";
        q.cb = "乙";
        q.cc = "丙";
        q.cd = "丁";
        q.answer = answer;
        q.analysis = "解析" + id;
        return q;
    }

    @Test
    public void answeringRecordsTheChoiceAndPracticeShowsTheAnswerAtOnce() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(host);
        List<Message> sent = new ArrayList<Message>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The copy is needed because the Looper recycles the original message once
                // handleMessage returns.
                sent.add(Message.obtain(msg));
            }
        };
        ArrayList<Question> practice = new ArrayList<Question>();
        practice.add(question("1", "B"));
        // The fourth argument is false for practice; the exam adapter below passes true.
        ExamPagerAdapter adapter = new ExamPagerAdapter(practice, host, handler, false);
        // Creates page 0 and stores its view holder in holders, which the test then reads
        // directly.
        adapter.instantiateItem(container, 0);
        ExamPagerAdapter.OptionHolder page = adapter.holders.get(0);
        assertEquals(View.GONE, page.optionE.getVisibility()); // an empty option isn't shown
        page.optionC.performClick();
        page.optionB.performClick(); // practice: the first answer stands
        // Runs the queued handler messages so that sent is complete before it is counted.
        shadowOf(Looper.getMainLooper()).idle();
        // checkNum counts options from A = 0, so C gives 2. The second click left it unchanged,
        // and only one message was sent.
        assertEquals(2, practice.get(0).checkNum);
        assertFalse(practice.get(0).isRight);
        assertEquals(1, sent.size());
        assertEquals(ExamPagerAdapter.MSG_ANSWER, sent.get(0).arg1);
        assertEquals(3, sent.get(0).arg2);
        assertEquals(View.VISIBLE, page.analysisText.getVisibility());
        assertEquals("答案：B\n解析：解析1", page.analysisText.getText().toString());

        ArrayList<Question> exam = new ArrayList<Question>();
        exam.add(question("2", "A"));
        ExamPagerAdapter mock = new ExamPagerAdapter(exam, host, handler, true);
        mock.instantiateItem(container, 0);
        mock.holders.get(0).optionB.performClick();
        mock.holders.get(0).optionA.performClick(); // an exam answer can be changed until it is handed in
        assertTrue(exam.get(0).isRight);
        assertEquals(View.GONE, mock.holders.get(0).analysisText.getVisibility());
        // Setting submitted and then re-instantiating page 0 rebuilds its holder, which now shows
        // the analysis and disables the options.
        mock.submitted = true;
        mock.notifyDataSetChanged();
        mock.instantiateItem(container, 0);
        assertEquals(View.VISIBLE, mock.holders.get(0).analysisText.getVisibility());
        assertFalse(mock.holders.get(0).optionA.isEnabled());
    }

    @Test
    public void answerCardShowsWhatIsAnsweredAndReturnsTheChosenQuestion() {
        ArrayList<Question> questions = new ArrayList<Question>();
        for (int i = 1; i <= 3; i++) {
            questions.add(question(String.valueOf(i), "A"));
        }
        // Questions 1 and 3 are marked answered (checkNum 0 and 3), while question 2 keeps its
        // default value. Their cells are expected to be selected or not selected to match.
        questions.get(0).checkNum = 0;
        questions.get(2).checkNum = 3;
        // The answer card reads its questions from the static DataCache under the key "exam_tab",
        // not from the intent.
        AppState.DataCache.put("exam_tab", questions);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExamTabActivity.class).putExtra("type", "0");
        ExamTabActivity card = Robolectric.buildActivity(ExamTabActivity.class, intent).setup().get();

        GridView grid = (GridView) card.findViewById(R.id.activity_exam_tab_layout_gv);
        assertEquals(3, grid.getAdapter().getCount());
        boolean[] answered = new boolean[3];
        for (int i = 0; i < 3; i++) {
            TextView cell = (TextView) grid.getAdapter().getView(i, null, grid);
            assertEquals(String.valueOf(i + 1), cell.getText().toString());
            answered[i] = cell.isSelected();
        }
        assertTrue(answered[0]);
        assertFalse(answered[1]);
        assertTrue(answered[2]);

        // Tapping cell 1 finishes the card with RESULT_OK and position 1, which the caller uses to
        // jump to that question.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        ShadowActivity shadow = shadowOf(card);
        assertTrue(card.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(1, shadow.getResultIntent().getIntExtra("position", -1));
    }

    @Test
    public void submitShowsTheScoreOfTheFinishedPaper() {
        // With 10 questions and 3 wrong, the rate is (10 - 3) / 10 = 70.0%. The time extra 5 is
        // shown in minutes.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExamSubmitActivity.class)
                .putExtra("total", 10).putExtra("error", 3).putExtra("time", 5);
        ExamSubmitActivity result = Robolectric.buildActivity(ExamSubmitActivity.class, intent).setup().get();

        assertEquals("当前试题总数：10道", text(result, R.id.view_submit_test_total));
        assertEquals("做错试题总数：3道", text(result, R.id.view_submit_test_error));
        assertEquals("正确率：70.0%", text(result, R.id.view_submit_test_percent));
        assertEquals("答题用时：5分钟", text(result, R.id.view_submit_test_time));

        // The review button finishes the screen and returns type "0".
        result.findViewById(R.id.view_submit_test_look).performClick();
        assertTrue(result.isFinishing());
        assertEquals("0", shadowOf(result).getResultIntent().getStringExtra("type"));
    }

    @Test
    public void payPageOpensTheOrderAndUnpaidNoCodeComesBack() {
        // Opening the pay page stores one unpaid order at the price given in the extras. The
        // WebView then loads the pay page for order 1.
        ExamPayActivity pay = startPay();

        assertEquals(1, stub.records("exam_orders").size());
        assertEquals("unpaid", stub.records("exam_orders").get(0).optString("state"));
        assertEquals("12.5", stub.records("exam_orders").get(0).optString("prices"));
        WebView web = (WebView) pay.findViewById(R.id.activity_webview_webview);
        assertEquals("http://iapp.example/zlzs/v5/exam/paypage?order=1", shadowOf(web).getLastLoadedUrl());

        // Leaving with back finishes with RESULT_OK and no result intent, so no code is handed
        // back.
        pay.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(pay.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        assertNull(shadowOf(pay).getResultIntent());
    }

    @Test
    public void aPayPageReturningACodeHandsItBack() {
        ExamPayActivity pay = startPay();
        WebView web = (WebView) pay.findViewById(R.id.activity_webview_webview);

        // A URL still on the pay page keeps the screen open. The payresult URL finishes the screen
        // and returns its code query value in the "code" extra.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://iapp.example/zlzs/v5/exam/paypage?order=1&step=2");
        assertFalse(pay.isFinishing());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://iapp.example/zlzs/v5/exam/payresult?code=K7Q2");
        assertTrue(pay.isFinishing());
        assertEquals("K7Q2", shadowOf(pay).getResultIntent().getStringExtra("code"));
    }

    private static ExamPayActivity startPay() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExamPayActivity.class)
                .putExtra("uid", "u1").putExtra("sort", 5).putExtra("prices", "12.5");
        return Robolectric.buildActivity(ExamPayActivity.class, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
