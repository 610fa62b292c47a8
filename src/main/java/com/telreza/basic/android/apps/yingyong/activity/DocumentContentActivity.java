/*
 * Shows one document from a local database: its title, publish time, author and a body that may
 * contain image parts. parseContent reads the document, keeps the formatted body and the author,
 * and reports status 0 for success or 1 for failure through sendMessage. onContentParsed fills the
 * views on status 0 and exits on status 1. The favourite key uses dbId for both ids together with
 * dbName, and the add, remove and check paths all build it the same way.
 */
package com.telreza.basic.android.apps.yingyong.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telreza.basic.android.R;
import com.telreza.basic.android.apps.yingyong.bean.ContentRequest;
import com.telreza.basic.android.apps.yingyong.db.AppDatabase;
import com.telreza.basic.android.apps.yingyong.db.FavoriteManager;
import com.telreza.basic.android.util.AppUtils;
import com.telreza.basic.android.util.ContentTextFormatter;
import com.telreza.basic.android.util.DateUtils;

/**
 * 文档内容界面
 */
public class DocumentContentActivity extends BaseContentActivity{	
	private String content = "";
	private String author = "";
	private int dbId = 0;
	private long time = 0;
	
	/**
	 * No header rows are placed above the list on this screen.
	 */
	@Override
	protected final void addHeaderViews(ExpandableListView listView) {
	}
	
	@Override
	public final void onInitView() {
		super.onInitView();
		time = getIntent().getLongExtra("time", 0);
		dbId = getIntent().getIntExtra("dbId", -1);
		if (dbId == -1) {
			showToast(R.string.data_maintaining);
			exitApp();
		} else {
			// dbId fills both id slots; removeFavorite and isFavorite use the same dbId, dbId,
			// dbName triple, so the keys match.
			favoriteItem = new ContentRequest(dbId, dbId, dbName, title, String.valueOf(time));
		}
	}

	@Override
	protected final void onContentParsed(int status) {
		if (status == 0) {
			hideLoading();
			
			float textSize = AppUtils.getTextSize(DocumentContentActivity.this);
			TextView titleView = (TextView) findViewById(R.id.activity_yingyong_document_content_tv_title);
			TextView timeView = (TextView) findViewById(R.id.activity_yingyong_document_content_tv_time);
			TextView authorView = (TextView) findViewById(R.id.activity_yingyong_document_content_tv_author);
			// Sizes are adjusted only when above 2, which keeps textSize-2 positive; for example
			// 16 gives a title of 18 and time and author of 14.
			if (textSize > 2) {
				titleView.setTextSize(textSize+2);
				timeView.setTextSize(textSize-2);
				authorView.setTextSize(textSize-2);
			}
			titleView.setText(title);
			// The publish time is appended to a localized label, using the "time" extra read in
			// onInitView.
			timeView.setText(new StringBuilder(getString(R.string.yingyong_document_publish_time)).append(DateUtils.formatDate(time)).toString());
			authorView.setText(new StringBuilder(getString(R.string.yingyong_document_publish_author)).append(author).toString());
			LinearLayout bodyLayout = (LinearLayout) findViewById(R.id.activity_yingyong_document_body_layout);
			// The <img> and </img> markers tell the adapter where image parts sit inside the body
			// text.
			contentAdapterSource.addContentViews(bodyLayout, content, "<img>", "</img>", true);
		} else if (status == 1) {
			showToast(R.string.yingyong_db_parse_data_error);
			super.exitApp();
		}
	}
	
	@Override
	public final void onInitData() {
		titleText.setText(title);
		leftButton.setBackgroundResource(R.drawable.selector_title_back);
		rightButton.setVisibility(View.GONE);
	}

	@Override
	public final void onLoadData() {
		startLoading();
	}

	@Override
	protected final boolean removeFavorite() {
		return FavoriteManager.getInstance(this).remove(dbId, dbId, dbName);
	}

	@Override
	protected final boolean isFavorite() {
		return FavoriteManager.getInstance(this).contains(dbId, dbId, dbName);
	}

	@Override
	protected final void parseContent() {
		// A missing database file is reported as status 1 without trying to open it.
		if (AppDatabase.exists(dbPath)) {
			contentDb = new AppDatabase(dbPath);
			String[] documents = contentDb.queryDocument();
			// Closed right after the single query, since the results are already held in the
			// returned array.
			contentDb.close();
			if (documents != null) {
				// Index 0 holds the body and index 1 the author; a null array is treated as
				// failure.
				content = ContentTextFormatter.format(documents[0]);
				author = documents[1];
				sendMessage(0);
			} else {
				sendMessage(1);
			}
		} else {
			sendMessage(1);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.activity_yingyong_document_content_layout);
		showLoading();
		startLoading();
	}
}
