/*
 * Resumes a saved practice exam: cached questions are read on a background thread, shown one per
 * page in a ViewPager, and answered, starred, reviewed on an answer sheet and finally submitted.
 * Control runs from onCreate, which binds views and starts both a one-second clock and the loader
 * thread, to LoadHander, which builds the adapter and jumps to the resume position. Answer taps
 * come back through ContinueHandler and page turns through ContinuePageChangeListener, all on the
 * main thread, sharing currentIndex, collected, the clock fields and adapter.submitted. While
 * adapter.submitted is false, progress is written to a per-user file in onPause and the questions
 * are cached in onDestroy.
 */
package com.telreza.basic.android.apps.yikao.activity;

import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.telreza.basic.android.BaseZlzsLoadingActivity;
import com.telreza.basic.android.R;
import com.telreza.basic.android.activity.CommonHintActivity;
import com.telreza.basic.android.apps.yikao.adapter.ExamPagerAdapter;
import com.telreza.basic.android.apps.yikao.db.CollectManager;
import com.telreza.basic.android.apps.yikao.bean.Question;
import com.telreza.basic.android.apps.yikao.util.ContinueTestCache;
import com.telreza.basic.android.apps.yikao.util.UiTimerTask;
import com.telreza.basic.android.common.AppState;
import com.telreza.basic.android.common.UserSession;
import com.telreza.basic.android.util.ActivityUtils;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;

/**
 * 继续答题activity
 */
public class ExamContinueTestActivity extends BaseZlzsLoadingActivity {
	private TextView backView;
	private TextView storeView;
	TextView timeView;
	TextView pageView;
	ViewPager viewPager;

	/**
	 * The same list object is handed to ExamPagerAdapter, so pages, the answer sheet and the
	 * submit count all read these questions.
	 */
	ArrayList<Question> questions = new ArrayList<Question>();
	String sort;
	/**
	 * Used as the page to resume on; LoadHander clamps it into the range of loaded questions.
	 */
	int questionCount;
	String title;

	CollectManager favoriteDao;
	SQLiteDatabase database;
	ExamPagerAdapter adapter;

	private Dialog dialog;

	private Timer timer;
	/**
	 * Index of the page on screen; favourite toggles, answer marking and the next or back buttons
	 * all act on this question.
	 */
	int currentIndex = 0;
	/**
	 * Clock fields start from the intent extras and are advanced once a second by
	 * ContinueTimeCallback.
	 */
	int seconds = 0;
	int minutes = 0;
	int hours = 0;
	/**
	 * Whether the question on screen is already in the favourites with type 1; the page listener
	 * resets it on every page change.
	 */
	boolean collected = false;
	int errorCount = 0;
	int totalCount = 0;
	/**
	 * Minutes reported on submit; it starts at 1 and grows by one for every 60 ticks in this
	 * session.
	 */
	int usedTime = 1;

