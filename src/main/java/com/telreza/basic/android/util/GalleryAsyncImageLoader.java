/*
 * Downloads each URL in order on one background thread and decodes it. On success it saves the raw
 * bytes under HOMEPIC_PATH and posts the bitmap to the handler, which receives it on its own
 * thread. Indexes follow the array position, so a successful entry 3 is file "3.jpg" and message
 * what 3 even when earlier entries failed.
 */
package com.telreza.basic.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.telreza.basic.android.fusion.FusionField;
import com.telreza.basic.android.fusion.SDNotEnouchSpaceException;
import com.telreza.basic.android.fusion.SDUnavailableException;
import com.telreza.basic.android.service.database.FileHelper;
import com.telreza.basic.android.service.http.ConnectionTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 在后台依次下载新闻图集的图片，每张存为HOMEPIC_PATH下的"序号.jpg"（大图浏览从那里读取），
 * 并以序号为what、图片为obj发给handler
 */
public class GalleryAsyncImageLoader {

	private final Handler handler;
	private final String[] urls;

	public GalleryAsyncImageLoader(Handler handler, String[] urls) {
		this.handler = handler;
		this.urls = urls;
	}

	public void loadImage() {
		new Thread() {
			@Override
			public void run() {
				for (int i = 0; i < urls.length; i++) {
					byte[] data = download(urls[i]);
					// Data that is missing or does not decode is skipped entirely: nothing is
					// saved and no message is sent for that index.
					Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
					if (bitmap == null) {
						continue;
					}
					// A failed save is only logged; the handler still gets the bitmap although no
					// file was written.
					try {
						FileHelper.writeFile(data, FusionField.HOMEPIC_PATH + i + ".jpg");
					} catch (SDUnavailableException e) {
						e.printStackTrace();
					} catch (SDNotEnouchSpaceException e) {
						e.printStackTrace();
					}
					handler.sendMessage(handler.obtainMessage(i, bitmap));
				}
			}
		}.start();
	}

	private static byte[] download(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			try {
				// Error statuses of 400 and above count as a failed download and return null.
				if (conn.getResponseCode() >= 400) {
					return null;
				}
				return ConnectionTask.read(conn.getInputStream());
			} finally {
				conn.disconnect();
			}
		} catch (IOException e) {
			return null;
		}
	}
}
