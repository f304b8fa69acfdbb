/*
 * Robolectric tests of the account screens against the test server. They drive the real activities
 * by clicking views, typing into fields and idling the main looper, then check toasts, started
 * activities, preferences and the records in server.store. Screens that start others are followed
 * with follow, next or open. open keeps the ActivityController so a picker's answer can be handed
 * back through deliver. Verification codes are read from the store once a code button's countdown
 * shows.
 */
package com.valteza.teacher;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valteza.teacher.base.BaseFragment;
import com.valteza.teacher.common.FragmentListPagerAdapter;
import com.valteza.teacher.modules.account.activity.ApplyResultAcitivty;
import com.valteza.teacher.modules.account.activity.ChangePwdActivity;
import com.valteza.teacher.modules.account.activity.InviteStudentActivity;
import com.valteza.teacher.modules.account.activity.LoginAndRegistActivity;
import com.valteza.teacher.modules.account.activity.NewLoginAndRegistActivity;
import com.valteza.teacher.modules.account.activity.ShowFunctionActivity;
import com.valteza.teacher.modules.account.activity.UserInitOneActivity;
import com.valteza.teacher.modules.account.activity.UserInitTwoActivity;
import com.valteza.teacher.modules.account.activity.UserRegistActivity;
import com.valteza.teacher.util.AppPreferences;
import com.valteza.teacher.utils.WheelView.Wheel3DView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J02-J05: log in, register, change the password, first profile setup. */
public class AccountTest extends AppTestCase {
    /**
     * A second mobile, for the accounts these tests create. Store lookups filter on it to find the
     * new teacher apart from the account behind TEACHER_MOBILE.
     */
    private static final String NEW_MOBILE = "13912345678";

