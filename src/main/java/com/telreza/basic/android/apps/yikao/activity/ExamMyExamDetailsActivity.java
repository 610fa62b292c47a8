/*
 * Runs a practice session over a saved question set, one question per ViewPager page: wrong
 * answers (type "1"), collected questions (type "2") or a purchased paper (type "3"). Types 1 and
 * 2 read their questions at once through CollectManager and reset each one's answer state. Type 3
 * reads a local SQLite file on a background thread, and QuestionLoadHandler then appends the rows
 * to the questions list on the UI thread. ExamResultHandler reacts to answer messages from the
 * adapter, ExamPageListener keeps position, the next/submit label and the collect button in step,
 * and a timer ticking once a second drives the clock. Submitting hands the totals and minutes to
 * ExamSubmitActivity, whose reply comes back through onActivityResult under request code 2.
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
import com.telreza.basic.android.apps.yikao.util.UiTimerTask;
import com.telreza.basic.android.apps.yikao.bean.Question;
import com.telreza.basic.android.common.AppState;
import com.telreza.basic.android.common.UserSession;
import com.telreza.basic.android.util.ActivityUtils;
import com.telreza.basic.android.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

/**
 * 
 * 我的错题、我的收藏、我的购买（所有专用题目的答题）
 * 
 */
public class ExamMyExamDetailsActivity extends BaseZlzsLoadingActivity
{
	private TextView backText;

	private TextView storeText;

	TextView timeText;

	TextView pageText;

	ViewPager viewPager;

	ExamPagerAdapter adapter;

	/**
	 * Index of the page shown; written by ExamPageListener and turnPage, and read by the handlers
	 * so that only the visible question's views are styled.
	 */
	int position=0;
	
	/**
	 * Backing list for the pager; for type "3" it stays empty until QuestionLoadHandler appends
	 * the loaded questions.
	 */
	ArrayList<Question> questions=new ArrayList<Question>();

	/**
	 * Read from the "sorid" extra; it selects both the CollectManager query and the
	 * db_exam_<sortId>.db file.
	 */
	String sortId;
	String title;
	
	int pendingCount=0;
	int doneCount=0;
	int skipCount=0;
	
	//我的错题--1  我的收藏必须传2
	String type="0";


	/**
	 * Only its showing state is checked before the quit hint opens.
	 */
	private Dialog dialog;

	/**
	 * Set in onCreate before onLoadData, so the type "3" loader can build the file path from it.
	 */
	private String dbDirectory;
	/**
	 * Assigned in onLoadData; the handlers and click code use it for collect lookups and updates.
	 */
	CollectManager questionDao;
	
	/**
	 * Whether the current question is collected (collect type 1); decides what the right title
	 * button does.
	 */
	boolean collected = false;
	
	/**
	 * Receives answer messages from the pager adapter.
	 */
	Handler handler = new ExamResultHandler(this);
	
	//-----------------------------------计时关系----------------------------
	int elapsedTime = 1;
	/**
	 * Started in onCreate and cancelled by stopTimer; elapsedTime starts at 1, so a session under
	 * a minute still reports one minute.
	 */
	private Timer timer;
	
	
	//-----------------------------------提交关系----------------------------
	private int errorCount=0;
	private int totalCount=0;
	
