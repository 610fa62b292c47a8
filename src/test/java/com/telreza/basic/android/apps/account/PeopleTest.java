/*
 * Checks the follow list, the fans list, recommended doctors and a doctor's own page against a
 * BackendStub seeded with four users and two follows, logged in as 101. The friends list shows
 * whom 101 follows and the fans list who follows 101. The recommended list shows other users 101
 * does not follow, and following from one list changes what the others show. The second test
 * reaches a doctor's page through a reply author's avatar in a case. It pages that doctor's 21
 * threads, toggles the follow, opens the profile details, and returns to the page through a thread
 * author's avatar. The helpers read adapters by item type, so rows of other types are skipped.
 */
package com.telreza.basic.android.apps.account;

import static com.telreza.basic.android.HomeTabs.logIn;
import static com.telreza.basic.android.HomeTabs.next;
import static com.telreza.basic.android.HomeTabs.open;
import static com.telreza.basic.android.HomeTabs.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telreza.basic.android.Await;
import com.telreza.basic.android.R;
import com.telreza.basic.android.apps.account.activity.MoreDoctorListActivity;
import com.telreza.basic.android.apps.account.activity.OtherPersonalCenterActivity;
import com.telreza.basic.android.apps.account.activity.PersonalOtherDetailPageActivity;
import com.telreza.basic.android.apps.account.activity.UserFriendListActivity;
import com.telreza.basic.android.apps.account.bean.CommonDoctorBean;
import com.telreza.basic.android.apps.account.bean.ThreadBean;
import com.telreza.basic.android.apps.bingli.activity.BingLiActivity;
import com.telreza.basic.android.apps.bingli.activity.CaseDetailActivity;
import com.telreza.basic.android.apps.bingli.bean.CaseItem;
import com.telreza.basic.android.apps.luntan.activity.LuntanDetailActivity;
import com.telreza.basic.android.common.UserSession;
import com.telreza.basic.android.view.pulltorefresh.PullToRefreshListView;
import com.telreza.stub.BackendStub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Whom the user follows, the fans, the recommended doctors and a doctor's page, from the apps tab, a case and a thread. */
@RunWith(RobolectricTestRunner.class)
public class PeopleTest {

    private BackendStub stub;

    @Before
    public void setUp() {
        stub = BackendStub.startForTests();
        // 101 follows 102 and 103 follows 101, so 101's friends list starts with 102 alone, its
        // fans list with 103 alone, and 104 is linked to nobody.
        stub.seed("{\"users\":[{\"uid\":\"101\",\"showname\":\"王医生\"},"
                + "{\"uid\":\"102\",\"showname\":\"李医生\",\"hospital\":\"协和医院\",\"office\":\"心内科\",\"profession\":\"主任医师\","
                + "\"signature\":\"仁心仁术\",\"good_at\":\"冠心病\",\"introduction\":\"从医二十年\",\"head_pic\":\"http://img.example/102.png\"},"
                + "{\"uid\":\"103\",\"showname\":\"张医生\"},{\"uid\":\"104\",\"showname\":\"赵医生\"}],"
                + "\"follows\":[{\"uid\":\"101\",\"fid\":\"102\"},{\"uid\":\"103\",\"fid\":\"101\"}]}");
        logIn("101");
    }

    @After
    public void tearDown() {
        UserSession.userInfo = null;
        UserSession.loggedIn = false;
        stub.stop();
    }

    private static ListView list(Activity screen) {
        // The pull-to-refresh view wraps the real ListView, whose adapter the helpers read.
        return ((PullToRefreshListView) screen.findViewById(R.id.activity_friend_list_layout_lv)).getContentView();
    }

    /** The names a doctor list shows, once its answer has come. */
    private static List<String> names(ListView list, int count) {
        // Waits until the adapter holds exactly count doctor rows, so a list that is still loading
        // keeps the wait going.
        Await.until(() -> doctors(list.getAdapter()).size() == count);
        List<String> names = new ArrayList<>();
        for (CommonDoctorBean doctor : doctors(list.getAdapter())) names.add(doctor.showname);
        return names;
    }

