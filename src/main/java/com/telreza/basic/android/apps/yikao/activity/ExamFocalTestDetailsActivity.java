/*
 * Runs a timed multiple-choice test: a background thread reads every row of the question table
 * from a SQLite file chosen by sortId, and a handler on the main thread puts the list into a
 * ViewPager for the user to answer, page through, collect and finally submit. The adapter reports
 * each chosen answer through examHandler, which colours the options, locks the page and updates
 * rightCount or wrongCount. The page listener keeps position, the next/submit label and the
 * collect button in step with the visible question. A one-second Timer advances xieguoTime and the
 * clock text. Submitting opens a result screen and clears the saved resume file, while leaving
 * before submitting saves the questions and a progress line so the test can be resumed.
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
import java.util.Locale;
import java.util.Timer;

/**
 * Shared state lives in package-visible fields, so the static nested handlers and listeners, each
 * of which holds the activity, can read and update it directly.
 */
public class ExamFocalTestDetailsActivity extends BaseZlzsLoadingActivity
{
    ViewPager viewPager;
    private TextView backText;
    private TextView storeText;
    TextView timeText;
    TextView pageText;
    /**
     * Created only after the questions load and null until then; onDestroy checks it for null
     * before reading submitted.
     */
    ExamPagerAdapter examPagerAdapter;
    /**
     * Daemon Timer started in onCreate and stopped by cancelTimer both on submit and in onDestroy.
     */
    private Timer timer;
    String title;
    /**
     * Identifies the question bank: it selects the database file and is the key for every collect
     * lookup and removal.
     */
    String sortId;
    /**
     * Index of the visible question, read by the page listener, the answer handler, the click
     * handlers and the resume line, so it must follow the ViewPager's current item.
     */
    int position = 0;
    /**
     * The same list instance is handed to the adapter, so it is refilled with clear and addAll
     * rather than replaced.
     */
    ArrayList<Question> questions = new ArrayList<Question>();
    /**
     * Tallies kept by ExamHandler and written into the resume line; submitExam recounts from
     * isRight instead of using them.
     */
    int rightCount = 0;
    int wrongCount = 0;
    /**
     * Elapsed seconds, incremented once per timer tick and saved in the resume line.
     */
    int xieguoTime = 0;
    private Dialog loadingDialog;
    private String examType = "0";// 0为专题测试，1为年份测试,2为继续答题
    private int errorCount = 0;
    private int totalCount = 0;
    /**
     * Minutes used, counted from 1, recomputed from xieguoTime on each tick and sent to the submit
     * screen as the time extra.
     */
    int time = 1;
    /**
     * Created on the main thread, so the answer messages the adapter sends are handled there and
     * may touch views.
     */
    Handler examHandler = new ExamHandler(this);
    /**
     * Holds both the user's collected questions, tagged 1, and questions answered wrongly, added
     * with "2".
     */
    CollectManager favoriteStore;
    /**
     * Collect state of the current question; the image on the right title button mirrors it.
     */
    boolean isCollected;
    SQLiteDatabase database;