    /** The Done-when chain: a new teacher registers from the launcher, sets up the profile and reaches the main screen. */
    @Test
    public void aNewTeacherRegistersSetsUpTheProfileAndReachesTheMainScreen() {
        // Starts the app through its guide, so registration begins from the screen a fresh install
        // reaches.
        NewLoginAndRegistActivity login = (NewLoginAndRegistActivity) follow(StartTest.startThroughTheGuide());
        agree(login);
        login.findViewById(R.id.bottom_btn).performClick();
        // Opened with open rather than follow, so the controller is at hand for deliver once the
        // school picker answers.
        ActivityController<UserRegistActivity> form = open(login, UserRegistActivity.class);
        UserRegistActivity regist = form.get();
        regist.findViewById(R.id.rl_name_btn).performClick();
        // The name popup's field and OK button are looked up in the latest popup's content view.
        type(popup().getContentView(), R.id.me_edit_information, "张新");
        popup().getContentView().findViewById(R.id.me_name_edit_ok).performClick();
        // the school: province, city and district wheels, then the district's schools from the stand-in
        regist.findViewById(R.id.rl_school_btn).performClick();
        Activity select = follow(regist);
        // The picker's province, city and district wheels are tapped in order. The fourth wheel,
        // holding the district's schools, appears once the server has answered.
        tapWheel(select.findViewById(R.id.wheelview1));
        tapWheel(select.findViewById(R.id.wheelview2));
        tapWheel(select.findViewById(R.id.wheelview3));
        waitFor("the schools of the district", () -> select.findViewById(R.id.wheelview4).isShown());
        select.findViewById(R.id.ok_btn).performClick();
        // The picker answers by starting the form again; deliver passes that intent to the
        // existing form.
        deliver(form, shadowOf(select).getNextStartedActivity());
        regist.findViewById(R.id.rl_sub_btn).performClick();
        // Index 1 on the phrase wheel and index 1 on the subject wheel; the asserted label shows
        // the resulting pair.
        pickWheels(popup(), 1, 1);
        // The school row shows the district name followed by the school name.
        assertTrue(texts(regist).containsAll(Arrays.asList("张新", "西湖区杭州市西湖实验中学", "初中-数学")));
        type(regist, R.id.phone_edit, NEW_MOBILE);
        regist.findViewById(R.id.get_code_btn).performClick();
        // The code is the one the server stored for this mobile after the get-code click.
        type(regist, R.id.code_edit, codeSentTo(NEW_MOBILE, (TextView) regist.findViewById(R.id.get_code_btn)));
        type(regist, R.id.pwd_edit, "abc123");
        // The clause box must be ticked, or registration stops at the agreement toast (see the
        // form-mistakes test).
        regist.findViewById(R.id.ll_clause_ico).performClick();
        regist.findViewById(R.id.regist_btn).performClick();
        Activity applied = next(regist);
        assertEquals(ApplyResultAcitivty.class, applied.getClass());
        applied.findViewById(R.id.ok_btn).performClick();
        // Confirming the result screen finishes it and brings the login screen back for the first
        // login.
        assertTrue(applied.isFinishing());

        // the first login goes on to the setup: name, school and subject come from the form
        Activity one = logInOn(login, NEW_MOBILE, "abc123");
        // A new account logs in to the first setup page. That page shows the name, school and
        // subject from registration, with the school now listed without its district.
        assertEquals(UserInitOneActivity.class, one.getClass());
        assertTrue(texts(one).containsAll(Arrays.asList("张新", "杭州市西湖实验中学", "初中-数学")));
        one.findViewById(R.id.rl_email_btn).performClick();
        type(popup().getContentView(), R.id.email_edit, "zhangxin@example.com");
        popup().getContentView().findViewById(R.id.email_edit_ok).performClick();
        one.findViewById(R.id.next_btn).performClick();
        Activity two = follow(one);
        assertEquals(UserInitTwoActivity.class, two.getClass());
        // the grade 七年级: its 1班 has a math teacher already, 2班 is free
        GridView classes = openGrade(two, 0);
        // The first class of the first grade already has a teacher for this subject, so the tap
        // opens a popup with the refusal message. Cancel closes it, and the second class is then
        // chosen.
        classes.performItemClick(classes.getChildAt(0), 0, 0);
        assertEquals("七年级-1班-数学已由王晓敏担任,若您确认是班级科任老师,请联系杭州市西湖实验中学校园管理者",
                ((TextView) popup().getContentView().findViewById(R.id.content_tv)).getText().toString());
        popup().getContentView().findViewById(R.id.common_cancel).performClick();
        classes.performItemClick(classes.getChildAt(1), 1, 1);
        // Tapping the grade row again toggles it, and the page then lists the chosen class.
        openGrade(two, 0);
        assertTrue(texts(two).contains("已选:2班"));
        two.findViewById(R.id.complete_btn).performClick();
        Activity invite = next(two);
        assertEquals(InviteStudentActivity.class, invite.getClass());
        // The other button skips inviting students and opens the function pages.
        invite.findViewById(R.id.common_other_btn).performClick();
        Activity functions = follow(invite);
        assertEquals(ShowFunctionActivity.class, functions.getClass());
        ((ViewPager) functions.findViewById(R.id.content_view)).setCurrentItem(4);
        // The pager has just been moved to its fifth page. clickShown picks the go-to-use button
        // that is on screen, since findViewById could return one with the same id on a hidden
        // page.
        clickShown(functions, R.id.goto_use_tv);
        Activity main = follow(functions);
        assertEquals(MainActivity.class, main.getClass());
        assertTrue(texts(main).contains("七年级2班"));

        // The server records confirm the email, the finished profile, and exactly one
        // class-teacher row tying the new teacher to class 2.
        JSONObject teacher = server.store.first("teachers", t -> NEW_MOBILE.equals(t.getString("mobile")));
        assertEquals("zhangxin@example.com", teacher.getString("email"));
        assertTrue(teacher.getBooleanValue("hasProfile"));
        assertEquals(1, server.store.find("classTeachers", r -> r.getIntValue("classID") == 2
                && r.getIntValue("teacherID") == teacher.getIntValue("teacherID")).size());
    }

