/*
 * Drives the teacher app's count, chart and feedback screens under Robolectric, checking both what
 * each screen shows and what lands in server.store. The helpers search the visible view tree line
 * by line and advance the main looper so loads and wave animations finish. They also open the last
 * started activity of a wanted class and finish web page loads, so screens push their data in as
 * javascript: URLs that js reads back. Every test begins with mainScreen, which waits for the base
 * data before logging in. The J20 tests then reach the feedback screen through knowledgePoint and
 * leaveFor and query the stored records.
 */
package com.valteza.teacher;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valteza.teacher.util.AppPreferences;
import com.valteza.teacher.feedback.presenter.FeedbackPresenter;
import com.valteza.teacher.modules.chart.activity.KnowledgePromoteActivity;
import com.valteza.teacher.modules.chart.activity.LeavingTaskActivity;
import com.valteza.teacher.modules.chart.activity.ShowKnowledgeTreeActivity;
import com.valteza.teacher.modules.chart.activity.ShowStudentKnowledgeActivity;
import com.valteza.teacher.modules.chart.view.WaveView;
import com.valteza.teacher.modules.count.activity.CountKDetailsActivity;
import com.valteza.teacher.modules.count.activity.HistoricalTrendActivity;
import com.valteza.teacher.modules.count.activity.SubmitDiagnosisActivity;
import com.valteza.teacher.modules.count.activity.UpgradeDetailsActivity;
import com.valteza.teacher.utils.WheelView.Wheel3DView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalTime;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J18-J20: class statistics (count tab), knowledge and student analysis (chart tab), promotion tasks and feedback to students. */
@Config(qualifiers = "w360dp-h1600dp")
public class CountTest extends AppTestCase {

    // ---- helpers ----

    /** The shown view whose text (or one line of it) is text, or null. */
    protected static View find(View root, String text) {
        // A view that is not VISIBLE stops the search for its whole subtree, so a child inside a
        // GONE parent is never found. A TextView matches when one of its lines, split on \n or
        // \r\n, equals text exactly; a line that only contains text does not match.
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && Arrays.asList(((TextView) root).getText().toString().split("\r?\n")).contains(text)) return root;
        if (root instanceof ViewGroup) {
            // Children are searched depth-first in index order and the first hit wins, so when a
            // text appears twice the earlier one in tree order is returned.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    static View root(Activity a) {
        // Only the activity's own window is searched from here; popup windows sit in separate
        // windows, which is why popup() reads them apart.
        return a.getWindow().getDecorView();
    }

