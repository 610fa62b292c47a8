/*
 * Shows a paged list of exam papers for one department and category, fetched over HTTP ten at a
 * time and drawn as inflated rows inside a pull-to-refresh scroll view. onDataLoaded sends a
 * request for each mode, and onResponseSuccess or onNetworkError then replaces or extends exams
 * and itemViews. Those two lists stay index-aligned with the tags on each row's views. Tapping a
 * row opens a locally installed paper, queues a download, or slides the row open to show an
 * activation code box and a buy button. A timer polls the download list to show progress, and a
 * broadcast receiver installs finished papers and switches their button to view.
 */
package com.telreza.basic.android.apps.yikao.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telreza.basic.android.BaseZlzsRefreshListActivity;
import com.telreza.basic.android.R;
import com.telreza.basic.android.apps.account.more.MoreCancelActivity;
import com.telreza.basic.android.apps.yikao.bean.FocalTest;
import com.telreza.basic.android.apps.yikao.parser.ExamDataParser;
import com.telreza.basic.android.apps.yikao.util.UiTimerTask;
import com.telreza.basic.android.apps.yikao.util.ExamPaperFile;
import com.telreza.basic.android.core.AppConfig;
import com.telreza.basic.android.download.model.DocumentRecord;
import com.telreza.basic.android.common.UserSession;
import com.telreza.basic.android.util.ActivityUtils;
import com.telreza.basic.android.util.AppUtils;
import com.telreza.basic.android.util.CacheStore;
import com.telreza.basic.android.util.DateUtils;
import com.telreza.basic.android.util.PrefsHelper;
import com.telreza.basic.android.view.pulltorefresh.PullToRefreshBase;
import com.telreza.basic.android.view.pulltorefresh.PullToRefreshScrollView;
import com.jky.struct2.http.core.HttpParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.json.JSONException;