	/** 标出当前题目的正确选项和选错的选项 */
	static void showAnswerResult(ExamMyExamDetailsActivity activity, int rightOption, int wrongOption)
	{
		// Options are numbered 1 to 5 for A to E; any other value, such as the 0 passed for a
		// correct answer, styles nothing.
		switch (rightOption)
		{
		case 1:
			activity.adapter.holders.get(activity.position).optionA.setBackgroundResource(R.drawable.ic_yk_exam_detail_choose_right);
			activity.adapter.holders.get(activity.position).optionA.setTextColor(activity.getResources().getColor(R.color.color_5ab822));
			activity.adapter.holders.get(activity.position).optionA
					.setPadding((int) activity.getResources().getDimension(R.dimen.dimen_35), 4, 0, 0);
			break;
		case 2:
			activity.adapter.holders.get(activity.position).optionB.setBackgroundResource(R.drawable.ic_yk_exam_detail_choose_right);
			activity.adapter.holders.get(activity.position).optionB.setTextColor(activity.getResources().getColor(R.color.color_5ab822));
			activity.adapter.holders.get(activity.position).optionB
					.setPadding((int) activity.getResources().getDimension(R.dimen.dimen_35), 4, 0, 0);
			break;
		case 3:
			activity.adapter.holders.get(activity.position).optionC.setBackgroundResource(R.drawable.ic_yk_exam_detail_choose_right);
			activity.adapter.holders.get(activity.position).optionC.setTextColor(activity.getResources().getColor(R.color.color_5ab822));
			activity.adapter.holders.get(activity.position).optionC
					.setPadding((int) activity.getResources().getDimension(R.dimen.dimen_35), 4, 0, 0);
			break;
		case 4:
			activity.adapter.holders.get(activity.position).optionD.setBackgroundResource(R.drawable.ic_yk_exam_detail_choose_right);
			activity.adapter.holders.get(activity.position).optionD.setTextColor(activity.getResources().getColor(R.color.color_5ab822));
			activity.adapter.holders.get(activity.position).optionD
					.setPadding((int) activity.getResources().getDimension(R.dimen.dimen_35), 4, 0, 0);
			break;
		case 5:
			activity.adapter.holders.get(activity.position).optionE.setBackgroundResource(R.drawable.ic_yk_exam_detail_choose_right);
			activity.adapter.holders.get(activity.position).optionE.setTextColor(activity.getResources().getColor(R.color.color_5ab822));
			activity.adapter.holders.get(activity.position).optionE
					.setPadding((int) activity.getResources().getDimension(R.dimen.dimen_35), 4, 0, 0);
			break;
		default:
			break;
		}
		// Runs after the right option, so a wrong pick shows in red beside the green correct one;
		// e.g. right 3 and wrong 1 colour C green and A red.
		switch (wrongOption)
		{
		case 1:
			activity.adapter.holders.get(activity.position).optionA.setBackgroundResource(R.drawable.ic_yk_exam_detail_choose_error);
			activity.adapter.holders.get(activity.position).optionA.setTextColor(activity.getResources().getColor(R.color.color_f13b3b));
			activity.adapter.holders.get(activity.position).optionA
					.setPadding((int) activity.getResources().getDimension(R.dimen.dimen_35), 4, 0, 0);
			break;
		case 2:
			activity.adapter.holders.get(activity.position).optionB.setBackgroundResource(R.drawable.ic_yk_exam_detail_choose_error);
			activity.adapter.holders.get(activity.position).optionB.setTextColor(activity.getResources().getColor(R.color.color_f13b3b));
			activity.adapter.holders.get(activity.position).optionB
					.setPadding((int) activity.getResources().getDimension(R.dimen.dimen_35), 4, 0, 0);
			break;
		case 3:
			activity.adapter.holders.get(activity.position).optionC.setBackgroundResource(R.drawable.ic_yk_exam_detail_choose_error);
			activity.adapter.holders.get(activity.position).optionC.setTextColor(activity.getResources().getColor(R.color.color_f13b3b));
			activity.adapter.holders.get(activity.position).optionC
					.setPadding((int) activity.getResources().getDimension(R.dimen.dimen_35), 4, 0, 0);
			break;
		case 4:
			activity.adapter.holders.get(activity.position).optionD.setBackgroundResource(R.drawable.ic_yk_exam_detail_choose_error);
			activity.adapter.holders.get(activity.position).optionD.setTextColor(activity.getResources().getColor(R.color.color_f13b3b));
			activity.adapter.holders.get(activity.position).optionD
					.setPadding((int) activity.getResources().getDimension(R.dimen.dimen_35), 4, 0, 0);
			break;
		case 5:
			activity.adapter.holders.get(activity.position).optionE.setBackgroundResource(R.drawable.ic_yk_exam_detail_choose_error);
			activity.adapter.holders.get(activity.position).optionE.setTextColor(activity.getResources().getColor(R.color.color_f13b3b));
			activity.adapter.holders.get(activity.position).optionE
					.setPadding((int) activity.getResources().getDimension(R.dimen.dimen_35), 4, 0, 0);
			break;
		default:
			break;
		}
	}

