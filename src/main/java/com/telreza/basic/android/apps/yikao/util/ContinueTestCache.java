/*
 * Keeps an unfinished test in app-private files as UTF-8 text. saveToFile and read move whole
 * strings in and out of a named file. saveQuestions and readQuestions store a question list in
 * continue_questions.txt, one question per line. Each line is split on "/&" into 14 fields, so
 * readQuestions depends on the field order and count that Question.toString produces.
 */
package com.telreza.basic.android.apps.yikao.util;

import android.content.Context;

import com.telreza.basic.android.apps.yikao.bean.Question;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 未交卷的答题进度：&lt;uid&gt;continue.txt 记录试卷和位置("/&amp;"分隔)，continue_questions.txt 保存题目和已选的答案
 */
public class ContinueTestCache {
	private static final String QUESTIONS_FILE = "continue_questions.txt";
	private static ContinueTestCache instance;

	public static synchronized ContinueTestCache getInstance() {
		if (instance == null) {
			instance = new ContinueTestCache();
		}
		return instance;
	}

	public static void init() {
		getInstance();
	}

	/** 把文字写入应用目录下的 fileName，空文字即清除记录 */
	public static void saveToFile(Context context, String text, String fileName) {
		try {
			// MODE_PRIVATE replaces any earlier content, so each save overwrites the whole file.
			FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			try {
				out.write(text.getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			// Write failures are only printed; callers get no result telling them the save failed.
			e.printStackTrace();
		}
	}

	public void saveText(Context context, String text, String fileName) {
		saveToFile(context, text, fileName);
	}

	/** fileName 的内容，没有时为空文字 */
	public static String read(Context context, String fileName) {
		try {
			FileInputStream in = context.openFileInput(fileName);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
				return out.toString("UTF-8");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// A missing file raises FileNotFoundException, which is an IOException, so it reads as
			// empty text.
			return "";
		}
	}

	/** 每题一行(Question.toString)，题目里的换行记为 "\n" 两个字符 */
	public static void saveQuestions(List<Question> questions, Context context) {
		StringBuilder sb = new StringBuilder();
		for (Question q : questions) {
			// Backslashes are doubled before newlines become \n, so a literal backslash followed
			// by n in a question is not later read as a line break, and each question fits on
			// exactly one line.
			sb.append(q.toString().replace("\\", "\\\\").replace("\n", "\\n")).append('\n');
		}
		saveToFile(context, sb.toString(), QUESTIONS_FILE);
	}

	/** saveQuestions 保存的题目，字段数不对的行略过 */
	public static ArrayList<Question> readQuestions(Context context) {
		ArrayList<Question> list = new ArrayList<Question>();
		// An empty file splits into one empty line, which fails the field count below and yields
		// an empty list.
		for (String line : read(context, QUESTIONS_FILE).split("\n")) {
			// The -1 limit keeps trailing empty fields, so a question whose last fields are empty
			// still has 14.
			String[] f = line.split("/&", -1);
			if (f.length != 14) {
				continue;
			}
			for (int i = 0; i < f.length; i++) {
				f[i] = unescape(f[i]);
			}
			Question q = new Question();
			q.id = f[0];
			q.sort = f[1];
			q.ca = f[2];
			q.cb = f[3];
			q.cc = f[4];
			q.cd = f[5];
			q.ce = f[6];
			q.cnum = f[7];
			q.answer = f[8];
			q.analysis = f[9];
			q.title = f[10];
			q.isTest = Boolean.parseBoolean(f[11]);
			q.isRight = Boolean.parseBoolean(f[12]);
			// checkNum must be an integer; any other text makes parseInt throw
			// NumberFormatException out of this method.
			q.checkNum = Integer.parseInt(f[13]);
			list.add(q);
		}
		return list;
	}

	private static String unescape(String text) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\\' && i + 1 < text.length()) {
				// Reverses the escaping in saveQuestions: a backslash then n gives a newline, a
				// backslash then any other character gives that character, and a lone trailing
				// backslash is kept.
				c = text.charAt(++i) == 'n' ? '\n' : text.charAt(i);
			}
			sb.append(c);
		}
		return sb.toString();
	}
}
