package com.telreza.basic.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telreza.basic.android.Await;
import com.telreza.basic.android.R;
import com.telreza.basic.android.fusion.FusionField;
import com.telreza.basic.android.logic.LogicFace;
import com.telreza.basic.android.service.json.cookie.CookieManager;
import com.telreza.basic.android.ui.bbs.FanActivity;
import com.telreza.basic.android.ui.bbs.LoginActivity;
import com.telreza.basic.android.ui.bbs.MobileActivity;
import com.telreza.basic.android.ui.bbs.RegActivity;
import com.telreza.basic.android.ui.base.MyTabHost;
import com.telreza.basic.android.ui.bbs.home.HomeTab;
import com.telreza.basic.android.ui.bbs.list.BBSContentActivity;
import com.telreza.basic.android.ui.bbs.msg.InboxActivity;
import com.telreza.basic.android.ui.bbs.msg.MessageBoxActivity;
import com.telreza.basic.android.ui.bbs.msg.MessageBoxActivity01;
import com.telreza.basic.android.ui.bbs.msg.MessageInfoActivity;
import com.telreza.basic.android.ui.bbs.msg.SendMessageActivity;
import com.telreza.basic.android.ui.bbs.msg.SendboxActivity;
import com.telreza.basic.android.ui.bbs.msg.SystemMessageActivity;
import com.telreza.basic.android.ui.bbs.msg.service.ReceiveMessageService;
import com.telreza.basic.android.ui.bbs.user.UserInfoActivity;
import com.telreza.basic.android.ui.bbs.user.UserTab;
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

    @Test
    public void aUsersProfileTabsListTheirInfoThreadsAndRepliesAndTakeAMessage() {
        stub.seed(USERS);
        stub.seed("{\"forums\":[{\"fid\":\"11\",\"name\":\"内科\"}],"
                + "\"forum_threads\":[{\"tid\":\"100\",\"fid\":\"11\",\"title\":\"术后护理\",\"authorId\":\"8\",\"username\":\"nurse\",\"date\":\"1700000000\"},"
                + "{\"tid\":\"101\",\"fid\":\"11\",\"title\":\"值班安排\",\"authorId\":\"7\",\"username\":\"doctor\",\"date\":\"1700000100\"}],"
                + "\"forum_posts\":[{\"tid\":\"100\",\"floor\":1,\"authorId\":\"8\",\"username\":\"nurse\",\"content\":\"注意换药\",\"date\":\"1700000000\"},"
                + "{\"tid\":\"101\",\"floor\":2,\"authorId\":\"8\",\"username\":\"nurse\",\"content\":\"我周三\",\"date\":\"1700000200\"}]}");
        signIn("7", "12");
        // the thread view's author entry opens the author's tabs
        UserTab tabs = Robolectric.buildActivity(UserTab.class, new Intent().putExtra("uid", "8")).setup().get();
        UserInfoActivity info = (UserInfoActivity) tabs.getLocalActivityManager().getActivity(UserTab.TAG_BASEINFO);
        ListView rows = (ListView) info.findViewById(R.id.userinfo_list);
        Await.until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 5);
        assertTrue(texts(rows, R.id.userinfo_list_value).contains("nurse"));
        TextView send = (TextView) info.findViewById(R.id.userinfo_msg_text);
        assertEquals(View.VISIBLE, send.getVisibility());

        MyTabHost host = tabs.getTabHost();
        host.setCurrentTab(1);
        ListView threads = (ListView) tabs.getLocalActivityManager().getActivity(UserTab.TAG_THREADS).findViewById(R.id.user_threads_group);
        Await.until(() -> threads.getAdapter().getCount() - threads.getFooterViewsCount() == 1);
        assertEquals("术后护理", texts(threads, R.id.newsTitle).get(0));
        host.setCurrentTab(2);
        ListView replies = (ListView) ((Activity) tabs.getLocalActivityManager().getActivity(UserTab.TAG_BBSINFO)).findViewById(R.id.user_bbs_group);
        Await.until(() -> replies.getAdapter().getCount() - replies.getFooterViewsCount() == 1);
        assertEquals("值班安排", texts(replies, R.id.newsTitle).get(0));

        send.performClick();
        SendMessageActivity compose = next(SendMessageActivity.class);
        assertEquals("nurse", ((EditText) compose.findViewById(R.id.sendto_user)).getText().toString());
        type(compose, R.id.message, "周三见");
        compose.findViewById(R.id.sendButton).performClick();
        Await.until(compose::isFinishing);
        assertEquals(compose.getString(R.string.msg_info_01), ShadowToast.getTextOfLatestToast());
        assertEquals("周三见", stub.find("pms", "touid", "8").optString("message"));
    }

    @Test
    public void theInboxFromTheHubsListOpensATalkWhichIsThenRead() {
        stub.seed(USERS);
        stub.seed("{\"pms\":[{\"fromuid\":\"7\",\"fromname\":\"doctor\",\"touid\":\"8\",\"toname\":\"nurse\",\"subject\":\"在吗\",\"message\":\"在吗\",\"dateline\":\"1700000000\",\"new\":\"0\"},"
                + "{\"fromuid\":\"8\",\"fromname\":\"nurse\",\"touid\":\"7\",\"toname\":\"doctor\",\"subject\":\"明天值班\",\"message\":\"明天值班吗\",\"dateline\":\"1700000100\",\"new\":\"1\"}]}");
        signIn("7", "12");
        HomeTab hub = Robolectric.buildActivity(HomeTab.class).setup().get();
        hub.findViewById(R.id.btn_i_oprate_luntan).performClick();
        ListView places = (ListView) hub.findViewById(R.id.i_dialog_listview);
        assertEquals(hub.getString(R.string.menu_message), places.getAdapter().getItem(1));
        places.performItemClick(null, 1, 1);
        MessageBoxActivity01 box = next(MessageBoxActivity01.class);
        InboxActivity inbox = (InboxActivity) box.getLocalActivityManager().getActivity(MessageBoxActivity01.TAG_BOX_IN);
        ListView list = (ListView) inbox.findViewById(R.id.listview_inbox);
        Await.until(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("nurse", ((TextView) row.findViewById(R.id.textView_sender)).getText().toString());

        list.performItemClick(row, 0, 0);
        MessageInfoActivity talk = next(MessageInfoActivity.class);
        ListView bubbles = (ListView) talk.findViewById(R.id.message_listView);
        Await.until(() -> bubbles.getAdapter().getCount() == 2);
        assertEquals("0", stub.find("pms", "fromuid", "8").optString("new"));
    }

    @Test
    public void theOutboxShowsASentMessageAndAnEmptyMessageIsNotSent() {
        stub.seed(USERS);
        stub.seed("{\"pms\":[{\"fromuid\":\"7\",\"fromname\":\"doctor\",\"touid\":\"8\",\"toname\":\"nurse\",\"subject\":\"交班\",\"message\":\"交班记录已放好\",\"dateline\":\"1700000000\",\"new\":\"1\"}]}");
        signIn("7", "12");
        MessageBoxActivity boxes = Robolectric.buildActivity(MessageBoxActivity.class).setup().get();
        boxes.findViewById(R.id.msg_sent).performClick();
        InboxActivity outbox = next(InboxActivity.class);
        ListView list = (ListView) outbox.findViewById(R.id.listview_inbox);
        Await.until(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 1);
        list.performItemClick(null, 0, 0);
        SendboxActivity sent = next(SendboxActivity.class);
        assertEquals("交班记录已放好", ((TextView) sent.findViewById(R.id.message_content_textview)).getText().toString());

        boxes.findViewById(R.id.title_action).performClick();
        SendMessageActivity compose = next(SendMessageActivity.class);
        type(compose, R.id.sendto_user, "nurse");
        compose.findViewById(R.id.sendButton).performClick();
        assertEquals(compose.getString(R.string.send_context_none), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        type(compose, R.id.message, "收到");
        compose.findViewById(R.id.sendButton).performClick();
        Await.until(compose::isFinishing);
        assertEquals(2, stub.where("pms", "touid", "8").size());
    }

    @Test
    public void aThreadNoticeOpensItsThread() {
        stub.seed(USERS);
        stub.seed("{\"notices\":[{\"uid\":\"7\",\"tid\":\"100\",\"content\":\"您的主题有新回复\",\"date\":\"1700000000\"}]}");
        signIn("7", "12");
        MessageBoxActivity01 box = Robolectric.buildActivity(MessageBoxActivity01.class, new Intent().putExtra("currentTab", 1)).setup().get();
        SystemMessageActivity notices = (SystemMessageActivity) box.getLocalActivityManager().getActivity(MessageBoxActivity01.TAG_BOX_SEND);
        ListView list = (ListView) notices.findViewById(R.id.listview_inbox);
        Await.until(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("您的主题有新回复", ((TextView) row.findViewById(R.id.tv_theme_message)).getText().toString());
        TextView time = (TextView) row.findViewById(R.id.tv_theme_time);
        Spanned text = (Spanned) time.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(time);
        Intent thread = nextIntent();
        assertEquals(BBSContentActivity.class.getName(), thread.getComponent().getClassName());
        assertEquals("100", thread.getStringExtra("tid"));
    }

    @Test
    public void aNewMessageFoundByTheServiceRaisesTheNotificationThatOpensTheMessageBox() {
        stub.seed(USERS);
        stub.seed("{\"pms\":[{\"fromuid\":\"8\",\"fromname\":\"nurse\",\"touid\":\"7\",\"subject\":\"急\",\"message\":\"急\",\"dateline\":\"1700000100\",\"new\":\"1\"}]}");
        signIn("7", "12");
        Robolectric.buildService(ReceiveMessageService.class).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Await.until(() -> shadowOf(manager).getNotification(R.string.msg_notification) != null);
        Notification note = shadowOf(manager).getNotification(R.string.msg_notification);
        Intent open = shadowOf(note.contentIntent).getSavedIntent();
        assertEquals(MessageBoxActivity01.class.getName(), open.getComponent().getClassName());
        assertEquals(0, open.getIntExtra("currentTab", -1));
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

    private static java.util.List<String> texts(ListView list, int id) {
        java.util.List<String> out = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
        }
        return out;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
