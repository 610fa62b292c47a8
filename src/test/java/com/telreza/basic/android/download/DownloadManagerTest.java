/*
 * Checks AppConfig's download queue against files served by a BackendStub. A listener registered
 * on the shared AppConfig instance collects each percent while a record downloads, and each record
 * that reaches a finished or failed state. The tests wait on that list, then check the saved file,
 * the stored records, the queue and the broadcasts. record builds a DocumentRecord for app type 8
 * whose key, title and file name all carry the id.
 */
package com.telreza.basic.android.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.telreza.basic.android.Await;
import com.telreza.basic.android.core.AppConfig;
import com.telreza.basic.android.download.listener.DownloadListener;
import com.telreza.basic.android.download.model.DocumentRecord;
import com.telreza.basic.android.util.AppUtils;
import com.telreza.stub.BackendStub;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    private final BackendStub stub = BackendStub.startForTests();
    /**
     * Each percent reported while a record is downloading, in order.
     */
    private final List<Integer> progress = new ArrayList<>();
    /**
     * Records reported at or past STATE_FINISHED. The failed-download test relies on STATE_FAILED
     * also passing that check.
     */
    private final List<DocumentRecord> ended = new ArrayList<>();

    /**
     * Registered on AppConfig by each test. onListUpdated is left empty because the tests read the
     * queue from getDownloadList instead.
     */
    private final DownloadListener listener = new DownloadListener() {
        @Override
        public void onItemUpdated(DocumentRecord document) {
            if (document.state == DocumentRecord.STATE_DOWNLOADING) progress.add((int) document.percent);
            if (document.state >= DocumentRecord.STATE_FINISHED) ended.add(document);
        }

        @Override
        public void onListUpdated(List<DocumentRecord> dataList) {
        }
    };

    @After
    public void stop() {
        // AppConfig is reached through one getInstance, so the listener is removed to keep it from
        // collecting a later test's updates.
        AppConfig.getInstance().unregister();
        stub.stop();
    }

    /**
     * For id 3: key 8_3, which the finish broadcast must carry, and file zlzs_applica_8_3.db in
     * the db directory, which the test expects to equal AppUtils.getDbPath(8, 3).
     */
    private static DocumentRecord record(int id, String url) {
        DocumentRecord r = new DocumentRecord();
        r.recordKey = "8_" + id;
        r.appType = 8;
        r.appId = id;
        r.title = "指南" + id;
        r.saveDir = AppUtils.getDbDirectory();
        r.fileName = "zlzs_applica_8_" + id + ".db";
        r.downloadUrl = url;
        return r;
    }

    @Test
    public void downloadSavesRecordsAndAnnouncesTheFileWithProgress() throws Exception {
        // 200,000 bytes counting 0 to 255 over and over, so a lost, repeated or shifted block
        // changes what the final comparison sees. The size is large enough for the test to expect
        // more than two progress reports.
        byte[] data = new byte[200_000];
        for (int i = 0; i < data.length; i++) data[i] = (byte) i;
        String url = stub.putFile("docs/3.db", data);
        AppConfig manager = AppConfig.getInstance();
        manager.register(listener);

        manager.addDownload(record(3, url));
        // The record is queued at once, before the transfer runs.
        assertEquals(1, manager.getDownloadList().size());
        Await.until(() -> !ended.isEmpty());

        DocumentRecord done = ended.get(0);
        assertEquals(DocumentRecord.STATE_FINISHED, done.state);
        assertTrue(progress.size() > 2);
        // The last reported percent must be exactly 100.
        assertEquals(100, (int) progress.get(progress.size() - 1));
        File file = new File(AppUtils.getDbPath(8, 3));
        assertEquals(file.getPath(), done.localPath);
        assertArrayEquals(data, Files.readAllBytes(file.toPath()));
        // When finished, the record leaves the queue and is stored with its title and the
        // 200,000-byte size.
        assertTrue(manager.getDownloadList().isEmpty());
        List<DocumentRecord> records = manager.getAllRecords();
        assertEquals(1, records.size());
        assertEquals("指南3", records.get(0).title);
        assertEquals(200_000, records.get(0).fileSize);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last broadcast sent is the finish announcement naming the record key.
        Intent finish = sent.get(sent.size() - 1);
        assertEquals(AppConfig.ACTION_DB_DOWNLOAD_FINISH, finish.getAction());
        assertEquals("8_3", finish.getStringExtra("recordKey"));
    }

    @Test
    public void failedDownloadIsReportedAndLeavesNoFileOrRecord() {
        AppConfig manager = AppConfig.getInstance();
        manager.register(listener);

        // Nothing was put at missing.db, so this request fails.
        manager.addDownload(record(4, BackendStub.FILES_URL + "missing.db"));
        Await.until(() -> !ended.isEmpty());

        assertEquals(DocumentRecord.STATE_FAILED, ended.get(0).state);
        // Neither the target file nor a .part file next to it may remain, and no record or queued
        // entry either.
        assertFalse(new File(AppUtils.getDbPath(8, 4)).exists());
        assertFalse(new File(AppUtils.getDbPath(8, 4) + ".part").exists());
        assertTrue(manager.getAllRecords().isEmpty());
        assertTrue(manager.getDownloadList().isEmpty());
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> AppConfig.ACTION_DB_DOWNLOAD_FINISH.equals(i.getAction())));
    }
}
