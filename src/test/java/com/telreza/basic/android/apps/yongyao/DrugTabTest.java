/*
 * Drives the home screen's drugs tab end to end under Robolectric. Helper methods write small data
 * sets through DrugScreensTest.dataSet; each array names a table and then gives column and value
 * pairs. The tests open the tab through HomeTabs, click through sort lists, index lists and detail
 * screens, and check the Intents each screen starts. A BackendStub made for each test serves a
 * data set file and keeps feedback records. tearDown deletes the four data set files and clears
 * the static UserSession login, so each test starts with no data and no user.
 */
package com.telreza.basic.android.apps.yongyao;

import static com.telreza.basic.android.HomeTabs.logIn;
import static com.telreza.basic.android.HomeTabs.next;
import static com.telreza.basic.android.HomeTabs.started;
import static com.telreza.basic.android.apps.yongyao.DrugScreensTest.dataSet;
import static com.telreza.basic.android.apps.yongyao.DrugScreensTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telreza.basic.android.Await;
import com.telreza.basic.android.HomeTabs;
import com.telreza.basic.android.R;
import com.telreza.basic.android.activity.CommonHintActivity;
import com.telreza.basic.android.apps.account.activity.UserLoginActivity;
import com.telreza.basic.android.apps.download.activity.DataSetDownloadActivity;
import com.telreza.basic.android.apps.download.adapter.DownloadItemAdapter;
import com.telreza.basic.android.apps.yingyong.db.FavoriteManager;
import com.telreza.basic.android.apps.yongyao.activity.ComponentInteractActivity;
import com.telreza.basic.android.apps.yongyao.activity.MedicateCompanyDetailActivity;
import com.telreza.basic.android.apps.yongyao.activity.MedicateDebugActivity;
import com.telreza.basic.android.apps.yongyao.activity.MedicateDetailActivity;
import com.telreza.basic.android.apps.yongyao.activity.MedicateDrugDetailActivity;
import com.telreza.basic.android.apps.yongyao.activity.MedicateFavoriteActivity;
import com.telreza.basic.android.apps.yongyao.activity.MedicateFavoriteListActivity;
import com.telreza.basic.android.apps.yongyao.activity.MedicateGuideDetailActivity;
import com.telreza.basic.android.apps.yongyao.activity.MedicateGuideListActivity;
import com.telreza.basic.android.apps.yongyao.activity.MedicateIndexListActivity;
import com.telreza.basic.android.apps.yongyao.activity.MedicateSortTabActivity;
import com.telreza.basic.android.apps.yongyao.activity.PeiwuDetailActivity;
import com.telreza.basic.android.apps.yongyao.activity.PeiwujinjiActivity;
import com.telreza.basic.android.apps.yongyao.activity.YongYaoActivity;
import com.telreza.basic.android.apps.yongyao.bean.DrugDetailItem;
import com.telreza.basic.android.apps.yongyao.bean.DrugInfoBean;
import com.telreza.basic.android.apps.yongyao.bean.FavoriteListItem;
import com.telreza.basic.android.apps.yongyao.db.DataSets;
import com.telreza.basic.android.common.UserSession;
import com.telreza.basic.android.core.AppConfig;
import com.telreza.basic.android.util.AppUtils;
import com.telreza.stub.BackendStub;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The drugs tab's jobs, from the home screen's tab over data sets put in place as a finished download leaves them. */
@RunWith(RobolectricTestRunner.class)
public class DrugTabTest {
    /**
     * Made again for each test, because JUnit builds a new instance per test method. It serves the
     * downloadable set and keeps the feedback records that tests read back, and tearDown stops it.
     */
    private final BackendStub stub = BackendStub.startForTests();

    @After
    public void tearDown() {
        // Deletes each set the helpers can write, at the same index -1 path they are written to.
        // Without this, a set left by one test would be found by the next, and the no-data-set
        // test would not reach the hint screen.
        for (int type : new int[] {DataSets.WESTERN, DataSets.CHINESE, DataSets.GUIDES, DataSets.PEIWU}) {
            new File(AppUtils.getDbPath(type, -1)).delete();
        }
        // UserSession is static, so a login from logIn would otherwise carry into the next test,
        // where the report screen is expected to send the user to UserLoginActivity first.
        UserSession.userInfo = null;
        UserSession.loggedIn = false;
        stub.stop();
    }

