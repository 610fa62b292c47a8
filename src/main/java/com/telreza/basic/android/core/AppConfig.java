/*
 * Runs a download queue on one background thread. It keeps the in-memory list of pending records,
 * stores each record through DocumentRecordStore, and reports changes to a single listener on the
 * main thread. addDownload skips keys already queued, saves the record as waiting and submits a
 * DownloadTask. The task writes to a .part file, renames it into place, saves the finished record
 * or deletes the failed one, removes it from the list, and broadcasts ACTION_DB_DOWNLOAD_FINISH on
 * success. downloadList has its own lock, while store access uses the instance lock. exitApp stops
 * the thread and drops the singleton, so the next getInstance starts fresh.
 */
package com.telreza.basic.android.core;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.telreza.basic.android.ZlzsApplication;
import com.telreza.basic.android.download.listener.DownloadListener;
import com.telreza.basic.android.download.model.DocumentRecord;
import com.telreza.basic.android.download.model.DocumentRecordStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载管理：按加入的顺序逐个下载，进度报给注册的 {@link DownloadListener}，文件存到记录的
 * saveDir/fileName，记录存入 {@link DocumentRecordStore}，完成后发出 ACTION_DB_DOWNLOAD_FINISH 广播
 */
public class AppConfig {
	public static final String ACTION_DB_DOWNLOAD_FINISH = "com.telreza.basic.android.intent.ACTION_DB_DOWNLOAD_FINISH";
	private static AppConfig instance;

	/**
	 * Every listener callback is posted through this handler, so it runs on the main thread
	 * whichever thread raised it.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * A single thread runs the tasks one at a time, in the order they were submitted.
	 */
	private final ExecutorService worker = Executors.newSingleThreadExecutor();
	/** 等待和正在下载的记录 */
	private final List<DocumentRecord> downloadList = new ArrayList<DocumentRecord>();
	/**
	 * Only one listener at a time; register replaces any earlier one.
	 */
	private DownloadListener listener;

	public static synchronized AppConfig getInstance() {
		if (instance == null) {
			instance = new AppConfig();
		}
		return instance;
	}

	private static Context context() {
		return ZlzsApplication.appContext;
	}

	public void register(DownloadListener listener) {
		this.listener = listener;
	}

	public void unregister() {
		listener = null;
	}

	/** 加入下载队列；同一 recordKey 已在队列中时不再加入 */
	public void addDownload(DocumentRecord record) {
		synchronized (downloadList) {
			for (DocumentRecord r : downloadList) {
				// Matching uses recordKey only. A record that is waiting or downloading is not
				// queued twice, but one already removed after finishing or failing can be queued
				// again.
				if (r.recordKey.equals(record.recordKey)) {
					return;
				}
			}
			// Set to waiting before the save, so the stored row shows the record as queued.
			record.state = DocumentRecord.STATE_WAITING;
			downloadList.add(record);
		}
		// Store writes take the instance lock, which the synchronized record methods also use, so
		// saves and deletes do not interleave.
		synchronized (this) {
			new DocumentRecordStore(context()).save(record);
		}
		notifyList();
		// Submitted after the list and the store are updated, so the task's final removal and save
		// find the record in place.
		worker.execute(new DownloadTask(record));
	}

	public void saveDocument(DocumentRecord record) {
		addDownload(record);
	}

	public List<DocumentRecord> getDownloadList() {
		synchronized (downloadList) {
			// Returns a copy so the listener can iterate it while the worker thread changes the
			// list.
			return new ArrayList<DocumentRecord>(downloadList);
		}
	}

	/** 存下的全部记录（含未下完的） */
	public synchronized List<DocumentRecord> getAllRecords() {
		return new DocumentRecordStore(context()).findAll();
	}

	/** 删除该文献id的记录 */
	public synchronized void delete(int appId) {
		// Deletes every record whose app_id matches; with -1, that is every offline data record.
		new DocumentRecordStore(context()).delete("app_id", String.valueOf(appId));
	}

	public synchronized void deleteAll() {
		new DocumentRecordStore(context()).delete(null, null);
	}

	/** 已下载的离线数据的版本，如 "5:20240101120000,6:20240301080000"；没有时为空串 */
	public String getVson() {
		StringBuilder vson = new StringBuilder();
		for (DocumentRecord r : getAllRecords()) {
			// Only finished offline data records, those with a negative appId, count. For example,
			// finished types 5 and 6 give "5:<dateCode>,6:<dateCode>", with a comma only between
			// entries.
			if (r.appId < 0 && r.state == DocumentRecord.STATE_FINISHED) {
				vson.append(vson.length() > 0 ? "," : "").append(r.appType).append(':').append(r.dateCode);
			}
		}
		return vson.toString();
	}

