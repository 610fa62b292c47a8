/*
 * Tests CommonPageDetailActivity, the floor-detail screen, and the reply compose screens it
 * launches. They run against a BackendStub seeded with one case reply and one forum post. The
 * detail screen gets the extras a case or thread detail would pass; tapping reply yields a started
 * intent, from which the compose activity is built. A picture either comes from a pick result
 * whose uri MediaStoreProvider resolves to a real PNG, or from a camera capture written to the uri
 * the screen requested. Each picture goes through PicEditActivity, whose result is fed back before
 * the upload is awaited. The tests then read the stub's records to check likes, replies, images
 * and stored file bytes.
 */
package com.telreza.basic.android.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telreza.basic.android.Await;
import com.telreza.basic.android.R;
import com.telreza.basic.android.apps.bingli.activity.CaseReplyActivity;
import com.telreza.basic.android.apps.luntan.activity.LuntanReplyActivity;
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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ComposeAndDetailTest {

    /**
     * Started fresh in setUp and stopped in tearDown; tests read its tables through find, where,
     * received and file to see what the app sent.
     */
    private BackendStub stub;
    /**
     * Registered under MediaStore.AUTHORITY so the app's resolver calls on media uris reach it;
     * the camera test also uses it to turn an output uri back into a file.
     */
    private MediaStoreProvider media;

    @Before
    public void setUp() {
        stub = BackendStub.startForTests();
        media = Robolectric.buildContentProvider(MediaStoreProvider.class).create(MediaStore.AUTHORITY).get();
        // u1 is the session user whose showname appears on posted replies; reply 7 of case 3
        // starts with support 4 and post 31 of thread 20 with support 5, the counts the like tests
        // begin from.
        stub.seed("{\"users\":[{\"uid\":\"u1\",\"showname\":\"王医生\"}],"
                + "\"cases\":[{\"id\":\"3\",\"title\":\"肺部结节一例\"}],"
                + "\"case_replies\":[{\"id\":\"7\",\"cid\":\"3\",\"uid\":\"u2\",\"userName\":\"李医生\",\"floor\":2,\"support\":\"4\"}],"
                + "\"forum_threads\":[{\"tid\":\"20\",\"fid\":\"5\"}],"
                + "\"forum_posts\":[{\"pid\":\"31\",\"tid\":\"20\",\"authorId\":\"u2\",\"username\":\"李医生\",\"floor\":2,\"support\":\"5\"}]}");
        // Sets the session user so actions are attributed to u1; UserSession fields are static,
        // which is why tearDown clears both.
        BaseDoctorBean user = new BaseDoctorBean();
        user.uid = "u1";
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

    /** The floor-detail screen as CaseDetailActivity opens it for reply 7 of case 3. */
    private static CommonPageDetailActivity caseFloor() {
        // With these extras, reply opens CaseReplyActivity and a like updates the case_replies
        // record, as the tests below check.
        Intent intent = new Intent().putExtra("title", "肺部结节一例").putExtra("name", "李医生").putExtra("floor", 2)
                .putExtra("from", "协和医院").putExtra("date", 1700000000L).putExtra("content", "考虑良性")
                .putExtra("support", "4").putExtra("cid", "3").putExtra("id", "7").putExtra("type", 1);
        return Robolectric.buildActivity(CommonPageDetailActivity.class, intent).setup().get();
    }

    /** The floor-detail screen as LuntanDetailActivity opens it for post 31 of thread 20. */
    private static CommonPageDetailActivity forumFloor(String support) {
        Intent intent = new Intent().putExtra("title", "术后护理").putExtra("name", "李医生").putExtra("floor", 2)
                .putExtra("date", 1700000000L).putExtra("content", "注意伤口").putExtra("support", support)
                .putExtra("tid", "20").putExtra("fid", "5").putExtra("authorid", "u2").putExtra("pid", "31");
        return Robolectric.buildActivity(CommonPageDetailActivity.class, intent).setup().get();
    }

    private static TextView supportView(Activity detail) {
        return detail.findViewById(R.id.activity_common_page_detail_layout_support_tv);
    }

    /** Taps 回复 on the detail screen and opens the compose screen it starts. */
    private static <T extends Activity> T reply(CommonPageDetailActivity detail, Class<T> screen) {
        detail.findViewById(R.id.activity_common_page_detail_layout_reply_tv).performClick();
        // Takes the intent the detail screen started for result and checks its target class; the
        // compose screen is built from that same intent, so it receives exactly the extras the
        // detail screen set.
        Intent started = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    /**
     * The device's media store: it registers picture files (scan_file, insert) and answers their
     * path (_data); the camera writes to the file behind the uri it is given.
     */
    public static final class MediaStoreProvider extends ContentProvider {
        private final Map<String, File> files = new HashMap<>();

        private Uri register(File file) {
            // Ids count up from size plus one, so the first file gets id "1" and uri
            // EXTERNAL_CONTENT_URI/1; delete never removes entries, so ids are not reused.
            String id = String.valueOf(files.size() + 1);
            files.put(id, file);
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
        }

        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, register(new File(path)));
            return out;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The file path comes from the DATA column of the inserted values; other columns are
            // ignored.
            return register(new File(values.getAsString(MediaStore.Images.Media.DATA)));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The cursor always has the single DATA column, whatever projection was asked; a known
            // id gives one row and an unknown id an empty cursor rather than an error.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            File file = files.get(uri.getLastPathSegment());
            if (file != null) {
                cursor.addRow(new Object[] {file.getPath()});
            }
            return cursor;
        }

        /**
         * Lets a test reach the file behind a uri the app produced, such as the camera output uri.
         */
        File file(Uri uri) {
            return files.get(uri.getLastPathSegment());
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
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

    static byte[] writePng(File file) throws Exception {
        // A 40 by 30 bitmap in one colour, saved as PNG at quality 100; the bytes are read back
        // from disk so tests can compare them exactly with what the stub stored.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Files.readAllBytes(file.toPath());
    }

    /** Answers the picture editor the compose screen started: writes a note and saves. */
    static void editAndSave(Activity compose, String note) {
        // The next intent started for result must be the picture editor.
        ShadowActivity.IntentForResult edit = shadowOf(compose).getNextStartedActivityForResult();
        assertEquals(PicEditActivity.class.getName(), edit.intent.getComponent().getClassName());
        PicEditActivity editor = Robolectric.buildActivity(PicEditActivity.class, edit.intent).setup().get();
        // The editor must have loaded the picture before it is saved.
        assertNotNull(((ImageView) editor.findViewById(R.id.activity_pic_edit_layout_iv)).getDrawable());
        ((EditText) editor.findViewById(R.id.activity_pic_edit_layout_edt)).setText(note);
        editor.findViewById(R.id.title_btn_right).performClick();
        assertTrue(editor.isFinishing());
        // Delivers the editor's result code and intent to the compose screen as the answer to the
        // original request intent, as the framework would on return.
        shadowOf(compose).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    private static View pictureRow(Activity compose) {
        ListView list = compose.findViewById(R.id.activity_common_edit_listview_pic);
        // Exactly one picture row is expected; asserting it here keeps uploaded and the row checks
        // from reading some other row.
        assertEquals(1, list.getAdapter().getCount());
        return list.getAdapter().getView(0, null, list);
    }

    static boolean uploaded(Activity compose) {
        TextView state = pictureRow(compose).findViewById(R.id.adapter_common_pic_show_layout_state_tv);
        // A row counts as uploaded once its state label shows the uploaded text; tests poll this.
        return "已上传".equals(state.getText().toString());
    }

    @Test
    public void likingAFloorCountsItAndShowsTheNewCount() throws Exception {
        CommonPageDetailActivity detail = caseFloor();
        // The count appears in brackets; reply 7 was seeded with 4.
        assertEquals("支持(4)", supportView(detail).getText().toString());

        supportView(detail).performClick();
        // The label moves from 4 to 5. The stub must then hold the new stored count and a single
        // like by u1, and the screen's result must carry the new count for its caller.
        Await.until(() -> "支持(5)".equals(supportView(detail).getText().toString()));
        assertEquals("5", stub.find("case_replies", "id", "7").getString("support"));
        assertEquals(1, stub.where("likes", "uid", "u1").size());
        assertEquals("5", shadowOf(detail).getResultIntent().getStringExtra("support"));
    }

    @Test
    public void pickedPictureIsEditedAndShownOnTheComposeScreen() throws Exception {
        LuntanReplyActivity compose = reply(forumFloor("5"), LuntanReplyActivity.class);
        // The gallery icon starts an ACTION_PICK request, which the test answers by hand below.
        compose.findViewById(R.id.activity_common_edit_iv_picdepot).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(compose).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        File picture = new File(compose.getCacheDir(), "xray.png");
        byte[] bytes = writePng(picture);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, picture.getPath());
        // Inserting through the resolver reaches MediaStoreProvider, which returns the uri the app
        // later queries for the file path.
        Uri uri = compose.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        shadowOf(compose).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        editAndSave(compose, "胸片");

        // Uploading is asynchronous; the row is checked only after its state says uploaded.
        Await.until(() -> uploaded(compose));
        View row = pictureRow(compose);
        assertEquals("胸片", ((TextView) row.findViewById(R.id.adapter_common_pic_show_layout_tv)).getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.adapter_common_pic_show_layout_iv)).getDrawable());
        JSONObject image = stub.find("images", "uid", "u1");
        assertEquals("胸片", image.getString("note"));
        // The stored file's bytes must equal the PNG written to disk, so the picture reaches the
        // server unchanged.
        assertArrayEquals(bytes, stub.file(image.getString("url")));
    }

    @Test
    public void postedReplyReachesTheServerWithItsPicture() throws Exception {
        CaseReplyActivity compose = reply(caseFloor(), CaseReplyActivity.class);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        compose.findViewById(R.id.activity_common_edit_iv_camera).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(compose).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The app supplies its own output uri; writing the PNG to the file behind it plays the
        // camera's part, so the result below carries no data intent.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        byte[] bytes = writePng(media.file(output));
        shadowOf(compose).receiveResult(capture.intent, Activity.RESULT_OK, null);
        editAndSave(compose, "术后CT");
        Await.until(() -> uploaded(compose));

        ((EditText) compose.findViewById(R.id.activity_common_edit_etv_content)).setText("同意楼上，建议三个月后复查CT");
        compose.findViewById(R.id.title_btn_right).performClick();
        Await.until(compose::isFinishing);

        // The stored reply links to case 3 and to reply 7 as toid, and carries the showname seeded
        // for u1 together with the picture and its note.
        JSONObject reply = stub.find("case_replies", "content", "同意楼上，建议三个月后复查CT");
        assertEquals("3", reply.getString("cid"));
        assertEquals("7", reply.getString("toid"));
        assertEquals("王医生", reply.getString("userName"));
        JSONObject image = reply.getJSONArray("images").getJSONObject(0);
        assertEquals("术后CT", image.getString("note"));
        assertArrayEquals(bytes, stub.file(image.getString("url")));
        assertEquals(Activity.RESULT_OK, shadowOf(compose).getResultCode());
        // The result intent holds the new reply as JSON under "data", whose id must match the
        // stored reply's id.
        assertEquals(reply.getString("id"), new JSONObject(shadowOf(compose).getResultIntent().getStringExtra("data")).getString("id"));
    }

    @Test
    public void replyShorterThanTenCharactersIsRefused() {
        CaseReplyActivity compose = reply(caseFloor(), CaseReplyActivity.class);
        ((EditText) compose.findViewById(R.id.activity_common_edit_etv_content)).setText("  同意  ");
        compose.findViewById(R.id.title_btn_right).performClick();

        assertEquals("内容不能少于10个字", ShadowToast.getTextOfLatestToast());
        assertFalse(compose.isFinishing());
        assertTrue(stub.received.isEmpty());
    }

    @Test
    public void secondLikeBySameUserIsRefusedWithTheServersMessage() throws Exception {
        // The first like on post 31 takes it from 5 to 6.
        CommonPageDetailActivity first = forumFloor("5");
        supportView(first).performClick();
        Await.until(() -> "支持(6)".equals(supportView(first).getText().toString()));

        // A new screen for the same post opens at 6. The server refuses u1's second like and its
        // message is shown as the toast, while the label and the stored count both stay at 6.
        CommonPageDetailActivity again = forumFloor("6");
        supportView(again).performClick();
        Await.until(() -> "您已经支持过了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("支持(6)", supportView(again).getText().toString());
        assertEquals("6", stub.find("forum_posts", "pid", "31").getString("support"));
    }
}
