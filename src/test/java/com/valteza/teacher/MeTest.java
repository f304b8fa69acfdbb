/*
 * Robolectric tests that drive the teacher app's me tab and the screens it opens, then check both
 * what the screens show and the rows left in `server.store`. Every test first calls `meTab`, which
 * syncs the base data and logs in before any clicks are made. The static helpers find views by
 * their text and click them, and they read the latest popup or dialog. They also read the next
 * started intent, passing it back to a running activity when needed, and imitate a pull-to-refresh
 * gesture. The main looper is idled before views are read so that posted list updates and popups
 * exist.
 */
package com.valteza.teacher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valteza.teacher.util.AppPreferences;
import com.valteza.teacher.message.WeeklyBriefingActivity;
import com.valteza.teacher.modules.account.activity.InviteStudentActivity;
import com.valteza.teacher.modules.account.activity.ShowFunctionActivity;
import com.valteza.teacher.modules.account.activity.UserInitTwoActivity;
import com.valteza.teacher.modules.me.activity.ClassManagerActivity;
import com.valteza.teacher.modules.me.activity.NewClassManagerActivity;
import com.valteza.teacher.modules.me.activity.PersonInformationActivity;
import com.valteza.teacher.modules.me.activity.StudentManagerActivity;
import com.valteza.teacher.modules.me.activity.UserInfoActivity;
import com.valteza.teacher.utils.WheelView.WheelView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import server.AccountHandlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J23-J26: the me tab. */
@Config(qualifiers = "h2000dp")
public class MeTest extends AppTestCase {

