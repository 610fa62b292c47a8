/*
 * Wraps one cancelable progress dialog. Show and close first check whether it is already showing,
 * so repeated calls in either direction do nothing extra.
 */
package com.telreza.basic.android.util;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * 等待对话框；标题id为-100时不显示标题
 */
public class DialogUtil {

	private ProgressDialog pd;

	public DialogUtil(Activity activity, int titleId, int messageId) {
		pd = new ProgressDialog(activity);
		if (titleId != -100) {
			pd.setTitle(titleId);
		}
		pd.setMessage(activity.getText(messageId));
		pd.setCancelable(true);
	}

	public void showProgress() {
		if (!pd.isShowing()) {
			pd.show();
		}
	}

	public void closeProgress() {
		if (pd.isShowing()) {
			pd.dismiss();
		}
	}
}
