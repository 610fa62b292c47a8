/*
 * Drives the forum client's screens under Robolectric against a BackendStub that each test starts
 * and seeds, then checks both what the screens show and what the stub stored or received. Sign-in
 * state lives in static FusionField fields that setUp resets and signIn fills along with the
 * session cookie, so most tests are signed in without passing through the login screen. Screens
 * are chained through the intent the last one started: next asserts its class and builds it,
 * nextIntent only reads it, and tab pages are reached through their host's LocalActivityManager.
 * Await.until waits for results that arrive after a click returns, and the helpers at the end read
 * dialogs, toasts, menus and list rows.
 */
package com.telreza.basic.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.ListPreference;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.Gallery;
import android.widget.GridView;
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
import com.telreza.basic.android.service.database.FileHelper;
import com.telreza.basic.android.service.json.cookie.CookieManager;
import com.telreza.basic.android.ui.base.WebViewActivity;
import com.telreza.basic.android.ui.bbs.AboutActivity;
import com.telreza.basic.android.ui.bbs.SettingActivity;
import com.telreza.basic.android.ui.bbs.SettingActtivity01;
import com.telreza.basic.android.ui.bbs.StatisticsActivity;
import com.telreza.basic.android.ui.bbs.post.BBSReplayPostActivity;
import com.telreza.basic.android.ui.bbs.user.UserThreadsActivity;
import com.telreza.basic.android.ui.home.ArtListActivity;
import com.telreza.basic.android.ui.home.GateActivity01;
import com.telreza.basic.android.ui.home.HomeActivity;
import com.telreza.basic.android.ui.home.HomedetailActivity01;
import com.telreza.basic.android.ui.home.MicroBlogActivity;
import com.telreza.basic.android.ui.home.NewsTabActivity;
import com.telreza.basic.android.util.LogX;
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

import java.io.File;
import java.nio.file.Files;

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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** The older forum client's accounts: sign-in, registration, activation, profiles, messages, portal, settings, update. */
@RunWith(RobolectricTestRunner.class)
public class ForumAccountsTest {

    /**
     * Two accounts, both in group 12, the group the activation tests below expect an account to
     * reach from 46; only doctor has a group name.
     */
    private static final String USERS = "{\"users\":[{\"uid\":\"7\",\"username\":\"doctor\",\"password\":\"secret7\","
            + "\"groupid\":\"12\",\"group\":\"注册会员\",\"regdate\":\"1600000000\"},"
            + "{\"uid\":\"8\",\"username\":\"nurse\",\"password\":\"secret8\",\"groupid\":\"12\",\"regdate\":\"1600000000\"}]}";

    private BackendStub stub;

    @Before
    public void setUp() {
        // A stub is started per test, so each test seeds only the records it needs.
        stub = BackendStub.startForTests();
        // These statics outlive a test and the screens read them, so each test starts signed out;
        // CONTENTPAGE_PERNUM goes back to 10, the page of ten articles the portal test waits for.
        FusionField.isLogin = false;
        FusionField.uid = "";
        FusionField.groupId = "";
        FusionField.CONTENTPAGE_PERNUM = 10;
        LogicFace.homeTabCurrentScreen = 1;
    }

    @After
    public void tearDown() {
        // Only the stub is stopped here; FusionField is reset in setUp, and isLogOpen in its own
        // test's finally.
        stub.stop();
    }

