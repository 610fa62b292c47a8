/*
 * Downloads a file over HTTP on a background thread while a progress dialog shows the bytes
 * received, then reports the result through a Handler. The constructor derives the local path,
 * stores it in the shared FusionField.APK_PATH, and shows the dialog, so it must run on the UI
 * thread before execute. downLoad later writes to that path. onPostExecute sends a message whose
 * what is 1 on success and 0 otherwise.
 */
package com.telreza.basic.android.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.telreza.basic.android.fusion.FusionField;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 异步下载文件功能
 */
class TerminalDownLoadTask extends AsyncTask<Void, Integer, Boolean> {

	private DownloadProgressDialog progressDialog; // 下载进度条
	private Handler handler; //下载的handler
	private boolean flag = false;
	private String apkUrl;

	public TerminalDownLoadTask(int max,Context context,Handler handler,String apkUrl) {
		this.handler=handler;
		this.apkUrl=apkUrl;
		String[] apkUrls = apkUrl.split("/");
		// The file name is the text after the last slash; for example, a/b/app.apk gives app.apk.
		String fileName = apkUrls[apkUrls.length - 1];
		FusionField.APK_PATH =FusionField.SDCARD_PATH+"/" +fileName;
		progressDialog = new DownloadProgressDialog(context);
		progressDialog.setTitle("文件下载");
		progressDialog.show();
		progressDialog.setDMax(max);
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return downLoad();
	}

	@Override
	protected void onProgressUpdate(Integer... percent) {
		progressDialog.setDProgress(percent[0]); // 发布下载进度状态
	}

	@Override
	protected void onPostExecute(Boolean result) {
		progressDialog.dismiss(); // 关闭ProgressDialog进度框
		Message msg = new Message();
		if (result)
			msg.what = 1;
		handler.sendMessage(msg);
	}

	/*
	 * 下载文件
	 */
	private Boolean downLoad() {
		try {
			URL url = new URL(apkUrl);
			HttpURLConnection conn = (HttpURLConnection) url
					.openConnection();
			InputStream in = conn.getInputStream(); // 获取下载文件
			File savefile = new File(FusionField.APK_PATH); // 待写入文件
			FileOutputStream fs = new FileOutputStream(savefile); // 写入到文件流
			byte[] buffer = new byte[1024];
			int count = 0; // 下载总长度
			int tempBit = 0; // 每次read调用返回的字节数
			while ((tempBit = in.read(buffer)) != -1) {
				fs.write(buffer, 0, tempBit);
				// Each branch adds the bytes actually read, since a full read is exactly 1024
				// bytes, so count is the running total: reads of 1024 then 300 publish 1024 then
				// 1324.
				if (tempBit < 1024) {
					count += tempBit;
					this.publishProgress(count);
					continue;
				}
				count += 1024;
				this.publishProgress(count);
			}
			in.close();
			fs.close();
			// Set only after both streams close, so any exception leaves the result false.
			flag = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}
}
