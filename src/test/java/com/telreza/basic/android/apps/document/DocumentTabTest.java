/*
 * Robolectric tests for the documents tab on the home screen. The tab holds two pages: my
 * downloaded documents, and the document store whose downloads are paid in beans. Documents are
 * faked in two ways: as a finished download record plus a document database file, or as
 * stub-served files listed in seeded "documents" rows, with a "bean_journal" row setting the
 * user's balance. The tests reach the tab's child activities through its LocalActivityManager,
 * build started activities with Robolectric when needed, and wait on lists with Await. tearDown
 * deletes the document files for ids 1 to 4, unregisters AppConfig, clears the session and stops
 * the stub.
 */
package com.telreza.basic.android.apps.document;

import static com.telreza.basic.android.HomeTabs.logIn;
import static com.telreza.basic.android.HomeTabs.next;
import static com.telreza.basic.android.HomeTabs.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telreza.basic.android.Await;
import com.telreza.basic.android.HomeTabs;
import com.telreza.basic.android.R;
import com.telreza.basic.android.activity.CommonHintActivity;
import com.telreza.basic.android.apps.download.activity.DocumentCenterActivity;
import com.telreza.basic.android.apps.download.activity.DocumentDownloadActivity;
import com.telreza.basic.android.apps.download.adapter.DownloadItemAdapter;
import com.telreza.basic.android.apps.download.bean.DownloadDocument;
import com.telreza.basic.android.apps.yingyong.DocumentReaderTest;
import com.telreza.basic.android.apps.yingyong.activity.DocumentArticleListActivity;
import com.telreza.basic.android.apps.yingyong.activity.DocumentContentActivity;
import com.telreza.basic.android.apps.yingyong.activity.ObtainIyiBeanActivity;
import com.telreza.basic.android.apps.yingyong.bean.DocumentItem;
import com.telreza.basic.android.common.UserSession;
import com.telreza.basic.android.core.AppConfig;
import com.telreza.basic.android.download.model.DocumentRecord;
import com.telreza.basic.android.download.model.DocumentRecordStore;
import com.telreza.basic.android.util.AppUtils;
import com.telreza.stub.BackendStub;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The documents tab's jobs from the home screen: my documents, the document store and its downloads paid in beans. */
@RunWith(RobolectricTestRunner.class)
public class DocumentTabTest {
    private final BackendStub stub = BackendStub.startForTests();

    @After
    public void tearDown() {
        // Ids 1 to 4 cover every document these tests create or download, so no file survives into
        // the next test.
        for (int id = 1; id <= 4; id++) {
            new File(AppUtils.getDbPath(8, id)).delete();
        }
        AppConfig.getInstance().unregister();
        UserSession.userInfo = null;
        UserSession.loggedIn = false;
        stub.stop();
    }

    private static DocumentActivity documentsTab() {
        DocumentActivity tab = (DocumentActivity) HomeTabs.open("TabDocument");
        // Idling the main looper lets the tab create and lay out its hosted pages before they are
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return tab;
    }

    private static DocumentListActivity myDocuments(DocumentActivity tab) {
        // My documents is a child activity hosted by the tab and found under the id
        // "DocumentListActivity".
        return (DocumentListActivity) tab.getLocalActivityManager().getActivity("DocumentListActivity");
    }

    private static ListView documentList(DocumentActivity tab, int rows) {
        ListView list = myDocuments(tab).findViewById(R.id.activity_common_delete_list_lv);
        // The wait lasts until the adapter is set and the row count matches exactly, since the
        // list fills after the tab opens.
        Await.until(() -> list.getAdapter() != null && list.getCount() == rows);
        return list;
    }

    /** A document as a finished download leaves it: its file and its record. */
    private static void downloaded(int id, int docType, String title) {
        // The record's URL is FILES_URL + id + ".db", and it is marked finished and pointed at a
        // freshly built database. To my documents, it then looks exactly like a completed
        // download.
        String path = DocumentReaderTest.documentDb(id, new String[][] {{"第一章", "总论"}}, new String[] {"全文", "王医生"});
        DownloadDocument document = new DownloadDocument();
        document.id = id;
        document.type = DownloadDocument.TYPE_DOCUMENT;
        document.docType = docType;
        document.title = title;
        DocumentRecord record = document.toRecord(BackendStub.FILES_URL + id + ".db");
        record.state = DocumentRecord.STATE_FINISHED;
        record.localPath = path;
        new DocumentRecordStore(RuntimeEnvironment.getApplication()).save(record);
    }

