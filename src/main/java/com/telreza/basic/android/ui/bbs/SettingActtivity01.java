/*
 * Hand-built settings list that edits the same "setting" shared preferences as SettingActivity.
 * MenuAdapter draws five rows from arrays: the first two show checkboxes bound to the boolean keys
 * in checkKey, and the rest show an image. Clicking row 2 or 3 opens a single-choice dialog that
 * stores a value taken from a string-array resource, and row 4 opens AboutActivity. Every write is
 * committed and followed by LogicFace.initSettingPreferences so it takes effect at once. prefs and
 * editprefs are created in onCreate before the adapter is attached, because getView reads them.
 */
package com.telreza.basic.android.ui.bbs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telreza.basic.android.R;
import com.telreza.basic.android.logic.LogicFace;

public class SettingActtivity01 extends Activity {
	
	private ListView listView;
	/**
	 * Row order matters: positions 0 and 1 must line up with checkKey, and the item click listener
	 * treats positions 2, 3 and 4 as list size, font size and about.
	 */
	private int[] arrays = {R.string.setting_pic_download, R.string.setting_pic_gzip,
			R.string.setting_listpage_pum, R.string.setting_fontsize, R.string.setting_about};
	
	SharedPreferences prefs;
	SharedPreferences.Editor editprefs;
	/**
	 * Indexed by row position 0 and 1; these are the same strings as KEY_PIC_DOWNLOAD and
	 * KEY_PIC_GZIP.
	 */
	private String[] checkKey = {"preferences_pic_download", "preferences_pic_gzip"};
	
	/**
	 * Scratch value shared by getView and the checkbox listeners; the saved preference, not this
	 * field, decides each checkbox state.
	 */
	boolean isChecked = false;
	
	
	public final static String KEY_FONT_SIZE = "preferences_fontsize";
	public final static String KEY_PIC_GZIP = "preferences_pic_gzip";
	public final static String KEY_PIC_DOWNLOAD = "preferences_pic_download";
	public final static String KEY_LISTPAGE_NUM = "preferences_listpageNum";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		
		setContentView(R.layout.menu_setting);
		
		// The editor and the reader both use the "setting" file, so values committed here are what
		// prefs returns on the next read.
		editprefs =getSharedPreferences("setting", MODE_PRIVATE).edit();
		
		prefs = getSharedPreferences("setting", MODE_PRIVATE);
	
		listView = (ListView) findViewById(R.id.menu_setting_listview);
		listView.setCacheColorHint(0);// 设置滚动时背景为透明色，否则其背景色为黑色
		MenuAdapter menuAdapter = new MenuAdapter(this);
		listView.setAdapter(menuAdapter);
		
		// 配置ListVIew的条目点击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				switch (position) {
				case 2:
					// The stored page size is turned into a dialog index by dividing by ten and
					// subtracting one, so "20" gives 1. The default "0" gives -1, which leaves no
					// item selected.
					int ret3 = Integer.parseInt(prefs.getString("preferences_listpageNum",
							"0"))/ 10 - 1;
							
					new AlertDialog.Builder(SettingActtivity01.this)
							.setTitle(getResources().getString(R.string.setting_listpage_pum))
							.setIcon(android.R.drawable.ic_dialog_info)
							.setSingleChoiceItems(R.array.listpage_value, ret3,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											
											Log.d("**************", getResources().getStringArray(R.array.listpage_value)[which]+"++++"+which);
											
											// The chosen string from listpage_value is stored as
											// is, so the next time the dialog opens the index is
											// computed again from it.
											editprefs.putString("preferences_listpageNum", getResources().getStringArray(R.array.listpage_value)[which]);
											editprefs.commit();
											
											// Reloading here lets the new page size take effect
											// without a restart.
											LogicFace.getInstance().initSettingPreferences(getApplicationContext());
											
											dialog.dismiss();
										}
									}).setNegativeButton("取消", null).show();

					break;
				case 3:
					// The stored font size is mapped to a dialog index: 14 to 0, 18 to 1, 20 to 2.
					// Any other value, including the default "0", selects the first item.
					int fontsize = Integer.parseInt(prefs.getString(KEY_FONT_SIZE, "0"));
					int ret2 = 0;
					switch (fontsize) {
					case 14:
						ret2 = 0;
						break;
					case 18:
						ret2 = 1;
						break;
					case 20:
						ret2 = 2;
						break;
					}
					
					new AlertDialog.Builder(SettingActtivity01.this)
							.setTitle(getResources().getString(R.string.setting_fontsize))
							.setIcon(android.R.drawable.ic_dialog_info)
							.setSingleChoiceItems(R.array.fontsize_text, ret2,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int which) {
									        // The dialog shows labels from fontsize_text but saves
									        // the entry at the same index in fontsize_value, so
									        // both arrays must be in the same order.
									        editprefs.putString(KEY_FONT_SIZE,getResources().getStringArray(R.array.fontsize_value)[which]);
									        editprefs.commit();
									        LogicFace.getInstance().initSettingPreferences(SettingActtivity01.this);
											dialog.dismiss();
										}
									}).setNegativeButton("取消", null).show();
					break;
				case 4:
					Intent intent = new Intent();
					intent.setClass(SettingActtivity01.this, AboutActivity.class);
					startActivity(intent);
					break;
				}
			}
		});

	}

	/**
	 * 自定义ListVIew的适配器
	 */
	class MenuAdapter extends BaseAdapter {
		// 上下文
		private Context context;
		private String SharePreferenceKey;

		public MenuAdapter(Context context) {
			this.context = context;
		}

		/**
		 * 获得Item的总数
		 */
		@Override
		public int getCount() {
			return arrays.length;
		}

		/**
		 * 获得指定位置的Item
		 */
		@Override
		public Object getItem(int position) {
			return getResources().getString(arrays[position]);
		}

		/**
		 * 获得指定位置的Item的id
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * 获得指定位置的view
		 */
		@Override
		public View getView(final int position,View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is not reused, so each row's
			// checkbox listener captures its own final position.
			View view = LayoutInflater.from(context).inflate(
					R.layout.menu_setting_item, null);
			TextView textView = (TextView) view.findViewById(R.id.menu_setting_tv);
			CheckBox checkBox = (CheckBox) view.findViewById(R.id.menu_switcher_checkbox);
			ImageView imageView = (ImageView) view.findViewById(R.id.menu_imageview);
			// Rows 0 and 1 act as switches whose state is read with a default of true, so an
			// option that was never saved shows as checked.
			if (position <= 1) {
				checkBox.setVisibility(View.VISIBLE);
				imageView.setVisibility(View.GONE);

				isChecked = prefs.getBoolean(checkKey[position], true);
				checkBox.setChecked(isChecked);

				checkBox.setOnClickListener(new  View.OnClickListener()  {  
                    public  void  onClick(View v)  {  
                        // 每次点击时将对应设置取反并保存
                        isChecked = prefs.getBoolean(checkKey[position], true);  
                        editprefs.putBoolean(checkKey[position], ! isChecked);  
                        editprefs.commit();  
                        LogicFace.getInstance().initSettingPreferences(getApplicationContext());
                    }  
                });
			} else {
				imageView.setVisibility(View.VISIBLE);
				checkBox.setVisibility(View.GONE);
			}
			textView.setText(arrays[position]);
			return view;
		}
	}
	

}
