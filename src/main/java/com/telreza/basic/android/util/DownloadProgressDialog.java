/*
 * A horizontal progress-bar dialog; setDMax and setDProgress only forward to setMax and
 * setProgress.
 */
package com.telreza.basic.android.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 下载进度框，max和progress以字节计
 */
public class DownloadProgressDialog extends ProgressDialog {

	public DownloadProgressDialog(Context context) {
		super(context);
		setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// Not cancelable, so the back key cannot close it while a download runs.
		setCancelable(false);
	}

	public void setDMax(int max) {
		setMax(max);
	}

	public void setDProgress(int progress) {
		setProgress(progress);
	}
}
