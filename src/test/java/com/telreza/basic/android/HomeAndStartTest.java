/*
 * End-to-end Robolectric tests of the start, home and login flows against a BackendStub that runs
 * fresh for each test. Tests seed the stub with JSON data, build activities and click through
 * them, then check screens, toasts, preferences and the requests the stub recorded. Work that runs
 * off the main thread is awaited with Await.until, which keeps draining the main looper. The home
 * screen's TabHost is static, so the helpers reach the tabs of whichever home was built last.
 * tearDown resets the static session and counters each test may have changed.
 */
package com.telreza.basic.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.telreza.basic.android.activity.CommonHintActivity;
import com.telreza.basic.android.apps.account.activity.UserLoginActivity;
import com.telreza.basic.android.apps.account.more.SettingActivity;
import com.telreza.basic.android.apps.bingli.activity.BingLiActivity;
import com.telreza.basic.android.apps.bingli.activity.CaseDetailActivity;
import com.telreza.basic.android.apps.bingli.bean.DiseaseSort;
import com.telreza.basic.android.apps.document.DocumentActivity;
import com.telreza.basic.android.apps.luntan.activity.LunTanActivity;
import com.telreza.basic.android.apps.luntan.activity.LuntanDetailActivity;
import com.telreza.basic.android.apps.yingyong.activity.YingYongActivity;
import com.telreza.basic.android.apps.yongyao.activity.YongYaoActivity;
import com.telreza.basic.android.common.AppState;
import com.telreza.basic.android.common.UserSession;
import com.telreza.basic.android.service.CheckNewService;
import com.telreza.basic.android.util.AppUtils;
import com.telreza.basic.android.util.PrefsHelper;
import com.telreza.stub.BackendStub;

import java.io.File;
import java.security.Permission;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The start (guide, splash), the home screen's tabs, side menu, badges and push, the first login's download, login and exit. */
@RunWith(RobolectricTestRunner.class)
public class HomeAndStartTest {

