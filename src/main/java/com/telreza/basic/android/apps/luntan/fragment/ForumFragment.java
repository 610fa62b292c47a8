/*
 * Shows three fixed entries, my threads, my favorites and my replies, as a ListView over the items
 * 0 to 2, with titles taken from TITLES. Tapping the replies entry opens the comment screen. The
 * other two entries open the themes screen with a bundle holding the title id and a type key.
 */
package com.telreza.basic.android.apps.luntan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telreza.basic.android.R;
import com.telreza.basic.android.adapter.TwoLineAdapter;
import com.telreza.basic.android.apps.luntan.activity.LuntanCommentActivity;
import com.telreza.basic.android.apps.luntan.activity.LuntanThemesActivity;
import com.telreza.basic.android.util.ActivityUtils;

import java.util.Arrays;

/**
 * 论坛动态：我的主题、我的收藏、我的回复
 */
public class ForumFragment extends Fragment implements AdapterView.OnItemClickListener {
	/**
	 * Indexed by list position, so this order must match the items 0, 1, 2 and the position checks
	 * in onItemClick.
	 */
	private static final int[] TITLES = { R.string.luntan_my_theme, R.string.luntan_my_favorite, R.string.luntan_theme_comment };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView listView = new ListView(getActivity());
		// Each item is its own index into TITLES. The title looks up that string and the detail is
		// null.
		listView.setAdapter(new TwoLineAdapter<Integer>(getActivity(), Arrays.asList(0, 1, 2)) {
			@Override
			protected CharSequence title(Integer item) {
				return getString(TITLES[item]);
			}

			@Override
			protected CharSequence detail(Integer item) {
				return null;
			}
		});
		listView.setOnItemClickListener(this);
		return listView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent;
		if (position == 2) {
			intent = new Intent(getActivity(), LuntanCommentActivity.class);
		} else {
			Bundle args = new Bundle();
			args.putInt("titleId", TITLES[position]);
			// Position 0 sends "build" and position 1 sends "focus". Position 2 never reaches this
			// branch.
			args.putString("type", position == 0 ? "build" : "focus");
			intent = new Intent(getActivity(), LuntanThemesActivity.class).putExtra("bundle", args);
		}
		startActivity(intent);
		ActivityUtils.applyTransition(getActivity());
	}
}