	Handler handler = new ContinueHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.activity_yk_exam_continue_test_layout);
		onLoadData();
		ContinueTimeCallback callback = new ContinueTimeCallback(this);
		ContinueTimerTask timerTask = new ContinueTimerTask(this, callback);
		// Daemon timer: the first tick comes one second after creation, then one tick every second
		// until cancelTimer.
		timer = new Timer(true);
		timer.schedule(timerTask, 1000, 1000);
		// 加载本地缓存题目
		showLoading();
		LoadHander loadHander = new LoadHander(this);
		// The cache is read off the main thread; until LoadHander runs, adapter stays null and
		// questions stays empty.
		new Thread(new LoadTask(this, loadHander)).start();
	}

	@Override
	public final void onInitView() {
		super.onInitView();
		Intent intent = getIntent();
		title = intent.getStringExtra("title");		
		sort = intent.getStringExtra("sort");
		// Integer.valueOf throws if any of these extras is missing or not a number, so callers
		// must supply all four.
		questionCount = Integer.valueOf(intent.getStringExtra("number"));
		hours = Integer.valueOf(intent.getStringExtra("hours"));
		seconds = Integer.valueOf(intent.getStringExtra("seconds"));
		minutes = Integer.valueOf(intent.getStringExtra("minutes"));
	}

	@Override
	public final void onInitData() {
		leftButton.setBackgroundResource(R.drawable.selector_title_back);
		rightButton.setBackgroundResource(R.drawable.selector_title_btn_add);
		titleText.setText(R.string.yk_coutinue_test);
	}

	@Override
	public final void onLoadData() {
		favoriteDao = CollectManager.getInstance(getApplicationContext());
		viewPager = (ViewPager) findViewById(R.id.Activity_continue_test_viewpager);
		backView = (TextView) findViewById(R.id.Activity_continue_test_tv_back);
		storeView = (TextView) findViewById(R.id.Activity_continue_test_tv_store);
		timeView = (TextView) findViewById(R.id.Activity_continue_test_tv_time);
		pageView = (TextView) findViewById(R.id.Activity_continue_test_tv_page);
		backView.setOnClickListener(this);
		storeView.setOnClickListener(this);
		pageView.setOnClickListener(this);
		viewPager.setOnPageChangeListener(new ContinuePageChangeListener(this));

		// When reached from onCreate, before the loader has started, the list is still empty, so
		// the button shows the add state until the page listener sets it for the real question.
		if (questions.size() != 0) {
			collected = favoriteDao.isCollected(sort, questions.get(0).id, 1, UserSession.userInfo.uid);
		}
		if (collected) {
			rightButton.setBackgroundResource(R.drawable.selector_title_btn_collect_cancel);
		} else {
			rightButton.setBackgroundResource(R.drawable.selector_title_btn_add);
		}
	}

	@Override
	protected final void exitApp() {
		// Opens the exit confirmation unless a dialog is already showing.
		if (dialog == null) {
			confirmExit();
		} else if (dialog != null && !dialog.isShowing()) {
			confirmExit();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled; request 0 is the answer sheet, 1 the exit confirmation and 2
		// the submit result page.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case 0: // 答题卡回来
				// Jumps to the question picked on the answer sheet, ignoring positions past the
				// end of the list.
				int position = data.getIntExtra("position", 0);
				if (position < questions.size()) {
					viewPager.setCurrentItem(position);
				}
				break;
			case 1:
				// 确认退出答题
				this.finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				break;
			case 2:
				if (data != null) {
					String type = data.getStringExtra("type");
					// Type "0" reopens the exam for review from the first question; with submitted
					// true the adapter redraws and the page button only moves forward.
					if ("0".equals(type)) {
						adapter.submitted = true;
						adapter.notifyDataSetChanged();
						viewPager.setCurrentItem(0);
					} else if ("1".equals(type)) {
						// 重新选择
						adapter.submitted = true;
						// Starts the exam chooser without finishing this activity; submitted stays
						// true so onPause does not write progress again.
						startActivity(new Intent(this, YiKaoActivity.class));
						ActivityUtils.playExitAnimation(this);
					} else if ("2".equals(type)) {
						// 返回
						adapter.submitted = true;
						this.finish();
						ActivityUtils.playExitAnimation(this);
					} else {
						// 返回
						adapter.submitted = true;
						this.finish();
						ActivityUtils.playExitAnimation(this);
					}
				} else {
					// 返回
					adapter.submitted = true;
					this.finish();
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				}
				break;
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.title_btn_left:
			if (dialog == null) {
				confirmExit();
			} else if (dialog != null && !dialog.isShowing()) {
				confirmExit();
			}
			break;
		// Toggles the favourite state of the question on screen: type 1 is removed or added, and
		// the flag and icon change only when the database call reports success, except that
		// removal resets the icon regardless.
		case R.id.title_btn_right:
			if (questions.size() == 0) {
				break;
			}
			if (collected) {
				if (currentIndex < questions.size()) {
					Question question = questions.get(currentIndex);
					boolean delete = favoriteDao.deleteCollect(sort, question.id, UserSession.userInfo.uid, 1);
					if (delete) {
						showToast(R.string.yk_cancle_stor_success);
						collected = false;
					}
				}
				rightButton.setBackgroundResource(R.drawable.selector_title_btn_add);
			} else {
				if (currentIndex < questions.size()) {
					Question question = questions.get(currentIndex);
					boolean insert = favoriteDao.insertCollect(question, "1", title, UserSession.userInfo.uid);
					if (insert) {
						showToast(R.string.yk_stor_success);
						collected = true;
						rightButton.setBackgroundResource(R.drawable.selector_title_btn_collect_cancel);
					}
				}
			}
			break;
		case R.id.Activity_continue_test_tv_back:
			if (currentIndex > 0) {
				currentIndex--;
				viewPager.setCurrentItem(currentIndex);
			}
			break;
		case R.id.Activity_continue_test_tv_store:
			if (questions.size() == 0) {
				break;
			}
			// 保存缓存对象
			AppState.DataCache.put("exam_tab", questions);
			Intent tabIntent = new Intent(this.getApplicationContext(), ExamTabActivity.class);
			tabIntent.putExtra("type", "0"); // 继续做题答题卡
			startActivityForResult(tabIntent, 0);
			overridePendingTransition(R.anim.push_bottom_in, R.anim.push_no_move);
			break;
		case R.id.Activity_continue_test_tv_page:
			// After submission the button only steps forward; before it, on the last question it
			// submits and elsewhere it steps forward.
			if (adapter.submitted) {
				// 下一题
				if (currentIndex < questions.size() - 1) {
					currentIndex++;
					viewPager.setCurrentItem(currentIndex);
				}
			} else {
				if (currentIndex == questions.size() - 1) {
					// 交卷
					submitExam();
				} else {
					// 显示下一题
					if (currentIndex < questions.size() - 1) {
						currentIndex++;
						viewPager.setCurrentItem(currentIndex);
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 在当前题目上标出正确选项和答错的选项（选项序号从1开始）
	 */
	static void showAnswerResult(ExamContinueTestActivity activity, int rightOption, int wrongOption) {
		// Options 1 to 5 map to A to E; any other value, such as the 0 passed for a correct
		// answer, marks nothing. Example: rightOption 3 and wrongOption 2 turn C green and B red,
		// both with left padding 70.
		switch (rightOption) {
		case 1:
			activity.adapter.holders.get(activity.currentIndex).optionA.setBackgroundResource(R.drawable.ic_yk_exam_detail_choose_right);
			activity.adapter.holders.get(activity.currentIndex).optionA.setTextColor(activity.getResources().getColor(R.color.color_5ab822));
			activity.adapter.holders.get(activity.currentIndex).optionA.setPadding(70, 4, 0, 0);
			break;
		case 2:
			activity.adapter.holders.get(activity.currentIndex).optionB.setBackgroundResource(R.drawable.ic_yk_exam_detail_choose_right);
			activity.adapter.holders.get(activity.currentIndex).optionB.setTextColor(activity.getResources().getColor(R.color.color_5ab822));
			activity.adapter.holders.get(activity.currentIndex).optionB.setPadding(70, 4, 0, 0);
			break;
		case 3:
			activity.adapter.holders.get(activity.currentIndex).optionC.setBackgroundResource(R.drawable.ic_yk_exam_detail_choose_right);
			activity.adapter.holders.get(activity.currentIndex).optionC.setTextColor(activity.getResources().getColor(R.color.color_5ab822));
			activity.adapter.holders.get(activity.currentIndex).optionC.setPadding(70, 4, 0, 0);
			break;
		case 4:
			activity.adapter.holders.get(activity.currentIndex).optionD.setBackgroundResource(R.drawable.ic_yk_exam_detail_choose_right);
			activity.adapter.holders.get(activity.currentIndex).optionD.setTextColor(activity.getResources().getColor(R.color.color_5ab822));
			activity.adapter.holders.get(activity.currentIndex).optionD.setPadding(70, 4, 0, 0);
			break;
		case 5:
			activity.adapter.holders.get(activity.currentIndex).optionE.setBackgroundResource(R.drawable.ic_yk_exam_detail_choose_right);
			activity.adapter.holders.get(activity.currentIndex).optionE.setTextColor(activity.getResources().getColor(R.color.color_5ab822));
			activity.adapter.holders.get(activity.currentIndex).optionE.setPadding(70, 4, 0, 0);
			break;
		default:
			break;
		}
		switch (wrongOption) {
		case 1:
			activity.adapter.holders.get(activity.currentIndex).optionA.setBackgroundResource(R.drawable.ic_yk_exam_detail_choose_error);
			activity.adapter.holders.get(activity.currentIndex).optionA.setTextColor(activity.getResources().getColor(R.color.color_f13b3b));
			activity.adapter.holders.get(activity.currentIndex).optionA.setPadding(70, 4, 0, 0);
			break;
		case 2:
			activity.adapter.holders.get(activity.currentIndex).optionB.setBackgroundResource(R.drawable.ic_yk_exam_detail_choose_error);
			activity.adapter.holders.get(activity.currentIndex).optionB.setTextColor(activity.getResources().getColor(R.color.color_f13b3b));
			activity.adapter.holders.get(activity.currentIndex).optionB.setPadding(70, 4, 0, 0);
			break;
		case 3:
			activity.adapter.holders.get(activity.currentIndex).optionC.setBackgroundResource(R.drawable.ic_yk_exam_detail_choose_error);
			activity.adapter.holders.get(activity.currentIndex).optionC.setTextColor(activity.getResources().getColor(R.color.color_f13b3b));
			activity.adapter.holders.get(activity.currentIndex).optionC.setPadding(70, 4, 0, 0);
			break;
		case 4:
			activity.adapter.holders.get(activity.currentIndex).optionD.setBackgroundResource(R.drawable.ic_yk_exam_detail_choose_error);
			activity.adapter.holders.get(activity.currentIndex).optionD.setTextColor(activity.getResources().getColor(R.color.color_f13b3b));
			activity.adapter.holders.get(activity.currentIndex).optionD.setPadding(70, 4, 0, 0);
			break;
		case 5:
			activity.adapter.holders.get(activity.currentIndex).optionE.setBackgroundResource(R.drawable.ic_yk_exam_detail_choose_error);
			activity.adapter.holders.get(activity.currentIndex).optionE.setTextColor(activity.getResources().getColor(R.color.color_f13b3b));
			activity.adapter.holders.get(activity.currentIndex).optionE.setPadding(70, 4, 0, 0);
			break;
		default:
			break;
		}
	}

	/**
	 * 禁止再点击当前题目的选项
	 */
	static void disableOptions(ExamContinueTestActivity activity) {
		// Stops further taps on all five options of the question on screen so an answer is marked
		// only once.
		activity.adapter.holders.get(activity.currentIndex).optionA.setEnabled(false);
		activity.adapter.holders.get(activity.currentIndex).optionB.setEnabled(false);
		activity.adapter.holders.get(activity.currentIndex).optionC.setEnabled(false);
		activity.adapter.holders.get(activity.currentIndex).optionD.setEnabled(false);
		activity.adapter.holders.get(activity.currentIndex).optionE.setEnabled(false);
	}

	/**
	 * 停止计时
	 */
	private void cancelTimer() {
		// A cancelled Timer cannot be scheduled again, so after submitting or leaving, the clock
		// stays stopped.
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * 交卷
	 */
	private void submitExam() {
		if (!adapter.submitted) {
			adapter.submitted = true;
			// Every question not marked right counts as an error, unanswered ones included: 20
			// questions with 15 right give error 5.
			totalCount = questions.size();
			int rightCount = 0;
			for (int i = 0; i < questions.size(); i++) {
				Question question = questions.get(i);
				if (question.isRight) {
					rightCount++;
				}
			}
			errorCount = totalCount - rightCount;
			Intent intent = new Intent(this.getApplicationContext(), ExamSubmitActivity.class);
			intent.putExtra("total", totalCount);
			intent.putExtra("error", errorCount);
			// Results come back as request 2 in onActivityResult.
			intent.putExtra("time", usedTime);
			startActivityForResult(intent, 2);
			cancelTimer();
			// 清除缓存文件
			ContinueTestCache.getInstance();
			// Overwrites the per-user progress file with an empty string so the finished exam is
			// not offered for resuming.
			ContinueTestCache.saveToFile(this, "", UserSession.userInfo.uid + "continue.txt");
		} else {
			showToast(R.string.yk_you_have_submit);
		}
	}

	/**
	 * 确认退出答题
	 */
	private void confirmExit() {
		Intent intent = new Intent(this, CommonHintActivity.class);
		String str = "";
		intent.putExtra("hints", str + "确定要退出答题么?");
		// The hint page's OK result arrives as request 1, which finishes this activity.
		startActivityForResult(intent, 1);
	}

	/**
	 * 销毁acitivity
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		cancelTimer();
		if (adapter != null) {
			// adapter is null if the activity closes before loading finished; in that case nothing
			// is cached.
			if (!adapter.submitted) { // 未交卷
				ContinueTestCache.getInstance();
				ContinueTestCache.saveQuestions(questions, getApplicationContext());
			}
		}
		if (questions != null) {
			// Cleared only after saveQuestions so the answered questions reach the cache first.
			questions.clear();
		}
	}

	/**
	 * 暂停
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (adapter != null) {
			if (!adapter.submitted) { // 未交卷
				ContinueTestCache.getInstance();
				String partName = "";
				// 格式为
				// sort/&currentIndex/&title/&1/&hours/&seconds/&minutes
				partName = sort + "/&" + currentIndex + "/&" + title + "/&1/&" + hours + "/&" + seconds + "/&" + minutes;
				ContinueTestCache.saveToFile(this, partName, UserSession.userInfo.uid + "continue.txt");
			}
		}
	}

	/**
	 * 选了答案：标出正确和答错的选项，不能再选；答错的题记入错题
	 */
	static final class ContinueHandler extends Handler {
		private final ExamContinueTestActivity activity;

		ContinueHandler(ExamContinueTestActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// Skips messages that are not answers or that come from a page other than the one on
			// screen, because the marking below works on the holder at currentIndex.
			if (msg.arg1 != ExamPagerAdapter.MSG_ANSWER || msg.what != activity.currentIndex) {
				return;
			}
			Question question = (Question) msg.obj;
			// Adds one to the answer index to match showAnswerResult's numbering from 1.
			int right = ExamPagerAdapter.answerIndex(question) + 1;
			showAnswerResult(activity, right, question.isRight ? 0 : msg.arg2);
			disableOptions(activity);
			if (!question.isRight) {
				// Wrong answers are stored with type "2", apart from the type 1 favourites the
				// title button manages.
				activity.favoriteDao.addCollect(question, "2", activity.title, UserSession.userInfo.uid);
			}
		}
	}

	/**
	 * 翻到一题：记下位置，最后一题的下一题按钮改为交卷，收藏按钮按这道题是否已收藏
	 */
	static final class ContinuePageChangeListener implements ViewPager.OnPageChangeListener {
		private final ExamContinueTestActivity activity;

		ContinuePageChangeListener(ExamContinueTestActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onPageSelected(int position) {
			activity.currentIndex = position;
			// The submit label appears only on the last question and only before submission; in
			// review the last page reads next.
			boolean last = position == activity.questions.size() - 1 && !activity.adapter.submitted;
			activity.pageView.setText(activity.getString(last ? R.string.yk_submit_exam : R.string.yk_next_question));
			// Reads the favourite state per question so the title button always matches the page
			// on screen.
			activity.collected = activity.favoriteDao.isCollected(activity.sort, activity.questions.get(position).id, 1,
					UserSession.userInfo.uid);
			activity.rightButton.setBackgroundResource(activity.collected ? R.drawable.selector_title_btn_collect_cancel
					: R.drawable.selector_title_btn_add);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	/**
	 * 每秒走一次答题时钟，显示时:分:秒；每满一分钟用时加一分钟
	 */
	static final class ContinueTimeCallback implements Runnable {
		private final ExamContinueTestActivity activity;

		ContinueTimeCallback(ExamContinueTestActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// Example: 00:59:59 ticks to 00:60, so seconds wrap to 0, usedTime grows, minutes wrap
			// to 0 and hours become 1, showing 01:00:00.
			if (++activity.seconds == 60) {
				activity.seconds = 0;
				activity.usedTime++;
				if (++activity.minutes == 60) {
					activity.minutes = 0;
					activity.hours++;
				}
			}
			activity.timeView.setText(String.format(Locale.US, "%02d:%02d:%02d", activity.hours, activity.minutes,
					activity.seconds));
		}
	}

	/** 计时线程每秒把时钟交给界面线程 */
	static final class ContinueTimerTask extends UiTimerTask {
		ContinueTimerTask(ExamContinueTestActivity activity, ContinueTimeCallback callback) {
			super(activity, callback);
		}
	}

	/**
	 * 缓存的题目读出后(arg1 为1，obj 为题目)显示，并翻到上次答到的题；没有缓存的题目时提示并关闭
	 */
	static final class LoadHander extends Handler {
		private final ExamContinueTestActivity activity;

		LoadHander(ExamContinueTestActivity activity) {
			this.activity = activity;
		}

		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			activity.hideLoading();
			ArrayList<Question> loaded = (ArrayList<Question>) msg.obj;
			// Fails when the loader flag is not 1 or the cache held no questions; the activity
			// then closes without building the adapter.
			if (msg.arg1 != 1 || loaded.isEmpty()) {
				activity.showToast(R.string.yk_you_not_have_cuntinue_test);
				activity.finish();
				return;
			}
			activity.questions.addAll(loaded);
			// The adapter exists only from here on, which is why onPause and onDestroy check it
			// for null.
			activity.adapter = new ExamPagerAdapter(activity.questions, activity, activity.handler, false);
			activity.viewPager.setAdapter(activity.adapter);
			// Clamps the resume position: questionCount 25 with 20 questions gives 19, and -3
			// gives 0.
			int position = Math.min(Math.max(activity.questionCount, 0), activity.questions.size() - 1);
			activity.viewPager.setCurrentItem(position);
			// Called directly because ViewPager reports no change when the resume position is
			// already the current page, such as 0; this sets the labels and favourite state.
			new ContinuePageChangeListener(activity).onPageSelected(position);
		}
	}

	/** 在后台线程读出缓存的题目 */
	static final class LoadTask implements Runnable {
		private final ExamContinueTestActivity activity;
		private final LoadHander handler;

		LoadTask(ExamContinueTestActivity activity, LoadHander handler) {
			this.activity = activity;
			this.handler = handler;
		}

		@Override
		public void run() {
			// Reads the cached questions on this worker thread; the handler was created on the
			// main thread, so the result is handled there.
			ArrayList<Question> loaded = ContinueTestCache.readQuestions(activity.getApplicationContext());
			// what is 0, arg1 is 1 as the success flag LoadHander checks, and obj carries the
			// list.
			handler.sendMessage(handler.obtainMessage(0, 1, 0, loaded));
		}
	}
}