    /**
     * The empty form is refused by dialog; a wrong password gives the login_fail toast and leaves
     * the client signed out; the right one signs in as 7, closes the screen and starts
     * ReceiveMessageService.
     */
    @Test
    public void loginRefusesEmptyFieldsShowsTheServersAnswerAndReturnsToTheHub() {
        stub.seed(USERS);
        HomeTab hub = Robolectric.buildActivity(HomeTab.class).setup().get();
        hub.findViewById(R.id.btn_login_luntan).performClick();
        LoginActivity login = next(LoginActivity.class);
        login.findViewById(R.id.login_btn_login).performClick();
        // No wait here: the refusal is shown by the click itself.
        assertEquals("请输入用户名", dialogMessage());

        type(login, R.id.login_edit_account, "doctor");
        type(login, R.id.login_edit_pwd, "wrong77");
        login.findViewById(R.id.login_btn_login).performClick();
        Await.until(() -> login.getString(R.string.login_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(FusionField.isLogin);

        type(login, R.id.login_edit_pwd, "secret7");
        login.findViewById(R.id.login_btn_login).performClick();
        // Waits for the screen to close, the sign of a successful sign-in.
        Await.until(login::isFinishing);
        assertTrue(FusionField.isLogin);
        assertEquals("7", FusionField.uid);
        // getNextStartedService pops the first service started, which must be the message service.
        assertEquals(ReceiveMessageService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    /**
     * The QQ sign-in fails with an access-token toast and leaves the login screen open and the
     * client signed out; a normal sign-in as nurse then still works.
     */
    @Test
    public void qqSignInSignsNobodyInAndTheScreenStaysUsable() {
        stub.seed(USERS);
        Robolectric.buildActivity(HomeTab.class).setup();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_qq_login).performClick();
        // The intent the QQ button started is built into QQAuthActivity, as the platform would
        // open it.
        Robolectric.buildActivity(com.tencent.tauth.QQAuthActivity.class, nextIntent()).setup();
        // String.valueOf turns a missing toast into "null", so the wait keeps going instead of
        // throwing.
        Await.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("获取access token失败"));
        assertFalse(login.isFinishing());
        assertFalse(FusionField.isLogin);

        type(login, R.id.login_edit_account, "nurse");
        type(login, R.id.login_edit_pwd, "secret8");
        login.findViewById(R.id.login_btn_login).performClick();
        Await.until(login::isFinishing);
        assertEquals("8", FusionField.uid);
    }

    /**
     * Registration closes the form and opens FanActivity, whose Back signs in with the new account
     * and whose button checks the SMS code.
     */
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
        // The form closes only after the server accepts the account; FanActivity is the next
        // start.
        Await.until(reg::isFinishing);
        FanActivity fan = next(FanActivity.class);

        // Back signs in with the new account; a failed sign-in leaves the screen, its Back and its button usable
        BackendStub.put(stub.find("users", "username", "newdoc"), "password", "changed");
        fan.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Await.until(() -> fan.getString(R.string.login_fail).equals(ShadowToast.getTextOfLatestToast()));
        // The failed Back leaves the activation screen open for the code below.
        assertFalse(fan.isFinishing());
        BackendStub.put(stub.find("users", "username", "newdoc"), "password", "pass1234");
        // Whichever of 000000 and 111111 differs from the code stored for the phone is typed, so
        // it is surely wrong: a stored 000000 gets 111111, and anything else gets 000000.
        type(fan, R.id.et_auth_code, "000000".equals(code("13800000001")) ? "111111" : "000000");
        fan.findViewById(R.id.btn_fan).performClick();
        Await.until(() -> fan.getString(R.string.auth_fail).equals(ShadowToast.getTextOfLatestToast()));
        type(fan, R.id.et_auth_code, code("13800000001"));
        fan.findViewById(R.id.btn_fan).performClick();
        Await.until(() -> FusionField.isLogin);
        // The activated account moves to group 12 and keeps the phone it registered with, and the
        // client's groupId follows.
        JSONObject user = stub.find("users", "username", "newdoc");
        assertEquals("12", user.optString("groupid"));
        assertEquals("13800000001", user.optString("mobile"));
        assertEquals("12", FusionField.groupId);
    }

    /**
     * An account signed in at group 46 activates from the hub's menu, phone first and then SMS
     * code, after which group 12 is stored and set locally.
     */
    @Test
    public void theMenusAuthenticationActivatesASignedInAccountByPhone() {
        stub.seed("{\"users\":[{\"uid\":\"9\",\"username\":\"waiting\",\"password\":\"secret9\",\"groupid\":\"46\"}]}");
        HomeTab hub = Robolectric.buildActivity(HomeTab.class).setup().get();
        signIn("9", "46");
        // signIn leaves userId and password untouched, so they are filled in here as well.
        FusionField.userId = "waiting";
        FusionField.password = "secret9";
        RoboMenu menu = menu(hub);
        assertTrue(menu.findItem(R.id.auth_but).isEnabled());
        ((RoboMenuItem) menu.findItem(R.id.auth_but)).click();
        // The menu starts its screen after the click returns, so the wait peeks without consuming
        // the intent that next then takes.
        Await.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        MobileActivity mobile = next(MobileActivity.class);
        type(mobile, R.id.et_mobile, "13900000002");
        mobile.findViewById(R.id.btn_next).performClick();
        Await.until(mobile::isFinishing);
        FanActivity fan = next(FanActivity.class);
        type(fan, R.id.et_auth_code, code("13900000002"));
        fan.findViewById(R.id.btn_fan).performClick();
        // Two waits: first the server's record, then the client's static must reach group 12.
        Await.until(() -> "12".equals(stub.find("users", "uid", "9").optString("groupid")));
        Await.until(() -> "12".equals(FusionField.groupId));
    }

    /**
     * With doctor signed in, nurse's profile tabs show five info rows, one thread nurse started
     * and one thread nurse replied to, and the message link opens a compose form addressed to
     * nurse.
     */
    @Test
    public void aUsersProfileTabsListTheirInfoThreadsAndRepliesAndTakeAMessage() {
        stub.seed(USERS);
        // Of nurse's two posts, the floor-1 post opens thread 100, which nurse started; only the
        // floor-2 post in thread 101 is expected in the replies tab.
        stub.seed("{\"forums\":[{\"fid\":\"11\",\"name\":\"内科\"}],"
                + "\"forum_threads\":[{\"tid\":\"100\",\"fid\":\"11\",\"title\":\"术后护理\",\"authorId\":\"8\",\"username\":\"nurse\",\"date\":\"1700000000\"},"
                + "{\"tid\":\"101\",\"fid\":\"11\",\"title\":\"值班安排\",\"authorId\":\"7\",\"username\":\"doctor\",\"date\":\"1700000100\"}],"
                + "\"forum_posts\":[{\"tid\":\"100\",\"floor\":1,\"authorId\":\"8\",\"username\":\"nurse\",\"content\":\"注意换药\",\"date\":\"1700000000\"},"
                + "{\"tid\":\"101\",\"floor\":2,\"authorId\":\"8\",\"username\":\"nurse\",\"content\":\"我周三\",\"date\":\"1700000200\"}]}");
        signIn("7", "12");
        // the thread view's author entry opens the author's tabs
        UserTab tabs = Robolectric.buildActivity(UserTab.class, new Intent().putExtra("uid", "8")).setup().get();
        // The tabs' child activities are fetched by tag from the host's LocalActivityManager.
        UserInfoActivity info = (UserInfoActivity) tabs.getLocalActivityManager().getActivity(UserTab.TAG_BASEINFO);
        ListView rows = (ListView) info.findViewById(R.id.userinfo_list);
        // Five rows exactly; the wait holds until the adapter is set and filled.
        Await.until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 5);
        assertTrue(texts(rows, R.id.userinfo_list_value).contains("nurse"));
        TextView send = (TextView) info.findViewById(R.id.userinfo_msg_text);
        assertEquals(View.VISIBLE, send.getVisibility());

        MyTabHost host = tabs.getTabHost();
        host.setCurrentTab(1);
        ListView threads = (ListView) tabs.getLocalActivityManager().getActivity(UserTab.TAG_THREADS).findViewById(R.id.user_threads_group);
        // The counts subtract the footer views, so only data rows are compared.
        Await.until(() -> threads.getAdapter().getCount() - threads.getFooterViewsCount() == 1);
        assertEquals("术后护理", texts(threads, R.id.newsTitle).get(0));
        host.setCurrentTab(2);
        ListView replies = (ListView) tabs.getLocalActivityManager().getActivity(UserTab.TAG_BBSINFO).findViewById(R.id.user_bbs_group);
        Await.until(() -> replies.getAdapter().getCount() - replies.getFooterViewsCount() == 1);
        assertEquals("值班安排", texts(replies, R.id.newsTitle).get(0));

        send.performClick();
        SendMessageActivity compose = next(SendMessageActivity.class);
        assertEquals("nurse", ((EditText) compose.findViewById(R.id.sendto_user)).getText().toString());
        type(compose, R.id.message, "周三 下午见");
        compose.findViewById(R.id.sendButton).performClick();
        Await.until(compose::isFinishing);
        assertEquals(compose.getString(R.string.msg_info_01), ShadowToast.getTextOfLatestToast());
        // touid 8 matches the uid extra the tabs were opened with.
        assertEquals("周三 下午见", stub.find("pms", "touid", "8").optString("message"));
    }