    /** J02: after logging out the teacher logs in with the password; a wrong one shows the stand-in's message. */
    @Test
    public void afterLoggingOutTheTeacherLogsInWithThePassword() {
        // settled lets the main screen's first delayed start happen and discards it, so follow
        // later sees only the settings screen.
        MainActivity main = settled(logIn());
        main.findViewById(R.id.me_btn).performClick();
        // Idles so the tab switch finishes before the settings button is clicked.
        idle(100);
        main.findViewById(R.id.me_setting_btn).performClick();
        Activity settings = follow(main);
        // Lets the settings screen's own requests answer before logging off.
        waitForTheAnswers();
        settings.findViewById(R.id.logoff_btn).performClick();
        // OK in the logoff dialog clears the login flag and opens the login screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        assertFalse(AppPreferences.getInstance().isLoggedIn());
        NewLoginAndRegistActivity login = (NewLoginAndRegistActivity) follow(settings);
        agree(login);
        // The login screen is prefilled with the mobile of the account that logged off.
        assertEquals(TEACHER_MOBILE, ((EditText) login.findViewById(R.id.login_phone_edit)).getText().toString());

        type(login, R.id.login_pwd_edit, "000000");
        login.findViewById(R.id.login_btn).performClick();
        // A wrong password only shows the server's error toast, and no screen is started.
        waitFor("the stand-in's message", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());

        type(login, R.id.login_pwd_edit, TEACHER_PASSWORD);
        login.findViewById(R.id.login_btn).performClick();
        assertEquals(MainActivity.class, next(login).getClass());
        assertTrue(AppPreferences.getInstance().isLoggedIn());
    }

    /** J02: log in with the code the stand-in sent. */
    @Test
    public void theTeacherLogsInWithAnSmsCode() {
        NewLoginAndRegistActivity login = agree(launch(NewLoginAndRegistActivity.class));
        // Switches the login screen to code mode, as its title text shows.
        login.findViewById(R.id.code_login_btn).performClick();
        assertTrue(texts(login).contains("验证码登录"));
        type(login, R.id.login_phone_edit, TEACHER_MOBILE);
        TextView codeButton = login.findViewById(R.id.login_get_code_btn);
        codeButton.performClick();
        type(login, R.id.login_code_edit, codeSentTo(TEACHER_MOBILE, codeButton));
        // The code button stays disabled while its countdown runs.
        assertFalse(codeButton.isEnabled());
        login.findViewById(R.id.login_btn).performClick();
        assertEquals(MainActivity.class, next(login).getClass());
        // A successful code login leaves no verification code in the store.
        assertTrue(server.store.all("verifyCodes").isEmpty());
        // the code button comes back after a minute
        idle(61000);
        // After 61 s of looper time the countdown has ended, and the button reads its original
        // label again.
        assertTrue(codeButton.isEnabled());
        assertEquals("获取验证码", codeButton.getText().toString());
    }