    /**
     * Checks the me page against the seeded teacher, class and school. It then marks the school
     * paid on the server and refreshes, to see the VIP icon change.
     */
    @Test
    public void mePageShowsTeacherClassesAndUnpaidVip() {
        MainActivity main = meTab();
        // Waits for the subject line before reading any texts, so the profile load has finished
        // and the other labels are filled in too.
        waitFor("the me page", () -> texts(main).contains("初中数学老师"));
        List<String> shown = texts(main);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("王晓敏", "杭州市西湖实验中学", "七年级1班", "(710001)", "5人", "暂未开通班级会员")));
        assertEquals(R.drawable.vip_non_ico, drawn(main.findViewById(R.id.isvip_ico)));

        // This changes only the server store; the page keeps the unpaid icon until it reloads,
        // which the swipe below triggers.
        AccountHandlers.setSchoolPaid(server.store, 1, true);
        // The page has no id here, so the code climbs from the icon to its enclosing
        // SwipeRefreshLayout. This assumes the icon sits inside one.
        View page = main.findViewById(R.id.isvip_ico);
        while (!(page instanceof SwipeRefreshLayout)) page = (View) page.getParent();
        swipeDown((SwipeRefreshLayout) page);
        waitFor("the paid school", () -> drawn(main.findViewById(R.id.isvip_ico)) == R.drawable.vip_is_ico);
    }

    /**
     * Covers the invite screen reached after setup, and the invitation card reached from a class's
     * student list.
     */
    @Test
    public void inviteStudents() {
        MainActivity main = meTab();
        // after the first setup the teacher is asked to invite students to the classes picked
        InviteStudentActivity invite = launch(InviteStudentActivity.class);
        waitFor("the classes", () -> texts(invite).contains("710001"));
        // Sharing is switched off: the row's invite button only shows the maintenance toast.
        row(root(invite), "710001").findViewById(R.id.invitation_btn).performClick();
        assertEquals("系统维护，暂不支持分享", ShadowToast.getTextOfLatestToast());
        invite.findViewById(R.id.complete_btn).performClick();
        // Completing without inviting anyone is refused with a prompt toast; the other button then
        // moves on to ShowFunctionActivity.
        assertEquals("请选邀请学生加入", ShadowToast.getTextOfLatestToast());
        invite.findViewById(R.id.common_other_btn).performClick();
        started(invite, ShowFunctionActivity.class);
        // No share was recorded on the server, matching the disabled share button.
        assertTrue(server.store.all("teacherShares").isEmpty());

        // the invitation card of a class, from its students
        tap(root(main), "七年级1班");
        // The intent copy from `started` is launched so that StudentManagerActivity receives the
        // class extras the me page put in it.
        StudentManagerActivity students = launch(StudentManagerActivity.class, started(main, StudentManagerActivity.class));
        waitFor("the students", () -> texts(students).contains("陈一鸣"));
        tap(root(students), "入班邀请函");
        Intent card = started(students, WeeklyBriefingActivity.class);
        // The card URL is read from the "Url" key of the "data" bundle extra and combines the
        // server's base URL with class code 710001 and class ID 1.
        assertEquals(server.getBaseUrl() + "/page/invite_card?classCode=710001&classID=1&type=1", card.getBundleExtra("data").getString("Url"));
    }

    /**
     * Joins a second class through the join screen, leaves it again, and checks that both the list
     * and the server agree after a reload.
     */
    @Test
    public void classesJoinedAndLeft() {
        MainActivity main = meTab();
        main.findViewById(R.id.me_class_manager).performClick();
        NewClassManagerActivity classes = (NewClassManagerActivity) follow(main);
        waitFor("the classes", () -> texts(classes).contains("七年级1班"));
        classes.findViewById(R.id.class_join_btn).performClick();
        UserInitTwoActivity join = (UserInitTwoActivity) follow(classes);
        // The school's classes load asynchronously, so the grade entry is awaited before it is
        // tapped.
        waitFor("the school's classes", () -> find(root(join), "七年级") != null);
        tap(root(join), "七年级");
        tap(root(join), "2班");
        join.findViewById(R.id.complete_btn).performClick();
        // The join screen hands its result back by starting the class list again, which is
        // delivered through onNewIntent.
        deliver(join, classes);
        waitFor("the joined class", () -> texts(classes).contains("七年级2班"));
        // The join is stored as a classTeachers row that links class 2 to teacher 1.
        assertNotNull(server.store.first("classTeachers", r -> r.getIntValue("classID") == 2 && r.getIntValue("teacherID") == 1));

        row(root(classes), "七年级2班").findViewById(R.id.exit_btn).performClick();
        // Leaving a class asks for confirmation in a common alert first.
        confirm();
        waitFor("the class left", () -> !texts(classes).contains("七年级2班"));
        assertTrue(server.store.find("classTeachers", r -> r.getIntValue("classID") == 2).isEmpty());
        // Reloads from the server so that the final check proves the removal was stored, not just
        // dropped from the local list.
        pullDown(classes.getListView());
        waitFor("the classes reloaded", () -> !classes.getListView().isRefreshing());
        assertEquals(Arrays.asList("七年级1班"), texts(classes).stream().filter(t -> t.startsWith("七年级")).collect(Collectors.toList()));
    }

    /** ClassManagerActivity, opened as MeFragment opens it (the me tab of MainActivity does not lead there). */
    @Test
    public void classCreatedRenamedDissolved() {
        // Needed only to log in; the class manager is launched directly rather than reached by a
        // click.
        meTab();
        ClassManagerActivity classes = launch(ClassManagerActivity.class);
        waitFor("the classes", () -> texts(classes).contains("杭州市西湖实验中学 1班"));
        classes.findViewById(R.id.common_other_btn).performClick();
        View add = popup();
        // The add popup is prefilled with the teacher's grade and subject, and the new class takes
        // that grade (gradeID 7 is checked below).
        assertTrue(texts(add).contains("七年级 数学"));
        ((EditText) add.findViewById(R.id.me_append_et)).setText("3班");
        add.findViewById(R.id.me_append_ok).performClick();
        waitFor("the new class", () -> texts(classes).contains("杭州市西湖实验中学 3班"));

        row(root(classes), "杭州市西湖实验中学 3班").findViewById(R.id.ll_rename).performClick();
        View rename = popup();
        ((EditText) rename.findViewById(R.id.me_append_et)).setText("实验班");
        rename.findViewById(R.id.me_append_ok).performClick();
        waitFor("the renamed class", () -> texts(classes).contains("杭州市西湖实验中学 实验班"));
        // The refresh confirms that the rename was stored on the server and not only shown in the
        // row.
        swipeDown((SwipeRefreshLayout) classes.findViewById(R.id.class_manager_refresh));
        waitFor("the classes reloaded", () -> !((SwipeRefreshLayout) classes.findViewById(R.id.class_manager_refresh)).isRefreshing());
        assertTrue(texts(classes).contains("杭州市西湖实验中学 实验班"));
        JSONObject made = server.store.first("classes", c -> "实验班".equals(c.getString("className")));
        assertEquals(7, made.getIntValue("gradeID"));

        row(root(classes), "杭州市西湖实验中学 实验班").findViewById(R.id.ll_dissolve).performClick();
        View dissolve = popup();
        ((EditText) dissolve.findViewById(R.id.login_pwd)).setText(TEACHER_PASSWORD);
        dissolve.findViewById(R.id.me_delete_ok).performClick();
        waitFor("the class dissolved", () -> !texts(classes).contains("杭州市西湖实验中学 实验班"));
        assertTrue(server.store.find("classes", c -> "实验班".equals(c.getString("className"))).isEmpty());
    }

    /**
     * Runs four student edits on one class, then relaunches the screen with the same intent to
     * check that each edit was stored.
     */
    @Test
    public void studentsAddedRenamedGroupedRemoved() {
        MainActivity main = meTab();
        tap(root(main), "七年级1班");
        Intent open = started(main, StudentManagerActivity.class);
        StudentManagerActivity students = launch(StudentManagerActivity.class, open);
        waitFor("the students", () -> texts(students).contains("吴俊杰"));
        // the applicant is taken in
        row(root(students), "吴俊杰").findViewById(R.id.accept_btn).performClick();
        // Only the applicant's row shows the accept label, so its disappearance means the
        // applicant became a member.
        waitFor("the student added", () -> !texts(students).contains("同意"));
        // renamed
        longPress(root(students), "陈一鸣");
        // The long-press menu's export_group_btn entry opens the name editor, a second popup.
        popup().findViewById(R.id.export_group_btn).performClick();
        View name = popup();
        ((EditText) name.findViewById(R.id.me_edit_information)).setText("陈一鸣同学");
        name.findViewById(R.id.me_name_edit_ok).performClick();
        waitFor("the student renamed", () -> texts(students).contains("陈一鸣同学"));
        // grouped
        row(root(students), "林晓雨").findViewById(R.id.c_group).performClick();
        waitFor("the student moved", () -> groupOf(students, "林晓雨") == R.drawable.group_c_ico);
        // removed
        longPress(root(students), "赵子涵");
        // Removal takes two popups: the menu's delete entry, then a confirmation popup.
        popup().findViewById(R.id.del_item_btn).performClick();
        popup().findViewById(R.id.me_delete_student_ok).performClick();
        waitFor("the student removed", () -> !texts(students).contains("赵子涵"));

        // A fresh activity reloads the class from the server instead of reusing the edited list.
        StudentManagerActivity reloaded = launch(StudentManagerActivity.class, open);
        waitFor("the students", () -> texts(reloaded).contains("陈一鸣同学"));
        // The total counts the accepted applicant and no longer counts the removed student.
        assertTrue(texts(reloaded).contains("共5人"));
        assertFalse(texts(reloaded).contains("赵子涵"));
        // The accepted applicant is placed in group A.
        assertEquals(R.drawable.group_a_ico, groupOf(reloaded, "吴俊杰"));
        assertEquals(R.drawable.group_c_ico, groupOf(reloaded, "林晓雨"));
    }

    @Test
    public void personalInformationEdited() {
        MainActivity main = meTab();
        main.findViewById(R.id.user_details_btn).performClick();
        UserInfoActivity info = (UserInfoActivity) follow(main);
        // no head photo is uploaded anywhere: the header shows the icon of the teacher's sex
        assertEquals(R.drawable.me_woman_small_ico, drawn(info.findViewById(R.id.header_ico)));
        // Renames the teacher and waits for the server to store it, before the subject and title
        // edits.
        saveName(info, "王晓敏", "王晓敏敏");

        tap(root(info), "初中-数学");
        View subject = popup();
        ((WheelView) subject.findViewById(R.id.me_city)).setCurrentIndex(2);
        ((WheelView) subject.findViewById(R.id.me_area)).setCurrentIndex(3);
        subject.findViewById(R.id.area_edit_ok).performClick();
        // The saved phraseID follows from the two wheel picks; the server row is checked rather
        // than the screen.
        waitFor("the subject saved", () -> teacher().getIntValue("phraseID") == 3);

        tap(root(info), "一级教师");
        View level = popup();
        ((WheelView) level.findViewById(R.id.chart_class_selected)).setCurrentIndex(3);
        level.findViewById(R.id.chart_ok_btn).performClick();
        // Wheel index 3 is stored as teacherGrade 4: the stored value is one higher than the
        // picked index.
        waitFor("the title saved", () -> teacher().getIntValue("teacherGrade") == 4);

        pullDown(info.getListView());
        waitFor("the profile reloaded", () -> !info.getListView().isRefreshing());
        info.findViewById(R.id.common_back_btn).performClick();
        // Going back hands the main activity a new intent, and the me page then shows the changed
        // subject.
        deliver(info, main);
        waitFor("the me page", () -> texts(main).contains("高中物理老师"));
    }

    /** The older profile form, opened as MeFragment opens it: saves the whole profile at once. */
    @Test
    public void personInformationSaved() {
        meTab();
        // Builds the intent as MeFragment does, with "From" set to "MeFragment" inside the "data"
        // bundle extra.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PersonInformationActivity.class);
        Bundle data = new Bundle();
        data.putString("From", "MeFragment");
        open.putExtra("data", data);
        PersonInformationActivity person = launch(PersonInformationActivity.class, open);
        person.findViewById(R.id.person_information_name).performClick();
        View name = popup();
        ((EditText) name.findViewById(R.id.me_edit_information)).setText("王老师");
        name.findViewById(R.id.me_name_edit_ok).performClick();
        person.findViewById(R.id.person_information_course).performClick();
        View course = popup();
        ((WheelView) course.findViewById(R.id.me_grade)).setCurrentIndex(1);
        ((WheelView) course.findViewById(R.id.me_subject)).setCurrentIndex(2);
        course.findViewById(R.id.me_subject_edit_ok).performClick();
        person.findViewById(R.id.common_other_btn).performClick();
        // A successful save starts MainActivity with the registration-success action.
        assertEquals("com.valteza.teacher.USER_REGIST_SUCCESS", started(person, MainActivity.class).getAction());
        JSONObject saved = teacher();
        assertEquals("王老师", saved.getString("userName"));
        assertEquals(8, saved.getIntValue("gradeID"));
        assertEquals(3, saved.getIntValue("subjectID"));
        // The birthday was not edited; the whole-profile save keeps the stored value.
        assertEquals(19850612, saved.getIntValue("birthday"));

        // Reopening with the same intent shows the saved name and the course label built from the
        // new grade and subject.
        PersonInformationActivity again = launch(PersonInformationActivity.class, open);
        assertTrue(texts(again).containsAll(Arrays.asList("王老师", "初中 八年级 英语")));
    }

    /**
     * Checks that add and dissolve reject bad input, some locally and some by the server, and that
     * nothing changes either way.
     */
    @Test
    public void classNameAndPasswordAreChecked() {
        meTab();
        ClassManagerActivity classes = launch(ClassManagerActivity.class);
        waitFor("the classes", () -> texts(classes).contains("杭州市西湖实验中学 1班"));
        classes.findViewById(R.id.common_other_btn).performClick();
        View add = popup();
        // An empty name is rejected locally with a toast before any request is sent.
        add.findViewById(R.id.me_append_ok).performClick();
        assertEquals("班级名称不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.me_append_et)).setText("1班");
        add.findViewById(R.id.me_append_ok).performClick();
        // A name the teacher already has is refused by the server, and the store still holds only
        // its two classes.
        waitFor("the server's answer", () -> "您已在该班级".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, server.store.all("classes").size());

        row(root(classes), "杭州市西湖实验中学 1班").findViewById(R.id.ll_dissolve).performClick();
        View dissolve = popup();
        // An empty password is rejected locally; a wrong one is refused by the server.
        dissolve.findViewById(R.id.me_delete_ok).performClick();
        assertEquals("请输入登录密码", ShadowToast.getTextOfLatestToast());
        ((EditText) dissolve.findViewById(R.id.login_pwd)).setText("000000");
        dissolve.findViewById(R.id.me_delete_ok).performClick();
        waitFor("the server's answer", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // Idles so that any list update posted after the refusal has run before the class is
        // checked to still be there.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(classes).contains("杭州市西湖实验中学 1班"));
        assertNotNull(server.store.byId("classes", "classID", 1));
    }

    @Test
    public void applicantRefusedAndClassVipUnpaid() {
        MainActivity main = meTab();
        tap(root(main), "七年级1班");
        StudentManagerActivity students = launch(StudentManagerActivity.class, started(main, StudentManagerActivity.class));
        waitFor("the students", () -> texts(students).contains("吴俊杰"));
        // Refusing an applicant takes a reason typed in a popup.
        row(root(students), "吴俊杰").findViewById(R.id.refuse_btn).performClick();
        View refuse = popup();
        ((EditText) refuse.findViewById(R.id.refuse_join_msg)).setText("不是本班学生");
        refuse.findViewById(R.id.refuse_ok).performClick();
        waitFor("the applicant refused", () -> !texts(students).contains("吴俊杰"));
        // The refused applicant (studentID 106) keeps its row with status 2 and the typed reason.
        JSONObject refused = server.store.first("students", st -> st.getIntValue("studentID") == 106);
        assertEquals(2, refused.getIntValue("status"));
        assertEquals("不是本班学生", refused.getString("reason"));

        // The top-right button opens the class VIP view, which shows an unpaid class with none of
        // its 5 students as members.
        students.findViewById(R.id.top_right_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> vip = texts(students.findViewById(R.id.vip_manager_view));
        assertTrue(vip.toString(), vip.containsAll(Arrays.asList("非会员", "0/5人")));
    }

    @Test
    public void profileEditsAreCheckedAndRefusedOnesUndone() {
        MainActivity main = meTab();
        main.findViewById(R.id.user_details_btn).performClick();
        UserInfoActivity info = (UserInfoActivity) follow(main);
        tap(root(info), "王晓敏");
        View name = popup();
        ((EditText) name.findViewById(R.id.me_edit_information)).setText("  ");
        name.findViewById(R.id.me_name_edit_ok).performClick();
        assertEquals("请输入您的姓名", ShadowToast.getTextOfLatestToast());

        tap(root(info), "wangxm@example.com");
        View email = popup();
        ((EditText) email.findViewById(R.id.email_edit)).setText("wangxm");
        email.findViewById(R.id.email_edit_ok).performClick();
        assertEquals("邮箱地址不合法", ShadowToast.getTextOfLatestToast());

        // the account logged in elsewhere: the server refuses the save and the row is put back
        teacher().put("token", "elsewhere");
        tap(root(info), "王晓敏");
        ((EditText) popup().findViewById(R.id.me_edit_information)).setText("王敏");
        popup().findViewById(R.id.me_name_edit_ok).performClick();
        waitFor("the server's answer", () -> "登录已失效,请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        // Idles so that the row is put back before the name is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(info).contains("王晓敏"));
        assertFalse(texts(info).contains("王敏"));
    }

    /** The launcher syncs the base data (schools, subjects ...), then the teacher logs in and opens the me tab. */
    static MainActivity meTab() {
        // The launcher must finish its base-data sync before logging in, so the saved-config flag
        // is awaited.
        LoadingActivity loading = launch(LoadingActivity.class);
        waitFor("the base data", () -> AppPreferences.getInstance().isConfigDataSaved());
        // Drops the intents the launcher started, so they do not mix with those that later tests
        // read.
        shadowOf(loading).clearNextStartedActivities();
        MainActivity main = AccountTest.settled(logIn());
        // The main activity opens on another tab; this button switches to the me tab.
        main.findViewById(R.id.me_btn).performClick();
        return main;
    }

    /** Renames the teacher on the personal information screen and waits until the server stores it. */
    static void saveName(Activity info, String shown, String typed) {
        tap(root(info), shown);
        View name = popup();
        ((EditText) name.findViewById(R.id.me_edit_information)).setText(typed);
        name.findViewById(R.id.me_name_edit_ok).performClick();
        // Waits on the server row, not the screen, so callers continue only after the save was
        // stored.
        waitFor("the name saved", () -> typed.equals(teacher().getString("userName")));
    }

    static JSONObject teacher() {
        // Teacher 1 is the logged-in teacher that the other checks in these tests also use.
        return server.store.byId("teachers", "teacherID", 1);
    }

    /** Taps the text as a finger does: its nearest clickable holder, or the list row holding it. */
    static void tap(View root, String text) {
        // Idles first so that lists and popups from the previous step are laid out and can be
        // found.
        shadowOf(Looper.getMainLooper()).idle();
        View v = find(root, text);
        assertNotNull("no " + text + " in " + texts(root), v);
        // Climbs from the text view toward the root. The first holder with a click listener gets
        // the click. Failing that, when the climb reaches a list row, the list performs an item
        // click on that row. Because a holder's own listener is checked first, a button inside a
        // row handles the click itself.
        while (true) {
            if (v.hasOnClickListeners()) {
                v.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                // Maps the row view to its adapter position, which supplies the position and item
                // id the item listeners expect.
                int pos = list.getPositionForView(v);
                list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            v = (View) v.getParent();
        }
    }

    /** The list row that shows this text. */
    static View row(View root, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        View v = find(root, text);
        assertNotNull("no " + text + " in " + texts(root), v);
        while (!(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
        return v;
    }

    /** Long-presses the list row that shows this text. */
    static void longPress(View root, String text) {
        View r = row(root, text);
        AdapterView<?> list = (AdapterView<?>) r.getParent();
        int pos = list.getPositionForView(r);
        // Calls the list's long-click listener directly rather than sending touch events, so the
        // list must have one set.
        list.getOnItemLongClickListener().onItemLongClick(list, r, pos, list.getItemIdAtPosition(pos));
    }

    /** The icon (R.drawable) of the group whose list shows this student. */
    static int groupOf(StudentManagerActivity screen, String name) {
        // The refreshable view is the inner list that holds one item per group.
        View list = ((PullToRefreshListView) screen.findViewById(R.id.student_list)).getRefreshableView();
        View v = row(root(screen), name);
        while (v.getParent() != list) v = (View) v.getParent();
        return drawn(v.findViewById(R.id.group_ico));
    }

    static int drawn(View image) {
        // Returns the resource id the drawable was created from, so it can be compared with
        // R.drawable constants.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    /** Confirms the alert (DialogUtils.showCommonAlert) shown last. */
    static void confirm() {
        // Clicks ok_btn of the most recently shown dialog; it assumes that dialog is a common
        // alert.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
    }

    /** The content of the popup window shown last. */
    static View popup() {
        // Idles first so that the popup opened by the preceding click has been shown. Repeated
        // calls return the same window until another one appears.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    static View root(Activity a) {
        // The decor view holds the whole window, so text searches from it also reach the title
        // bar.
        return a.getWindow().getDecorView();
    }

    /** The next activity that from starts, passing over the page guides it opens on the way. */
    static Intent started(Activity from, Class<? extends Activity> type) {
        // A one-element array holds the result because the lambda can only capture an effectively
        // final variable.
        Intent[] next = new Intent[1];
        waitFor(type.getSimpleName() + " started", () -> {
            next[0] = shadowOf(from).getNextStartedActivity();
            // Skips the page-guide intents that can be started on the way, so the first other
            // intent is the one returned.
            while (next[0] != null && next[0].getComponent().getClassName().equals(ShowGuideActivity.class.getName())) {
                next[0] = shadowOf(from).getNextStartedActivity();
            }
            return next[0] != null;
        });
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        // the system hands the new activity a copy of the intent, its extras unparcelled
        Parcel parcel = Parcel.obtain();
        next[0].writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        // The parcel is recycled only after the copy has been read from it.
        parcel.recycle();
        return copy;
    }

    /** Hands what from starts next to the running singleTask activity to. */
    static void deliver(Activity from, Activity to) {
        // Delivers the intent as a new intent to the existing activity instead of launching
        // another instance.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(to, started(from, to.getClass()));
    }

    /** Pulls the list down past its refresh height and lets go. */
    static void pullDown(View list) {
        long t = SystemClock.uptimeMillis();
        // Goes down at y 100, moves down in steps of 150 pixels to y 1500, then lets go. Event
        // times rise with the distance, so the gesture reads as a steady drag well past the
        // refresh height.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 150; y <= 1500; y += 150) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 100, 1500, 0));
        // Runs one second of main-looper time so that callbacks the release scheduled can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Swipes the page down; its spinner animation does not run here, so its end is played as the widget does. */
    static void swipeDown(SwipeRefreshLayout page) {
        pullDown(page);
        // The pull must have started a refresh; the refresh listener is then called through its
        // private field, since the animation that would call it does not run.
        assertTrue(page.isRefreshing());
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(page, "mListener")).onRefresh();
    }
}