    /**
     * Signed in as 7, the inbox lists only the message sent to 7; opening it shows both messages
     * of the talk and marks nurse's as read.
     */
    @Test
    public void theInboxFromTheHubsListOpensATalkWhichIsThenRead() {
        stub.seed(USERS);
        stub.seed("{\"pms\":[{\"fromuid\":\"7\",\"fromname\":\"doctor\",\"touid\":\"8\",\"toname\":\"nurse\",\"subject\":\"在吗\",\"message\":\"在吗\",\"dateline\":\"1700000000\",\"new\":\"0\"},"
                + "{\"fromuid\":\"8\",\"fromname\":\"nurse\",\"touid\":\"7\",\"toname\":\"doctor\",\"subject\":\"明天值班\",\"message\":\"明天值班吗\",\"dateline\":\"1700000100\",\"new\":\"1\"}]}");
        signIn("7", "12");
        HomeTab hub = Robolectric.buildActivity(HomeTab.class).setup().get();
        hub.findViewById(R.id.btn_i_oprate_luntan).performClick();
        ListView places = (ListView) hub.findViewById(R.id.i_dialog_listview);
        // Item 1 of the hub's operations list is the message entry; it is clicked by position with
        // no row view.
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
        // Two bubbles: the talk holds one message each way between doctor and nurse.
        Await.until(() -> bubbles.getAdapter().getCount() == 2);
        // The new flag of nurse's message drops from 1 to 0 once the talk is open.
        assertEquals("0", stub.find("pms", "fromuid", "8").optString("new"));
    }

    /**
     * The sent box lists doctor's one sent message and opens it in SendboxActivity; a compose form
     * with an empty message is refused by dialog.
     */
    @Test
    public void theOutboxShowsASentMessageAndAnEmptyMessageIsNotSent() {
        stub.seed(USERS);
        stub.seed("{\"pms\":[{\"fromuid\":\"7\",\"fromname\":\"doctor\",\"touid\":\"8\",\"toname\":\"nurse\",\"subject\":\"交班\",\"message\":\"交班记录已放好\",\"dateline\":\"1700000000\",\"new\":\"1\"}]}");
        signIn("7", "12");
        MessageBoxActivity boxes = Robolectric.buildActivity(MessageBoxActivity.class).setup().get();
        boxes.findViewById(R.id.msg_sent).performClick();
        // The sent tab opens InboxActivity, the same class as the inbox list.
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
        // Checked at once: the empty message is refused on the click.
        assertEquals(compose.getString(R.string.send_context_none), dialogMessage());
        type(compose, R.id.message, "收到");
        compose.findViewById(R.id.sendButton).performClick();
        Await.until(compose::isFinishing);
        // Two messages to 8 now: the seeded one and the one just sent.
        assertEquals(2, stub.where("pms", "touid", "8").size());
    }

