/*
 * Callbacks for a download: byte progress, start, pause, cancellation, success, and an error code
 * with a message.
 */
package com.telreza.basic.android.service.http;

public interface IHttpListener {
	 void onProgressChanged(long totalDownloadedSize, long totalSize);
	 void startDownloadCallback();
	 void pausedCallback();
	 void canceledCallback();
	 void successDownloadCallback();
	 void onError(int report,String message);
}