    /**
     * Medicine 11 sits in sort s1, whose sort_type is the caller's, while medicine 12 names sort
     * s2, which has no row, so listing s1 shows 百服宁 alone. Both belong to company c1, so the
     * maker's screen lists two drugs. The medicine_fts rows hold the names that search matches,
     * and the interact row is keyed on 百服宁's component.
     */
    private static void drugs(int type, String sortType) {
        dataSet(type, DataSets.DRUG_SCHEMA,
                new String[] {"sort", "_id", "s1", "sort_type", sortType, "name", "解热镇痛药"},
                new String[] {"medicine", "id", "11", "sort_id", "s1", "letter", "BFN", "itemname", "百服宁",
                        "truename", "对乙酰氨基酚片", "component", "对乙酰氨基酚", "composition", "每片含对乙酰氨基酚0.5克",
                        "usage", "一次1片", "company", "华北制药", "company_id", "c1"},
                new String[] {"medicine", "id", "12", "sort_id", "s2", "letter", "BLF", "itemname", "布洛芬缓释胶囊",
                        "company", "华北制药", "company_id", "c1"},
                new String[] {"medicine_fts", "id", "11", "itemname", "百服宁", "letter", "BFN", "tableName", "medicine"},
                new String[] {"medicine_fts", "id", "12", "itemname", "布洛芬缓释胶囊", "letter", "BLF", "tableName", "medicine"},
                new String[] {"company", "id", "c1", "company", "华北制药", "telephone", "0311-1234567", "introduction", "大型制药企业"},
                new String[] {"interact", "component", "对乙酰氨基酚", "other", "华法林", "content", "增强抗凝作用"});
    }

    /**
     * One category, 1, holding guide g7; its title is what the guide search matches and its
     * content is what the guide detail shows.
     */
    private static void guides() {
        dataSet(DataSets.GUIDES, DataSets.GUIDE_SCHEMA,
                new String[] {"category", "_id", "1", "name", "心血管"},
                new String[] {"guide", "id", "g7", "category_id", "1", "letter", "GXY", "title", "高血压用药指南",
                        "authors", "王医生", "content", "首选长效降压药。"});
    }

    /**
     * Sort 1 holds medicine m5, which has one peiwu entry; its title and content are what the
     * expandable list's first child is expected to show.
     */
    private static void peiwu() {
        dataSet(DataSets.PEIWU, DataSets.PEIWU_SCHEMA,
                new String[] {"sort", "_id", "1", "Title", "抗生素"},
                new String[] {"medicine", "_id", "m5", "sort_id", "1", "letter", "QMS", "Title", "青霉素钠"},
                new String[] {"peiwu", "medicine_id", "m5", "kind", "1", "title", "氨茶碱", "content", "混合后效价降低"});
    }

    /**
     * Opens the home screen's tab by its tag; the cast holds only if that tab's activity is
     * YongYaoActivity.
     */
    private static YongYaoActivity drugsTab() {
        return (YongYaoActivity) HomeTabs.open("TabYongYao");
    }

    /**
     * Waits for an adapter and at least one row beyond header and footer, so callers can click
     * position 0 without racing the screen's loading.
     */
    private static ListView loaded(Activity screen, int id) {
        ListView list = screen.findViewById(id);
        Await.until(() -> list.getAdapter() != null && rows(list) > 0);
        return list;
    }

