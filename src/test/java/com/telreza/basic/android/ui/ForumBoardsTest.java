/*
 * Drives the older forum client's screens under Robolectric against a BackendStub. Each test seeds
 * the stub with JSON tables and reads them back through where, find and records. setUp fixes ten
 * items a page, mounts a card with room, turns on touch mode and makes broken image data decode to
 * nothing. signIn stores a stub session cookie and FusionField's login state. Screens started by
 * another screen are not launched here: each test takes the started Intent with nextStarted and
 * builds the activity itself, and embedded tab screens are reached through their
 * LocalActivityManager with child.
 */
package com.telreza.basic.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.telreza.basic.android.Await;
import com.telreza.basic.android.R;
import com.telreza.basic.android.fusion.FusionField;
import com.telreza.basic.android.logic.LogicFace;
import com.telreza.basic.android.logic.model.bbs.Attachment;
import com.telreza.basic.android.logic.model.bbs.UserInfo;
import com.telreza.basic.android.logic.model.bbshome.PostInfo;
import com.telreza.basic.android.service.json.cookie.CookieManager;
import com.telreza.basic.android.ui.bbs.home.BBSHomeActivity;
import com.telreza.basic.android.ui.base.MyTabHost;
import com.telreza.basic.android.ui.bbs.StatisticsActivity;
import com.telreza.basic.android.ui.bbs.attention.AttentionTabActivity;
import com.telreza.basic.android.util.IButtonDialogUtil;
import com.telreza.basic.android.util.MyGallery;
import com.telreza.basic.android.ui.bbs.home.HomeTab;
import com.telreza.basic.android.ui.bbs.home.NewPicListActivity;
import com.telreza.basic.android.ui.bbs.home.PicDetailActivity;
import com.telreza.basic.android.ui.bbs.home.PostListActivity;
import com.telreza.basic.android.ui.bbs.home.SubForumActivity;
import com.telreza.basic.android.ui.bbs.list.BBSContentActivity;
import com.telreza.basic.android.ui.bbs.list.BBSEssenceActivity;
import com.telreza.basic.android.ui.bbs.list.BBSListActivity;
import com.telreza.basic.android.ui.bbs.list.BBSSubTabListActivity;
import com.telreza.basic.android.ui.bbs.list.BBSTabListActivity;
import com.telreza.basic.android.ui.bbs.list.BBSTagsActivity;
import com.telreza.basic.android.ui.bbs.list.ImageActivity;
import com.telreza.basic.android.ui.bbs.list.IntoReadModel;
import com.telreza.basic.android.ui.bbs.list.MyDialogVoteShow;
import com.telreza.basic.android.ui.bbs.post.BBSPostActivity;
import com.telreza.basic.android.ui.bbs.post.BBSReplayPostActivity;
import com.telreza.basic.android.ui.bbs.search.SearchTabActivity;
import com.telreza.basic.android.ui.bbs.user.OnlineUserActivity;
import com.telreza.stub.BackendStub;
import com.telreza.stub.ForumClientWebApi;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** The older forum client's boards, thread lists, thread view, posting, attention, search and statistics. */
@RunWith(RobolectricTestRunner.class)
public class ForumBoardsTest {

    /**
     * Started in setUp for each test and stopped in tearDown. Tests seed it and read back what the
     * screens sent.
     */
    private BackendStub stub;

    @Before
    public void setUp() {
        stub = BackendStub.startForTests();
        // These are static in the client, so they are reset before each test. With ten per page,
        // board 11's twelve threads fill one page plus two rows.
        LogicFace.homeTabCurrentScreen = 1;
        FusionField.LISTPAGE_PERNUM = 10;
        FusionField.CONTENTPAGE_PERNUM = 10;
        // A static flag, reset so none set by an earlier test carries over.
        IButtonDialogUtil.isShowing = false;
        // a device with a card, used by touch
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Gives the card 1000 blocks, all free and available, so a picture saved to it finds room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        // a missing or broken picture file decodes to nothing, as on a device
        ShadowBitmapFactory.setAllowInvalidImageData(false);
    }

    @After
    public void tearDown() {
        // Static login state, cleared so the next test starts signed out.
        FusionField.isLogin = false;
        FusionField.uid = "";
        stub.stop();
    }