    private static List<CommonDoctorBean> doctors(ListAdapter adapter) {
        List<CommonDoctorBean> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof CommonDoctorBean) out.add((CommonDoctorBean) adapter.getItem(i));
        }
        return out;
    }

    /** The follow button of the row of the doctor named name. */
    private static Button followButton(ListView list, String name) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof CommonDoctorBean && name.equals(((CommonDoctorBean) adapter.getItem(i)).showname)) {
                // Each lookup builds a fresh row view, so a button read before a change does not
                // show the new state; the tests look the button up again after each click.
                return adapter.getView(i, null, list).findViewById(R.id.adapter_doctor_list_item_btn_attention);
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /**
     * Returns the stub's follow record from uid to fid, or null when uid does not follow fid.
     */
    private JSONObject follow(String uid, String fid) {
        for (JSONObject f : stub.where("follows", "uid", uid)) {
            if (fid.equals(f.optString("fid"))) return f;
        }
        return null;
    }

    @Test
    public void theFriendsEntriesListFollowsFansAndRecommendedDoctorsAndFollowingChangesTheLists() {
        UserFriendListActivity friends = tap(open("TabYingYong"), R.id.activity_yingyong_top_iv_yy, UserFriendListActivity.class);
        assertEquals("我的医友", friends.titleText.getText().toString());
        assertEquals(Arrays.asList("李医生"), names(list(friends), 1));

        MoreDoctorListActivity more = tap(friends, R.id.activity_friend_list_layout_tv_more_doctor, MoreDoctorListActivity.class);
        // 103 and 104 are the users other than 101 that it does not follow.
        assertEquals(Arrays.asList("张医生", "赵医生"), names(list(more), 2));
        followButton(list(more), "赵医生").performClick();
        // Once the stub records 101 following 104, the recommended list drops 104 and a reopened
        // friends list shows it after 102.
        Await.until(() -> follow("101", "104") != null);
        assertEquals(Arrays.asList("张医生"), names(list(more), 1));
        friends = tap(open("TabYingYong"), R.id.activity_yingyong_top_iv_yy, UserFriendListActivity.class);
        assertEquals(Arrays.asList("李医生", "赵医生"), names(list(friends), 2));

        UserFriendListActivity fans = tap(open("TabYingYong"), R.id.activity_yingyong_top_iv_fs, UserFriendListActivity.class);
        assertEquals("我的粉丝", fans.titleText.getText().toString());
        // 103 is the only fan, and 101 does not follow 103 yet, so its button offers to follow.
        assertEquals(Arrays.asList("张医生"), names(list(fans), 1));
        Button follow = followButton(list(fans), "张医生");
        assertEquals("关注", follow.getText().toString());
        follow.performClick();
        // The label flips once the stub records the follow; tapping again unfollows with a toast
        // and removes the record.
        Await.until(() -> "已关注".equals(followButton(list(fans), "张医生").getText().toString()));
        assertNotNull(follow("101", "103"));
        followButton(list(fans), "张医生").performClick();
        Await.until(() -> "关注".equals(followButton(list(fans), "张医生").getText().toString()));
        assertEquals("取消关注成功", ShadowToast.getTextOfLatestToast());
        assertNull(follow("101", "103"));
    }

    @Test
    public void aDoctorsPageFromACaseShowsTheProfileAndPagedThreadsFollowsAndOpensTheDetailsAndAThreadWhoseAuthorLeadsBack() {
        StringBuilder threads = new StringBuilder();
        // Thread i has tid i and a date that grows with i, so tid 21 is the newest; a first page
        // of 20 leaves tid 1, the oldest, for the next page.
        for (int i = 1; i <= 21; i++) {
            threads.append(i > 1 ? "," : "").append("{\"tid\":\"").append(i).append("\",\"fid\":\"5\",\"title\":\"病例讨论").append(i)
                    .append("\",\"authorId\":\"102\",\"username\":\"李医生\",\"date\":").append(1700000000 + i).append('}');
        }
        // Thread 21 gets one post by 102, and case 5 gets one reply by 102.
        stub.seed("{\"forum_threads\":[" + threads + "],\"forum_posts\":[{\"pid\":\"31\",\"tid\":\"21\",\"floor\":1,"
                + "\"authorId\":\"102\",\"username\":\"李医生\",\"content\":\"降压药如何选择\",\"date\":1700000021}],"
                + "\"cases\":[{\"id\":\"5\",\"dept\":\"1\",\"uid\":\"103\",\"userName\":\"张医生\",\"title\":\"高血压一例\","
                + "\"content\":\"血压偏高\",\"date\":1700000000}],\"case_replies\":[{\"id\":\"7\",\"cid\":\"5\",\"uid\":\"102\","
                + "\"userName\":\"李医生\",\"content\":\"先查肾功能\",\"floor\":2}]}");
        ListView caseList = ((BingLiActivity) open("TabBingLi")).refreshListView.getContentView();
        Await.until(() -> caseList.getAdapter() != null && caseList.getAdapter().getCount() > 0
                && caseList.getAdapter().getItem(0) instanceof CaseItem);
        caseList.performItemClick(null, 0, 0);
        CaseDetailActivity detail = next(CaseDetailActivity.class);
        // The case detail is used only after its replies list holds two entries.
        Await.until(() -> detail.replies.size() == 2);
        ListView floors = detail.findViewById(R.id.activity_common_list_page_layout_lv);
        // The row at position 1 belongs to 102, so tapping its avatar opens the page with fid 102.
        floors.getAdapter().getView(1, null, floors).findViewById(R.id.adapter_common_luntan_page_detail_header_iv).performClick();
        OtherPersonalCenterActivity page = next(OtherPersonalCenterActivity.class);
        assertEquals("102", page.getIntent().getStringExtra("fid"));

        ListView list = ((PullToRefreshListView) page.findViewById(R.id.activity_personal_page_layout_listview)).getContentView();
        // The first page holds 20 threads, newest first.
        Await.until(() -> threads(list).size() == 20);
        // Row 0 is the profile header, not a thread.
        View header = list.getAdapter().getView(0, null, list);
        assertEquals("李医生", text(header, R.id.activity_personal_center_head_username));
        // Profession and office are joined with two spaces; the fans count is 1 because only 101
        // follows 102.
        assertEquals("主任医师  心内科", text(header, R.id.activity_personal_center_head_useroffice));
        assertEquals("个性签名 : 仁心仁术", text(header, R.id.activity_personal_center_head_sign));
        assertEquals("TA的粉丝（1）", text(header, R.id.activity_personal_center_head_doc_fensi_num));
        assertEquals("21", threads(list).get(0));
        // Reporting all 22 rows visible from the top and then going idle asks for the next page,
        // which appends tid 1 last.
        page.onScroll(list, 0, 22, 22);
        page.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Await.until(() -> threads(list).size() == 21);
        assertEquals("1", threads(list).get(20));

        // 101 already follows 102, so the first tap unfollows and the second follows again, each
        // confirmed by its toast and the stub record.
        header.findViewById(R.id.activity_personal_center_head_attention).performClick();
        Await.until(() -> "取消关注成功".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(follow("101", "102"));
        header.findViewById(R.id.activity_personal_center_head_attention).performClick();
        Await.until(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(follow("101", "102"));

        // Earlier starts are cleared so next returns the detail page opened by the avatar tap.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        header.findViewById(R.id.activity_personal_center_head_img).performClick();
        View details = next(PersonalOtherDetailPageActivity.class).getWindow().getDecorView();
        // On the details page, name and office are joined with one space.
        assertEquals("李医生 心内科", text(details, R.id.activity_other_personal_page_layout_name));
        assertEquals("冠心病", text(details, R.id.activity_other_personal_page_layout_goodat));
        assertEquals("从医二十年", text(details, R.id.activity_other_personal_page_layout_infor));

        // Position 1 is the first thread row after the header, tid 21.
        list.performItemClick(null, 1, 1);
        LuntanDetailActivity thread = next(LuntanDetailActivity.class);
        assertEquals("21", thread.getIntent().getStringExtra("tid"));
        // The thread's single post is by 102, and its avatar leads back to 102's page.
        Await.until(() -> thread.postAdapter.getCount() == 1);
        thread.postAdapter.getView(0, null, null).findViewById(R.id.adapter_common_luntan_page_detail_header_iv).performClick();
        assertEquals("102", next(OtherPersonalCenterActivity.class).getIntent().getStringExtra("fid"));
    }

    /** The tids of the threads a doctor's page lists. */
    private static List<String> threads(ListView list) {
        List<String> tids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Only ThreadBean items count, so the header row is left out.
            if (list.getAdapter().getItem(i) instanceof ThreadBean) tids.add(((ThreadBean) list.getAdapter().getItem(i)).tid);
        }
        return tids;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
