/*
 * Drives the check tab from a logged-in main screen under Robolectric, checking shown texts, the
 * calls the app makes into its WebView pages and the records the test server keeps. Each test
 * reaches the homework report through checkTab, and the exam tests go on to examTab. Screens the
 * app starts are taken with open, which keeps the last matching intent the source screen started
 * and passes it to route. route keeps the screens map in opening order, so going back to a
 * single-task or single-top screen closes everything opened after it. Pages are fed with
 * onPageFinished and answered through shouldOverrideUrlLoading.
 */
package com.valteza.teacher;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.github.mikephil.charting.charts.PieChart;
import com.valteza.teacher.config.AppConfig;
import com.valteza.teacher.common.CommonWebViewActivity;
import com.valteza.teacher.modules.check.activity.CorrectAnswerActivity;
import com.valteza.teacher.modules.check.activity.CorrectHomeworkActivity;
import com.valteza.teacher.modules.check.activity.NewCheckDataFragment;
import com.valteza.teacher.modules.check.activity.NewCheckHoemworkFragment;
import com.valteza.teacher.modules.check.activity.ShowAnswerImageActivity;
import com.valteza.teacher.modules.check.activity.ShowUserAnswerActivity;
import com.valteza.teacher.utils.WheelView.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J14–J17: the check tab's homework report, correcting answers, voice comments, mock exams and answer pages. */
@Config(qualifiers = "w400dp-h2000dp")
public class CheckTest extends AppTestCase {

    /** The screens open in this test, by type. */
    private final Map<Class<?>, Activity> screens = new LinkedHashMap<>();

    /**
     * The report opens on the newest homework, with four questions, one student missing and two
     * pending. Rows are read between the tab buttons and the list footer. The by-question rows are
     * polled with short idles, because the list changes only after the tab switch. The picker's
     * WheelView keeps its entries in a private field that is read by reflection. Index 1 is the
     * older homework, whose report has five handed in and no missing group.
     */
    @Test
    public void checkTabReportsLatestHomeworkWithCountsAndPieChartsAndPicksAnother() {
        NewCheckHoemworkFragment report = checkTab();
        View tab = report.getView();
        List<String> shown = texts(tab);
        assertEquals("1.2 有理数的加法", text(tab, R.id.homework_name_tv));
        assertTrue(shown.containsAll(Arrays.asList("题量: 4题", "未提交1人", "待批改2人")));
        // by student: the graded ones by their right rate, the pending and the missing one
        assertEquals(Arrays.asList("优秀学生", "(top20%)", "(共2人)", "75%", "陈一鸣", "75%", "林晓雨", "待批改学生", "(共2人)",
                "待批改", "赵子涵", "待批改", "孙浩然", "未提交学生", "(共1人)", "未提交", "周欣怡"), rows(shown, "按题目查看"));
        assertEquals("80%", centre(tab, R.id.left_piechart));
        assertEquals("75%", centre(tab, R.id.right_piechart));
        click(tab, "按题目查看");
        List<String> byQuestion = Arrays.asList("正确率较高", "(top20%)", "共1题", "100%", "第3题", "正确率中等", "共2题", "75%", "第1题",
                "43.3%", "第4题", "正确率较低", "(last10%)", "共1题", "33.3%", "第2题");
        // idle(50) inside the condition lets queued main-looper work run between checks, so the
        // list can refill while waitFor retries.
        waitFor("the rows by question " + byQuestion, () -> {
            idle(50);
            return byQuestion.equals(rows(texts(tab), "按题目查看"));
        });

        // the homework picker lists the class's homework, newest first
        tab.findViewById(R.id.change_homework_btn).performClick();
        View picker = latestPopup().getContentView();
        WheelView wheel = picker.findViewById(R.id.selected_view);
        // Two entries means the class has two homeworks; the older one is expected at index 1, so
        // the newest comes first.
        CharSequence[] entries = ReflectionHelpers.getField(wheel, "entries");
        assertEquals(2, entries.length);
        assertTrue(entries[1].toString().contains("1.1 正数和负数 课后练习"));
        wheel.setCurrentIndex(1);
        picker.findViewById(R.id.ok_btn).performClick();
        // The missing-group check below runs only once both the title and the handed-in count
        // belong to the other homework, so it cannot read rows left from the first report.
        waitFor("the other report", () -> "1.1 正数和负数 课后练习".equals(text(tab, R.id.homework_name_tv)) && texts(tab).contains("已提交5人"));
        assertFalse(texts(tab).toString().contains("未提交"));
    }

