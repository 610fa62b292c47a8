/*
 * Robolectric tests that start a fresh backend stub around each test and drive screens by clicks,
 * waiting with Await.until wherever the result arrives later. One test loads two images served by
 * the stub into the image browser's pager and swipes between them. Two tests run a delete list
 * built from a small BaseDeleteListActivity subclass whose data lives in the static STORED list.
 * The confirmation each delete opens is built as its own CommonHintActivity, and its result is
 * handed back to the list by hand. The last test checks the page-number input of a paged list
 * against its page count.
 */
package com.telreza.basic.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telreza.basic.android.Await;
import com.telreza.basic.android.HomeTabs;
import com.telreza.basic.android.R;
import com.telreza.basic.android.adapter.BaseListAdapter;
import com.telreza.basic.android.bean.SelectableItem;
import com.telreza.stub.BackendStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class BrowseAndListsTest {

    /**
     * A new stub for each test; putFile on it returns the url that a screen then fetches.
     */
    private BackendStub stub;

    @Before
    public void setUp() {
        // @After runs even when a test fails, so the stub is stopped either way.
        stub = BackendStub.startForTests();
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    // ---- browsing images ----

    private static byte[] png(int width, int height) throws Exception {
        // Only the size matters, because the test checks the decoded bitmap's width and height,
        // never its pixels.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** The page whose label reads label ("1/2"), or null while it isn't made. */
    private static View page(ViewPager pager, String label) {
        // Only pages the pager has already made are its children; with two images and the default
        // off-screen limit of one, both pages exist from the start.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            TextView num = child.findViewById(R.id.adapter_browse_img_tv_num);
            // Children without the label view are skipped rather than failing.
            if (num != null && label.equals(num.getText().toString())) {
                return child;
            }
        }
        return null;
    }

    private static Bitmap bitmapOf(View page) {
        // A missing page passes through as null so the Await condition can poll before the pager
        // has built it.
        if (page == null) {
            return null;
        }
        ImageView image = page.findViewById(R.id.adapter_browse_img_iv);
        // Anything but a BitmapDrawable counts as not loaded yet, which keeps the wait going until
        // the real image is set.
        return image.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) image.getDrawable()).getBitmap() : null;
    }

    @Test
    public void browsesTwoImagesAndPagesBetweenThem() throws Exception {
        // As CaseDetailActivity opens a reply's pictures: the list of urls and the one tapped.
        ArrayList<String> imgs = new ArrayList<String>();
        // The sizes differ on purpose: a width of 30 can only come from the first file and a
        // height of 50 only from the second.
        imgs.add(stub.putFile("case/reply-1.png", png(30, 20)));
        imgs.add(stub.putFile("case/reply-2.png", png(40, 50)));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowseImgActivity.class);
        // The list goes in as a serializable ArrayList under "img", and the tapped index under
        // "position".
        intent.putExtra("img", imgs);
        intent.putExtra("position", 0);
        BrowseImgActivity screen = Robolectric.buildActivity(BrowseImgActivity.class, intent).setup().get();

        ViewPager pager = screen.findViewById(R.id.activity_browsimg_layout_vp);
        // Labels are one-based "index/total", so "1/2" is the page at index 0.
        Await.until(() -> bitmapOf(page(pager, "1/2")) != null && bitmapOf(page(pager, "2/2")) != null);
        assertEquals(30, bitmapOf(page(pager, "1/2")).getWidth());
        assertEquals(50, bitmapOf(page(pager, "2/2")).getHeight());
        assertTrue(screen.isLoaded(imgs.get(0)) && screen.isLoaded(imgs.get(1)));
        // A position extra of 0 makes the first page current.
        assertEquals(0, pager.getCurrentItem());

        // swipeLeft drags across the pager and idles the main looper for a second, so the pager
        // settles on index 1.
        HomeTabs.swipeLeft(pager);
        assertEquals(1, pager.getCurrentItem());
    }

    // ---- delete list ----

    /** A row of the delete list. */
    public static class Note extends SelectableItem {
        /**
         * The name is both the row's text and the key removed from STORED.
         */
        final String name;

        Note(String name) {
            this.name = name;
        }
    }

    static final class NoteAdapter extends BaseListAdapter<Note> {
        NoteAdapter(Context context, List<Note> items) {
            super(context, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is built on every call and convertView is ignored, so each row the test
            // gets from getView is a fresh one bound to its position.
            LinearLayout row = new LinearLayout(context);
            CheckBox check = new CheckBox(context);
            TextView name = new TextView(context);
            name.setText(getItem(position).name);
            row.addView(check);
            row.addView(name);
            bindSelection(row, check, position);
            return row;
        }
    }

    /** A minimal delete list over names kept in STORED (no first-commit subclass builds yet). */
    public static class NoteListActivity extends BaseDeleteListActivity<Note> {
        /**
         * Static, so the screen and the test see the same names; openNotes refills it before every
         * test, and fetchItems reads a copy of it.
         */
        static final List<String> STORED = Collections.synchronizedList(new ArrayList<String>());

        @Override
        protected BaseListAdapter createAdapter(List<Note> items) {
            return new NoteAdapter(this, items);
        }

        @Override
        protected List<Note> fetchItems() {
            List<Note> notes = new ArrayList<Note>();
            for (String name : new ArrayList<String>(STORED)) {
                notes.add(new Note(name));
            }
            return notes;
        }

        @Override
        protected void setEditable(boolean all) {
            if (all) {
                STORED.clear();
            }
            for (Note note : items) {
                if (note.checked) {
                    STORED.remove(note.name);
                }
            }
        }

        /**
         * Tapping a row outside edit mode does nothing in this subclass.
         */
        @Override
        protected void onItemSelected(int position) {
        }
    }

    private static NoteListActivity openNotes(String... names) {
        // Cleared first so names left by an earlier test never leak in.
        NoteListActivity.STORED.clear();
        NoteListActivity.STORED.addAll(Arrays.asList(names));
        // The screen gets a string resource id under titleStringId, not a text.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoteListActivity.class)
                .putExtra("titleStringId", R.string.app_name);
        NoteListActivity screen = Robolectric.buildActivity(NoteListActivity.class, intent).setup().get();
        // The right button showing is taken as the sign that the first fetch has finished and
        // items is filled.
        Await.until(() -> screen.rightButton.getVisibility() == View.VISIBLE);
        return screen;
    }

    private static String text(NoteListActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Presses the bottom button and answers the confirmation it opens with CommonHintActivity's own buttons. */
    private static void answerDelete(NoteListActivity screen, int buttonId) {
        // The bottom button is expected to ask through startActivityForResult, which Robolectric
        // records instead of running.
        screen.findViewById(R.id.activity_common_delete_list_btn_layout).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(CommonHintActivity.class.getName(), asked.intent.getComponent().getClassName());
        // The hint is built from the very intent the list sent, so it shows the list's own
        // question.
        CommonHintActivity hint = Robolectric.buildActivity(CommonHintActivity.class, asked.intent).setup().get();
        assertEquals("确定删除选中的临床助手吗？", ((TextView) hint.findViewById(R.id.activity_common_hint_title)).getText().toString());
        hint.findViewById(buttonId).performClick();
        // Robolectric does not deliver results by itself; this passes the hint's code and data to
        // the list as onActivityResult would.
        shadowOf(screen).receiveResult(asked.intent, shadowOf(hint).getResultCode(), shadowOf(hint).getResultIntent());
    }

    @Test
    public void deletesTwoOfThreeSelectedItems() {
        NoteListActivity screen = openNotes("胸痛", "发热", "咳嗽");
        ListView list = screen.findViewById(R.id.activity_common_delete_list_lv);
        assertEquals(3, screen.items.size());

        // The first click enters edit mode, where the bottom button reads 取消 until some row is
        // checked.
        screen.rightButton.performClick(); // 编辑
        assertEquals("取消", text(screen, R.id.activity_common_delete_list_btn_tv));
        // Rows are taken from the adapter rather than the screen; clicking one toggles its item's
        // checked flag.
        list.getAdapter().getView(0, null, list).performClick();
        list.getAdapter().getView(2, null, list).performClick();
        assertEquals("删除", text(screen, R.id.activity_common_delete_list_btn_tv));

        answerDelete(screen, R.id.activity_common_hint_yes);
        // The list reloads after the delete, so the test waits for one item, then checks that edit
        // mode ended: the bottom bar is gone and the right button reads 编辑 again.
        Await.until(() -> screen.items.size() == 1);
        assertEquals("发热", screen.items.get(0).name);
        assertEquals(Collections.singletonList("发热"), NoteListActivity.STORED);
        assertEquals(View.GONE, screen.findViewById(R.id.activity_common_delete_list_btn_layout).getVisibility());
        assertEquals("编辑", screen.rightButton.getText().toString());
    }

    @Test
    public void selectAllThenUnselectAllAndACancelledConfirmationKeepsEverything() {
        NoteListActivity screen = openNotes("胸痛", "发热");
        screen.rightButton.performClick(); // 编辑
        // In edit mode the right button cycles 全选 → 反选 → 全选, checking or unchecking every item,
        // and the bottom text follows the selection.
        screen.rightButton.performClick(); // 全选
        assertEquals("反选", screen.rightButton.getText().toString());
        assertEquals("删除", text(screen, R.id.activity_common_delete_list_btn_tv));
        assertTrue(screen.items.get(0).checked && screen.items.get(1).checked);

        screen.rightButton.performClick(); // 反选
        assertEquals("全选", screen.rightButton.getText().toString());
        assertEquals("取消", text(screen, R.id.activity_common_delete_list_btn_tv));
        assertFalse(screen.items.get(0).checked || screen.items.get(1).checked);

        screen.rightButton.performClick(); // 全选
        // Cancelling keeps STORED as it was, yet the selection is still cleared and edit mode is
        // left.
        answerDelete(screen, R.id.activity_common_hint_cancel);
        assertEquals(2, screen.items.size());
        assertEquals(Arrays.asList("胸痛", "发热"), NoteListActivity.STORED);
        assertFalse(screen.items.get(0).checked || screen.items.get(1).checked);
        assertEquals("编辑", screen.rightButton.getText().toString());
    }

    // ---- paged list ----

    /** A paged list that records the pages it is asked to load. */
    public static class PagedActivity extends CommonPageActivity {
        /**
         * The pages that finished loading with status 0, in order.
         */
        final List<Integer> loads = new ArrayList<Integer>();

        @Override
        public void onDataLoaded(int status, Object... params) {
            super.onDataLoaded(status, params);
            if (status == 0) {
                // targetPage is read after the base class has handled the load.
                loads.add(targetPage);
            }
        }

        @Override
        protected void onRightAction() {
        }
    }

    @Test
    public void pageInputOnlyLoadsAnotherPageInsideTheCount() {
        PagedActivity screen = Robolectric.buildActivity(PagedActivity.class).setup().get();
        // The count and current page are set directly, with no load, so valid input is 1 to 3 and
        // the current page is 1.
        screen.totalPages = 3;
        screen.currentPage2 = 1;
        TextView input = screen.findViewById(R.id.activity_common_list_page_layout_page_num_edt);
        View ok = screen.findViewById(R.id.activity_common_list_page_layout_ok_btn);
        // Tapping the page number shows the input, and OK stays disabled while the input is empty.
        screen.findViewById(R.id.activity_common_list_page_layout_page_num_tv).performClick();
        assertEquals(View.VISIBLE, screen.pageInputLayout.getVisibility());
        assertFalse(ok.isEnabled());

        // 4 is above the count and 0 below page one; each only shows a toast. Then 1 is the
        // current page, so nothing loads and the input stays open.
        input.setText("4");
        ok.performClick();
        assertEquals("总共3页", ShadowToast.getTextOfLatestToast());
        input.setText("0");
        ok.performClick();
        assertEquals("请从第一页开始", ShadowToast.getTextOfLatestToast());
        input.setText("1");
        ok.performClick();
        assertTrue(screen.loads.isEmpty());
        assertEquals(View.VISIBLE, screen.pageInputLayout.getVisibility());

        // 3 lies in range and is not current, so it leads to exactly one load of page 3 and the
        // input is hidden.
        input.setText("3");
        ok.performClick();
        assertEquals(Collections.singletonList(3), screen.loads);
        assertEquals(View.GONE, screen.pageInputLayout.getVisibility());
    }
}