    /**
     * 标记当前题目的正确选项(绿色)与答错的选项(红色)，选项编号从1开始
     */
    static void showAnswerResult(ExamFocalTestDetailsActivity activity, int rightOption, int wrongOption)
    {
        // Values 1 to 5 map to options A to E; 0 or any other value matches no case and leaves
        // every option unchanged.
        switch (rightOption)
        {
        case 1:
            activity.examPagerAdapter.optionHolders.get(activity.position).optionA
                    .setBackgroundResource(R.drawable.ic_yk_exam_detail_choose_right);
            activity.examPagerAdapter.optionHolders.get(activity.position).optionA
                    .setTextColor(activity.getResources().getColor(R.color.color_5ab822));
            activity.examPagerAdapter.optionHolders.get(activity.position).optionA
                    .setPadding((int) activity.getResources().getDimension(R.dimen.dimen_35), 4, 0, 0);
            break;
        case 2:
            activity.examPagerAdapter.optionHolders.get(activity.position).optionB
                    .setBackgroundResource(R.drawable.ic_yk_exam_detail_choose_right);
            activity.examPagerAdapter.optionHolders.get(activity.position).optionB
                    .setTextColor(activity.getResources().getColor(R.color.color_5ab822));
            activity.examPagerAdapter.optionHolders.get(activity.position).optionB
                    .setPadding((int) activity.getResources().getDimension(R.dimen.dimen_35), 4, 0, 0);
            break;
        case 3:
            activity.examPagerAdapter.optionHolders.get(activity.position).optionC
                    .setBackgroundResource(R.drawable.ic_yk_exam_detail_choose_right);
            activity.examPagerAdapter.optionHolders.get(activity.position).optionC
                    .setTextColor(activity.getResources().getColor(R.color.color_5ab822));
            activity.examPagerAdapter.optionHolders.get(activity.position).optionC
                    .setPadding((int) activity.getResources().getDimension(R.dimen.dimen_35), 4, 0, 0);
            break;
        case 4:
            activity.examPagerAdapter.optionHolders.get(activity.position).optionD
                    .setBackgroundResource(R.drawable.ic_yk_exam_detail_choose_right);
            activity.examPagerAdapter.optionHolders.get(activity.position).optionD
                    .setTextColor(activity.getResources().getColor(R.color.color_5ab822));
            activity.examPagerAdapter.optionHolders.get(activity.position).optionD
                    .setPadding((int) activity.getResources().getDimension(R.dimen.dimen_35), 4, 0, 0);
            break;
        case 5:
            activity.examPagerAdapter.optionHolders.get(activity.position).optionE
                    .setBackgroundResource(R.drawable.ic_yk_exam_detail_choose_right);
            activity.examPagerAdapter.optionHolders.get(activity.position).optionE
                    .setTextColor(activity.getResources().getColor(R.color.color_5ab822));
            activity.examPagerAdapter.optionHolders.get(activity.position).optionE
                    .setPadding((int) activity.getResources().getDimension(R.dimen.dimen_35), 4, 0, 0);
            break;
        default:
            break;
        }
        // Applied after the right option, so if both numbers were equal the error style would win;
        // ExamHandler passes 0 here for a correct answer, so nothing turns red then.
        switch (wrongOption)
        {
        case 1:
            activity.examPagerAdapter.optionHolders.get(activity.position).optionA
                    .setBackgroundResource(R.drawable.ic_yk_exam_detail_choose_error);
            activity.examPagerAdapter.optionHolders.get(activity.position).optionA
                    .setTextColor(activity.getResources().getColor(R.color.color_f13b3b));
            activity.examPagerAdapter.optionHolders.get(activity.position).optionA
                    .setPadding((int) activity.getResources().getDimension(R.dimen.dimen_35), 4, 0, 0);
            break;
        case 2:
            activity.examPagerAdapter.optionHolders.get(activity.position).optionB
                    .setBackgroundResource(R.drawable.ic_yk_exam_detail_choose_error);
            activity.examPagerAdapter.optionHolders.get(activity.position).optionB
                    .setTextColor(activity.getResources().getColor(R.color.color_f13b3b));
            activity.examPagerAdapter.optionHolders.get(activity.position).optionB
                    .setPadding((int) activity.getResources().getDimension(R.dimen.dimen_35), 4, 0, 0);
            break;
        case 3:
            activity.examPagerAdapter.optionHolders.get(activity.position).optionC
                    .setBackgroundResource(R.drawable.ic_yk_exam_detail_choose_error);
            activity.examPagerAdapter.optionHolders.get(activity.position).optionC
                    .setTextColor(activity.getResources().getColor(R.color.color_f13b3b));
            activity.examPagerAdapter.optionHolders.get(activity.position).optionC
                    .setPadding((int) activity.getResources().getDimension(R.dimen.dimen_35), 4, 0, 0);
            break;
        case 4:
            activity.examPagerAdapter.optionHolders.get(activity.position).optionD
                    .setBackgroundResource(R.drawable.ic_yk_exam_detail_choose_error);
            activity.examPagerAdapter.optionHolders.get(activity.position).optionD
                    .setTextColor(activity.getResources().getColor(R.color.color_f13b3b));
            activity.examPagerAdapter.optionHolders.get(activity.position).optionD
                    .setPadding((int) activity.getResources().getDimension(R.dimen.dimen_35), 4, 0, 0);
            break;
        case 5:
            activity.examPagerAdapter.optionHolders.get(activity.position).optionE
                    .setBackgroundResource(R.drawable.ic_yk_exam_detail_choose_error);
            activity.examPagerAdapter.optionHolders.get(activity.position).optionE
                    .setTextColor(activity.getResources().getColor(R.color.color_f13b3b));
            activity.examPagerAdapter.optionHolders.get(activity.position).optionE
                    .setPadding((int) activity.getResources().getDimension(R.dimen.dimen_35), 4, 0, 0);
            break;
        default:
            break;
        }
    }