    /**
     * The report row opens the student's answer page. The page's own calls then pick question
     * index 1, shown as question 2, and ask to correct it. Marking it right saves answer 22 with
     * score 100 and status 3. The return hands the same answer screen a new intent, after which
     * the page gets correctSomeData with the new score. Back on the report, that student is the
     * only one in the top group, at 100%.
     */
    @Test
    public void scoresAStudentsAnswerAndTheReportShowsTheNewScore() {
        NewCheckHoemworkFragment report = checkTab();
        click(report.getView(), "陈一鸣");
        // The row was clicked inside MainActivity, so the intent is looked for among those that
        // main started.
        ShowUserAnswerActivity answers = open(screens.get(MainActivity.class), ShowUserAnswerActivity.class);
        assertTrue(texts(answers).contains("陈一鸣的答题情况"));
        WebView page = loaded(answers);
        // js is the last URL loaded into the page, which is how the app calls into it; the first
        // call carries the student's answers as JSON.
        assertTrue(js(page).startsWith("javascript:getStudentQuestionDetail("));
        assertTrue(js(page).contains("\"questionID\":1106"));
        // the second question (worked out on paper, scored 0) is corrected to right
        callPage(page, "app://onTitle?index=1");
        callPage(page, "app://onCorrect?index=1");
        CorrectAnswerActivity correct = open(answers, CorrectAnswerActivity.class);
        assertTrue(texts(correct).contains("陈一鸣-第2题"));
        correct.findViewById(R.id.check_right_btn).performClick();
        // Peeking, not taking, leaves the started intent in the queue for open to route below.
        waitFor("the answer saved", () -> shadowOf(correct).peekNextStartedActivity() != null);
        JSONObject saved = server.store.first("answers", a -> a.getIntValue("answerID") == 22);
        assertEquals(100, saved.getIntValue("score"));
        assertEquals(3, saved.getIntValue("status"));
        // assertSame shows that route gave onNewIntent to the answer screen already in screens
        // rather than building a new one, which relies on that screen's launch mode being
        // single-task or single-top.
        assertSame(answers, open(correct, ShowUserAnswerActivity.class));
        assertEquals("javascript:correctSomeData(100.0)", js(page));

        // Routing back to MainActivity drops the answer and correction screens from screens; the
        // first five report rows then form a one-student top group at 100%.
        answers.findViewById(R.id.common_back_btn).performClick();
        open(answers, MainActivity.class);
        waitFor("the new score", () -> rows(texts(report.getView()), "按题目查看").subList(0, 5)
                .equals(Arrays.asList("优秀学生", "(top20%)", "(共1人)", "100%", "陈一鸣")));
    }

    /**
     * A press shorter than a second is refused with the talkingTime string and stores nothing. A
     * press of 1100 ms stores one comment on question 1106 with a single audio entry for student
     * 101, type 1 and duration 1. The upload key carries the question, the type and the student,
     * and the server's file map holds exactly the bytes that press wrote. This shows that the
     * recorded clip is what got uploaded, and the page then receives addAudio with that key.
     */
    @Test
    public void recordsAVoiceCommentUploadsItAndAttachesItToTheQuestion() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(checkTab().getView(), "陈一鸣");
        ShowUserAnswerActivity answers = open(screens.get(MainActivity.class), ShowUserAnswerActivity.class);
        WebView page = loaded(answers);
        callPage(page, "app://onTitle?index=1");
        callPage(page, "app://setQuestionAudio");
        // The first popup picks the audience; to_student_btn aims the comment at the student whose
        // answers are shown, and the talk button sits in the popup that follows, now the latest.
        latestPopup().getContentView().findViewById(R.id.to_student_btn).performClick();
        View talk = latestPopup().getContentView().findViewById(R.id.me_feedback_talking);
        File clip = new File(AppConfig.RECORD_DIR, "audio.mp3");

        // a press under a second is refused
        press(talk, clip, 200);
        assertEquals(answers.getString(R.string.talkingTime), ShadowToast.getTextOfLatestToast());
        // An always-true filter matches any comment, so null means nothing was stored for the
        // short press.
        assertNull(server.store.first("audioComments", c -> true));

