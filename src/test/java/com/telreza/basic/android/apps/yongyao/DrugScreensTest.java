/*
 * Robolectric tests for the drug screens: package insert, font size, ingredient interactions,
 * guide and incompatibility entries with their favourites, full-text drug search, and rereading a
 * replaced data set. dataSet writes a file with a given schema and rows at the path
 * AppUtils.getDbPath gives for the type, where the screens, DrugDbHelper and MedicineDataManager
 * then read it; tearDown deletes the three files so no test sees another's data. texts flattens a
 * view tree into its texts in order, which lets tests find a heading and check the text right
 * after it.
 */
package com.telreza.basic.android.apps.yongyao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telreza.basic.android.Await;
import com.telreza.basic.android.R;
import com.telreza.basic.android.apps.yingyong.db.FavoriteManager;
import com.telreza.basic.android.apps.yongyao.activity.ComponentInteractActivity;
import com.telreza.basic.android.apps.yongyao.activity.MedicateDrugDetailActivity;
import com.telreza.basic.android.apps.yongyao.activity.MedicateGuideDetailActivity;
import com.telreza.basic.android.apps.yongyao.activity.PeiwuDetailActivity;
import com.telreza.basic.android.apps.yongyao.bean.FavoriteListItem;
import com.telreza.basic.android.apps.yongyao.db.DataSets;
import com.telreza.basic.android.apps.yongyao.db.DrugDbHelper;
import com.telreza.basic.android.apps.yongyao.db.MedicineDataManager;
import com.telreza.basic.android.util.AppUtils;
import com.telreza.basic.android.util.PrefsHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The drug screens over small data sets, put in place as a finished download would. */
@RunWith(RobolectricTestRunner.class)
public class DrugScreensTest {

    @After
    public void tearDown() {
        // Only the WESTERN, GUIDES and PEIWU files are written here, so only they are removed.
        for (int type : new int[] {DataSets.WESTERN, DataSets.GUIDES, DataSets.PEIWU}) {
            new File(AppUtils.getDbPath(type, -1)).delete();
        }
    }

    /** A data set file with the app's schema; rows are {table, column, value, column, value, ...}. */
    static void dataSet(int type, String[] schema, String[]... rows) {
        File file = new File(AppUtils.getDbPath(type, -1));
        file.getParentFile().mkdirs();
        file.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        for (String sql : schema) {
            db.execSQL(sql);
        }
        for (String[] row : rows) {
            ContentValues values = new ContentValues();
            // row[0] is the table and the rest are column and value pairs taken two at a time:
            // {"sort", "_id", "1", "Title", "抗生素"} inserts into sort with _id 1 and Title 抗生素.
            // Every value goes in as a string.
            for (int i = 1; i < row.length; i += 2) {
                values.put(row[i], row[i + 1]);
            }
            // insertOrThrow makes a wrong table or column fail at once instead of returning -1.
            db.insertOrThrow(row[0], null, values);
        }
        db.close();
    }

    static void westernDrugs() {
        // Drug 11 lists two ingredients separated by 、; of the three interact rows one matches
        // each ingredient and one matches neither, which the interaction screen must leave out.
        dataSet(DataSets.WESTERN, DataSets.DRUG_SCHEMA,
                new String[] {"medicine", "id", "11", "itemname", "百服宁", "truename", "对乙酰氨基酚片",
                        "component", "对乙酰氨基酚、咖啡因", "composition", "每片含对乙酰氨基酚0.5克",
                        "attending", "用于发热", "usage", "一次1片", "company", "某制药公司", "company_id", "c1"},
                new String[] {"interact", "component", "对乙酰氨基酚", "other", "华法林", "content", "增强抗凝作用"},
                new String[] {"interact", "component", "咖啡因", "other", "茶碱", "content", "升高血药浓度"},
                new String[] {"interact", "component", "阿司匹林", "other", "布洛芬", "content", "不相干的成分"});
    }