    /** The list's rows, less its header and footer. */
    private static int rows(ListView list) {
        // For example, 12 items with one footer give 11. With no adapter set, getCount is 0, so
        // callers such as loaded wait for the adapter first.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The drugs tab -> this entry's list of sorts -> the first sort -> its first item, opened in this detail screen. */
    private static <T extends Activity> T firstOf(int entry, Class<? extends Activity> sorts, Class<T> detail) {
        // The same two list ids serve every entry, so the guides and incompatibility tests reuse
        // this path with their own sort and detail classes. It returns without waiting for the
        // detail to load, which callers do themselves.
        drugsTab().findViewById(entry).performClick();
        loaded(next(sorts), R.id.activity_guide_sort_lv).performItemClick(null, 0, 0);
        loaded(next(MedicateIndexListActivity.class), R.id.activity_index_slider_list_lv).performItemClick(null, 0, 0);
        return next(detail);
    }

    /** The drugs tab -> western drugs -> the category -> 百服宁. */
    private static MedicateDetailActivity westernDrug() {
        drugsTab().findViewById(R.id.activity_tab_medicate_layout_western).performClick();
        MedicateSortTabActivity sorts = next(MedicateSortTabActivity.class);
        // Runs the work the sort screen posted to the main looper while starting, before its sort
        // list is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        loaded(sorts, R.id.activity_guide_sort_lv).performItemClick(null, 0, 0);
        ListView drugs = loaded(next(MedicateIndexListActivity.class), R.id.activity_index_slider_list_lv);
        // One row, because only medicine 11 belongs to sort s1.
        assertEquals(1, drugs.getCount());
        drugs.performItemClick(null, 0, 0);
        MedicateDetailActivity detail = next(MedicateDetailActivity.class);
        // Waiting for the title bar's right button to show lets callers read the detail and press
        // that button, which the favourite and report tests do.
        Await.until(() -> detail.rightButton.getVisibility() == View.VISIBLE);
        return detail;
    }

    @Test
    public void withoutTheDataSetEachEntryOffersTheDownloadCentre() {
        // tearDown has removed every set, so each of the four entries, and the search button, is
        // expected to open the hint screen instead of a list.
        YongYaoActivity tab = drugsTab();
        int[] entries = {R.id.activity_tab_medicate_layout_western, R.id.activity_tab_medicate_layout_chinese,
                R.id.activity_tab_medicate_layout_guide, R.id.activity_tab_medicate_layout_peiwu};
        for (int entry : entries) {
            tab.findViewById(entry).performClick();
            // started hands back the Intent of the launch the click made, so each entry's hint
            // text is checked in turn.
            assertEquals(tab.getString(R.string.download_offline_hint), started(CommonHintActivity.class).getStringExtra("hints"));
        }
        ((EditText) tab.findViewById(R.id.activity_tab_medicate_edt)).setText("百服宁");
        tab.findViewById(R.id.activity_tab_medicate_btn_search).performClick();
        Intent hint = started(CommonHintActivity.class);

        // Answering the hint with RESULT_OK is how the tab is expected to move on to the download
        // centre.
        shadowOf(tab).receiveResult(hint, Activity.RESULT_OK, new Intent());
        started(DataSetDownloadActivity.class);
    }

    @Test
    public void theDataSetCentreDownloadsADataSetAndTheTabAndItsSortsThenFindItReady() throws Exception {
        // The western set is built on disk only so its bytes can be served. The local file is then
        // deleted, so the tab must fetch it again through the download centre.
        drugs(DataSets.WESTERN, "2");
        File set = new File(AppUtils.getDbPath(DataSets.WESTERN, -1));
        String url = stub.putFile("data/5.db", Files.readAllBytes(set.toPath()));
        set.delete();
        // One data set, type 5, priced 0, which is why its button reads 免费下载. The url points at
        // the bytes served above, and the test expects that downloading it fills the western path.
        stub.seed("{\"datasets\":[{\"id\":\"5\",\"type\":5,\"title\":\"西药说明书\",\"price\":0,\"url\":\"" + url + "\"}]}");
        logIn("u1");
        YongYaoActivity tab = drugsTab();
        tab.findViewById(R.id.activity_tab_medicate_layout_western).performClick();
        shadowOf(tab).receiveResult(started(CommonHintActivity.class), Activity.RESULT_OK, new Intent());
        DataSetDownloadActivity centre = next(DataSetDownloadActivity.class);
        // Runs the centre's posted start-up work before the wait for its one-row list.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = centre.findViewById(R.id.fragment_download_lv);
        Await.until(() -> list.getAdapter() instanceof DownloadItemAdapter && list.getCount() == 1);
        // A row view built fresh from the adapter shows the button as the adapter sets it now. A
        // child view already on screen could lag behind.
        Button download = list.getAdapter().getView(0, null, list).findViewById(R.id.adapter_download_btn);
        assertEquals("免费下载", download.getText().toString());

        download.performClick();
        // Done when the file is at the western path and AppConfig's queue is empty. The row is
        // then rebuilt and must read download_done.
        Await.until(() -> set.isFile() && AppConfig.getInstance().getDownloadList().isEmpty());
        Button done = list.getAdapter().getView(0, null, list).findViewById(R.id.adapter_download_btn);
        assertEquals(centre.getString(R.string.download_done), done.getText().toString());
        // With the set present, the same entry now opens the sort screen directly, with no hint.
        tab.findViewById(R.id.activity_tab_medicate_layout_western).performClick();
        MedicateSortTabActivity sorts = next(MedicateSortTabActivity.class);
        // the sort screen's 搜索 finds the set too and opens the search
        sorts.findViewById(R.id.title_btn_right).performClick();
        assertTrue(started(MedicateIndexListActivity.class).getBooleanExtra("isSearch", false));
    }

    @Test
    public void westernDrugsByCategoryShowTheDetailWithItsInsertMakerAndInteractions() {
        drugs(DataSets.WESTERN, "2");
        MedicateDetailActivity detail = westernDrug();
        assertEquals("百服宁", detail.titleText.getText().toString());
        ListView sections = detail.findViewById(R.id.activity_medicate_detail_layout_lv);
        assertTrue(texts(sections.getChildAt(0)).contains("通用名称：对乙酰氨基酚片"));
        // The first child view holds the general info, such as the true name. Adapter item 1 is
        // the first section, 成份, with the composition text, so the order the sections are built in
        // is fixed here.
        DrugDetailItem first = (DrugDetailItem) sections.getAdapter().getItem(1);
        assertEquals("成份", first.title);
        assertEquals("每片含对乙酰氨基酚0.5克", first.content);

        // Each footer button starts its own screen with this drug's data: the instruction screen
        // gets the DrugInfoBean of medicine 11, and the interaction screen gets the component
        // string.
        detail.findViewById(R.id.activity_medicate_detail_foot_layout_instruction).performClick();
        assertEquals("11", ((DrugInfoBean) started(MedicateDrugDetailActivity.class).getSerializableExtra("drugbean")).id);
        detail.findViewById(R.id.activity_medicate_detail_foot_layout_interact).performClick();
        assertEquals("对乙酰氨基酚", started(ComponentInteractActivity.class).getStringExtra("component"));

        detail.findViewById(R.id.activity_medicate_detail_foot_layout_company).performClick();
        MedicateCompanyDetailActivity maker = next(MedicateCompanyDetailActivity.class);
        ListView made = loaded(maker, R.id.activity_medicate_company_detail_layout_lv);
        // Both c1 drugs, 11 and 12, must be listed before the click.
        Await.until(() -> rows(made) == 2);
        assertEquals("大型制药企业", ((TextView) maker.findViewById(R.id.view_medicate_company_detail_header_layout_intro)).getText().toString());
        // The position counts the intro header ahead of the rows, so 2 is the second drug. The
        // test expects it to be 12, opened by id and title.
        made.performItemClick(null, 2, 2);
        Intent other = started(MedicateDetailActivity.class);
        assertEquals("12", other.getStringExtra("medicine_id"));
        assertEquals("布洛芬缓释胶囊", other.getStringExtra("title"));
    }

    @Test
    public void chineseMedicinesByCategoryShowTheirDetailFromTheirOwnDataSet() {
        // Sort type "0" here against "2" for western. The Chinese set has its own path, so the
        // Chinese entry reads only it.
        drugs(DataSets.CHINESE, "0");
        MedicateDetailActivity detail = firstOf(R.id.activity_tab_medicate_layout_chinese, MedicateSortTabActivity.class, MedicateDetailActivity.class);
        Await.until(() -> detail.rightButton.getVisibility() == View.VISIBLE);
        ListView sections = detail.findViewById(R.id.activity_medicate_detail_layout_lv);
        // For this set, the usage 一次1片 is expected as adapter item 2.
        assertEquals("一次1片", ((DrugDetailItem) sections.getAdapter().getItem(2)).content);
    }

    /**
     * Picks the kind of search with the radio group, then searches. It waits only for an adapter,
     * not for rows, because a search may find nothing.
     */
    private static ListView search(YongYaoActivity tab, int kind, String word) {
        ((RadioGroup) tab.findViewById(R.id.activity_tab_medicate_layout_radio_group)).check(kind);
        ((EditText) tab.findViewById(R.id.activity_tab_medicate_edt)).setText(word);
        tab.findViewById(R.id.activity_tab_medicate_btn_search).performClick();
        MedicateIndexListActivity found = next(MedicateIndexListActivity.class);
        ListView list = found.findViewById(R.id.activity_index_slider_list_lv);
        Await.until(() -> list.getAdapter() != null);
        return list;
    }

    @Test
    public void searchListsDrugsGuidesAndIncompatibilitiesByNameAndOpensEach() {
        // All three sets exist, so each radio kind searches its own set.
        drugs(DataSets.WESTERN, "2");
        guides();
        peiwu();
        YongYaoActivity tab = drugsTab();

        ListView found = search(tab, R.id.activity_tab_medicate_layout_radio_western_drug, "布洛芬");
        // Only 布洛芬缓释胶囊, id 12, contains 布洛芬; 百服宁 does not match.
        assertEquals(1, found.getCount());
        found.performItemClick(null, 0, 0);
        assertEquals("12", started(MedicateDetailActivity.class).getStringExtra("medicine_id"));

        found = search(tab, R.id.activity_tab_medicate_layout_radio_guide, "高血压");
        found.performItemClick(null, 0, 0);
        assertEquals("g7", started(MedicateGuideDetailActivity.class).getStringExtra("gid"));

        found = search(tab, R.id.activity_tab_medicate_layout_radio_peiwu, "青霉素");
        found.performItemClick(null, 0, 0);
        assertEquals("m5", started(PeiwuDetailActivity.class).getStringExtra("medicine_id"));

        // No guide mentions 糖尿病, so the list is empty. The no-data view, a sibling reached through
        // the list's grandparent, must be visible.
        found = search(tab, R.id.activity_tab_medicate_layout_radio_guide, "糖尿病");
        assertEquals(0, found.getCount());
        assertEquals(View.VISIBLE, ((View) found.getParent().getParent()).findViewById(R.id.activity_index_slider_linear_nodata).getVisibility());
    }

    @Test
    public void guidesByCategoryOpenTheGuide() {
        guides();
        // Category 1, then guide g7; the detail shows g7's content.
        MedicateGuideDetailActivity guide = firstOf(R.id.activity_tab_medicate_layout_guide, MedicateGuideListActivity.class, MedicateGuideDetailActivity.class);
        assertEquals("首选长效降压药。", ((TextView) guide.findViewById(R.id.activity_medicate_guide_detail_layout_tv_content)).getText().toString());
    }

    @Test
    public void theIncompatibilityTableOpensAnEntryBySort() {
        peiwu();
        PeiwuDetailActivity entry = firstOf(R.id.activity_tab_medicate_layout_peiwu, PeiwujinjiActivity.class, PeiwuDetailActivity.class);
        ExpandableListView list = entry.findViewById(R.id.activity_pwiwujinji_layout_elv);
        // The adapter is set after loading. The first group's first child is expected to show the
        // entry's title, then its content.
        Await.until(() -> list.getExpandableListAdapter() != null);
        assertEquals(List.of("氨茶碱", "混合后效价降低"), texts(list.getExpandableListAdapter().getChildView(0, 0, true, null, list)));
    }

    @Test
    public void aFavouriteDrugIsListedOpensAgainAndIsRemoved() {
        drugs(DataSets.WESTERN, "2");
        // The title bar's right button on the detail adds 百服宁 to the favourites.
        westernDrug().rightButton.performClick();

        drugsTab().findViewById(R.id.activity_tab_medicate_layout_favorite_center).performClick();
        next(MedicateFavoriteActivity.class).findViewById(R.id.activity_medicate_favorite_layout_western_tv).performClick();
        MedicateFavoriteListActivity favourites = next(MedicateFavoriteListActivity.class);
        ListView list = loaded(favourites, R.id.activity_common_delete_list_lv);
        assertEquals("百服宁", ((FavoriteListItem) list.getAdapter().getItem(0)).title);
        list.performItemClick(null, 0, 0);
        assertEquals("11", started(MedicateDetailActivity.class).getStringExtra("medicine_id"));

        // A long press is expected to put the list into delete mode. Tapping the fresh row view
        // then picks the row, and the delete button asks for confirmation through the hint screen.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        list.getAdapter().getView(0, null, list).performClick();
        favourites.findViewById(R.id.activity_common_delete_list_btn_layout).performClick();
        shadowOf(favourites).receiveResult(started(CommonHintActivity.class), Activity.RESULT_OK, new Intent());
        // After confirmation the row goes, and FavoriteManager returns an empty list for the "1"
        // and "" arguments the test queries with.
        Await.until(() -> rows(list) == 0);
        assertTrue(FavoriteManager.getInstance(favourites).getFavorites("1", "").isEmpty());
    }

    @Test
    public void aDataErrorReportAndABuyingRequestNeedLoginAndContentAndReachTheStandIn() throws Exception {
        drugs(DataSets.WESTERN, "2");
        MedicateDetailActivity detail = westernDrug();
        // Without a login, the report screen is expected to open the login screen rather than
        // send.
        detail.findViewById(R.id.activity_medicate_detail_foot_layout_debug).performClick();
        MedicateDebugActivity report = next(MedicateDebugActivity.class);
        report.rightButton.performClick();
        started(UserLoginActivity.class);

        logIn("u1");
        // logIn fills UserSession.userInfo, which is then given a username before the report is
        // sent.
        UserSession.userInfo.username = "zhangsan";
        report.rightButton.performClick();
        // Logged in but with empty content, only a toast appears and nothing is sent.
        assertEquals(report.getString(R.string.debug_content_tips), ShadowToast.getTextOfLatestToast());
        ((EditText) report.findViewById(R.id.activity_medicate_debug_layout_et_content)).setText("用法用量有误");
        report.rightButton.performClick();
        // The screen finishes after sending, so the record can be read from the stub once it does.
        Await.until(report::isFinishing);
        List<JSONObject> sent = stub.records("feedback");
        assertEquals(1, sent.size());
        // mid is medicine 11, type 2 marks the data-error report, and content is the typed text.
        assertEquals("11", sent.get(0).getString("mid"));
        assertEquals("2", sent.get(0).getString("type"));
        assertEquals("用法用量有误", sent.get(0).getString("content"));

        // The buy footer reuses MedicateDebugActivity with its own title, prompt and type.
        detail.findViewById(R.id.activity_medicate_detail_foot_layout_buy).performClick();
        MedicateDebugActivity buy = next(MedicateDebugActivity.class);
        assertEquals(buy.getString(R.string.drug_to_buy), buy.titleText.getText().toString());
        buy.rightButton.performClick();
        assertEquals(buy.getString(R.string.drug_buy_tips), ShadowToast.getTextOfLatestToast());
        ((EditText) buy.findViewById(R.id.activity_medicate_debug_layout_et_content)).setText("哪里能买到");
        buy.rightButton.performClick();
        Await.until(buy::isFinishing);
        // The second feedback record, index 1, is the buying request: type 3 with the drug's name.
        JSONObject asked = stub.records("feedback").get(1);
        assertEquals("3", asked.getString("type"));
        assertEquals("百服宁", asked.getString("itemname"));
    }
}
