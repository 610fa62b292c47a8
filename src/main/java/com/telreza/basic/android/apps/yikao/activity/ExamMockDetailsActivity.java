/*
 * Runs a timed mock exam. onCreate binds the views through onLoadData, starts a one-second timer
 * that advances the clock, and loads the questions on a background thread. LoadRunnable reads
 * either the question bank file (type "2") or the cached unfinished exam, then posts the list to
 * LoadCallback, which builds the ExamPagerAdapter and opens the saved question. The pager
 * listener, the answer handler and the page buttons all share currentPosition and the questions
 * list. Submitting scores the answers, opens the result screen as request 2 and stops the timer.
 * Until then, onPause saves the position and clock, and onDestroy saves the questions, so the exam
 * can be resumed.
 */
package com.telreza.basic.android.apps.yikao.activity;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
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
import com.telreza.basic.android.util.AppUtils;
import com.telreza.basic.android.util.CountUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

public class ExamMockDetailsActivity extends BaseZlzsLoadingActivity {
	ViewPager viewPager;
	ExamPagerAdapter pagerAdapter;
	private Timer timer;
	private Dialog dialog;
	private TextView backView;
	private TextView storeView;
	TextView timeView;
    TextView pageView;
    SQLiteDatabase database;
    /**
     * Comes from the "number" extra only for a resumed exam. LoadCallback clamps it to the list
     * and opens that question first; for type "2" it stays 0.
     */
    int number;
    CollectManager collectManager;
    String title;// 标题
	String sortId;
	String examType;// 非"2"时:有标题title，分类sortId，数量number，时间hours，seconds，minutes，
    /**
     * Index of the shown question. MockPageChangeListener and turnPage keep it current, and
     * MockHandler drops answer messages tagged with any other index.
     */
    int currentPosition = 0;
    /**
     * Filled on the main thread by LoadCallback, then saved and cleared in onDestroy.
     */
    ArrayList<Question> questions = new ArrayList<Question>();
    /**
     * The clock starts at zero for a new exam. A resumed exam reads hours, minutes and seconds
     * from the extras, so the clock carries on; onPause writes them back.
     */
    int seconds = 0;
    int minutes = 0;
    int hours = 0;
    /**
     * Whether the current question is in the user's collection under kind 1. It picks the right
     * title button icon and whether a tap adds or removes.
     */
    boolean collected = false;
    private int errorCount = 0;
    private int totalCount = 0;
    /**
     * Handed to ExamPagerAdapter so that answer taps reach highlightOption on the main thread.
     */
    Handler handler = new MockHandler(this);
    
	@Override
	public final void onInitView() {
		super.onInitView();
		
		Intent intent = getIntent();
		examType = intent.getStringExtra("type");
		
		// Type "2" starts a new exam from the bank file named by "sortid". Any other type resumes
		// a cached exam and takes the sort from "sort" and the start question and clock from
		// extras.
		if("2".equals(examType)) {
			title = intent.getStringExtra("title");
			sortId = intent.getStringExtra("sortid");
		} else {
			title = intent.getStringExtra("title");
			sortId = intent.getStringExtra("sort");
			// Each of these four extras must be a decimal string. Integer.valueOf throws
			// NumberFormatException on null or non-numeric text.
			number = Integer.valueOf(intent.getStringExtra("number"));
			hours = Integer.valueOf(intent.getStringExtra("hours"));
			seconds = Integer.valueOf(intent.getStringExtra("seconds"));
			minutes = Integer.valueOf(intent.getStringExtra("minutes"));
		}
	}
	
	@Override
	public final void onInitData() {
		leftButton.setBackgroundResource(R.drawable.selector_title_back);
        rightButton.setBackgroundResource(R.drawable.selector_title_btn_add);
        titleText.setText("模拟考试");
	}
	