    static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        // Depth-first with children in order, so a heading's text is followed directly by the
        // texts beside it in the same parent.
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    static MedicateDrugDetailActivity openInsert() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MedicateDrugDetailActivity.class);
        // The drug is loaded through DrugDbHelper from the file already written, so westernDrugs
        // or dataSet must run first.
        intent.putExtra("drugbean", DrugDbHelper.getInstance().queryDrug("11"));
        return Robolectric.buildActivity(MedicateDrugDetailActivity.class, intent).setup().get();
    }

    @Test
    public void packageInsertShowsTheSectionsOfTheDrug() {
        westernDrugs();
        MedicateDrugDetailActivity activity = openInsert();

        List<String> shown = texts(activity.findViewById(R.id.activity_medicate_drug_detail_layout_ll_container));
        assertEquals("百服宁", activity.titleText.getText().toString());
        assertTrue(shown.contains("通用名称：对乙酰氨基酚片"));
        assertTrue(shown.contains("商品名称：百服宁"));
        // Each section is a heading followed by its body, so the body is the next text after the
        // heading.
        assertEquals("每片含对乙酰氨基酚0.5克", shown.get(shown.indexOf("成份") + 1));
        assertEquals("一次1片", shown.get(shown.indexOf("用法用量") + 1));
        assertEquals("某制药公司", shown.get(shown.indexOf("生产企业") + 1));
        assertFalse("a section the drug has no text for is left out", shown.contains("禁忌"));
    }

    @Test
    public void detailScreensUseTheChosenFontSize() {
        westernDrugs();
        // Set before either screen opens so both are built with choice 1.
        PrefsHelper.getInstance(RuntimeEnvironment.getApplication()).putInt("textSize", 1);
        LinearLayout container = openInsert().findViewById(R.id.activity_medicate_drug_detail_layout_ll_container);
        // The last section in the container; its heading is child 0 and its body child 1.
        LinearLayout section = (LinearLayout) container.getChildAt(container.getChildCount() - 1);
        assertEquals(20f, ((TextView) section.getChildAt(0)).getTextSize(), 0.01f);
        assertEquals(18f, ((TextView) section.getChildAt(1)).getTextSize(), 0.01f);

        MedicateGuideDetailActivity guide = openGuide();
        assertEquals(22f, ((TextView) guide.findViewById(R.id.activity_medicate_guide_detail_layout_tv_title)).getTextSize(), 0.01f);
        assertEquals(20f, ((TextView) guide.findViewById(R.id.activity_medicate_guide_detail_layout_tv_content)).getTextSize(), 0.01f);
    }

    @Test
    public void componentInteractListsTheInteractionsOfEachIngredient() {
        westernDrugs();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComponentInteractActivity.class);
        // Only the component string is passed, and the screen finds the ingredients and their
        // interactions itself.
        intent.putExtra("component", DrugDbHelper.getInstance().queryDrug("11").component);
        ComponentInteractActivity activity = Robolectric.buildActivity(ComponentInteractActivity.class, intent).setup().get();
        ExpandableListView list = activity.findViewById(R.id.activity_component_interact_layout_elv);
        Await.until(() -> list.getExpandableListAdapter() != null);

        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // One group per ingredient in listed order; the 阿司匹林 row matches neither and adds no
        // group.
        assertEquals(2, adapter.getGroupCount());
        assertEquals("对乙酰氨基酚", adapter.getGroup(0));
        assertEquals("咖啡因", adapter.getGroup(1));
        View child = adapter.getChildView(0, 0, true, null, list);
        assertEquals(List.of("华法林", "增强抗凝作用"), texts(child));
        // Groups are expanded on opening; checking group 1 shows it is not only the first.
        assertTrue(list.isGroupExpanded(1));
    }

    static MedicateGuideDetailActivity openGuide() {
        // Writes the guide file on each call, so every caller gets the same g7 row, and later a
        // rewrite can replace it.
        dataSet(DataSets.GUIDES, DataSets.GUIDE_SCHEMA,
                new String[] {"category", "_id", "1", "name", "心血管"},
                new String[] {"guide", "id", "g7", "category_id", "1", "title", "高血压用药指南", "authors", "王医生",
                        "publish_date", "2013-05-01", "content", "首选长效降压药。"});
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MedicateGuideDetailActivity.class);
        intent.putExtra("gid", "g7");
        intent.putExtra("title", "高血压用药指南");
        // Title and content travel as extras as well as sitting in the data set.
        intent.putExtra("content", "首选长效降压药。");
        MedicateGuideDetailActivity activity = Robolectric.buildActivity(MedicateGuideDetailActivity.class, intent).setup().get();
        // Waits for the right button to become visible so callers never click it before it is
        // shown.
        Await.until(() -> activity.rightButton.getVisibility() == View.VISIBLE);
        return activity;
    }

    @Test
    public void guideIsShownAndItsFavouriteToggles() {
        MedicateGuideDetailActivity activity = openGuide();
        assertEquals("首选长效降压药。", ((TextView) activity.findViewById(R.id.activity_medicate_guide_detail_layout_tv_content)).getText().toString());
        assertEquals("作者：王医生", ((TextView) activity.findViewById(R.id.activity_medicate_guide_detail_layout_tv_authors)).getText().toString());
        FavoriteManager favorites = FavoriteManager.getInstance(activity);

        activity.rightButton.performClick();
        // Guide favourites are stored under type "3", while incompatibility entries below use 4.
        List<FavoriteListItem> stored = favorites.getFavorites("3", null);
        assertEquals(1, stored.size());
        assertEquals("g7", stored.get(0).id);
        assertEquals("高血压用药指南", stored.get(0).title);

        // A second click removes the same favourite again.
        activity.rightButton.performClick();
        assertTrue(favorites.getFavorites("3", null).isEmpty());
    }

    @Test
    public void incompatibilityEntryIsShownAndItsFavouriteToggles() {
        dataSet(DataSets.PEIWU, DataSets.PEIWU_SCHEMA,
                new String[] {"sort", "_id", "1", "Title", "抗生素"},
                new String[] {"medicine", "_id", "m5", "sort_id", "1", "Title", "青霉素钠", "EnTitle", "Benzylpenicillin",
                        "OtherTitle", "苄青霉素"},
                new String[] {"peiwu", "medicine_id", "m5", "kind", "1", "title", "氨茶碱", "content", "混合后效价降低"},
                new String[] {"peiwu", "medicine_id", "m5", "kind", "2", "content", "6.0～7.5"});
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PeiwuDetailActivity.class);
        intent.putExtra("medicine_id", "m5");
        intent.putExtra("title", "青霉素钠");
        PeiwuDetailActivity activity = Robolectric.buildActivity(PeiwuDetailActivity.class, intent).setup().get();
        ExpandableListView list = activity.findViewById(R.id.activity_pwiwujinji_layout_elv);
        Await.until(() -> list.getExpandableListAdapter() != null);

        assertEquals("Benzylpenicillin", ((TextView) activity.findViewById(R.id.view_peiwu_detail_en_name)).getText().toString());
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        assertEquals(2, adapter.getGroupCount());
        assertEquals("禁忌配伍药物", adapter.getGroup(0));
        assertEquals(List.of("氨茶碱", "混合后效价降低"), texts(adapter.getChildView(0, 0, true, null, list)));
        assertEquals("pH值", adapter.getGroup(1));

        FavoriteManager favorites = FavoriteManager.getInstance(activity);
        activity.rightButton.performClick();
        assertTrue(favorites.isFavorite("m5", 4, null));
        assertEquals("青霉素钠", favorites.getFavorites("4", "").get(0).title);
        activity.rightButton.performClick();
        assertFalse(favorites.isFavorite("m5", 4, null));
    }

    @Test
    public void drugSearchUsesTheFullTextIndexWhenTheDataSetHasOne() {
        dataSet(DataSets.WESTERN, DataSets.DRUG_SCHEMA,
                new String[] {"medicine", "id", "11", "itemname", "百服宁", "letter", "BFN"},
                new String[] {"medicine", "id", "12", "itemname", "布洛芬", "letter", "BLF"},
                new String[] {"medicine_fts", "id", "11", "itemname", "百服宁", "letter", "BFN", "tableName", "medicine_otc"});
        DrugDbHelper drugs = DrugDbHelper.getInstance();
        // hasFts comes from the medicine_fts table, created by the schema's last statement;
        // dropping that statement below turns it off.
        assertTrue(drugs.hasFts);
        // Only 百服宁 contains 百服, so one row with _id 11.
        Cursor found = drugs.searchFts(null, "百服");
        assertTrue(found.moveToFirst());
        assertEquals("11", found.getString(found.getColumnIndex("_id")));
        assertEquals(1, found.getCount());
        found.close();
        // With the index, the table name comes from its tableName column.
        assertEquals("medicine_otc", drugs.getTableName("11"));

        // The schema without its last statement, the full-text table.
        String[] noIndex = Arrays.copyOf(DataSets.DRUG_SCHEMA, DataSets.DRUG_SCHEMA.length - 1);
        dataSet(DataSets.WESTERN, noIndex, new String[] {"medicine", "id", "12", "itemname", "布洛芬", "letter", "BLF"});
        // getInstance is called again after the file is rewritten and must reflect the new file.
        drugs = DrugDbHelper.getInstance();
        assertFalse(drugs.hasFts);
        // Without the index the table name falls back to medicine.
        assertEquals("medicine", drugs.getTableName("12"));
        // Lowercase blf still finds the BLF letter key.
        assertEquals("布洛芬", drugs.queryIndex(null, "blf").get(0).title);
    }

    @Test
    public void aDataSetDownloadedAgainIsReadAfresh() {
        // Opening the guide makes the manager read g7 from the first file.
        openGuide();
        // Replaces the guide file with a new title for g7, as a second download would.
        dataSet(DataSets.GUIDES, DataSets.GUIDE_SCHEMA, new String[] {"guide", "id", "g7", "title", "高血压用药指南（第二版）"});
        assertEquals("高血压用药指南（第二版）", MedicineDataManager.getInstance().queryGuide("g7").title);
    }
}