        press(talk, clip, 1100);
        waitFor("the comment kept", () -> server.store.first("audioComments", c -> true) != null);
        JSONObject comment = server.store.first("audioComments", c -> true);
        assertEquals(1106, comment.getIntValue("questionID"));
        JSONObject audio = comment.getJSONArray("audios").getJSONObject(0);
        assertEquals(101, audio.getIntValue("studentID"));
        assertEquals(1, audio.getIntValue("type"));
        assertEquals(1, audio.getIntValue("duration"));
        // Cutting the image base path off src leaves the key under which the server's file map is
        // looked up.
        String key = audio.getString("src").substring(AppConfig.getImgBasePath().length());
        // The trailing \\d+ accepts whatever number the app appends to the name; the pattern fails
        // with the key as message.
        assertTrue(key, key.matches("audio/1_1106_1_101_\\d+\\.mp3"));
        assertArrayEquals("recorded voice".getBytes(), server.store.files.get(key));
        waitFor("the page shows it", () -> js(page).startsWith("javascript:addAudio(1,") && js(page).contains(key));
    }

    /**
     * Tapping the missing student's row opens a reminder popup, and the wait first makes sure
     * class 1's students are known to the app. The stored message of type 29 goes to student 105
     * for homework 2, the homework the report shows.
     */
    @Test
    public void remindsTheStudentWhoHasNotHandedIn() {
        NewCheckHoemworkFragment report = checkTab();
        waitFor("the class's students", () -> report.getBaseActivity().app.getStudents().containsKey(1));
        click(report.getView(), "周欣怡");
        View remind = latestPopup().getContentView();
        remind.findViewById(R.id.send_cui_msg_btn).performClick();
        waitFor("the reminder", () -> "催交消息发布成功！".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject message = server.store.first("studentMessages", m -> m.getIntValue("messageType") == 29);
        assertEquals(105, message.getIntValue("studentID"));
        assertEquals(2, message.getIntValue("homeworkID"));
    }

    /**
     * The missing group's header holds a reminder icon two levels above its label. The icon must
     * be visible before the click, and the reminder reaches the same missing student, 105.
     */
    @Test
    public void remindsTheGroupOfStudentsWhoHaveNotHandedIn() {
        View root = checkTab().getView();
        waitFor("the group", () -> find(root, "未提交学生") != null);
        View reminder = ((View) find(root, "未提交学生").getParent().getParent()).findViewById(R.id.cui_icon);
        assertTrue(reminder.isShown());
        reminder.performClick();
        waitFor("the reminder", () -> "催交消息发布成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(105, server.store.first("studentMessages", m -> m.getIntValue("messageType") == 29).getIntValue("studentID"));
    }

    /**
     * Homework 4 is stored with a publish time a minute ago and an end a day ahead, so the report
     * opens on it. No one has answered it, so all five students form the missing group, and that
     * (共5人) label is what checkTab also accepts. After deletion the report falls back to 1.2, and
     * the picker lists two homeworks again. Trying the same on 1.2, which has answers, brings up
     * the refusal dialog and leaves homework 2 stored.
     */
    @Test
    public void deletesHomeworkNoOneHandedInButNotHomeworkWithAnswers() {
        long now = System.currentTimeMillis() / 1000;
        server.store.all("homeworks").add(new JSONObject().fluentPut("homeworkID", 4).fluentPut("teacherID", 1).fluentPut("subjectID", 2)
                .fluentPut("classID", 1).fluentPut("homeworkName", "1.3 有理数的减法").fluentPut("difficulty", 2)
                .fluentPut("publishTime", now - 60).fluentPut("endTime", now + 86400).fluentPut("groupIDs", Arrays.asList(0, 1, 2))
                .fluentPut("studentIDs", Arrays.asList(101, 102, 103, 104, 105))
                .fluentPut("questions", Arrays.asList(new JSONObject().fluentPut("questionID", 1107))));
        View tab = checkTab().getView();
        assertEquals("1.3 有理数的减法", text(tab, R.id.homework_name_tv));
        assertTrue(texts(tab).contains("(共5人)"));
        deleteShownHomework(tab);
        waitFor("the next homework", () -> "1.2 有理数的加法".equals(text(tab, R.id.homework_name_tv)));
        assertEquals("删除作业成功", ShadowToast.getTextOfLatestToast());
        assertNull(server.store.first("homeworks", h -> h.getIntValue("homeworkID") == 4));
        tab.findViewById(R.id.change_homework_btn).performClick();
        CharSequence[] entries = ReflectionHelpers.getField(latestPopup().getContentView().findViewById(R.id.selected_view), "entries");
        assertEquals(2, entries.length);
        assertTrue(entries[0].toString().contains("1.2 有理数的加法"));
        // Cancel leaves the report on 1.2, so the next deleteShownHomework targets the homework
        // that has answers.
        latestPopup().getContentView().findViewById(R.id.cancel_btn).performClick();

        // homework the students answered stays
        deleteShownHomework(tab);
        waitFor("the refusal", () -> dialogTexts().contains("本次作业已有学生提交,暂无法删除,请谅解"));
        assertNotNull(server.store.first("homeworks", h -> h.getIntValue("homeworkID") == 2));
        assertEquals("1.2 有理数的加法", text(tab, R.id.homework_name_tv));
    }

    /** The check tab's mock exam page, once the latest exam's students are listed. */
    private View examTab() {
        // checkTab records MainActivity in screens, which the cast below reads back.
        checkTab();
        // Fragment 1 of the main screen is the check tab; inside it, fragment 0 is the homework
        // report and fragment 1 the exam page.
        NewCheckDataFragment check = (NewCheckDataFragment) ((MainActivity) screens.get(MainActivity.class)).getFragments()[1];
        check.getView().findViewById(R.id.exam_btn).performClick();
        View exam = check.getFragments()[1].getView();
        // Waiting for both the exam name and the missing student means the student rows have
        // filled, not only the header.
        waitFor("the exam", () -> find(exam, "期中模拟检测") != null && find(exam, "周欣怡") != null);
        return exam;
    }

    /**
     * Class 2 ranks first at 27.9, ahead of class 1 at 23.8. Students are grouped as excellent,
     * good, pending (shown with -) and missing. Question index 5 (第6题) of a pending student is
     * corrected with the button reading 8, which saves exam answer 5063 as 8 with status 3. The
     * answer screen then shows 8分, and back on the exam page the pending group has one student
     * left.
     */
    @Test
    public void mockExamRanksClassesAndStudentsAndAnAnswerIsCorrected() {
        View exam = examTab();
        MainActivity main = (MainActivity) screens.get(MainActivity.class);
        List<String> shown = texts(exam);
        assertEquals(Arrays.asList("班级排行", "27.9", "分", "2班", "第1名", "23.8", "分", "1班", "第2名"), between(shown, "班级排行", "按学生查看"));
        assertEquals(Arrays.asList("优秀学生", "共1人", "34", "分", "陈一鸣", "第1名", "良好学生", "共1人", "23.5", "分", "林晓雨", "第2名",
                "待批改学生", "共2人", "-", "赵子涵", "-", "孙浩然", "未提交学生", "共1人", "-", "周欣怡"), between(shown, "优秀学生", "临时报告"));

        ((View) find(exam, "赵子涵").getParent()).findViewById(R.id.class_top_layout).performClick();
        ShowUserAnswerActivity answers = open(main, ShowUserAnswerActivity.class);
        WebView page = loaded(answers);
        callPage(page, "app://onTitle?index=5");
        callPage(page, "app://onCorrect?index=5");
        CorrectAnswerActivity correct = open(answers, CorrectAnswerActivity.class);
        assertTrue(texts(correct).containsAll(Arrays.asList("赵子涵-第6题", "批改结果:未批改", "10")));
        // click looks for the view reading 8 anywhere in the correction window and climbs to its
        // nearest clickable ancestor.
        click(correct.getWindow().getDecorView(), "8");
        waitFor("the answer saved", () -> shadowOf(correct).peekNextStartedActivity() != null);
        JSONObject saved = server.store.first("examAnswers", a -> a.getIntValue("answerID") == 5063);
        assertEquals(8, saved.getIntValue("score"));
        assertEquals(3, saved.getIntValue("status"));
        open(correct, ShowUserAnswerActivity.class);
        assertTrue(texts(answers).contains("8分"));

        answers.findViewById(R.id.common_back_btn).performClick();
        open(answers, MainActivity.class);
        waitFor("the new ranking", () -> texts(exam).contains("待批改学生") && between(texts(exam), "待批改学生", "未提交学生")
                .equals(Arrays.asList("待批改学生", "共1人", "-", "孙浩然")));
    }

    /**
     * Tapping the missing student only raises a toast. On the question sub-tab, the tap on
     * question 1's state icon opens the answer page, and open fails unless main started one. The
     * toast check just before that still reads the earlier text.
     */
    @Test
    public void aStudentLookedAtLeavesTheExamsQuestionsAsTheyWere() {
        View exam = examTab();
        ((View) find(exam, "周欣怡").getParent()).findViewById(R.id.class_top_layout).performClick();
        assertEquals("该学生暂未提交", ShadowToast.getTextOfLatestToast());
        exam.findViewById(R.id.question_btn_sub).performClick();
        ((View) find(exam, "第1题").getParent()).findViewById(R.id.answer_state_ico).performClick();
        assertEquals("该学生暂未提交", ShadowToast.getTextOfLatestToast());
        open(screens.get(MainActivity.class), ShowUserAnswerActivity.class);
    }

    /**
     * The pending entry on the report opens one page listing every answer still to be marked.
     * Opening student 104's answer to 1106 and rating it half right at 60 saves answer 34 as 60
     * with status 3. Back on the page, 1106 is no longer listed. The report then shows one answer
     * left to correct, and the student sits in the lowest group at 47.5%.
     */
    @Test
    public void correctsThePendingAnswersOneByOne() {
        NewCheckHoemworkFragment report = checkTab();
        report.getView().findViewById(R.id.ll_corrected).performClick();
        ShowUserAnswerActivity pending = open(screens.get(MainActivity.class), ShowUserAnswerActivity.class);
        WebView page = loaded(pending);
        assertTrue(js(page).startsWith("javascript:getCorrectingQuestionList("));
        // The regex fixes the order inside one call: question 1008 first, then student 104, then
        // question 1106.
        assertTrue(js(page).matches(".*\"questionID\":1008.*\"studentID\":104.*\"questionID\":1106.*"));
        callPage(page, "app://onOpenUserAnswer?Index=1&childIndex=0&noCheckStudentID=104&questionID=1106");
        CorrectHomeworkActivity one = open(pending, CorrectHomeworkActivity.class);
        assertTrue(texts(one).containsAll(Arrays.asList("孙浩然的答案", "批改结果")));
        // check_half_btn raises a rate popup, and correct_rate_60 gives the 60 stored below; the
        // screen shows 已批改 once the mark is saved.
        one.findViewById(R.id.check_half_btn).performClick();
        latestPopup().getContentView().findViewById(R.id.correct_rate_60).performClick();
        waitFor("the answer saved", () -> texts(one).contains("已批改"));
        JSONObject saved = server.store.first("answers", a -> a.getIntValue("answerID") == 34);
        assertEquals(60, saved.getIntValue("score"));
        assertEquals(3, saved.getIntValue("status"));

        one.findViewById(R.id.common_back_btn).performClick();
        open(one, ShowUserAnswerActivity.class);
        // The whole last call is the failure message if 1106 is still listed.
        assertFalse(js(page), js(page).contains("\"questionID\":1106"));
        pending.findViewById(R.id.common_back_btn).performClick();
        open(pending, MainActivity.class);
        waitFor("one left to correct", () -> texts(report.getView()).contains("待批改1人"));
        assertEquals(Arrays.asList("待提升学生", "(last10%)", "(共1人)", "47.5%", "孙浩然"), between(texts(report.getView()), "待提升学生", "待批改学生"));
    }

    /**
     * 第2题 in the by-question list opens a page with every student's answer to that question. A
     * student's name there opens that answer in a CommonWebViewActivity. The answer is a picture
     * URL on the test server, and reading it back checks that a real PNG is served. A class-wide
     * voice comment is stored with type 3 and student 0 and reaches this page and, after going
     * back, the question page as well. The by-student route then opens a fresh answer screen whose
     * large-image view loads the bitmap.
     */
    @Test
    public void answerPagesShowTheAnswerPicturesAndTakeAVoiceCommentForTheClass() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        NewCheckHoemworkFragment report = checkTab();
        click(report.getView(), "按题目查看");
        click(report.getView(), "第2题");
        ShowUserAnswerActivity question = open(screens.get(MainActivity.class), ShowUserAnswerActivity.class);
        WebView questionPage = loaded(question);
        assertTrue(js(questionPage).startsWith("javascript:getAllStudentQuestionList(") && js(questionPage).contains("计算：(-8)+(+12)+(-5)+(+3)"));
        click(question.getWindow().getDecorView(), "林晓雨");
        CommonWebViewActivity answer = open(question, CommonWebViewActivity.class);
        assertTrue(texts(answer).contains("林晓雨答题情况"));
        WebView page = loaded(answer);
        String picture = server.getBaseUrl() + "/files/answers/s102-q1106.png";
        assertTrue(js(page), js(page).startsWith("javascript:getStudentQuestionDetail(") && js(page).contains("\"userAnswer\":\"" + picture + "\""));
        // Bytes 1 to 3 of a PNG file's signature spell PNG, so decoding those three bytes checks
        // the picture's format.
        try (java.io.InputStream in = new java.net.URL(picture).openStream()) {
            assertEquals("PNG", new String(in.readAllBytes(), 1, 3));
        }

        // a voice comment on this question for the whole class goes back to the question page
        callPage(page, "app://setQuestionAudio");
        latestPopup().getContentView().findViewById(R.id.to_all_student_btn).performClick();
        press(latestPopup().getContentView().findViewById(R.id.me_feedback_talking), new File(AppConfig.RECORD_DIR, "audio.mp3"), 1100);
        waitFor("the comment kept", () -> server.store.first("audioComments", c -> c.getIntValue("questionID") == 1106) != null);
        JSONObject audio = server.store.first("audioComments", c -> true).getJSONArray("audios").getJSONObject(0);
        assertEquals(3, audio.getIntValue("type"));
        assertEquals(0, audio.getIntValue("studentID"));
        assertTrue(audio.getString("src").matches(".*audio/1_1106_3_0_\\d+\\.mp3"));
        waitFor("the page shows it", () -> js(page).startsWith("javascript:addAudio(0,"));
        answer.findViewById(R.id.common_back_btn).performClick();
        open(answer, ShowUserAnswerActivity.class);
        // open routed back to the question screen through onNewIntent, and the app handed the new
        // audio, with the same src, to that page too.
        assertTrue(js(questionPage), js(questionPage).startsWith("javascript:addAudio(0,") && js(questionPage).contains(audio.getString("src")));

        // a student's own answers, the picture opening large
        question.findViewById(R.id.common_back_btn).performClick();
        // Routing to MainActivity removes the question screen from screens, so the next
        // ShowUserAnswerActivity is built anew, which assertNotSame confirms.
        open(question, MainActivity.class);
        click(report.getView(), "按学生查看");
        click(report.getView(), "林晓雨");
        ShowUserAnswerActivity student = open(screens.get(MainActivity.class), ShowUserAnswerActivity.class);
        assertNotSame(question, student);
        WebView studentPage = loaded(student);
        assertTrue(js(studentPage).contains("\"userAnswer\":\"" + picture + "\""));
        callPage(studentPage, "app://onTitle?index=1");
        callPage(studentPage, "app://onLargeImg");
        View large = open(student, ShowAnswerImageActivity.class).findViewById(R.id.user_answer_img);
        // sourceBitmap is a private field of the image view, set once the picture has loaded.
        waitFor("the picture", () -> ReflectionHelpers.getField(large, "sourceBitmap") != null);
    }

    /**
     * A second class row for teacher 1 in subject 2 gives the class picker two entries. Choosing
     * index 1 switches the header to 七(2). That class has no homework, so the report shows its
     * placeholder text and a 暂无数据 toast. Its exam lists its own students and none from class 1.
     */
    @Test
    public void switchingClassShowsItsEmptyHomeworkReportAndItsExam() {
        server.store.all("classTeachers").add(new JSONObject().fluentPut("classID", 2).fluentPut("teacherID", 1).fluentPut("subjectID", 2));
        checkTab();
        NewCheckDataFragment check = (NewCheckDataFragment) ((MainActivity) screens.get(MainActivity.class)).getFragments()[1];
        View top = check.getView();
        assertEquals("七(1)", text(top, R.id.sub_name_tv));
        top.findViewById(R.id.change_class_btn).performClick();
        View picker = latestPopup().getContentView();
        ((WheelView) picker.findViewById(R.id.selected_view)).setCurrentIndex(1);
        picker.findViewById(R.id.ok_btn).performClick();
        assertEquals("七(2)", text(top, R.id.sub_name_tv));
        View tab = check.getFragments()[0].getView();
        waitFor("the empty report", () -> "布置作业即可查看数据".equals(text(tab, R.id.homework_name_tv)));
        assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
        top.findViewById(R.id.exam_btn).performClick();
        View exam = check.getFragments()[1].getView();
        waitFor("class 2's exam", () -> find(exam, "郑雨桐") != null && find(exam, "期中模拟检测") != null);
        assertNull(find(exam, "陈一鸣"));
    }

    /**
     * Going through more, export briefing and this week's homework stores an export with time
     * scope 1W for class 1, addressed to the teacher's mailbox.
     */
    @Test
    public void exportsTheWeeksBriefingToTheTeachersMailbox() {
        View tab = checkTab().getView();
        tab.findViewById(R.id.more_btn).performClick();
        latestPopup().getContentView().findViewById(R.id.export_briefing).performClick();
        latestPopup().getContentView().findViewById(R.id.week_homework).performClick();
        waitFor("the briefing sent", () -> "简报导出成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject sent = server.store.first("exports", e -> "1W".equals(e.getString("timeScope")));
        assertEquals("wangxm@example.com", sent.getString("email"));
        assertEquals(1, sent.getIntValue("classID"));
    }

    // ---- helpers ----

    /** Logs in, opens the check tab and waits for its report of the latest homework. */
    private NewCheckHoemworkFragment checkTab() {
        MainActivity main = logIn();
        // MainActivity is put first, so routing back to it closes every other screen that screens
        // holds.
        screens.put(MainActivity.class, main);
        main.findViewById(R.id.check_btn).performClick();
        // The check tab is main's fragment 1, and its first child fragment is the homework report.
        NewCheckHoemworkFragment report = (NewCheckHoemworkFragment) ((NewCheckDataFragment) main.getFragments()[1]).getFragments()[0];
        // (top20%) appears on a normal report; (共5人) stands in for it when all five students are
        // missing, as on freshly added homework.
        waitFor("the homework report", () -> report.getView() != null && find(report.getView(), "按学生查看") != null
                && (find(report.getView(), "(top20%)") != null || find(report.getView(), "(共5人)") != null));
        // the rate waves count up in 20 ms steps; let them reach their rates
        idle(1500);
        return report;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The texts of the report's rows: those after the tab buttons up to the list's footer. */
    private static List<String> rows(List<String> shown, String after) {
        // For example, with after at index 3 and the footer at 9, the rows at indices 4 to 8 are
        // returned. A missing after gives -1 + 1 and starts at 0, while a missing footer gives -1
        // and makes subList throw.
        return shown.subList(shown.indexOf(after) + 1, shown.indexOf("上拉加载更多"));
    }

    private static List<String> between(List<String> shown, String from, String to) {
        // from is included and to is not; if either is missing, indexOf gives -1 and subList
        // throws.
        return shown.subList(shown.indexOf(from), shown.indexOf(to));
    }

    private static String centre(View root, int chart) {
        // PieChart keeps its centre text in a private field, so it is read by reflection and
        // turned into a String.
        return ReflectionHelpers.getField((PieChart) root.findViewById(chart), "centerText").toString();
    }

    private static PopupWindow latestPopup() {
        // The application shadow records popups, so this returns the one shown last, whatever
        // screen opened it.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With no dialog yet, an empty list comes back, so waitFor keeps polling instead of
        // failing on null.
        return dialog == null ? Arrays.asList() : texts(dialog.getWindow().getDecorView());
    }

    private static void deleteShownHomework(View tab) {
        tab.findViewById(R.id.more_btn).performClick();
        latestPopup().getContentView().findViewById(R.id.del_homework_btn).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirmation text is checked before OK, so a different dialog fails here rather than
        // being accepted.
        assertTrue(texts(confirm.getWindow().getDecorView()).contains("确定要删除这次作业吗?"));
        confirm.findViewById(R.id.ok_btn).performClick();
    }

    /** Holds the talk button for that long (real time: the screen times the press), the recorder leaving a clip. */
    private static void press(View talk, File clip, long millis) throws Exception {
        long t = SystemClock.uptimeMillis();
        // Down and up share the down time t, and the up's event time is t + millis, so the press
        // spans millis in event time as well as in real time.
        talk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The long click starts the recording, as holding the button would.
        talk.performLongClick();
        clip.getParentFile().mkdirs();
        // The clip is written after recording has begun, as a recorder would leave it; these bytes
        // are what the upload checks compare.
        Files.write(clip.toPath(), "recorded voice".getBytes());
        // A real sleep: 200 ms stays under the one-second minimum and 1100 ms passes it.
        Thread.sleep(millis);
        talk.dispatchTouchEvent(MotionEvent.obtain(t, t + millis, MotionEvent.ACTION_UP, 10, 10, 0));
        idle(100);
    }

    /** Finishes loading the screen's page and returns it. */
    private static WebView loaded(Activity activity) {
        WebView page = activity.findViewById(R.id.answer_webview);
        // This idle lets the screen load its page URL, so getLastLoadedUrl names it when
        // onPageFinished is called.
        idle(100);
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        // This idle lets the app's answer to onPageFinished, a javascript: URL, load before
        // callers read js.
        idle(100);
        return page;
    }

    private static String js(WebView page) {
        String url = shadowOf(page).getLastLoadedUrl();
        // Before anything loads the URL is null; the empty string lets startsWith and contains
        // simply fail.
        return url == null ? "" : url;
    }

    /** The page calling the app, as common.js does. */
    private static void callPage(WebView page, String url) {
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
        idle(100);
    }

    /** Opens the activity of that type last started by {@code from}. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T open(Activity from, Class<T> type) {
        Intent found = null;
        // getNextStartedActivity takes each intent out of the queue, so the loop drains them all
        // and the last match wins; intents of other types are dropped.
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (i.getComponent().getClassName().equals(type.getName())) found = i;
        }
        if (found == null) fail(from.getClass().getSimpleName() + " started no " + type.getSimpleName());
        return (T) route(found);
    }

    /**
     * Delivers an intent as the system would: to the open screen of a single-task/top activity (the
     * screens above it closing), else to a new one.
     */
    private Activity route(Intent sent) {
        Parcel parcel = Parcel.obtain();
        try {
            // the system hands over a copy of the intent's extras
            sent.writeToParcel(parcel, 0);
            // Rewinding after the write lets createFromParcel read from the start, so the screen
            // gets a copy and not the sender's object.
            parcel.setDataPosition(0);
            Intent intent = Intent.CREATOR.createFromParcel(parcel);
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity screen = screens.get(type);
            // The launch mode comes from the manifest through the package manager and is only
            // looked up when a screen of that type is already open.
            int mode = screen == null ? 0 : screen.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
            if (screen != null && (mode == ActivityInfo.LAUNCH_SINGLE_TASK || mode == ActivityInfo.LAUNCH_SINGLE_TOP)) {
                List<Class<?>> opened = new ArrayList<>(screens.keySet());
                // Every entry put after the target is dropped: routing [Main, Answers, Correct] to
                // Answers removes Correct. LinkedHashMap keeps first-insertion order, and putting
                // an existing key again does not move it.
                opened.subList(opened.indexOf(type) + 1, opened.size()).forEach(screens::remove);
                // onNewIntent is protected, hence the reflective call.
                ReflectionHelpers.callInstanceMethod(Activity.class, screen, "onNewIntent", ReflectionHelpers.ClassParameter.from(Intent.class, intent));
            } else {
                // setup takes the new activity through create, start, post-create, resume and
                // visible.
                screen = Robolectric.buildActivity(type, intent).setup().get();
                // A type that is already present but not single keeps its place in the map and now
                // points at the new instance.
                screens.put(type, screen);
            }
            idle(100);
            return screen;
        } catch (Exception e) {
            // Failures from reflection, class lookup or the package manager fail the test as an
            // assertion error.
            throw new AssertionError(e);
        } finally {
            // The parcel is recycled whether routing succeeds or fails.
            parcel.recycle();
        }
    }

    /** Clicks the shown text, or the nearest clickable view holding it. */
    private static void click(View root, String text) {
        waitFor(text, () -> find(root, text) != null);
        View view = find(root, text);
        // The climb goes from the text to the nearest ancestor with a click listener, stopping at
        // a list row so that list items are clicked through their AdapterView.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        // A row without a listener of its own is clicked as an item, which reaches the list's
        // OnItemClickListener with its position and id.
        if (!view.hasOnClickListeners() && view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        // The idle lets the click's follow-up work run before the next step reads the screen.
        idle(300);
    }
}