    /** Waits while the app's clock runs (the wave animations step on it). */
    static void await(String what, BooleanSupplier condition) {
        // Each poll first moves the main looper's clock by 50 ms, so posted tasks and animations
        // advance while the condition is retried; the retrying and the failure come from waitFor.
        waitFor(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    /** Lets the wave animations reach their values. */
    static void settle() {
        // Runs every task posted within the next 2500 ms of looper time, long enough for the
        // percentages to stop changing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
    }

    /** The shown texts, line by line. */
    static List<String> lines(View root) {
        List<String> out = new java.util.ArrayList<>();
        // Multi-line texts are split so that assertShown can order single lines, the same unit
        // that find matches.
        for (String t : texts(root)) out.addAll(Arrays.asList(t.split("\r?\n")));
        return out;
    }

    /** The items are shown in this order (other texts between them). */
    static void assertShown(View root, String... items) {
        try {
            // First waits until every item appears somewhere; on a timeout the failure is rethrown
            // with all shown lines attached, so the message shows what was on screen instead.
            await(Arrays.toString(items), () -> Arrays.stream(items).allMatch(t -> find(root, t) != null));
        } catch (AssertionError e) {
            fail(e.getMessage() + " in " + lines(root));
        }
        // Presence alone is not enough: animated values may still be moving, so the order is
        // checked only after settling.
        settle();
        List<String> shown = lines(root);
        int at = 0;
        for (String item : items) {
            // Ordered subsequence search: each item is looked for only after the previous match.
            // Example: items A, B, A over lines [A, x, B, A] give A at 0 (at=1), B at index 1 of
            // the rest (at=3), then A at 0 of [A] (at=4). A repeated item therefore needs a second
            // occurrence.
            int i = shown.subList(at, shown.size()).indexOf(item);
            // The message names items[0] as the anchor and lists every shown line.
            assertTrue(item + " after " + items[0] + " in " + shown, i >= 0);
            at += i + 1;
        }
    }

    static View popup() {
        // Only the latest popup of the application is returned, so after a second popup opens,
        // callers see the newer one.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Opens the activity of that type that from started last (passing over page guides). */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // A one-element array, because the lambda may capture only effectively final locals.
        Intent[] found = new Intent[1];
        await(type.getSimpleName(), () -> {
            // Each poll drains the whole queue of started intents and keeps the last one whose
            // class matches; the others, such as page guides, are consumed and can't be seen by a
            // later call on the same activity.
            for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (i.getComponent().getClassName().equals(type.getName())) found[0] = i;
            }
            return found[0] != null;
        });
        // The intent is handed to launch, which builds the activity from it; the shadow never
        // starts it by itself.
        return launch(type, found[0]);
    }

    /** Taps the item labelled text (a knowledge point or a student): its wave, or the row holding it. */
    static void tap(View root, String text) {
        // Waits until the label is shown before walking up from it.
        await(text, () -> find(root, text) != null);
        // Climbs from the label toward the root and stops at the first view that is clickable
        // itself or holds a clickable WaveView. The view's own listener is preferred over the
        // wave's.
        for (View v = find(root, text); ; v = (View) v.getParent()) {
            View wave = waveIn(v);
            if (v.hasOnClickListeners() || wave != null && wave.hasOnClickListeners()) {
                (v.hasOnClickListeners() ? v : wave).performClick();
                return;
            }
        }
    }

    private static View waveIn(View v) {
        // Returns the first WaveView in depth-first order below v, including v itself.
        if (v instanceof WaveView) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View w = waveIn(((ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }

    /** Finishes loading the screen's page, so the screen hands it its data. */
    static WebView page(Activity a, int id) {
        WebView page = a.findViewById(id);
        // Robolectric never finishes page loads by itself; invoking the screen's own client with
        // the last URL runs the code that hands the page its data.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        return page;
    }

    static String js(WebView page) {
        // javascript: calls to loadUrl are recorded as the last loaded URL, so this returns the
        // latest script the screen pushed. It gives an empty string before any load, so the
        // contains and startsWith checks fail rather than throw.
        String url = shadowOf(page).getLastLoadedUrl();
        return url == null ? "" : url;
    }

    /** The page calling the app, as common.js does. */
    static void callPage(WebView page, String url) {
        // Hands the URL to the screen's client as if the page had navigated there, then runs
        // whatever that handling posted.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The launcher syncs the base data (subjects ...), then the teacher logs in. */
    static MainActivity mainScreen() {
        LoadingActivity loading = launch(LoadingActivity.class);
        // Login must wait for this saved flag. The launcher's queued starts are dropped so that
        // they are not picked up later, since logIn opens the main screen itself.
        waitFor("the base data", () -> AppPreferences.getInstance().isConfigDataSaved());
        shadowOf(loading).clearNextStartedActivities();
        return logIn();
    }

    /** The teacher also teaches maths in class 2, which has only its exams. */
    static void teachClass2() {
        // Adds a row to the store's classTeachers collection; tests call this before mainScreen so
        // that the class list loaded at login includes class 2.
        server.store.all("classTeachers").add(new JSONObject().fluentPut("classID", 2).fluentPut("teacherID", 1).fluentPut("subjectID", 2));
    }

    /** The count tab, its knowledge statistics of the first class shown. */
    static View countTab(MainActivity main) {
        // Fragment index 2 is the count tab here; the chart tests use index 3.
        main.findViewById(R.id.count_btn).performClick();
        // the tab switches a second after the page guide opens
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        View tab = main.getFragments()[2].getView();
        // The name of a known weak point serves as the signal that the statistics arrived.
        await("the knowledge statistics", () -> find(tab, "有理数的加法") != null);
        return tab;
    }

    /** The count tab's page by knowledge point ("knowledge") or by student ("student"). */
    static View countPage(MainActivity main, String tag) {
        // The page is looked up by tag in the tab's child fragment manager, so the page must
        // already be created before this call.
        return main.getFragments()[2].getChildFragmentManager().findFragmentByTag(tag).getView();
    }

    /**
     * The wheel index is 0-based, so the tests' index 1 picks the second class; the ok button
     * applies the choice and closes the popup.
     */
    static void pick(View pop, int wheel, int index, int ok) {
        ((Wheel3DView) pop.findViewById(wheel)).setCurrentIndex(index);
        pop.findViewById(ok).performClick();
    }

    /** The knowledge point's students, opened from the count tab's weak list. */
    static KnowledgePromoteActivity knowledgePoint(MainActivity main, String name) {
        // Assumes the point is in the count tab's list; next then opens the screen that tapping
        // started.
        tap(countTab(main), name);
        KnowledgePromoteActivity point = next(main, KnowledgePromoteActivity.class);
        // Checks the point's students in their three groups with the weak ones' percentages, a
        // state the J20 tests rely on before acting.
        assertShown(root(point), "三级知识点", name, "掌握较好的学生", "陈一鸣", "林晓雨", "掌握一般的学生", "赵子涵",
                "需要提升的学生", "52%", "孙浩然", "50%", "周欣怡");
        return point;
    }

    /** Opens the feedback screen for a group of the point's students: best/ordinary/weak_btn, then thumbs_up/comment/promote_btn. */
    static LeavingTaskActivity leaveFor(KnowledgePromoteActivity point, int group, int kind) {
        // The group button opens a popup, and the kind button inside it starts the feedback
        // screen; settle lets its animated values finish.
        point.findViewById(group).performClick();
        popup().findViewById(kind).performClick();
        LeavingTaskActivity leave = next(point, LeavingTaskActivity.class);
        settle();
        return leave;
    }

    static List<JSONObject> stored(String collection, String field, int value) {
        // fastjson's getIntValue yields 0 for a missing field, so a search for 0 would also match
        // records without the field.
        return server.store.find(collection, r -> r.getIntValue(field) == value);
    }

    // ---- J18: class statistics ----

    @Test
    public void countTabShowsClassStatisticsByKnowledgeAndByStudentAndSwitchesClass() {
        // Must come before mainScreen so that class 2 is offered in the class picker.
        teachClass2();
        MainActivity main = mainScreen();
        View tab = countTab(main);
        // by knowledge point: the share mastered against the grade's classes, then the weak points
        assertShown(tab, "七年级1班数学", "知识点", "学生", "14%", "知识点掌握率", "最高", "29%", "平均", "22%", "低于掌握平均水平",
                "退步", "70%", "有理数的加法", "68%", "有理数的乘法", "64%", "具有相反意义的量");
        // Switches the knowledge page's list to the open promotion tasks.
        tab.findViewById(R.id.btn_task).performClick();
        assertShown(tab, "未完成", "67%", "赵子涵");
        tab.findViewById(R.id.btn_best).performClick();
        assertShown(tab, "熟练", "88%", "正数和负数的概念", "进步快", "正数和负数的概念");

        // by student
        tab.findViewById(R.id.bar_right_btn).performClick();
        View students = countPage(main, "student");
        assertShown(students, "90%", "作业提交率", "等于掌握平均水平", "退步的学生", "89%", "陈一鸣", "87%", "周欣怡", "67%", "孙浩然");
        students.findViewById(R.id.btn_best).performClick();
        assertShown(students, "熟练的学生", "89%", "陈一鸣", "87%", "周欣怡", "进步快的学生", "68%", "赵子涵");

        // class 2 has no homework, only exams: no submit rate, and its weak student
        tab.findViewById(R.id.change_class_btn).performClick();
        // Index 1 on the wheel picks the second class, class 2.
        pick(popup(), R.id.chart_class_selected, 1, R.id.chart_ok_btn);
        // The student page's button is pressed before the assertion, which is then checked on the
        // whole tab.
        students.findViewById(R.id.btn_low).performClick();
        assertShown(tab, "七年级2班数学", "-%", "作业提交率", "不熟练的学生", "59%", "王子轩");
        tab.findViewById(R.id.bar_left_btn).performClick();
        assertShown(tab, "七年级2班数学", "29%", "知识点掌握率", "高于掌握平均水平");
        // Back on the knowledge page, after the switch to class 2.
        countPage(main, "knowledge").findViewById(R.id.btn_best).performClick();
        assertShown(tab, "熟练", "100%", "具有相反意义的量", "86%", "合并同类项");
    }

    @Test
    public void knowledgeDetailsSwitchPeriodAndLevelDownToAPointsStudents() {
        MainActivity main = mainScreen();
        View tab = countTab(main);
        // The link text sits inside the card; the loop climbs to the nearest ancestor with a click
        // listener.
        View card = find(tab, "查看详情 >");
        while (!card.hasOnClickListeners()) card = (View) card.getParent();
        // The card opens the knowledge details screen.
        card.performClick();
        CountKDetailsActivity details = next(main, CountKDetailsActivity.class);
        WebView page = page(details, R.id.count_k_view);
        // The page's data is sent only after page() finishes the load, so this waits for a script
        // naming the first level.
        await("the first level", () -> js(page).contains("'一级知识点'"));
        assertShown(root(details), "七年级1班数学知识点", "近两周", "近一月", "半学期", "全学期", "1班", "年级平均");
        // two weeks leave out the exam of twenty days ago, a month takes it in
        String twoWeeks = js(page);
        // The two-week script carries this exact JSON fragment, and the month's script must differ
        // from it.
        assertTrue(twoWeeks, twoWeeks.contains("\"knowledgeName\":\"有理数\",\"level2\""));
        details.findViewById(R.id.one_month_btn).performClick();
        // Runs the loads posted by the click before the script is compared.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals(twoWeeks, js(page));
        assertTrue(js(page).contains("'一级知识点'"));

        // a tap in the page goes a level down, the path growing; back goes up again
        callPage(page, "app://onNextKnowledge?dataIndex=0&name=%E6%9C%89%E7%90%86%E6%95%B0");
        // The script now begins with the children of the chosen item and ends with the path and a
        // trailing 0.
        assertTrue(js(page), js(page).startsWith("javascript:initData_class_knowledge([{\"knowledgeID\":11,\"knowledgeName\":\"正数和负数\""));
        assertTrue(js(page).endsWith(",'有理数',0)"));
        callPage(page, "app://onNextKnowledge?dataIndex=1&name=%E6%9C%89%E7%90%86%E6%95%B0%E7%9A%84%E8%BF%90%E7%AE%97");
        assertTrue(js(page), js(page).contains("\"knowledgeName\":\"有理数的加法\"") && js(page).endsWith(",'有理数\\u003e有理数的运算',0)"));
        View back = details.findViewById(R.id.count_back_btn);
        assertEquals(View.VISIBLE, back.getVisibility());
        // at the third level a tap opens the point's students
        callPage(page, "app://onNextKnowledge?dataIndex=0&name=x");
        // At the third level the tap starts the point's students screen instead of pushing a new
        // level.
        KnowledgePromoteActivity point = next(details, KnowledgePromoteActivity.class);
        assertShown(root(point), "有理数的加法", "需要提升的学生", "孙浩然", "周欣怡", "知识点讲解视频", "有理数的加法法则");
        // Back goes up one level from the level shown before the point screen opened.
        back.performClick();
        assertTrue(js(page).endsWith(",'有理数',0)"));

        // the level popup: straight to the third level
        details.findViewById(R.id.common_other_btn).performClick();
        // Index 2 on the level wheel jumps straight to the third level.
        pick(popup(), R.id.homework_selected, 2, R.id.ok_btn);
        assertTrue(js(page), js(page).startsWith("javascript:initData_class_knowledge([{\"knowledgeID\":111,") && js(page).endsWith(",'三级知识点',0)"));
    }

    @Test
    public void promotionTaskShowsItsProgressHistoryAndQuestions() {
        MainActivity main = mainScreen();
        View tab = countTab(main);
        tab.findViewById(R.id.btn_task).performClick();
        // In the task list, tapping a student opens his promotion task.
        tap(tab, "赵子涵");
        UpgradeDetailsActivity task = next(main, UpgradeDetailsActivity.class);
        // the target and the proficiency since the task was set; the questions he did on the point
        assertShown(root(task), "具有相反意义的量", "赵子涵学生", "目标掌握度", "70%", "当前掌握度", "67%", "(3题)", "2", "做对", "1", "做错",
                "王晓敏", "完成错题本里的三道题", "再做一遍课本练习");

        task.findViewById(R.id.trend_btn).performClick();
        HistoricalTrendActivity history = next(task, HistoricalTrendActivity.class);
        WebView page = page(history, R.id.history_content);
        // Waits for the history script the trend screen pushes once its page has finished.
        await("the history", () -> js(page).startsWith("javascript:initValues("));
        // eight weeks: nothing before the first answers, the latest as the task screen shows it
        assertTrue(js(page), js(page).startsWith("javascript:initValues([{\"classProficiency\":-1,\"proficiency\":-1,"));
        // 0.6667 is the 67% shown on the task screen, and 0.64 is the class value next to it.
        assertTrue(js(page), js(page).contains("{\"classProficiency\":0.64,\"proficiency\":0.6667,"));

        task.findViewById(R.id.wrong_question_btn).performClick();
        SubmitDiagnosisActivity wrong = next(task, SubmitDiagnosisActivity.class);
        // The screen's title is checked, then its pushed answer card.
        WebView card = page(wrong, R.id.web_view);
        assertEquals("诊断错误", ((TextView) wrong.findViewById(R.id.common_title_tv)).getText().toString());
        // The card holds an answer with score 0.0 and none scored 100.0, so only wrong answers are
        // listed.
        assertTrue(js(card), js(card).startsWith("javascript:getStudentAnswerCard([{") && js(card).contains("\"score\":0.0"));
        assertFalse(js(card), js(card).contains("\"score\":100.0"));
    }

    // ---- J19: knowledge and student analysis ----

    @Test
    public void chartTabAnalysesKnowledgeByPeriodAndClassAndOpensTheClassKnowledgeTree() {
        teachClass2();
        MainActivity main = mainScreen();
        // Fragment index 3 is the chart tab.
        main.findViewById(R.id.chart_btn).performClick();
        View tab = main.getFragments()[3].getView();
        // two weeks: the homework only, the points grouped by the class's proficiency
        assertShown(tab, "七年级1班数学", "三级知识点", "近两周", "优秀", "93%", "正数和负数的概念", "中等", "75%", "单项式", "68%", "有理数的加法",
                "61%", "有理数的乘法", "薄弱", "56%", "具有相反意义的量");
        // a month: the exam of twenty days ago too
        tab.findViewById(R.id.one_month_btn).performClick();
        assertShown(tab, "优秀", "88%", "正数和负数的概念", "中等", "70%", "有理数的加法", "68%", "有理数的乘法", "64%", "具有相反意义的量");
        // Over a month no point falls into the weak group, so its heading is not shown at all.
        assertNull(find(tab, "薄弱"));

        tab.findViewById(R.id.chart_knowledge_arrow).performClick();
        // The arrow opens the class picker, and index 1 chooses class 2.
        pick(popup(), R.id.chart_class_selected, 1, R.id.chart_ok_btn);
        assertShown(tab, "七年级2班数学", "优秀", "100%", "具有相反意义的量");
        // Tapping a point in class 2 opens the class knowledge tree.
        tap(tab, "具有相反意义的量");
        ShowKnowledgeTreeActivity tree = next(main, ShowKnowledgeTreeActivity.class);
        assertShown(root(tree), "已选知识点", "一级知识点", "有理数", "整式的加减", "一元一次方程", "二级知识点", "正数和负数", "有理数的运算",
                "三级知识点", "正数和负数的概念", "100%", "具有相反意义的量");
        // another first-level point: its second level, and all its third-level points
        tap(root(tree), "整式的加减");
        // Tapping a first-level point replaces the second and third levels below it.
        assertShown(root(tree), "二级知识点", "整式", "整式的加减运算", "三级知识点", "单项式", "多项式", "合并同类项", "去括号");
        // a third-level point of the class tree opens its students
        tap(root(tree), "合并同类项");
        KnowledgePromoteActivity point = next(tree, KnowledgePromoteActivity.class);
        assertShown(root(point), "合并同类项", "郑雨桐");
    }

    @Test
    public void chartTabAnalysesStudentsByPeriodAndOpensAStudentsKnowledge() {
        MainActivity main = mainScreen();
        main.findViewById(R.id.chart_btn).performClick();
        View chart = main.getFragments()[3].getView();
        chart.findViewById(R.id.bar_right_btn).performClick();
        // The student page sits in the chart fragment's child fragments under the tag "student".
        View tab = main.getFragments()[3].getChildFragmentManager().findFragmentByTag("student").getView();
        // each student's mean over the third-level points, by period
        assertShown(tab, "七年级1班", "三级知识点", "优秀", "88%", "陈一鸣", "85%", "赵子涵", "中等", "64%", "林晓雨", "薄弱", "59%", "孙浩然", "50%", "周欣怡");
        // Switching the period regroups the students; the weak group vanishes.
        tab.findViewById(R.id.one_month_btn).performClick();
        assertShown(tab, "优秀", "91%", "陈一鸣", "中等", "79%", "赵子涵", "74%", "周欣怡", "63%", "孙浩然", "62%", "林晓雨");
        assertNull(find(tab, "薄弱"));
        // his knowledge over that month, point by point
        tap(tab, "孙浩然");
        ShowStudentKnowledgeActivity student = next(main, ShowStudentKnowledgeActivity.class);
        assertShown(root(student), "孙浩然 - 三级知识点", "优秀", "100%", "合并同类项", "86.7%", "具有相反意义的量", "80%", "正数和负数的概念",
                "薄弱", "60%", "有理数的乘法", "52%", "有理数的加法", "0%", "单项式");
        // Tapping a point on the student's screen opens a popup addressed to him alone.
        tap(root(student), "有理数的加法");
        assertEquals("给 孙浩然", ((TextView) popup().findViewById(R.id.title_tv)).getText().toString());
        popup().findViewById(R.id.comment_btn).performClick();
        LeavingTaskActivity leave = next(student, LeavingTaskActivity.class);
        // The comment screen starts with his percentage, the point and a default phrase.
        assertShown(root(leave), "给他们留言", "52%", "孙浩然", "有理数的加法", "请完成专项提升练习。");
    }

    // ---- J20: promotion tasks and feedback ----

    @Test
    public void promotionTaskIsSetForTheWeakStudentsAndListedAsOpen() {
        MainActivity main = mainScreen();
        KnowledgePromoteActivity point = knowledgePoint(main, "有理数的加法");
        // The title lists every student of the weak group, separated by commas.
        point.findViewById(R.id.weak_btn).performClick();
        assertEquals("给 孙浩然,周欣怡", ((TextView) popup().findViewById(R.id.title_tv)).getText().toString());
        popup().findViewById(R.id.promote_btn).performClick();
        LeavingTaskActivity leave = next(point, LeavingTaskActivity.class);
        // the target starts one level above the best of them (52%: 60%); 80% is picked
        assertShown(root(leave), "给他们提升任务", "52%", "孙浩然", "50%", "周欣怡", "提升目标", "有理数的加法,提升到60%", "请按时完成布置的任务。");
        // des_three picks the third target option, 80%.
        leave.findViewById(R.id.des_three_tv).performClick();
        assertEquals("有理数的加法,提升到80%", ((TextView) leave.findViewById(R.id.task_title_tv)).getText().toString());
        leave.findViewById(R.id.leaving_submit_btn).performClick();
        // The screen finishes only after the send succeeds.
        await("sent", leave::isFinishing);
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());

        // One task per selected student, found by the point's knowledgeID.
        List<JSONObject> tasks = stored("promotionTasks", "knowledgeID", 121);
        assertEquals(2, tasks.size());
        // The tasks are in the store's insertion order, matching the order of the names in the
        // title.
        assertEquals(Arrays.asList(104, 105), Arrays.asList(tasks.get(0).getIntValue("studentID"), tasks.get(1).getIntValue("studentID")));
        for (JSONObject t : tasks) {
            // Delta 0 requires exact equality; the typed target and the default phrase are joined
            // with \r\n.
            assertEquals(0.8, t.getDoubleValue("proficiencyDest"), 0);
            assertEquals("有理数的加法,提升到80%\r\n请按时完成布置的任务。", t.getString("textMessage"));
        }
        // The first task starts from its own student's 52%.
        assertEquals(0.52, tasks.get(0).getDoubleValue("proficiencyStart"), 0);
        // Setting the tasks also stores one message of type 3 per student.
        assertEquals(2, stored("studentMessages", "messageType", 3).size());
        // the count tab reloads: both tasks are open
        View tab = main.getFragments()[2].getView();
        tab.findViewById(R.id.btn_task).performClick();
        assertShown(tab, "未完成", "孙浩然", "周欣怡", "赵子涵");
    }

    @Test
    public void feedbackWithTextAndWithAVoiceClipGoesToTheChosenStudents() throws Exception {
        MainActivity main = mainScreen();
        KnowledgePromoteActivity point = knowledgePoint(main, "有理数的加法");
        // a comment in words to one of the two weak students
        LeavingTaskActivity leave = leaveFor(point, R.id.weak_btn, R.id.comment_btn);
        assertShown(root(leave), "给他们留言", "孙浩然", "周欣怡", "有理数的加法", "请完成专项提升练习。");
        // Tapping a chosen student deselects him, leaving one recipient; the record then carries
        // 104 only.
        tap(root(leave), "周欣怡");
        ((EditText) leave.findViewById(R.id.leaving_edit)).setText("同号相加，取相同的符号");
        // a common phrase goes on a new line
        leave.findViewById(R.id.leaving_add_msg_btn).performClick();
        ListView phrases = popup().findViewById(R.id.msg_list);
        // Picks the phrase at position 2 (id 2); the stored text shows it appended after the typed
        // words on its own line.
        phrases.performItemClick(null, 2, 2);
        leave.findViewById(R.id.leaving_submit_btn).performClick();
        await("sent", leave::isFinishing);
        List<JSONObject> sent = stored("studentMessages", "messageType", 2);
        assertEquals(1, sent.size());
        assertEquals(104, sent.get(0).getIntValue("studentID"));
        assertEquals("有理数的加法\r\n同号相加，取相同的符号\r\n请认真订正错题。", sent.get(0).getString("textMessage"));
        // A message sent without a clip stores an empty audioMessage.
        assertEquals("", sent.get(0).getString("audioMessage"));

        // a like with a voice clip to the two best students
        leave = leaveFor(point, R.id.best_btn, R.id.thumbs_up_btn);
        // Permissions are granted before the voice button is pressed.
        shadowOf(leave.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        leave.findViewById(R.id.leaving_add_voice_btn).performClick();
        View talk = popup().findViewById(R.id.me_feedback_talking);
        // the screen times the clip by the clock's second of the minute: it is not held over the turn of a minute
        while (LocalTime.now().getSecond() >= 57) Thread.sleep(200);
        // The press goes down first and the long click then starts recording; the release below
        // ends it.
        touch(talk, MotionEvent.ACTION_DOWN);
        talk.performLongClick();
        // MediaRecorder writes nothing here: the clip is put where the recording goes
        byte[] clip = {'I', 'D', '3', 3, 0, 0, 0, 0, 0, 0, 1, 2, 3};
        // FeedbackPresenter is built only to read the recording path; the clip's bytes are later
        // compared with the stored file.
        Files.write(new File(new FeedbackPresenter(null).getRecordPath()).toPath(), clip);
        // Real time, not looper time, must pass so that the clock-second timing yields a length of
        // 1 or 2.
        Thread.sleep(1100);
        touch(talk, MotionEvent.ACTION_UP);
        LeavingTaskActivity voiced = leave;
        // The clip's length is shown as one digit followed by a space and a quote.
        await("the clip", () -> lines(root(voiced)).stream().anyMatch(t -> t.matches("[12] \"")));
        // Its first character is kept and checked against the stored audioTime.
        String length = lines(root(voiced)).stream().filter(t -> t.matches("[12] \"")).findFirst().get().substring(0, 1);
        // Once a clip is attached, the add-voice button is hidden.
        assertEquals(View.GONE, leave.findViewById(R.id.leaving_add_voice_btn).getVisibility());
        leave.findViewById(R.id.leaving_submit_btn).performClick();
        await("sent", voiced::isFinishing);

        List<JSONObject> liked = stored("studentMessages", "messageType", 1);
        assertEquals(2, liked.size());
        // The two best students receive one like each, in this order.
        assertEquals(Arrays.asList(101, 102), Arrays.asList(liked.get(0).getIntValue("studentID"), liked.get(1).getIntValue("studentID")));
        String audio = liked.get(0).getString("audioMessage");
        assertTrue(audio, audio.startsWith(server.getBaseUrl() + "/files/feedback/") && audio.endsWith(".mp3"));
        // Stripping the base URL and "/files/" gives the store's file key, whose bytes must equal
        // the clip exactly.
        assertArrayEquals(clip, server.store.files.get(audio.substring((server.getBaseUrl() + "/files/").length())));
        JSONObject message = server.store.first("messages", m -> m.getIntValue("messageType") == 1);
        // The message record stores the same length the screen showed.
        assertEquals(length, message.getString("audioTime"));
    }

    static void touch(View v, int action) {
        // Down and up share the current uptime, at position (1, 1) with no meta state.
        v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 1, 1, 0));
    }

    // ---- rules and error paths ----

    @Test
    public void targetCannotBeSetBelowTheStudentNoStudentIsRefusedAndALeftStudentIsReported() throws Exception {
        MainActivity main = mainScreen();
        KnowledgePromoteActivity point = knowledgePoint(main, "有理数的加法");
        // The ordinary group holds one student, at 67%.
        LeavingTaskActivity leave = leaveFor(point, R.id.ordinary_btn, R.id.promote_btn);
        TextView title = leave.findViewById(R.id.task_title_tv);
        // 67%: the target starts at 70%; 60% is not offered, 90% is
        assertEquals("有理数的加法,提升到70%", title.getText().toString());
        // A choice below the student's level is ignored and the title stays at 70%.
        leave.findViewById(R.id.des_one_tv).performClick();
        assertEquals("有理数的加法,提升到70%", title.getText().toString());
        leave.findViewById(R.id.des_four_tv).performClick();
        assertEquals("有理数的加法,提升到90%", title.getText().toString());

        // the only student taken off: nothing is sent
        tap(root(leave), "赵子涵");
        // Submitting with nobody chosen shows a toast and stores nothing.
        leave.findViewById(R.id.leaving_submit_btn).performClick();
        assertEquals("尚未选学生", ShadowToast.getTextOfLatestToast());
        // A second tap chooses him again.
        tap(root(leave), "赵子涵");
        // he left the class meanwhile: the stand-in refuses, the screen says why and stays
        server.store.first("students", s -> s.getIntValue("studentID") == 103).put("status", 0);
        Thread.sleep(600); // taps within half a second count as one
        leave.findViewById(R.id.leaving_submit_btn).performClick();
        // The screen shows the refusal as a toast and stays open.
        await("the refusal", () -> "该学生不在班级中".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(leave.isFinishing());
        // The count stays at one, so the refused request stored no task.
        assertEquals(1, server.store.all("promotionTasks").size());
    }
}
