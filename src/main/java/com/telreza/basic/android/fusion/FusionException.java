/*
 * Shows an info dialog with one confirm button for an input or action error, given either a string
 * resource id or the text itself.
 */
package com.telreza.basic.android.fusion;

import android.app.Activity;
import android.app.AlertDialog;

import com.telreza.basic.android.R;

/**
 * 提示用户输入或操作错误的对话框
 */
public class FusionException extends Exception {

	public static void showDialog(Activity activity, int messageId) {
		// Resolves the string resource, then hands the text to the other overload.
		showDialog(activity, activity.getString(messageId));
	}

	public static void showDialog(Activity activity, String message) {
		new AlertDialog.Builder(activity).setTitle(R.string.info).setMessage(message)
				.setPositiveButton(R.string.alert_dialog_confirm, null).show();
	}
}
