/*
 * Covers the secondary screens reached from settings: the about and disclaimer pages, the feedback
 * form, the rate-us prompt and the version check with its apk download. Each test starts
 * BackendStub and logs in u1; screens are reached with the HomeTabs helpers and
 * SettingsTest.settings. Started activities and services are read from Robolectric shadows. The
 * download test then runs DownloadNewApkService by hand and checks its notifications and the saved
 * file.
 */
package com.telreza.basic.android.apps.account;

import static com.telreza.basic.android.HomeTabs.logIn;
import static com.telreza.basic.android.HomeTabs.next;
import static com.telreza.basic.android.HomeTabs.open;
import static com.telreza.basic.android.HomeTabs.tap;
import static com.telreza.basic.android.apps.account.SettingsTest.settings;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import com.telreza.basic.android.Await;
import com.telreza.basic.android.R;
import com.telreza.basic.android.apps.account.more.AboutUsActivity;
import com.telreza.basic.android.apps.account.more.DisclaimerActivity;
import com.telreza.basic.android.apps.account.more.FeedbackActivity;
import com.telreza.basic.android.apps.account.more.MoreCancelActivity;
import com.telreza.basic.android.apps.account.more.SettingActivity;
import com.telreza.basic.android.apps.account.more.UpdateDialogActivity;
import com.telreza.basic.android.common.UserSession;
import com.telreza.basic.android.service.DownloadNewApkService;
import com.telreza.basic.android.util.PrefsHelper;
import com.telreza.stub.BackendStub;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MoreScreensTest {

    private BackendStub stub;

    @Before
    public void setUp() {
        stub = BackendStub.startForTests();
        logIn("u1");
    }

    @After
    public void tearDown() {
        // Session fields are static, so clearing them keeps this login from reaching later tests.
        UserSession.userInfo = null;
        UserSession.loggedIn = false;
        stub.stop();
    }

    @Test
    public void aboutShowsTheVersionAndStartsDialAndMail() {
        Application app = RuntimeEnvironment.getApplication();
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // With a GSM phone type the about screen starts a dial intent; setting NONE further down
        // makes the same tap show a toast and start nothing.
        shadowOf(phone).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        SettingActivity settings = settings();
        AboutUsActivity about = tap(settings, R.id.activity_more_layout_tv_about, AboutUsActivity.class);
        assertEquals("关于我们", about.titleText.getText().toString());
        assertEquals("当前版本：6.0", ((TextView) about.findViewById(R.id.activity_about_us_tv_current_version)).getText().toString());

        about.findViewById(R.id.activity_about_us_ll_tel).performClick();
        // ACTION_DIAL opens the dialer with the number filled in rather than placing the call.
        Intent dial = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-000-0000", dial.getDataString());

        about.findViewById(R.id.activity_about_us_ll_mailbox).performClick();
        Intent mail = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"service@clinic-app.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        shadowOf(phone).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        about.findViewById(R.id.activity_about_us_ll_tel).performClick();
        assertEquals("本设备不能拨打电话", ShadowToast.getTextOfLatestToast());
        // null shows that the tap started no activity on a device that cannot make calls.
        assertEquals(null, shadowOf(about).getNextStartedActivity());

        DisclaimerActivity disclaimer = tap(settings, R.id.activity_more_layout_tv_disclaimer, DisclaimerActivity.class);
        assertEquals("免责声明", disclaimer.titleText.getText().toString());
        // The disclaimer fills contentLayout with child views, and at least one must be present.
        assertTrue(disclaimer.contentLayout.getChildCount() > 0);
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void feedbackReachesTheStandInAndEmptyOrBadInputIsRefused() {
        FeedbackActivity feedback = tap(settings(), R.id.activity_more_layout_tv_suggest, FeedbackActivity.class);
        // Sending with nothing typed is refused before the contact is looked at.
        feedback.rightButton.performClick();
        assertEquals("请填写反馈内容", ShadowToast.getTextOfLatestToast());

        type(feedback, R.id.activity_feedback_edit_content, "希望能按科室筛选病例");
        // The counter shows the typed length; the content here is ten characters, so it reads
        // "10".
        assertEquals("10", ((TextView) feedback.findViewById(R.id.activity_feedback_tv_count)).getText().toString());
        type(feedback, R.id.activity_feedback_edit_contact, "abc");
        feedback.rightButton.performClick();
        // "abc" is neither an email address, a phone number nor a QQ number, so the send is
        // refused and no feedback record reaches the stub.
        assertEquals("请填写正确的邮箱、手机号或QQ号", ShadowToast.getTextOfLatestToast());
        assertTrue(stub.records("feedback").isEmpty());

        // A phone number written with + and a country code passes the contact check.
        type(feedback, R.id.activity_feedback_edit_contact, "+8613912345678");
        feedback.rightButton.performClick();
        Await.until(feedback::isFinishing);
        assertEquals("反馈已发送，谢谢您的建议！", ShadowToast.getTextOfLatestToast());
        JSONObject sent = stub.records("feedback").get(0);
        assertEquals("希望能按科室筛选病例", sent.optString("content"));
        // The contact is stored in the email field even when it is a phone number.
        assertEquals("+8613912345678", sent.optString("email"));
    }

    /** Answers the rate-us question that settings asks on opening, with the button id; returns settings. */
    private static SettingActivity answerRating(int button) {
        // Opening settings from the apps tab also starts the rate prompt as a further activity,
        // which next picks up.
        SettingActivity settings = tap(open("TabYingYong"), R.id.activity_yingyong_apps_btn_setting, SettingActivity.class);
        MoreCancelActivity rate = next(MoreCancelActivity.class);
        assertEquals("马上评论", ((TextView) rate.findViewById(R.id.activity_common_hint_yes)).getText().toString());
        rate.findViewById(button).performClick();
        assertTrue(rate.isFinishing());
        // Hands the prompt's result back to settings for the prompt's own intent, as the framework
        // would when the prompt closes.
        shadowOf(settings).receiveResult(rate.getIntent(), shadowOf(rate).getResultCode(), shadowOf(rate).getResultIntent());
        return settings;
    }

    @Test
    public void rateDialogAnswersWhetherToOpenTheMarket() {
        Application app = RuntimeEnvironment.getApplication();
        // Answering yes starts a market intent for the app package from the application context
        // and sets the "mark" preference to false.
        answerRating(R.id.activity_common_hint_yes);
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=com.telreza.basic.android", market.getDataString());
        assertFalse(PrefsHelper.getInstance(app).getBoolean("mark", true));
        tap(open("TabYingYong"), R.id.activity_yingyong_apps_btn_setting, SettingActivity.class);
        // With mark false, reopening settings starts nothing, so the prompt is not shown again.
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        // Setting the flag back lets the prompt reappear for the cancel case.
        PrefsHelper.getInstance(app).putBoolean("mark", true);
        answerRating(R.id.activity_common_hint_cancel);
        // Cancel starts no market intent but still sets mark to false, so either answer stops the
        // prompt.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        assertFalse(PrefsHelper.getInstance(app).getBoolean("mark", true));
    }

    @Test
    public void aNewerVersionIsOfferedAndItsApkDownloaded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SettingActivity settings = settings();
        settings.findViewById(R.id.activity_more_layout_tv_version).performClick();
        // Before any versions are seeded, the check reports that the app is already current.
        Await.until(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

        // A byte array of known content, compared byte for byte with the downloaded file at the
        // end.
        byte[] apk = new byte[200000];
        apk[0] = 'P';
        String url = stub.putFile("zlzs_6.1.apk", apk);
        // The dialog below shows the message of the 10.0 entry, which also carries the download
        // url and apk name; the 5.9 entry's message does not appear.
        stub.seed("{\"versions\":[{\"app\":\"zlzs_apk\",\"version_code\":\"5.9\",\"version_msg\":\"旧版\"},"
                + "{\"app\":\"zlzs_apk\",\"version_code\":\"10.0\",\"version_msg\":\"修复若干问题\\r\\n\","
                + "\"download_url\":\"" + url + "\",\"apk_name\":\"zlzs_6.1.apk\"}]}");
        // Earlier starts are cleared so the wait below ends on the update dialog itself.
        shadowOf(app).clearNextStartedActivities();
        settings.findViewById(R.id.activity_more_layout_tv_version).performClick();
        Await.until(() -> shadowOf(app).peekNextStartedActivity() != null);

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        UpdateDialogActivity dialog = next(UpdateDialogActivity.class);
        // The message's trailing \r\n reaches the dialog as a single newline.
        assertEquals("修复若干问题\n", ((TextView) dialog.findViewById(R.id.dialog_update_prompt_tv_msg)).getText().toString());
        // Clearing first makes the next started service the one started by the OK tap.
        shadowOf(app).clearStartedServices();
        dialog.findViewById(R.id.dialog_update_prompt_btn_ok).performClick();
        assertTrue(dialog.isFinishing());
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(DownloadNewApkService.class.getName(), start.getComponent().getClassName());

        // Robolectric does not run a started service by itself, so the service is built from the
        // captured intent and given a start command with flags 0 and start id 1.
        Robolectric.buildService(DownloadNewApkService.class, start).create().startCommand(0, 1);
        NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The progress notification uses id 1 and a maximum of 100.
        Notification progress = shadowOf(notices).getNotification(1);
        assertEquals("正在下载新版本", progress.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(100, progress.extras.getInt(Notification.EXTRA_PROGRESS_MAX));

        // The download runs in the background; the install intent appears once it has finished.
        Await.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        File saved = new File(install.getData().getPath());
        // The file the install intent points to must hold exactly the seeded bytes, and
        // notification 1 now offers the install.
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
        assertEquals("新版本下载完成，点击安装", shadowOf(notices).getNotification(1).extras.getString(Notification.EXTRA_TITLE));
    }
}