	/** 禁止再点选当前题目的选项 */
	static void disableOptions(ExamMyExamDetailsActivity activity)
	{
		// Locks all five options of the current page, so a marked question cannot be answered
		// again.
		activity.adapter.holders.get(activity.position).optionA.setEnabled(false);
		activity.adapter.holders.get(activity.position).optionB.setEnabled(false);
		activity.adapter.holders.get(activity.position).optionC.setEnabled(false);
		activity.adapter.holders.get(activity.position).optionD.setEnabled(false);
		activity.adapter.holders.get(activity.position).optionE.setEnabled(false);
	}
	
	//-----------------------------------计时关系----------------------------
	private void stopTimer()
	{
		// The null check covers a call before onCreate created the timer; a cancelled Timer cannot
		// be scheduled again, so stopping is final for this activity.
		if(timer!=null)
		{
			timer.cancel();
		}
	}
	
	
	private void turnPage(boolean turnForward)
	{
		if(turnForward)
		{
			// Moves only within 0..size-1, so the first and last pages ignore further presses;
			// position is updated before setCurrentItem, and onPageSelected writes the same value
			// again.
			if(position<questions.size()-1)
			{
				int toPosition=++position;
				viewPager.setCurrentItem(toPosition);
			}
		}
		else
		{
			if(position>0)
			{
				int toPosition=--position;
				viewPager.setCurrentItem(toPosition);
			}
		}
	}

	//----------------------------------数据加载关系----------------------------------	
	
	private List<Question> loadQuestionList()
	{
		// Queries CollectManager with 1 for this sortId and user, then clears isTest, isRight and
		// checkNum (-1 means unanswered) on every question so each session starts fresh; the query
		// runs synchronously on the calling thread.
		showLoading();
		CollectManager questionDao=CollectManager.getInstance(getApplicationContext());
		List<Question> questionList=new ArrayList<Question>();
		List<Question> tempList=questionDao.queryQuestions(sortId, 1, UserSession.userInfo.uid);
		
		for (int i = 0; i < tempList.size(); i++)
		{
			tempList.get(i).isTest=false;
			tempList.get(i).isRight=false;
			tempList.get(i).checkNum=-1;
		}
		
		questionList=tempList;
		hideLoading();
		
		return questionList;
	}

	@Override
	public final void onInitView()
	{
		super.onInitView();
		Intent intent=getIntent();
		// onInitData and onLoadData branch on the values read here.
		type=intent.getStringExtra("type");
		sortId=intent.getStringExtra("sorid");
		title=intent.getStringExtra("title");
	}

	@Override
	public final void onInitData()
	{
		leftButton.setBackgroundResource(R.drawable.selector_title_back);
		rightButton.setBackgroundResource(R.drawable.selector_title_btn_add);
		// Any type other than "1", "2" or "3" leaves the title text unchanged.
		if("1".equals(type))
		{
			titleText.setText("我的错题");
		}
		else if("2".equals(type))
		{
			titleText.setText("我的收藏");
		}
		else if("3".equals(type))
		{
			titleText.setText("我的购买");
		}
	}

