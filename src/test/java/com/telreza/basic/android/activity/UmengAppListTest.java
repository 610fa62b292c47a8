/*
 * Robolectric tests of paging in the recommended-apps list, driven by touch drags injected through
 * the UI automation shadow instead of direct scroll calls. The stub serves the app list, and
 * pageRequests counts how often each page was asked for with a limit of 20, so tests can prove a
 * page was fetched once or never. The cases cover the first page and the next one on scroll, a
 * short last page, a refresh whose reply cannot be parsed, and a next page that fails while the
 * stub is down and is retried from the footer.
 */
package com.telreza.basic.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telreza.basic.android.Await;
import com.telreza.basic.android.R;
import com.telreza.stub.BackendStub;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowUiAutomation;

@RunWith(RobolectricTestRunner.class)
public class UmengAppListTest {

    private BackendStub stub;

    @Before
    public void setUp() {
        stub = BackendStub.startForTests();
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    private void seedApps(int n, String icon) {
        for (int i = 1; i <= n; i++) {
            // App i gets a title and description ending in i and a link ending in app i, so row 25
            // maps to app25.
            stub.add("apps", BackendStub.obj("title", "应用" + i, "describle", "简介" + i, "imgurl", icon,
                    "linkurl", "http://apps.example/app" + i));
        }
    }

    private static UmengAppListActivity open() {
        return Robolectric.buildActivity(UmengAppListActivity.class).setup().get();
    }

    private static int shown(ListView list) {
        // Counts the wrapped adapter, which leaves out the list's header and footer views.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    private long pageRequests(int page) {
        return stub.requests(r -> r.path.equals("/zlzs/v6/ext/applist")
                && String.valueOf(page).equals(r.param("page")) && "20".equals(r.param("limit"))).size();
    }

    /** A finger drag from the bottom of the list to its top, through the window as a user's touch goes. */
    private static void dragUp(View view) {
        drag(view, true);
    }

    /** The same drag from the top down: at the top of the list it pulls to refresh. */
    private static void dragDown(View view) {
        drag(view, false);
    }

    private static void drag(View view, boolean up) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        // Ten pixels in from each edge keeps the gesture inside the view; for a view at y 100 that
        // is 400 high, an upward drag runs from 490 to 110.
        float x = at[0] + view.getWidth() / 2f, bottom = at[1] + view.getHeight() - 10, top = at[1] + 10;
        float from = up ? bottom : top, to = up ? top : bottom;
        long t = SystemClock.uptimeMillis();
        touch(t, t, MotionEvent.ACTION_DOWN, x, from);
        for (int i = 1; i <= 10; i++) {
            // Ten moves 30 ms apart spread the drag evenly, so it reads as a scroll and not a tap.
            touch(t, t + i * 30, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 10);
        }
        touch(t, t + 330, MotionEvent.ACTION_UP, x, to);
        // Two seconds of main-looper time let the fling, the page request and its reply be
        // handled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static void touch(long down, long time, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(down, time, action, x, y, 0);
        e.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        ShadowUiAutomation.injectInputEvent(e);
    }

    private void scrollToBottomUntilPage2Asked(ListView list) {
        // At most ten drags, stopping as soon as page 2 has been requested.
        for (int i = 0; i < 10 && pageRequests(2) == 0; i++) {
            dragUp(list);
        }
    }

    @Test
    public void recommendedAppsShowTheFirstPageThenTheNextOnScrollToTheBottom() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 7-pixel icon lets the intrinsic-width check below prove the image was fetched from the
        // stub.
        Bitmap.createBitmap(7, 7, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        seedApps(25, stub.putFile("icon.png", png.toByteArray()));
        UmengAppListActivity screen = open();
        ListView list = screen.refreshListView.getContentView();
        Await.until(() -> shown(list) == 20);
        assertEquals("精彩推荐", screen.titleText.getText().toString());
        View row = list.getChildAt(0);
        assertEquals("应用1", ((TextView) row.findViewById(R.id.adapter_app_list_tv_title)).getText().toString());
        assertEquals("简介1", ((TextView) row.findViewById(R.id.adapter_app_list_tv_describe)).getText().toString());
        ImageView icon = row.findViewById(R.id.adapter_app_list_iv_icon);
        Await.until(() -> icon.getDrawable().getIntrinsicWidth() == 7);

        scrollToBottomUntilPage2Asked(list);
        Await.until(() -> shown(list) == 25);
        // Repeated drags still asked for page 2 exactly once.
        assertEquals(1, pageRequests(2));

        // Position 24 is the 25th row, the last app of the second page.
        list.performItemClick(null, 24, 24);
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://apps.example/app25", open.getDataString());
    }

    @Test
    public void aShortPageIsTheLastOneAndScrollingAsksForNoMore() {
        seedApps(6, "");
        UmengAppListActivity screen = open();
        ListView list = screen.refreshListView.getContentView();
        Await.until(() -> shown(list) == 6);
        dragUp(list);
        dragUp(list);
        // The list is at its last row, yet 6 rows are fewer than the page size, so no page 2 was
        // asked for.
        assertEquals(list.getCount() - 1, list.getLastVisiblePosition());
        assertEquals(0, pageRequests(2));
        assertEquals(6, shown(list));

        // a pull-down refresh whose answer is not a list keeps the rows
        stub.route("/zlzs/v6/ext/applist", req -> "not a list");
        // Drags down until a second page-1 request goes out, at most ten times.
        for (int i = 0; i < 10 && pageRequests(1) == 1; i++) {
            dragDown(list);
        }
        Await.until(() -> screen.findViewById(R.id.fliploading_subtext).getVisibility() == View.VISIBLE);
        // The initial load plus one refresh.
        assertEquals(2, pageRequests(1));
        list.requestLayout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After a relayout the six rows from before are still shown.
        assertEquals(6, shown(list));
        assertEquals("应用1", ((TextView) list.getChildAt(0).findViewById(R.id.adapter_app_list_tv_title)).getText().toString());
    }

    @Test
    public void aFailedNextPageShowsTheRetryFooterAndATapLoadsThatPage() {
        seedApps(25, "");
        UmengAppListActivity screen = open();
        ListView list = screen.refreshListView.getContentView();
        Await.until(() -> shown(list) == 20);
        int port = stub.port();
        // Stopping the stub makes the next-page request fail.
        stub.stop();

        TextView footerText = list.findViewById(R.id.listview_footer_loading_tv_text);
        for (int i = 0; i < 10 && !footerText.getText().toString().equals(screen.getString(R.string.net_error_tap_to_retry)); i++) {
            dragUp(list);
        }
        Await.until(() -> footerText.getText().toString().equals(screen.getString(R.string.net_error_tap_to_retry)));

        stub = BackendStub.startForTests();
        // The restarted stub must reuse the port so the app's requests reach it; it starts empty
        // and is seeded again.
        assertEquals(port, stub.port());
        seedApps(25, "");
        ((View) footerText.getParent()).performClick();
        Await.until(() -> shown(list) == 25);
        assertEquals(1, pageRequests(2));
        // Page 2 holds the last 5 apps, fewer than 20, so no page 3 follows.
        assertEquals(0, pageRequests(3));
    }
}
