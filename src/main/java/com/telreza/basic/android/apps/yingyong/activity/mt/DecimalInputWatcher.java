/*
 * Cuts a number typed into an EditText to at most two digits after the first decimal point.
 */
package com.telreza.basic.android.apps.yingyong.activity.mt;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 计算器的数值输入框：小数点后最多保留两位，多输的位去掉
 */
class DecimalInputWatcher implements TextWatcher {

	private final EditText edit;

	DecimalInputWatcher(EditText edit) {
		this.edit = edit;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		String text = s.toString();
		int dot = text.indexOf('.');
		if (dot >= 0 && text.length() - dot - 1 > 2) {
			// For "3.145" the dot is at index 1 with three digits after it, so the text becomes
			// "3.14" and the cursor moves to 4; setText calls this method again, which now finds
			// two digits and stops.
			edit.setText(text.substring(0, dot + 3));
			edit.setSelection(dot + 3);
		}
	}
}