	/** 登录后继续上次未下完的下载 */
	public void onLoggedIn() {
		// Every unfinished record restarts from zero, since fetch always opens the .part file
		// without appending.
		for (DocumentRecord r : getAllRecords()) {
			if (r.state != DocumentRecord.STATE_FINISHED) {
				r.downloadedSize = 0;
				r.percent = 0;
				addDownload(r);
			}
		}
	}

	/** 退出程序：停止下载，未下完的记录留到下次登录 */
	public void exitApp() {
		// shutdownNow interrupts the running task, which fetch notices between reads and turns
		// into an IOException; tasks still queued never start.
		worker.shutdownNow();
		synchronized (downloadList) {
			downloadList.clear();
		}
		listener = null;
		// Clearing instance under the class lock, the same lock getInstance holds, makes the next
		// getInstance build a new manager with a new thread.
		synchronized (AppConfig.class) {
			instance = null;
		}
	}

	private void notifyList() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onListUpdated(getDownloadList());
				}
			}
		});
	}

	private void notifyItem(DocumentRecord current) {
		// The copy fixes the values as they are now, because the worker keeps changing the record
		// while the post waits to run.
		final DocumentRecord record = current.copy();
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onItemUpdated(record);
				}
			}
		});
	}

	/** 下载一条记录 */
	private class DownloadTask implements Runnable {
		private final DocumentRecord record;

		DownloadTask(DocumentRecord record) {
			this.record = record;
		}

		@Override
		public void run() {
			// The data is written first to fileName.part, so a partly downloaded file never sits
			// under the final name.
			File dir = new File(record.saveDir);
			File target = new File(dir, record.fileName);
			File part = new File(dir, record.fileName + ".part");
			record.state = DocumentRecord.STATE_DOWNLOADING;
			notifyItem(record);
			try {
				fetch(part);
				// Any old target is deleted before the rename; if either step fails, it goes
				// through the same path as a failed download.
				if (target.exists() && !target.delete() || !part.renameTo(target)) {
					throw new IOException("cannot save " + target);
				}
				record.localPath = target.getPath();
				record.percent = 100;
				record.state = DocumentRecord.STATE_FINISHED;
				synchronized (AppConfig.this) {
					new DocumentRecordStore(context()).save(record);
				}
			} catch (IOException e) {
				part.delete();
				// After exitApp the interrupt ends up here. The part file is removed, but the
				// stored record is kept so onLoggedIn can restart it.
				if (worker.isShutdown()) {
					return; // 退出程序时停下的，记录留到下次登录
				}
				record.state = DocumentRecord.STATE_FAILED;
				synchronized (AppConfig.this) {
					// A failed record is deleted from the store, so it is neither restarted after
					// login nor counted by getVson.
					new DocumentRecordStore(context()).delete("record_key", record.recordKey);
				}
			}
			// Finished and failed records are both removed here, and both then get a last item
			// update and a list update.
			synchronized (downloadList) {
				downloadList.remove(record);
			}
			notifyItem(record);
			notifyList();
			if (record.state == DocumentRecord.STATE_FINISHED) {
				// The extras tell receivers which data set or document arrived and where the file
				// is.
				Intent intent = new Intent(ACTION_DB_DOWNLOAD_FINISH);
				intent.putExtra("recordKey", record.recordKey);
				intent.putExtra("appType", record.appType);
				intent.putExtra("appId", record.appId);
				intent.putExtra("sort", record.sort);
				intent.putExtra("localPath", record.localPath);
				context().sendBroadcast(intent);
			}
		}

		/** 下载到 part，每过一个百分点报一次进度 */
		private void fetch(File part) throws IOException {
			HttpURLConnection conn = (HttpURLConnection) new URL(record.downloadUrl).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			try {
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new IOException("HTTP " + conn.getResponseCode());
				}
				// Without a positive Content-Length, fileSize keeps its earlier value; if that
				// value is 0, percent is not updated.
				if (conn.getContentLength() > 0) {
					record.fileSize = conn.getContentLength();
				}
				part.getParentFile().mkdirs();
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(part);
				try {
					byte[] buffer = new byte[8192];
					int n;
					int reported = -1;
					record.downloadedSize = 0;
					while ((n = in.read(buffer)) > 0) {
						// Thread.interrupted clears the flag while it checks it; the IOException
						// then takes the task's failure path.
						if (Thread.interrupted()) {
							throw new IOException("stopped");
						}
						out.write(buffer, 0, n);
						record.downloadedSize += n;
						if (record.fileSize > 0) {
							// For example, 409600 of 1638400 bytes gives 25.0. The report check
							// below compares whole percents, so a file sends at most one report
							// per whole percent from 0 to 100.
							record.percent = record.downloadedSize * 100.0 / record.fileSize;
						}
						if ((int) record.percent != reported) {
							reported = (int) record.percent;
							notifyItem(record);
						}
					}
				} finally {
					out.close();
					in.close();
				}
			} finally {
				conn.disconnect();
			}
		}
	}
}