public class ExamFocalTestActivity extends BaseZlzsRefreshListActivity implements
		com.telreza.basic.android.view.pulltorefresh.PullRefreshCallback {

	/**
	 * The mode constants serve both as the reqMode passed to httpRequest and returned to the
	 * callbacks, and as indices into the inherited loadingFlags array. A request of a given kind
	 * is skipped while its flag is set.
	 */
	private final int ModeNone = 0;
	private final int ModeLoad = 1;
	private final int ModeMore = 2;
	private final int ModeRefresh = 3;
	/**
	 * Defaults to "1". onInitView replaces it with the "type" extra, and it is sent as the
	 * category parameter and used as part of the cache key.
	 */
	String examType = "1";
	private String deptId = "1";
	/**
	 * The last page requested. It is incremented before each list request and decremented again
	 * when a ModeNone or ModeMore request fails, so a retry asks for the same page.
	 */
	private int pageNo = 0;

	private PullToRefreshScrollView pullRefresh;
	private LinearLayout listContainer;
	/**
	 * Row i in this list belongs to exams.get(i), and the tags set on the row's views hold that
	 * same i.
	 */
	List<ExamItemHolder2> itemViews = new ArrayList<ExamItemHolder2>();
	List<FocalTest> exams = new ArrayList<FocalTest>();

	/**
	 * Index of the row that is currently slid open, or -1 when no row is open.
	 */
	int animatingIndex = -1;
	/**
	 * Set when a page returns fewer than 10 papers. PullUpListener then ends the pull without
	 * sending a request.
	 */
	boolean noMoreData = false;

	private PrefsHelper prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.activity_yk_exam_focal_test_layout);
		clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		// onLoadData must build the container before the first ModeNone request fills it with page
		// 1.
		onLoadData();
		onDataLoaded(ModeNone);
		ClockCallback call = new ClockCallback(this);
		ProgressTimerTask timerTask = new ProgressTimerTask(this, call);
		// A daemon timer runs ProgressTimerTask, which wraps ClockCallback, starting after 1000 ms
		// and then every 60 ms.
		timer = new Timer(true);
		timer.schedule(timerTask, 1000, 60);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Exceptions are swallowed, so an unregister of a receiver that is not registered does not
		// stop the timer from being cancelled.
		try {
			if (downloadReceiver != null) {
				unregisterReceiver(downloadReceiver);
			}
			if (timer != null) {
				timer.cancel();
			}
		} catch (Exception e) {
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter(
				"com.telreza.basic.android.intent.ACTION_DB_DOWNLOAD_FINISH");
		// Registered on every resume, so the list hears download-finish broadcasts while the
		// screen is shown.
		registerReceiver(downloadReceiver, filter);
	}

	@Override
	public final void onInitView() {
		super.onInitView();
		Intent intent = getIntent();
		if (intent != null) {
			// If an extra is absent, getStringExtra returns null and replaces the default.
			examType = intent.getStringExtra("type");
			deptId = intent.getStringExtra("dept_id");
		}
	}

	@Override
	public final void onInitData() {
		leftButton.setBackgroundResource(R.drawable.selector_title_back);
		rightButton.setText(R.string.search);
		rightButton
				.setBackgroundResource(R.drawable.selector_btn_search);
		// Type "1" shows the focal_test title, "4" shows moni_test and "3" shows year_test. Any
		// other value leaves the title unchanged.
		if (examType.equals("1")) {
			titleText.setText(getResources().getString(
					R.string.focal_test));
		} else if (examType.equals("4")) {
			titleText.setText(getResources().getString(R.string.moni_test));
		} else if (examType.equals("3")) {
			titleText.setText(getResources().getString(R.string.year_test));
		}
	}

	@Override
	public final void onLoadData() {
		pullRefresh = (PullToRefreshScrollView) findViewById(R.id.activity_focal_test_sll_layout);
		// BOTH enables pull down, which PullDownListener turns into a refresh, and pull up, which
		// PullUpListener turns into loading the next page.
		pullRefresh.setMode(PullToRefreshBase.Mode.BOTH);
		listContainer = new LinearLayout(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		listContainer.setLayoutParams(params);
		listContainer.setOrientation(LinearLayout.VERTICAL);
		pullRefresh.setPullRefreshCallback(this);
		pullRefresh
				.setOnPullDownListener(new PullDownListener(ExamFocalTestActivity.this));
		pullRefresh.setOnPullUpListener(new PullUpListener(
				ExamFocalTestActivity.this));
		((ScrollView) pullRefresh.getRefreshableView()).addView(listContainer);
		prefs = PrefsHelper.getInstance(getApplicationContext());
		// Set to "1" on each creation. The first successful ModeNone response caches the raw list
		// and changes it to "2", and onNetworkError reads the cache only while it is still "1".
		prefs.put("is_first", "1");
	}

	@Override
	protected final void exitApp() {
		super.exitApp();
		exams.clear();
		itemViews.clear();
	}

	@Override
	public final void onDataLoaded(int mode, final Object... params) {
		super.onDataLoaded(mode);
		switch (mode) {
		case ModeNone:
			// First load, also used by the retry button. On the first call pageNo goes from 0 to
			// 1.
			if (!loadingFlags[ModeNone]) {
				loadingFlags[ModeNone] = true;
				showLoading();
				++pageNo;
				HttpParams hp = new HttpParams();
				hp.put("dept", deptId);
				hp.put("category", examType);
				hp.put("page", String.valueOf(pageNo));
				hp.put("limit", "10");
				hp.put("uid", UserSession.userInfo.uid);
				httpRequest.request("http://app.host.example/zlzs/v5/exam/getexam",
						hp, requestCallback, mode);
			}
			break;
		case ModeLoad:
			// params[0] is the paper's sort and params[1] the trimmed activation code, both passed
			// by SubmitClickListener2. The open row is collapsed before validating.
			final String eid = params[0].toString();
			final String activeCode = params[1].toString();
			if (!loadingFlags[ModeLoad]) {
				resetAnimation();
				loadingFlags[ModeLoad] = true;
				showLoading();
				HttpParams ps = new HttpParams();
				ps.put("eid", eid);
				ps.put("actcode", activeCode);
				ps.put("uid", UserSession.userInfo.uid);
				httpRequest.request(
						"http://app.host.example/zlzs/v5/exam/valiedactcode", ps,
						requestCallback, mode);
			}
			break;
		case ModeMore:
			// Asks for the next page, which onResponseSuccess appends.
			if (!loadingFlags[ModeMore]) {
				loadingFlags[ModeMore] = true;
				++pageNo;
				HttpParams hp = new HttpParams();
				hp.put("dept", deptId);
				hp.put("category", examType);
				hp.put("page", String.valueOf(pageNo));
				hp.put("limit", "10");
				hp.put("uid", UserSession.userInfo.uid);
				httpRequest.request("http://app.host.example/zlzs/v5/exam/getexam",
						hp, requestCallback, mode);
			}
			break;
		case ModeRefresh:
			if (!loadingFlags[ModeRefresh]) {
				loadingFlags[ModeRefresh] = true;
				// A refresh always asks for page 1 again.
				pageNo = 0;
				++pageNo;
				HttpParams hp = new HttpParams();
				hp.put("dept", deptId);
				hp.put("category", examType);
				hp.put("page", String.valueOf(pageNo));
				hp.put("limit", "10");
				hp.put("uid", UserSession.userInfo.uid);
				httpRequest.request("http://app.host.example/zlzs/v5/exam/getexam",
						hp, requestCallback, mode);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Matches papers by comparing sort values as strings and marks every match as waiting. The
	 * size check skips papers whose row has not been built yet.
	 */
	private synchronized void showWaiting(String sort) {
		FocalTest fi;
		for (int i = 0; i < exams.size(); i++) {
			fi = exams.get(i);
			if (sort.equals(fi.sort + "")) {
				if (i < itemViews.size()) {
					ExamItemHolder2 holder = itemViews.get(i);
					holder.numLayout.setVisibility(View.GONE);
					holder.progressLayout.setVisibility(View.VISIBLE);
					holder.percentText.setText("等待中");
				}
			}
		}
	}

	/**
	 * Works like showWaiting but also sets the bar value and the percent text, for example 42 and
	 * "42%".
	 */
	private synchronized void updateProgress(String sort, int progress,
			String progressPercent) {
		FocalTest fi;
		for (int i = 0; i < exams.size(); i++) {
			fi = exams.get(i);
			if (sort.equals(fi.sort + "")) {
				if (i < itemViews.size()) {
					ExamItemHolder2 holder = itemViews.get(i);
					holder.numLayout.setVisibility(View.GONE);
					holder.progressLayout.setVisibility(View.VISIBLE);
					holder.progressBar.setProgress(progress);
					holder.percentText.setText(progressPercent);
				}
			}
		}
	}

	/**
	 * Queues a download record for each paper whose sort matches.
	 */
	private synchronized void downloadBySort(int sort) {
		for (int i = 0; i < exams.size(); i++) {
			if (sort == exams.get(i).sort) {
				saveDownloadTask(sort, UserSession.userInfo.uid,
						exams.get(i));
			}
		}
	}

	/**
	 * Updates only the first matching paper. Setting is_download to "1" means a rebuilt row will
	 * show view again as long as the local file exists.
	 */
	private synchronized void markDownloaded(int sort) {
		for (int i = 0; i < exams.size(); i++) {
			if (sort == exams.get(i).sort) {
				exams.get(i).is_download = "1";
				itemViews.get(i).numLayout
						.setVisibility(View.VISIBLE);
				itemViews.get(i).progressLayout
						.setVisibility(View.GONE);
				itemViews.get(i).buyButton.setText("查看");
				itemViews
						.get(i)
						.buyButton
						.setBackgroundResource(
								R.drawable.selector_yk_btn_focal_test_look);
				itemViews.get(i).buyButton.setPadding(18, 12, 18, 12);
				break;
			}
		}
	}

	/**
	 * Uses request code 1, whose result onActivityResult turns into the activation code dialog.
	 */
	static void toPay(ExamFocalTestActivity activity, int sort, String prices) {
		Intent intent = new Intent(activity, ExamPayActivity.class);
		intent.putExtra("uid", UserSession.userInfo.uid);
		intent.putExtra("sort", sort);
		intent.putExtra("prices", prices);
		activity.startActivityForResult(intent, 1);
	}

	// 列表项向右滑开
	static void slideOpen(ExamFocalTestActivity activity, View view) {
		// Moves the row right by dimen_200dp over 300 ms. Fill-after keeps it there, and
		// SlideOpenListener focuses the code box when the slide ends.
		Animation translate = new TranslateAnimation(0,
				activity.getResources().getDimension(R.dimen.dimen_200dp), 0, 0);
		translate.setDuration(300);
		translate.setAnimationListener(new SlideOpenListener(activity));
		view.startAnimation(translate);
		translate.setFillAfter(true);
	}

	@SuppressWarnings("deprecation")
	private void addExamItems(int lastSize, int lastAddSize) {
		// 添加列表项
		String fee;
		for (int i = lastSize; i < lastAddSize; i++) {
			ExamItemHolder2 holder = new ExamItemHolder2(this);
			View view = LayoutInflater.from(getApplicationContext()).inflate(
					R.layout.adapter_yk_focal_test, null);
			holder.numLayout = (RelativeLayout) view
					.findViewById(R.id.adapter_focal_test_rl_num);
			holder.progressLayout = (RelativeLayout) view
					.findViewById(R.id.adapter_focal_test_rl_progress);
			holder.percentText = (TextView) view
					.findViewById(R.id.adapter_focal_test_tv_precent);
			holder.progressBar = (ProgressBar) view
					.findViewById(R.id.adapter_focal_test_progress_bar);

			holder.topLayout = (LinearLayout) view
					.findViewById(R.id.top_layout);
			holder.buyButton = (TextView) view
					.findViewById(R.id.adapter_focal_test_tv_buy);
			holder.totalText = (TextView) view
					.findViewById(R.id.adapter_focal_test_tv_total);
			holder.peopleText = (TextView) view
					.findViewById(R.id.adapter_focal_test_tv_people);
			holder.titleText = (TextView) view
					.findViewById(R.id.adapter_focal_test_tv_title);
			holder.newBuyButton = (TextView) view
					.findViewById(R.id.adapter_focal_test_tv_new_buy);
			holder.submitButton = (TextView) view
					.findViewById(R.id.adapter_focal_test_tv_submit);
			holder.codeEdit = (EditText) view
					.findViewById(R.id.adapter_focal_test_et_code);
			// Each listener reads this index back to find the paper and the row holder.
			holder.buyButton.setTag(i);
			holder.topLayout.setTag(i);
			holder.submitButton.setTag(i);
			holder.newBuyButton.setTag(i);

			SpannableString ss = new SpannableString("已有"
					+ exams.get(i).join_num + "人次作答");
			ForegroundColorSpan fcs = new ForegroundColorSpan(getResources()
					.getColor(R.color.color_2173ae));
			// Colors only the join_num digits, which start after the two leading characters. For
			// example, join_num "35" colors characters 2 to 4.
			ss.setSpan(fcs, 2, exams.get(i).join_num.length() + 2,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.totalText.setText("共" + exams.get(i).num + "题");
			holder.titleText.setText(exams.get(i).title);
			holder.peopleText.setText(ss);
			holder.progressBar.setProgress(exams.get(i).progress);
			holder.percentText.setPadding(18, 12, 18, 12);

			// If the paper is downloaded and its file is present locally, the button shows view.
			// If it is downloaded but the file is missing, it shows the trial label. If it is not
			// downloaded, a price above 0 shows "￥" plus the price and otherwise the trial label;
			// a price that cannot be parsed leaves the layout's default text.
			if ("1".equals(exams.get(i).is_download)) {
				if (AppUtils.hasLocalExam(0, exams.get(i).sort)) {
					holder.buyButton.setText("查看");
					holder.buyButton
							.setBackgroundResource(R.drawable.selector_yk_btn_focal_test_look);
					holder.buyButton.setPadding(18, 12, 18, 12);
				} else {
					holder.buyButton.setText("体验");
					holder.buyButton
							.setBackgroundResource(R.drawable.selector_yk_btn_focal_test_price);
					holder.buyButton.setPadding(18, 12, 18, 12);
				}
			} else {
				fee = exams.get(i).price;
				try {
					if (Float.valueOf(fee) > 0) {
						holder.buyButton
								.setBackgroundResource(R.drawable.selector_yk_btn_focal_test_price);
						holder.buyButton.setPadding(18, 12, 18, 12);
						holder.buyButton.setText("￥" + fee);
					} else {
						holder.buyButton.setText("体验");
						holder.buyButton
								.setBackgroundResource(R.drawable.selector_yk_btn_focal_test_price);
						holder.buyButton.setPadding(18, 12, 18, 12);
					}
				} catch (Exception e) {
				}

			}

			// Papers flagged isDowning show the progress area instead of the question count.
			if (exams.get(i).isDowning) {
				holder.progressLayout.setVisibility(View.VISIBLE);
				holder.numLayout.setVisibility(View.GONE);
			} else {
				holder.progressLayout.setVisibility(View.GONE);
				holder.numLayout.setVisibility(View.VISIBLE);
			}

			holder.buyButton.setOnClickListener(new BuyClickListener(this));
			holder.topLayout.setOnClickListener(new ItemClickListener(this));
			holder.submitButton
					.setOnClickListener(new SubmitClickListener2(this));
			holder.newBuyButton
					.setOnClickListener(new NewBuyClickListener2(this));
			listContainer.addView(view);
			itemViews.add(holder);
		}

	}

	@SuppressWarnings("deprecation")
	@Override
	protected final void onResponseSuccess(String data, int reqMode) {
		super.onResponseSuccess(data, reqMode);
		pullRefresh.onRefreshComplete();
		switch (reqMode) {
		case ModeNone:
			try {
				// A first load replaces everything, so lastSize0 is always 0 here.
				exams.clear();
				itemViews.clear();
				listContainer.removeAllViews();

				ExamDataParser.init();
				List<FocalTest> mode0 = ExamDataParser.parse(data);
				if (mode0.size() < 10) {
					noMoreData = true;
				}
				// 记录上次位置
				int lastSize0 = exams.size();
				int lastAddSize0 = exams.size() + mode0.size();

				exams.addAll(mode0);
				addExamItems(lastSize0, lastAddSize0);
				// 缓存试卷列表
				if ("1".equals(prefs.get("is_first", ""))) {
					CacheStore.getInstance(getApplicationContext()).put(
							examType + deptId, data);
					prefs.put("is_first", "2");
				}
			} catch (JSONException e) {
			}
			break;
		case ModeLoad:
			// The response body is taken as the sort of the paper that was unlocked and queued for
			// download. A body that is not numeric is ignored.
			if (!TextUtils.isEmpty(data)) {
				try {
					downloadBySort(Integer.valueOf(data));
				} catch (Exception e) {
				}
			}

			break;
		case ModeMore:
			try {
				ExamDataParser.init();
				List<FocalTest> modeM = ExamDataParser.parse(data);
				// An empty page appends nothing and leaves noMoreData unchanged.
				if (modeM != null && modeM.size() != 0) {
					if (modeM.size() < 10) {
						noMoreData = true;
					}
					int lastSizeMore = exams.size();
					int lastAddSizeMore = exams.size() + modeM.size();

					exams.addAll(modeM);
					addExamItems(lastSizeMore, lastAddSizeMore);
				}
			} catch (JSONException e) {
			}
			break;
		case ModeRefresh:
			updateScrollViewTime(pullRefresh);
			try {
				ExamDataParser.init();
				List<FocalTest> modeR = ExamDataParser.parse(data);

				noMoreData = modeR.size() < 10;
				// The list is rebuilt only when the refresh returns papers, so an empty result
				// keeps the old rows.
				if (modeR != null && modeR.size() != 0) {
					exams.clear();
					itemViews.clear();
					listContainer.removeAllViews();
					int lastSizeRefresh = exams.size();
					int lastAddSizeRefresh = exams.size() + modeR.size();
					exams.addAll(modeR);
					addExamItems(lastSizeRefresh, lastAddSizeRefresh);
				}
			} catch (JSONException e) {
			}
			break;
		default:
			break;
		}
	}

	@Override
	public final void onNetworkError(int errorStatus, int reqMode) {
		hideLoading();
		switch (reqMode) {
		case ModeNone:
			pullRefresh.onRefreshComplete();
			// If the first load fails before any rows exist, the list cached under examType plus
			// deptId is shown instead, and pageNo is set to 1 as if page 1 had arrived.
			if ("1".equals(prefs.get("is_first", "")) && exams.size() == 0) {
				// 首次加载失败时读取缓存的试卷列表
				String data = CacheStore.getInstance(getApplicationContext())
						.get(examType + deptId);
				if (!TextUtils.isEmpty(data)) {
					pageNo = 1;
					try {
						ExamDataParser.init();
						List<FocalTest> mode0 = ExamDataParser
								.parse(data);
						if (mode0.size() < 10) {
							noMoreData = true;
						}
						// 记录上次位置
						int lastSize0 = exams.size();
						int lastAddSize0 = exams.size() + mode0.size();

						exams.addAll(mode0);
						addExamItems(lastSize0, lastAddSize0);
						return;
					} catch (JSONException e) {
						e.printStackTrace();
						// If the cache cannot be parsed, pageNo goes back to 0 and control falls
						// through to the toast at the end.
						--pageNo;
						break;
					}
				}
			}
			// If rows already exist, only a toast is shown. Otherwise the full error view with its
			// retry button appears, and in both cases pageNo is rolled back.
			if (itemViews.size() > 0) {
				showNetErrorToast(errorStatus);
				--pageNo;
				return;
			}
			--pageNo;
			showNetError(errorStatus);
			return;
		case ModeLoad:
			showNetErrorToast(errorStatus);
			return;
		case ModeMore:
			pullRefresh.onRefreshComplete();
			--pageNo;
			break;
		case ModeRefresh:
			pullRefresh.onRefreshComplete();
			break;
		default:
			return;
		}
		// Reached for ModeMore, ModeRefresh and a cache that fails to parse.
		showNetErrorToast(errorStatus);
	}

	@Override
	public final void onPullStart() {
		// Starting a pull collapses any open row first.
		resetAnimation();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 1 returns from the payment screen with the bought code. It is kept in copiedCode
		// and a dialog with copy and look choices opens as request 2. In that dialog, "0" copies
		// the code and "1" opens my exams with type 1.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				if (data != null) {
					copiedCode = data.getStringExtra("code");
					Intent intent = new Intent(this,
							MoreCancelActivity.class);
					intent.putExtra("hints", getResources().getString(
							R.string.yk_buy_active_code_success));
					intent.putExtra("ok",
							getResources().getString(
									R.string.yk_copy_active_code));
					intent.putExtra("type", "2");
					intent.putExtra("cancel",
							getResources().getString(
									R.string.yk_look_active_code));
					intent.putExtra("gone", true);
					startActivityForResult(intent, 2);
				}
				break;
			case 2:
				if (data != null) {
					String type = data.getStringExtra("type");
					if ("0".equals(type)) {
						clipboard.setText(copiedCode);
					}
					if ("1".equals(type)) {
						Intent intent = new Intent(getApplicationContext(),
								ExamMyExamActivity.class);
						intent.putExtra("type", 1);
						startActivity(intent);
					}
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.title_btn_left:
			// The lists are cleared after finish and before going to the home screen.
			finish();
			exams.clear();
			itemViews.clear();
			ActivityUtils.toHome(this);
			break;
		case R.id.title_btn_right:
			Intent intent = new Intent(this, ExamSearchActivity.class);
			intent.putExtra("type", examType);
			intent.putExtra("dept_id", deptId);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.net_error_btn:
			// The retry button repeats the first load. pageNo was rolled back on failure, so the
			// same page is requested again.
			onDataLoaded(ModeNone);
			break;
		default:
			break;
		}
	}

	public final void resetAnimation() {
		// Plays the reverse slide over 200 ms. animatingIndex is cleared right away, so taps made
		// during the slide are handled normally, and SlideOutListener restores the row when the
		// slide ends.
		if (animatingIndex != -1) {
			if (itemViews.get(animatingIndex) != null) {
				final View selectedView = itemViews.get(animatingIndex).topLayout;
				final int oldSelectedPosition = animatingIndex;
				final Animation translate = new TranslateAnimation(
						getResources().getDimension(R.dimen.dimen_200dp), 0, 0,
						0);
				translate.setDuration(200);
				translate
						.setAnimationListener(new SlideOutListener(this,
								selectedView, oldSelectedPosition));
				selectedView.startAnimation(translate);
				translate.setFillAfter(true);
				animatingIndex = -1;
			}
		}
	}

	private Timer timer;
	private String copiedCode;
	private ClipboardManager clipboard;
	/**
	 * Created with the activity and registered in onResume.
	 */
	private BroadcastReceiver downloadReceiver = new DownloadFinishReceiver(this);

	private synchronized void saveDownloadTask(int sort, String uid,
			FocalTest fi) {
		// The download URL carries the sort and the uid. For sort 57 the record key is "0_57" and
		// the file name is "0_57.zip".
		HttpParams hp = new HttpParams();
		hp.put("sort", sort + "");
		hp.put("uid", uid);
		String result = httpRequest.buildUrl("http://app.host.example/zlzs/v5/exam/downexams",
				hp);

		DocumentRecord doc = new DocumentRecord();
		doc.sort = fi.sort;
		doc.cateType = 0;
		doc.appType = 4;
		doc.recordKey = "0_" + fi.sort;
		doc.title = fi.title;
		doc.displayName = fi.title;
		doc.fileSize = 0;
		doc.createTime = System.currentTimeMillis() / 1000;
		doc.dateCode = Long.valueOf(DateUtils.format(System.currentTimeMillis(), "yyyyMMddHHmmss"));
		doc.saveDir = AppUtils.getDownloadDir();
		doc.fileName = doc.recordKey + ".zip";
		doc.downloadUrl = result;
		doc.downloadedSize = 0;
		doc.percent = 0;
		doc.remark = "";

		doc.localPath = "";
		// Each record starts as waiting with no size or progress. ClockCallback shows its state,
		// and installPaper only accepts records with this appType 4.
		doc.state = DocumentRecord.STATE_WAITING;
		AppConfig.getInstance().saveDocument(doc);
	}

	/**
	 * 已下载的试卷：打开答题页面(模拟考试进考试页面，历年真题和专项测试进练习页面)，返回true
	 */
	static boolean openPaper(Activity activity, FocalTest paper) {
		if (!AppUtils.hasLocalExam(0, paper.sort)) {
			return false;
		}
		Intent intent;
		// Category "4" goes to the mock details screen with type "2". Category "3" goes to the
		// practice screen with type "1", and any other category with type "0".
		if ("4".equals(paper.category)) {
			intent = new Intent(activity, ExamMockDetailsActivity.class);
			intent.putExtra("type", "2");
		} else {
			intent = new Intent(activity, ExamFocalTestDetailsActivity.class);
			intent.putExtra("type", "3".equals(paper.category) ? "1" : "0");
		}
		intent.putExtra("sortid", String.valueOf(paper.sort));
		intent.putExtra("title", paper.title);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		return true;
	}

	/** 已购买(is_download 为1)或免费的试卷可以下载 */
	static boolean downloadable(FocalTest paper) {
		// A price that cannot be parsed counts as 0, so "abc" is downloadable. A paper with "9.9"
		// and is_download "0" is not.
		float price = 0;
		try {
			price = Float.valueOf(paper.price);
		} catch (Exception e) {
		}
		return "1".equals(paper.is_download) || price <= 0;
	}

	/**
	 * 下载完的是试卷时：列表里这份试卷不再是下载中，解出它的题库文件；解好时返回试卷编号，否则为-1
	 */
	static int installPaper(Intent finished, List<FocalTest> papers) {
		// Ignores broadcasts whose appType is not 4. isDowning is cleared on every matching paper
		// even when the install fails, so the paper can be tapped again.
		if (finished.getIntExtra("appType", -1) != 4) {
			return -1;
		}
		int sort = finished.getIntExtra("sort", -1);
		for (FocalTest paper : papers) {
			if (paper.sort == sort) {
				paper.isDowning = false;
			}
		}
		return ExamPaperFile.install(finished.getStringExtra("localPath"), sort) ? sort : -1;
	}

	/** 一条试卷的视图 */
	static final class ExamItemHolder2 {
		/**
		 * Only stored by the constructor.
		 */
		final ExamFocalTestActivity activity;
		RelativeLayout numLayout;
		RelativeLayout progressLayout;
		TextView percentText;
		ProgressBar progressBar;
		LinearLayout topLayout;
		TextView buyButton;
		TextView totalText;
		TextView peopleText;
		TextView titleText;
		TextView newBuyButton;
		TextView submitButton;
		EditText codeEdit;

		ExamItemHolder2(ExamFocalTestActivity activity) {
			this.activity = activity;
		}
	}

	/**
	 * 点试卷的按钮：已下载的打开答题(模拟考试进考试页面，其他进练习页面)；可下载的(已购买或免费)加入下载；
	 * 未购买的收费试卷滑开激活码输入和购买按钮
	 */
	static final class BuyClickListener implements View.OnClickListener {
		private final ExamFocalTestActivity activity;

		BuyClickListener(ExamFocalTestActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			int index = (Integer) v.getTag();
			// A tap while any row is open only collapses that row.
			if (activity.animatingIndex != -1) {
				activity.resetAnimation();
				return;
			}
			FocalTest fi = activity.exams.get(index);
			// Taps are ignored while a download is queued. The flag is set before queueing so
			// repeated taps do nothing.
			if (fi.isDowning) {
				return;
			}
			if (openPaper(activity, fi)) {
				return;
			}
			if (downloadable(fi)) {
				fi.isDowning = true;
				activity.downloadBySort(fi.sort);
				activity.showWaiting(String.valueOf(fi.sort));
				return;
			}
			ExamItemHolder2 holder = activity.itemViews.get(index);
			activity.animatingIndex = index;
			holder.codeEdit.setVisibility(View.VISIBLE);
			// The button and the row stay disabled until SlideOutListener re-enables them.
			holder.buyButton.setEnabled(false);
			holder.topLayout.setClickable(false);
			slideOpen(activity, holder.topLayout);
		}
	}

	/** 点试卷条目：有滑开的条目时先收回，否则同点按钮 */
	static final class ItemClickListener implements View.OnClickListener {
		private final ExamFocalTestActivity activity;

		ItemClickListener(ExamFocalTestActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// The row's tag holds the same index as the button's, so both run the same path.
			new BuyClickListener(activity).onClick(v);
		}
	}

	/** 提交激活码：没有输入时提示，不发请求 */
	static final class SubmitClickListener2 implements View.OnClickListener {
		private final ExamFocalTestActivity activity;

		SubmitClickListener2(ExamFocalTestActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			int index = (Integer) v.getTag();
			// The code is trimmed, so a code made only of spaces counts as empty.
			String code = activity.itemViews.get(index).codeEdit.getText().toString().trim();
			if (code.length() == 0) {
				activity.showToast(R.string.yk_please_input_active_code);
				return;
			}
			// The sort is boxed as an Integer here, and onDataLoaded reads it back with toString.
			activity.onDataLoaded(activity.ModeLoad, activity.exams.get(index).sort, code);
		}
	}

	/** 购买：打开支付页面 */
	static final class NewBuyClickListener2 implements View.OnClickListener {
		private final ExamFocalTestActivity activity;

		NewBuyClickListener2(ExamFocalTestActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			FocalTest fi = activity.exams.get((Integer) v.getTag());
			// Collapses the open row before opening the payment screen.
			activity.resetAnimation();
			toPay(activity, fi.sort, fi.price);
		}
	}

	/** 条目滑开后，激活码输入框取得焦点 */
	static final class SlideOpenListener implements Animation.AnimationListener {
		private final ExamFocalTestActivity activity;

		SlideOpenListener(ExamFocalTestActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Focus is requested only if the row is still open when the slide ends.
			if (activity.animatingIndex != -1) {
				activity.itemViews.get(activity.animatingIndex).codeEdit.requestFocus();
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}

	/** 条目收回后，藏起激活码输入框，按钮和条目又可以点 */
	static final class SlideOutListener implements Animation.AnimationListener {
		private final ExamFocalTestActivity activity;
		private final View view;
		private final int position;

		SlideOutListener(ExamFocalTestActivity activity, View view, int position) {
			this.activity = activity;
			this.view = view;
			this.position = position;
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Clearing the animation drops the fill-after offset, so the row returns to its place.
			// The size check covers a list rebuilt during the slide.
			view.clearAnimation();
			view.setClickable(true);
			if (position < activity.itemViews.size()) {
				activity.itemViews.get(position).codeEdit.setVisibility(View.INVISIBLE);
				activity.itemViews.get(position).buyButton.setEnabled(true);
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}

	/** 下拉：重新取第一页 */
	static final class PullDownListener implements PullToRefreshBase.OnPullDownListener {
		private final ExamFocalTestActivity activity;

		PullDownListener(ExamFocalTestActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onPullDown() {
			// A pull down always requests page 1 again.
			activity.onDataLoaded(activity.ModeRefresh);
		}
	}

	/** 上拉：取下一页，已没有更多时收起 */
	static final class PullUpListener implements PullToRefreshBase.OnPullUpListener {
		private final ExamFocalTestActivity activity;

		PullUpListener(ExamFocalTestActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onPullUp() {
			// Ends the pull with no request once a short page has arrived.
			if (activity.noMoreData) {
				activity.pullRefresh.onRefreshComplete();
			} else {
				activity.onDataLoaded(activity.ModeMore);
			}
		}
	}

	/** 试卷下载完：解出题库文件，按钮改为"查看" */
	static final class DownloadFinishReceiver extends BroadcastReceiver {
		private final ExamFocalTestActivity activity;

		DownloadFinishReceiver(ExamFocalTestActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// installPaper returns -1 for broadcasts it ignores and for failed installs, and then
			// the rows stay unchanged.
			int sort = installPaper(intent, activity.exams);
			if (sort != -1) {
				activity.markDownloaded(sort);
			}
		}
	}

	/** 显示下载队列里试卷的等待和进度 */
	static final class ClockCallback implements Runnable {
		private final ExamFocalTestActivity activity;

		ClockCallback(ExamFocalTestActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// Looks only at records with appType 4. A downloading record's percent is truncated,
			// so 42.7 shows 42 and "42%", and a record in any other state shows as waiting.
			for (DocumentRecord record : AppConfig.getInstance().getDownloadList()) {
				if (record.appType != 4) {
					continue;
				}
				if (record.state == DocumentRecord.STATE_DOWNLOADING) {
					activity.updateProgress(String.valueOf(record.sort), (int) record.percent, (int) record.percent + "%");
				} else {
					activity.showWaiting(String.valueOf(record.sort));
				}
			}
		}
	}

	/** 计时线程定时把下载进度交给界面线程 */
	static final class ProgressTimerTask extends UiTimerTask {
		/**
		 * Wraps ClockCallback so it runs on each tick of the timer started in onCreate.
		 */
		ProgressTimerTask(ExamFocalTestActivity activity, ClockCallback callback) {
			super(activity, callback);
		}
	}
}