    /**
     * 禁止再选择当前题目的选项
     */
    static void disableOptions(ExamFocalTestDetailsActivity activity)
    {
        // Only the holder of the page at position is touched; other pages stay selectable until
        // they are answered.
        activity.examPagerAdapter.optionHolders.get(activity.position).optionA.setEnabled(false);
        activity.examPagerAdapter.optionHolders.get(activity.position).optionB.setEnabled(false);
        activity.examPagerAdapter.optionHolders.get(activity.position).optionC.setEnabled(false);
        activity.examPagerAdapter.optionHolders.get(activity.position).optionD.setEnabled(false);
        activity.examPagerAdapter.optionHolders.get(activity.position).optionE.setEnabled(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before onLoadData, whose findViewById calls need these views
        // to exist.
        inflateContent(R.layout.activity_yk_exam_continue_test_layout);
        // The questions list is still empty at this point, so onLoadData leaves isCollected false
        // and the page listener sets the real state after loading.
        onLoadData();
        // 启动定时器
        TimeTickRunnable timeTickRunnable = new TimeTickRunnable(this);
        TimerTickTask tickTask = new TimerTickTask(this, timeTickRunnable);
        timer = new Timer(true);
        timer.schedule(tickTask, 1000, 1000);
        showLoading(); // 全译展示加载
        showLoading(); // 全译展示加载
        // 起动线程加载试题
        LoadResultHandler loadResultHandler = new LoadResultHandler(this);
        // Reading the database off the main thread keeps the screen responsive; LoadQuestionsTask
        // posts the list, or loadQuestions posts a failure.
        Thread thread = new Thread(new LoadQuestionsTask(this,
                loadResultHandler));
        thread.start();
    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        switch (v.getId())
        {
        // Toggles the collect state of the question at position; isCollected was set by the page
        // listener for that question.
        case R.id.title_btn_right:
            // 如果没有数据,不做操作
            if (questions.size() == 0)
            {
                break;
            }
            // 是否已收藏？
            if (isCollected)
            {
                // 取消收藏
                if (position < questions.size())
                {
                    // Removal uses type 1, the same type that hasCollected checks.
                    boolean isSuccess = favoriteStore.removeCollect(sortId,
                            questions.get(position).id, UserSession.userInfo.uid,
                            1);
                    if (isSuccess)
                    {
                        showToast(R.string.yk_cancle_stor_success);
                        isCollected = false;
                    }
                }
                // Set regardless of isSuccess, so the button shows the add image after any removal
                // attempt.
                rightButton.setBackgroundResource(R.drawable.selector_title_btn_add);
            }
            else
            {
                // 收藏
                if (position < questions.size())
                {
                    boolean isSuccess = favoriteStore.addCollect(questions.get(position),
                            "1", title, UserSession.userInfo.uid);
                    if (isSuccess)
                    {
                        showToast(R.string.yk_stor_success);
                        isCollected = true;
                        rightButton
                                .setBackgroundResource(R.drawable.selector_title_btn_collect_cancel);
                    }
                }
            }
            break;
        case R.id.Activity_continue_test_tv_back:
            movePage(false);
            break;
        case R.id.title_btn_left:
            if (loadingDialog == null || (loadingDialog != null && !loadingDialog.isShowing()))
            {
                showQuitHint();
            }
            break;
        case R.id.Activity_continue_test_tv_store:
            // 如果没有数据,不做操作
            if (questions.size() == 0)
            {
                break;
            }
            // The answer card reads the list from the shared DataCache under exam_tab and returns
            // the chosen index through request code 0.
            AppState.DataCache.put("exam_tab",
                    questions);
            Intent intent = new Intent(getApplicationContext(),
                    ExamTabActivity.class);
            intent.putExtra("type", "0");
            startActivityForResult(intent, 0);
            overridePendingTransition(R.anim.push_bottom_in, R.anim.push_no_move);
            break;
        // Example with 10 questions: on index 9 before submission this submits; after submission
        // it only pages, and on index 9 movePage does nothing.
        case R.id.Activity_continue_test_tv_page:
            // 如果不是查看模式,且是最后一页，下一页按钮用来交卷
            if (!examPagerAdapter.submitted)
            {
                if (position == questions.size() - 1)
                {
                    submitExam();
                }
                else
                {
                    movePage(true);
                }
            }
            else
            {
                movePage(true);
            }
            break;
        }
    }

    /**
     * 显示退出提示
     */
    private void showQuitHint()
    {
        // The answer comes back as request code 1, where RESULT_OK finishes the activity.
        Intent intent = new Intent(this, CommonHintActivity.class);
        intent.putExtra("hints", "" + "确定要退出答题么?");
        startActivityForResult(intent, 1);
    }

    /**
     * 翻页
     */
    private void movePage(boolean toNext)
    {
        // position is updated before setCurrentItem, so it is already correct before
        // onPageSelected runs; at either end nothing happens, e.g. with 5 questions a forward move
        // from index 4 is ignored.
        if (toNext)
        {
            if (position < questions.size() - 1)
            {
                viewPager.setCurrentItem(++position);
            }
        }
        else
        {
            if (position > 0)
            {
                viewPager.setCurrentItem(--position);
            }
        }
    }

    /**
     * 停止定期器
     */
    private void cancelTimer()
    {
        // Timer.cancel has no effect after the first call, so cancelling on submit and again in
        // onDestroy is harmless.
        if (timer != null)
        {
            timer.cancel();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are acted on; request codes 0, 1 and 2 come from the answer card,
        // the quit hint and the submit screen.
        if (resultCode == RESULT_OK)
        {
            switch (requestCode)
            {
            case 0:
                // 从答题卡返回
                int position_int = data.getIntExtra("position", 0);
                if (position_int < questions.size())
                {
                    viewPager.setCurrentItem(position_int);
                }
                break;
            case 1:
                finish();
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
                break;
            case 2:
                if (data != null)
                {
                    String type = data.getStringExtra("type");
                    // Type 0 reopens the test in review mode: the adapter redraws with submitted
                    // set, and paging restarts at the first question.
                    if ("0".equals(type))
                    {
                        // 查看详情
                        examPagerAdapter.submitted = true;
                        examPagerAdapter.notifyDataSetChanged();
                        viewPager.setCurrentItem(0);
                    }
                    else if ("1".equals(type))
                    {
                        // 继续答题
                        Intent intent = new Intent(this,
                                YiKaoActivity.class);
                        startActivity(intent);
                        ActivityUtils.playExitAnimation(this);
                    }
                    else if ("2".equals(type))
                    {
                        // 返回
                        examPagerAdapter.submitted = true;
                        this.finish();
                        ActivityUtils.playExitAnimation(this);
                    }
                    else
                    {
                        examPagerAdapter.submitted = true;
                        this.finish();
                        ActivityUtils.playExitAnimation(this);
                    }
                    break;
                }
                else
                {
                    // submitted is true on this path, so onDestroy skips saving a resume line.
                    examPagerAdapter.submitted = true;
                    this.finish();
                    overridePendingTransition(R.anim.push_right_in,
                            R.anim.push_right_out);
                }
                break;
            }
        }
    }


    @Override
    protected final void exitApp()
    {
        // Same guard as the left title button: the quit hint is shown only when loadingDialog is
        // null or not showing.
        if (loadingDialog == null || (loadingDialog != null && !loadingDialog.isShowing()))
        {
            showQuitHint();
        }
    }

    /**
     * Runs on the loader thread. It returns null only when the database file is missing, after
     * posting a message with arg1 2; a read error also posts arg1 2.
     */
    public final ArrayList<Question> loadQuestions(Handler handler)
    {
        ArrayList<Question> loadedQuestions = null;
        CountUtils.getInstance();
        // The file path is built from sortId parsed as a number.
        File dbFile = new File(AppUtils.getFilePath(0, CountUtils.parseNumber(sortId)));
        ArrayList<Question> questions = new ArrayList<Question>();
        if (!dbFile.exists())
        {
            // 加载数据库失败
            Message message = new Message();
            message.arg1 = 2;
            handler.sendMessage(message);
        }
        else
        {
            database = null;
            Cursor cursor = null;
            try
            {
                // The database and the cursor are closed once the questions are read.
                database = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
                cursor = database.rawQuery("select * from question",
                        null);
                // Walks the cursor from the first row until it is past the last one; an empty
                // table yields an empty list, which LoadResultHandler treats as a failure.
                cursor.moveToFirst();
                while (!cursor.isAfterLast())
                {
                    // Each row becomes one Question holding the title, options ca to ce, cnum,
                    // analysis and answer; isRight is not set here.
                    Question question = new Question();
                    question.id = cursor.getString(cursor.getColumnIndex("id"));
                    question.sort = cursor.getString(cursor
                            .getColumnIndex("sort"));
                    question.title = cursor.getString(cursor
                            .getColumnIndex("title"));
                    question.ca = cursor.getString(cursor.getColumnIndex("ca"));
                    question.cb = cursor.getString(cursor.getColumnIndex("cb"));
                    question.cc = cursor.getString(cursor.getColumnIndex("cc"));
                    question.cd = cursor.getString(cursor.getColumnIndex("cd"));
                    question.ce = cursor.getString(cursor.getColumnIndex("ce"));
                    question.cnum = cursor.getString(cursor
                            .getColumnIndex("cnum"));
                    question.analysis = cursor.getString(cursor
                            .getColumnIndex("analysis"));
                    question.answer = cursor.getString(cursor
                            .getColumnIndex("answer"));
                    cursor.moveToNext();
                    questions.add(question);
                }
            }
            catch (Exception e)
            {
                Message message = new Message();
                message.arg1 = 2;
                handler.sendMessage(message);
            }
            finally
            {
                if (cursor != null)
                {
                    cursor.close();
                }
                if (database != null)
                {
                    database.close();
                }
            }
            loadedQuestions = questions;
        }
        return loadedQuestions;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // 关闭计时器
        cancelTimer();
        // 1.处于答题状态时，储存正在答的题目
        if (examPagerAdapter != null && !examPagerAdapter.submitted)
        {
            ContinueTestCache.getInstance();
            ContinueTestCache.saveQuestions(questions, this.getApplicationContext());
            ContinueTestCache.getInstance();
            // Fields are joined with /&: sortId, position, title, the literal 1, seconds, right
            // count and wrong count. For example, sortId 12, index 3, title T, 125 s, 2 right and
            // 1 wrong gives 12/&3/&T/&1/&125/&2/&1.
            String continueTitle = sortId + "/&" + position + "/&" + title
                    + "/&" + "1" + "/&" + xieguoTime + "/&" + rightCount
                    + "/&" + wrongCount;
            ContinueTestCache.saveToFile(this, continueTitle,
                    UserSession.userInfo.uid + "continue.txt");
        }
        // The adapter was given this same list instance, so clearing it empties the adapter's data
        // as well.
        if (questions != null)
        {
            questions.clear();
        }
    }

    @Override
    public final void onInitView()
    {
        super.onInitView();
        // type, title and sortid come from the launching intent; sortid picks the question
        // database in loadQuestions.
        Intent intent = getIntent();
        examType = intent.getStringExtra("type");
        title = intent.getStringExtra("title");
        sortId = intent.getStringExtra("sortid");
    }

    @Override
    public final void onInitData()
    {
        leftButton.setBackgroundResource(R.drawable.selector_title_back);
        rightButton.setBackgroundResource(R.drawable.selector_title_btn_add);
        // Any type other than 0, 1 or 2, including null, leaves the title text unchanged.
        if ("0".equals(examType))
        {
            titleText.setText(R.string.focal_test);
        }
        else if ("1".equals(examType))
        {
            // 年份测试
            titleText.setText(R.string.year_test);
        }
        else if ("2".equals(examType))
        {
            // 继续答题
            titleText.setText(R.string.yk_coutinue_test);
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
        viewPager.setOnPageChangeListener(new PageChangeListener(this));
        favoriteStore = CollectManager.getInstance(this.getApplicationContext());
        // 是否已收藏？
        if (questions.size() != 0)
        {
            isCollected = favoriteStore.hasCollected(sortId,
                    questions.get(0).id, 1, UserSession.userInfo.uid);
        }
        if (isCollected)
        {
            rightButton.setBackgroundResource(R.drawable.selector_title_btn_collect_cancel);
        }
        else
        {
            rightButton.setBackgroundResource(R.drawable.selector_title_btn_add);
        }
    }

    /**
     * 交卷处理
     */
    private void submitExam()
    {
        // 答题状态，点击交卷，进入详情页面
        if (!examPagerAdapter.submitted)
        {
            examPagerAdapter.submitted = true;
            totalCount = questions.size();
            int right = 0;
            for (int i= 0; i < questions.size(); i++)
            {
                if (questions.get(i).isRight)
                {
                    right++;
                }
            }
            errorCount = totalCount - right;
            Intent intent = new Intent(getApplicationContext(),
                    ExamSubmitActivity.class);
            intent.putExtra("total", totalCount);
            intent.putExtra("error", errorCount);
            intent.putExtra("time", time);
            // Request code 2 brings the submit screen's choice back to onActivityResult.
            startActivityForResult(intent, 2);
            // 停止计时器
            cancelTimer();
            // 清除缓存数据
            ContinueTestCache.getInstance();
            // Writing an empty string over the user's resume file drops the saved progress.
            ContinueTestCache.saveToFile(ExamFocalTestDetailsActivity.this, "",
                    UserSession.userInfo.uid + "continue.txt");
        }
        else
        {
            // 查看完答案的时候提示已经交卷
            showToast(R.string.yk_you_have_submit);
        }
    }


    /**
     * 选了答案：标出正确和答错的选项，不能再选，记下答对答错的题数；答错的题记入错题
     */
    static final class ExamHandler extends Handler
    {
        private final ExamFocalTestDetailsActivity activity;

        ExamHandler(ExamFocalTestDetailsActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg)
        {
            // Ignores messages that are not answer events, and answers from any page other than
            // the visible one, because the styling below targets the holder at position.
            if (msg.arg1 != ExamPagerAdapter.MSG_ANSWER || msg.what != activity.position)
            {
                return;
            }
            Question question = (Question) msg.obj;
            // answerIndex is zero-based while showAnswerResult counts from 1; for a right answer 0
            // is passed as the wrong option, otherwise arg2 names the option to mark red.
            showAnswerResult(activity, ExamPagerAdapter.answerIndex(question) + 1, question.isRight ? 0 : msg.arg2);
            disableOptions(activity);
            if (question.isRight)
            {
                activity.rightCount++;
            }
            else
            {
                activity.wrongCount++;
                // Wrong answers are recorded with type 2, separate from the user's own collections
                // of type 1.
                activity.favoriteStore.addCollect(question, "2", activity.title, UserSession.userInfo.uid);
            }
        }
    }

    /**
     * 翻到一题：记下位置，最后一题的下一题按钮改为交卷，收藏按钮按这道题是否已收藏
     */
    static final class PageChangeListener implements ViewPager.OnPageChangeListener
    {
        private final ExamFocalTestDetailsActivity activity;

        PageChangeListener(ExamFocalTestDetailsActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onPageSelected(int position)
        {
            activity.position = position;
            // The label switches to submit only on the last page while the test is still being
            // answered; in review mode every page shows next.
            boolean last = position == activity.questions.size() - 1 && !activity.examPagerAdapter.submitted;
            activity.pageText.setText(last ? R.string.yk_submit_exam : R.string.yk_next_question);
            // The collect state is looked up again for each page, so the right button reflects the
            // visible question.
            activity.isCollected = activity.favoriteStore.hasCollected(activity.sortId,
                    activity.questions.get(position).id, 1, UserSession.userInfo.uid);
            activity.rightButton.setBackgroundResource(activity.isCollected
                    ? R.drawable.selector_title_btn_collect_cancel : R.drawable.selector_title_btn_add);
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
     * 每秒走一次答题时钟(xieguoTime 为秒数)，显示时:分:秒；用时 time 按分钟计，从1起
     */
    static final class TimeTickRunnable implements Runnable
    {
        private final ExamFocalTestDetailsActivity activity;

        TimeTickRunnable(ExamFocalTestDetailsActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void run()
        {
            // Example: after 125 ticks, seconds is 125, time becomes 3 and the clock shows
            // 00:02:05; at 3725 seconds it shows 01:02:05.
            int seconds = ++activity.xieguoTime;
            activity.time = seconds / 60 + 1;
            activity.timeText.setText(String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60,
                    seconds % 60));
        }
    }

    /** 计时线程每秒把时钟交给界面线程 */
    static final class TimerTickTask extends UiTimerTask
    {
    	/**
    	 * UiTimerTask is given the activity and the tick; the tick sets TextView text, which
    	 * Android allows only on the main thread.
    	 */
    	TimerTickTask(ExamFocalTestDetailsActivity activity, TimeTickRunnable tick)
    	{
    		super(activity, tick);
    	}
    }

    /**
     * 题目读出后(arg1 为1，obj 为题目)显示；读不到(arg1 为2)时提示并关闭
     */
    static final class LoadResultHandler extends Handler
    {
        private final ExamFocalTestDetailsActivity activity;

        LoadResultHandler(ExamFocalTestDetailsActivity activity)
        {
            this.activity = activity;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg)
        {
            // The loading view is hidden first, so it goes away on both success and failure.
            activity.hideLoading();
            ArrayList<Question> loaded = (ArrayList<Question>) msg.obj;
            // arg1 1 with a non-empty list is the only success; failure messages carry arg1 2 and
            // no list.
            if (msg.arg1 != 1 || loaded == null || loaded.isEmpty())
            {
                activity.showToast(R.string.yk_exam_load_fail);
                activity.finish();
                return;
            }
            activity.questions.clear();
            activity.questions.addAll(loaded);
            // The adapter receives the shared list and examHandler, through which it reports each
            // answer.
            activity.examPagerAdapter = new ExamPagerAdapter(activity.questions, activity, activity.examHandler, false);
            activity.viewPager.setAdapter(activity.examPagerAdapter);
            // Calling the listener directly sets position, the page label and the collect button
            // for the first question right after the adapter is set.
            new PageChangeListener(activity).onPageSelected(0);
        }
    }

    /** 在后台线程读题库文件 */
    static final class LoadQuestionsTask implements Runnable
    {
        private final ExamFocalTestDetailsActivity activity;
        private final LoadResultHandler handler;

        LoadQuestionsTask(ExamFocalTestDetailsActivity activity, LoadResultHandler handler)
        {
            this.activity = activity;
            this.handler = handler;
        }

        @Override
        public void run()
        {
            // Success is posted with what 0, arg1 1 and the list as obj; a null result means
            // loadQuestions has already posted its failure.
            ArrayList<Question> loaded = activity.loadQuestions(handler);
            if (loaded != null)
            {
                handler.sendMessage(handler.obtainMessage(0, 1, 0, loaded));
            }
        }
    }
}
