package com.telreza.basic.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.telreza.basic.android.Await;
import com.telreza.basic.android.R;
import com.telreza.basic.android.fusion.FusionField;
import com.telreza.basic.android.logic.LogicFace;
import com.telreza.basic.android.service.json.cookie.CookieManager;
import com.telreza.basic.android.ui.bbs.FanActivity;
import com.telreza.basic.android.ui.bbs.LoginActivity;
import com.telreza.basic.android.ui.bbs.MobileActivity;
import com.telreza.basic.android.ui.bbs.RegActivity;
import com.telreza.basic.android.ui.bbs.home.HomeTab;
import com.telreza.basic.android.ui.bbs.msg.service.ReceiveMessageService;
import com.telreza.stub.BackendStub;
import com.telreza.stub.ForumClientWebApi;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The older forum client's accounts: sign-in, registration, activation, profiles, messages, portal, settings, update. */
@RunWith(RobolectricTestRunner.class)
public class ForumAccountsTest {

    private static final String USERS = "{\"users\":[{\"uid\":\"7\",\"username\":\"doctor\",\"password\":\"secret7\","
            + "\"groupid\":\"12\",\"group\":\"注册会员\",\"regdate\":\"1600000000\"},"
            + "{\"uid\":\"8\",\"username\":\"nurse\",\"password\":\"secret8\",\"groupid\":\"12\",\"regdate\":\"1600000000\"}]}";

    private BackendStub stub;

    @Before
    public void setUp() {
        stub = BackendStub.startForTests();
        FusionField.isLogin = false;
        FusionField.uid = "";
        FusionField.groupId = "";
        FusionField.CONTENTPAGE_PERNUM = 10;
        LogicFace.homeTabCurrentScreen = 1;
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    @Test
    public void loginRefusesEmptyFieldsShowsTheServersAnswerAndReturnsToTheHub() {
        stub.seed(USERS);
        HomeTab hub = Robolectric.buildActivity(HomeTab.class).setup().get();
        hub.findViewById(R.id.btn_login_luntan).performClick();
        LoginActivity login = next(LoginActivity.class);
        login.findViewById(R.id.login_btn_login).performClick();
        assertEquals("请输入用户名", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        type(login, R.id.login_edit_account, "doctor");
        type(login, R.id.login_edit_pwd, "wrong77");
        login.findViewById(R.id.login_btn_login).performClick();
        Await.until(() -> login.getString(R.string.login_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(FusionField.isLogin);

        type(login, R.id.login_edit_pwd, "secret7");
        login.findViewById(R.id.login_btn_login).performClick();
        Await.until(login::isFinishing);
        assertTrue(FusionField.isLogin);
        assertEquals("7", FusionField.uid);
        assertEquals(ReceiveMessageService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void qqSignInSignsNobodyInAndTheScreenStaysUsable() {
        stub.seed(USERS);
        Robolectric.buildActivity(HomeTab.class).setup();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_qq_login).performClick();
        Robolectric.buildActivity(com.tencent.tauth.QQAuthActivity.class, nextIntent()).setup();
        Await.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("获取access token失败"));
        assertFalse(login.isFinishing());
        assertFalse(FusionField.isLogin);

        type(login, R.id.login_edit_account, "nurse");
        type(login, R.id.login_edit_pwd, "secret8");
        login.findViewById(R.id.login_btn_login).performClick();
        Await.until(login::isFinishing);
        assertEquals("8", FusionField.uid);
    }

    @Test
    public void registerByPhoneThenActivateWithTheSmsCodeAndSignIn() {
        Robolectric.buildActivity(HomeTab.class).setup();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_gotoreg).performClick();
        RegActivity reg = next(RegActivity.class);
        type(reg, R.id.et_reg_username, "newdoc");
        type(reg, R.id.et_reg_password, "pass1234");
        type(reg, R.id.et_reg_phonenumber, "13800000001");
        reg.findViewById(R.id.btn_reg).performClick();
        Await.until(reg::isFinishing);
        FanActivity fan = next(FanActivity.class);

        type(fan, R.id.et_auth_code, "000000".equals(code("13800000001")) ? "111111" : "000000");
        fan.findViewById(R.id.btn_fan).performClick();
        Await.until(() -> fan.getString(R.string.auth_fail).equals(ShadowToast.getTextOfLatestToast()));
        type(fan, R.id.et_auth_code, code("13800000001"));
        fan.findViewById(R.id.btn_fan).performClick();
        Await.until(() -> FusionField.isLogin);
        JSONObject user = stub.find("users", "username", "newdoc");
        assertEquals("12", user.optString("groupid"));
        assertEquals("13800000001", user.optString("mobile"));
        assertEquals("12", FusionField.groupId);
    }

    @Test
    public void theMenusAuthenticationActivatesASignedInAccountByPhone() {
        stub.seed("{\"users\":[{\"uid\":\"9\",\"username\":\"waiting\",\"password\":\"secret9\",\"groupid\":\"46\"}]}");
        HomeTab hub = Robolectric.buildActivity(HomeTab.class).setup().get();
        signIn("9", "46");
        FusionField.userId = "waiting";
        FusionField.password = "secret9";
        RoboMenu menu = menu(hub);
        assertTrue(menu.findItem(R.id.auth_but).isEnabled());
        ((RoboMenuItem) menu.findItem(R.id.auth_but)).click();
        Await.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        MobileActivity mobile = next(MobileActivity.class);
        type(mobile, R.id.et_mobile, "13900000002");
        mobile.findViewById(R.id.btn_next).performClick();
        Await.until(mobile::isFinishing);
        FanActivity fan = next(FanActivity.class);
        type(fan, R.id.et_auth_code, code("13900000002"));
        fan.findViewById(R.id.btn_fan).performClick();
        Await.until(() -> "12".equals(stub.find("users", "uid", "9").optString("groupid")));
        Await.until(() -> "12".equals(FusionField.groupId));
    }

    // ---- helpers ----

    /** A signed-in user as the login leaves it: the session's cookie in the client's store. */
    private void signIn(String uid, String groupId) {
        CookieManager.getInstance().setCookie("http://www.medforum.example/", "auth=" + ForumClientWebApi.signIn(stub, uid));
        FusionField.isLogin = true;
        FusionField.uid = uid;
        FusionField.groupId = groupId;
    }

    private String code(String phone) {
        return stub.find("sms_codes", "phone", phone).optString("code");
    }

    private static RoboMenu menu(Activity activity) {
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    private static Intent nextIntent() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts the activity that was asked for last, which must be of the given class. */
    private static <T extends Activity> T next(Class<T> type) {
        Intent intent = nextIntent();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
