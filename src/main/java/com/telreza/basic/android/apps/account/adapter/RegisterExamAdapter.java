/*
 * Shows a registration quiz with one radio group per question and records each choice in choices,
 * indexed by question. checkAnswers grades the recorded choices against each question's answer.
 * Option views are rebuilt on every getView, and the listener is detached during the rebuild so
 * the rebuild itself changes no recorded choice.
 */
package com.telreza.basic.android.apps.account.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telreza.basic.android.R;
import com.telreza.basic.android.apps.account.bean.ExamQuestion;

import java.util.Arrays;
import java.util.List;

/**
 * 注册测试的题目列表：每题一组单选项，记下选中的选项
 */
public class RegisterExamAdapter extends BaseAdapter {
	private final Context context;
	private final List<ExamQuestion> questions;
	/** 每题选中的选项，未选为-1 */
	private final int[] choices;

	public RegisterExamAdapter(Context context, List<ExamQuestion> questions) {
		this.context = context;
		this.questions = questions;
		choices = new int[questions.size()];
		Arrays.fill(choices, -1);
	}

	/**
	 * 判卷
	 *
	 * @return 0 有答错的题，1 全部答对，2 有未作答的题
	 */
	public int checkAnswers() {
		// The first unanswered question returns 2 right away, even after a wrong one: choices [0,
		// -1] give 2. With answers [0, 1], choices [0, 2] give 0 and [0, 1] give 1.
		int result = 1;
		for (int i = 0; i < choices.length; i++) {
			if (choices[i] < 0) {
				return 2;
			}
			if (choices[i] != questions.get(i).answer) {
				result = 0;
			}
		}
		return result;
	}

	@Override
	public int getCount() {
		return questions.size();
	}

	@Override
	public Object getItem(int position) {
		return questions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.adapter_register_exam_item, parent, false);
		ExamQuestion question = questions.get(position);
		((TextView) view.findViewById(R.id.adapter_register_exam_item_tv_question))
				.setText((position + 1) + "、" + question.question);
		RadioGroup group = (RadioGroup) view.findViewById(R.id.adapter_register_exam_item_rg_options);
		// Detaching first matters: clearCheck, removeAllViews and setChecked on a recycled group
		// would otherwise fire the previous position's listener and overwrite its recorded choice.
		group.setOnCheckedChangeListener(null);
		group.clearCheck();
		group.removeAllViews();
		for (int i = 0; i < question.options.size(); i++) {
			RadioButton option = new RadioButton(context);
			// Ids start at 1, and the listener subtracts 1 to get the option index, e.g. the third
			// option has id 3 and is stored as 2.
			option.setId(i + 1);
			// Options are lettered from 'A', so index 2 shows as C.
			option.setText((char) ('A' + i) + "．" + question.options.get(i));
			option.setTextColor(context.getResources().getColor(R.color.text_dark));
			option.setChecked(choices[position] == i);
			group.addView(option);
		}
		// Attached only after the buttons are built and checked, and bound to this position
		// through the final parameter.
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				choices[position] = checkedId - 1;
			}
		});
		return view;
	}
}