    /** J04: the password is changed with a code from the profile, later requests still pass, and the new one logs in. */
    @Test
    public void theChangedPasswordLogsIn() {
        // Starts on the Me tab with the teacher logged in, then opens the profile list.
        MainActivity main = MeTest.meTab();
        main.findViewById(R.id.user_details_btn).performClick();
        Activity info = follow(main);
        ListView items = ((PullToRefreshListView) info.findViewById(R.id.info_list)).getRefreshableView();
        // Scrolls the list to its last data row, above any footers, so the change-password row is
        // laid out and can be tapped.
        items.setSelection(items.getCount() - 1 - items.getFooterViewsCount());
        idle(100);
        MeTest.tap(MeTest.root(info), "修改密码");
        Activity change = follow(info);
        assertEquals(ChangePwdActivity.class, change.getClass());
        // The change screen fills in the logged-in teacher's mobile.
        assertEquals(TEACHER_MOBILE, ((EditText) change.findViewById(R.id.phone_edit)).getText().toString());
        change.findViewById(R.id.get_code_btn).performClick();
        type(change, R.id.code_edit, codeSentTo(TEACHER_MOBILE, (TextView) change.findViewById(R.id.get_code_btn)));
        type(change, R.id.new_pwd_edit, "n3wpass");
        change.findViewById(R.id.change_btn).performClick();
        // Waits until the screen finishes itself after the server accepts the change.
        waitFor("the change", change::isFinishing);
        assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
        // Back at the top of the list, saving a new name checks that requests made after the
        // change are still accepted.
        items.setSelection(0);
        idle(100);
        MeTest.saveName(info, "王晓敏", "王晓敏敏");

        NewLoginAndRegistActivity login = agree(launch(NewLoginAndRegistActivity.class));
        // A fresh login screen accepts the new password and opens the main screen.
        assertEquals(MainActivity.class, logInOn(login, TEACHER_MOBILE, "n3wpass").getClass());
    }

    /** J04: a forgotten password is reset on the login screen with a code, which logs in. */
    @Test
    public void aForgottenPasswordIsResetOnTheLoginScreen() {
        NewLoginAndRegistActivity login = agree(launch(NewLoginAndRegistActivity.class));
        // The forgot link turns the login form into a reset form, shown by its title and button
        // labels.
        login.findViewById(R.id.forgot_pwd).performClick();
        assertTrue(texts(login).containsAll(Arrays.asList("修改密码", "确认修改")));
        type(login, R.id.login_phone_edit, TEACHER_MOBILE);
        login.findViewById(R.id.login_get_code_btn).performClick();
        type(login, R.id.login_code_edit, codeSentTo(TEACHER_MOBILE, (TextView) login.findViewById(R.id.login_get_code_btn)));
        type(login, R.id.login_pwd_edit, "reset99");
        login.findViewById(R.id.login_btn).performClick();
        assertEquals(MainActivity.class, next(login).getClass());
        // The new password is stored in the teacher's record in the server store.
        assertEquals("reset99", server.store.first("teachers", t -> TEACHER_MOBILE.equals(t.getString("mobile"))).getString("password"));
    }

