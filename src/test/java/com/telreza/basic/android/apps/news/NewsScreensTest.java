/*
 * Robolectric tests drive the news screens against a BackendStub that is started before each test
 * and stopped after it. Each test seeds JSON records and builds a screen with Robolectric. It then
 * polls with Await.until until the views show the loaded data, and only then asserts. The helpers
 * list, text, width and newsRequests read back a screen's inner list, its texts, the width of a
 * decoded picture and the recorded news-list requests. The first test also checks that a section
 * already loaded is shown again after the device goes off line, by counting the requests that were
 * sent.
 */
package com.telreza.basic.android.apps.news;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telreza.basic.android.Await;
import com.telreza.basic.android.R;
import com.telreza.basic.android.activity.CommonWebViewActivity;
import com.telreza.basic.android.apps.news.activity.DrugNewsDetailActivity;
import com.telreza.basic.android.apps.news.activity.DrugNewsListActivity;
import com.telreza.basic.android.apps.news.activity.MedicineTrendsNewsDetailActivity;
import com.telreza.basic.android.apps.news.activity.MedicineTrendsNewsListActivity;
import com.telreza.basic.android.view.pulltorefresh.PullToRefreshListView;
import com.telreza.stub.BackendStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.List;
import javax.imageio.ImageIO;

/** The news screens: a section's news, one item with its picture, recommendations and ad; drug-safety alerts. */
@RunWith(RobolectricTestRunner.class)
public class NewsScreensTest {

    private BackendStub stub;

