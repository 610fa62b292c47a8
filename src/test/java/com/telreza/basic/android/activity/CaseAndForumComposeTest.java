/*
 * Robolectric tests of the case and thread compose screens against a BackendStub seeded with one
 * user and one forum board. Each test builds a screen, fills its fields, attaches a gallery
 * picture through a MediaStore provider and taps the title bar's right button. It then checks the
 * record the stub stored, the uploaded bytes and the toast. Login state lives in static
 * UserSession fields that setUp sets and tearDown resets, so it does not carry into other test
 * classes. The refusal tests check the order in which empty or short input is rejected and that
 * nothing reaches the stub.
 */
package com.telreza.basic.android.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.telreza.basic.android.Await;
import com.telreza.basic.android.R;
import com.telreza.basic.android.apps.bingli.activity.CaseCreateActivity;
import com.telreza.basic.android.apps.luntan.activity.LuntanCreateTieziActivity;
import com.telreza.basic.android.apps.luntan.bean.ThreadtypeBean;
import com.telreza.basic.android.bean.BaseDoctorBean;
import com.telreza.basic.android.common.UserSession;
import com.telreza.stub.BackendStub;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

/** Posting a case and a thread, with a picture, from their compose screens. */
@RunWith(RobolectricTestRunner.class)
public class CaseAndForumComposeTest {

    /**
     * Longer than the 30-character minimum that the refusal tests hit, so it passes the length
     * check.
     */
    private static final String BODY = "患者男，58岁，多饮多尿三月，空腹血糖升高，予二甲双胍治疗后血糖控制良好。";
    private BackendStub stub;

    @Before
    public void setUp() {
        stub = BackendStub.startForTests();
        // Registers the media provider so the gallery insert in addPicture returns a usable
        // content URI.
        Robolectric.buildContentProvider(ComposeAndDetailTest.MediaStoreProvider.class).create(MediaStore.AUTHORITY);
        // The display name seeded here is what a posted case carries as userName; board 5 with
        // type 2 matches the intent built in newThread.
        stub.seed("{\"users\":[{\"uid\":\"u1\",\"showname\":\"王医生\",\"hospital\":\"协和医院\"}],"
                + "\"forums\":[{\"fid\":\"5\",\"name\":\"内分泌\",\"types\":[{\"typeid\":\"2\",\"name\":\"病例讨论\"}]}]}");
        BaseDoctorBean user = new BaseDoctorBean();
        user.uid = "u1";
        // Threads take their author from this username, not from the seeded display name.
        user.username = "wang";
        UserSession.userInfo = user;
        UserSession.loggedIn = true;
    }

    @After
    public void tearDown() {
        UserSession.userInfo = null;
        UserSession.loggedIn = false;
        stub.stop();
    }