	@Override
	public final void onLoadData() {
		viewPager = (ViewPager) findViewById(R.id.Activity_continue_test_viewpager);
        backView = (TextView) findViewById(R.id.Activity_continue_test_tv_back);
        storeView = (TextView) findViewById(R.id.Activity_continue_test_tv_store);
        timeView = (TextView) findViewById(R.id.Activity_continue_test_tv_time);
        pageView = (TextView) findViewById(R.id.Activity_continue_test_tv_page);

        backView.setOnClickListener(this);
        storeView.setOnClickListener(this);
        pageView.setOnClickListener(this);

        // When this runs from onCreate, pagerAdapter is still null, so the pager stays empty until
        // LoadCallback sets a real adapter.
        viewPager.setOnPageChangeListener(new MockPageChangeListener(this));
        viewPager.setAdapter(pagerAdapter);
        collectManager = CollectManager.getInstance(getApplicationContext());
        // Questions are not loaded yet at this point, so collected stays false unless this is
        // called again later.
        if (questions.size() != 0) {
			collected = collectManager.isCollected(sortId, questions.get(0).id, 1,UserSession.userInfo.uid);
		}
        if (collected) {
			rightButton.setBackgroundResource(R.drawable.selector_title_btn_collect_cancel);
		} else {
			rightButton.setBackgroundResource(R.drawable.selector_title_btn_add);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.activity_yk_exam_continue_test_layout);
	
		onLoadData();

        TimeCallback timeCallback = new TimeCallback(this);
        TickTask tickTask = new TickTask(this, timeCallback);
        // The Timer thread is a daemon, so it cannot keep the process alive. The first tick comes
        // after one second and then one comes every second until cancelTimer.
        timer = new Timer(true);
        timer.schedule(tickTask, 1000, 1000);
        
        // LoadCallback.handleMessage hides this loading view on both success and failure.
        showLoading();
        LoadCallback loadCallback = new LoadCallback(this);
        new Thread(new LoadRunnable(this, loadCallback)).start();
	}
	
