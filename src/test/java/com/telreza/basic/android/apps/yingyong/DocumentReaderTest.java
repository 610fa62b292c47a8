/*
 * Robolectric tests for the readers of downloaded documents: an article list whose articles page
 * to one another, a single document with its author, and a document whose file is absent.
 * documentDb writes a SQLite file at the path AppUtils.getDbPath(8, id) gives, using
 * AppDatabase.SCHEMA, and open builds the intent those screens expect, so each test writes its
 * file first and then launches a screen on that path. pageText finds the page the pager is showing
 * by its position.
 */
package com.telreza.basic.android.apps.yingyong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telreza.basic.android.Await;
import com.telreza.basic.android.R;
import com.telreza.basic.android.apps.yingyong.activity.DocumentArticleContentActivity;
import com.telreza.basic.android.apps.yingyong.activity.DocumentArticleListActivity;
import com.telreza.basic.android.apps.yingyong.activity.DocumentContentActivity;
import com.telreza.basic.android.apps.yingyong.db.AppDatabase;
import com.telreza.basic.android.util.AppUtils;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DocumentReaderTest {

    /** A downloaded document file zlzs_applica_8_<id>.db with the given tables' rows. */
    public static String documentDb(int id, String[][] articles, String[] literature) {
        // Any file left at this path is deleted first so earlier rows never mix in; mkdirs makes
        // sure the folder exists for openOrCreateDatabase.
        String path = AppUtils.getDbPath(8, id);
        new File(path).getParentFile().mkdirs();
        new File(path).delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path, null);
        for (String sql : AppDatabase.SCHEMA) db.execSQL(sql);
        for (int i = 0; i < articles.length; i++) {
            ContentValues v = new ContentValues();
            // aid counts from 1 and fid from 100 by array position, so two articles become aid 1
            // and 2 with fid 100 and 101, and list position i holds aid i + 1.
            v.put("aid", i + 1);
            v.put("fid", 100 + i);
            v.put("title", articles[i][0]);
            v.put("content", articles[i][1]);
            db.insert("acontent", null, v);
        }
        // literature is {content, author}; null leaves that table empty.
        if (literature != null) {
            ContentValues v = new ContentValues();
            v.put("content", literature[0]);
            v.put("author", literature[1]);
            db.insert("literature", null, v);
        }
        db.close();
        return path;
    }

    /** The intent that the documents list (DocumentListActivity) sends for a document. */
    static Intent open(Class<?> screen, int id, String path) {
        // The component is set by package and class name; title, time and the file name derived
        // from the path are the same for every document.
        return new Intent(Intent.ACTION_VIEW).setClassName("com.telreza.basic.android", screen.getName())
                .putExtra("dbId", id).putExtra("title", "内科指南").putExtra("time", 1700000000L)
                .putExtra("dbPath", path).putExtra("dbName", new File(path).getName());
    }

    private static String pageText(DocumentArticleContentActivity screen) {
        ViewPager pager = screen.findViewById(R.id.common_view_pager);
        // Runs pending main-looper work so the pager has laid out and scrolled its pages before
        // their positions are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(pager.getWidth() > 0);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The page whose left edge equals the pager's scroll offset is the one on screen: with
            // current item 1 and page width w, that is the child whose left is w.
            if (page.getLeft() == pager.getScrollX()) {
                return ((TextView) page.findViewById(R.id.fragment_yingyong_article_tv_content)).getText().toString();
            }
        }
        throw new AssertionError("no page shown");
    }

    @Test
    public void articleListOpensAnArticleThatPagesToTheOthers() {
        String path = documentDb(5, new String[][] {{"高血压", "血压持续升高"}, {"糖尿病", "血糖升高<br>多饮多尿"}}, null);
        DocumentArticleListActivity list = Robolectric.buildActivity(DocumentArticleListActivity.class,
                open(DocumentArticleListActivity.class, 5, path)).setup().get();
        ListView listView = list.findViewById(R.id.activity_yingyong_document_list_lv);
        Await.until(() -> listView.getAdapter() != null);
        assertEquals(2, listView.getAdapter().getCount());
        assertEquals("内科指南", list.titleText.getText().toString());

        // Clicking position 1 picks the second article, and the article screen must open on that
        // same index.
        listView.performItemClick(null, 1, 1);
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(DocumentArticleContentActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<DocumentArticleContentActivity> controller = Robolectric.buildActivity(DocumentArticleContentActivity.class, next).setup();
        DocumentArticleContentActivity article = controller.get();
        ViewPager pager = article.findViewById(R.id.common_view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // The <br> stored in the content must show as a line break.
        assertEquals("血糖升高\n多饮多尿", pageText(article));

        // Without smooth scrolling the scroll offset moves at once, so pageText finds page 0 right
        // away.
        pager.setCurrentItem(0, false);
        assertEquals("血压持续升高", pageText(article));
        controller.destroy();
    }

    @Test
    public void documentShowsItsTextAndAuthor() {
        // The stored text holds a backslash followed by n, two characters, which the screen must
        // turn into a real newline.
        String path = documentDb(7, new String[0][], new String[] {"第一段\\n第二段", "王医生"});
        DocumentContentActivity doc = Robolectric.buildActivity(DocumentContentActivity.class,
                open(DocumentContentActivity.class, 7, path)).setup().get();
        LinearLayout body = doc.findViewById(R.id.activity_yingyong_document_body_layout);
        Await.until(() -> body.getChildCount() > 0);
        assertEquals("内科指南", ((TextView) doc.findViewById(R.id.activity_yingyong_document_content_tv_title)).getText().toString());
        assertEquals("作者：王医生", ((TextView) doc.findViewById(R.id.activity_yingyong_document_content_tv_author)).getText().toString());
        assertEquals("第一段\n第二段", ((TextView) body.getChildAt(0)).getText().toString());
    }

    @Test
    public void documentWithoutItsFileClosesWithAMessage() {
        // No file was written for id 8, so the path names nothing and opening the document must
        // fail.
        DocumentContentActivity doc = Robolectric.buildActivity(DocumentContentActivity.class,
                open(DocumentContentActivity.class, 8, AppUtils.getDbPath(8, 8))).setup().get();
        // The screen finishes only after its load fails, so this waits rather than checking
        // straight after setup.
        Await.until(doc::isFinishing);
        assertEquals("数据解析出错", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