    /**
     * A new backend for each test: it is started in setUp and stopped in tearDown, and tests seed
     * its data and count its requests.
     */
    private BackendStub stub;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        stub = BackendStub.startForTests();
    }

    @After
    public void tearDown() {
        // The session, cache and badge counters are static and outlive a test within the same
        // sandbox. Without this reset, a login or count from one test would carry into the next.
        UserSession.userInfo = null;
        UserSession.loggedIn = false;
        AppState.DataCache.clear();
        AppState.newCount = AppState.unreadNoticeCount = AppState.appsNewCount = AppState.otherNewCount = 0;
        // Stopped last, after the app state that pointed at it has been cleared.
        stub.stop();
    }

    /**
     * Delegates to HomeTabs, so every test logs in the same way.
     */
    private static void logIn(String uid) {
        HomeTabs.logIn(uid);
    }

    private static HomeTabActivity home(Intent intent) {
        return HomeTabs.home(intent);
    }

    /**
     * The new-content dot of tab number tab, taken from the static tabHost. It only works after
     * home(...) has built a home screen.
     */
    private static View badge(int tab) {
        return HomeTabActivity.tabHost.getTabWidget().getChildTabViewAt(tab).findViewById(R.id.home_tab_item_iv_new);
    }

    /**
     * Counts recorded requests whose path starts with the prefix; for example,
     * requests("/app/v6/user/login") counts login attempts.
     */
    private int requests(String path) {
        return stub.requests(r -> r.path.startsWith(path)).size();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the suite's one sandbox of this mode: the app's classes load anew, as on a first start
    public void aFirstRunPagesThroughTheGuideToHomeWhoseSettingsOfferTheLoginAndTheNextStartShowsTheSplash() {
        // On a first start the loading screen shows a five-page guide in its pager.
        LoadingActivity guide = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.activity_loading_layout_mgll);
        assertEquals(5, pager.getAdapter().getCount());
        // Jumps to the last page without a smooth scroll, so no animation has to run first.
        pager.setCurrentItem(4, false);
        shadowOf(Looper.getMainLooper()).idle();
        View enter = null;
        // Looks at every page view the pager currently holds and expects exactly one visible enter
        // button, which must belong to the last page.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View button = pager.getChildAt(i).findViewById(R.id.view_loading_btn_enter);
            if (button.getVisibility() == View.VISIBLE) {
                assertNull("only the last page has the button", enter);
                enter = button;
            }
        }
        enter.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The enter button starts the home screen and finishes the guide.
        Intent toHome = shadowOf(guide).getNextStartedActivity();
        assertEquals(HomeTabActivity.class.getName(), toHome.getComponent().getClassName());
        assertTrue(guide.isFinishing());
        // nobody has logged in yet: the apps tab's settings offer the login, which opens the login screen
        HomeTabActivity home = home(toHome);
        // Tab 4 holds the apps screen, whose settings button is then tapped.
        HomeTabActivity.tabHost.getTabWidget().getChildTabViewAt(4).performClick();
        PrefsHelper.getInstance(app).putBoolean("mark", false); // the rate-us question put aside
        // tap clicks the view and returns the activity started for the given class, so each step
        // continues on the new screen.
        SettingActivity settings = HomeTabs.tap(home.getCurrentActivity(), R.id.activity_yingyong_apps_btn_setting, SettingActivity.class);
        // With nobody logged in, the settings screen offers the login entry, and tapping it opens
        // the login screen.
        assertEquals("登录帐号", ((TextView) settings.findViewById(R.id.activity_more_layout_tv_login)).getText().toString());
        HomeTabs.tap(settings, R.id.activity_more_layout_ll_login, UserLoginActivity.class);

        // A second start finds the guide already seen: the pager gets no adapter and the splash is
        // shown instead.
        LoadingActivity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        assertNull(((ViewPager) splash.findViewById(R.id.activity_loading_layout_mgll)).getAdapter());
        // Nothing is started at 1900 ms, but home is started by 2100 ms. This places the splash
        // delay between those two times.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(HomeTabActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    /**
     * Logging in first keeps the forum tab from sending the user to the login screen.
     */
    @Test
    public void homeOpensOnTheForumAmongFiveTabsAndATapOnEachTabStartsItsScreen() {
        logIn("u1");
        HomeTabActivity home = home(new Intent());
        TabHost tabs = HomeTabActivity.tabHost;
        // Each of the five tabs must have an icon drawable.
        assertEquals(5, tabs.getTabWidget().getTabCount());
        for (int i = 0; i < 5; i++) {
            assertNotNull(((ImageView) tabs.getTabWidget().getChildTabViewAt(i).findViewById(R.id.home_tab_item_iv_icon)).getDrawable());
        }
        assertEquals("TabLunTan", tabs.getCurrentTabTag());
        assertTrue(home.getCurrentActivity() instanceof LunTanActivity);
        // Index 2 and the forum screen are left out, since the forum is the tab home opens on.
        // Each remaining tap must bring up its paired screen.
        int[] taps = {0, 1, 3, 4};
        Class<?>[] screens = {BingLiActivity.class, DocumentActivity.class, YongYaoActivity.class, YingYongActivity.class};
        for (int i = 0; i < taps.length; i++) {
            tabs.getTabWidget().getChildTabViewAt(taps[i]).performClick();
            assertEquals(screens[i], home.getCurrentActivity().getClass());
        }
    }

    @Test
    public void theCasesTabsButtonOpensTheSideMenuOfDepartmentsAndAChoiceClosesItRefreshesTheCasesAndIsRemembered() {
        logIn("u1");
        HomeTabActivity home = home(new Intent());
        // The cases tab is selected by its tag; its title bar's left button opens the side menu.
        HomeTabActivity.tabHost.setCurrentTabByTag("TabBingLi");
        home.getCurrentActivity().findViewById(R.id.title_btn_left).performClick();
        // Lets the slide animation run a full second before the extra frame below is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        home.slideView.computeScroll(); // the frame a device draws once the slide has run
        // State 1 means the side menu is open; after a choice it is 0, closed.
        assertEquals(1, home.slideView.getState());
        ListView menu = home.findViewById(R.id.view_hometab_leftmenu_lv_content);
        // The first entry covers all departments and is checked before any choice has been made.
        DiseaseSort all = (DiseaseSort) menu.getAdapter().getItem(0);
        assertEquals("全部诊疗病例", all.name);
        assertTrue(all.checked);
        assertEquals("内科", ((DiseaseSort) menu.getAdapter().getItem(1)).name);
        assertEquals("外科", ((DiseaseSort) menu.getAdapter().getItem(2)).name);

        // Picks the entry at position 2. The menu closes, and a case list request with sort 2
        // follows off the main thread.
        menu.performItemClick(null, 2, 2);
        assertEquals(0, home.slideView.getState());
        Await.until(() -> !stub.requests(r -> r.path.contains("case/list") && "2".equals(r.param("sort"))).isEmpty());
        // The choice is stored under the preference key sid.
        assertEquals("2", PrefsHelper.getInstance(app).getString("sid", ""));

        // A newly built home reads the stored choice back: entry 2 is checked and entry 0 is not.
        ListView again = home(new Intent()).findViewById(R.id.view_hometab_leftmenu_lv_content);
        assertFalse(((DiseaseSort) again.getAdapter().getItem(0)).checked);
        assertTrue(((DiseaseSort) again.getAdapter().getItem(2)).checked);
    }

    @Test
    public void newContentCountsFromTheStandInLightTheTabBadges() {
        logIn("u1");
        // Seeds one new case and one notice addressed to u1.
        stub.seed("{\"cases\":[{\"title\":\"发热待查\",\"content\":\"患者发热三天\",\"dept\":\"1\",\"date\":1700000000}],"
                + "\"notices\":[{\"uid\":\"u1\",\"type\":1,\"tid\":\"4\",\"content\":\"回复了你\",\"date\":1700000100}]}");
        // Before any check runs, every badge is hidden.
        home(new Intent());
        assertEquals(View.GONE, badge(0).getVisibility());
        assertEquals(View.GONE, badge(2).getVisibility());
        assertEquals(View.GONE, badge(4).getVisibility());

        Intent check = null;
        // Drains the services the home screen asked to start and keeps the last CheckNewService
        // intent, since Robolectric only records startService calls.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (CheckNewService.class.getName().equals(started.getComponent().getClassName())) check = started;
        }
        // The check is run by hand with that intent, and the badges then update off the main
        // thread.
        Robolectric.buildService(CheckNewService.class, check).create().startCommand(0, 1);
        Await.until(() -> badge(0).getVisibility() == View.VISIBLE);
        // Tabs 0, 2 and 4 light up; tab 1 stays hidden, since no documents were seeded.
        assertEquals(View.VISIBLE, badge(2).getVisibility());
        assertEquals(View.VISIBLE, badge(4).getVisibility());
        assertEquals(View.GONE, badge(1).getVisibility());
    }

    @Test
    public void theCaseListClearsTheCaseBadgeOnceItShowsTheNewCases() {
        logIn("u1");
        stub.seed("{\"cases\":[{\"title\":\"发热待查\",\"content\":\"患者发热三天\",\"dept\":\"1\",\"date\":1700000000}]}");
        HomeTabActivity home = home(new Intent());
        // Here the service runs without the home's intent, and the case badge still lights.
        Robolectric.buildService(CheckNewService.class).create().startCommand(0, 1);
        Await.until(() -> badge(0).getVisibility() == View.VISIBLE);

        // Picking the menu entry at position 1 reloads the cases. Once the list has shown them,
        // the case badge goes out and the new-case counter drops to 0.
        HomeTabActivity.tabHost.setCurrentTabByTag("TabBingLi");
        ((ListView) home.findViewById(R.id.view_hometab_leftmenu_lv_content)).performItemClick(null, 1, 1);
        Await.until(() -> badge(0).getVisibility() == View.GONE);
        assertEquals(0, AppState.newCount);
    }

    @Test
    public void anOpenedPushOpensHomeOnItsTabAndThenItsScreen() {
        logIn("u1");
        // Simulates the user opening a push notification whose extra JSON has type 1 and id 7.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":1,\"id\":\"7\",\"title\":\"新病例\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        // The push opens the home screen first.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeTabActivity.class.getName(), started.getComponent().getClassName());

        HomeTabActivity home = home(started);
        // Type 1 selects the cases tab, and home then starts the case detail with the push id as
        // cid.
        assertEquals("TabBingLi", HomeTabActivity.tabHost.getCurrentTabTag());
        Intent screen = shadowOf((Activity) home).getNextStartedActivity();
        assertEquals(CaseDetailActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals("7", screen.getStringExtra("cid"));
    }

    @Test
    public void aPushOfAnUnknownKindOnlyOpensHomeOnTheForum() {
        logIn("u1");
        // Type 9 matches no kind, so the start intent carries startType 0.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":9,\"id\":\"7\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(0, started.getIntExtra("startType", 0));

        HomeTabActivity home = home(started);
        // The home opens on the forum and starts no further screen.
        assertEquals("TabLunTan", HomeTabActivity.tabHost.getCurrentTabTag());
        assertNull(shadowOf((Activity) home).getNextStartedActivity());
    }

    @Test
    public void theFirstLoginsDownloadRunsOncePerUser() throws Exception {
        // The stub serves the bytes at the URL it returns, which the seeded document points to.
        String url = stub.putFile("docs/3.db", new byte[] {1, 2, 3});
        // Document 3 has been bought by both u1 and u2, so each of them has something to download
        // on a first login.
        stub.seed("{\"documents\":[{\"id\":\"3\",\"fid\":\"1\",\"title\":\"高血压指南\",\"price\":5,\"url\":\"" + url + "\"}],"
                + "\"purchases\":[{\"uid\":\"u1\",\"target\":\"document:3\"},{\"uid\":\"u2\",\"target\":\"document:3\"}]}");
        File file = new File(AppUtils.getDbPath(8, 3));
        // The database file is deleted first, so its existence later proves this test downloaded
        // it.
        file.delete();
        logIn("u1");
        home(new Intent());
        // The first home after login shows a wait dialog while the download runs.
        Dialog wait = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.wait), ((TextView) wait.findViewById(R.id.dialog_for_loading_text)).getText().toString());
        // Waits until the file is written and the dialog has been dismissed.
        Await.until(() -> file.isFile() && !wait.isShowing());
        // The done flag is kept per user, with the uid at the end of the key.
        assertTrue(PrefsHelper.getInstance(app).getBoolean("sp_key_inited_downloaddata_u1", false));
        assertEquals(1, requests("/app/v6/applica/getlitedetial"));

        // A second home for the same user shows no new dialog and makes no new detail request.
        home(new Intent());
        assertEquals(wait, ShadowDialog.getLatestDialog());
        assertEquals(1, requests("/app/v6/applica/getlitedetial"));

        // A different user has no flag yet, so the download runs again and the request count
        // reaches 2.
        logIn("u2");
        home(new Intent());
        Await.until(() -> requests("/app/v6/applica/getlitedetial") == 2 && !ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * With nobody logged in, the forum tab at once starts the login screen, which is then built
     * from that intent.
     */
    private UserLoginActivity loginFromTheForumTab() {
        home(new Intent());
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(UserLoginActivity.class.getName(), login.getComponent().getClassName());
        return Robolectric.buildActivity(UserLoginActivity.class, login).setup().get();
    }

    /**
     * Fills both fields and taps the login button; any request goes out off the main thread.
     */
    private static void enter(UserLoginActivity login, String name, String password) {
        ((EditText) login.findViewById(R.id.activity_user_login_layout_et_username)).setText(name);
        ((EditText) login.findViewById(R.id.activity_user_login_layout_et_password)).setText(password);
        login.findViewById(R.id.activity_user_login_layout_btn_login).performClick();
    }

    @Test
    public void theForumTabSendsALoggedOutUserToLoginWhoReturnsLoggedInWithTheSessionStored() {
        // Seeds one account that the login form then uses.
        stub.seed("{\"users\":[{\"uid\":\"u9\",\"username\":\"zhangsan\",\"password\":\"secret1\",\"showname\":\"张医生\"}]}");
        UserLoginActivity login = loginFromTheForumTab();
        enter(login, "zhangsan", "secret1");
        // The login screen finishes itself only after a successful reply.
        Await.until(login::isFinishing);
        assertTrue(UserSession.loggedIn);
        // The login is stored in memory, in the is_login flag and in the saved user info.
        assertEquals("u9", UserSession.getUid(app));
        assertTrue(PrefsHelper.getInstance(app).getBoolean("is_login", false));
        assertEquals("zhangsan", UserSession.getSavedUserInfo(app).login_username);
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() {
        // The same account as above, tried with a different password.
        stub.seed("{\"users\":[{\"uid\":\"u9\",\"username\":\"zhangsan\",\"password\":\"secret1\"}]}");
        UserLoginActivity login = loginFromTheForumTab();
        enter(login, "zhangsan", "wrong");
        // The toast text comes from the server's reply, and the login screen stays open.
        Await.until(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(UserSession.loggedIn);
        assertFalse(login.isFinishing());
    }

    @Test
    public void anEmptyNameOrPasswordIsRefusedBeforeAnyRequest() {
        UserLoginActivity login = loginFromTheForumTab();
        // A name of only a space counts as empty and is refused with the name hint.
        enter(login, " ", "secret1");
        assertEquals(login.getString(R.string.tip_username), ShadowToast.getTextOfLatestToast());
        enter(login, "zhangsan", "");
        assertEquals(login.getString(R.string.tip_password), ShadowToast.getTextOfLatestToast());
        // Drains the looper so that any queued request would have gone out before the count is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, requests("/app/v6/user/login"));
    }

    @Test
    public void backOnHomeAsksToExitAndOkClosesEveryScreen() {
        logIn("u1");
        // A second screen is opened first so the test can show that exiting closes screens other
        // than home too.
        Activity other = Robolectric.buildActivity(CaseDetailActivity.class, new Intent().putExtra("cid", "1")).setup().get();
        HomeTabActivity home = home(new Intent());
        // Back on home does not close it; it starts the hint screen with the exit question.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent ask = shadowOf((Activity) home).getNextStartedActivity();
        assertEquals(CommonHintActivity.class.getName(), ask.getComponent().getClassName());
        assertEquals("确定退出程序?", ask.getStringExtra("hints"));

        // The exit status is captured in an array so the anonymous manager below can write to it.
        int[] exit = {-1};
        SecurityManager before = System.getSecurityManager();
        // System.exit would end the test JVM. This manager allows every other permission, records
        // the status and throws to stop the exit.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exit[0] = status;
                throw new SecurityException("exit");
            }
        });
        try {
            // Delivers OK from the hint screen. The SecurityException raised by the blocked exit
            // is expected and ignored.
            shadowOf((Activity) home).receiveResult(ask, Activity.RESULT_OK, new Intent());
        } catch (SecurityException expected) {
        } finally {
            // The earlier manager is put back even if something else fails, so later tests run as
            // before.
            System.setSecurityManager(before);
        }
        // OK exits with status 0.
        assertEquals(0, exit[0]);
        // Work queued on the main looper runs first, and then home and the other screen are both
        // finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
        assertTrue(other.isFinishing());
    }
}
