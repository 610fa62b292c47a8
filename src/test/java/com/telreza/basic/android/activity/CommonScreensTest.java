/*
 * Robolectric tests that build common screens straight from intent extras, with no backend stub,
 * and check what each one shows, returns or stores. They cover the confirmation hint's two result
 * codes, the web page's url, title and retry after a load error, and the brightness the night-mode
 * screen saves to preferences.
 */
package com.telreza.basic.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telreza.basic.android.R;
import com.telreza.basic.android.util.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonScreensTest {

    /**
     * A fresh hint is built for each answer, because clicking either button finishes the screen.
     */
    private static CommonHintActivity hint() {
        return Robolectric.buildActivity(CommonHintActivity.class, new Intent().putExtra("hints", "确定退出程序?")).setup().get();
    }

    @Test
    public void hintShowsItsTextAndReturnsOkOrCancel() {
        CommonHintActivity yes = hint();
        assertEquals("确定退出程序?", ((TextView) yes.findViewById(R.id.activity_common_hint_title)).getText().toString());
        yes.findViewById(R.id.activity_common_hint_yes).performClick();
        assertTrue(yes.isFinishing());
        // Yes gives RESULT_OK, and cancel below gives RESULT_CANCELED; both finish the screen.
        assertEquals(Activity.RESULT_OK, shadowOf(yes).getResultCode());

        CommonHintActivity no = hint();
        no.findViewById(R.id.activity_common_hint_cancel).performClick();
        assertTrue(no.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(no).getResultCode());
    }

    @Test
    public void webPageOpensItsUrlUnderItsTitle() {
        CommonWebViewActivity page = Robolectric.buildActivity(CommonWebViewActivity.class,
                new Intent().putExtra("url", "http://app.example/recruit").putExtra("title", "招聘家庭医生")).setup().get();
        WebView web = page.findViewById(R.id.activity_common_webview);
        assertEquals("http://app.example/recruit", shadowOf(web).getLastLoadedUrl());
        assertEquals("招聘家庭医生", page.titleText.getText().toString());

        CommonWebViewActivity untitled = Robolectric.buildActivity(CommonWebViewActivity.class,
                new Intent().putExtra("url", "http://app.example/x")).setup().get();
        // Without a title extra the screen falls back to 临床助手.
        assertEquals("临床助手", untitled.titleText.getText().toString());
    }

    @Test
    public void webPageRetryReloadsAfterALoadError() {
        CommonWebViewActivity page = Robolectric.buildActivity(CommonWebViewActivity.class,
                new Intent().putExtra("url", "http://app.example/recruit")).setup().get();
        WebView web = page.findViewById(R.id.activity_common_webview);
        // The screen's own WebViewClient is called as a failed load would call it, which brings up
        // the error button.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "failed", "http://app.example/recruit");
        assertEquals(android.view.View.VISIBLE, page.findViewById(R.id.net_error_btn).getVisibility());
        // Another url is loaded first, so the assertion below can only pass if the retry loaded
        // the original url again.
        web.loadUrl("about:blank");
        page.findViewById(R.id.net_error_btn).performClick();
        assertEquals("http://app.example/recruit", shadowOf(web).getLastLoadedUrl());
        // After the retry it is the button's parent layout that is hidden.
        assertEquals(android.view.View.GONE, ((android.view.View) page.findViewById(R.id.net_error_btn).getParent()).getVisibility());
    }

    @Test
    public void nightModeStoresTheDefaultOrTheChosenBrightness() {
        // Pressing OK untouched stores the default brightness, 90, and turns on the
        // is_day_or_night flag.
        SetDayOrNightActivity screen = Robolectric.buildActivity(SetDayOrNightActivity.class).setup().get();
        screen.findViewById(R.id.view_set_day_or_nigh_btn_ok).performClick();
        PrefsHelper prefs = PrefsHelper.getInstance(screen);
        assertEquals(90, prefs.getInt("is_day_or_night_model", 0));
        assertTrue(prefs.getBoolean("is_day_or_night", false));

        // A second screen reads the stored 90 back into its seek bar.
        screen = Robolectric.buildActivity(SetDayOrNightActivity.class).setup().get();
        SeekBar bar = screen.findViewById(R.id.view_set_day_or_night_sb);
        assertEquals(90, bar.getProgress());
        // The set option is chosen before the bar is moved; OK then stores 40 and finishes the
        // screen.
        screen.findViewById(R.id.view_set_day_or_night_rb_set).performClick();
        bar.setProgress(40);
        screen.findViewById(R.id.view_set_day_or_nigh_btn_ok).performClick();
        assertEquals(40, prefs.getInt("is_day_or_night_model", 0));
        assertTrue(screen.isFinishing());
    }
}
