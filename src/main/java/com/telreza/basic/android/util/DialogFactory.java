package com.telreza.basic.android.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.telreza.basic.android.R;

/**
 * 底部弹出的选择对话框；按钮的点击交给调用方的 listener
 */
public class DialogFactory {

	/** 选头像：拍照、从相册选择、取消 */
	public Dialog createPictureDialog(Activity activity, View.OnClickListener listener) {
		return create(activity, R.layout.dialog_for_getpic, listener, R.id.dialog_for_getpic_btn_camera,
				R.id.dialog_for_getpic_btn_photos, R.id.dialog_for_getpic_btn_cancle);
	}

	/** 选性别：男、女、取消 */
	public Dialog createSexDialog(Activity activity, View.OnClickListener listener) {
		return create(activity, R.layout.dialog_catch_sex, listener, R.id.dialog_catch_sex_btn_man,
				R.id.dialog_catch_sex_btn_women, R.id.dialog_catch_sex_btn_cancle);
	}

	private static Dialog create(Activity activity, int layout, View.OnClickListener listener, int... buttons) {
		Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(layout);
		for (int id : buttons) {
			dialog.findViewById(id).setOnClickListener(listener);
		}
		return dialog;
	}
}