    @Before
    public void setUp() {
        // Each test gets its own stub, and tearDown stops it, so each test seeds only the records
        // it asserts on.
        stub = BackendStub.startForTests();
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    private static byte[] png(int width, int height) throws Exception {
        // Encodes a blank RGB image of the given size as PNG bytes. The tests tell pictures apart
        // only by width: the item picture is 40 wide and the ad is 60 wide.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** Section sid's news: count items, the newest titled "<sid>-<count>". */
    private void seedNews(String sid, int count) {
        // Item i gets the id sid followed by 100 + i, so sid "3" with i = 3 gives "3103". Its
        // title is "<sid>-<i>" and its addtime is 1700000000 + i * 100, so a higher i is newer.
        // The screens list newest first, so seedNews("1", 23) shows "1-23" in row 0 and "1-1" in
        // row 22.
        StringBuilder json = new StringBuilder("{\"news\":[");
        for (int i = 1; i <= count; i++) {
            // The comma goes only before items after the first, which keeps the array valid JSON
            // for any count of 1 or more.
            json.append(i > 1 ? "," : "").append("{\"id\":\"").append(sid).append(100 + i).append("\",\"sid\":\"").append(sid)
                    .append("\",\"title\":\"").append(sid).append('-').append(i).append("\",\"summary\":\"摘要\",\"addtime\":")
                    .append(1700000000L + i * 100).append('}');
        }
        stub.seed(json.append("]}").toString());
    }

    /** The device goes off line (the requests fail before they are sent). */
    private static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Replaces the shadow ConnectivityManager's active network with a disconnected Wi-Fi
        // network, so later connectivity checks by the app see no connection.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
    }

    private static ListView list(Activity screen) {
        // The rows live in the ListView inside the PullToRefreshListView. The counts the tests
        // wait for on its adapter are one above the number of items, as in 23 + 1.
        return ((PullToRefreshListView) screen.findViewById(R.id.page_simple_refresh_list_refreshListView)).getContentView();
    }

    private static int width(ImageView view) {
        // Returns 0 while no BitmapDrawable is set, so Await.until keeps polling until the
        // downloaded image has been decoded into the view.
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() : 0;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The news-list requests the stand-in received (other screens' background checks may arrive too). */
    private List<BackendStub.Request> newsRequests() {
        // Filtering by path suffix keeps requests from other screens from shifting the indexes
        // that the asserts read.
        return stub.requests(r -> r.path.endsWith("/med/getnews"));
    }

    private static MedicineTrendsNewsListActivity section(String sid, String name) {
        // sid selects the section whose news is requested, and sortName becomes the title bar
        // text.
        Intent intent = new Intent().putExtra("sid", sid).putExtra("sortName", name);
        return Robolectric.buildActivity(MedicineTrendsNewsListActivity.class, intent).setup().get();
    }

    /** A screen tall enough for a page: the list asks for the next page once its visible rows cover the loaded ones. */
    @Test
    @Config(qualifiers = "h3600dp")
    public void sectionListsItsNewsPageByPageAndIsKeptForTheNextStart() {
        // Only section 1 has enough items to make the list ask for a second page. Section 2's two
        // items fit on one page.
        seedNews("1", 23);
        seedNews("2", 2);
        MedicineTrendsNewsListActivity screen = section("1", "临床进展");

        assertEquals("临床进展", text(screen.getWindow().getDecorView(), R.id.title_tv_text));
        ListView list = list(screen);
        // drawn with the first page's rows, the list asks for the next page
        Await.until(() -> {
            // Each poll advances the main looper clock by 20 ms, so posted layout and load
            // callbacks can run between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return list.getAdapter().getCount() == 23 + 1;
        });
        assertEquals("1-23", text(list.getAdapter().getView(0, null, list), R.id.adapter_two_line_item_tv_title));
        assertEquals("1-1", text(list.getAdapter().getView(22, null, list), R.id.adapter_two_line_item_tv_title));
        // The first request names the section, and the second request asks for page 2.
        assertEquals("1", newsRequests().get(0).param("sid"));
        assertEquals("2", newsRequests().get(1).param("page"));

        // Section 2 is loaded once on line. The same section is then opened again after offline()
        // and still shows "2-2". The total stays at 3 requests (section 1 pages 1 and 2, section 2
        // page 1), so the off-line screen sent no news request.
        MedicineTrendsNewsListActivity other = section("2", "医药政策");
        Await.until(() -> list(other).getAdapter().getCount() == 2 + 1);
        offline();
        MedicineTrendsNewsListActivity again = section("2", "医药政策");
        ListView kept = list(again);
        Await.until(() -> kept.getAdapter().getCount() == 2 + 1);
        assertEquals("2-2", text(kept.getAdapter().getView(0, null, kept), R.id.adapter_two_line_item_tv_title));
        assertEquals(3, newsRequests().size());
    }

    @Test
    public void itemShowsItsPictureRecommendationsAndAd() throws Exception {
        // These four items become the recommendations, shown newest first from "3-4" to "3-1". The
        // fifth slot is expected to be hidden while the fourth divider stays visible.
        seedNews("3", 4);
        // putFile returns the address under which the stub serves the bytes. That address goes
        // into the item's img field and the banners' img fields.
        String pic = stub.putFile("news/pic.png", png(40, 30));
        String ad = stub.putFile("news/ad.png", png(60, 20));
        // The 60-wide ad image belongs only to the second banner. So the ad view reaching width
        // 60, and the ad click opening the second banner's link, both show that this banner was
        // the one chosen.
        stub.seed("{\"news\":[{\"id\":\"900\",\"sid\":\"3\",\"title\":\"新版指南发布\",\"content\":\"正文\",\"img\":\"" + pic
                + "\",\"addtime\":1600000000}],\"banners\":["
                + "{\"title\":\"论坛广告\",\"img\":\"" + pic + "\",\"type\":3,\"link\":\"http://forum.example/\",\"sort\":\"1\"},"
                + "{\"title\":\"学术会议\",\"img\":\"" + ad + "\",\"type\":3,\"link\":\"http://meeting.example/\",\"sort\":\"2\"}]}");
        // fid selects item "900" from the seeded records.
        MedicineTrendsNewsDetailActivity screen = Robolectric.buildActivity(MedicineTrendsNewsDetailActivity.class,
                new Intent().putExtra("fid", "900")).setup().get();

        ImageView picView = screen.findViewById(R.id.activity_medicine_trends_news_detail_iv_pic);
        ImageView adView = screen.findViewById(R.id.activity_medicine_trends_news_detail_iv_advertisement);
        Await.until(() -> width(picView) == 40 && width(adView) == 60);
        View root = screen.getWindow().getDecorView();
        assertEquals("新版指南发布", text(root, R.id.activity_medicine_trends_news_detail_tv_title));
        assertEquals("正文", text(root, R.id.activity_medicine_trends_news_detail_tv_content));
        assertEquals("3-4", text(root, R.id.activity_medicine_trends_news_detail_tv_recommend01));
        assertEquals("3-1", text(root, R.id.activity_medicine_trends_news_detail_tv_recommend04));
        assertEquals(View.GONE, root.findViewById(R.id.activity_medicine_trends_news_detail_tv_recommend05).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.activity_medicine_trends_news_detail_v_line4).getVisibility());

        // The second recommendation is item 3 of section "3", whose id is "3" + (100 + 3) =
        // "3103".
        root.findViewById(R.id.activity_medicine_trends_news_detail_tv_recommend02).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MedicineTrendsNewsDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("3103", next.getStringExtra("fid"));
        // Clicking the ad opens CommonWebViewActivity and passes the banner link in the "url"
        // extra.
        adView.performClick();
        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals(CommonWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://meeting.example/", web.getStringExtra("url"));
    }

    @Test
    public void drugAlertsListOpensTheTappedAlert() {
        // Record 52 has the later addtime and is expected in row 0. Unlike record 51, it has both
        // a summary and content.
        stub.seed("{\"drug_news\":[{\"id\":\"51\",\"title\":\"某注射液说明书修订\",\"content\":\"增加警示语\",\"addtime\":1700000000},"
                + "{\"id\":\"52\",\"title\":\"某片剂召回\",\"summary\":\"批次召回\",\"content\":\"召回三个批次\",\"addtime\":1700049600}]}");
        DrugNewsListActivity screen = Robolectric.buildActivity(DrugNewsListActivity.class, new Intent()).setup().get();
        ListView list = list(screen);
        Await.until(() -> list.getAdapter().getCount() == 2 + 1);
        assertEquals("某片剂召回", text(list.getAdapter().getView(0, null, list), R.id.adapter_two_line_item_tv_title));

        list.performItemClick(null, 0, list.getAdapter().getItemId(0));
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(DrugNewsDetailActivity.class.getName(), started.getComponent().getClassName());
        // The detail screen is built from the intent the list started, so it loads the alert by
        // the extras that the click put there.
        DrugNewsDetailActivity detail = Robolectric.buildActivity(DrugNewsDetailActivity.class, started).setup().get();
        View content = detail.findViewById(R.id.activity_drug_news_detail_vg_content);
        // The content group is waited on until it becomes visible, which happens once the alert
        // has loaded.
        Await.until(() -> content.getVisibility() == View.VISIBLE);
        assertEquals("某片剂召回", text(content, R.id.activity_drugnews_detail_tv_title));
        assertEquals("召回三个批次", text(content, R.id.activity_drugnews_detail_tv_content));
        assertEquals("日期: 2023-11-15", text(content, R.id.activity_drugnews_detail_tv_time));
        // The record has no img, and the picture view is expected to be GONE.
        assertEquals(View.GONE, content.findViewById(R.id.activity_drugnews_detail_iv_img).getVisibility());
    }
}
