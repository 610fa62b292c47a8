/*
 * Builds the app's dialogs: a timed image popup, a one-button message box, and full-screen
 * translucent pickers. Each picker sends all of its buttons to one caller-supplied click listener,
 * which tells them apart by view id.
 */
package com.telreza.basic.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.telreza.basic.android.R;

/**
 * 弹出对话框
 */
public class DialogFactory {

	/**
	 * 显示一张图片（如发表成功），seconds秒后关闭；finish为true时随后关闭页面
	 */
	public static void showImageDialog(final Activity activity, int imageRes, int seconds, final boolean finish) {
		ImageView image = new ImageView(activity);
		image.setImageResource(imageRes);
		final Dialog dialog = new Dialog(activity, R.style.CustomDialog);
		dialog.setContentView(image);
		dialog.show();
		// The Handler binds to the calling thread's Looper, so this must run on a thread that has
		// one, normally the main thread. The delayed dismiss and finish then run on that same
		// thread, and the delay is computed as a long.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				dialog.dismiss();
				if (finish) {
					activity.finish();
				}
			}
		}, seconds * 1000L);
	}

	/**
	 * 只有"确定"按钮的提示对话框（未显示）
	 */
	public static Dialog createDialogForShowMsg(Context context, String title, String message) {
		// With a null listener, clicking the confirm button only closes the dialog.
		return new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(R.string.alert_dialog_confirm, null).create();
	}

	/** 选头像：拍照、从相册选择、取消；按钮的点击交给 listener */
	public Dialog createPictureDialog(Activity activity, View.OnClickListener listener) {
		return create(activity, R.layout.dialog_for_getpic, listener, R.id.dialog_for_getpic_btn_camera,
				R.id.dialog_for_getpic_btn_photos, R.id.dialog_for_getpic_btn_cancle);
	}

	/** 选性别：男、女、取消；按钮的点击交给 listener */
	public Dialog createSexDialog(Activity activity, View.OnClickListener listener) {
		return create(activity, R.layout.dialog_catch_sex, listener, R.id.dialog_catch_sex_btn_man,
				R.id.dialog_catch_sex_btn_women, R.id.dialog_catch_sex_btn_cancle);
	}

	private static Dialog create(Activity activity, int layout, View.OnClickListener listener, int... buttons) {
		Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(layout);
		// Every id passed in must exist in the layout; otherwise findViewById returns null and
		// setting the listener throws.
		for (int id : buttons) {
			dialog.findViewById(id).setOnClickListener(listener);
		}
		return dialog;
	}
}