    /** Signs in as the client records a login: the stand-in's session in its cookie, and FusionField's state. */
    private void signIn(String uid, String username) {
        // Seeds the user, asks ForumClientWebApi for a session on the stub and stores it as the
        // auth cookie for the forum host. Two calls seed two users, which the statistics test
        // counts.
        stub.seed("{\"users\":[{\"uid\":\"" + uid + "\",\"username\":\"" + username + "\"}]}");
        CookieManager.getInstance().setCookie("http://www.medforum.example/", "auth=" + ForumClientWebApi.signIn(stub, uid));
        FusionField.isLogin = true;
        FusionField.uid = uid;
    }

    /** Board 11 (two types, a sub-forum 111 with one thread) with twelve threads: the 3rd on top, the 5th a digest. */
    private void seedBoards() {
        // Thread i gets tid 100+i and date 1700000000+60i, so 主题12 is newest and 主题4 is tid 104.
        // Thread 3 is on top, 5 is a digest and 7 is type 2, 病例.
        StringBuilder threads = new StringBuilder();
        for (int i = 1; i <= 12; i++) {
            threads.append(i > 1 ? "," : "").append("{\"tid\":\"").append(100 + i).append("\",\"fid\":\"11\",\"title\":\"主题")
                    .append(i).append("\",\"username\":\"王医生\",\"authorId\":\"8\",\"date\":").append(1700000000 + i * 60)
                    .append(i == 3 ? ",\"top\":1" : "").append(i == 5 ? ",\"digest\":1" : "").append(i == 7 ? ",\"typeid\":\"2\"" : "")
                    .append("}");
        }
        // Board 11 sits in group 1 with types 讨论 and 病例, and board 12 sits beside it. Board 111
        // sits under 11 through fup and holds thread 201, which makes thirteen threads in all.
        stub.seed("{\"forum_groups\":[{\"gid\":\"1\",\"name\":\"临床医学\"}],"
                + "\"forums\":[{\"fid\":\"11\",\"gid\":\"1\",\"name\":\"内科\",\"types\":[{\"typeid\":\"1\",\"name\":\"讨论\"},{\"typeid\":\"2\",\"name\":\"病例\"}]},"
                + "{\"fid\":\"12\",\"gid\":\"1\",\"name\":\"外科\"},{\"fid\":\"111\",\"fup\":\"11\",\"name\":\"心内科\"}],"
                + "\"forum_threads\":[" + threads + ",{\"tid\":\"201\",\"fid\":\"111\",\"title\":\"心律失常讨论\",\"date\":1700000000}]}");
    }

