/*
 * Drives the deploy tab and the screens it opens from a logged-in main screen under Robolectric,
 * checking shown texts, the test server's records and the local basket database. Books are opened
 * from the tab's cover flow by openBook, which passes the started screen to next. next launches
 * the last intent of the wanted type and passes over guide screens. Intents sent back to
 * MainActivity or to an open screen are delivered with callActivityOnNewIntent, and pages are fed
 * with onPageFinished and answered with shouldOverrideUrlLoading.
 */
package com.valteza.teacher;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalong.francyconverflow.FancyCoverFlow;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.uuzuche.lib_zxing.activity.CaptureActivity;
import com.valteza.teacher.common.CommonWebViewActivity;
import com.valteza.teacher.dao.SelectedQuestionDao;
import com.valteza.teacher.entity.TeachingAssistEntity;
import com.valteza.teacher.message.ShowSystemMsgActivity;
import com.valteza.teacher.modules.deploy.activity.CheckSelectedActivity;
import com.valteza.teacher.modules.deploy.activity.ClassWrongBookActivity;
import com.valteza.teacher.modules.deploy.activity.CorrectingActivity;
import com.valteza.teacher.modules.deploy.activity.NewQuestionGroupActivity;
import com.valteza.teacher.modules.deploy.activity.PendingCorrectionActivity;
import com.valteza.teacher.modules.deploy.activity.PlayVKeiActivity;
import com.valteza.teacher.modules.deploy.activity.SelectExercisesActivity;
import com.valteza.teacher.modules.deploy.activity.ShowPaperQuestionActivity;
import com.valteza.teacher.modules.deploy.activity.ShowQuestionGroupActivity;
import com.valteza.teacher.modules.deploy.activity.ShowQuestionsFromQRCodeActivity;
import com.valteza.teacher.modules.deploy.activity.ShowStructureActivity;
import com.valteza.teacher.modules.deploy.activity.StudentWrongBookActivity;
import com.valteza.teacher.modules.deploy.activity.UnitTestListActivity;
import com.valteza.teacher.util.AppPreferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * J06-J13, the main screen and assigning work, from the logged-in main screen against the
 * stand-in: the deploy tab's books, the basket, publishing, papers, question groups, QR codes,
 * wrong books and knowledge videos. Web pages are driven through their WebViewClient with the
 * calls the asset pages make (app://NAME?k=v).
 */
public class DeployTest extends AppTestCase {

    /**
     * Tabs are visited in the order 1, 2, 3, 4 and back to 0. After each visit, all five fragments
     * and buttons are checked: only the chosen fragment is visible and only its button is
     * selected. idle(2000) lets each switch settle first.
     */
    @Test
    public void mainScreenSwitchesTabs() {
        MainActivity main = logIn();
        int[] buttons = {R.id.deploy_btn, R.id.check_btn, R.id.count_btn, R.id.chart_btn, R.id.me_btn};
        assertTrue(texts(main).containsAll(Arrays.asList("布置作业", "检查作业", "统计", "学情分析", "我的")));
        for (int tab : new int[]{1, 2, 3, 4, 0}) {
            main.findViewById(buttons[tab]).performClick();
            idle(2000);
            for (int i = 0; i < 5; i++) {
                assertEquals("tab " + tab + " fragment " + i, i != tab, main.getFragments()[i].isHidden());
                assertEquals(i == tab, main.findViewById(buttons[i]).isSelected());
            }
        }
    }

    /** The basket is kept in the local database over a restart; the stand-in orders it; it goes to both classes of the teacher. */
    @Test
    public void picksBookQuestionsKeepsThemAndPublishesToTwoClasses() {
        // the teacher takes the second class too
        server.store.all("classTeachers").add(new JSONObject().fluentPut("classID", 2).fluentPut("teacherID", 1).fluentPut("subjectID", 2));
        MainActivity main = logIn();
        // picked against the type order: the worked question first
        SelectExercisesActivity exercises = pickAdditionQuestions(main);
        // lastJs is the page's last javascript call, which carries the section's questions, the
        // worked one among them.
        assertTrue(lastJs(exercises.findViewById(R.id.select_exercises_webview)).contains("(-8)+(+12)+(-5)+(+3)"));
        assertEquals("已选题目(2)", ((TextView) exercises.findViewById(R.id.check_select_btn)).getText().toString());

        // a restart: the launcher logs in again (a new user object, an empty basket in memory),
        // and the book's page reads the basket back from the local database
        AppPreferences.getInstance().clearFirstLaunch(); // the guide was seen on the first start
        // waitForStarted polls the loading screen until it starts MainActivity, then launches that
        // intent.
        MainActivity again = waitForStarted(launch(LoadingActivity.class), MainActivity.class);
        // The new user object holds null, not an empty basket, so the count on the book page can
        // only come from the database.
        assertNull(again.app.getTeacherUser().getSelectedQuestion());
        ShowStructureActivity structure = (ShowStructureActivity) openBook(again, "七年级数学上册同步练习");
        assertEquals("已选题目(2)", ((TextView) structure.findViewById(R.id.check_select_btn)).getText().toString());

        structure.findViewById(R.id.check_select_btn).performClick();
        CheckSelectedActivity basket = next(structure, CheckSelectedActivity.class);
        // the stand-in sets the basket out by question type: the choice question comes first
        String shown = lastJs(pageLoaded(basket, R.id.select_exercises_webview, "initQuestionsForAndroid"));
        // The choice question's text comes first, so the basket is ordered by type even though
        // that question was picked second.
        assertTrue(shown.indexOf("计算 -7+3") < shown.indexOf("(-8)+(+12)"));
        basket.findViewById(R.id.check_select_btn).performClick();
        View publish = popup(basket);
        ListView classes = publish.findViewById(R.id.class_list);
        // ticked reads each row's whole-class icon; two rows must exist and both be ticked, since
        // the teacher now has two classes.
        waitFor("both classes ticked", () -> classes.getChildCount() == 2 && ticked(classes.getChildAt(0)) && ticked(classes.getChildAt(1)));
        publish.findViewById(R.id.deploy_okey_btn).performClick();
        // startedIntent waits for the intent to MainActivity, and the main screen that is already
        // running receives it below.
        Intent done = startedIntent(basket, MainActivity.class);
        // MainActivity is singleTask: the running one gets the intent
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(again, done);
        waitFor("the students told", () -> server.store.all("studentMessages").size() == 9);
        assertEquals("作业布置成功", ShadowToast.getTextOfLatestToast());
        // Homeworks above ID 3 are the new ones: one per class, class 1 then class 2, each with
        // 1105 before 1106, the basket's type order.
        List<JSONObject> homeworks = server.store.find("homeworks", h -> h.getIntValue("homeworkID") > 3);
        assertEquals(2, homeworks.size());
        for (int i = 0; i < 2; i++) {
            assertEquals(i + 1, homeworks.get(i).getIntValue("classID"));
            JSONArray questions = homeworks.get(i).getJSONArray("questions");
            assertEquals(1105, questions.getJSONObject(0).getIntValue("questionID"));
            assertEquals(1106, questions.getJSONObject(1).getIntValue("questionID"));
        }
        // Publishing empties the in-memory basket and the database rows kept under teacher key
        // "1".
        assertTrue(again.app.getTeacherUser().getSelectedQuestion().isEmpty());
        assertTrue(new SelectedQuestionDao().getQuestionIds("1").isEmpty());
    }

    /**
     * Papers are limited to the teacher's city and its districts. The type filter's 期中检测 entry
     * leaves only the mid-term paper and shows its name on the filter. Selecting question 1012 on
     * that paper raises the basket count to one and stores the question in the database.
     */
    @Test
    public void filtersPapersShowsOneAndPicksItsQuestion() {
        UnitTestListActivity papers = (UnitTestListActivity) openBook(logIn(), "阶段检测");
        // the teacher's city (杭州市) with its districts; the paper of 鄞州区 stays out
        waitFor("the papers", () -> texts(papers).contains("2024学年七年级上期中检测（杭州市）"));
        assertTrue(texts(papers).contains("七年级上册第一单元测试卷（西湖区）"));
        assertFalse(texts(papers).toString().contains("鄞州区"));
        papers.findViewById(R.id.screen_type_btn).performClick();
        click(popupWith(papers, "期中检测"), "期中检测");
        waitFor("the filtered list", () -> !texts(papers).contains("七年级上册第一单元测试卷（西湖区）"));
        assertEquals("期中检测", ((TextView) papers.findViewById(R.id.screen_type_tv)).getText().toString());
        click(papers.getWindow().getDecorView(), "2024学年七年级上期中检测（杭州市）");
        ShowPaperQuestionActivity paper = next(papers, ShowPaperQuestionActivity.class);
        WebView page = pageLoaded(paper, R.id.paper_webview, "initQuestionsForAndroid");
        assertTrue(lastJs(page).contains("化简：3(a-2b)-2(a-3b)"));
        // isSetting=1 adds a question and isSetting=0 removes it, as the basket test shows.
        callPage(page, "app://onSelectQuestion?isSetting=1&questionID=1012&Index=5");
        // idle(1000) lets the pick settle before the count and the database are read.
        idle(1000);
        assertEquals("已选题目(1)", ((TextView) paper.findViewById(R.id.check_select_btn)).getText().toString());
        assertEquals("[1012]", new SelectedQuestionDao().getQuestionIds("1").toString());
    }

    /**
     * A group created from the title button's popup is stored as teacher 1's. The basket's
     * save-to-group popup adds both picked questions to it. A long press offers 共享题组; sharing
     * marks the row 已共享 and lists it beside the group that was already shared. Long-pressing it in
     * the shared list and pressing the same button unshares it: share becomes 0 and the row goes.
     * Back in my groups the button reads 共享题组 again, and deleting with confirmation removes the
     * record.
     */
    @Test
    public void questionGroupIsCreatedFilledSharedUnsharedAndDeleted() {
        MainActivity main = logIn();
        NewQuestionGroupActivity groups = (NewQuestionGroupActivity) openBook(main, "我的题组");
        waitFor("my groups", () -> texts(groups).contains("整式化简练习"));
        groups.findViewById(R.id.common_other_btn).performClick();
        ((EditText) popup(groups).findViewById(R.id.group_name_ed)).setText("期中复习");
        popup(groups).findViewById(R.id.ll_append_ok).performClick();
        waitFor("the new group", () -> texts(groups).contains("期中复习"));
        JSONObject stored = server.store.first("questionGroups", g -> "期中复习".equals(g.getString("questionGroupName")));
        assertEquals(1, stored.getIntValue("teacherID"));

        // the app edits a group by adding the basket's questions to it (it has no renaming)
        pickAdditionQuestions(main).findViewById(R.id.check_select_btn).performClick();
        CheckSelectedActivity basket = next(main, CheckSelectedActivity.class);
        basket.findViewById(R.id.save_group_btn).performClick();
        click(popupWith(basket, "期中复习"), "期中复习");
        // The save ends with an intent to MainActivity; delivering it lets main go on to open the
        // groups screen that next takes below.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, startedIntent(basket, MainActivity.class));
        assertEquals(2, stored.getJSONArray("questions").size());
        NewQuestionGroupActivity again = next(main, NewQuestionGroupActivity.class);
        waitFor("the filled group", () -> texts(again).contains("期中复习"));

        longPress(again, "期中复习");
        assertEquals("共享题组", ((TextView) popup(again).findViewById(R.id.share_item_btn)).getText().toString());
        popup(again).findViewById(R.id.share_item_btn).performClick();
        // The text right after the group's name in the list is its share state.
        waitFor("shared", () -> texts(again).get(texts(again).indexOf("期中复习") + 1).equals("已共享"));
        again.findViewById(R.id.share_group_btn).performClick();
        // The shared list is a fragment added under the tag ShareGroupFragment, found by that tag.
        View shared = again.getSupportFragmentManager().findFragmentByTag("ShareGroupFragment").getView();
        waitFor("the shared list", () -> texts(shared).contains("期中复习") && texts(shared).contains("有理数易错题"));

        longPress(shared, "期中复习");
        // popup(again) is the application's latest popup, here the one opened by the long press in
        // the shared list.
        popup(again).findViewById(R.id.share_item_btn).performClick();
        waitFor("unshared", () -> stored.getIntValue("share") == 0 && !texts(shared).contains("期中复习"));

        again.findViewById(R.id.my_group_btn).performClick();
        longPress(again, "期中复习");
        assertEquals("共享题组", ((TextView) popup(again).findViewById(R.id.share_item_btn)).getText().toString());
        popup(again).findViewById(R.id.del_item_btn).performClick();
        popup(again).findViewById(R.id.me_delete_ok).performClick();
        waitFor("deleted", () -> !texts(again).contains("期中复习"));
        // byId returns null once no record with that questionGroupID remains.
        assertNull(server.store.byId("questionGroups", "questionGroupID", stored.getIntValue("questionGroupID")));
    }

    /**
     * Group 1 is marked unshared straight in the store; pulling the shared list down then drops it
     * with no action in the app.
     */
    @Test
    public void refreshingTheSharedGroupsDropsOnesNoLongerShared() {
        NewQuestionGroupActivity groups = (NewQuestionGroupActivity) openBook(logIn(), "我的题组");
        groups.findViewById(R.id.share_group_btn).performClick();
        View shared = groups.getSupportFragmentManager().findFragmentByTag("ShareGroupFragment").getView();
        waitFor("the shared list", () -> texts(shared).contains("有理数易错题"));
        // the teacher's only shared group is unshared on another phone
        server.store.first("questionGroups", g -> g.getIntValue("questionGroupID") == 1).put("share", 0);
        MeTest.pullDown(shared.findViewById(R.id.my_group_list));
        waitFor("the emptied list", () -> !texts(shared).contains("有理数易错题"));
    }

    /**
     * A QR picture of VT-QR-10102 reaches the scanner through a system property. The scanner
     * finishes with a result, which is handed to main as if it had returned. Main then opens the
     * section's question list, with the book and section names and four questions in its data
     * bundle. When the page finishes, the app calls onSelectAllQuestions, and the page's
     * onSelectAll reply puts all four into the publish count.
     */
    @Test
    public void qrPictureOfAQuestionListOpensItsQuestions() throws Exception {
        MainActivity main = logIn();
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // the scanner stand-in reads the picture named by this setting instead of the camera
        System.setProperty(CaptureActivity.PROPERTY_IMAGE_PATH, qrPicture("VT-QR-10102"));
        CaptureActivity scanner = (CaptureActivity) openBook(main, "扫码布置");
        // The property is cleared once the scanner has been created, so no later scan reads this
        // picture.
        System.clearProperty(CaptureActivity.PROPERTY_IMAGE_PATH);
        assertTrue(scanner.isFinishing());
        // receiveResult gives main's onActivityResult the scanner's result code and intent,
        // matched to the intent that started the scanner.
        shadowOf(main).receiveResult(scanner.getIntent(), shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        ShowQuestionsFromQRCodeActivity questions = waitForStarted(main, ShowQuestionsFromQRCodeActivity.class);
        assertTrue(texts(questions).containsAll(Arrays.asList("七年级数学上册同步练习", "1.1 正数和负数")));
        // the section's four questions, handed to the page, which selects them all
        String list = questions.getIntent().getBundleExtra("data").getString("questionList");
        for (String id : new String[]{"1101", "1102", "1103", "1104"}) assertTrue(list.contains("\"questionID\":" + id));
        WebView page = questions.findViewById(R.id.select_exercises_webview);
        shadowOf(page).getWebViewClient().onPageFinished(page, "file:///android_asset/question_list.html");
        assertEquals("javascript:onSelectAllQuestions()", lastJs(page));
        callPage(page, "app://onSelectAll");
        assertEquals("布置习题(4)", ((TextView) questions.findViewById(R.id.check_select_btn)).getText().toString());
    }

    /**
     * Class 1's entry on the wrong book's home page opens its students, and a student's
     * uncorrected page lists newest first. Marking the worked question right sets wrong-book entry
     * 7's status to 1. Once the result intent is delivered, that question shows on the revised
     * page while the older one stays out. The title button's popup then reminds the class, storing
     * one message of type 28 per student.
     */
    @Test
    public void classWrongBookStudentCorrectedAndClassReminded() {
        MainActivity main = logIn();
        ShowQuestionGroupActivity book = (ShowQuestionGroupActivity) openBook(main, "错题本");
        WebView home = pageLoaded(book, R.id.select_exercises_webview, "initQuestionsForAndroid");
        assertTrue(lastJs(home).contains("\"className\":\"1班\""));
        callPage(home, "app://onOpenClass?ClassID=1&index=0");
        ClassWrongBookActivity wrongBook = next(book, ClassWrongBookActivity.class);
        waitFor("the students", () -> texts(wrongBook).containsAll(Arrays.asList("陈一鸣", "林晓雨", "赵子涵", "孙浩然", "周欣怡")));
        assertTrue(texts(wrongBook).contains("1班错题本"));

        click(wrongBook, "赵子涵");
        StudentWrongBookActivity student = next(wrongBook, StudentWrongBookActivity.class);
        WebView uncorrected = pageLoaded(student, R.id.uncorrected_webview, "initQuestionsForAndroid");
        // newest first: 1.2's worked question (its revision waits), then 1.1's choice question
        assertTrue(lastJs(uncorrected).indexOf("(-8)+(+12)") < lastJs(uncorrected).indexOf("向西走5米"));
        callPage(uncorrected, "app://onLookQuestions?index=0");
        CommonWebViewActivity detail = next(student, CommonWebViewActivity.class);
        callPage(detail.findViewById(R.id.answer_webview), "app://onCorrect?index=0");
        CorrectingActivity correcting = next(detail, CorrectingActivity.class);
        assertTrue(texts(correcting).contains("赵子涵的答案"));
        correcting.findViewById(R.id.check_right_btn).performClick();
        Intent corrected = startedIntent(correcting, StudentWrongBookActivity.class);
        // The status is checked before the intent is delivered, so the mark itself updated the
        // server.
        assertEquals(1, server.store.byId("wrongbook", "errorAnswerID", 7).getIntValue("status"));
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(student, corrected);
        // revised_ll switches to the second page, which gets its own initQuestionsForAndroid call.
        student.findViewById(R.id.revised_ll).performClick();
        WebView revised = pageLoaded(student, R.id.revised_webview, "initQuestionsForAndroid");
        assertTrue(lastJs(revised).contains("(-8)+(+12)") && !lastJs(revised).contains("向西走5米"));

        wrongBook.findViewById(R.id.common_other_btn).performClick();
        popup(wrongBook).findViewById(R.id.me_delete_student_ok).performClick();
        waitFor("the reminder", () -> "催促订正成功".equals(ShadowToast.getTextOfLatestToast()));
        // each of the five still has a question to revise (赵子涵 1.1's)
        assertEquals(5, server.store.find("studentMessages", m -> m.getIntValue("messageType") == 28).size());
    }

    /**
     * The section's video list shows only its own videos. The player points at the server's video
     * file and is playing once a title is tapped.
     */
    @Test
    public void knowledgeVideoOpens() {
        ShowStructureActivity videos = (ShowStructureActivity) openBook(logIn(), "知识点微课");
        click(videos, "第一章 有理数");
        click(videos, "正数和负数");
        PlayVKeiActivity player = next(videos, PlayVKeiActivity.class);
        waitFor("the videos", () -> texts(player).containsAll(Arrays.asList("正数和负数的概念", "具有相反意义的量")));
        assertFalse(texts(player).contains("有理数的加法法则"));
        VideoView video = player.findViewById(R.id.videoView);
        assertEquals(server.getBaseUrl() + "/files/video/knowledge.mp4", shadowOf(video).getVideoPath());
        click(player, "具有相反意义的量");
        assertTrue(video.isPlaying());
    }

    // ---- rules, branches and error paths ----

    /** The home banner shows the unread banner messages; a tap marks one read and opens its page. A push is previewed. */
    @Test
    public void homeBannerOpensItsMessageAndAPushIsPreviewed() {
        MainActivity main = logIn();
        View tab = main.getFragments()[0].getView();
        waitFor("the banner", () -> texts(tab).containsAll(Arrays.asList("1班有错题等待订正", "错题本怎么用")));
        // A message outside the banner's rule must not be shown.
        assertFalse(texts(tab).contains("期中复习资料已上线"));
        click(tab, "1班有错题等待订正");
        assertTrue(texts(next(main, ClassWrongBookActivity.class)).contains("1班错题本"));
        waitFor("read", () -> server.store.byId("messages", "messageID", 2).getBooleanValue("isRead"));

        // insert gives the message an ID under messageID; isShow is added to the returned record
        // before it is turned into JSON for the broadcast.
        JSONObject push = server.store.insert("messages", "messageID", new JSONObject().fluentPut("teacherID", 1).fluentPut("messageType", 21)
                .fluentPut("title", "系统消息").fluentPut("content", "教辅已更新答案解析").fluentPut("isRead", false)).fluentPut("isShow", true);
        main.sendBroadcast(new Intent("com.valteza.teacher.PUSH_MESSAGE").putExtra("message", push.toJSONString()));
        // popupWith waits for a showing popup with the message's content; its bottom button opens
        // the system message screen.
        popupWith(main, "教辅已更新答案解析").findViewById(R.id.bottom_btn).performClick();
        next(main, ShowSystemMsgActivity.class);
        waitFor("read", () -> push.getBooleanValue("isRead"));
    }

    /** Revisions waiting are scored student after student: a right one is revised, a half-right one is handed back. */
    @Test
    public void pendingRevisionsAreScoredOneAfterAnother() {
        ShowQuestionGroupActivity book = (ShowQuestionGroupActivity) openBook(logIn(), "错题本");
        WebView home = pageLoaded(book, R.id.select_exercises_webview, "initQuestionsForAndroid");
        callPage(home, "app://onCorrect");
        PendingCorrectionActivity pending = next(book, PendingCorrectionActivity.class);
        assertTrue(texts(pending).contains("待批改错题(共2题)"));
        pageLoaded(pending, R.id.answer_webview, "getStudentQuestionDetail");
        click(pending, "林晓雨");
        CorrectingActivity correcting = next(pending, CorrectingActivity.class);
        assertTrue(texts(correcting).contains("林晓雨的答案"));
        correcting.findViewById(R.id.check_right_btn).performClick();
        waitFor("the next student", () -> texts(correcting).contains("周欣怡的答案"));
        correcting.findViewById(R.id.check_half_btn).performClick();
        popup(correcting).findViewById(R.id.correct_rate_30).performClick();
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(pending, startedIntent(correcting, PendingCorrectionActivity.class));
        idle(100);
        assertTrue(texts(pending).contains("该题已批改完成"));
        JSONObject right = server.store.byId("wrongbook", "errorAnswerID", 2), half = server.store.byId("wrongbook", "errorAnswerID", 3);
        assertEquals(1, right.getIntValue("status"));
        assertEquals(0, half.getIntValue("status"));
        assertEquals("", half.getString("revision"));
    }

    /** Picking a question twice keeps one; unpicking drops it from memory and the database; publishing needs a class or group and reaches only the chosen group. */
    @Test
    public void basketKeepsOneOfEachAndPublishesToTheChosenGroupOnly() throws InterruptedException {
        MainActivity main = logIn();
        SelectExercisesActivity exercises = pickAdditionQuestions(main);
        WebView page = exercises.findViewById(R.id.select_exercises_webview);
        callPage(page, "app://onSelectQuestion?isSetting=1&questionID=1105&Index=0");
        callPage(page, "app://onSelectQuestion?isSetting=0&questionID=1106&Index=1");
        idle(1000);
        assertEquals("已选题目(1)", ((TextView) exercises.findViewById(R.id.check_select_btn)).getText().toString());
        assertEquals("[1105]", new SelectedQuestionDao().getQuestionIds("1").toString());

        exercises.findViewById(R.id.check_select_btn).performClick();
        CheckSelectedActivity basket = next(exercises, CheckSelectedActivity.class);
        basket.findViewById(R.id.check_select_btn).performClick();
        ListView classes = popup(basket).findViewById(R.id.class_list);
        waitFor("the class ticked", () -> classes.getChildCount() == 1 && ticked(classes.getChildAt(0)));
        // The class starts ticked, so this tap turns the whole class off.
        classes.getChildAt(0).findViewById(R.id.class_all_btn).performClick();
        popup(basket).findViewById(R.id.deploy_okey_btn).performClick();
        assertEquals("请选择班级或分组", ShadowToast.getTextOfLatestToast());
        Thread.sleep(600); // taps within half a second count as one (a double tap)
        classes.getChildAt(0).findViewById(R.id.class_b_btn).performClick();
        popup(basket).findViewById(R.id.deploy_okey_btn).performClick();
        startedIntent(basket, MainActivity.class);
        JSONObject homework = server.store.byId("homeworks", "homeworkID", 4);
        assertEquals("[1]", homework.getString("groupIDs"));
        assertEquals("[103,104]", homework.getString("studentIDs"));
        assertNull(server.store.byId("homeworks", "homeworkID", 5));
    }

    /** A group needs a name of at most 12 characters (checked on the phone) that the teacher has not used (checked by the server); an empty group is not shared. */
    @Test
    public void groupNamesAreCheckedAndAnEmptyGroupIsNotShared() {
        server.store.byId("questionGroups", "questionGroupID", 2).put("questions", new JSONArray());
        NewQuestionGroupActivity groups = (NewQuestionGroupActivity) openBook(logIn(), "我的题组");
        waitFor("my groups", () -> texts(groups).contains("整式化简练习"));
        int stored = server.store.all("questionGroups").size();
        String[][] tries = {{"  ", "请输入题组名称"}, {"一二三四五六七八九十十一十二", "题组名称过长"}, {"整式化简练习", "题组名称已存在"}};
        for (String[] attempt : tries) {
            groups.findViewById(R.id.common_other_btn).performClick();
            ((EditText) popup(groups).findViewById(R.id.group_name_ed)).setText(attempt[0]);
            popup(groups).findViewById(R.id.ll_append_ok).performClick();
            waitFor(attempt[1], () -> attempt[1].equals(ShadowToast.getTextOfLatestToast()));
        }
        assertEquals(stored, server.store.all("questionGroups").size());

        longPress(groups, "整式化简练习");
        popup(groups).findViewById(R.id.share_item_btn).performClick();
        assertEquals("空题组不能共享", ShadowToast.getTextOfLatestToast());
    }

    /** A picture without a code and a code the server does not know are both told, and no question page opens. */
    @Test
    public void unreadableOrUnknownQrCodesAreTold() throws Exception {
        MainActivity main = logIn();
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        try {
            for (String code : new String[]{null, "VT-QR-99999"}) {
                System.setProperty(CaptureActivity.PROPERTY_IMAGE_PATH, qrPicture(code));
                CaptureActivity scanner = (CaptureActivity) openBook(main, "扫码布置");
                shadowOf(main).receiveResult(scanner.getIntent(), shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
                String told = code == null ? "解析二维码失败" : "无效的二维码";
                waitFor(told, () -> told.equals(ShadowToast.getTextOfLatestToast()));
            }
        } finally {
            System.clearProperty(CaptureActivity.PROPERTY_IMAGE_PATH);
        }
        idle(1000);
        for (Intent started; (started = shadowOf(main).getNextStartedActivity()) != null; ) {
            assertNotEquals(ShowQuestionsFromQRCodeActivity.class.getName(), started.getComponent().getClassName());
        }
    }

    // ---- helpers ----

    /** A PNG file holding the QR code of the text (a blank picture for null). */
    private static String qrPicture(String text) throws Exception {
        // For null, a new 300 by 300 matrix has every bit clear, so the picture is plain white;
        // otherwise ZXing encodes the text at that size.
        BitMatrix matrix = text == null ? new BitMatrix(300) : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 300; x++) {
            // Set bits become black pixels and clear bits white, with x as the column and y as the
            // row.
            for (int y = 0; y < 300; y++) image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xffffff);
        }
        File file = File.createTempFile("scan", ".png");
        // The file is removed when the JVM exits; its path is what the scanner reads.
        file.deleteOnExit();
        ImageIO.write(image, "png", file);
        return file.getPath();
    }

    /** From the deploy tab: the math book, unit 1, section 1.2; picks its worked question, then its choice question. */
    private static SelectExercisesActivity pickAdditionQuestions(MainActivity main) {
        ShowStructureActivity structure = (ShowStructureActivity) openBook(main, "七年级数学上册同步练习");
        click(structure, "第一单元 有理数");
        click(structure, "1.2 有理数的加法");
        SelectExercisesActivity exercises = next(structure, SelectExercisesActivity.class);
        WebView page = pageLoaded(exercises, R.id.select_exercises_webview, "initQuestionsForAndroid");
        callPage(page, "app://onSelectQuestion?isSetting=1&questionID=1106&Index=1");
        callPage(page, "app://onSelectQuestion?isSetting=1&questionID=1105&Index=0");
        idle(1000);
        return exercises;
    }

    private static void longPress(Activity activity, String text) {
        longPress(activity.getWindow().getDecorView(), text);
    }

    /** Long-presses the list row showing the text. */
    private static void longPress(View root, String text) {
        waitFor(text, () -> find(root, text) != null);
        View view = find(root, text);
        while (!(view.getParent() instanceof AdapterView)) view = (View) view.getParent();
        AdapterView<?> list = (AdapterView<?>) view.getParent();
        int position = list.getPositionForView(view);
        // The long-click listener is called directly with the row, its position and its id,
        // without a touch gesture.
        list.getOnItemLongClickListener().onItemLongClick(list, view, position, list.getItemIdAtPosition(position));
        // Idling the main looper lets the popup that the listener opens show before callers read
        // it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the activity of that type (any, for null) that was started last, passing over others started meanwhile (guides). */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent found = null;
        for (Intent intent; (intent = shadowOf(from).getNextStartedActivity()) != null; ) {
            // With type null any screen but a guide matches, and guides are recognised by a class
            // name ending in GuideActivity.
            if (type == null ? !intent.getComponent().getClassName().endsWith("GuideActivity")
                    : intent.getComponent().getClassName().equals(type.getName())) found = intent;
        }
        if (found == null) fail(from.getClass().getSimpleName() + " started no " + type);
        try {
            // The intent's class is loaded by name and launched with that intent.
            return (T) launch(Class.forName(found.getComponent().getClassName()).asSubclass(Activity.class), found);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the book of that name from the deploy tab's cover flow (common or own books). */
    private static Activity openBook(MainActivity main, String name) {
        // The deploy tab is main's fragment 0.
        View tab = main.getFragments()[0].getView();
        FancyCoverFlow covers = tab.findViewById(R.id.assits_list);
        waitFor("the books", () -> covers.getAdapter() != null && covers.getAdapter().getCount() > 0);
        // left_ll and right_ll switch the cover flow between its two lists, tried in that order,
        // and each list is searched by book name.
        for (int side : new int[]{R.id.left_ll, R.id.right_ll}) {
            tab.findViewById(side).performClick();
            for (int i = 0; i < covers.getAdapter().getCount(); i++) {
                if (name.equals(((TeachingAssistEntity) covers.getAdapter().getItem(i)).getTeachingAssistName())) {
                    covers.setSelection(i);
                    // The adapter builds a fresh view for the item, and the click goes through the
                    // cover flow's item listener with both position and id set to i.
                    covers.performItemClick(covers.getAdapter().getView(i, null, covers), i, i);
                    // null accepts whatever screen the book opens, passing over guides.
                    return next(main, null);
                }
            }
        }
        throw new AssertionError("no book " + name);
    }

    /**
     * The search is depth-first with children in order. The first TextView whose text matches
     * exactly wins, so a text shown twice resolves to the one earlier in the tree.
     */
    protected static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Clicks the shown text (or the row holding it), waiting for it to appear. */
    private static void click(Activity activity, String text) {
        click(activity.getWindow().getDecorView(), text);
    }

    /**
     * The climb is the same as in the check tests, but no idle follows, so callers wait for the
     * results themselves.
     */
    private static void click(View root, String text) {
        waitFor(text, () -> find(root, text) != null);
        View view = find(root, text);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        if (!view.hasOnClickListeners() && view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
    }

    private static boolean ticked(View classRow) {
        ImageView all = classRow.findViewById(R.id.class_all_ico);
        // A row counts as ticked when its whole-class icon was created from class_is_checked.
        return shadowOf(all.getDrawable()).getCreatedFromResId() == R.drawable.class_is_checked;
    }

    /** Waits until the activity has started one of that type and gives its intent. */
    private static Intent startedIntent(Activity from, Class<? extends Activity> type) {
        // seen lives across polls, because getNextStartedActivity takes intents out of the queue;
        // an intent read in an earlier poll would otherwise be lost.
        List<Intent> seen = new ArrayList<>();
        waitFor(type.getSimpleName(), () -> {
            idle(50);
            for (Intent intent; (intent = shadowOf(from).getNextStartedActivity()) != null; ) seen.add(intent);
            return seen.stream().anyMatch(i -> i.getComponent().getClassName().equals(type.getName()));
        });
        // reduce keeps the last matching intent.
        return seen.stream().filter(i -> i.getComponent().getClassName().equals(type.getName())).reduce((a, b) -> b).get();
    }

    /** Waits until the activity has started one of that type, then opens it (as the system would). */
    private static <T extends Activity> T waitForStarted(Activity from, Class<T> type) {
        return launch(type, startedIntent(from, type));
    }

    /** The latest popup, once it shows the text. */
    private static View popupWith(Activity activity, String text) {
        waitFor(text, () -> {
            PopupWindow latest = shadowOf(activity.getApplication()).getLatestPopupWindow();
            // isShowing rules out a popup that is still the latest recorded but has been
            // dismissed.
            return latest != null && latest.isShowing() && find(latest.getContentView(), text) != null;
        });
        return popup(activity);
    }

    private static View popup(Activity activity) {
        return shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Finishes loading the screen's page and waits until the app has handed it data with that call. */
    private static WebView pageLoaded(Activity activity, int id, String call) {
        WebView page = activity.findViewById(id);
        // onPageFinished is called with the URL the screen loaded; the app answers with a
        // javascript: call whose text must contain call.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        waitFor(call, () -> lastJs(page).contains(call));
        return page;
    }

    private static String lastJs(WebView page) {
        String url = shadowOf(page).getLastLoadedUrl();
        // Before anything loads the URL is null; the empty string lets contains and indexOf checks
        // simply fail.
        return url == null ? "" : url;
    }

    /** The page calling the app, as common.js does. */
    private static void callPage(WebView page, String url) {
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
        // Running the main looper's queued work lets the call's effects show before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
