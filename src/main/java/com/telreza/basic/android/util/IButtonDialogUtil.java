/*
 * Fills a caller's ListView with the forum destinations except the current screen, shows it and
 * sets the static isShowing flag. A tap hides the list, clears the flag and starts the chosen
 * screen. When that entry needs login and no one is logged in, the login screen starts instead.
 */
package com.telreza.basic.android.util;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.telreza.basic.android.R;
import com.telreza.basic.android.fusion.FusionField;
import com.telreza.basic.android.ui.bbs.LoginActivity;
import com.telreza.basic.android.ui.bbs.attention.AttentionTabActivity;
import com.telreza.basic.android.ui.bbs.home.HomeTab;
import com.telreza.basic.android.ui.bbs.msg.MessageBoxActivity01;
import com.telreza.basic.android.ui.bbs.search.SearchTabActivity;
import com.telreza.basic.android.ui.bbs.user.OnlineUserActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The "I" list of the title bar: the forum's other places (forum home, my attention, short
 * messages, search, online users), less the one the screen belongs to (type -1 forum, 0 attention,
 * 1 messages, 2 search), shown in the screen's own list view.
 */
public class IButtonDialogUtil {

	/**
	 * Shared by all screens; set true when a list is shown and false when an entry is tapped.
	 */
	public static boolean isShowing = false;
	public static boolean isAttention = false;

	/**
	 * LABELS, SCREENS and NEEDS_LOGIN are parallel arrays: index i in each describes the same
	 * entry.
	 */
	private static final int[] LABELS = { R.string.menu_bbs_home, R.string.menu_attention,
			R.string.menu_message, R.string.menu_search, R.string.online };
	private static final Class<?>[] SCREENS = { HomeTab.class, AttentionTabActivity.class,
			MessageBoxActivity01.class, SearchTabActivity.class, OnlineUserActivity.class };
	/** 需要登录的项 */
	private static final boolean[] NEEDS_LOGIN = { false, true, true, false, false };

	public static void createDialog(final ListView listView, final Activity activity, int type) {
		final List<Integer> items = new ArrayList<Integer>();
		for (int i = 0; i < LABELS.length; i++) {
			// The excluded index is type + 1, so type 1 (messages) skips index 2 and keeps 0, 1, 3
			// and 4.
			if (i != type + 1) {
				items.add(i);
			}
		}
		List<String> labels = new ArrayList<String>();
		for (int i : items) {
			labels.add(activity.getString(LABELS[i]));
		}
		listView.setAdapter(new ArrayAdapter<String>(activity, R.layout.i_dialog_item, R.id.i_dialog_text, labels));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				listView.setVisibility(View.GONE);
				isShowing = false;
				// The list position maps back through items: with type 1, position 2 is index 3,
				// the search screen.
				int item = items.get(position);
				Intent intent = new Intent(activity, NEEDS_LOGIN[item] && !FusionField.isLogin
						? LoginActivity.class : SCREENS[item]);
				if (SCREENS[item] == HomeTab.class) {
					intent.putExtra("flag", "entry");
				}
				activity.startActivity(intent);
			}
		});
		listView.setVisibility(View.VISIBLE);
		isShowing = true;
	}
}
