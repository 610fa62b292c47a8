/*
 * Builds question pages and stores the answers in the Question objects themselves. instantiateItem
 * inflates a page, colours its options from checkNum, answer and submitted, and files the views in
 * holders by position; destroyItem removes them again. A click reaches choose through
 * OptionClickListener, which updates the question and notifies the handler. getItemPosition always
 * returns POSITION_NONE, so refresh rebuilds every live page from the current state.
 */
package com.telreza.basic.android.apps.yikao.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telreza.basic.android.R;
import com.telreza.basic.android.apps.yikao.bean.Question;

import java.util.ArrayList;

/**
 * 答题页：每页一道题和它的A~E选项。点选项时记下所选(checkNum 0~4)和对错(isRight)，
 * 再发消息给 handler：arg1 为 {@link #MSG_ANSWER}，arg2 为选项序号1~5，what 为题目位置。
 * 考试模式(isTest)交卷前不显示答案；练习模式答后即显示答案和解析，交卷后都显示
 */
public class ExamPagerAdapter extends PagerAdapter {
	public static final int MSG_ANSWER = 1;

	/**
	 * Normal and chosen backgrounds for options A to E, indexed 0 to 4 like checkNum.
	 */
	private static final int[] OPTION_BG = { R.drawable.ic_yk_exam_detail_choose_iteme_a,
			R.drawable.ic_yk_exam_detail_choose_iteme_b, R.drawable.ic_yk_exam_detail_choose_iteme_c,
			R.drawable.ic_yk_exam_detail_choose_iteme_d, R.drawable.ic_yk_exam_detail_choose_iteme_e };
	private static final int[] OPTION_PRESS_BG = { R.drawable.ic_yk_exam_detail_choose_iteme_a_press,
			R.drawable.ic_yk_exam_detail_choose_iteme_b_press, R.drawable.ic_yk_exam_detail_choose_iteme_c_press,
			R.drawable.ic_yk_exam_detail_choose_iteme_d_press, R.drawable.ic_yk_exam_detail_choose_iteme_e_press };

	private final ArrayList<Question> questions;
	private final Activity activity;
	private final Handler handler;
	private final boolean isTest;

	/** 已交卷：各页都显示答案，不能再选 */
	public boolean submitted = false;
	/** 已建好的页面，按题目位置 */
	public final SparseArray<OptionHolder> holders = new SparseArray<OptionHolder>();
	/**
	 * A second name for the same SparseArray, not a copy.
	 */
	public final SparseArray<OptionHolder> optionHolders = holders;

	public ExamPagerAdapter(ArrayList<Question> questions, Activity activity, Handler handler, boolean isTest) {
		this.questions = questions;
		this.activity = activity;
		this.handler = handler;
		this.isTest = isTest;
		// Writes the mode into every question, changing objects the caller owns.
		for (Question q : questions) {
			q.isTest = isTest;
		}
	}

	/** 一页上的题目、选项和解析 */
	public static final class OptionHolder {
		public TextView titleText;
		public TextView optionA;
		public TextView optionB;
		public TextView optionC;
		public TextView optionD;
		public TextView optionE;
		public TextView analysisText;

		TextView option(int index) {
			// Maps 0 to A through 4 to E; an index outside 0 to 4 throws
			// ArrayIndexOutOfBoundsException.
			return new TextView[] { optionA, optionB, optionC, optionD, optionE }[index];
		}
	}

	/** 正确答案的序号0~4，answer 不是A~E时为-1 */
	public static int answerIndex(Question q) {
		// Trims and upper-cases the answer first, so " c " gives 2. "AB", "F" or null give -1,
		// which matches no option.
		String answer = q.answer == null ? "" : q.answer.trim().toUpperCase();
		return answer.length() == 1 && answer.charAt(0) >= 'A' && answer.charAt(0) <= 'E' ? answer.charAt(0) - 'A' : -1;
	}

	@Override
	public int getCount() {
		return questions.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		// 交卷后重建各页，显示答案
		return POSITION_NONE;
	}