	@Override
	public final void onLoadData()
	{
		viewPager = (ViewPager) findViewById(R.id.Activity_continue_test_viewpager);
		backText = (TextView) findViewById(R.id.Activity_continue_test_tv_back);
		storeText = (TextView) findViewById(R.id.Activity_continue_test_tv_store);
		timeText = (TextView) findViewById(R.id.Activity_continue_test_tv_time);
		pageText = (TextView) findViewById(R.id.Activity_continue_test_tv_page);
		backText.setOnClickListener(this);
		storeText.setOnClickListener(this);
		pageText.setOnClickListener(this);

		// Page 0's collect state is set below for types 1 and 2, and by QuestionLoadHandler for
		// type 3.
		viewPager.setOnPageChangeListener(new ExamPageListener(this));
		
		//本地查
		if("1".equals(type))
		{
			showLoading();
			CollectManager questionDao=CollectManager.getInstance(getApplicationContext());
			List<Question> questionList=new ArrayList<Question>();
			// Same reset as loadQuestionList, but the query passes 2.
			List<Question> tempList=questionDao.queryQuestions(sortId, 2, UserSession.userInfo.uid);
			
			for (int i = 0; i < tempList.size(); i++)
			{
				tempList.get(i).isTest=false;
				tempList.get(i).isRight=false;
				tempList.get(i).checkNum=-1;
			}
			
			questionList=tempList;
			hideLoading();
			// The cast relies on queryQuestions returning an ArrayList.
			questions= (ArrayList<Question>) questionList;
		}
		else if("2".equals(type))
		{
			questions= (ArrayList<Question>) loadQuestionList();
		}
		else if("3".equals(type))
		{
			//本地解析
			showLoading();
			QuestionLoadHandler handler = new QuestionLoadHandler(this);
			// Loading goes on in the background; the adapter below is built over the still-empty
			// list, and the handler fills it later.
			new Thread(new QuestionLoadTask(this, handler)).start();
		}

		// handler here is the ExamResultHandler field, not the local QuestionLoadHandler of the
		// type "3" branch, so answer messages go to ExamResultHandler.
		adapter = new ExamPagerAdapter(questions, this, handler,false);
		viewPager.setAdapter(adapter);

		questionDao = CollectManager.getInstance(getApplicationContext());
		// 是否已收藏
		if (questions.size() != 0)
			collected = questionDao.isCollected(sortId, questions.get(0).id, 1,
					UserSession.userInfo.uid);
		if (collected)
		{
			rightButton.setBackgroundResource(R.drawable.selector_title_btn_collect_cancel);
		}
		else
		{
			rightButton.setBackgroundResource(R.drawable.selector_title_btn_add);
		}
	}

	
	@Override
	protected final void exitApp()
	{
		// Back is ignored while the dialog is showing; otherwise the quit confirmation opens, and
		// the exit itself happens only in onActivityResult request 1.
		if (dialog == null || (dialog != null && !dialog.isShowing()))
		{
			showQuitHint();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Any reply that is not RESULT_OK is ignored here, including a click in ExamSubmitActivity
		// that sets no result.
		if (resultCode != RESULT_OK)
		{
			return;
		}
		switch (requestCode)
		{
		case 0:// Tab页返回来的数据。
			// Position chosen in ExamTabActivity; a value outside the list is ignored.
			int pos = data.getIntExtra("position", 0);
			if (pos < questions.size())
			{
				viewPager.setCurrentItem(pos);
			}
			break;
		case 1:// 确定退出答题
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case 2:
			if (data != null)
			{
				String tag = data.getStringExtra("type");
				if ("0".equals(tag))// 看解析
				{
					// Review mode: the adapter shows the answers, the next button only turns
					// pages, and submitExam refuses a second submission.
					adapter.submitted = true;
					adapter.refresh();
					viewPager.setCurrentItem(0);
				}
				else if ("1".equals(tag))// 返回题库列表
				{
					finish();
					startActivity(new Intent(this, YiKaoActivity.class));
					ActivityUtils.applyExitAnimation(this);
				}
				else if ("2".equals(tag))// 返回收藏、错题
				{
					finish();
					ActivityUtils.applyExitAnimation(this);
				}
				else
				{
					finish();
					ActivityUtils.applyExitAnimation(this);
				}
			}
			else
			{
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		switch (v.getId())
		{
		case R.id.title_btn_left:
			if (dialog == null || (dialog != null && !dialog.isShowing()))
			{
				showQuitHint();
			}
			break;
		case R.id.title_btn_right:
			if (questions.size() == 0)
				return;

			if (collected)
			{
				// The toggle acts on the question at position with collect type 1; after an
				// uncollect attempt the button is reset to "add", while after collecting it
				// changes only on success.
				if (position < questions.size())
				{
					boolean flag = questionDao.cancelCollect(sortId, questions.get(position).id, UserSession.userInfo.uid,
							1);
					if (flag)
					{
						showToast(R.string.yk_cancle_stor_success);
						collected = false;
					}
				}
				rightButton.setBackgroundResource(R.drawable.selector_title_btn_add);
			}
			else
			{
				if (position < questions.size())
				{
					boolean flag = questionDao.addCollect(questions.get(position), "1", title, UserSession.userInfo.uid);
					if (flag)
					{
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
			if (questions.size() != 0)
			{
				// Passes the list through the shared AppState cache under "exam_tab";
				// ExamTabActivity removes the entry when it reads it, and its chosen position
				// returns under request code 0.
				AppState.DataCache.put("exam_tab", questions);
				Intent intent = new Intent(getApplicationContext(), ExamTabActivity.class);
				intent.putExtra("type", "0");
				startActivityForResult(intent, 0);
				overridePendingTransition(R.anim.push_bottom_in, R.anim.push_no_move);
			}
			break;
		case R.id.Activity_continue_test_tv_page:
			if (adapter.submitted)// 查看解析时不提交
			{
				turnPage(true);
			}
			else
			{
				// Outside review mode the last page's button submits instead of turning;
				// ExamPageListener sets its label to match.
				if (position == questions.size() - 1)
				{
					submitExam();
				}
				else
				{
					turnPage(true);
				}
			}
			break;
		case R.id.view_submit_test_look:// 看解析
			adapter.submitted = true;
			adapter.refresh();
			viewPager.setCurrentItem(0);
			dialog.dismiss();
			break;
		case R.id.view_submit_test_home:// 回错题、收藏界面
			finish();
			ActivityUtils.applyExitAnimation(this);
			break;
		}
	}

	/** 提交试卷 */
	private void submitExam()
	{
		if (adapter.submitted)// 已经提交过
		{
			// 用toast提示已经提交
			showToast("您已经提交过试卷了！");
			return;
		}

		totalCount = questions.size();// 总数
		
		// Unanswered questions keep isRight false, so they count as errors: 10 questions with 7
		// right give an error count of 3.
		int passCount=0;
		for(int i=0;i< questions.size();i++)
		{
			if(questions.get(i).isRight)
			{
				passCount++;
			}
		}
		errorCount=totalCount-passCount;
		Intent intent = new Intent(getApplicationContext(), ExamSubmitActivity.class);
		intent.putExtra("total", totalCount);// 总数
		intent.putExtra("error", errorCount);// 错题
		intent.putExtra("time", elapsedTime);// 时间
		startActivityForResult(intent, 2);
		// Stopping after the launch freezes elapsedTime at the reported value; the clock does not
		// restart if the user returns to review.
		stopTimer();
	}
	
	
	/** 提示对话框 */
	private void showQuitHint()
	{
		// Request code 1: an OK reply from CommonHintActivity finishes this activity.
		Intent intent=new Intent(this, CommonHintActivity.class);
		String hint="确定要退出答题么?";
		String quitHint = "";
		intent.putExtra("hints", quitHint + hint);
		startActivityForResult(intent, 1);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.activity_yk_exam_continue_test_layout);
		// Must run before onLoadData, because the type "3" loader thread builds its file path from
		// dbDirectory.
		dbDirectory=AppUtils.getDbDirectory();
		onLoadData();
		
		//------------------------------------------计时功能 --------------------------------
		ExamTickCallback tickCallback=new ExamTickCallback(this);
		ExamTimerTask timerTask=new ExamTimerTask(this, tickCallback);
		// Daemon timer with the first tick after one second and then one every second, each one
		// passed to ExamTickCallback through ExamTimerTask.
		timer=new Timer(true);
		timer.schedule(timerTask, 1000, 1000);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Stops the ticks once the activity is destroyed.
		stopTimer();
	}

	//----------------------------------数据加载关系----------------------------------
		
	/**
	 * 加载题目资料
	 */
	public final List<Question> loadQuestionsFromDb(Handler handler)
	{
		// Called on the QuestionLoadTask thread. A missing file sends arg1 2 to the handler and
		// returns null, so QuestionLoadTask posts nothing more.
		File file = new File(dbDirectory + "db_exam_" + sortId + ".db");
		List<Question> questionList = new ArrayList<Question>();
		// 若文件不存在,发送消息
		if (!file.exists())
		{
			// 消息
			Message msg = new Message();
			msg.arg1 = 2;
			handler.sendMessage(msg);
			questionList = null;
		}
		else
		{
			SQLiteDatabase db = null;
			Cursor c = null;
			try
			{
				// Each row of the question table becomes one Question, with its title, five
				// choices, cnum, analysis and answer columns copied as strings.
				db = SQLiteDatabase.openOrCreateDatabase(file, null);
				c = db.rawQuery("select * from question", null);
				c.moveToFirst();
				while (!c.isAfterLast())
				{
					Question question = new Question();
					question.id = c.getString(c.getColumnIndex("id"));
					question.sort = c.getString(c.getColumnIndex("sort"));
					question.title = c.getString(c.getColumnIndex("title"));
					question.ca = c.getString(c.getColumnIndex("ca"));
					question.cb = c.getString(c.getColumnIndex("cb"));
					question.cc = c.getString(c.getColumnIndex("cc"));
					question.cd = c.getString(c.getColumnIndex("cd"));
					question.ce = c.getString(c.getColumnIndex("ce"));
					question.cnum = c.getString(c.getColumnIndex("cnum"));
					question.analysis = c.getString(c.getColumnIndex("analysis"));
					question.answer = c.getString(c.getColumnIndex("answer"));
					// 移到下一个
					c.moveToNext();
					questionList.add(question);
				}
			} 
			catch (Exception e)
			{
				Message msg = new Message();
				msg.arg1 = 2;
				handler.sendMessage(msg);
			}
			finally
			{
				// Cursor and database are closed on every path, including after an exception.
				if (c != null)
				{
					c.close();
				}
				if (db != null)
				{
					db.close();
				}
			}
		}
		return questionList;
	}

	/**
	 * 选了答案：标出正确和答错的选项，不能再选；答错的题记入错题
	 */
	static final class ExamResultHandler extends Handler
	{
		private final ExamMyExamDetailsActivity activity;

		ExamResultHandler(ExamMyExamDetailsActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg)
		{
			// Only answer messages for the visible page are handled: what carries the page index
			// and arg2 the picked option numbered from 1, so a message from another page is
			// dropped.
			if (msg.arg1 != ExamPagerAdapter.MSG_ANSWER || msg.what != activity.position)
			{
				return;
			}
			Question question = (Question) msg.obj;
			// answerIndex counts from zero, hence the +1; a right answer passes 0 as the wrong
			// option, so only the green mark is drawn. Example: answer index 1 and arg2 4 colour B
			// green and D red.
			showAnswerResult(activity, ExamPagerAdapter.answerIndex(question) + 1, question.isRight ? 0 : msg.arg2);
			disableOptions(activity);
			if (!question.isRight)
			{
				// Each wrong answer is stored with collect type "2" under the current title.
				activity.questionDao.addCollect(question, "2", activity.title, UserSession.userInfo.uid);
			}
		}
	}

	/**
	 * 翻到一题：记下位置，最后一题的下一题按钮改为交卷，收藏按钮按这道题是否已收藏
	 */
	static final class ExamPageListener implements ViewPager.OnPageChangeListener
	{
		private final ExamMyExamDetailsActivity activity;

		ExamPageListener(ExamMyExamDetailsActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public void onPageSelected(int position)
		{
			activity.position = position;
			// Example: with 5 questions not yet submitted, page 4 shows the submit label; once
			// review mode begins, every page shows next.
			boolean last = position == activity.questions.size() - 1 && !activity.adapter.submitted;
			activity.pageText.setText(last ? R.string.yk_submit_exam : R.string.yk_next_question);
			// Collect state is read again for each page with type 1, so the title button matches
			// the question shown.
			activity.collected = activity.questionDao.isCollected(activity.sortId, activity.questions.get(position).id, 1,
					UserSession.userInfo.uid);
			activity.rightButton.setBackgroundResource(activity.collected ? R.drawable.selector_title_btn_collect_cancel
					: R.drawable.selector_title_btn_add);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
		}

		@Override
		public void onPageScrollStateChanged(int state)
		{
		}
	}

	/**
	 * 每秒走一次答题时钟，显示时:分:秒；用时 elapsedTime 按分钟计，从1起
	 */
	static final class ExamTickCallback implements Runnable
	{
		private final ExamMyExamDetailsActivity activity;
		private int seconds;

		ExamTickCallback(ExamMyExamDetailsActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public void run()
		{
			// seconds counts ticks since this callback was created; 59 s gives elapsedTime 1 and
			// 60 s gives 2, while 3725 s shows 01:02:05 and gives 63.
			seconds++;
			activity.elapsedTime = seconds / 60 + 1;
			// Locale.US keeps the digits ASCII whatever the device locale.
			activity.timeText.setText(String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60,
					seconds % 60));
		}
	}

	/** 计时线程每秒把时钟交给界面线程 */
	static final class ExamTimerTask extends UiTimerTask
	{
		ExamTimerTask(ExamMyExamDetailsActivity activity, ExamTickCallback callback)
		{
			super(activity, callback);
		}
	}

	/**
	 * 购买的试卷读出后(arg1 为1，obj 为题目)显示；读不到(arg1 为2)时提示并关闭
	 */
	static final class QuestionLoadHandler extends Handler
	{
		private final ExamMyExamDetailsActivity activity;

		QuestionLoadHandler(ExamMyExamDetailsActivity activity)
		{
			this.activity = activity;
		}

		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg)
		{
			// Loading is hidden on success and failure alike. A failure message from
			// loadQuestionsFromDb has arg1 2 and no obj, so it takes the toast-and-finish branch,
			// as does an empty paper.
			activity.hideLoading();
			List<Question> loaded = (List<Question>) msg.obj;
			if (msg.arg1 != 1 || loaded == null || loaded.isEmpty())
			{
				activity.showToast(R.string.yk_exam_load_fail);
				activity.finish();
				return;
			}
			// Appends into the same list object given to ExamPagerAdapter in onLoadData, then
			// notifies the adapter.
			activity.questions.addAll(loaded);
			activity.adapter.notifyDataSetChanged();
			// Runs the page listener by hand for page 0, so the label and collect button match the
			// first question.
			new ExamPageListener(activity).onPageSelected(0);
		}
	}

	/** 在后台线程读题库文件 */
	static final class QuestionLoadTask implements Runnable
	{
		private final ExamMyExamDetailsActivity activity;
		private final QuestionLoadHandler handler;

		QuestionLoadTask(ExamMyExamDetailsActivity activity, QuestionLoadHandler handler)
		{
			this.activity = activity;
			this.handler = handler;
		}

		@Override
		public void run()
		{
			List<Question> loaded = activity.loadQuestionsFromDb(handler);
			if (loaded != null)
			{
				// obtainMessage(what 0, arg1 1, arg2 0, obj list) matches the success check in
				// QuestionLoadHandler; a null result has already sent its own failure message.
				handler.sendMessage(handler.obtainMessage(0, 1, 0, loaded));
			}
		}
	}
}