    /**
     * With currentTab 1, MessageBoxActivity01 shows its TAG_BOX_SEND page, the notices; a notice
     * with a tid gets a clickable time that opens its thread, and a plain one gets none.
     */
    @Test
    public void aThreadNoticeOpensItsThreadBesideAPlainNotice() {
        stub.seed(USERS);
        stub.seed("{\"notices\":[{\"uid\":\"7\",\"tid\":\"100\",\"content\":\"您的主题有新回复\",\"date\":\"1700000000\"},"
                + "{\"uid\":\"7\",\"content\":\"欢迎加入\",\"date\":\"1690000000\"}]}");
        signIn("7", "12");
        MessageBoxActivity01 box = Robolectric.buildActivity(MessageBoxActivity01.class, new Intent().putExtra("currentTab", 1)).setup().get();
        SystemMessageActivity notices = (SystemMessageActivity) box.getLocalActivityManager().getActivity(MessageBoxActivity01.TAG_BOX_SEND);
        ListView list = (ListView) notices.findViewById(R.id.listview_inbox);
        Await.until(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() == 2);
        // Row 1 is the plain notice and row 0 the thread notice, which was seeded first and is
        // newer.
        View plain = list.getAdapter().getView(1, null, list);
        assertEquals("欢迎加入", ((TextView) plain.findViewById(R.id.tv_theme_message)).getText().toString());
        Spanned plainTime = (Spanned) ((TextView) plain.findViewById(R.id.tv_theme_time)).getText();
        // The time text is cast to Spanned in both rows, so a plain notice must still give a
        // Spanned, with no ClickableSpan in it.
        assertEquals(0, plainTime.getSpans(0, plainTime.length(), ClickableSpan.class).length);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("您的主题有新回复", ((TextView) row.findViewById(R.id.tv_theme_message)).getText().toString());
        TextView time = (TextView) row.findViewById(R.id.tv_theme_time);
        Spanned text = (Spanned) time.getText();
        // The span is clicked directly, as a link tap in the TextView would, which starts
        // BBSContentActivity.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(time);
        Intent thread = nextIntent();
        assertEquals(BBSContentActivity.class.getName(), thread.getComponent().getClassName());
        assertEquals("100", thread.getStringExtra("tid"));
    }

    /**
     * The service is created and sent one start command; the test then waits for the notification
     * it raises for nurse's new message.
     */
    @Test
    public void aNewMessageFoundByTheServiceRaisesTheNotificationThatOpensTheMessageBox() {
        stub.seed(USERS);
        stub.seed("{\"pms\":[{\"fromuid\":\"8\",\"fromname\":\"nurse\",\"touid\":\"7\",\"subject\":\"急\",\"message\":\"急\",\"dateline\":\"1700000100\",\"new\":\"1\"}]}");
        signIn("7", "12");
        Robolectric.buildService(ReceiveMessageService.class).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's id is the msg_notification string resource id.
        Await.until(() -> shadowOf(manager).getNotification(R.string.msg_notification) != null);
        Notification note = shadowOf(manager).getNotification(R.string.msg_notification);
        Intent open = shadowOf(note.contentIntent).getSavedIntent();
        assertEquals(MessageBoxActivity01.class.getName(), open.getComponent().getClassName());
        // currentTab 0 opens the message box on its first tab.
        assertEquals(0, open.getIntExtra("currentTab", -1));
    }

    /**
     * The news section pages ten at a time, so twelve articles need a footer tap for the last two;
     * an opened article shows its picture and text, sets its title to the bbs_item_text color and
     * raises its click count.
     */
    @Test
    public void portalSectionsPageTheirArticlesAndAnArticleOpensWithItsPicturesAndIsMarkedRead() throws Exception {
        // putFile returns the address the picture is fetched from; every category-38 article
        // carries it.
        String picture = stub.putFile("news/p1.png", png());
        StringBuilder news = new StringBuilder("{\"portal_news\":[{\"id\":\"340\",\"category_id\":\"34\",\"title\":\"视角\",\"post_time\":\"1690000000\"}");
        for (int i = 1; i <= 12; i++) {
            // Ids 601 to 612 with post_time rising with i, so 新闻12 is the newest and lists first.
            news.append(",{\"id\":\"").append(600 + i).append("\",\"category_id\":\"38\",\"title\":\"新闻").append(i)
                    .append("\",\"content\":\"正文").append(i).append("\",\"img\":[\"").append(picture)
                    .append("\"],\"post_time\":\"").append(1700000000 + i).append("\"}");
        }
        stub.seed(news.append("]}").toString());
        HomeTab hub = Robolectric.buildActivity(HomeTab.class).setup().get();
        // HomeTab keeps its sections in statics; newsArt is the news section.
        ArtListActivity section = HomeTab.newsArt;
        ListView list = (ListView) section.findViewById(R.id.listview_art_list);
        // Ten rows, one page at the CONTENTPAGE_PERNUM of 10 from setUp.
        Await.until(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 10);
        // scrolled to the end: the page footer offers the rest
        section.onScroll(list, 0, 10, 10);
        section.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(1, list.getFooterViewsCount());
        // Position 10 is the page footer, which loads the remaining two articles.
        list.performItemClick(list.getAdapter().getView(10, null, list), 10, 10);
        Await.until(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 12);
        // Row 11 holds the oldest, 新闻1, after 新闻12 down to 新闻3 on the first page and 新闻2 on the
        // second.
        assertEquals("新闻1", ((TextView) list.getAdapter().getView(11, null, list).findViewById(R.id.newsTitle)).getText().toString());

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The row is rebuilt after the click, so its color is what the adapter now gives.
        TextView first = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.newsTitle);
        assertEquals(hub.getResources().getColor(R.color.bbs_item_text), first.getCurrentTextColor());
        HomedetailActivity01 article = next(HomedetailActivity01.class);
        Gallery pictures = (Gallery) article.findViewById(R.id.gallery_news_img);
        Await.until(() -> pictures.getAdapter() != null && pictures.getAdapter().getCount() == 1);
        // The article body is shown with four leading spaces.
        assertEquals("    正文12", ((TextView) article.findViewById(R.id.abtv_new)).getText().toString());
        // Article 612, the one opened, now has a click count of 1.
        assertEquals(1, stub.find("portal_news", "id", "612").optInt("click"));