	public void refresh() {
		notifyDataSetChanged();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = LayoutInflater.from(activity).inflate(R.layout.adapter_yk_exam_question, container, false);
		OptionHolder holder = new OptionHolder();
		holder.titleText = (TextView) view.findViewById(R.id.adapter_exam_question_tv_title);
		holder.optionA = (TextView) view.findViewById(R.id.adapter_exam_question_tv_a);
		holder.optionB = (TextView) view.findViewById(R.id.adapter_exam_question_tv_b);
		holder.optionC = (TextView) view.findViewById(R.id.adapter_exam_question_tv_c);
		holder.optionD = (TextView) view.findViewById(R.id.adapter_exam_question_tv_d);
		holder.optionE = (TextView) view.findViewById(R.id.adapter_exam_question_tv_e);
		holder.analysisText = (TextView) view.findViewById(R.id.adapter_exam_question_tv_analysis);
		Question q = questions.get(position);
		// The title is numbered as position plus one over the total; the third of ten questions
		// reads "3/10".
		holder.titleText.setText((position + 1) + "/" + questions.size() + "  " + q.title);
		String[] texts = { q.ca, q.cb, q.cc, q.cd, q.ce };
		// Answers show after submission, or in practice mode once checkNum is 0 or more; any
		// negative checkNum counts as unanswered.
		boolean showAnswer = submitted || (!isTest && q.checkNum >= 0);
		int right = answerIndex(q);
		for (int i = 0; i < texts.length; i++) {
			TextView option = holder.option(i);
			option.setText(texts[i]);
			// Null or empty option text hides the option, so a question with fewer choices shows
			// fewer rows.
			option.setVisibility(texts[i] == null || texts[i].length() == 0 ? View.GONE : View.VISIBLE);
			option.setEnabled(!showAnswer);
			option.setOnClickListener(new OptionClickListener(this, position, i));
			int colorId = R.color.color_333333;
			int bg = OPTION_BG[i];
			// Order of precedence: the correct option turns green even if chosen, a chosen wrong
			// option turns red, and before the answer shows a chosen option uses its pressed
			// background. With answer B and D chosen, B is green and D is red.
			if (showAnswer && i == right) {
				bg = R.drawable.ic_yk_exam_detail_choose_right;
				colorId = R.color.color_5ab822;
			} else if (showAnswer && i == q.checkNum) {
				bg = R.drawable.ic_yk_exam_detail_choose_error;
				colorId = R.color.color_f13b3b;
			} else if (i == q.checkNum) {
				bg = OPTION_PRESS_BG[i];
				colorId = R.color.color_3991d0;
			}
			option.setBackgroundResource(bg);
			option.setTextColor(activity.getResources().getColor(colorId));
			// Padding is set again after setBackgroundResource, because a new background can
			// replace the view's padding.
			option.setPadding((int) activity.getResources().getDimension(R.dimen.dimen_35),
					(int) activity.getResources().getDimension(R.dimen.dimen_2), 0, 0);
		}
		holder.analysisText.setText(activity.getString(R.string.yk_answer_analysis, q.answer, q.analysis));
		holder.analysisText.setVisibility(showAnswer ? View.VISIBLE : View.GONE);
		holders.put(position, holder);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
		holders.remove(position);
	}

	/** 选了第 position 题的第 index 个选项 */
	void choose(int position, int index) {
		Question q = questions.get(position);
		// Ignored after submission, and in practice mode after the first choice. In test mode the
		// choice can change until submission.
		if (submitted || (!isTest && q.checkNum >= 0)) {
			return;
		}
		q.checkNum = index;
		q.isRight = index == answerIndex(q);
		OptionHolder holder = holders.get(position);
		// Practice mode shows the analysis on the live page at once; the option colours change
		// only when the page is rebuilt.
		if (!isTest && holder != null) {
			holder.analysisText.setVisibility(View.VISIBLE);
		}
		if (handler != null) {
			// what is the question position, arg1 is MSG_ANSWER, arg2 is the option number 1 to 5,
			// and obj is the question. Choosing C on the fourth page sends what 3 and arg2 3.
			Message msg = handler.obtainMessage(position, MSG_ANSWER, index + 1, q);
			handler.sendMessage(msg);
		}
	}

	static final class OptionClickListener implements View.OnClickListener {
		private final ExamPagerAdapter adapter;
		private final int position;
		private final int index;

		OptionClickListener(ExamPagerAdapter adapter, int position, int index) {
			this.adapter = adapter;
			this.position = position;
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			adapter.choose(position, index);
		}
	}
}