    @Test
    public void theTabSwitchesBetweenMyDocumentsAndTheStoreByTabAndBySwipe() {
        DocumentActivity tab = documentsTab();
        ViewPager pager = tab.findViewById(R.id.activity_document_vPager);
        View beans = tab.findViewById(R.id.activity_document_title_btn_iyibeans);
        assertEquals(0, pager.getCurrentItem());

        // The store title tab moves the pager to page 1, shows the beans button and hides the edit
        // button. A swipe back to page 0 hides the beans button again.
        tab.findViewById(R.id.activity_document_title_xd).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, beans.getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.activity_document_title_btn_edit).getVisibility());
        beans.performClick();
        started(ObtainIyiBeanActivity.class);

        pager.setCurrentItem(0, true);
        assertEquals(View.GONE, beans.getVisibility());
        tab.findViewById(R.id.activity_document_title_xd).performClick();
        pager.setCurrentItem(0, true);
        tab.findViewById(R.id.activity_document_title_md).performClick();
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void myDocumentsListTheDownloadedOnesOpenEachAndALongPressDeletesOneAfterTheConfirm() {
        downloaded(1, 2, "高血压指南");
        downloaded(2, 1, "内科手册");
        DocumentActivity tab = documentsTab();
        ListView list = documentList(tab, 2);
        DocumentItem first = (DocumentItem) list.getAdapter().getItem(0);
        assertEquals("高血压指南", first.title);

        // The two documents open in different screens, chosen by docType: type 2 starts the
        // content reader with the file path, and type 1 starts the article list with the id.
        list.performItemClick(null, 0, 0);
        assertEquals(first.path, started(DocumentContentActivity.class).getStringExtra("dbPath"));
        list.performItemClick(null, 1, 1);
        assertEquals(2, started(DocumentArticleListActivity.class).getIntExtra("dbId", 0));

        // A long press enters delete mode, and tapping a row selects it. The delete button then
        // asks for confirmation in CommonHintActivity.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        list.getAdapter().getView(0, null, list).performClick();
        myDocuments(tab).findViewById(R.id.activity_common_delete_list_btn_layout).performClick();
        Intent confirm = started(CommonHintActivity.class);
        assertTrue(confirm.getStringExtra("hints").contains(tab.getString(R.string.yingyong_db_title_document)));
        // Returning RESULT_OK from the confirmation deletes the selected document: one row is
        // left, the file is removed, and AppConfig keeps a single record.
        shadowOf((Activity) tab).receiveResult(confirm, Activity.RESULT_OK, new Intent());
        Await.until(() -> list.getCount() == 1);
        assertEquals("内科手册", ((DocumentItem) list.getAdapter().getItem(0)).title);
        assertFalse(new File(first.path).exists());
        assertEquals(1, AppConfig.getInstance().getAllRecords().size());
    }

    /** The store's list of documents in the download screen, once loaded. */
    private static ListView storeList(DocumentDownloadActivity store) {
        // The wait lasts until the store list holds a DownloadItemAdapter with at least one row,
        // not just any adapter.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = store.findViewById(R.id.fragment_download_lv);
        Await.until(() -> list.getAdapter() instanceof DownloadItemAdapter && list.getCount() > 0);
        return list;
    }

    private static Button downloadButton(ListView list, int position) {
        // The button is taken from a freshly built row view, so its label reflects the current
        // data.
        return list.getAdapter().getView(position, null, list).findViewById(R.id.adapter_download_btn);
    }

    /**
     * The balance is read on the bean screen opened from the store's title button. The text fills
     * only after the balance loads.
     */
    private static String beansShown(DocumentDownloadActivity store) {
        store.findViewById(R.id.title_btn_right).performClick();
        TextView beans = next(ObtainIyiBeanActivity.class).findViewById(R.id.activity_obtainiyibean_tv_beans);
        Await.until(() -> beans.getText().length() > 0);
        return beans.getText().toString();
    }

    @Test
    public void aStoreSearchDownloadsADocumentTheBeansCoverAndMyDocumentsThenListIt() throws Exception {
        // The database built for id 3 is uploaded to the stub and then deleted locally. Its
        // reappearance therefore shows that the download itself wrote the file.
        File file = new File(DocumentReaderTest.documentDb(3, new String[][] {{"第一章", "总论"}}, null));
        String url = stub.putFile("docs/3.db", Files.readAllBytes(file.toPath()));
        file.delete();
        stub.seed("{\"documents\":[{\"id\":\"3\",\"fid\":\"1\",\"title\":\"高血压指南\",\"price\":5,\"url\":\"" + url + "\"},"
                + "{\"id\":\"4\",\"fid\":\"1\",\"title\":\"糖尿病指南\",\"price\":5,\"url\":\"" + url + "\"}],"
                + "\"bean_journal\":[{\"uid\":\"u1\",\"beans\":8,\"des\":\"注册奖励\",\"time\":\"1700000000\"}]}");
        logIn("u1");
        DocumentActivity tab = documentsTab();
        DocumentCenterActivity center = (DocumentCenterActivity) tab.getLocalActivityManager().getActivity("DocumentCenterActivity");
        ((EditText) center.findViewById(R.id.view_search_etv_keywords)).setText("高血压");
        center.findViewById(R.id.view_search_btn_search).performClick();
        Intent search = started(DocumentDownloadActivity.class);
        // The search only records the intent it started, so the store activity is built from that
        // intent here.
        DocumentDownloadActivity store = Robolectric.buildActivity(DocumentDownloadActivity.class, search).setup().get();

        ListView list = storeList(store);
        assertEquals(1, list.getCount());
        // The keyword matches one of the two seeded documents, and its button shows the price of 5
        // beans.
        assertEquals("5爱医豆", downloadButton(list, 0).getText().toString());
        downloadButton(list, 0).performClick();
        // The download is complete once the file exists and AppConfig's download list is empty.
        // The balance then drops from 8 to 3.
        Await.until(() -> file.isFile() && AppConfig.getInstance().getDownloadList().isEmpty());
        assertEquals("您当前拥有3个爱医豆", beansShown(store));

        // Returning from the store, even when cancelled, makes my documents reload, and the new
        // document is listed.
        shadowOf((Activity) tab).receiveResult(search, Activity.RESULT_CANCELED, null);
        ListView mine = documentList(tab, 1);
        assertEquals("高血压指南", ((DocumentItem) mine.getAdapter().getItem(0)).title);
    }

    @Test
    public void aStoreCategoryRefusesADocumentTheBeansDontCoverAndLeadsToGettingBeans() {
        String url = stub.putFile("docs/4.db", new byte[] {1, 2, 3});
        stub.seed("{\"documents\":[{\"id\":\"4\",\"fid\":\"2\",\"title\":\"骨折指南\",\"price\":5,\"url\":\"" + url + "\"}],"
                + "\"bean_journal\":[{\"uid\":\"u1\",\"beans\":2,\"des\":\"注册奖励\",\"time\":\"1700000000\"}]}");
        logIn("u1");
        DocumentActivity tab = documentsTab();
        DocumentCenterActivity center = (DocumentCenterActivity) tab.getLocalActivityManager().getActivity("DocumentCenterActivity");
        ((ListView) center.findViewById(R.id.activity_document_center_document_lv)).performItemClick(null, 1, 2);
        DocumentDownloadActivity store = next(DocumentDownloadActivity.class);
        assertEquals("外科", ((TextView) store.findViewById(R.id.title_tv_text)).getText().toString());

        ListView list = storeList(store);
        // A balance of 2 beans cannot cover the price of 5, so the app shows a toast, writes no
        // file for id 4 and leaves the balance at 2.
        downloadButton(list, 0).performClick();
        Await.until(() -> "爱医豆不足，请先获取爱医豆".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new File(AppUtils.getDbPath(8, 4)).exists());
        assertEquals("您当前拥有2个爱医豆", beansShown(store));
    }
}
