/*
 * Lists queued and running downloads as text rows. onCreateView fills the rows from AppConfig's
 * download list, and each later call to onListUpdated replaces them with the list it is given.
 */
package com.telreza.basic.android.apps.download.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telreza.basic.android.R;
import com.telreza.basic.android.core.AppConfig;
import com.telreza.basic.android.download.model.DocumentRecord;

import java.util.List;

/**
 * 正在下载（和等待下载）的列表
 */
public class DownloadingFragment extends Fragment {
	private ArrayAdapter<String> adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_download_list, container, false);
		ListView listView = (ListView) view.findViewById(R.id.fragment_download_lv);
		TextView emptyText = (TextView) view.findViewById(R.id.fragment_download_tv_empty);
		emptyText.setText(R.string.download_none_running);
		// The empty view shows the no-downloads text whenever the adapter holds no rows.
		listView.setEmptyView(emptyText);
		adapter = new ArrayAdapter<String>(getActivity(), R.layout.adapter_document_text_item);
		listView.setAdapter(adapter);
		// The first fill happens here because onListUpdated does nothing before the adapter
		// exists.
		onListUpdated(AppConfig.getInstance().getDownloadList());
		return view;
	}

	/** 下载队列变了：每行为标题和进度 */
	public final void onListUpdated(List<DocumentRecord> dataList) {
		if (adapter == null) {
			return;
		}
		// Clearing first makes each call a full replacement, so finished or removed downloads drop
		// out.
		adapter.clear();
		for (DocumentRecord record : dataList) {
			// percent is narrowed to int before it is formatted into the row text.
			adapter.add(getString(R.string.downloading_item, record.title, (int) record.percent));
		}
	}
}