    /** Picks a picture from the gallery, notes it in the editor and waits for its upload; returns its bytes. */
    private static byte[] addPicture(Activity compose, String note) throws Exception {
        compose.findViewById(R.id.activity_common_edit_iv_picdepot).performClick();
        // The gallery pick is never run; the captured request is answered below with a URI to a
        // PNG written to the cache dir.
        ShadowActivity.IntentForResult pick = shadowOf(compose).getNextStartedActivityForResult();
        File picture = new File(compose.getCacheDir(), "picture.png");
        byte[] bytes = ComposeAndDetailTest.writePng(picture);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, picture.getPath());
        Uri uri = compose.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // Delivering the pick result this way runs the screen's onActivityResult with the inserted
        // image.
        shadowOf(compose).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        ComposeAndDetailTest.editAndSave(compose, note);
        // The upload runs asynchronously, so the caller posts only after the picture has reached
        // the stub.
        Await.until(() -> ComposeAndDetailTest.uploaded(compose));
        return bytes;
    }

    private static void write(Activity compose, String title, String body) {
        ((EditText) compose.findViewById(R.id.activity_common_edit_etv_title)).setText(title);
        ((EditText) compose.findViewById(R.id.activity_common_edit_etv_content)).setText(body);
        // The right title button is the send action, and the validation toasts come from this
        // click.
        compose.findViewById(R.id.title_btn_right).performClick();
    }

    private static LuntanCreateTieziActivity newThread() {
        ArrayList<ThreadtypeBean> types = new ArrayList<>();
        ThreadtypeBean type = new ThreadtypeBean();
        type.typeId = "2";
        type.name = "病例讨论";
        types.add(type);
        // The type list and the board id reach the thread screen through the intent.
        Intent intent = new Intent().putParcelableArrayListExtra("threadType", types).putExtra("fid", "5");
        return Robolectric.buildActivity(LuntanCreateTieziActivity.class, intent).setup().get();
    }

    @Test
    public void caseWithAPictureIsPostedUnderItsDepartment() throws Exception {
        CaseCreateActivity compose = Robolectric.buildActivity(CaseCreateActivity.class, new Intent()).setup().get();
        compose.findViewById(R.id.activity_common_edit_tv_select_category).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ExpandableListView diseases = dialog.findViewById(R.id.dialog_disease_select_listview);
        // with 外科 expanded and its own row scrolled to the top, the sticky header takes that row's height, not a child's
        for (int g = 0; g < diseases.getExpandableListAdapter().getGroupCount(); g++) diseases.expandGroup(g);
        diseases.setSelectedGroup(1);
        diseases.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        diseases.layout(0, 0, 320, 200); // the layout pass calls the list's onScroll
        assertEquals(ExpandableListView.getPackedPositionForGroup(1), diseases.getExpandableListPosition(diseases.pointToPosition(0, 0)));
        assertEquals(diseases.getChildAt(0).getHeight(), dialog.findViewById(R.id.dialog_disease_select_rl_top).getLayoutParams().height);
        // The child at group 0, position 1 is clicked by its flat position, which exists only once
        // group 0 is expanded.
        diseases.expandGroup(0);
        diseases.performItemClick(diseases.getExpandableListAdapter().getChildView(0, 1, false, null, diseases),
                diseases.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1)), 0);
        // Choosing a disease closes the dialog and writes its name into the category field.
        assertFalse(dialog.isShowing());
        assertEquals("糖尿病", ((android.widget.TextView) compose.findViewById(R.id.activity_common_edit_tv_select_category)).getText().toString());
        byte[] bytes = addPicture(compose, "血糖记录");

        write(compose, "2型糖尿病一例", BODY);
        Await.until(compose::isFinishing);

        JSONObject posted = stub.find("cases", "title", "2型糖尿病一例");
        assertEquals(BODY, posted.getString("content"));
        // The chosen child fixes the dept and tag ids stored with the case.
        assertEquals("1", posted.getString("dept"));
        assertEquals("102", posted.getString("tag"));
        assertEquals("王医生", posted.getString("userName"));
        JSONObject image = posted.getJSONArray("images").getJSONObject(0);
        assertEquals("血糖记录", image.getString("note"));
        // The stored file must match the PNG byte for byte, which proves the uploaded image is the
        // one that was picked.
        assertArrayEquals(bytes, stub.file(image.getString("url")));
        assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void caseWithoutTitleOrBodyIsRefused() {
        CaseCreateActivity compose = Robolectric.buildActivity(CaseCreateActivity.class, new Intent()).setup().get();
        // A title made only of spaces counts as empty, so the input is trimmed before the check.
        write(compose, "  ", BODY);
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
        write(compose, "2型糖尿病一例", " ");
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        write(compose, "2型糖尿病一例", "血糖高");
        // A body that is present but short is refused on length, after the title and emptiness
        // checks pass.
        assertEquals("内容不能少于30个字", ShadowToast.getTextOfLatestToast());

        assertFalse(compose.isFinishing());
        // No request of any kind reached the stub.
        assertTrue(stub.received.isEmpty());
    }

    @Test
    public void threadWithAPictureIsPostedToItsBoardUnderTheChosenType() throws Exception {
        LuntanCreateTieziActivity compose = newThread();
        compose.findViewById(R.id.activity_common_edit_tv_select_category).performClick();
        ListView types = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_choose_sort_layout_lv);
        // Row 0 is the only type, id 2, and the stored thread must carry it as typeid.
        types.performItemClick(types.getAdapter().getView(0, null, types), 0, 0);
        byte[] bytes = addPicture(compose, "足部照片");

        write(compose, "糖尿病足的护理", BODY);
        Await.until(compose::isFinishing);

        JSONObject thread = stub.find("forum_threads", "title", "糖尿病足的护理");
        assertEquals("5", thread.getString("fid"));
        assertEquals("2", thread.getString("typeid"));
        assertEquals("wang", thread.getString("username"));
        // The thread's body is stored as its first post, floor 1, linked to the thread by tid.
        JSONObject first = stub.find("forum_posts", "tid", thread.getString("tid"));
        assertEquals(1, first.getInt("floor"));
        assertEquals(BODY, first.getString("content"));
        JSONObject image = first.getJSONArray("images").getJSONObject(0);
        assertEquals("足部照片", image.getString("note"));
        assertArrayEquals(bytes, stub.file(image.getString("url")));
        // The screen hands RESULT_OK back to the activity that started it.
        assertEquals(Activity.RESULT_OK, shadowOf(compose).getResultCode());
    }

    @Test
    public void threadWithoutTitleBodyOrTypeIsRefused() {
        LuntanCreateTieziActivity compose = newThread();
        write(compose, "", BODY);
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
        write(compose, "糖尿病足的护理", "");
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        write(compose, "糖尿病足的护理", BODY);
        // The type is checked last, after the title and body pass.
        assertEquals("请选择主题分类", ShadowToast.getTextOfLatestToast());

        assertFalse(compose.isFinishing());
        assertTrue(stub.received.isEmpty());
    }
}
