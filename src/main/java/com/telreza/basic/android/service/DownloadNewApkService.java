/*
 * Downloads one package at a time on a worker thread into the file named by the intent extras,
 * posting progress and the final result back to the main looper. Progress, success and failure
 * share one notification id, so each update replaces the one before it. The downloading flag is
 * touched only on the main thread, in onStartCommand and in onFinished, which also stops the
 * service.
 */
package com.telreza.basic.android.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.telreza.basic.android.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本的安装包（requestUrl 存到 savePath/saveName），通知栏显示进度，下载完成后提示安装
 */
public class DownloadNewApkService extends Service {
	/** 下载进度的通知 */
	private static final int NOTIFY_ID = 1;

	private NotificationManager notificationManager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean downloading = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 正在下载时不重复下载
		if (intent == null || downloading) {
			return START_NOT_STICKY;
		}
		// A start that arrives while a download runs is dropped rather than queued, and its URL is
		// lost.
		downloading = true;
		final String url = intent.getStringExtra("requestUrl");
		final File apk = new File(intent.getStringExtra("savePath"), intent.getStringExtra("saveName"));
		showProgress(0);
		new Thread() {
			@Override
			public void run() {
				// Network and file work stay off the main thread; the result is posted back so
				// that notification and activity calls happen on it.
				final boolean done = download(url, apk);
				handler.post(new Runnable() {
					@Override
					public void run() {
						onFinished(apk, done);
					}
				});
			}
		}.start();
		return START_NOT_STICKY;
	}

	private boolean download(String url, File apk) {
		HttpURLConnection conn = null;
		OutputStream out = null;
		try {
			// Creates the save directory first; a non-200 status returns false before the file is
			// opened.
			apk.getParentFile().mkdirs();
			conn = (HttpURLConnection) new URL(url).openConnection();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			int total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			out = new FileOutputStream(apk);
			byte[] buf = new byte[8192];
			int n;
			long read = 0;
			int percent = 0;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				read += n;
				// Posts only when the whole percentage rises, so there are at most about 100
				// updates; with a total of 4000 bytes and 120 read, 120*100/4000 gives 3. An
				// unknown length (-1) leaves the notification at 0%.
				if (total > 0 && read * 100 / total > percent) {
					percent = (int) (read * 100 / total);
					final int shown = percent;
					handler.post(new Runnable() {
						@Override
						public void run() {
							showProgress(shown);
						}
					});
				}
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			// Closes the file and releases the connection whether the loop finished, failed or
			// returned early.
			if (out != null) {
				try {
					out.close();
				} catch (IOException ignored) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void showProgress(int percent) {
		// Ongoing, so the user cannot swipe it away mid-download; the notification built when the
		// download finishes is auto-cancel instead.
		Notification notification = new Notification.Builder(this)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(getString(R.string.update_downloading))
				.setContentText(percent + "%")
				.setProgress(100, percent, false)
				.setOngoing(true)
				.build();
		notificationManager.notify(NOTIFY_ID, notification);
	}

	private void onFinished(File apk, boolean done) {
		downloading = false;
		Notification.Builder builder = new Notification.Builder(this)
				.setSmallIcon(R.drawable.ic_launcher)
				.setAutoCancel(true);
		if (done) {
			Intent install = new Intent(Intent.ACTION_VIEW);
			// Viewing this package URI hands the file to the system installer.
			install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
			install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			builder.setContentTitle(getString(R.string.update_download_done))
					.setContentIntent(PendingIntent.getActivity(this, 0, install, PendingIntent.FLAG_UPDATE_CURRENT));
			notificationManager.notify(NOTIFY_ID, builder.build());
			// The installer opens at once, and the notification's content intent lets the user
			// reopen it later.
			startActivity(install);
		} else {
			// A failed or partial download is removed so that a truncated package is not offered.
			apk.delete();
			builder.setContentTitle(getString(R.string.update_download_fail));
			notificationManager.notify(NOTIFY_ID, builder.build());
		}
		stopSelf();
	}
}