    @Test
    public void boardsOpenTheirTabsWithPagedTopAndDigestListsAndAFavouriteIsRecorded() {
        seedBoards();
        signIn("7", "doctor");
        // The hub is built directly, and its boards screen is the embedded activity under
        // TAG_BBSHOME.
        HomeTab hub = Robolectric.buildActivity(HomeTab.class).setup().get();
        BBSHomeActivity home = (BBSHomeActivity) hub.getLocalActivityManager().getActivity(HomeTab.TAG_BBSHOME);
        ExpandableListView groups = (ExpandableListView) home.findViewById(R.id.list);
        ExpandableListAdapter adapter = groups.getExpandableListAdapter();
        Await.until(() -> adapter.getGroupCount() == 1);
        assertEquals("外科", adapter.getChild(0, 1).toString());
        // the star beside 外科 follows the board
        adapter.getChildView(0, 1, false, null, groups).findViewById(R.id.imgview_child_collect).performClick();
        // The favourite is written after the click returns. It is stored for uid 7 as target
        // forum:12.
        Await.until(() -> !stub.where("favorites", "uid", "7").isEmpty());
        assertEquals("forum:12", stub.where("favorites", "uid", "7").get(0).optString("target"));

        // 内科 opens its tabs: all threads ten a page, the next page from the footer
        groups.expandGroup(0);
        // With group 0 expanded, position 0 is the group row and position 1 its first child, 内科.
        groups.performItemClick(null, 1, 0);
        Intent open = nextStarted();
        assertEquals(BBSTabListActivity.class.getName(), open.getComponent().getClassName());
        // The tabs screen is built from the captured Intent, since no started activity is
        // launched.
        BBSTabListActivity tabs = Robolectric.buildActivity(BBSTabListActivity.class, open).setup().get();
        BBSListActivity all = (BBSListActivity) child(tabs, BBSTabListActivity.TAG_THEME);
        ListView list = (ListView) all.findViewById(R.id.listview_bbs_list);
        Await.until(() -> rows(list) == 10);
        assertEquals("主题12", ((PostInfo) list.getAdapter().getItem(0)).subject);
        // Reports items 0 to 8 of 11 visible, then idle. Clicking position 10, the footer after
        // ten rows, loads page two, giving twelve rows.
        all.onScroll(list, 0, 9, 11);
        all.onScrollStateChanged(list, 0);
        list.performItemClick(null, 10, 0);
        Await.until(() -> rows(list) == 12);
        // Page one holds 主题12 down to 主题3, and page two adds 主题2 and 主题1.
        assertEquals("主题1", ((PostInfo) list.getAdapter().getItem(11)).subject);
        // the title lists the board's types: 病例 holds one thread
        all.findViewById(R.id.set_title01).performClick();
        ((ListView) all.findViewById(R.id.title_dialog_listview)).performItemClick(null, 1, 0);
        // Type 2, entry 1 of the title list, holds only thread 7.
        Await.until(() -> rows(list) == 1);
        assertEquals("主题7", ((PostInfo) list.getAdapter().getItem(0)).subject);

        // the top tab, and the sub-forums' tab leading to a sub-forum's own tabs
        tabs.getTabHost().setCurrentTab(1);
        // Thread 3 is the only top thread.
        ListView top = (ListView) child(tabs, BBSTabListActivity.TAG_TOP).findViewById(R.id.listview_bbs_list);
        Await.until(() -> rows(top) == 1);
        assertEquals("主题3", ((PostInfo) top.getAdapter().getItem(0)).subject);
        tabs.getTabHost().setCurrentTab(2);
        BBSTagsActivity subs = (BBSTagsActivity) child(tabs, BBSTabListActivity.TAG_SUB);
        ListView subList = (ListView) subs.findViewById(R.id.listview_bbs_list);
        // Board 111 is the only sub-forum of 11, and it is counted without a wait.
        assertEquals(1, rows(subList));
        subList.performItemClick(null, 0, 0);
        Intent sub = nextStarted();
        assertEquals(BBSSubTabListActivity.class.getName(), sub.getComponent().getClassName());
        BBSSubTabListActivity subTabs = Robolectric.buildActivity(BBSSubTabListActivity.class, sub).setup().get();
        ListView subThreads = (ListView) child(subTabs, BBSSubTabListActivity.TAG_THEME).findViewById(R.id.listview_bbs_list);
        Await.until(() -> rows(subThreads) == 1);
        assertEquals("心律失常讨论", ((PostInfo) subThreads.getAdapter().getItem(0)).subject);

        // the digest list and a group's boards, which nothing in the client opens: started by the host
        Intent digest = new Intent().putExtra("fid", "11").putExtra("name", "内科").putExtra("top", "digest");
        BBSEssenceActivity essence = Robolectric.buildActivity(BBSEssenceActivity.class, digest).setup().get();
        ListView digests = (ListView) essence.findViewById(R.id.listview_bbs_list);
        Await.until(() -> rows(digests) == 1);
        assertEquals("主题5", ((PostInfo) digests.getAdapter().getItem(0)).subject);
        SubForumActivity group = Robolectric.buildActivity(SubForumActivity.class, new Intent().putExtra("gid", "1")).setup().get();
        ListView boards = (ListView) group.findViewById(R.id.listview_bbs_group);
        // Group 1 has boards 11 and 12; 111 has no gid. Position 1 is 外科, so the started Intent
        // carries fid 12.
        Await.until(() -> rows(boards) == 2);
        boards.performItemClick(null, 1, 0);
        assertEquals("12", nextStarted().getStringExtra("fid"));
    }

