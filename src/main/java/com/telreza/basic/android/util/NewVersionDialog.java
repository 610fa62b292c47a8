/*
 * Shows an update notice: an AlertDialog with a fixed title, the new_version_dialog layout and one
 * button, stretched to the width of the given display.
 */
package com.telreza.basic.android.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.telreza.basic.android.R;

public class NewVersionDialog extends AlertDialog {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public NewVersionDialog(Context context, Display display) {
		super(context);

		View view = getLayoutInflater().inflate(R.layout.new_version_dialog,
				null);
		setTitle("更新提示");
		// A null listener leaves the button's default, which just dismisses the dialog.
		this.setButton("确定", (DialogInterface.OnClickListener) null);

		android.view.WindowManager.LayoutParams wmLayoutParams = this
				.getWindow().getAttributes();
		// The window width is set to the display's full width before the view is attached.
		wmLayoutParams.width = display.getWidth();
		this.getWindow().setAttributes(wmLayoutParams);

		this.setView(view);
	}
}