	@Override
	protected final void exitApp() {
		// Returns only when a dialog exists and is showing; in every other case the quit prompt
		// opens.
		if (dialog != null && (dialog == null || dialog.isShowing())) {
			return;
		}
		showQuitDialog();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 0 is the question grid, 1 is the quit prompt and 2 is the result screen. Any
		// result other than RESULT_OK is ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				// For request 0 the grid must return data. Positions at or past the end of the
				// list are ignored.
				int position = data.getIntExtra("position", 0);
				if (position < questions.size()) {
					viewPager.setCurrentItem(position);
				}
				break;
			case 1:
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				break;
			case 2:
				if (data != null) {
					String type = data.getStringExtra("type");
					// Type "0" reviews the paper from its first question with the pages redrawn as
					// submitted. Type "1" goes to YiKaoActivity, "2" just closes, and anything
					// else marks the exam submitted and closes.
					if ("0".equals(type)) {
						pagerAdapter.submitted = true;
						pagerAdapter.notifyDataSetChanged();
						viewPager.setCurrentItem(0);
					} else if ("1".equals(type)) {
						pagerAdapter.submitted = true;
						startActivity(new Intent(this, YiKaoActivity.class));
						ActivityUtils.finishTransition(this);
					} else if ("2".equals(type)) {
						finish();
						ActivityUtils.finishTransition(this);
					} else {
						pagerAdapter.submitted = true;
						finish();
						ActivityUtils.finishTransition(this);
					}
				} else {
					pagerAdapter.submitted = true;
					finish();
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				}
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
			if (dialog != null && (dialog == null || dialog.isShowing())) {
				return;
			}
			showQuitDialog();
			break;
		case R.id.title_btn_right:
			// The flag flips only when CollectManager reports success. A failed removal still
			// resets the icon to "add".
			if (questions.size() != 0) {
				if (collected) {
					if (currentPosition < questions.size() && collectManager.removeCollect(sortId, 
							questions.get(currentPosition).id, UserSession.userInfo.uid,1)) {
						showToast(R.string.yk_cancle_stor_success);
						collected = false;
					}
					rightButton.setBackgroundResource(R.drawable.selector_title_btn_add);
				} else {
					if (currentPosition < questions.size() && collectManager.addCollect(questions.get(currentPosition), "1", title,UserSession.userInfo.uid)) {
						showToast(R.string.yk_stor_success);
						collected = true;
						rightButton.setBackgroundResource(R.drawable.selector_title_btn_collect_cancel);
					}
				}
			}
			break;
		case R.id.Activity_continue_test_tv_back:
			turnPage(false);
			break;
		case R.id.Activity_continue_test_tv_store:
			if (questions.size() != 0) {
				// The grid reads the list from AppState.DataCache under "exam_tab"; it is not
				// passed in the intent.
				AppState.DataCache.put("exam_tab", questions);
				Intent intent = new Intent(getApplicationContext(), ExamTabActivity.class);
				intent.putExtra("type", "1");
				startActivityForResult(intent, 0);
				overridePendingTransition(R.anim.push_bottom_in, R.anim.push_no_move);
			}
			break;
		case R.id.Activity_continue_test_tv_page:
			// After submission this button only moves forward. Before it, the last question's
			// button submits instead.
			if (pagerAdapter.submitted) {
				turnPage(true);
			} else {
				if (currentPosition == questions.size() - 1) {
					submitExam();
				} else {
					turnPage(true);
				}
			}
			break;
		default:
			break;
		}
	}

	public final List<Question> loadQuestions(Handler handler) {
    	// The file path comes from sortId through CountUtils.toNumber. Existence is checked first,
    	// so openOrCreateDatabase opens the file and does not create it.
    	File mbFile = new File(AppUtils.getFilePath(0,CountUtils.getInstance().toNumber(this.sortId)));
    	List<Question> questionList = new ArrayList<Question>();
		if (mbFile.exists()) {
			database = null;
			Cursor cursor = null;
			try {
				database = SQLiteDatabase.openOrCreateDatabase(
						mbFile, null);
				cursor = database.rawQuery("select * from question",
						null);
				// On an empty table moveToFirst leaves the cursor after the last row, so the list
				// comes back empty. LoadCallback then reports a load failure.
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					Question item = new Question();
					// Columns are looked up by name, so their order in the table does not matter.
					item.id = cursor.getString(cursor.getColumnIndex("id"));
					item.sort = cursor
							.getString(cursor.getColumnIndex("sort"));
					item.title = cursor.getString(cursor
							.getColumnIndex("title"));
					item.ca = cursor.getString(cursor.getColumnIndex("ca"));
					item.cb = cursor.getString(cursor.getColumnIndex("cb"));
					item.cc = cursor.getString(cursor.getColumnIndex("cc"));
					item.cd = cursor.getString(cursor.getColumnIndex("cd"));
					item.ce = cursor.getString(cursor.getColumnIndex("ce"));
					item.cnum = cursor.getString(cursor
							.getColumnIndex("cnum"));
					item.analysis = cursor.getString(cursor
							.getColumnIndex("analysis"));
					item.answer = cursor.getString(cursor
							.getColumnIndex("answer"));
					cursor.moveToNext();
					questionList.add(item);
				}
			} catch (Exception e) {
				// The failure message has arg1 2 and no obj. The rows read before the exception
				// are still returned after the finally block.
				Message message = new Message();
				message.arg1 = 2;
				handler.sendMessage(message);
			} finally {
				// The finally block closes the cursor and the database on both success and
				// failure.
				if (cursor != null) {
					cursor.close();
				}
				if (database != null) {
					database.close();
				}
			}
		} else {
			// A missing file posts the failure and returns null. LoadRunnable then posts nothing
			// more.
			Message message = new Message();
			message.arg1 = 2;
			handler.sendMessage(message);
			return null;
		}
		return questionList;
    }
	
	/**
	 * Resets one option to its unselected look for letter index 1 to 5. A null view is skipped,
	 * and any other index keeps the current background but still resets color and padding.
	 */
	private void styleOptionView(TextView view, int resId) {
        if (view != null) {
            switch (resId) {
                case 1:
                    view.setBackgroundResource(R.drawable.ic_yk_exam_detail_choose_iteme_a);
                    break;

                case 2:
                    view.setBackgroundResource(R.drawable.ic_yk_exam_detail_choose_iteme_b);
                    break;

                case 3:
                    view.setBackgroundResource(R.drawable.ic_yk_exam_detail_choose_iteme_c);
                    break;

                case 4:
                    view.setBackgroundResource(R.drawable.ic_yk_exam_detail_choose_iteme_d);
                    break;

                case 5:
                    view.setBackgroundResource(R.drawable.ic_yk_exam_detail_choose_iteme_e);
                    break;

                default:
                    break;
            }
            view.setTextColor(getResources().getColor(R.color.color_333333));
            // Padding is set again after the background change because a new background drawable
            // can replace the view's padding.
            view.setPadding((int) getResources().getDimension(R.dimen.dimen_35), (int) getResources().getDimension(R.dimen.dimen_2), 0, 0);
        }
    }

	// 高亮当前题目所选的选项(1~5 对应 A~E)，其余选项恢复普通样式
	void highlightOption(int option) {
		// The holder for currentPosition must exist in pagerAdapter.holders. Unlike the others,
		// the chosen option's view is not null-checked.
		switch (option) {
			case 1:
				pagerAdapter.holders.get(currentPosition).optionA.setBackgroundResource(R.drawable.ic_yk_exam_detail_choose_iteme_a_press);
				pagerAdapter.holders.get(currentPosition).optionA.setTextColor(getResources().getColor(R.color.color_3991d0));
				pagerAdapter.holders.get(currentPosition).optionA.setPadding((int) getResources().getDimension(R.dimen.dimen_35), (int) getResources().getDimension(R.dimen.dimen_2), 0, 0);
				styleOptionView(pagerAdapter.holders.get(currentPosition).optionB, 2);
				styleOptionView(pagerAdapter.holders.get(currentPosition).optionC, 3);
				styleOptionView(pagerAdapter.holders.get(currentPosition).optionD, 4);
				styleOptionView(pagerAdapter.holders.get(currentPosition).optionE, 5);
				break;
			case 2:
				pagerAdapter.holders.get(currentPosition).optionB.setBackgroundResource(R.drawable.ic_yk_exam_detail_choose_iteme_b_press);
				pagerAdapter.holders.get(currentPosition).optionB.setTextColor(getResources().getColor(R.color.color_3991d0));
				pagerAdapter.holders.get(currentPosition).optionB.setPadding((int) getResources().getDimension(R.dimen.dimen_35), (int) getResources().getDimension(R.dimen.dimen_2), 0, 0);
				styleOptionView(pagerAdapter.holders.get(currentPosition).optionA, 1);
				styleOptionView(pagerAdapter.holders.get(currentPosition).optionC, 3);
				styleOptionView(pagerAdapter.holders.get(currentPosition).optionD, 4);
				styleOptionView(pagerAdapter.holders.get(currentPosition).optionE, 5);
				break;
			case 3:
				pagerAdapter.holders.get(currentPosition).optionC.setBackgroundResource(R.drawable.ic_yk_exam_detail_choose_iteme_c_press);
				pagerAdapter.holders.get(currentPosition).optionC.setTextColor(getResources().getColor(R.color.color_3991d0));
				pagerAdapter.holders.get(currentPosition).optionC.setPadding((int) getResources().getDimension(R.dimen.dimen_35), (int) getResources().getDimension(R.dimen.dimen_2), 0, 0);
				styleOptionView(pagerAdapter.holders.get(currentPosition).optionA, 1);
				styleOptionView(pagerAdapter.holders.get(currentPosition).optionB, 2);
				styleOptionView(pagerAdapter.holders.get(currentPosition).optionD, 4);
				styleOptionView(pagerAdapter.holders.get(currentPosition).optionE, 5);
				break;
			case 4:
				pagerAdapter.holders.get(currentPosition).optionD.setBackgroundResource(R.drawable.ic_yk_exam_detail_choose_iteme_d_press);
				pagerAdapter.holders.get(currentPosition).optionD.setTextColor(getResources().getColor(R.color.color_3991d0));
				pagerAdapter.holders.get(currentPosition).optionD.setPadding((int) getResources().getDimension(R.dimen.dimen_35), (int) getResources().getDimension(R.dimen.dimen_2), 0, 0);
				styleOptionView(pagerAdapter.holders.get(currentPosition).optionA, 1);
				styleOptionView(pagerAdapter.holders.get(currentPosition).optionB, 2);
				styleOptionView(pagerAdapter.holders.get(currentPosition).optionC, 3);
				styleOptionView(pagerAdapter.holders.get(currentPosition).optionE, 5);
				break;
			case 5:
				pagerAdapter.holders.get(currentPosition).optionE.setBackgroundResource(R.drawable.ic_yk_exam_detail_choose_iteme_e_press);
				pagerAdapter.holders.get(currentPosition).optionE.setTextColor(getResources().getColor(R.color.color_3991d0));
				pagerAdapter.holders.get(currentPosition).optionE.setPadding((int) getResources().getDimension(R.dimen.dimen_35), (int) getResources().getDimension(R.dimen.dimen_2), 0, 0);
				styleOptionView(pagerAdapter.holders.get(currentPosition).optionA, 1);
				styleOptionView(pagerAdapter.holders.get(currentPosition).optionC, 3);
				styleOptionView(pagerAdapter.holders.get(currentPosition).optionD, 4);
				styleOptionView(pagerAdapter.holders.get(currentPosition).optionB, 2);
				break;
			default:
				break;
		}
	}
	
	/**
	 * The pre-increment updates currentPosition before the pager moves. At either end the call
	 * does nothing; with 10 questions, going forward from index 9 stays on 9.
	 */
	private void turnPage(boolean isForward) {
		if (isForward) {
            if (currentPosition < questions.size() - 1) {
                viewPager.setCurrentItem(++currentPosition);
            }
        } else {
            if (currentPosition > 0) {
                viewPager.setCurrentItem(--currentPosition);
            }
        }
	}

	private void cancelTimer() {
		if (timer != null) {
			timer.cancel();
		}
	}
	
	/**
	 * The score comes from each question's isRight flag. For example, 20 questions with 17 right
	 * give total 20 and error 3.
	 */
	private void submitExam() {
		if (!pagerAdapter.submitted) {
			pagerAdapter.submitted = true;
            totalCount = questions.size();
            int rightCount = 0;
            for (int i = 0; i < questions.size(); i++) {
                if (questions.get(i).isRight) {
                    rightCount++;
                }
            }
            errorCount = totalCount - rightCount;
            Intent intent = new Intent(getApplicationContext(), ExamSubmitActivity.class);
            intent.putExtra("total", totalCount);
            intent.putExtra("error", errorCount);
            intent.putExtra("time", time);
            startActivityForResult(intent, 2);
            // The timer stops only after the result screen is started. Writing an empty string to
            // the per-user continue file drops the saved progress.
            cancelTimer();
            ContinueTestCache.getInstance().saveText(this, "",new StringBuilder(String.valueOf(UserSession.userInfo.uid)).append("continue.txt").toString());
        } else {
            showToast(R.string.yk_you_have_submit);
        }
	}
	
	/**
	 * CommonHintActivity returns on request 1; an OK result closes this exam.
	 */
	private void showQuitDialog() {
        Intent intent = new Intent(this, CommonHintActivity.class);
        intent.putExtra("hints", new StringBuilder(String.valueOf("")).append("确定要退出答题么?").toString());
		startActivityForResult(intent, 1);
	}
	
	/**
	 * The count of started minutes, beginning at 1. TimeCallback adds one at each full minute, so
	 * after 2:30 it is 3; submitExam sends it as "time".
	 */
	int time = 1;
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
        cancelTimer();
        // 尚未交卷时保存当前试卷的题目
        if (pagerAdapter != null && !pagerAdapter.submitted) {
			// Only an unsubmitted exam is saved, so a submitted paper is not offered for resuming.
			ContinueTestCache.getInstance().saveQuestions(questions,getApplicationContext());
		}
        if (questions != null) {
			questions.clear();
		}
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
        if (pagerAdapter != null && !pagerAdapter.submitted) {
			// Fields are joined with "/&" in this order: sort, position, title, the literal 2,
			// hours, seconds, minutes. For example, "12/&4/&Paper/&2/&0/&30/&5". The file name is
			// the user id followed by "continue.txt".
			ContinueTestCache.getInstance().saveText(this,sortId+"/&" + currentPosition+"/&" + title + "/&2/&" + hours
					+ "/&" + seconds + "/&" + minutes,new StringBuilder(String.valueOf(UserSession.userInfo.uid)).append("continue.txt").toString());
		}
    }

    /**
     * 选了答案：考试模式只标出所选的选项，交卷后才显示对错
     */
    static final class MockHandler extends Handler {
        private final ExamMockDetailsActivity activity;

        MockHandler(ExamMockDetailsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            // The adapter sends the page index in what and the chosen option (1 to 5) in arg2.
            // Messages tagged with another page are dropped.
            if (msg.arg1 == ExamPagerAdapter.MSG_ANSWER && msg.what == activity.currentPosition) {
                activity.highlightOption(msg.arg2);
            }
        }
    }

    /**
     * 翻到一题：记下位置，最后一题的下一题按钮改为交卷，收藏按钮按这道题是否已收藏
     */
    static final class MockPageChangeListener implements ViewPager.OnPageChangeListener {
        private final ExamMockDetailsActivity activity;

        MockPageChangeListener(ExamMockDetailsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPageSelected(int position) {
            activity.currentPosition = position;
            // The submit label shows only on the last page while unsubmitted. After submission the
            // last page keeps "next".
            boolean last = position == activity.questions.size() - 1 && !activity.pagerAdapter.submitted;
            activity.pageView.setText(last ? R.string.yk_submit_exam : R.string.yk_next_question);
            // position must be inside questions, which holds for pages the adapter created.
            activity.collected = activity.collectManager.isCollected(activity.sortId, activity.questions.get(position).id, 1,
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
     * 每秒走一次考试时钟，显示时:分:秒；每满一分钟用时加一分钟
     */
    static final class TimeCallback implements Runnable {
        private final ExamMockDetailsActivity activity;

        TimeCallback(ExamMockDetailsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Example: at 00:59:59 the seconds reach 60 and reset, time goes up, the minutes reach
            // 60 and reset, and the hours become 1, so the display reads 01:00:00.
            if (++activity.seconds == 60) {
                activity.seconds = 0;
                activity.time++;
                if (++activity.minutes == 60) {
                    activity.minutes = 0;
                    activity.hours++;
                }
            }
            // Locale.US keeps the digits ASCII whatever the device language is.
            activity.timeView.setText(String.format(Locale.US, "%02d:%02d:%02d", activity.hours, activity.minutes,
                    activity.seconds));
        }
    }

    /** 计时线程每秒把时钟交给界面线程 */
    static final class TickTask extends UiTimerTask {
    	TickTask(ExamMockDetailsActivity activity, TimeCallback callback) {
    		super(activity, callback);
    	}
    }

    /**
     * 题目读出后(arg1 为1，obj 为题目)显示，继续考试时翻到上次答到的题；读不到(arg1 为2)时提示并关闭
     */
    static final class LoadCallback extends Handler {
        private final ExamMockDetailsActivity activity;

        LoadCallback(ExamMockDetailsActivity activity) {
            this.activity = activity;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            activity.hideLoading();
            List<Question> loaded = (List<Question>) msg.obj;
            // Only LoadRunnable sends arg1 1. The failure from loadQuestions has arg1 2 and a null
            // obj, so it lands here too.
            if (msg.arg1 != 1 || loaded == null || loaded.isEmpty()) {
                activity.showToast(R.string.yk_exam_load_fail);
                activity.finish();
                return;
            }
            activity.questions.clear();
            activity.questions.addAll(loaded);
            activity.pagerAdapter = new ExamPagerAdapter(activity.questions, activity, activity.handler, true);
            activity.viewPager.setAdapter(activity.pagerAdapter);
            // Example: number 25 with 20 questions opens index 19, and a negative number opens 0.
            int position = Math.min(Math.max(activity.number, 0), activity.questions.size() - 1);
            activity.viewPager.setCurrentItem(position);
            // Called directly so the label, position and collect icon match the opened page
            // whether or not setCurrentItem reports a selection.
            new MockPageChangeListener(activity).onPageSelected(position);
        }
    }

    /** 在后台线程读题：新开的考试读题库文件，继续的考试读缓存的题目和答案 */
    static final class LoadRunnable implements Runnable {
        private final ExamMockDetailsActivity activity;
        private final LoadCallback callback;

        LoadRunnable(ExamMockDetailsActivity activity, LoadCallback callback) {
            this.activity = activity;
            this.callback = callback;
        }

        @Override
        public void run() {
            // Runs off the main thread. The bank path reports its own failures through the same
            // callback.
            List<Question> loaded = "2".equals(activity.examType) ? activity.loadQuestions(callback)
                    : ContinueTestCache.readQuestions(activity.getApplicationContext());
            if (loaded != null) {
                // The message has what 0, arg1 1 (success) and obj set to the list. A null list
                // sends nothing.
                callback.sendMessage(callback.obtainMessage(0, 1, 0, loaded));
            }
        }
    }
}