    /**
     * J02/J05: the older login screen registers through the SMS platform; the new account has no school,
     * so the setup picks city, region and school, then the subject, and may skip the classes.
     */
    @Test
    public void aTeacherWithoutASchoolPicksItByCityAndRegion() {
        // the app's start loads the base data (the guide it opens is left aside)
        shadowOf(launch(LoadingActivity.class)).getNextStartedActivity();
        // Launching LoadingActivity starts the base-data load, and the activity it starts is taken
        // off the queue without being opened.
        waitFor("the base data", () -> AppPreferences.getInstance().isConfigDataSaved());
        LoginAndRegistActivity old = launch(LoginAndRegistActivity.class);
        old.findViewById(R.id.regist_btn).performClick();
        type(old, R.id.login_phone_edit, NEW_MOBILE);
        old.findViewById(R.id.login_get_code_btn).performClick();
        idle(10);
        // This screen's code does not pass through the server store. Instead, the latest SMSSDK
        // log line is read, and everything up to its last colon and space is removed.
        List<ShadowLog.LogItem> sms = ShadowLog.getLogsForTag("SMSSDK");
        String code = sms.get(sms.size() - 1).msg.replaceAll(".*: ", "");
        type(old, R.id.login_code_edit, code);
        // A valid code reveals the password row.
        assertTrue(old.findViewById(R.id.rl_lgoin_pwd).isShown());
        type(old, R.id.login_pwd_edit, "abc123");
        old.findViewById(R.id.login_btn).performClick();
        idle(10);
        // Opened with open so the school levels' answer can be delivered to this same setup
        // screen.
        ActivityController<UserInitOneActivity> setup = open(old, UserInitOneActivity.class);
        UserInitOneActivity one = setup.get();
        // The new account has schoolID 0, which is why the setup asks for a school.
        assertEquals(0, server.store.first("teachers", t -> NEW_MOBILE.equals(t.getString("mobile"))).getIntValue("schoolID"));

        one.findViewById(R.id.rl_school_btn).performClick();
        Activity levels = follow(one);
        // Each pick moves the pager to the next level, and pickItem asserts the level before
        // tapping.
        pickItem(levels, 0, 0);   // 杭州市
        pickItem(levels, 1, 1);   // 滨江区
        pickItem(levels, 2, 0);   // 杭州市滨江第二中学
        // The chosen school returns to the kept setup screen.
        deliver(setup, shadowOf(levels).getNextStartedActivity());
        one.findViewById(R.id.rl_sub_btn).performClick();
        pickWheels(popup(), 2, 0);
        one.findViewById(R.id.rl_name_btn).performClick();
        type(popup().getContentView(), R.id.me_edit_information, "李新");
        popup().getContentView().findViewById(R.id.me_name_edit_ok).performClick();
        one.findViewById(R.id.next_btn).performClick();
        // Pressing next without an email stops at the email toast.
        assertEquals("请输入您的常用邮箱", ShadowToast.getTextOfLatestToast());
        one.findViewById(R.id.rl_email_btn).performClick();
        type(popup().getContentView(), R.id.email_edit, "lixin@example.com");
        popup().getContentView().findViewById(R.id.email_edit_ok).performClick();
        // Once the email is entered, the page shows all four values; the school label is the city
        // followed by the school.
        assertTrue(texts(one).containsAll(Arrays.asList("李新", "杭州市杭州市滨江第二中学", "高中-语文", "lixin@example.com")));
        one.findViewById(R.id.next_btn).performClick();

        Activity two = follow(one);
        // The class page's header combines the school, the phrase and the subject.
        assertTrue(texts(two).contains("杭州市杭州市滨江第二中学-高中语文"));
        two.findViewById(R.id.complete_btn).performClick();
        // Completing without a class is refused with a toast.
        assertEquals("请选择任教班级", ShadowToast.getTextOfLatestToast());
        // The other button skips choosing classes and still opens the function pages.
        two.findViewById(R.id.common_other_btn).performClick();
        assertEquals(ShowFunctionActivity.class, next(two).getClass());
        JSONObject teacher = server.store.first("teachers", t -> NEW_MOBILE.equals(t.getString("mobile")));
        assertEquals("李新", teacher.getString("userName"));
        // The record holds the name, the phrase chosen on the wheel and the finished profile.
        assertEquals(3, teacher.getIntValue("phraseID"));
        assertTrue(teacher.getBooleanValue("hasProfile"));
    }

    /** J02-J04: the forms check what was typed before anything is sent. */
    @Test
    public void mistakesInTheFormsAreShownAndNothingIsSent() {
        NewLoginAndRegistActivity login = agree(launch(NewLoginAndRegistActivity.class));
        login.findViewById(R.id.code_login_btn).performClick();
        // A ten-digit mobile is rejected before any code is requested.
        type(login, R.id.login_phone_edit, "1380000000");
        login.findViewById(R.id.login_get_code_btn).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_phone_edit, TEACHER_MOBILE);
        // Logging in by code with no code entered is refused.
        login.findViewById(R.id.login_btn).performClick();
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        // Switches back to password mode, where empty fields give the username-or-password toast.
        login.findViewById(R.id.code_login_btn).performClick();
        login.findViewById(R.id.login_btn).performClick();
        assertEquals("用户名或密码不能为空", ShadowToast.getTextOfLatestToast());

