/*
 * Robolectric tests of the settings screen opened from the apps tab for a logged-in user. Each
 * test checks what the screen shows and also what it stores in preferences, in the session or at
 * the stub. setUp seeds user u1 with a password at the stub and marks the login in three places:
 * the HomeTabs helper, the is_login preference and the saved user info. tearDown clears the static
 * session, the app's data cache and the Weibo service state, then stops the stub, so no test sees
 * another test's state. settings() builds a fresh screen on each call, which lets tests reopen it
 * to check that a stored choice is read back.
 */
package com.telreza.basic.android.apps.account;

import static com.telreza.basic.android.HomeTabs.logIn;
import static com.telreza.basic.android.HomeTabs.next;
import static com.telreza.basic.android.HomeTabs.open;
import static com.telreza.basic.android.HomeTabs.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telreza.basic.android.Await;
import com.telreza.basic.android.R;
import com.telreza.basic.android.activity.CommonHintActivity;
import com.telreza.basic.android.apps.account.activity.UserLoginActivity;
import com.telreza.basic.android.apps.account.more.RealNameAuthenticationActivity;
import com.telreza.basic.android.apps.account.more.RealNameSuccessActivity;
import com.telreza.basic.android.apps.account.more.RecognizeCancelActivity;
import com.telreza.basic.android.apps.account.more.SettingActivity;
import com.telreza.basic.android.apps.account.more.UserResetPasswordActivity;
import com.telreza.basic.android.apps.yingyong.activity.ContentDetailActivity;
import com.telreza.basic.android.apps.yingyong.db.AppDatabase;
import com.telreza.basic.android.apps.yongyao.activity.MedicateDrugDetailActivity;
import com.telreza.basic.android.apps.yongyao.bean.DrugInfoBean;
import com.telreza.basic.android.common.AppState;
import com.telreza.basic.android.common.UserSession;
import com.telreza.basic.android.util.AppUtils;
import com.telreza.basic.android.util.PrefsHelper;
import com.telreza.stub.BackendStub;
import com.telreza.stub.weibo.WeiboService;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The settings screen as the apps tab's button opens it, for a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private BackendStub stub;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same preference store the app reads, so values written by the screens can be checked
     * here.
     */
    private final PrefsHelper prefs = PrefsHelper.getInstance(app);

    @Before
    public void setUp() {
        stub = BackendStub.startForTests();
        stub.seed("{\"users\":[{\"uid\":\"u1\",\"username\":\"zhangsan\",\"password\":\"secret1\",\"showname\":\"张医生\"}]}");
        logIn("u1");
        prefs.putBoolean("is_login", true);
        UserSession.saveUserInfo(app, "{\"uid\":\"u1\"}");
    }

    @After
    public void tearDown() {
        UserSession.userInfo = null;
        UserSession.loggedIn = false;
        AppState.DataCache.clear();
        WeiboService.reset();
        stub.stop();
    }

    /** Settings as the apps tab's button opens it, the rate-us question that it asks on opening put aside. */
    static SettingActivity settings() {
        PrefsHelper.getInstance(RuntimeEnvironment.getApplication()).putBoolean("mark", false);
        return tap(open("TabYingYong"), R.id.activity_yingyong_apps_btn_setting, SettingActivity.class);
    }

    private List<BackendStub.Request> sent(String path) {
        // Matches by substring, so the full path prefix need not be known.
        return stub.requests(r -> r.path.contains(path));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void theChosenFontSizeIsStoredAndTheDrugAndHandbookDetailsUseIt() {
        ((RadioGroup) settings().findViewById(R.id.activity_more_layout_rg_text)).check(R.id.activity_more_layout_text_big);
        // The big size is stored as 1; 3 is only the default returned when nothing is stored.
        assertEquals(1, prefs.getInt("textSize", 3));
        assertEquals(R.id.activity_more_layout_text_big,
                ((RadioGroup) settings().findViewById(R.id.activity_more_layout_rg_text)).getCheckedRadioButtonId());

        DrugInfoBean drug = new DrugInfoBean();
        drug.itemname = "百服宁";
        drug.usage = "一次1片";
        LinearLayout container = Robolectric.buildActivity(MedicateDrugDetailActivity.class,
                new Intent().putExtra("drugbean", drug)).setup().get().findViewById(R.id.activity_medicate_drug_detail_layout_ll_container);
        // The usage section is the container's last child, and its second child is the text whose
        // size follows the setting.
        LinearLayout usage = (LinearLayout) container.getChildAt(container.getChildCount() - 1);
        // With the big setting the drug text is 18 px.
        assertEquals(18f, ((TextView) usage.getChildAt(1)).getTextSize(), 0.01f);

        String path = AppUtils.getDbPath(2, -1L);
        // The database file is deleted first, so the schema is created fresh on every run.
        new File(path).getParentFile().mkdirs();
        new File(path).delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path, null);
        for (String sql : AppDatabase.SCHEMA) db.execSQL(sql);
        // One entry, aid 10, whose JSON content has a zd field that the amaps row names as a
        // section.
        db.execSQL("INSERT INTO acontent (aid, fid, title, letter, content, time) VALUES (10, 1, '肺炎', 'fy', '{\"zd\":\"发热咳嗽\"}', '')");
        db.execSQL("INSERT INTO amaps (field, name, sort) VALUES ('zd', '诊断', 1)");
        db.close();
        // Opened with the same aid, type and path, so it reads the database built above.
        ContentDetailActivity entry = Robolectric.buildActivity(ContentDetailActivity.class, new Intent().putExtra("aid", "10")
                .putExtra("dbType", 2).putExtra("dbName", "zlzs_applica_2.db").putExtra("dbPath", path).putExtra("title", "肺炎"))
                .setup().get();
        ExpandableListView list = entry.findViewById(R.id.view_yingyong_expand_list_lv);
        // The adapter is set asynchronously, so the test waits for it.
        Await.until(() -> list.getExpandableListAdapter() != null);
        LinearLayout section = (LinearLayout) list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
        // Handbook section text is 20 px under the big setting.
        assertEquals(20f, ((TextView) section.getChildAt(section.getChildCount() - 1)).getTextSize(), 0.01f);
    }

    @Test
    public void clearingTheCacheRemovesTheCachedFilesAndSaysSo() throws Exception {
        // External storage must be mounted for the image under the storage path to be counted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File image = new File(AppUtils.getStoragePath(app), "img/1.jpg");
        image.getParentFile().mkdirs();
        Files.write(image.toPath(), new byte[2048]);
        File data = new File(app.getCacheDir(), "case_list.json");
        Files.write(data.toPath(), new byte[] {'[', ']'});

        SettingActivity settings = settings();
        // 2048 + 2 bytes = 2050, shown as 2050 / 1024 = 2.00K.
        assertEquals("缓存大小:2.00K", text(settings, R.id.activity_more_layout_tv_total));
        settings.findViewById(R.id.activity_more_layout_rl_cache).performClick();
        assertFalse(image.exists());
        assertFalse(data.exists());
        assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
        // After clearing, the size reads 0b.
        assertEquals("缓存大小:0b", text(settings, R.id.activity_more_layout_tv_total));
    }

    @Test
    public void logOutAfterConfirmingClearsTheSessionTellsTheStandInAndLoginOnlyEntriesAskForLoginAgain() {
        SettingActivity settings = settings();
        assertEquals("注销帐号", text(settings, R.id.activity_more_layout_tv_login));
        // Logging out first asks for confirmation in a hint screen with this text.
        CommonHintActivity ask = tap(settings, R.id.activity_more_layout_ll_login, CommonHintActivity.class);
        assertEquals("确定要注销此帐号?", ask.getIntent().getStringExtra("hints"));
        ask.findViewById(R.id.activity_common_hint_yes).performClick();
        // The hint screen's result is handed back to settings by hand so that its onActivityResult
        // runs the logout.
        shadowOf(settings).receiveResult(ask.getIntent(), shadowOf(ask).getResultCode(), shadowOf(ask).getResultIntent());
        Await.until(() -> !UserSession.loggedIn);

        // Exactly one logout request, carrying the user's uid.
        assertEquals(1, sent("/user/logout").size());
        assertEquals("u1", sent("/user/logout").get(0).param("uid"));
        assertFalse(prefs.getBoolean("is_login", true));
        assertEquals("登录帐号", text(settings, R.id.activity_more_layout_tv_login));
        // The login screen opens with type 1.
        assertEquals(1, next(UserLoginActivity.class).getIntent().getIntExtra("type", 0));

        Activity apps = open("TabYingYong");
        // Once logged out, these apps-tab entries open the login screen.
        tap(apps, R.id.activity_yingyong_top_iv_yy, UserLoginActivity.class);
        tap(apps, R.id.yingyong_apps_list_item_miyib, UserLoginActivity.class);
    }

    @Test
    public void weiboBindsOnlyAnAccountSignedInAtTheServiceShowsItsNameAndUnbindingClearsIt() {
        SettingActivity settings = settings();
        View sina = settings.findViewById(R.id.activity_setting_iv_sina);
        sina.performClick();
        // With no account signed in at the Weibo service, binding fails and the flag stays off.
        Await.until(() -> "新浪微博绑定失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(prefs.getBoolean("sina", false));

        // Signs an account in at WeiboService so that the next click binds it.
        WeiboService.bind(WeiboService.SINA, "张医生的微博");
        sina.performClick();
        Await.until(() -> "张医生的微博".equals(text(settings, R.id.activity_setting_tv_sina)));
        assertEquals("新浪微博绑定成功", ShadowToast.getTextOfLatestToast());
        assertTrue(prefs.getBoolean("sina", false));

        // A new settings screen reads the bound state and the name back from preferences.
        SettingActivity again = settings();
        assertTrue(again.findViewById(R.id.activity_setting_itv_sina).isSelected());
        assertEquals("张医生的微博", text(again, R.id.activity_setting_tv_sina));
        // Clicking while bound unbinds: the flag clears, the stored name empties and the name view
        // is hidden.
        again.findViewById(R.id.activity_setting_iv_sina).performClick();
        Await.until(() -> "已解除新浪微博绑定".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(prefs.getBoolean("sina", true));
        assertEquals("", prefs.getString("sina_name", "?"));
        assertEquals(View.GONE, again.findViewById(R.id.activity_setting_tv_sina).getVisibility());
        assertFalse(again.findViewById(R.id.activity_setting_itv_sina).isSelected());
    }

    @Test
    public void changingThePasswordChecksTheOldOneAtTheStandInAndStoresTheNewOne() {
        UserResetPasswordActivity reset = tap(settings(), R.id.activity_setting_tv_password, UserResetPasswordActivity.class);
        type(reset, R.id.activity_password_reset_step_layout_edt_oldpwd, "secret1");
        type(reset, R.id.activity_password_reset_step_layout_edt_newpwd, "newpass2");
        type(reset, R.id.activity_password_reset_step_layout_edt_confirm_newpwd, "newpass3");
        reset.findViewById(R.id.activity_password_reset_step_layout_btn_ok).performClick();
        // Mismatched new passwords are refused on the device, before any request is sent.
        assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());
        assertTrue(sent("/user/modpwd").isEmpty());

        // The confirm field now matches, so only the old password is wrong and the stub rejects
        // it.
        type(reset, R.id.activity_password_reset_step_layout_edt_oldpwd, "wrong12");
        type(reset, R.id.activity_password_reset_step_layout_edt_confirm_newpwd, "newpass2");
        reset.findViewById(R.id.activity_password_reset_step_layout_btn_ok).performClick();
        Await.until(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A rejected change leaves the stored password as it was.
        assertEquals("secret1", stub.find("users", "uid", "u1").optString("password"));

        type(reset, R.id.activity_password_reset_step_layout_edt_oldpwd, "secret1");
        reset.findViewById(R.id.activity_password_reset_step_layout_btn_ok).performClick();
        // Success finishes the screen, clears is_login and sends the user to login with type 1.
        Await.until(reset::isFinishing);
        assertEquals("newpass2", stub.find("users", "uid", "u1").optString("password"));
        assertEquals("密码修改成功，请重新登录", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean("is_login", true));
        assertEquals(1, next(UserLoginActivity.class).getIntent().getIntExtra("type", 0));
    }

    @Test
    public void theNicknameSwitchStoresWhetherTheNicknameShowsAndKeepsTheUserSignedIn() {
        SettingActivity settings = settings();
        settings.findViewById(R.id.activity_setting_iv_nickname).performClick();
        // Without a nickname the switch refuses on the device and sends nothing.
        assertEquals("您还没有设置昵称", ShadowToast.getTextOfLatestToast());
        assertTrue(sent("/home/modify").isEmpty());

        UserSession.userInfo.nickname = "小张";
        settings.findViewById(R.id.activity_setting_iv_nickname).performClick();
        // Each click flips set_showname both in the session and at the stub, and the user stays
        // logged in.
        Await.until(() -> UserSession.userInfo.set_showname == 1);
        assertEquals("1", stub.find("users", "uid", "u1").optString("set_showname"));
        assertTrue(UserSession.loggedIn);
        settings.findViewById(R.id.activity_setting_iv_nickname).performClick();
        Await.until(() -> UserSession.userInfo.set_showname == 0);
        assertEquals("0", stub.find("users", "uid", "u1").optString("set_showname"));
        assertTrue(UserSession.loggedIn);
    }

    @Test
    public void theRealNameEntryOpensTheScreenForTheUsersStatus() {
        // Seeds a verified request for u1, plus the city, title and department names that its ids
        // resolve to.
        stub.seed("{\"auth_requests\":[{\"uid\":\"u1\",\"realname\":\"张三\",\"email\":\"z@hospital.example\",\"areaid\":\"1101\","
                + "\"clinic\":\"5\",\"dept2\":\"101\",\"hos_id\":\"7\",\"pcode\":\"110101000001\",\"mobile\":\"13800000000\","
                + "\"status\":\"verified\"}],\"cities\":[{\"id\":\"1101\",\"name\":\"北京\"}],"
                + "\"titles\":[{\"id\":\"5\",\"name\":\"主治医师\"}],\"depts\":[{\"id\":\"101\",\"name\":\"心内科\"}]}");
        UserSession.userInfo.status_certification = 1;
        // Status 1 opens the success screen.
        RealNameSuccessActivity noService = tap(settings(), R.id.activity_setting_rl_real_name, RealNameSuccessActivity.class);
        Await.until(() -> text(noService, R.id.activity_real_name_success_layout_tv_user_infor).startsWith("真实姓名：张三\n"));
        // No service account is seeded yet, so the notice is empty.
        assertEquals("", text(noService, R.id.activity_real_name_success_layout_tv_notice));

        // Seeding user s1 with a notice makes the success screen show that notice.
        stub.seed("{\"users\":[{\"uid\":\"s1\",\"showname\":\"服务号\",\"notice\":\"认证医生请关注服务号\"}]}");
        SettingActivity settings = settings();
        assertEquals("已通过认证", text(settings, R.id.activity_setting_tv_real_name));
        RealNameSuccessActivity verified = tap(settings, R.id.activity_setting_rl_real_name, RealNameSuccessActivity.class);
        Await.until(() -> text(verified, R.id.activity_real_name_success_layout_tv_user_infor).startsWith("真实姓名：张三\n"));
        // The ids are shown as the seeded names, one field per line.
        assertTrue(text(verified, R.id.activity_real_name_success_layout_tv_user_infor).contains("所在城市：北京\n职        称：主治医师\n科        室：心内科\n"));
        assertTrue(text(verified, R.id.activity_real_name_success_layout_tv_user_infor).endsWith("手机号码：13800000000"));
        assertEquals("认证医生请关注服务号", text(verified, R.id.activity_real_name_success_layout_tv_notice));

        // Status 2 shows the pending label and opens the cancel screen with the review hint.
        UserSession.userInfo.status_certification = 2;
        settings = settings();
        assertEquals("正在审核当中", text(settings, R.id.activity_setting_tv_real_name));
        RecognizeCancelActivity pending = tap(settings, R.id.activity_setting_rl_real_name, RecognizeCancelActivity.class);
        assertEquals("您的资料正在审核当中，请关注个人主页中的系统通知!", pending.getIntent().getStringExtra("hints"));

        // Status 0 opens the authentication form.
        UserSession.userInfo.status_certification = 0;
        tap(settings(), R.id.activity_setting_rl_real_name, RealNameAuthenticationActivity.class);
    }
}
