/*
 * Robolectric tests for the offline handbook screens. Each test writes a data set with dataSet,
 * adds asort categories, acontent entries and amaps field names through category, entry and raw
 * SQL, closes it, and opens the chapter list through chapters. open taps a group or child and
 * start launches whichever screen that tap queued, so a test walks from chapters to the letter
 * index, detail, diagnosis or pathway screen, reading results with sections and text. The last
 * test follows a favourite from a detail screen into the favourite centre, opens it again and
 * deletes it.
 */
package com.telreza.basic.android.apps.yingyong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telreza.basic.android.Await;
import com.telreza.basic.android.R;
import com.telreza.basic.android.activity.BrowseImgActivity;
import com.telreza.basic.android.apps.account.activity.FavoriteCenterActivity;
import com.telreza.basic.android.apps.yingyong.activity.ChinaDiagnosisActivity;
import com.telreza.basic.android.apps.yingyong.activity.ClinicalContentActivity;
import com.telreza.basic.android.apps.yingyong.activity.ContentDetailActivity;
import com.telreza.basic.android.apps.yingyong.activity.ExpandListActivity;
import com.telreza.basic.android.apps.yingyong.activity.ListIndexActivity;
import com.telreza.basic.android.apps.yingyong.db.AppDatabase;
import com.telreza.basic.android.util.AppUtils;
import com.telreza.basic.android.view.ListIndexSideBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The offline handbooks: chapters, the letter index and search, the three content screens, favourites. */
@RunWith(RobolectricTestRunner.class)
public class HandbookTest {

    /** Writes the data set zlzs_applica_<type>.db where the apps tab looks for it, from AppDatabase's schema. */
    static SQLiteDatabase dataSet(int type) {
        // Uses the same path that chapters passes as dbPath, so the screen opens this very file;
        // any old file is removed so only this test's rows exist.
        File file = new File(AppUtils.getDbPath(type, -1L));
        file.getParentFile().mkdirs();
        file.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        for (String sql : AppDatabase.SCHEMA) {
            db.execSQL(sql);
        }
        // Returned open so the caller can add rows; the tests close it before opening a screen.
        return db;
    }

    /**
     * parentId 0 makes a top-level chapter and a non-zero parentId nests it under the category
     * with that fid: in the lab test fid 3 with parent 1 becomes child 0 of the first group.
     */
    static void category(SQLiteDatabase db, int fid, int parentId, int aid, String title) {
        db.execSQL("INSERT INTO asort (fid, parentId, aid, title, letter) VALUES (?, ?, ?, ?, '')",
                new Object[] {fid, parentId, aid, title});
    }

    /**
     * fid ties the entry to its category; letter is the key the letter index sorts and groups by,
     * as xhdb lands under X.
     */
    static void entry(SQLiteDatabase db, int aid, int fid, String title, String letter, String content) {
        db.execSQL("INSERT INTO acontent (aid, fid, title, letter, content, time) VALUES (?, ?, ?, ?, ?, '2013-05-01')",
                new Object[] {aid, fid, title, letter, content});
    }

    /** ExpandListActivity as the apps tab's openDbList starts it, its chapters loaded. */
    static ExpandListActivity chapters(int type, String title) {
        // dbName and dbPath must name the file dataSet wrote for the same type, or the screen
        // reads a different file.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExpandListActivity.class)
                .putExtra("title", title).putExtra("dbType", type).putExtra("dbName", "zlzs_applica_" + type + ".db")
                .putExtra("dbPath", AppUtils.getDbPath(type, -1L)).putExtra("hint", "搜索");
        ExpandListActivity screen = Robolectric.buildActivity(ExpandListActivity.class, intent).setup().get();
        ExpandableListView list = screen.findViewById(R.id.activity_yingyong_expand_list_lv);
        // Chapters load after setup, so this waits for the adapter before callers read groups.
        Await.until(() -> list.getExpandableListAdapter() != null);
        return screen;
    }

    /** Taps child (or, with child -1, the childless group) and starts the screen it opens. */
    static <T extends Activity> T open(ExpandListActivity screen, int group, int child, Class<T> expected) {
        ExpandableListView list = screen.findViewById(R.id.activity_yingyong_expand_list_lv);
        if (child < 0) {
            // A group without children opens its content directly, and onGroupClick must report
            // the click as handled.
            assertTrue(screen.onGroupClick(list, null, group, 0));
        } else {
            screen.onChildClick(list, null, group, child, 0);
        }
        return start(screen, expected);
    }

