/*
 * Drives the account screens under Robolectric against a seeded BackendStub, tapping through real
 * activities and checking both what the screens show and what the stub stored or recorded. Before
 * each test, setUp seeds three users and puts the session in place as uid 101. After each test,
 * tearDown resets the static session and cache fields, so no test sees another's state. Editors
 * and pickers are opened with tap or pick, and their results are handed back to the screen that
 * opened them with answer. Asynchronous work is awaited with Await.until on a visible effect such
 * as a toast, a finishing activity or a stub record.
 */
package com.telreza.basic.android.apps.account;

import static com.telreza.basic.android.HomeTabs.logIn;
import static com.telreza.basic.android.HomeTabs.next;
import static com.telreza.basic.android.HomeTabs.open;
import static com.telreza.basic.android.HomeTabs.tap;
import static com.telreza.basic.android.apps.account.SettingsTest.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.telreza.basic.android.Await;
import com.telreza.basic.android.R;
import com.telreza.basic.android.apps.account.activity.ImageCutActivity;
import com.telreza.basic.android.apps.account.activity.MailBoxActivity;
import com.telreza.basic.android.apps.account.activity.PersonalGoodatAndInforSubmitActivity;
import com.telreza.basic.android.apps.account.activity.PersonalInforlSetActivity;
import com.telreza.basic.android.apps.account.activity.PersonalitySignActivity;
import com.telreza.basic.android.apps.account.activity.PersonalityNickSetActivity;
import com.telreza.basic.android.apps.account.activity.PrivateMsgDetailActivity;
import com.telreza.basic.android.apps.account.bean.DiseaseClass;
import com.telreza.basic.android.apps.account.db.AccountDbConfig;
import com.telreza.basic.android.apps.account.more.RealNameAuthenticationActivity;
import com.telreza.basic.android.apps.account.more.RecognizeCancelActivity;
import com.telreza.basic.android.apps.account.more.SelectCityActivity;
import com.telreza.basic.android.apps.account.more.SelectHosLevelActivity;
import com.telreza.basic.android.apps.account.more.SelectHospitalActivity;
import com.telreza.basic.android.apps.account.more.SelectOfficeActivity;
import com.telreza.basic.android.apps.account.more.SelectPositionalActivity;
import com.telreza.basic.android.apps.account.parser.UserParser;
import com.telreza.basic.android.common.AppState;
import com.telreza.basic.android.common.UserSession;
import com.telreza.basic.android.view.pulltorefresh.PullToRefreshListView;
import com.telreza.stub.BackendStub;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Timer;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Started before each test and stopped after it; the helpers below query it for stored
     * records, recorded requests and uploaded files.
     */
    private BackendStub stub;
    /**
     * JUnit builds a new instance per test, so this stays null unless a real-name test assigned
     * it, and tearDown only touches the timer then.
     */
    private RealNameAuthenticationActivity auth;

    @Before
    public void setUp() {
        stub = BackendStub.startForTests();
        // User 101 is the session user with only names, 102 carries the full profile and is the
        // sender in the mailbox test, and 103 is only a message recipient there.
        stub.seed("{\"users\":[{\"uid\":\"101\",\"showname\":\"王医生\",\"nickname\":\"老王\"},"
                + "{\"uid\":\"102\",\"showname\":\"李医生\",\"office\":\"心内科\",\"good_at\":\"冠心病\","
                + "\"introduction\":\"从医二十年\",\"head_pic\":\"http://img.example/102.png\"},"
                + "{\"uid\":\"103\",\"showname\":\"张医生\"}]}");
        // The session is set directly rather than through the login screen, so the profile starts
        // with nickname 老王 and no good-at, which the first test checks as the not-set label.
        login("101", "老王");
    }

    @After
    public void tearDown() throws Exception {
        if (auth != null) { // its SMS countdown timer would go on ticking into the next tests
            // The field is private, so it is reached by reflection; if it is renamed,
            // getDeclaredField throws and tearDown fails for the real-name tests.
            Field timer = RealNameAuthenticationActivity.class.getDeclaredField("timer");
            timer.setAccessible(true);
            ((Timer) timer.get(auth)).cancel();
        }
        // These statics outlive the activities, so without the reset a later test would start
        // logged in, with the head-picture flag set or with cached data.
        UserSession.userInfo = null;
        UserSession.loggedIn = false;
        AppState.headPicChanged = false;
        AppState.DataCache.clear();
        stub.stop();
    }

    /** The session as a login leaves it, the user read from a login answer holding the uid and nickname. */
    private static void login(String uid, String nickname) {
        // logIn marks the session logged in for uid, then userInfo is replaced with what
        // UserParser builds from a minimal login answer holding only uid and nickname.
        logIn(uid);
        try {
            // With a null nickname, org.json's put removes the key, so the parsed user has no
            // nickname field at all.
            UserSession.userInfo = UserParser.parseUserInfo(new JSONObject().put("uid", uid).put("nickname", nickname).toString());
        } catch (JSONException e) {
            // JSONException is checked; rethrowing it as AssertionError keeps setUp and the tests
            // free of a throws clause.
            throw new AssertionError(e);
        }
    }

    private JSONObject user(String uid) {
        // Reads the current stored record, so assertions see what the screens wrote rather than
        // the seed.
        return stub.find("users", "uid", uid);
    }

    private int requests(String path) {
        // Counts recorded requests whose path contains the fragment; a zero count proves a
        // rejected input never reached the backend.
        return stub.requests(r -> r.path.contains(path)).size();
    }

    private static void save(Activity editor) {
        // The editors share the title bar's right button as their save action.
        editor.findViewById(R.id.title_btn_right).performClick();
    }

    /** The profile screen as settings opens it. */
    private static PersonalInforlSetActivity profile() {
        // Goes through the settings screen, so the profile starts with whatever intent settings
        // passes.
        return tap(settings(), R.id.activity_setting_tv_data, PersonalInforlSetActivity.class);
    }

    @Test
    public void profileShowsTheStoredProfileAndWhatItsEditorsStore() {
        // Set before opening so the profile reads it on creation; its three characters also give
        // the sign editor's 3/50 count below.
        UserSession.userInfo.signature = "旧签名";
        PersonalInforlSetActivity profile = profile();
        assertEquals("老王", text(profile, R.id.personal_infor_set_layout_tv_ni_content));
        assertEquals("旧签名", text(profile, R.id.personal_infor_set_layout_tv_signature_content));
        // No good-at is in the session, so the label carries the not-set suffix; once one is
        // saved, the label loses the suffix and the text moves to its own view.
        assertEquals("疾病擅长    尚未设置", text(profile, R.id.personal_infor_set_layout_tv_goodat));

        PersonalityNickSetActivity nick = tap(profile, R.id.personal_infor_set_layout_Rl1, PersonalityNickSetActivity.class);
        EditText nickEdit = nick.findViewById(R.id.activity_nick_set_layout_et);
        assertEquals("老王", nickEdit.getText().toString());
        // Only spaces: the editor treats this as empty, shows a toast and sends no /home/modify
        // request.
        nickEdit.setText("  ");
        save(nick);
        assertEquals("请填入您要设置的内容!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, requests("/home/modify"));
        nickEdit.setText("小王医生");
        save(nick);
        // Saving is asynchronous and the editor finishes after the answer, so waiting on
        // isFinishing orders the checks below after the store.
        Await.until(nick::isFinishing);
        assertEquals("小王医生", user("101").optString("nickname"));
        assertEquals("小王医生", UserSession.userInfo.nickname);
        // Robolectric does not route a finished activity's result to its caller, so answer
        // delivers it by hand.
        answer(profile, nick);
        assertEquals("小王医生", text(profile, R.id.personal_infor_set_layout_tv_ni_content));

        PersonalitySignActivity sign = tap(profile, R.id.personal_infor_set_layout_Rl4, PersonalitySignActivity.class);
        EditText signEdit = sign.findViewById(R.id.activity_personality_sign_layout_et_content);
        TextView count = sign.findViewById(R.id.activity_personality_sign_layout_tv_num);
        assertEquals("3/50", count.getText().toString());
        // Sixty characters against a limit of 50: the counter shows 50/50 and the stored signature
        // has 50 characters, so input is cut to 50 rather than refused.
        String long60 = "签".repeat(60);
        signEdit.setText(long60);
        assertEquals("50/50", count.getText().toString());
        save(sign);
        Await.until(sign::isFinishing);
        assertEquals("签".repeat(50), user("101").optString("signature"));
        answer(profile, sign);
        assertEquals("签".repeat(50), text(profile, R.id.personal_infor_set_layout_tv_signature_content));

        PersonalGoodatAndInforSubmitActivity goodAt = tap(profile, R.id.personal_infor_set_layout_Rl5,
                PersonalGoodatAndInforSubmitActivity.class);
        ((EditText) goodAt.findViewById(R.id.activity_submit_et_goodat)).setText("肺结节 肺癌");
        save(goodAt);
        Await.until(goodAt::isFinishing);
        assertEquals("肺结节 肺癌", user("101").optString("good_at"));
        assertEquals("肺结节 肺癌", UserSession.userInfo.goodAt);
        answer(profile, goodAt);
        assertEquals("疾病擅长", text(profile, R.id.personal_infor_set_layout_tv_goodat));
        assertEquals("肺结节 肺癌", text(profile, R.id.personal_infor_set_layout_tv_goodat_content));
    }

    @Test
    public void theProfileUploadsAPictureFromTheGalleryCroppedToASquareAvatar() throws Exception {
        PersonalInforlSetActivity profile = profile();
        // The head-picture row opens a dialog whose photos button starts the gallery pick for
        // result.
        profile.findViewById(R.id.personal_infor_set_layout_Rl0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_for_getpic_btn_photos).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        ContentResolver media = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues entry = new ContentValues();
        entry.put(MediaStore.Images.Media.DISPLAY_NAME, "picked.png");
        entry.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // Robolectric's media store gives the new row a DATA path but no file; a real 300x200 PNG
        // is written there so the crop screen has something to decode.
        Uri uri = media.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, entry);
        File picked;
        try (Cursor row = media.query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
            row.moveToFirst();
            picked = new File(row.getString(0));
        }
        picked.getParentFile().mkdirs();
        Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Cleared so the next started activity is the one the gallery result starts.
        shadowOf(profile).clearNextStartedActivities();
        // The result carries the media row's uri, as a gallery pick would.
        shadowOf(profile).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(uri));

        ImageCutActivity cut = next(ImageCutActivity.class);
        // Saving finishes the crop screen with its result, which the profile then uploads.
        save(cut);
        answer(profile, cut);
        // the answer reaches the screen after the stand-in stored the picture: wait for the screen's message
        Await.until(() -> "头像上传成功!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(user("101").optString("head_pic").isEmpty());
        byte[] uploaded = stub.file(user("101").optString("head_pic"));
        Bitmap avatar = BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length);
        // The 300x200 picture comes back 200 by 200, a square whose side is the shorter edge.
        assertEquals(200, avatar.getWidth());
        assertEquals(200, avatar.getHeight());
        assertTrue(AppState.headPicChanged);
    }

    /** The form as filled by the pickers it opens; returns the code the stand-in sent to the phone. */
    private String fillVerification(RealNameAuthenticationActivity auth) throws Exception {
        File db = new File(AccountDbConfig.dbPath); // HomeTabActivity copies the asset here at start
        // The pickers read this database file; copying the bundled asset here covers tests that
        // never start the activity that copies it, and REPLACE_EXISTING lets the copy repeat
        // across tests.
        db.getParentFile().mkdirs();
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("province_city.db")) {
            Files.copy(in, db.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // Before searching, the hospital list holds all three seeded rows; after searching for 协和
        // it holds two, with 协和医院 first.
        stub.seed("{\"hospitals\":[{\"id\":\"7\",\"name\":\"协和医院\",\"city_id\":\"1101\"},"
                + "{\"id\":\"8\",\"name\":\"北京医院\",\"city_id\":\"1101\"},{\"id\":\"9\",\"name\":\"仁济医院\",\"city_id\":\"3101\"}]}");
        ((EditText) auth.findViewById(R.id.activity_authentiction_et_name)).setText("王五");
        ((EditText) auth.findViewById(R.id.activity_authentiction_et_mail)).setText("wang@hospital.example");

        // Each picker is opened, chosen in and answered before the next opens, because pick takes
        // the form's next started activity for result.
        chooseChild(auth, pick(auth, R.id.activity_authentiction_btn_city, SelectCityActivity.class), "北京市", "东城区");
        // Row 0 of the position list ends up as clinic 5 in the stored request, and row 0 of the
        // level list as hos_rank 2.
        chooseRow(auth, pick(auth, R.id.activity_authentiction_btn_position, SelectPositionalActivity.class),
                R.id.activity_positional_layout_lv, 0);
        chooseChild(auth, pick(auth, R.id.activity_authentiction_btn_office, SelectOfficeActivity.class), "内科", "心血管内科");
        chooseRow(auth, pick(auth, R.id.activity_authentiction_btn_level, SelectHosLevelActivity.class),
                R.id.activity_positional_layout_lv, 0);

        SelectHospitalActivity hospital = pick(auth, R.id.activity_authentiction_btn_hospital, SelectHospitalActivity.class);
        ListView hospitals = hospital.findViewById(R.id.activity_select_hospital_layout_lv);
        // The adapter count includes footer views, hence the added getFooterViewsCount; the wait
        // lets the asynchronous load finish before searching.
        Await.until(() -> hospitals.getAdapter().getCount() == 3 + hospitals.getFooterViewsCount());
        ((EditText) hospital.findViewById(R.id.view_search_etv_keywords)).setText("协和");
        hospital.findViewById(R.id.view_search_btn_search).performClick();
        Await.until(() -> hospitals.getAdapter().getCount() == 2 + hospitals.getFooterViewsCount());
        assertEquals("协和医院", ((TextView) hospitals.getAdapter().getView(0, null, hospitals)).getText().toString());
        chooseRow(auth, hospital, R.id.activity_select_hospital_layout_lv, 0);
        assertEquals("东城区", ((TextView) auth.findViewById(R.id.activity_authentiction_btn_city)).getText().toString());
        assertEquals("协和医院", ((TextView) auth.findViewById(R.id.activity_authentiction_btn_hospital)).getText().toString());

        ((EditText) auth.findViewById(R.id.activity_authentiction_et_code)).setText("110101000001");
        ((EditText) auth.findViewById(R.id.activity_authentiction_et_phone)).setText("13800000000");
        // Asking for a code makes the stub store an sms_codes record, which is read back because
        // no phone receives it.
        auth.findViewById(R.id.activity_authentiction_btn_get_identifying_code).performClick();
        Await.until(() -> !stub.records("sms_codes").isEmpty());
        // get(0) because each test asks for one code.
        return stub.records("sms_codes").get(0).optString("code");
    }

    /**
     * Clicks the form's button and checks that the expected picker was started for result. The
     * picker is then built with that same intent, so it sees the extras the form passed.
     */
    private static <T extends Activity> T pick(Activity form, int button, Class<T> picker) {
        form.findViewById(button).performClick();
        ShadowActivity.IntentForResult started = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(picker.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(picker, started.intent).setup().get();
    }

    /** Hands the picker's answer back to the form that opened it. */
    private static void answer(Activity form, Activity picker) {
        // The picker must already have finished, so its result code and intent are final when
        // read.
        assertTrue(picker.isFinishing());
        shadowOf(form).receiveResult(new Intent(form, picker.getClass()), shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
    }

    /** Taps the child named child in the group named group of a province/city or department picker. */
    private static void chooseChild(Activity form, Activity picker, String group, String child) {
        // The city and office pickers share this list id and both hold DiseaseClass entries,
        // matched here by name.
        ExpandableListView list = picker.findViewById(R.id.activity_select_city_layout_lv);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            if (!group.equals(((DiseaseClass) adapter.getGroup(g)).name)) continue;
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                if (child.equals(((DiseaseClass) adapter.getChild(g, c)).name)) {
                    ((ExpandableListView.OnChildClickListener) picker).onChildClick(list, null, g, c, c);
                    answer(form, picker);
                    return;
                }
            }
        }
        // Reached when no group and child pair matches, for example after an entry in
        // province_city.db is renamed.
        throw new AssertionError(group + "/" + child + " not offered");
    }

    private static void chooseRow(Activity form, Activity picker, int listId, int row) {
        ListView list = picker.findViewById(listId);
        // A fresh view from the adapter is passed as the clicked row, and position and id are both
        // the row index.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        answer(form, picker);
    }

    @Test
    public void realNameVerificationIsStoredPendingAndTheNoticeShowsIt() throws Exception {
        auth = tap(settings(), R.id.activity_setting_rl_real_name, RealNameAuthenticationActivity.class);
        String code = fillVerification(auth);
        ((EditText) auth.findViewById(R.id.activity_authentiction_et_identifying_code)).setText(code);
        auth.findViewById(R.id.activity_authentiction_btn_submit).performClick();
        // A successful submit sets status_certification to 2; the wrong-code test expects it to
        // stay 0.
        Await.until(() -> UserSession.userInfo.status_certification == 2);

        JSONObject request = stub.find("auth_requests", "uid", "101");
        assertEquals("pending", request.optString("status"));
        // areaid 1101 comes from 东城区, dept2 101 from 心血管内科 and hos_id 7 from 协和医院, as chosen in
        // fillVerification.
        assertEquals("1101", request.optString("areaid"));
        assertEquals("5", request.optString("clinic"));
        assertEquals("101", request.optString("dept2"));
        assertEquals("7", request.optString("hos_id"));
        assertEquals("2", request.optString("hos_rank"));
        // Submitting starts the notice for result; it is built here to read its text and press its
        // button.
        ShadowActivity.IntentForResult notice = shadowOf(auth).getNextStartedActivityForResult();
        RecognizeCancelActivity pending = Robolectric.buildActivity(RecognizeCancelActivity.class, notice.intent).setup().get();
        assertEquals("您的提交认证信息已经进入审核，请注意查收系统消息",
                ((TextView) pending.findViewById(R.id.activity_recognize_cancel_title)).getText().toString());
        pending.findViewById(R.id.activity_recognize_btn_know).performClick();
        // Idling the main looper lets the notice's dismissal reach the form and finish it.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(auth.isFinishing());
    }

    @Test
    public void verificationWithAWrongSmsCodeIsRefused() throws Exception {
        auth = tap(settings(), R.id.activity_setting_rl_real_name, RealNameAuthenticationActivity.class);
        String code = fillVerification(auth);
        // Picks a code that differs from the real one: 000000, or 111111 when the real code is
        // 000000.
        String wrong = code.equals("000000") ? "111111" : "000000";
        ((EditText) auth.findViewById(R.id.activity_authentiction_et_identifying_code)).setText(wrong);
        // Cleared so the null check below proves the refused submit started nothing.
        shadowOf(auth).clearNextStartedActivities();
        auth.findViewById(R.id.activity_authentiction_btn_submit).performClick();
        Await.until(() -> "验证码不正确".equals(ShadowToast.getTextOfLatestToast()));
        // Nothing is stored for 101, the screen starts no notice and the status keeps its initial
        // 0.
        assertNull(stub.find("auth_requests", "uid", "101"));
        assertNull(shadowOf(auth).getNextStartedActivityForResult());
        assertEquals(0, UserSession.userInfo.status_certification);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String messageAt(ListView list, int row) {
        // Row counts from the first item after the header views, so row 0 is the first message.
        return ((TextView) list.getAdapter().getView(list.getHeaderViewsCount() + row, null, list)
                .findViewById(R.id.adapter_private_msg_item_tv_content)).getText().toString();
    }

    @Test
    public void mailboxListsConversationsAndAMessageReachesTheOtherSide() {
        // One message arrives from 102 and one goes to 103 a hundred seconds later; the mailbox is
        // expected to list the later one at row 0 and the earlier one at row 1.
        stub.seed("{\"messages\":[{\"from\":\"102\",\"to\":\"101\",\"content\":\"你好\",\"date\":1700000000},"
                + "{\"from\":\"101\",\"to\":\"103\",\"content\":\"明天见\",\"date\":1700000100}]}");
        MailBoxActivity box = tap(open("TabYingYong"), R.id.activity_yingyong_top_iv_letter, MailBoxActivity.class);
        ListView boxList = box.refreshListView.getContentView();
        int top = boxList.getHeaderViewsCount();
        // Waits for both conversations and for loadingFlags[0] to drop, so the list stops changing
        // before rows are read.
        Await.until(() -> boxList.getAdapter().getCount() >= top + 2 && !box.loadingFlags[0]);
        assertEquals("明天见", messageAt(boxList, 0));
        assertEquals("你好", messageAt(boxList, 1));
        // Position top + 1 is the second conversation, whose other party is 102, as the fid extra
        // checks.
        boxList.performItemClick(null, top + 1, top + 1);
        Intent opened = shadowOf(box).getNextStartedActivity();
        assertEquals(PrivateMsgDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("102", opened.getStringExtra("fid"));

        PrivateMsgDetailActivity detail = Robolectric.buildActivity(PrivateMsgDetailActivity.class, opened).setup().get();
        ListView list = ((PullToRefreshListView) detail
                .findViewById(R.id.activity_private_msg_detail_layout_lv)).getContentView();
        // The title switches to the other party's showname once the conversation has loaded.
        Await.until(() -> "李医生".equals(detail.titleText.getText().toString()));
        assertEquals("你好", messageAt(list, 0));
        EditText input = detail.findViewById(R.id.activity_detail_private_msg_layout_et_content);
        // A single space is refused with a toast and sends no /home/pmspost request.
        input.setText(" ");
        detail.findViewById(R.id.activity_detail_private_msg_layout_btn_confirm).performClick();
        assertEquals("请输入私信内容", ShadowToast.getTextOfLatestToast());
        assertEquals(0, requests("/home/pmspost"));
        input.setText("收到，谢谢");
        detail.findViewById(R.id.activity_detail_private_msg_layout_btn_confirm).performClick();
        // The input is cleared after a successful send, which is what the wait keys on.
        Await.until(() -> "".equals(input.getText().toString()));
        assertEquals("收到，谢谢", messageAt(list, 1));

        // Switches the session to 102 with no nickname key, then opens the conversation from that
        // side to see both messages.
        login("102", null);
        PrivateMsgDetailActivity other = Robolectric.buildActivity(PrivateMsgDetailActivity.class,
                new Intent().putExtra("fid", "101")).setup().get();
        ListView otherList = ((PullToRefreshListView) other
                .findViewById(R.id.activity_private_msg_detail_layout_lv)).getContentView();
        Await.until(() -> "王医生".equals(other.titleText.getText().toString()));
        assertEquals("你好", messageAt(otherList, 0));
        assertEquals("收到，谢谢", messageAt(otherList, 1));
        assertFalse(otherList.getAdapter().isEmpty());
    }
}
