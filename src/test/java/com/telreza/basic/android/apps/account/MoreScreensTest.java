package com.telreza.basic.android.apps.account;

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
import com.telreza.basic.android.apps.account.more.UpdateDialogActivity;
import com.telreza.basic.android.apps.account.parser.VersionParser;
import com.telreza.basic.android.base.ResponseParser;
import com.telreza.basic.android.bean.VersionBean;
import com.telreza.basic.android.service.DownloadNewApkService;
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
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MoreScreensTest {

    private BackendStub stub;

    @Before
    public void setUp() {
        stub = BackendStub.startForTests();
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    @Test
    public void aboutShowsTheVersionAndStartsDialAndMail() {
        Application app = RuntimeEnvironment.getApplication();
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertEquals("关于我们", about.titleText.getText().toString());
        assertEquals("当前版本：6.0", ((TextView) about.findViewById(R.id.activity_about_us_tv_current_version)).getText().toString());

        about.findViewById(R.id.activity_about_us_ll_tel).performClick();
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
        assertEquals(null, shadowOf(about).getNextStartedActivity());

        DisclaimerActivity disclaimer = Robolectric.buildActivity(DisclaimerActivity.class).setup().get();
        assertEquals("免责声明", disclaimer.titleText.getText().toString());
        assertTrue(disclaimer.contentLayout.getChildCount() > 0);
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void feedbackReachesTheStandInAndEmptyOrBadInputIsRefused() {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        feedback.rightButton.performClick();
        assertEquals("请填写反馈内容", ShadowToast.getTextOfLatestToast());

        type(feedback, R.id.activity_feedback_edit_content, "希望能按科室筛选病例");
        assertEquals("10", ((TextView) feedback.findViewById(R.id.activity_feedback_tv_count)).getText().toString());
        type(feedback, R.id.activity_feedback_edit_contact, "abc");
        feedback.rightButton.performClick();
        assertEquals("请填写正确的邮箱、手机号或QQ号", ShadowToast.getTextOfLatestToast());
        assertTrue(stub.records("feedback").isEmpty());

        type(feedback, R.id.activity_feedback_edit_contact, "+8613912345678");
        feedback.rightButton.performClick();
        Await.until(feedback::isFinishing);
        assertEquals("反馈已发送，谢谢您的建议！", ShadowToast.getTextOfLatestToast());
        JSONObject sent = stub.records("feedback").get(0);
        assertEquals("希望能按科室筛选病例", sent.optString("content"));
        assertEquals("+8613912345678", sent.optString("email"));
    }

    @Test
    public void rateDialogAnswersWhetherToOpenTheMarket() {
        Intent ask = new Intent(RuntimeEnvironment.getApplication(), MoreCancelActivity.class)
                .putExtra("hints", "给个五星评价吧").putExtra("ok", "马上评论").putExtra("cancel", "残忍拒绝")
                .putExtra("gone", true).putExtra("type", "1");
        MoreCancelActivity rate = Robolectric.buildActivity(MoreCancelActivity.class, ask).setup().get();
        TextView yes = rate.findViewById(R.id.activity_common_hint_yes);
        assertEquals("马上评论", yes.getText().toString());
        yes.performClick();
        assertTrue(rate.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(rate).getResultCode());
        assertEquals("0", shadowOf(rate).getResultIntent().getStringExtra("type"));

        MoreCancelActivity refused = Robolectric.buildActivity(MoreCancelActivity.class, ask).setup().get();
        refused.findViewById(R.id.activity_common_hint_cancel).performClick();
        assertEquals("1", shadowOf(refused).getResultIntent().getStringExtra("type"));
    }

    /** The update check as the settings screen makes it. */
    private static VersionBean checkVersion() throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://update.example/check_version?app=zlzs_apk").openConnection();
        try (InputStream in = conn.getInputStream()) {
            return VersionParser.parse(ResponseParser.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)).data);
        }
    }

    @Test
    public void aNewerVersionIsOfferedAndItsApkDownloaded() throws Exception {
        assertFalse("6.0".compareTo(checkVersion().version_code) < 0);

        byte[] apk = new byte[200000];
        apk[0] = 'P';
        String url = stub.putFile("zlzs_6.1.apk", apk);
        stub.seed("{\"versions\":[{\"app\":\"zlzs_apk\",\"version_code\":\"5.9\",\"version_msg\":\"旧版\"},"
                + "{\"app\":\"zlzs_apk\",\"version_code\":\"6.1\",\"version_msg\":\"修复若干问题\\r\\n\","
                + "\"download_url\":\"" + url + "\",\"apk_name\":\"zlzs_6.1.apk\"}]}");
        VersionBean version = checkVersion();
        assertTrue("6.0".compareTo(version.version_code) < 0);

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        UpdateDialogActivity dialog = Robolectric.buildActivity(UpdateDialogActivity.class,
                new Intent(app, UpdateDialogActivity.class).putExtra("version", version)).setup().get();
        assertEquals("修复若干问题\n", ((TextView) dialog.findViewById(R.id.dialog_update_prompt_tv_msg)).getText().toString());
        dialog.findViewById(R.id.dialog_update_prompt_btn_ok).performClick();
        assertTrue(dialog.isFinishing());
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(DownloadNewApkService.class.getName(), start.getComponent().getClassName());

        Robolectric.buildService(DownloadNewApkService.class, start).create().startCommand(0, 1);
        NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification progress = shadowOf(notices).getNotification(1);
        assertEquals("正在下载新版本", progress.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(100, progress.extras.getInt(Notification.EXTRA_PROGRESS_MAX));

        Await.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        File saved = new File(install.getData().getPath());
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
        assertEquals("新版本下载完成，点击安装", shadowOf(notices).getNotification(1).extras.getString(Notification.EXTRA_TITLE));
    }
}
