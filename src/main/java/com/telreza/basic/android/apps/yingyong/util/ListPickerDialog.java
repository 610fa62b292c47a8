/*
 * Shows a titled list of strings as soon as it is constructed. Tapping a row closes the dialog and
 * hands that row's string to the callback; a touch outside cancels the dialog without calling it.
 */
package com.telreza.basic.android.apps.yingyong.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.telreza.basic.android.R;
import com.telreza.basic.android.apps.yingyong.adapter.UnitListAdapter;

import java.util.List;

/**
 * 医学工具的选项对话框：标题加一列选项，点中一项即交给回调并关闭；创建即显示
 */
public class ListPickerDialog extends Dialog implements AdapterView.OnItemClickListener {

	/** 选中一项 */
	public interface Callback {
		void onPicked(String item);
	}

	private final List<String> items;
	private final Callback callback;

	/**
	 * @param width 对话框宽度，调用方传输入栏的宽度
	 */
	public ListPickerDialog(Activity activity, int width, String title, List<String> items, Callback callback) {
		super(activity, R.style.CustomDialog);
		this.items = items;
		this.callback = callback;
		// A touch outside cancels the dialog, so the callback is never reached.
		setCanceledOnTouchOutside(true);
		setContentView(R.layout.dialog_yingyong_mt_list_picker_layout);
		((TextView) findViewById(R.id.dialog_yingyong_mt_list_picker_tv_title)).setText(title);
		ListView listView = (ListView) findViewById(R.id.dialog_yingyong_mt_list_picker_lv);
		// The adapter is built on the same list kept in items, so a clicked position indexes items
		// directly.
		listView.setAdapter(new UnitListAdapter(activity, items));
		listView.setOnItemClickListener(this);
		// The width is applied to the window's attributes after setContentView; the height keeps
		// whatever value the window already has.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = width;
		getWindow().setAttributes(params);
		show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The dialog is dismissed first, then the string at the clicked position is passed on.
		dismiss();
		callback.onPicked(items.get(position));
	}
}