    @Test
    public void latestThreadsAndPicturesOpenAndAPictureIsSavedToTheCard() throws Exception {
        seedBoards();
        signIn("7", "doctor");
        // Serves a blue 80 by 60 PNG and links it as image 31, attached to a post of thread 104.
        String url = stub.keepFile("xray.png", png(Color.BLUE));
        stub.seed("{\"images\":[{\"id\":\"31\",\"uid\":\"8\",\"url\":\"" + url + "\"}],"
                + "\"forum_posts\":[{\"pid\":\"901\",\"tid\":\"104\",\"floor\":1,\"content\":\"见图\",\"attachments\":[\"31\"]}]}");
        HomeTab hub = Robolectric.buildActivity(HomeTab.class).setup().get();
        ((MyTabHost) hub.findViewById(R.id.tabhost)).getTabWidget().getChildTabViewAt(1).performClick();
        ListView feeds = (ListView) child(hub, HomeTab.TAG_BBSNEWS).findViewById(R.id.listview_bbs_news);

        // 最新主题: the newest threads of the whole forum
        feeds.performItemClick(null, 1, 0);
        PostListActivity latest = Robolectric.buildActivity(PostListActivity.class, nextStarted()).setup().get();
        ListView threads = (ListView) latest.findViewById(R.id.listview_post_list);
        // Thirteen rows: board 11's twelve threads and thread 201, newest first, so 主题12 leads.
        Await.until(() -> rows(threads) == 13);
        assertEquals("主题12", text(threads.getAdapter().getView(0, null, threads), R.id.newsTitle));

        // 最新图片: the newest pictures, one of which is saved to the card
        feeds.performItemClick(null, 5, 0);
        NewPicListActivity pictures = Robolectric.buildActivity(NewPicListActivity.class, nextStarted()).setup().get();
        GridView grid = (GridView) pictures.findViewById(R.id.bbs_newpic_grid);
        // Waits for the grid's one picture and for LogicFace.pics to hold an entry for thread 104.
        Await.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1 && LogicFace.pics != null
                && LogicFace.pics.get("104") != null);
        grid.performItemClick(null, 0, 0);
        PicDetailActivity detail = Robolectric.buildActivity(PicDetailActivity.class, nextStarted()).setup().get();
        // the shown picture is decoded half a second after the gallery settles on it
        MyGallery gallery = (MyGallery) detail.findViewById(R.id.pic_gallery);
        Await.until(() -> gallery.getSelectedView() != null);
        // Real time must pass the half-second delay. Await is then called once with a condition
        // that already holds, before save is tapped.
        Thread.sleep(700);
        Await.until(() -> true);
        detail.findViewById(R.id.pic_down).performClick();
        // The file is named after image id 31 under pictureDownload. Decoding it shows a real
        // picture was written, since setUp makes broken data decode to nothing.
        File saved = new File(Environment.getExternalStorageDirectory(), "pictureDownload/31.jpg");
        assertTrue(saved.length() > 0);
        assertTrue(BitmapFactory.decodeFile(saved.getPath()).getWidth() > 0);
    }

    /** Thread 104 of board 11 with twelve posts by 王医生 (uid 8); the first is long and shows picture 31. */
    private void seedThread(String poll) throws Exception {
        // Post 900 is floor 1 with 800 characters of repeated text ending in 完, long enough to be
        // cut in the list. Posts 902 to 912 are floors 2 to 12, so with ten per page the second
        // page holds floors 11 and 12.
        seedBoards();
        String url = stub.keepFile("ecg.png", png(Color.RED));
        StringBuilder posts = new StringBuilder("{\"pid\":\"900\",\"tid\":\"104\",\"floor\":1,\"authorId\":\"8\",\"username\":\"王医生\","
                + "\"date\":1700000240,\"attachments\":[\"31\"],\"content\":\"" + "心电图提示房颤。".repeat(100) + "完\"}");
        for (int floor = 2; floor <= 12; floor++) {
            posts.append(",{\"pid\":\"").append(900 + floor).append("\",\"tid\":\"104\",\"floor\":").append(floor)
                    .append(",\"authorId\":\"8\",\"username\":\"王医生\",\"date\":1700001000,\"content\":\"回复")
                    .append(floor).append("\"}");
        }
        stub.seed("{\"images\":[{\"id\":\"31\",\"uid\":\"8\",\"url\":\"" + url + "\"}],\"forum_posts\":[" + posts + "]}");
        // The poll JSON is set on thread 104's stored record, so its first post offers a vote.
        if (poll != null) BackendStub.put(stub.find("forum_threads", "tid", "104"), "poll", new JSONObject(poll));
    }

    /** Opens a thread from board 11's list, as a tap on its row does. */
    private BBSContentActivity openThread(String subject) {
        Intent board = new Intent().putExtra("fid", "11").putExtra("name", "内科").putExtra("from", 1);
        BBSTabListActivity tabs = Robolectric.buildActivity(BBSTabListActivity.class, board).setup().get();
        ListView list = (ListView) child(tabs, BBSTabListActivity.TAG_THEME).findViewById(R.id.listview_bbs_list);
        Await.until(() -> rows(list) == 10);
        // Clicks each row whose subject matches, which is one click for unique subjects. Only the
        // first page's ten rows are searched, so the subject must be among 主题12 to 主题3.
        for (int i = 0; i < rows(list); i++) {
            if (subject.equals(((PostInfo) list.getAdapter().getItem(i)).subject)) list.performItemClick(null, i, 0);
        }
        BBSContentActivity thread = Robolectric.buildActivity(BBSContentActivity.class, nextStarted()).setup().get();
        ListView posts = (ListView) thread.findViewById(R.id.listview_bbs_contentlist);
        Await.until(() -> rows(posts) > 0);
        return thread;
    }

    @Test
    public void aThreadShowsItsPagesItsPicturesAndItsLongTextInReadingMode() throws Exception {
        seedThread(null);
        signIn("7", "doctor");
        BBSContentActivity thread = openThread("主题4");
        ListView posts = (ListView) thread.findViewById(R.id.listview_bbs_contentlist);
        // Floors 1 to 10 fill the first page.
        assertEquals(10, rows(posts));
        assertEquals("主题4", ((TextView) thread.findViewById(R.id.textView_bbs_content_title)).getText().toString());

        // the first post's picture, once loaded, opens in the picture viewer
        View first = posts.getAdapter().getView(0, null, posts);
        Gallery gallery = (Gallery) first.findViewById(R.id.gallery);
        Attachment picture = (Attachment) gallery.getAdapter().getItem(0);
        // Waits until the attachment holds its picture data before opening it.
        Await.until(() -> picture.picData != null);
        gallery.performItemClick(null, 0, 0);
        Intent viewer = nextStarted();
        assertEquals(PicDetailActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer's picture is expected in the cache directory, named by its title extra
        // followed by 1.jpg.
        assertTrue(new File(thread.getCacheDir(), viewer.getStringExtra("title") + "1.jpg").length() > 0);

        // its long text is cut, and reading mode shows it whole
        assertTrue(text(first, R.id.textView_bbs_content).endsWith("...(未完全显示)"));
        first.findViewById(R.id.yuedu_moshi).performClick();
        IntoReadModel reading = Robolectric.buildActivity(IntoReadModel.class, nextStarted()).setup().get();
        assertTrue(((TextView) reading.findViewById(R.id.full_text)).getText().toString().endsWith("心电图提示房颤。完"));

        // the next page holds floors 11 and 12
        thread.findViewById(R.id.btn_last_page).performClick();
        Await.until(() -> rows(posts) == 2);
        // Row 0 of page two is floor 11.
        assertEquals("11#", text(posts.getAdapter().getView(0, null, posts), R.id.textview_floor));

        // a picture handed to the preview screen, which nothing in the client opens: started by the host
        ImageActivity preview = Robolectric.buildActivity(ImageActivity.class,
                new Intent().putExtra("data", png(Color.GREEN))).setup().get();
        assertNotNull(((ImageView) preview.findViewById(R.id.bbs_image_content)).getDrawable());
    }

    @Test
    public void aVoteCountsOnceFlowersAreSentOnceAndTheThreadIsFollowed() throws Exception {
        // A single-choice poll with two options.
        seedThread("{\"multiple\":0,\"options\":[\"阿司匹林\",\"氯吡格雷\"]}");
        signIn("7", "doctor");
        BBSContentActivity thread = openThread("主题4");
        ListView posts = (ListView) thread.findViewById(R.id.listview_bbs_contentlist);

        // a vote for the second option, then the results
        Button vote = (Button) posts.getAdapter().getView(0, null, posts).findViewById(R.id.vote);
        assertEquals("投票", vote.getText().toString());
        vote.performClick();
        Dialog ballot = ShadowDialog.getLatestDialog();
        ListView options = (ListView) ballot.findViewById(R.id.votelist);
        // Checks the radio button in row 1, the second option. The stub stores it as "[2]",
        // counting from one.
        find(options.getAdapter().getView(1, null, options), RadioButton.class).setChecked(true);
        ballot.findViewById(R.id.button_toupiao).performClick();
        // Once the vote is sent, the results dialog follows the ballot.
        Await.until(() -> ShadowDialog.getLatestDialog() instanceof MyDialogVoteShow);
        assertEquals("[2]", stub.where("forum_votes", "uid", "7").get(0).optString("options"));
        // opened again, the thread shows only the results: the vote was counted once
        BBSContentActivity again = openThread("主题4");
        ListView reopened = (ListView) again.findViewById(R.id.listview_bbs_contentlist);
        Button results = (Button) reopened.getAdapter().getView(0, null, reopened).findViewById(R.id.vote);
        assertEquals("查看结果", results.getText().toString());
        results.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof MyDialogVoteShow);
        // The reopened thread offers only results, and the stub still holds a single vote.
        assertEquals(1, stub.records("forum_votes").size());

        // two flowers for the first post, and a second sending refused
        for (String expected : new String[] {"送花成功", "不能重复送花"}) {
            // Each pass opens the first post's menu and picks grid entry 4, then item 1 of the
            // dialog that follows, and waits for the toast. The first pass is expected to succeed
            // and the second to be refused.
            posts.getAdapter().getView(0, null, posts).findViewById(R.id.imagebutton_i).performClick();
            ((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridview)).performItemClick(null, 4, 4);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
            Await.until(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
        }
        // One record for uid 7 holding 2 flowers; the refused second sending adds no record.
        assertEquals(2, stub.where("forum_flowers", "uid", "7").get(0).optInt("flowers"));
        assertEquals(1, stub.records("forum_flowers").size());

        // the star follows the thread
        thread.findViewById(R.id.btn_star_oprate).performClick();
        // Followed threads are stored as target thread:104, here for uid 7.
        Await.until(() -> !stub.where("favorites", "target", "thread:104").isEmpty());
        assertEquals("7", stub.where("favorites", "target", "thread:104").get(0).optString("uid"));
    }

    @Test
    public void aThreadWithAPhotoIsPostedUnlessItHasNoTitleAndThenListsFirst() throws Exception {
        seedBoards();
        signIn("7", "doctor");
        Intent board = new Intent().putExtra("fid", "11").putExtra("name", "内科").putExtra("from", 1);
        BBSTabListActivity tabs = Robolectric.buildActivity(BBSTabListActivity.class, board).setup().get();
        ListView list = (ListView) child(tabs, BBSTabListActivity.TAG_THEME).findViewById(R.id.listview_bbs_list);
        Await.until(() -> rows(list) == 10);
        // title_action on the board's tabs opens the new-thread form.
        tabs.findViewById(R.id.title_action).performClick();
        BBSPostActivity post = Robolectric.buildActivity(BBSPostActivity.class, nextStarted()).setup().get();
        ((Spinner) post.findViewById(R.id.sp)).setSelection(1);
        Await.until(() -> true);

        // a photo picked from the gallery is uploaded at once
        byte[] photo = png(Color.YELLOW);
        // Fakes the gallery pick. The resolver returns the PNG for this Uri and a cursor whose
        // first row gives id, path, size and display name, in that column order.
        Uri picked = Uri.parse("content://gallery.example/images/5");
        shadowOf(post.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(photo));
        shadowOf(post.getContentResolver()).setCursor(picked, new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public String getString(int column) {
                return new String[] {"5", "/sdcard/DCIM/5.png", String.valueOf(photo.length), "5.png"}[column];
            }
        });
        // Tapping the photo asks for a result. Answering with the Uri starts the upload, and 提交成功
        // marks it stored as an image of uid 7.
        post.findViewById(R.id.imageView_photo).performClick();
        shadowOf(post).receiveResult(nextStartedForResult(post), Activity.RESULT_OK, new Intent().setData(picked));
        Await.until(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        String aid = stub.where("images", "uid", "7").get(0).optString("id");

        // without a title nothing is sent
        ((EditText) post.findViewById(R.id.editText_post_infocontent)).setText("患者男，65岁，胸闷三天，心电图如图。");
        post.findViewById(R.id.btn_finish).performClick();
        // Without a title only an alert appears, and no thread is written.
        assertEquals("请输入标题", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ((EditText) post.findViewById(R.id.editText_post_infotitle)).setText("房颤一例");
        post.findViewById(R.id.btn_finish).performClick();
        Await.until(post::isFinishing);
        JSONObject thread = stub.find("forum_threads", "title", "房颤一例");
        // The thread carries type 2 from the spinner. Its first post starts with the #分享图片# tag
        // and lists the uploaded image's id as its one attachment.
        assertEquals("2", thread.optString("typeid"));
        JSONObject text = stub.find("forum_posts", "tid", thread.optString("tid"));
        assertTrue(text.optString("content").startsWith("#分享图片#患者男，65岁"));
        assertEquals("[\"" + aid + "\"]", text.optString("attachments"));
        // the board's list is told to refresh and shows the new thread first
        Await.until(() -> rows(list) == 10 && "房颤一例".equals(((PostInfo) list.getAdapter().getItem(0)).subject));
    }

    @Test
    public void aReplyToAFloorIsRefusedEmptyThenPostedAndShownInTheThreadAndAQuoteHoldsItsQuote() throws Exception {
        seedThread(null);
        signIn("7", "doctor");
        // Built again from the opened thread's Intent, so the test holds a controller it can pause
        // and resume later.
        ActivityController<BBSContentActivity> opened = Robolectric.buildActivity(BBSContentActivity.class,
                openThread("主题4").getIntent()).setup();
        ListView posts = (ListView) opened.get().findViewById(R.id.listview_bbs_contentlist);
        Await.until(() -> rows(posts) == 10);
        BBSReplayPostActivity reply = floorMenu(posts, 0);
        EditText content = (EditText) reply.findViewById(R.id.editText_post_infocontent);
        // Replying on floor 2 prefills a reference to 2# and its author.
        assertTrue(content.getText().toString().contains("2#[/url] [i]王医生[/i]"));

        content.setText("  ");
        reply.findViewById(R.id.btn_finish).performClick();
        // Content of only spaces is refused like empty content.
        assertEquals("内容不能为空", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        content.setText("同意，建议抗凝。");
        reply.findViewById(R.id.btn_finish).performClick();
        Await.until(reply::isFinishing);
        // Floors 1 to 12 exist, so the reply is floor 13, pointing at floor 2's post 902.
        JSONObject posted = stub.find("forum_posts", "floor", "13");
        assertEquals("902", posted.optString("replyto"));

        // 引用 opens the form with the floor's quote, posted with what the user adds
        BBSReplayPostActivity quote = floorMenu(posts, 1);
        EditText quoted = (EditText) quote.findViewById(R.id.editText_post_infocontent);
        assertTrue(quoted.getText().toString().startsWith("[quote]"));
        quoted.append("附议。");
        quote.findViewById(R.id.btn_finish).performClick();
        Await.until(quote::isFinishing);
        // The quote becomes floor 14, and the appended text follows the closing quote tag.
        String stored = stub.find("forum_posts", "floor", "14").optString("content");
        assertTrue(stored.startsWith("[quote]") && stored.contains("[/quote]附议。"));

        // back in the thread, its last page holds the reply
        opened.pause().resume();
        Await.until(() -> rows(posts) == 10);
        opened.get().findViewById(R.id.btn_last_page).performClick();
        // Page two now holds floors 11 to 14, so row 2 is floor 13, the reply.
        Await.until(() -> rows(posts) == 4);
        assertTrue(text(posts.getAdapter().getView(2, null, posts), R.id.textView_bbs_content).contains("同意，建议抗凝。"));
    }

    /** Taps an entry of the second floor's menu (0 回复, 1 引用) and opens the reply form it starts. */
    private BBSReplayPostActivity floorMenu(ListView posts, int entry) {
        posts.getAdapter().getView(1, null, posts).findViewById(R.id.imagebutton_i).performClick();
        ((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridview)).performItemClick(null, entry, entry);
        return Robolectric.buildActivity(BBSReplayPostActivity.class, nextStarted()).setup().get();
    }

    /** Taps an entry of the forum screen's "I" list: 0 my attention, 2 search, 3 online users. */
    private Intent fromTheIList(int entry) {
        HomeTab hub = Robolectric.buildActivity(HomeTab.class).setup().get();
        hub.findViewById(R.id.btn_i_oprate_luntan).performClick();
        ((ListView) hub.findViewById(R.id.i_dialog_listview)).performItemClick(null, entry, 0);
        return nextStarted();
    }

    @Test
    public void myAttentionListsTheFollowedBoardsAndThreads() {
        seedBoards();
        signIn("7", "doctor");
        // Uid 8's favourite must not appear: each list shows only uid 7's single board or thread.
        stub.seed("{\"favorites\":[{\"uid\":\"7\",\"target\":\"forum:11\"},{\"uid\":\"7\",\"target\":\"thread:104\"},"
                + "{\"uid\":\"8\",\"target\":\"forum:12\"}]}");
        AttentionTabActivity attention = Robolectric.buildActivity(AttentionTabActivity.class, fromTheIList(0)).setup().get();
        ListView boards = (ListView) child(attention, AttentionTabActivity.TAG_THEME).findViewById(R.id.bbs_attention_group);
        Await.until(() -> rows(boards) == 1);
        // With a header view, the list's adapter puts the header at position 0, so getView(1) is
        // the single followed board.
        assertEquals("内科", text(boards.getAdapter().getView(1, null, boards), R.id.textview_news_content));
        attention.getTabHost().setCurrentTab(1);
        ListView threads = (ListView) child(attention, AttentionTabActivity.TAG_TOP).findViewById(R.id.bbs_attention_group);
        Await.until(() -> rows(threads) == 1);
        assertEquals("主题4", text(threads.getAdapter().getView(1, null, threads), R.id.newsTitle));
        threads.performItemClick(null, 1, 0);
        Intent open = nextStarted();
        assertEquals(BBSContentActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("104", open.getStringExtra("tid"));
    }

    @Test
    public void aSearchByTitleListsTheMatchingThreadsNewestFirst() {
        seedBoards();
        SearchTabActivity search = Robolectric.buildActivity(SearchTabActivity.class, fromTheIList(2)).setup().get();
        EditText word = (EditText) search.findViewById(R.id.textView_search);
        word.requestFocus();
        ((ShadowActivity) Shadow.extract(search)).setCurrentFocus(word); // Robolectric reports the focused view only when told
        word.setText("主题1");
        search.findViewById(R.id.button_search).performClick();
        ListView hits = (ListView) child(search, SearchTabActivity.TAG_THEME).findViewById(R.id.listview_search_list);
        // 主题1 matches 主题1, 主题10, 主题11 and 主题12. That gives four hits, newest first, so 主题12 is at
        // index 0 and 主题1 at index 3.
        Await.until(() -> rows(hits) == 4);
        assertEquals("主题12", ((PostInfo) hits.getAdapter().getItem(0)).subject);
        assertEquals("主题1", ((PostInfo) hits.getAdapter().getItem(3)).subject);
        assertEquals("主题12", text(hits.getAdapter().getView(0, null, hits), R.id.newsTitle));
    }

    @Test
    public void statisticsCountTheForumAndTheOnlineListShowsWhoIsSignedIn() throws Exception {
        seedThread(null);
        signIn("7", "doctor");
        // Two sign-ins seed two users; the second leaves uid 8 as FusionField's user.
        signIn("8", "王医生");
        Menu menu = new RoboMenu(RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(HomeTab.class).setup().get().onCreateOptionsMenu(menu);
        ((RoboMenuItem) menu.findItem(R.id.blog_statistics_but)).click();
        StatisticsActivity stats = Robolectric.buildActivity(StatisticsActivity.class, nextStarted()).setup().get();
        ListView counts = (ListView) stats.findViewById(R.id.statistics_list);
        Await.until(() -> rows(counts) == 3);
        Map<String, String> shown = new HashMap<>();
        for (int i = 0; i < 3; i++) {
            View row = counts.getAdapter().getView(i, null, counts);
            shown.put(text(row, R.id.listLabel), text(row, R.id.listaccount));
        }
        // Members are the 2 seeded users. Threads are board 11's twelve plus thread 201, 13 in
        // all. Posts are thread 104's 12 floors.
        assertEquals(Map.of("会员数", "2", "主题数", "13", "帖子数", "12"), shown);

        OnlineUserActivity online = Robolectric.buildActivity(OnlineUserActivity.class, fromTheIList(3)).setup().get();
        ListView users = (ListView) online.findViewById(R.id.android_sublistView);
        Await.until(() -> rows(users) == 2);
        // Both seeded users are listed, and item 1 is 王医生.
        assertEquals("王医生", ((UserInfo) users.getAdapter().getItem(1)).userName);
    }

    private static Intent nextStartedForResult(Activity activity) {
        // Fails the test when the activity started nothing for a result.
        Intent next = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertNotNull(next);
        return next;
    }

    /** The first view of a class in a view's tree. */
    private static <T extends View> T find(View view, Class<T> type) {
        // Depth first: the view itself, then each child's subtree in order; null when nothing
        // matches.
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    private static byte[] png(int color) {
        // An 80 by 60 bitmap of one colour, encoded as PNG; the quality argument does not change a
        // PNG.
        Bitmap bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static Intent nextStarted() {
        // Takes and removes the next Intent started on the application, so repeated calls step
        // through launches in order; fails when none is left.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    private static Activity child(ActivityGroup host, String tag) {
        // Embedded tab activities are reached only by tag through the host's LocalActivityManager.
        // The tag is the failure message when one is absent.
        Activity activity = host.getLocalActivityManager().getActivity(tag);
        assertNotNull(tag, activity);
        return activity;
    }

    /** The list's rows less its header and footer views. */
    private static int rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // Gives 0 before the adapter is set, so waits can poll it from the start.
        return adapter == null ? 0 : adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