    static <T extends Activity> T start(Activity from, Class<T> expected) {
        // Takes the intent the tap queued, checks that it targets the expected screen, and builds
        // that screen from it so its extras carry over.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** The group names of a content page's list, once the loader has filled it. */
    static List<String> sections(View page) {
        ExpandableListView list = page.findViewById(R.id.view_yingyong_expand_list_lv);
        // Groups are filled in after the screen opens, so this waits before reading them.
        Await.until(() -> list.getExpandableListAdapter() != null);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            names.add(String.valueOf(adapter.getGroup(i)));
        }
        return names;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void labHandbookIndexesEntriesByLetterAndSearchesThem() {
        SQLiteDatabase db = dataSet(1);
        category(db, 1, 0, 0, "血液检查");
        category(db, 3, 1, 0, "血常规");
        // The entries are inserted as xhdb then bxbjs, so the index must sort them to put 白细胞计数
        // under B first.
        entry(db, 20, 3, "血红蛋白", "xhdb", "{\"zwm\":\"血红蛋白\",\"ckz\":\"120-160g/L\"}");
        entry(db, 21, 3, "白细胞计数", "bxbjs", "{\"zwm\":\"白细胞计数\",\"ckz\":\"4-10\"}");
        // amaps names the JSON fields of content and orders them by sort; the assertions below
        // show zwm feeding the header line and ckz becoming a section.
        db.execSQL("INSERT INTO amaps (field, name, sort) VALUES ('zwm', '中文名', 1), ('ckz', '参考值', 2)");
        db.close();

        ExpandListActivity chapters = chapters(1, "检验手册");
        ExpandableListAdapter groups = ((ExpandableListView) chapters.findViewById(R.id.activity_yingyong_expand_list_lv))
                .getExpandableListAdapter();
        assertEquals("血液检查", groups.getGroup(0));
        assertEquals("血常规", groups.getChild(0, 0));

        ListIndexActivity index = open(chapters, 0, 0, ListIndexActivity.class);
        ListView entries = index.findViewById(R.id.activity_yingyong_list_index_lv);
        Await.until(() -> entries.getAdapter() != null);
        assertEquals(2, entries.getAdapter().getCount());
        View first = entries.getAdapter().getView(0, null, entries);
        assertEquals("B", text(first, R.id.adapter_yingyong_index_item_tv_letter));
        assertEquals("白细胞计数", text(first, R.id.adapter_yingyong_index_item_tv_title));
        ListIndexSideBar bar = index.findViewById(R.id.activity_yingyong_list_index_sider_bar);
        assertEquals(Arrays.asList("B", "X"), Arrays.asList(bar.letters));
        // Choosing X selects position 1, the first entry whose letter begins with X.
        index.onLetterSelected("X");
        assertEquals(1, entries.getSelectedItemPosition());

        index.onSearch("蛋白");
        ListView results = index.findViewById(R.id.activity_yingyong_list_index_lv_search_result);
        // Search results arrive after the call; only 血红蛋白 contains the term, so the wait ends at
        // exactly one result.
        Await.until(() -> results.getAdapter() != null && results.getAdapter().getCount() == 1);
        index.onItemClick(results, null, 0, 0);
        ContentDetailActivity detail = start(index, ContentDetailActivity.class);
        View content = detail.findViewById(android.R.id.content);
        // zwm is shown in the header rather than as a section, so ckz is the only section.
        assertEquals(Arrays.asList("参考值"), sections(content));
        assertEquals("中文名：血红蛋白", text(content, R.id.view_yingyong_content_head_tv_china));
    }

    @Test
    public void tcmDiagnosisShowsSectionsAndOpensItsPictures() throws Exception {
        SQLiteDatabase db = dataSet(11);
        category(db, 5, 0, 0, "感冒");
        // Content split by 【name】 headings becomes sections, with the first, 中文名, not listed, and
        // the <img> tag becomes a picture inside its section.
        entry(db, 1, 5, "感冒", "gm", "【中文名】感冒【病因】外感风寒<img>wind.png</img>【治法】辛温解表");
        db.close();

        ChinaDiagnosisActivity detail = open(chapters(11, "中医诊断方案"), 0, -1, ChinaDiagnosisActivity.class);
        ExpandableListView list = detail.findViewById(R.id.view_yingyong_expand_list_lv);
        assertEquals(Arrays.asList("病因", "治法"), sections(list));
        // The section's child view holds its text first and its picture second.
        ViewGroup cause = (ViewGroup) list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
        assertEquals("外感风寒", ((TextView) cause.getChildAt(0)).getText().toString());
        ImageView picture = (ImageView) cause.getChildAt(1);
        picture.performClick();
        Intent browse = shadowOf(detail).getNextStartedActivity();
        assertEquals(BrowseImgActivity.class.getName(), browse.getComponent().getClassName());
        // Pictures are looked up in a folder named like the data set file without .db.
        String dir = AppUtils.getDbPath(11, -1L).replace(".db", "/");
        assertEquals(Arrays.asList(dir + "wind.png"), browse.getStringArrayListExtra("img"));
        assertTrue(browse.getBooleanExtra("loadLocalImage", false));
    }

    @Test
    public void clinicalPathwayShowsItsProcessAndItsForm() {
        SQLiteDatabase db = dataSet(4);
        category(db, 7, 0, 0, "社区获得性肺炎");
        // The form entry has the lower aid yet the pager shows the process page first, so page
        // order does not follow aid.
        entry(db, 1, 7, "社区获得性肺炎诊疗表格", "", "【第1天】完善检查【第2天】抗感染");
        entry(db, 2, 7, "社区获得性肺炎诊疗过程", "", "【适用对象】成人【进入路径标准】确诊");
        db.close();

        ClinicalContentActivity detail = open(chapters(4, "西医临床路径"), 0, -1, ClinicalContentActivity.class);
        android.support.v4.view.ViewPager pager = detail.findViewById(R.id.common_view_pager);
        // Both pages are already children of the pager after setup, process at 0 and form at 1.
        View process = pager.getChildAt(0), form = pager.getChildAt(1);
        assertEquals(Arrays.asList("适用对象", "进入路径标准"), sections(process));
        assertEquals(Arrays.asList("第1天", "第2天"), sections(form));
        assertEquals("社区获得性肺炎诊疗过程", text(process, R.id.view_yingyong_clinical_head_tv_title));
    }

    @Test
    public void favouriteEntryIsListedInTheCentreOpensAgainAndCanBeRemoved() {
        SQLiteDatabase db = dataSet(2);
        // Unlike the lab chapters, this category carries aid 10, the aid of its single entry, and
        // has no child categories.
        category(db, 1, 0, 10, "肺炎");
        entry(db, 10, 1, "肺炎", "fy", "{\"zd\":\"发热咳嗽\"}");
        db.execSQL("INSERT INTO amaps (field, name, sort) VALUES ('zd', '诊断', 1)");
        db.close();

        ContentDetailActivity detail = open(chapters(2, "西医诊断方案"), 0, -1, ContentDetailActivity.class);
        // The title bar's right button stores the shown entry as a favourite.
        detail.findViewById(R.id.title_btn_right).performClick();

        ActivityController<FavoriteCenterActivity> centre = Robolectric.buildActivity(FavoriteCenterActivity.class).setup();
        ListView list = centre.get().findViewById(R.id.activity_common_delete_list_lv);
        // The centre fills its list after setup; rows skips header and footer, so the wait ends
        // when exactly one favourite is listed.
        Await.until(() -> rows(list) == 1);
        assertEquals("肺炎", text(list.getAdapter().getView(0, null, list), R.id.adapter_favorite_list_item_tv_title));
        list.performItemClick(null, 0, 0);
        ContentDetailActivity again = start(centre.get(), ContentDetailActivity.class);
        assertEquals(Arrays.asList("诊断"), sections(again.findViewById(android.R.id.content)));

        centre.get().findViewById(R.id.title_btn_right).performClick(); // edit
        centre.get().findViewById(R.id.title_btn_right).performClick(); // select all
        // The delete button asks for confirmation in another screen; feeding RESULT_OK back as
        // that screen's result confirms the deletion.
        centre.get().findViewById(R.id.activity_common_delete_list_btn_layout).performClick();
        Intent confirm = shadowOf(centre.get()).getNextStartedActivity();
        shadowOf(centre.get()).receiveResult(confirm, Activity.RESULT_OK, null);
        Await.until(() -> rows(list) == 0);
        // A newly built centre shows the deletion was stored, not only removed from the old
        // screen's list.
        ListView after = Robolectric.buildActivity(FavoriteCenterActivity.class).setup().get()
                .findViewById(R.id.activity_common_delete_list_lv);
        // Waits until the list's parent is visible so zero rows is not read before the list has
        // loaded.
        Await.until(() -> ((View) after.getParent()).getVisibility() == View.VISIBLE);
        assertEquals(0, rows(after));
    }

    /** The rows of a list, less its header and footer views. */
    static int rows(ListView list) {
        // Counts the wrapped adapter's items so header and footer views are left out; the cast
        // relies on the list having such an adapter.
        return ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }
}
