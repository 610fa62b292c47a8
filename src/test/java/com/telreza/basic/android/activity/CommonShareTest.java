/*
 * Drives CommonShareActivity under Robolectric with a fixed share text. It checks the character
 * counter and its 140 limit, the refusal of blank text, and posting through WeiboService to the
 * accounts whose checkboxes were ticked. Each test resets WeiboService, binds accounts by uid, and
 * opens the screen with CONTENT as the "content" extra. It then ticks a checkbox and waits for the
 * toast that reports the bind before sending.
 */
package com.telreza.basic.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.telreza.basic.android.Await;
import com.telreza.basic.android.R;
import com.telreza.stub.weibo.WeiboService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class CommonShareTest {

    /** The text LuntanDetailActivity passes for a thread */
    private static final String CONTENT = "[示例论坛]#胸痛待查一例# http://bbs.medsite.example/t/1 来自  @示例应用";

    @Before
    public void setUp() {
        // WeiboService keeps bound accounts and posts across tests; resetting here makes each test
        // start with nothing bound and no posts.
        WeiboService.reset();
    }

    /**
     * Each call builds a new activity through its whole setup lifecycle, so a second call in one
     * test sees whatever selection the first screen left behind.
     */
    private static CommonShareActivity open() {
        return Robolectric.buildActivity(CommonShareActivity.class, new Intent().putExtra("content", CONTENT)).setup().get();
    }

    /**
     * Binding answers asynchronously, so after the click the test waits until the latest toast
     * equals the expected text; the steps after it then see the bind's outcome.
     */
    private static void bind(CommonShareActivity screen, int viewId, String toast) {
        screen.findViewById(viewId).performClick();
        Await.until(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void counterShowsTheLengthAndTypingStopsAtTheLimit() {
        CommonShareActivity screen = open();
        EditText edit = screen.findViewById(R.id.activity_common_input_layout_et_content);
        TextView count = screen.findViewById(R.id.activity_common_input_layout_tv_count);
        // The counter reads current length, a slash, then the limit; a CONTENT of n characters
        // shows "n/140".
        assertEquals(CONTENT.length() + "/140", count.getText().toString());

        // Inserting 200 characters in front pushes past the limit; the checks below show the field
        // keeps 140 characters, still ending with CONTENT, so the excess is cut from the inserted
        // run.
        edit.getText().insert(0, String.join("", Collections.nCopies(200, "好")));
        assertEquals(140, edit.length());
        assertTrue(edit.getText().toString().endsWith(CONTENT));
        assertEquals("140/140", count.getText().toString());
    }

    @Test
    public void emptyTextIsRefused() {
        // Binding uid 1 before opening lets the checkbox click find an account and report success.
        WeiboService.bind(1, "张医生");
        CommonShareActivity screen = open();
        bind(screen, R.id.activity_common_share_cb_sina, "新浪微博绑定成功");
        ((EditText) screen.findViewById(R.id.activity_common_input_layout_et_content)).setText("   ");
        screen.rightButton.performClick();
        assertEquals("分享内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        // Refused sends leave the screen open and post nothing to uid 1.
        assertTrue(WeiboService.posts(1).isEmpty());
    }

    @Test
    public void sendingWithABoundAccountPostsItAndReportsSuccess() {
        WeiboService.bind(1, "张医生");
        CommonShareActivity screen = open();
        bind(screen, R.id.activity_common_share_cb_sina, "新浪微博绑定成功");
        TextView name = screen.findViewById(R.id.activity_common_share_tv_sina);
        // The bound account's name fills in asynchronously, so the label is awaited before the
        // icon's selected state is checked.
        Await.until(() -> "张医生".equals(name.getText().toString()));
        assertTrue(screen.findViewById(R.id.activity_common_share_itv_sina).isSelected());

        screen.rightButton.performClick();
        // The screen finishes once the post completes; waiting on isFinishing keeps the post and
        // toast checks from running early.
        Await.until(screen::isFinishing);
        assertEquals(Arrays.asList(CONTENT), WeiboService.posts(1));
        assertEquals("分享到新浪微博成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withNoAccountBoundSendingAsksToBindFirst() {
        CommonShareActivity screen = open();
        // With no account bound for uid 1, the click reports bind failure and the icon stays
        // unselected.
        bind(screen, R.id.activity_common_share_cb_sina, "新浪微博绑定失败");
        assertFalse(screen.findViewById(R.id.activity_common_share_itv_sina).isSelected());

        screen.rightButton.performClick();
        assertEquals("请先绑定新浪微博或腾讯微博", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertTrue(WeiboService.posts(1).isEmpty());
    }

    @Test
    public void accountsBoundEarlierAreSelectedAndEachGetsItsOwnText() {
        WeiboService.bind(1, "张医生");
        WeiboService.bind(2, "zhangyisheng");
        // This first screen only ticks both checkboxes; the second screen below reads that choice
        // back.
        CommonShareActivity first = open();
        bind(first, R.id.activity_common_share_cb_sina, "新浪微博绑定成功");
        bind(first, R.id.activity_common_share_cb_tencent, "腾讯微博绑定成功");

        // A fresh screen shows both icons selected without any click, so the choice outlives the
        // activity that made it.
        CommonShareActivity screen = open();
        assertTrue(screen.findViewById(R.id.activity_common_share_itv_sina).isSelected());
        assertTrue(screen.findViewById(R.id.activity_common_share_itv_tencent).isSelected());
        screen.rightButton.performClick();
        Await.until(screen::isFinishing);
        assertEquals(Arrays.asList(CONTENT), WeiboService.posts(1));
        // uid 2 receives the same text with the mention replaced by its own handle, so each
        // account's text is built separately.
        assertEquals(Arrays.asList(CONTENT.replace("@示例应用", "@shiliyingyong")), WeiboService.posts(2));
    }
}
