/*
 * Loads the registration exam questions from a JSON asset through the activity's resources,
 * turning each array entry into an ExamQuestion.
 */
package com.telreza.basic.android.apps.account.data;

import android.app.Activity;

import com.telreza.basic.android.apps.account.bean.ExamQuestion;
import com.telreza.basic.android.util.AssetTextReader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 读取注册测试的题目：assets/register_exam.json，
 * [{"question": 题目, "options": [选项, ...], "answer": 正确选项的下标}, ...]
 */
public class ExamQuestionLoader {
	private static final String FILE_NAME = "register_exam.json";

	private final Activity activity;

	public ExamQuestionLoader(Activity activity) {
		this.activity = activity;
	}

	/** 全部题目，读不到时为空 */
	public List<ExamQuestion> getQuestions() {
		List<ExamQuestion> questions = new ArrayList<ExamQuestion>();
		String text = AssetTextReader.readText(activity.getResources(), FILE_NAME);
		// A null text from AssetTextReader yields an empty list rather than an exception.
		if (text == null) {
			return questions;
		}
		try {
			JSONArray array = new JSONArray(text);
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				ExamQuestion question = new ExamQuestion();
				// getString, getInt and getJSONArray make question, answer and options required; a
				// missing key aborts parsing at that entry.
				question.question = json.getString("question");
				question.answer = json.getInt("answer");
				question.options = new ArrayList<String>();
				JSONArray options = json.getJSONArray("options");
				for (int j = 0; j < options.length(); j++) {
					question.options.add(options.getString(j));
				}
				questions.add(question);
			}
		} catch (JSONException e) {
			// On a parse error, the questions read before the bad entry are still returned.
			e.printStackTrace();
		}
		return questions;
	}
}
