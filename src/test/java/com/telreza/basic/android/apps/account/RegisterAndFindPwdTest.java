/*
 * Exercises the logged-out account flows, namely the entry quiz, registration by phone or mail,
 * and password recovery, against a BackendStub seeded with one existing user. That user's name,
 * mail and phone drive the taken-name, taken-mail and recovery cases. Screens are reached through
 * the apps tab's login entry and filled with type, and results are awaited on toasts, finishing
 * screens, started activities or stub records. SMS codes are read back from the stub's sms_codes
 * records. Passing the quiz is stored in the register_exam_access preference, which decides
 * whether the register link opens the quiz or the form.
 */
package com.telreza.basic.android.apps.account;

import static com.telreza.basic.android.HomeTabs.open;
import static com.telreza.basic.android.HomeTabs.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telreza.basic.android.Await;
import com.telreza.basic.android.R;
import com.telreza.basic.android.apps.account.activity.RegisterExamActivity;
import com.telreza.basic.android.apps.account.activity.RegisterExamResultActivity;
import com.telreza.basic.android.apps.account.activity.UserFindPwdActivity;
import com.telreza.basic.android.apps.account.activity.UserHintActivity;
import com.telreza.basic.android.apps.account.activity.UserLoginActivity;
import com.telreza.basic.android.apps.account.activity.UserRegisterActivity;
import com.telreza.basic.android.apps.account.bean.ExamQuestion;
import com.telreza.basic.android.apps.account.data.ExamQuestionLoader;
import com.telreza.basic.android.util.PrefsHelper;
import com.telreza.stub.BackendStub;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RegisterAndFindPwdTest {

    private BackendStub stub;

    @Before
    public void setUp() {
        stub = BackendStub.startForTests();
        // User 7 is the account whose username, mail and phone later collide with registration and
        // serve for recovery.
        stub.seed("{\"users\":[{\"uid\":\"7\",\"username\":\"zhang\",\"password\":\"secret1\","
                + "\"email\":\"zhang@mail.example\",\"mobile\":\"13800000007\"}]}");
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    /** The login screen as a logged-out user's tap on a login-only entry of the apps tab opens it. */
    private static UserLoginActivity login() {
        return tap(open("TabYingYong"), R.id.activity_yingyong_top_iv_yy, UserLoginActivity.class);
    }

    /** Registration as the login screen opens it once the quiz is passed, on its tab by mail or by phone. */
    private static UserRegisterActivity register(int tab) {
        // Setting the preference first makes the register link open the form instead of the quiz.
        PrefsHelper.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).putBoolean("register_exam_access", true);
        UserRegisterActivity screen = tap(login(), R.id.activity_user_login_layout_tv_register, UserRegisterActivity.class);
        ((RadioGroup) screen.findViewById(R.id.user_register_rg)).check(tab);
        // Idling applies the tab switch before the fields of that tab are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** Find password as the login screen opens it, with the name typed there. */
    private static UserFindPwdActivity findPassword(String name) {
        UserLoginActivity login = login();
        // The typed name is carried into recovery; the phone test sees it prefilled in the phone
        // field.
        type(login, R.id.activity_user_login_layout_et_username, name);
        return tap(login, R.id.activity_user_login_layout_tv_find_pwd, UserFindPwdActivity.class);
    }

    /** Answers every question of the quiz on screen, rightly or each one wrongly, and submits. */
    private static Intent takeQuiz(boolean right) {
        RegisterExamActivity quiz = tap(login(), R.id.activity_user_login_layout_tv_register, RegisterExamActivity.class);
        // Loads the same questions the quiz shows, so each right answer's index can be read.
        List<ExamQuestion> questions = new ExamQuestionLoader(quiz).getQuestions();
        ListView list = quiz.findViewById(R.id.activity_register_exam_layout_lv);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < questions.size(); i++) {
            // Items are offset past the header views, so question i is at i plus the header count.
            View item = adapter.getView(i + list.getHeaderViewsCount(), null, list);
            RadioGroup options = item.findViewById(R.id.adapter_register_exam_item_rg_options);
            int answer = questions.get(i).answer;
            // A wrong answer is the next option, wrapping: with 4 options, answer 3 becomes 0.
            options.getChildAt(right ? answer : (answer + 1) % options.getChildCount()).performClick();
        }
        quiz.findViewById(R.id.title_btn_right).performClick();
        // A fully answered submit finishes the quiz and starts the result screen, whose intent is
        // returned for the caller to build.
        assertTrue(quiz.isFinishing());
        Intent next = shadowOf(quiz).getNextStartedActivity();
        assertEquals(RegisterExamResultActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    private static boolean examAccess() {
        // False when the preference was never written, as before any quiz is passed.
        return PrefsHelper.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).getBoolean("register_exam_access", false);
    }

    @Test
    public void quizMustBeAnsweredFullyAndAFailureOffersARetry() {
        RegisterExamActivity quiz = tap(login(), R.id.activity_user_login_layout_tv_register, RegisterExamActivity.class);
        // Submitting with nothing answered shows a toast and keeps the quiz open.
        quiz.findViewById(R.id.view_register_exam_footer_submit_btn).performClick();
        assertEquals("请回答完所有题目！", ShadowToast.getTextOfLatestToast());
        assertFalse(quiz.isFinishing());

        // Built from the failing quiz's intent; a failure leaves the preference false.
        RegisterExamResultActivity result = Robolectric.buildActivity(RegisterExamResultActivity.class, takeQuiz(false)).setup().get();
        assertFalse(examAccess());
        assertEquals(result.getString(R.string.register_exam_fail),
                ((TextView) result.findViewById(R.id.activity_register_exam_result_hint_tv)).getText().toString());
        result.findViewById(R.id.activity_register_exam_result_right_btn).performClick();
        // After a failure, the right button starts the quiz again.
        assertEquals(RegisterExamActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void passedQuizOpensRegistrationAndIsRemembered() {
        RegisterExamResultActivity result = Robolectric.buildActivity(RegisterExamResultActivity.class, takeQuiz(true)).setup().get();
        assertTrue(examAccess());
        Button byPhone = result.findViewById(R.id.activity_register_exam_result_right_btn);
        assertEquals("手机注册", byPhone.getText().toString());
        byPhone.performClick();
        Intent next = shadowOf(result).getNextStartedActivity();
        assertEquals(UserRegisterActivity.class.getName(), next.getComponent().getClassName());
        // type 1 selects the phone tab of registration.
        assertEquals(1, next.getIntExtra("type", 0));
        // With the preference now true, the register link is expected to open registration
        // directly rather than the quiz.
        tap(login(), R.id.activity_user_login_layout_tv_register, UserRegisterActivity.class);
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private String lastCode(String phone) {
        // Takes the latest record for the phone, since each request adds one; null until the stub
        // has stored any.
        List<JSONObject> codes = stub.where("sms_codes", "phone", phone);
        return codes.isEmpty() ? null : codes.get(codes.size() - 1).optString("code");
    }

    @Test
    public void registerByPhoneChecksTheSmsCodeAndTheStandInHoldsTheUser() {
        UserRegisterActivity screen = register(R.id.user_register_phone);
        type(screen, R.id.fragment_phone_register_et_phone, "13900000001");
        screen.findViewById(R.id.fragment_phone_register_btn_code).performClick();
        Await.until(() -> lastCode("13900000001") != null);
        type(screen, R.id.fragment_phone_register_et_username, "li");
        type(screen, R.id.fragment_phone_register_et_password, "pass_123");
        // Chooses a code that differs from the sent one, so the first submit is refused.
        type(screen, R.id.fragment_phone_register_et_code, "000000".equals(lastCode("13900000001")) ? "111111" : "000000");
        screen.findViewById(R.id.fragment_phone_register_btn_submit).performClick();
        Await.until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The refused submit stored no user.
        assertEquals(null, stub.find("users", "username", "li"));

        // The right code on the same screen, after the refusal, completes registration.
        type(screen, R.id.fragment_phone_register_et_code, lastCode("13900000001"));
        screen.findViewById(R.id.fragment_phone_register_btn_submit).performClick();
        Await.until(screen::isFinishing);
        assertEquals("注册成功，请登录", ShadowToast.getTextOfLatestToast());
        JSONObject user = stub.find("users", "username", "li");
        assertEquals("13900000001", user.optString("mobile"));
        assertEquals("pass_123", user.optString("password"));
    }

    @Test
    public void aTakenNameIsRefusedWithTheServersMessage() {
        UserRegisterActivity screen = register(R.id.user_register_phone);
        type(screen, R.id.fragment_phone_register_et_phone, "13900000002");
        screen.findViewById(R.id.fragment_phone_register_btn_code).performClick();
        Await.until(() -> lastCode("13900000002") != null);
        type(screen, R.id.fragment_phone_register_et_username, "zhang");
        type(screen, R.id.fragment_phone_register_et_password, "pass_123");
        // The code is right, so the refusal comes from the taken username alone.
        type(screen, R.id.fragment_phone_register_et_code, lastCode("13900000002"));
        screen.findViewById(R.id.fragment_phone_register_btn_submit).performClick();
        Await.until(() -> "该用户名已被注册".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        // Still exactly one zhang: the refused registration stored nothing.
        assertEquals(1, stub.where("users", "username", "zhang").size());
    }

    @Test
    public void registerByMailAsksTheUserToActivateAndATakenMailOffersFindPassword() {
        UserRegisterActivity screen = register(R.id.user_register_mail);
        type(screen, R.id.fragment_mail_register_et_username, "wang");
        type(screen, R.id.fragment_mail_register_et_password, "pass_456");
        type(screen, R.id.fragment_mail_register_et_mail, "wang@mail.example");
        screen.findViewById(R.id.fragment_mail_register_btn_submit).performClick();
        // Waits for the stored user and for the started hint screen separately, since the test
        // does not rely on their order.
        Await.until(() -> stub.find("users", "username", "wang") != null);
        Await.until(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent hint = shadowOf(screen).getNextStartedActivity();
        // type 0 is the hint that the new account is not yet activated.
        assertEquals("0", hint.getStringExtra("type"));
        UserHintActivity shown = Robolectric.buildActivity(UserHintActivity.class, hint).setup().get();
        String text = ((TextView) shown.findViewById(R.id.activity_common_hint_title)).getText().toString();
        assertTrue(text, text.contains("wang@mail.example") && text.contains("尚未激活"));
        // The activation mail went to the address typed in the form.
        assertEquals("wang@mail.example", stub.find("mails", "subject", "账户激活").optString("to"));

        type(screen, R.id.fragment_mail_register_et_username, "wang2");
        type(screen, R.id.fragment_mail_register_et_mail, "zhang@mail.example");
        screen.findViewById(R.id.fragment_mail_register_btn_submit).performClick();
        Await.until(() -> shadowOf(screen).peekNextStartedActivity() != null);
        // A taken mail starts the hint with type 1 and stores no user.
        assertEquals("1", shadowOf(screen).getNextStartedActivity().getStringExtra("type"));
        assertEquals(null, stub.find("users", "username", "wang2"));
    }

    @Test
    public void findPasswordByPhoneSetsTheNewPassword() {
        // The phone typed as the login name is expected in the phone field of recovery's phone
        // tab.
        UserFindPwdActivity screen = findPassword("13800000007");
        ((RadioGroup) screen.findViewById(R.id.user_register_rg)).check(R.id.user_register_phone);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("13800000007", ((EditText) screen.findViewById(R.id.fragment_phone_find_pwd_et_phone)).getText().toString());
        screen.findViewById(R.id.fragment_phone_find_pwd_btn_code).performClick();
        Await.until(() -> lastCode("13800000007") != null);
        type(screen, R.id.fragment_phone_find_pwd_et_code, lastCode("13800000007"));
        type(screen, R.id.fragment_phone_find_pwd_et_password, "newpass_1");
        screen.findViewById(R.id.fragment_phone_find_pwd_btn_submit).performClick();
        Await.until(screen::isFinishing);
        // The new password replaced the seeded one on user 7.
        assertEquals("newpass_1", stub.find("users", "uid", "7").optString("password"));
    }

    @Test
    public void findPasswordByMailSendsTheResetMail() {
        // An empty name, since the mail field is typed directly below.
        UserFindPwdActivity screen = findPassword("");
        type(screen, R.id.fragment_mail_find_pwd_et_mail, "nobody@mail.example");
        screen.findViewById(R.id.fragment_mail_find_pwd_btn_submit).performClick();
        // An unregistered mail is refused with a toast before any hint is shown.
        Await.until(() -> "该邮箱尚未注册".equals(ShadowToast.getTextOfLatestToast()));

        type(screen, R.id.fragment_mail_find_pwd_et_mail, "zhang@mail.example");
        screen.findViewById(R.id.fragment_mail_find_pwd_btn_submit).performClick();
        Await.until(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent hint = shadowOf(screen).getNextStartedActivity();
        assertEquals(UserHintActivity.class.getName(), hint.getComponent().getClassName());
        // The hints_mail extra carries text that includes the address the reset mail went to.
        assertTrue(hint.getStringExtra("hints_mail").contains("zhang@mail.example"));
        assertNotNull(stub.find("mails", "subject", "重设密码"));
    }
}
