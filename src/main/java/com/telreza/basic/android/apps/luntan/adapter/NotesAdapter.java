/*
 * Shows forum notices through TwoLineAdapter. The notice text is the title, and the notice's date
 * in seconds, formatted by DateUtils.formatTime, is the detail line.
 */
package com.telreza.basic.android.apps.luntan.adapter;

import android.app.Activity;

import com.telreza.basic.android.adapter.TwoLineAdapter;
import com.telreza.basic.android.apps.luntan.bean.NoteItem;
import com.telreza.basic.android.util.DateUtils;

import java.util.List;

/**
 * 论坛通知列表
 */
public class NotesAdapter extends TwoLineAdapter<NoteItem> {

	public NotesAdapter(Activity activity, List<NoteItem> notes) {
		super(activity, notes);
	}

	@Override
	protected CharSequence title(NoteItem item) {
		return item.content;
	}

	@Override
	protected CharSequence detail(NoteItem item) {
		return DateUtils.formatTime(item.date);
	}
}