        ((MyTabHost) hub.findViewById(R.id.tabhost_1)).getTabWidget().getChildTabViewAt(2).performClick();
        // Tab 2's static viewArt list holds the one category-34 article.
        ListView views = (ListView) HomeTab.viewArt.findViewById(R.id.listview_art_list);
        Await.until(() -> views.getAdapter().getCount() - views.getFooterViewsCount() == 1);
    }

    /**
     * HomeActivity's three buttons open the forum hub, a WebViewActivity with the microblog
     * address, and GateActivity01, whose first and third tabs list the category-38 and category-34
     * articles; a category screen's theme tab lists only recommended articles, its top tab all of
     * them.
     */
    @Test
    public void theAlternativeStartOpensPortalForumAndMicroblogAndTheCategoryScreensListTheirArticles() {
        stub.seed("{\"portal_news\":[{\"id\":\"1\",\"category_id\":\"38\",\"title\":\"新闻\",\"post_time\":\"1700000000\"},"
                + "{\"id\":\"2\",\"category_id\":\"34\",\"title\":\"视角\",\"post_time\":\"1700000000\"},"
                + "{\"id\":\"3\",\"category_id\":\"57\",\"title\":\"推荐考试\",\"recommend\":true,\"post_time\":\"1700000000\"},"
                + "{\"id\":\"4\",\"category_id\":\"57\",\"title\":\"其他考试\",\"post_time\":\"1700000100\"}]}");
        HomeActivity start = Robolectric.buildActivity(HomeActivity.class).setup().get();
        start.findViewById(R.id.luntan).performClick();
        assertEquals(HomeTab.class.getName(), nextIntent().getComponent().getClassName());
        start.findViewById(R.id.yineishuo).performClick();
        Intent blog = nextIntent();
        assertEquals(WebViewActivity.class.getName(), blog.getComponent().getClassName());
        assertEquals("http://touch.forum.example/", blog.getStringExtra("URL"));
        start.findViewById(R.id.menhu).performClick();
        GateActivity01 gate = next(GateActivity01.class);
        // The gate's tab pages are found by the tags post0 and post2.
        ListView news = (ListView) gate.getLocalActivityManager().getActivity("post0").findViewById(R.id.listview_art_list);
        Await.until(() -> news.getAdapter().getCount() - news.getFooterViewsCount() == 1);
        gate.getTabHost().setCurrentTab(2);
        ListView views = (ListView) gate.getLocalActivityManager().getActivity("post2").findViewById(R.id.listview_art_list);
        Await.until(() -> views.getAdapter().getCount() - views.getFooterViewsCount() == 1);

        NewsTabActivity category = Robolectric.buildActivity(NewsTabActivity.class,
                new Intent().putExtra("id", "57").putExtra("name", "医学考试")).setup().get();
        // Only article 3 has recommend set, so the theme tab holds one row and the top tab both
        // category-57 articles.
        ListView recommended = (ListView) category.getLocalActivityManager().getActivity(NewsTabActivity.TAG_THEME).findViewById(R.id.listview_art_list);
        Await.until(() -> recommended.getAdapter().getCount() - recommended.getFooterViewsCount() == 1);
        assertEquals("推荐考试", ((TextView) recommended.getAdapter().getView(0, null, recommended).findViewById(R.id.newsTitle)).getText().toString());
        category.getTabHost().setCurrentTab(1);
        ListView all = (ListView) category.getLocalActivityManager().getActivity(NewsTabActivity.TAG_TOP).findViewById(R.id.listview_art_list);
        Await.until(() -> all.getAdapter().getCount() - all.getFooterViewsCount() == 2);
    }

    /**
     * A microblog post needs the community's web sign-in, some text and here one camera picture,
     * which is uploaded as soon as it is taken; the stored text carries a #分享图片# prefix.
     */
    @Test
    public void theMicroblogPostsATextWithAPictureAndRefusesAnEmptyOne() throws Exception {
        stub.seed(USERS);
        // External storage is mounted and DevicesMediaStore answers for MediaStore.AUTHORITY, so
        // the camera file can be written and scanned.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(DevicesMediaStore.class, MediaStore.AUTHORITY);
        HomeTab hub = Robolectric.buildActivity(HomeTab.class).setup().get();
        hub.findViewById(R.id.title_action_webview).performClick();
        MicroBlogActivity blog = next(MicroBlogActivity.class);
        blog.findViewById(R.id.btn_finish).performClick();
        // No web cookie yet, so the post is refused with yinei_not_login.
        assertEquals(blog.getString(R.string.yinei_not_login), ShadowToast.getTextOfLatestToast());
        // the community's web sign-in, made in the WebView, leaves its user_auth cookie on the community's hosts
        String token = ForumClientWebApi.signIn(stub, "7");
        for (String site : new String[] {"http://touch.yinei.example/", "http://touch.talkboard.example/", "http://www.talkboard.example/"}) {
            // The same user_auth token is set on each of the three hosts.
            android.webkit.CookieManager.getInstance().setCookie(site, "user_auth=" + token);
        }
        blog.findViewById(R.id.btn_finish).performClick();
        // With the cookie set, an empty post is refused by dialog instead.
        assertEquals(blog.getString(R.string.microblog_enter_content), dialogMessage());

        blog.findViewById(R.id.imageView_camera).performClick();
        Intent camera = nextIntent();
        // The camera intent names the output file; a small PNG is written there before the result
        // comes back.
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(photo.getPath()).toPath(), png());
        shadowOf(blog).receiveResult(camera, Activity.RESULT_OK, null);
        // The picture is uploaded on its own before the text is posted, so its record is awaited
        // first.
        Await.until(() -> stub.records("microblog_images").size() == 1);
        type(blog, R.id.editText_post_infocontent, "今天查房");
        blog.findViewById(R.id.btn_finish).performClick();
        Await.until(blog::isFinishing);
        JSONObject post = stub.find("microblogs", "uid", "7");
        assertEquals("#分享图片#今天查房", post.optString("text"));
        assertEquals(1, post.optJSONArray("images").length());
    }

    /**
     * Three menu settings, two list choices and the first switch, are stored in the setting
     * preferences and change the font size and the page size sent with list requests.
     */
    @Test
    public void theMenusSettingsAreStoredAndUsedByTheLists() {
        stub.seed(USERS);
        HomeTab hub = Robolectric.buildActivity(HomeTab.class).setup().get();
        signIn("7", "12");
        ((RoboMenuItem) menu(hub).findItem(R.id.setting_but)).click();
        SettingActtivity01 settings = next(SettingActtivity01.class);
        ListView items = (ListView) settings.findViewById(R.id.menu_setting_listview);
        // Rows 2 and 3 are clicked by position; each opens a list dialog, and its chosen item, 1
        // and 2, is stored as 20.
        items.performItemClick(null, 2, 2);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        items.performItemClick(null, 3, 3);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        ((CheckBox) items.getAdapter().getView(0, null, items).findViewById(R.id.menu_switcher_checkbox)).performClick();
        SharedPreferences stored = settings.getSharedPreferences("setting", 0);
        // Both choices store the string 20, and the font size static takes its number.
        assertEquals("20", stored.getString("preferences_listpageNum", null));
        assertEquals("20", stored.getString("preferences_fontsize", null));
        // The checkbox in row 0 turned picture download off; the default passed here is true, so
        // false can only come from a stored value.
        assertFalse(stored.getBoolean("preferences_pic_download", true));
        assertEquals(20, FusionField.DEFAULT_FONT_SIZE);

        Robolectric.buildActivity(UserThreadsActivity.class).setup();
        // received finds the first request whose query starts with the prefix; pp is its page
        // size, 20 after the setting instead of the 10 from setUp.
        Await.until(() -> received("action=info&item=threads") != null);
        assertEquals("20", received("action=info&item=threads").param("pp"));
    }

    /**
     * ListPreference.setValue writes to the screen's preferences, which must be the setting file,
     * and the client updates its font size static from them.
     */
    @Test
    public void theSearchSettingsScreenStoresItsChoicesInTheClientsSettings() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ListPreference fontSize = (ListPreference) settings.findPreference("preferences_fontsize");
        fontSize.setValue("14");
        assertEquals("14", settings.getSharedPreferences("setting", 0).getString("preferences_fontsize", null));
        assertEquals(14, FusionField.DEFAULT_FONT_SIZE);
    }

    /**
     * Settings row 4 opens About with version 6.0; its first problem row opens a reply form marked
     * from=suggest, and the posted text lands in thread 2049393.
     */
    @Test
    public void aboutShowsTheVersionAndItsSuggestionIsPostedAsAReplyToTheSuggestionThread() {
        stub.seed(USERS);
        stub.seed("{\"forum_threads\":[{\"tid\":\"2049393\",\"fid\":\"11\",\"title\":\"意见反馈\",\"date\":\"1600000000\"}]}");
        signIn("7", "12");
        SettingActtivity01 settings = Robolectric.buildActivity(SettingActtivity01.class).setup().get();
        ((ListView) settings.findViewById(R.id.menu_setting_listview)).performItemClick(null, 4, 4);
        AboutActivity about = next(AboutActivity.class);
        assertEquals("6.0", ((TextView) about.findViewById(R.id.version_value)).getText().toString());
        ((ListView) about.findViewById(R.id.problem_listView)).performItemClick(null, 0, 0);
        Intent form = nextIntent();
        assertEquals(BBSReplayPostActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("suggest", form.getStringExtra("from"));
        BBSReplayPostActivity suggest = Robolectric.buildActivity(BBSReplayPostActivity.class, form).setup().get();
        ((EditText) suggest.findViewById(R.id.editText_post_infocontent)).setText("请加夜间模式");
        suggest.findViewById(R.id.btn_finish).performClick();
        Await.until(suggest::isFinishing);
        // contains, not equals: the stored content may hold more than the typed text.
        assertTrue(stub.find("forum_posts", "tid", "2049393").optString("content").contains("请加夜间模式"));
    }

    /**
     * With 6.0 installed and 6.1 on offer, the update dialog names 6.1 and its OK downloads the
     * file into SDCARD_PATH; with 6.1 installed the check only toasts update_01.
     */
    @Test
    public void theUpdateCheckOffersANewerVersionAndDownloadsItOrSaysThereIsNone() throws Exception {
        byte[] apk = "a newer client".getBytes("UTF-8");
        stub.seed("{\"versions\":[{\"app\":\"forumclient\",\"version_code\":\"6.1\",\"download_url\":\""
                + stub.putFile("medforum-6.1.apk", apk) + "\"}]}");
        FusionField.version = "6.0";
        // The folder is made first so the download has somewhere to write.
        new File(FusionField.SDCARD_PATH).mkdirs();
        HomeTab hub = Robolectric.buildActivity(HomeTab.class).setup().get();
        ((RoboMenuItem) menu(hub).findItem(R.id.updata_but)).click();
        // String.valueOf turns a null from dialogMessage into "null", so the wait continues
        // instead of throwing.
        Await.until(() -> String.valueOf(dialogMessage()).contains("6.1"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Await.until(() -> hub.getString(R.string.down_finish).equals(dialogMessage()));
        // APK_PATH ends with the name the file was put under.
        assertEquals(FusionField.SDCARD_PATH + "/medforum-6.1.apk", FusionField.APK_PATH);
        // The downloaded file must match the bytes put on the stub exactly.
        assertTrue(java.util.Arrays.equals(apk, Files.readAllBytes(new File(FusionField.APK_PATH).toPath())));

        // Installed now equals offered, so no dialog is expected, only the toast.
        FusionField.version = "6.1";
        ((RoboMenuItem) menu(hub).findItem(R.id.updata_but)).click();
        Await.until(() -> hub.getString(R.string.update_01).equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * With logging on and a mounted card with room, a LogX trace shows in LogXActivity's grid as
     * its index and message and is written to log.txt under LOG_PATH.
     */
    @Test
    public void theLogViewerShowsWhatLogXWrote() throws Exception {
        FusionField.isLogOpen = true;
        // a device with its SD card in, and room on it
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Block counts of 1000 for the card's path, so free-space checks see room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        try {
            // Emptied so the trace below is item 0.
            LogX.LOGS.clear();
            FileHelper.makeDir();
            LogicFace.initLog();
            LogX.trace("ForumAccountsTest", "login uid=7");
            LogXActivity viewer = Robolectric.buildActivity(LogXActivity.class).setup().get();
            // The grid item is the index, a dot and the message; the tag is not shown.
            assertEquals("0. login uid=7", ((GridView) viewer.findViewById(R.id.loggridview)).getAdapter().getItem(0));
            File log = new File(FusionField.LOG_PATH, "log.txt");
            // The file is written after the call returns, so it is awaited; readAll gives an empty
            // array on an IOException, keeping the wait going.
            Await.until(() -> log.exists() && new String(readAll(log)).contains("login uid=7"));
            viewer.findViewById(R.id.backButton).performClick();
            assertTrue(viewer.isFinishing());
        } finally {
            // setUp does not reset isLogOpen, so it is turned off here even if an assertion fails.
            FusionField.isLogOpen = false;
        }
    }

    /**
     * Signed out, the person item opens LoginActivity; signed in, it opens UserTab; exit signs out
     * and restarts HomeTab; Back then asks to quit, and OK ends the client through System.exit.
     */
    @Test
    public void theMenuOpensItsEntriesAndExitClosesTheClient() throws Exception {
        HomeTab hub = Robolectric.buildActivity(HomeTab.class).setup().get();
        ((RoboMenuItem) menu(hub).findItem(R.id.person_data_but)).click();
        assertEquals(LoginActivity.class.getName(), nextIntent().getComponent().getClassName());
        signIn("7", "12");
        // A new menu is built after signIn, since the first one was filled while signed out.
        RoboMenu menu = menu(hub);
        ((RoboMenuItem) menu.findItem(R.id.person_data_but)).click();
        assertEquals(UserTab.class.getName(), nextIntent().getComponent().getClassName());
        ((RoboMenuItem) menu.findItem(R.id.blog_statistics_but)).click();
        assertEquals(StatisticsActivity.class.getName(), nextIntent().getComponent().getClassName());
        assertTrue(menu.findItem(R.id.exit_but).isEnabled());
        ((RoboMenuItem) menu.findItem(R.id.exit_but)).click();
        assertFalse(FusionField.isLogin);
        assertEquals(HomeTab.class.getName(), nextIntent().getComponent().getClassName());

        hub.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(hub.getString(R.string.exit_message), dialogMessage());
        KeepTheJvm keep = new KeepTheJvm();
        // Installed only around the quit, so System.exit throws instead of ending the test JVM.
        System.setSecurityManager(keep);
        try {
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // The exit comes from a quit thread, hence the wait on the count.
            Await.until(() -> keep.exits.get() > 0);
            assertTrue(hub.isFinishing());
            Thread.sleep(500); // the other screens' quit threads, started with the first
        } finally {
            // Removed in finally even if an assertion fails, so later tests run without it.
            System.setSecurityManager(null);
        }
    }

    /**
     * Both checks happen on the form: "ab" is 2 characters, below the 4 the message asks for, and
     * 2380000000 has 10 digits and starts with 2; no request reaches the stub.
     */
    @Test
    public void theRegistrationFormRefusesAShortNameAndABadPhoneBeforeAskingTheServer() {
        RegActivity reg = Robolectric.buildActivity(RegActivity.class).setup().get();
        type(reg, R.id.et_reg_username, "ab");
        type(reg, R.id.et_reg_password, "pass1234");
        type(reg, R.id.et_reg_phonenumber, "13800000001");
        reg.findViewById(R.id.btn_reg).performClick();
        assertEquals("用户名长度错误,长度要求4~20位，中文占两位", dialogMessage());
        type(reg, R.id.et_reg_username, "newdoc");
        type(reg, R.id.et_reg_phonenumber, "2380000000");
        reg.findViewById(R.id.btn_reg).performClick();
        assertEquals("手机号格式错误", dialogMessage());
        assertTrue(stub.received.isEmpty());
    }

    /**
     * Signed in at group 46, sending shows a dialog and stores nothing, and its OK opens
     * MobileActivity with the account's stored mobile filled in.
     */
    @Test
    public void anAccountNotYetActivatedIsOfferedTheActivationWhenItSendsAMessage() {
        stub.seed(USERS);
        stub.seed("{\"users\":[{\"uid\":\"9\",\"username\":\"waiting\",\"password\":\"secret9\",\"groupid\":\"46\",\"mobile\":\"13900000003\"}]}");
        signIn("9", "46");
        SendMessageActivity compose = Robolectric.buildActivity(SendMessageActivity.class,
                new Intent().putExtra("uid", "7").putExtra("username", "doctor")).setup().get();
        type(compose, R.id.message, "你好");
        compose.findViewById(R.id.sendButton).performClick();
        // Awaited, since the dialog appears after the click returns.
        Await.until(() -> "未激活不可发送短信".equals(dialogMessage()));
        assertTrue(stub.where("pms", "touid", "7").isEmpty());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Await.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        MobileActivity mobile = next(MobileActivity.class);
        assertEquals("13900000003", ((EditText) mobile.findViewById(R.id.et_mobile)).getText().toString());
    }

    // ---- helpers ----

    /** The device's media store, as far as the camera's file needs it: a scanned file keeps its own uri. */
    public static final class DevicesMediaStore extends ContentProvider {
        /**
         * Whatever method is named, the answer maps arg, read as a file path, to its file uri
         * under Intent.EXTRA_STREAM; a null arg makes new File throw NullPointerException.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            // true tells the platform the provider loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // No rows: a query gets null instead of a cursor.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Stands in for the end of the process: the client's quit threads call System.exit, which the test's JVM outlives. */
    private static final class KeepTheJvm extends SecurityManager {
        /**
         * Atomic because the quit threads, not the test thread, do the counting.
         */
        final java.util.concurrent.atomic.AtomicInteger exits = new java.util.concurrent.atomic.AtomicInteger();

        /**
         * Empty checks grant every other permission, so only exit is intercepted and
         * setSecurityManager(null) in the test's finally still passes.
         */
        @Override
        public void checkPermission(java.security.Permission permission) {
        }

        @Override
        public void checkPermission(java.security.Permission permission, Object context) {
        }

        @Override
        public void checkExit(int status) {
            // Counted before throwing, so the test sees the attempt; the SecurityException stops
            // System.exit in the calling thread.
            exits.incrementAndGet();
            throw new SecurityException("exit " + status);
        }
    }

    private BackendStub.Request received(String query) {
        // Filters on query prefix; requests without a query are skipped.
        java.util.List<BackendStub.Request> found = stub.requests(r -> r.query != null && r.query.startsWith(query));
        // null while nothing matches, which the waits test for.
        return found.isEmpty() ? null : found.get(0);
    }

    private static String dialogMessage() {
        // Takes the latest AlertDialog shown anywhere, not only on the current screen; null if
        // none was shown.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // String.valueOf makes a dialog without a message give "null".
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    private static byte[] png() throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        // A 40 by 30 black RGB image, encoded as PNG by ImageIO.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    private static byte[] readAll(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (java.io.IOException e) {
            // Empty on failure, so a caller polling a file still being written gets no match
            // rather than an exception.
            return new byte[0];
        }
    }

    /** A signed-in user as the login leaves it: the session's cookie in the client's store. */
    private void signIn(String uid, String groupId) {
        // The auth cookie goes into the client's own CookieManager, not the WebView's, for the
        // forum host; the token is what ForumClientWebApi.signIn gets from the stub for uid.
        CookieManager.getInstance().setCookie("http://www.medforum.example/", "auth=" + ForumClientWebApi.signIn(stub, uid));
        // The statics are set after the cookie, as the login would leave them; userId and password
        // stay as they were.
        FusionField.isLogin = true;
        FusionField.uid = uid;
        FusionField.groupId = groupId;
    }

    private String code(String phone) {
        // The SMS code the stub stored for the phone; optString gives an empty string if the
        // record has no code.
        return stub.find("sms_codes", "phone", phone).optString("code");
    }

    private static RoboMenu menu(Activity activity) {
        // A new menu on each call, filled with the sign-in state at that moment.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    private static Intent nextIntent() {
        // getNextStartedActivity removes the intent it returns, so each start is read once;
        // peekNextStartedActivity, used in the waits, leaves it in place.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts the activity that was asked for last, which must be of the given class. */
    private static <T extends Activity> T next(Class<T> type) {
        Intent intent = nextIntent();
        // Fails here if the last start was of another class.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Built with the started intent, so its extras reach the new screen.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static java.util.List<String> texts(ListView list, int id) {
        java.util.List<String> out = new java.util.ArrayList<>();
        // Footer rows are left out; each row view is built fresh from the adapter.
        for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
        }
        return out;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
