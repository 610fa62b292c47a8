/*
 * Robolectric tests of the exam data kept on the device. They cover the CollectManager store of
 * saved questions, the per-user files of ContinueTestCache, and ExamPaperFile.install, which
 * unpacks a downloaded zip into the question database found at AppUtils.getFilePath. The tests use
 * the application context and build their own files in its cache directory. Every analysis holds a
 * real newline, a trailing space and a literal backslash-n, to check that text comes back
 * unchanged after storing.
 */
package com.telreza.basic.android.apps.yikao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telreza.basic.android.apps.yikao.bean.FocalTest;
import com.telreza.basic.android.apps.yikao.bean.Question;
import com.telreza.basic.android.apps.yikao.db.CollectManager;
import com.telreza.basic.android.apps.yikao.db.QuestionTable;
import com.telreza.basic.android.apps.yikao.util.ContinueTestCache;
import com.telreza.basic.android.apps.yikao.util.ExamPaperFile;
import com.telreza.basic.android.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** What the exam screens keep on the device: saved questions, unfinished papers, downloaded paper files. */
@RunWith(RobolectricTestRunner.class)
public class ExamStoresTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static Question question(String sort, String id) {
        Question q = new Question();
        q.sort = sort;
        q.id = id;
        q.title = "题" + id;
        q.ca = "甲";
        q.answer = "A";
        // The value is a real line break, a space, then the two characters backslash and n.
        q.analysis = "第一行\n第二行 \\n";
        return q;
    }

    @Test
    public void savedQuestionsAreKeptApartByUserKindAndPaper() {
        CollectManager store = CollectManager.getInstance(context);
        // The arguments are the question, the kind ("1" or "2"), the paper title and the user. A
        // repeated add still returns true, but queryQuestions later finds the question only once.
        assertTrue(store.addCollect(question("5", "1"), "1", "内科卷", "u1"));
        assertTrue(store.addCollect(question("5", "1"), "1", "内科卷", "u1")); // saved once
        store.addCollect(question("5", "2"), "2", "内科卷", "u1");
        store.addCollect(question("5", "3"), "2", "内科卷", "u1");
        store.addCollect(question("8", "9"), "2", "外科卷", "u1");
        store.addCollect(question("5", "4"), "2", "内科卷", "u2");

        // Kind and user are both part of the key: the same question is not found under kind 2 or
        // under user "u2".
        assertTrue(store.isCollected("5", "1", 1, "u1"));
        assertFalse(store.isCollected("5", "1", 2, "u1"));
        assertFalse(store.isCollected("5", "1", 1, "u2"));
        // u1's kind-2 questions are grouped per paper: sort 5 with two questions (num "2") and
        // sort 8 with one. u2's question is not counted.
        List<FocalTest> wrong = store.queryPapers(2, "u1");
        assertEquals(2, wrong.size());
        assertEquals(5, wrong.get(0).sort);
        assertEquals("内科卷", wrong.get(0).title);
        assertEquals("2", wrong.get(0).num);
        ArrayList<Question> saved = store.queryQuestions("5", 1, "u1");
        assertEquals(1, saved.size());
        assertEquals("第一行\n第二行 \\n", saved.get(0).analysis);

        // The first removal returns true and the repeat returns false. After it, kind 1 has no
        // papers left for u1.
        assertTrue(store.removeCollect("5", "1", "u1", 1));
        assertFalse(store.removeCollect("5", "1", "u1", 1));
        assertTrue(store.queryPapers(1, "u1").isEmpty());
    }

    @Test
    public void anUnfinishedPaperComesBackWithItsAnswers() {
        ArrayList<Question> questions = new ArrayList<Question>();
        questions.add(question("5", "1"));
        questions.add(question("5", "2"));
        // Only the second question is answered and marked isTest. The first keeps its default and
        // comes back with checkNum -1.
        questions.get(1).checkNum = 2;
        questions.get(1).isTest = true;
        ContinueTestCache.saveQuestions(questions, context);
        // The progress line is stored unchanged in a file named per user, with fields separated by
        // "/&".
        ContinueTestCache.saveToFile(context, "5/&1/&内科卷/&1/&0/&12/&3", "u1continue.txt");

        List<Question> back = ContinueTestCache.readQuestions(context);
        assertEquals(2, back.size());
        assertEquals(-1, back.get(0).checkNum);
        assertEquals(2, back.get(1).checkNum);
        assertTrue(back.get(1).isTest);
        assertEquals("第一行\n第二行 \\n", back.get(1).analysis);
        assertEquals("5/&1/&内科卷/&1/&0/&12/&3", ContinueTestCache.read(context, "u1continue.txt"));
        // A file that was never written reads back as an empty string.
        assertEquals("", ContinueTestCache.read(context, "u2continue.txt"));
    }

    @Test
    public void aDownloadedPaperPackageBecomesTheQuestionFile() throws Exception {
        // Builds a one-question SQLite database with QuestionTable and zips it as db_exam_7.db
        // into 0_7.zip, matching the file names used when a paper is installed.
        File db = new File(context.getCacheDir(), "paper.db");
        SQLiteDatabase paper = SQLiteDatabase.openOrCreateDatabase(db, null);
        QuestionTable.create(paper);
        QuestionTable.insert(paper, question("7", "1"));
        paper.close();
        File zip = new File(context.getCacheDir(), "0_7.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        out.putNextEntry(new ZipEntry("db_exam_7.db"));
        out.write(Files.readAllBytes(db.toPath()));
        out.close();

        assertFalse(AppUtils.hasLocalExam(0, 7));
        // install for sort 7 unpacks the database to getFilePath(0, 7), after which hasLocalExam
        // reports it. The zip is deleted afterwards.
        assertTrue(ExamPaperFile.install(zip.getPath(), 7));
        assertTrue(AppUtils.hasLocalExam(0, 7));
        assertFalse(zip.exists());
        SQLiteDatabase installed = SQLiteDatabase.openOrCreateDatabase(new File(AppUtils.getFilePath(0, 7)), null);
        Cursor c = installed.rawQuery("select * from question", null);
        assertTrue(c.moveToFirst());
        assertEquals("题1", QuestionTable.read(c).title);
        c.close();
        installed.close();

        File broken = new File(context.getCacheDir(), "0_8.zip");
        // Content that is not a zip makes install return false and leaves no question file for
        // sort 8.
        Files.write(broken.toPath(), "not a package".getBytes("UTF-8"));
        assertFalse(ExamPaperFile.install(broken.getPath(), 8));
        assertFalse(AppUtils.hasLocalExam(0, 8));
    }
}
