/*
 * Shows the articles of one document database as a list and opens the reading screen for a tapped
 * row. onCreate inflates the layout, shows the loading view and calls onLoadData, which starts an
 * ArticleLoader thread. That thread fills articles and articleIds through loadArticles and then
 * posts an empty message. ArticleListHandler then runs showArticles on the main thread to set the
 * adapter and hide the loading view. The ordered id list and the tapped position are handed to the
 * next screen together.
 */
package com.telreza.basic.android.apps.yingyong.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.telreza.basic.android.BaseZlzsLoadingActivity;
import com.telreza.basic.android.R;
import com.telreza.basic.android.apps.yingyong.adapter.ArticleListAdapter;
import com.telreza.basic.android.apps.yingyong.bean.ArticleItem;
import com.telreza.basic.android.apps.yingyong.db.AppDatabase;
import com.telreza.basic.android.util.ActivityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 文章列表界面
 */
@SuppressLint("HandlerLeak")
public class DocumentArticleListActivity extends BaseZlzsLoadingActivity implements
		OnItemClickListener{
	ListView listView = null;
	List<ArticleItem> articles = null;
	/**
	 * Holds the id of each entry in articles in the same order, so a list position also indexes
	 * this list.
	 */
	ArrayList<Integer> articleIds = null;
	private long publishTime = 0;
	private String title = "";
	private String dbName = "";
	String dbPath = "";
	private int dbId = 0;
	
	/**
	 * Created while the activity is being constructed, so it is bound to the main thread's looper
	 * and handleMessage runs there.
	 */
	final Handler handler = new ArticleListHandler(this);

	// 文章加载完成后设置列表适配器
	static void showArticles(DocumentArticleListActivity activity) {
		activity.listView.setAdapter(new ArticleListAdapter(activity, activity.articles));
		activity.hideLoading();
	}

	// 从数据库读取文章及其id
	static void loadArticles(DocumentArticleListActivity activity) {
		AppDatabase database = new AppDatabase(activity.dbPath);
		// Replaces the empty list made in onInitView with the query result; the database is opened
		// and closed within this call.
		activity.articles = database.queryArticles();
		database.close();
		for (ArticleItem item : activity.articles) {
			// Appends without clearing, relying on the empty list created in onInitView.
			activity.articleIds.add(Integer.valueOf(item.id));
		}
	}

	@Override
	public final void onInitView() {
		articles = new ArrayList<ArticleItem>();
		articleIds = new ArrayList<Integer>();
		title = getIntent().getStringExtra("title");
		dbName = getIntent().getStringExtra("dbName");
		dbPath = getIntent().getStringExtra("dbPath");
		publishTime = getIntent().getLongExtra("time", 0);
		// -1 is the default when no dbId extra was passed, and it is treated as data not being
		// available.
		dbId = getIntent().getIntExtra("dbId", -1);
		
		if (dbId == -1) {
			showToast(R.string.data_maintaining);
			exitApp();
		}
	}

	@Override
	public final void onInitData() {
		titleText.setText(title);
		leftButton.setBackgroundResource(R.drawable.selector_title_back);
		rightButton.setVisibility(View.INVISIBLE);
	}

	@Override
	public final void onLoadData() {
		listView = (ListView) findViewById(R.id.activity_yingyong_document_list_lv);
		listView.setOnItemClickListener(this);
		// The database is read off the main thread; the list has no adapter until the handler runs
		// showArticles.
		new Thread(new ArticleLoader(this)).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the content screen's result code on to whoever started this list.
		setResult(resultCode);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_btn_left) {
			super.exitApp();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.activity_yingyong_document_list_layout);
		showLoading();
		onLoadData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(DocumentArticleListActivity.this, DocumentArticleContentActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("time", publishTime);
		// The full ordered id list plus the tapped position lets the content screen find the
		// tapped article within the same sequence.
		intent.putIntegerArrayListExtra("list", articleIds);
		intent.putExtra("position", position);
		intent.putExtra("dbName", dbName);
		intent.putExtra("dbPath", dbPath);
		intent.putExtra("dbId", dbId);
		startActivityForResult(intent, 10086);
		ActivityUtils.applyTransition(this);
	}

	/** 文章读完后在主线程显示列表 */
	static final class ArticleListHandler extends Handler {
		private final DocumentArticleListActivity activity;

		ArticleListHandler(DocumentArticleListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			showArticles(activity);
		}
	}

	/** 在后台读出文章，再交给 handler */
	static final class ArticleLoader implements Runnable {
		private final DocumentArticleListActivity activity;

		ArticleLoader(DocumentArticleListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			loadArticles(activity);
			// Only the arrival of the message matters; its what-value is not read by the handler.
			activity.handler.sendEmptyMessage(0);
		}
	}
}