        login.findViewById(R.id.bottom_btn).performClick();
        UserRegistActivity regist = open(login, UserRegistActivity.class).get();
        regist.findViewById(R.id.regist_btn).performClick();
        // Registering with the agreement unticked is refused first; once it is ticked, an empty
        // name is refused.
        assertEquals("请先同意用户协议和隐私政策", ShadowToast.getTextOfLatestToast());
        regist.findViewById(R.id.ll_clause_ico).performClick();
        regist.findViewById(R.id.regist_btn).performClick();
        assertEquals("请输入您的真实姓名", ShadowToast.getTextOfLatestToast());
        idle(100);
        // After idling, the store holds no codes and still two teachers, so none of these mistakes
        // reached the server.
        assertTrue(server.store.all("verifyCodes").isEmpty());
        assertEquals(2, server.store.all("teachers").size());
    }

    // ---- steps of these screens ----

    /** Accepts the agreement the login screen shows on a fresh install; waits for the base data and the version check. */
    static NewLoginAndRegistActivity agree(NewLoginAndRegistActivity login) {
        // Hands the screen the window-focus event directly before looking for the agreement popup.
        login.onWindowFocusChanged(true);
        // Only a fresh install shows the popup; agreeing starts the base-data load that this waits
        // for.
        if (!AppPreferences.getInstance().isReadAgreement()) {
            popup().getContentView().findViewById(R.id.agree_btn).performClick();
            waitFor("the base data", () -> AppPreferences.getInstance().isConfigDataSaved());
        }
        // the version check's answer (it records the day) puts the screen in password mode
        waitFor("the version check", () -> !AppPreferences.getInstance().getLastGetVersionDate().isEmpty());
        // The screen is expected to be in password mode afterwards.
        assertTrue(texts(login).contains("密码登录"));
        return login;
    }

    /** Types the mobile and password on the login screen, logs in and opens the screen it leads to. */
    static Activity logInOn(NewLoginAndRegistActivity login, String mobile, String password) {
        type(login, R.id.login_phone_edit, mobile);
        type(login, R.id.login_pwd_edit, password);
        login.findViewById(R.id.login_btn).performClick();
        // Returns whichever screen the login starts, which differs between new and set-up
        // accounts.
        return next(login);
    }

    /** The code the stand-in sent to the mobile, once the screen has taken its answer (the countdown runs). */
    static String codeSentTo(String mobile, TextView codeButton) {
        // The button text gains a parenthesised countdown once the server has answered, so the
        // code is in the store by then. If the mobile has several codes, the last one is used.
        waitFor("the code", () -> codeButton.getText().toString().contains("("));
        List<JSONObject> sent = server.store.find("verifyCodes", r -> mobile.equals(r.getString("mobile")));
        return sent.get(sent.size() - 1).getString("code");
    }

    /** Taps the grade row of UserInitTwoActivity (it opens or closes its classes) and returns its class grid. */
    static GridView openGrade(Activity two, int grade) {
        ListView grades = two.findViewById(R.id.item_list_view);
        // Waits until the list has a row for that grade.
        waitFor("the classes of the school", () -> grades.getChildCount() > grade);
        grades.getChildAt(grade).findViewById(R.id.big_ll).performClick();
        // Idles so the expanded row lays out its class grid before the grid is returned.
        idle(10);
        return grades.getChildAt(grade).findViewById(R.id.class_list);
    }

    /** Taps the item of the list on that level of ThreeLevelSelectorActivity. */
    static void pickItem(Activity levels, int level, int index) {
        ViewPager pager = levels.findViewById(R.id.content_page);
        idle(10);
        // Fails if the pager is not on the expected level, which confirms that the previous pick
        // advanced it.
        assertEquals(level, pager.getCurrentItem());
        // The list lives in the fragment that the pager adapter gives for that level.
        ListView items = ((BaseFragment) ((FragmentListPagerAdapter) pager.getAdapter()).getItem(level)).getView().findViewById(R.id.item_list);
        waitFor("the list", () -> items.getChildCount() > index);
        items.performItemClick(items.getChildAt(index), index, index);
        idle(10);
    }

    /** Turns the two wheels of the phrase/subject popup and confirms. */
    static void pickWheels(PopupWindow window, int phrase, int subject) {
        ((Wheel3DView) window.getContentView().findViewById(R.id.me_city)).setCurrentIndex(phrase);
        ((Wheel3DView) window.getContentView().findViewById(R.id.me_area)).setCurrentIndex(subject);
        // setCurrentIndex moves each wheel at once and notifies its listener, so no touch is
        // needed before OK.
        window.getContentView().findViewById(R.id.area_edit_ok).performClick();
    }

    /** The school picker selects the province, city and district it shows, so their schools come without a turn. */
    @Test
    public void theShownRegionsAreSelectedAndTheirSchoolsFetched() {
        NewLoginAndRegistActivity login = (NewLoginAndRegistActivity) follow(StartTest.startThroughTheGuide());
        agree(login);
        login.findViewById(R.id.bottom_btn).performClick();
        UserRegistActivity regist = open(login, UserRegistActivity.class).get();
        regist.findViewById(R.id.rl_school_btn).performClick();
        Activity select = follow(regist);
        waitFor("the schools of the district", () -> select.findViewById(R.id.wheelview4).isShown());
    }

    /** Taps the middle row of a picker wheel and lets it come to rest there. */
    static void tapWheel(View wheel) {
        // DOWN and UP at the same centre point never pass the touch slop. The wheel therefore
        // treats them as a tap on its selected row, keeps that row and calls performClick.
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, wheel.getWidth() / 2f, wheel.getHeight() / 2f, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, wheel.getWidth() / 2f, wheel.getHeight() / 2f, 0));
        // 1000 ms of looper time covers the wheel's 200 ms snap and the posts that follow the tap.
        idle(1000);
    }

    static void clickShown(Activity activity, int id) {
        // Walks the touchable views of the whole window and clicks the first shown one with the
        // id; if none is found, the test fails.
        for (View v : activity.getWindow().getDecorView().getTouchables()) {
            if (v.getId() == id && v.isShown()) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no shown view " + id);
    }

    /**
     * setText writes straight into the field, so text watchers run but no key events are sent.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    static PopupWindow popup() {
        // Always returns the application's most recently shown popup, so call it only after the
        // intended popup has appeared.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Runs the main looper with its clock moved on (delayed posts fall due). */
    /** Waits until the activity started another (the server answers, delayed posts run), then opens it. */
    static Activity next(Activity from) {
        // Polls for up to 15 s of wall time. Each round idles the looper for 100 ms and sleeps 20
        // ms so background threads and the server can answer.
        long end = System.currentTimeMillis() + 15000;
        while (shadowOf(from).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            idle(100);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return follow(from);
    }

    /** Lets the main screen's first moments pass (it opens its page guide after 200 ms) and drops what it started. */
    static <T extends Activity> T settled(T main) {
        // 300 ms of looper time passes the 200 ms delay, and every activity started meanwhile is
        // then taken off the queue.
        idle(300);
        while (shadowOf(main).getNextStartedActivity() != null) {
            idle(10);
        }
        return main;
    }

    /**
     * Hands a picker's answer to the form that opened it: the system does this (onNewIntent) only when
     * the form is declared singleTask; otherwise it would open a second, empty form.
     */
    static void deliver(ActivityController<?> form, Intent intent) {
        try {
            // The target's declared launch mode must be singleTask, or the test fails with the
            // activity's name.
            ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0);
            assertEquals(intent.getComponent().getShortClassName() + " is singleTask", ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
        } catch (PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
        // The intent must also target the form's own class.
        assertEquals(form.get().getClass().getName(), intent.getComponent().getClassName());
        // The controller delivers it to the form as onNewIntent.
        form.newIntent(intent);
    }

    /** Opens the activity `from` started last and keeps its controller (to hand it new intents). */
    static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
        // Waits for a start, then checks the intent's class before building the activity from that
        // intent.
        waitFor(type.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup takes the activity through create, start and resume and makes it visible.
        return Robolectric.buildActivity(type, intent).setup();
    }
}
