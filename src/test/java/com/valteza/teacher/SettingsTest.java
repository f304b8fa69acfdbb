/*
 * Robolectric tests that drive the me tab's screens: feedback with picture and voice attachments,
 * the version check with full download or patch, log out, the hidden environment switch, help
 * pages, teaching-task uploads and the upload of earlier days' logs. Each test logs in, opens a
 * screen by clicking, and feeds it the results the system would return, such as album picks and
 * recorder files. It then waits until the server's store holds the expected records and files and
 * compares them byte for byte. The helpers share the application's list of started activities,
 * which each `started` call drains.
 */
package com.valteza.teacher;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valteza.teacher.config.AppConfig;
import com.valteza.teacher.modules.account.activity.NewLoginAndRegistActivity;
import com.valteza.teacher.modules.deploy.activity.HowToUseWebActivity;
import com.valteza.teacher.modules.me.activity.FeedBackActivity;
import com.valteza.teacher.modules.me.activity.UploadActivity;
import com.valteza.teacher.modules.me.activity.UploadManagerActivity;
import com.valteza.teacher.util.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.function.Predicate;
import java.util.zip.ZipInputStream;

import io.sigpipe.jbsdiff.Diff;
import server.AccountHandlers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J27-J30: feedback, settings and update, log out, help, teaching-task upload, the app log. */
public class SettingsTest extends AppTestCase {

    /** A started app has not heard the school-payment answer yet (AppConfig keeps it for the process). */
    @Before
    @After
    public void schoolPaymentUnknown() {
        // Running before and after every test means each test begins without the payment answer,
        // so a wait on this flag only passes once the current login's answer has arrived.
        AppConfig.initialized = false;
    }

    /**
     * Grants go to the application's shadow, so the permission checks of every activity in the app
     * see them for the rest of the test.
     */
    private static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** Opens a screen of the me tab by clicking its entry. */
    private static Activity openFromMe(MainActivity main, int entry) {
        // The me tab is selected first so the entry's click happens inside the me screen; follow
        // then hands back the activity that click opened.
        main.findViewById(R.id.me_btn).performClick();
        main.findViewById(entry).performClick();
        return follow(main);
    }

    /** The last activity started so far that matches (the system's list is shared by all screens). */
    private static Intent started(Predicate<Intent> match) {
        // Stays null when nothing matches, which callers check with assertNotNull or by polling
        // until it is non-null.
        Intent found = null;
        // getNextStartedActivity removes each intent as it returns it, so the loop empties the
        // list: when several match the last one wins, and a second call right away finds nothing.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (match.test(i)) found = i;
        }
        return found;
    }

    private static Intent started(Class<?> type) {
        // Intents with only an action and no component, such as a call or the installer's view
        // intent, never match a class here.
        return started(i -> i.getComponent() != null && i.getComponent().getClassName().equals(type.getName()));
    }

    /** Waits for a shown dialog that says the given text; returns its view. */
    private static View dialog(String text) {
        // A one-element array because the lambda may only capture effectively final locals yet
        // must hand the view out.
        View[] found = new View[1];
        waitFor("a dialog saying " + text, () -> {
            // getShownDialogs also lists dialogs that were already dismissed, hence the isShowing
            // check; if several showing dialogs hold the text, the last one listed wins.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && texts(d.getWindow().getDecorView()).contains(text)) found[0] = d.getWindow().getDecorView();
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static View popup() {
        // Only the most recently shown popup is returned, so call it right after the click that
        // shows it; in the feedback tests the attachment popup gives way to the recording popup.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static String toast() {
        // Only the latest toast's text is read, so each assertion must follow directly the action
        // that makes its toast.
        return ShadowToast.getTextOfLatestToast();
    }

    /** A small real picture, as the album hands it out. */
    private static File picture(String name, int color) throws Exception {
        // A 40 by 30 bitmap filled with one colour and compressed at quality 90 makes a valid JPEG
        // file whose bytes can later be compared with what reached the server.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    /**
     * Holds the talk button for the given time; the recorder's file gets the sound (the microphone's
     * part). The screen counts whole seconds of the minute, so the press starts early in a second
     * and in a minute.
     */
    private static void holdToTalk(View talk, byte[] sound, long millis) throws Exception {
        while (LocalTime.now().getSecond() > 55 || LocalTime.now().getNano() > 300_000_000) Thread.sleep(10);
        // With the press starting in the first 0.3 s of a second and no later than second 55, a
        // 1300 ms hold crosses exactly one second boundary and stays in the minute: a press at
        // 10.2 s ends at 11.5 s, one counted second, while a press at 10.9 s would end at 12.2 s
        // and count two.
        talk.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
        // The down event followed by a long click is the press and hold that makes the screen
        // start recording.
        talk.performLongClick();
        // The folder may not exist yet; the file is written after the press starts, so the clip
        // the screen keeps carries exactly these bytes.
        new File(AppConfig.RECORD_PATH).mkdirs();
        Files.write(new File(AppConfig.RECORD_PATH, "record.mp3").toPath(), sound);
        Thread.sleep(millis);
        // Lifting the finger ends the hold; with millis 0 the press lasts under a second, which
        // the screen rejects.
        talk.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** The stored upload that the address points at. */
    private static byte[] uploaded(String url) {
        // The store key is what follows "/files/", which is seven characters long: an address
        // ending in "/files/a/b.jpg" gives "a/b.jpg"; an unknown key yields null.
        return server.store.files.get(url.substring(url.indexOf("/files/") + 7));
    }

    @Test
    public void feedbackWithPictureAndVoiceIsUploadedAndSubmitted() throws Exception {
        // The album and the recorder need storage and microphone access, and storage must report
        // mounted for the files to be written.
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = logIn();
        FeedBackActivity feedback = (FeedBackActivity) openFromMe(main, R.id.me_feedback_btn);
        // Choosing the first tag makes the stored theme a JSON array holding that tag's text.
        feedback.findViewById(R.id.type_1).performClick();
        ((EditText) feedback.findViewById(R.id.me_feedback_edit_text)).setText("布置作业时题目图片显示不全");
        // a picture from the album
        feedback.findViewById(R.id.append_voice_icon).performClick();
        // The attachment icon opens a popup whose album entry starts a pick request; receiveResult
        // below answers it with the picture's file uri.
        popup().findViewById(R.id.me_feedback_photo_album).performClick();
        File picture = picture("page.jpg", 0xff336699);
        shadowOf(feedback).receiveResult(shadowOf(feedback).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        // a voice clip
        feedback.findViewById(R.id.append_voice_icon).performClick();
        popup().findViewById(R.id.me_feedback_record).performClick();
        byte[] voice = "ID3 voice of the teacher".getBytes();
        holdToTalk(popup().findViewById(R.id.me_feedback_talking), voice, 1300);
        // One row for the picture and one for the voice clip.
        assertEquals(2, ((ListView) feedback.findViewById(R.id.me_feedback_add_photo_lv)).getAdapter().getCount());

        feedback.findViewById(R.id.me_feedback_sumbit).performClick();
        waitFor("the feedback", () -> !server.store.all("feedbacks").isEmpty());
        JSONObject stored = (JSONObject) server.store.all("feedbacks").get(0);
        assertEquals("布置作业时题目图片显示不全", stored.getString("content"));
        assertEquals("[\"题目有误\"]", stored.getString("theme"));
        assertEquals(1, stored.getIntValue("teacherID"));
        // The picture field joins addresses with ';'; with a single picture, dropping every
        // separator leaves the one address to look up.
        assertArrayEquals(Files.readAllBytes(picture.toPath()), uploaded(stored.getString("picture").replace(";", "")));
        assertArrayEquals(voice, uploaded(stored.getString("audio")));
        // The screen closes only after the submission succeeds, and the success toast is checked
        // after that.
        waitFor("the screen to close", feedback::isFinishing);
        assertEquals(feedback.getString(R.string.feedback_submit_finish), toast());
    }

    @Test
    public void removingThePictureKeepsTheVoiceClip() throws Exception {
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FeedBackActivity feedback = (FeedBackActivity) openFromMe(logIn(), R.id.me_feedback_btn);
        ((EditText) feedback.findViewById(R.id.me_feedback_edit_text)).setText("录音里说明了问题");
        feedback.findViewById(R.id.append_voice_icon).performClick();
        popup().findViewById(R.id.me_feedback_photo_album).performClick();
        shadowOf(feedback).receiveResult(shadowOf(feedback).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture("page.jpg", 0xff336699))));
        feedback.findViewById(R.id.append_voice_icon).performClick();
        popup().findViewById(R.id.me_feedback_record).performClick();
        byte[] voice = "ID3 voice of the teacher".getBytes();
        holdToTalk(popup().findViewById(R.id.me_feedback_talking), voice, 1300);
        ListView attached = feedback.findViewById(R.id.me_feedback_add_photo_lv);
        // getView builds a fresh row for position 0, the picture added first, and clicking its
        // cancel removes that attachment and leaves the voice clip.
        attached.getAdapter().getView(0, null, attached).findViewById(R.id.me_feedback_cancel).performClick();
        assertEquals(1, attached.getAdapter().getCount());

        feedback.findViewById(R.id.me_feedback_sumbit).performClick();
        waitFor("the feedback", () -> !server.store.all("feedbacks").isEmpty());
        JSONObject stored = (JSONObject) server.store.all("feedbacks").get(0);
        // With no picture left the field is stored as an empty string rather than left out.
        assertEquals("", stored.getString("picture"));
        assertArrayEquals(voice, uploaded(stored.getString("audio")));
    }

    @Test
    public void feedbackChecksWhatItSends() throws Exception {
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        MainActivity main = logIn();
        FeedBackActivity feedback = (FeedBackActivity) openFromMe(main, R.id.me_feedback_btn);
        // nothing written or attached
        feedback.findViewById(R.id.me_feedback_sumbit).performClick();
        // Submitting with no text and no attachment is refused with a toast and sends nothing.
        assertEquals(feedback.getString(R.string.content_is_null), toast());
        // a press shorter than a second adds no clip
        feedback.findViewById(R.id.append_voice_icon).performClick();
        popup().findViewById(R.id.me_feedback_record).performClick();
        // A hold of 0 ms is under a second, so the screen shows its too-short toast and adds no
        // row.
        holdToTalk(popup().findViewById(R.id.me_feedback_talking), new byte[]{1}, 0);
        assertEquals(feedback.getString(R.string.talkingTime), toast());
        assertEquals(0, ((ListView) feedback.findViewById(R.id.me_feedback_add_photo_lv)).getAdapter().getCount());
        // a tag tapped twice is dropped; text alone goes out without uploads
        feedback.findViewById(R.id.type_1).performClick();
        feedback.findViewById(R.id.type_3).performClick();
        feedback.findViewById(R.id.type_1).performClick();
        ((EditText) feedback.findViewById(R.id.me_feedback_edit_text)).setText("希望增加批量催交");
        feedback.findViewById(R.id.me_feedback_sumbit).performClick();
        waitFor("the feedback", () -> !server.store.all("feedbacks").isEmpty());
        JSONObject stored = (JSONObject) server.store.all("feedbacks").get(0);
        assertEquals("[\"" + ((TextView) feedback.findViewById(R.id.type_3)).getText() + "\"]", stored.getString("theme"));
        // Both fields empty shows that nothing was uploaded for text-only feedback.
        assertEquals("", stored.getString("picture") + stored.getString("audio"));
        waitFor("the screen to close", feedback::isFinishing);
    }

    /** Publishes version 1.1.0 on the stand-in and opens about from settings. */
    private static Activity aboutWithNewVersion(MainActivity main) {
        // versionCode 2 is newer than the installed V1.0.0 that the about screen shows, so the
        // check offers this version with its description.
        server.store.insert("versions", "versionID", new JSONObject().fluentPut("versionCode", 2).fluentPut("version", "1.1.0")
                .fluentPut("updateType", 2).fluentPut("description", "新增习题集上传"));
        Activity settings = openFromMe(main, R.id.me_setting_btn);
        settings.findViewById(R.id.about_vdoctor).performClick();
        return follow(settings);
    }

    private static Intent waitForInstaller() {
        Intent[] install = new Intent[1];
        // The assignment inside the lambda keeps the matching intent; each poll drains the started
        // list, so earlier intents are dropped along the way.
        waitFor("the installer", () -> (install[0] = started(i -> Intent.ACTION_VIEW.equals(i.getAction()))) != null);
        // This MIME type marks an Android package, which is what makes the intent an install
        // request.
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        return install[0];
    }

    @Test
    public void settingsChecksTheVersionAndDownloadsTheUpdate() throws Exception {
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Allowing package installs lets the app start the installer at once; the patch test
        // leaves this unset and gets the permission dialog instead.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        MainActivity main = logIn();
        Activity about = aboutWithNewVersion(main);
        assertTrue(texts(about).contains("版本号:V1.0.0"));
        about.findViewById(R.id.me_weidoctor).performClick();
        View offer = dialog("发现新版本");
        assertTrue(texts(offer).contains("新增习题集上传"));
        offer.findViewById(R.id.ok_btn).performClick();
        Intent install = waitForInstaller();
        // The downloaded package is saved in the version folder under a name built from the
        // version string.
        File apk = new File(AppConfig.VERSION_DIR, "VDoctor_Teacher_1.1.0.apk");
        assertTrue(install.getData().getPath().endsWith(apk.getName()));
        // The saved file must equal, byte for byte, the full package the store serves for that
        // version.
        assertArrayEquals(server.store.files.get("version/teacher_1.1.0.apk"), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void versionCheckKnowsUpToDateAndPatchesWhenItCan() throws Exception {
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = logIn();
        Activity settings = openFromMe(main, R.id.me_setting_btn);
        settings.findViewById(R.id.about_vdoctor).performClick();
        Activity about = follow(settings);
        about.findViewById(R.id.me_weidoctor).performClick();
        // No version has been published yet, so the check reports that the app is current.
        waitFor("the answer", () -> "当前为最新版本".equals(toast()));
        // a patch from the installed package to 1.1.0; install permission not granted yet
        byte[] installed = Files.readAllBytes(new File(about.getPackageResourcePath()).toPath());
        // ISO-8859-1 maps each byte to one char and back unchanged, so the new package is exactly
        // the old bytes with the text appended.
        byte[] next = (new String(installed, "ISO-8859-1") + "version 1.1.0").getBytes("ISO-8859-1");
        ByteArrayOutputStream patch = new ByteArrayOutputStream();
        // jbsdiff writes a bsdiff patch that turns installed into next.
        Diff.diff(installed, next, patch);
        server.store.files.put("version/teacher_1-2.patch", patch.toByteArray());
        about = aboutWithNewVersion(main);
        about.findViewById(R.id.me_weidoctor).performClick();
        // Picking the dialog's patch option downloads the patch instead of the full package.
        dialog("省流量下载(推荐)").findViewById(R.id.ok_btn).performClick();
        // Install permission was not granted here, so the app asks for it after rebuilding the
        // package.
        dialog("微博士将要申请您的apk安装权限，帮助完成版本升级，是否允许？");
        boolean built = false;
        // The rebuilt file's full name is not fixed, so every file in the folder is checked for
        // the version suffix and the expected bytes.
        for (File f : new File(AppConfig.VERSION_DIR).listFiles()) {
            built |= f.getName().endsWith("1.1.0.apk") && Arrays.equals(next, Files.readAllBytes(f.toPath()));
        }
        assertTrue("the patched package", built);
    }

    @Test
    public void logOutReturnsToTheLoginScreen() {
        MainActivity main = logIn();
        Activity settings = openFromMe(main, R.id.me_setting_btn);
        waitForTheAnswers();
        settings.findViewById(R.id.logoff_btn).performClick();
        // Cancel in the confirm dialog must leave settings open; only the second attempt confirms.
        dialog(settings.getString(R.string.logout)).findViewById(R.id.cancel_btn).performClick();
        assertFalse(settings.isFinishing());
        settings.findViewById(R.id.logoff_btn).performClick();
        // Confirming starts the login screen, finishes both main and settings, clears the
        // logged-in flag and drops the teacher user.
        dialog(settings.getString(R.string.logout)).findViewById(R.id.ok_btn).performClick();
        assertNotNull(started(NewLoginAndRegistActivity.class));
        assertTrue(main.isFinishing() && settings.isFinishing());
        assertFalse(AppPreferences.getInstance().isLoggedIn());
        assertNull(main.app.getTeacherUser());
    }

    @Test
    public void environmentSwitchNeedsTenQuickTaps() {
        MainActivity main = logIn();
        Activity settings = openFromMe(main, R.id.me_setting_btn);
        int environment = AppPreferences.getInstance().getEnvironment();
        View hidden = settings.findViewById(R.id.change_envir);
        // Seven quick taps leave three to go, which the toast reports.
        for (int i = 0; i < 7; i++) hidden.performClick();
        assertEquals("再点击3下切换环境", toast());
        // Idling 1.6 s lets the tap window lapse, so the count starts over; otherwise 7 plus 9
        // taps would already have passed ten.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        for (int i = 0; i < 9; i++) hidden.performClick();
        assertEquals("再点击1下切换环境", toast());
        // Nine new taps leave one to go and must not switch yet.
        assertEquals(environment, AppPreferences.getInstance().getEnvironment());
        hidden.performClick();
        // The tenth tap switches from 0 to 2, or from any other value to 0, and restarts at the
        // login screen.
        assertEquals(environment == 0 ? 2 : 0, AppPreferences.getInstance().getEnvironment());
        assertNotNull(started(NewLoginAndRegistActivity.class));
    }

    @Test
    public void helpListsTheSkillsAndTheServiceTelephone() {
        // With call permission granted, the service button starts a call intent directly.
        grant(Manifest.permission.CALL_PHONE);
        MainActivity main = logIn();
        Activity help = openFromMe(main, R.id.me_helper_ll);
        waitFor("the skills", () -> texts(help).contains("批改学生的答案"));
        // Joining with '|' makes the check below cover the skills' order as well as their
        // presence.
        String shown = String.join("|", texts(help));
        assertTrue(shown, shown.contains("布置作业|从教辅中挑选题目布置作业|发布单元测试|检查作业|批改学生的答案|班级管理|邀请学生加入班级"));
        main.findViewById(R.id.me_service_btn).performClick();
        Intent call = started(i -> Intent.ACTION_CALL.equals(i.getAction()));
        assertEquals("tel:4008001234", call.getDataString());
        // about asks for the number again
        ((JSONObject) server.store.all("service").get(0)).put("telephone", "4008005678");
        main.findViewById(R.id.me_about_btn).performClick();
        Activity about = follow(main);
        waitFor("the number", () -> "4008005678".equals(AppConfig.SUPPORT_PHONE));
        about.findViewById(R.id.me_phone).performClick();
        assertTrue(texts(popup()).contains("4008005678"));
    }

    /** The view that shows the text, in the activity's window. */
    private static View shown(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches views whose text contains the string, ignoring case; get(0)
        // throws if none is found.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    @Test
    public void helpOpensItsGuidesAndSkillPages() {
        MainActivity main = logIn();
        Activity help = openFromMe(main, R.id.me_helper_ll);
        waitFor("the skills", () -> texts(help).contains("批改学生的答案"));
        ((View) shown(help, "批改学生的答案").getParent()).performClick();
        HowToUseWebActivity page =
                (HowToUseWebActivity) follow(help);
        assertTrue(texts(page).contains("批改学生的答案"));
        // The skill page loads its help address under the server's base url into the web view.
        assertEquals(server.getBaseUrl() + "/page/help/correct_answer",
                shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        // the invitation guide: two pages, then on to the me tab
        help.findViewById(R.id.share_class_btn).performClick();
        Activity guide = follow(help);
        assertTrue(texts(guide).contains(guide.getString(R.string.invite_helper)));
        ViewPager pager = guide.findViewById(R.id.show_software_page);
        for (int i = 0; i < 2; i++) {
            // Idling lets the pager lay out the page before looking it up by its tag, which is its
            // position.
            shadowOf(Looper.getMainLooper()).idle();
            pager.findViewWithTag(i).performClick();
        }
        // Clicking the first page moves to the second, and clicking the second ends the guide, so
        // the pager stays on item 1.
        assertEquals(1, pager.getCurrentItem());
        Intent next = started(MainActivity.class);
        // The guide returns to the main screen with an action asking it to show the me tab, and
        // closes.
        assertEquals("com.valteza.teacher.GO_TO_ME_FRAGMENT", next.getAction());
        assertTrue(guide.isFinishing());
    }

    /** The upload screen as the deploy tab's upload-type popup opens it (type 0 paper, 1 exercise book). */
    private static Activity openUpload(int type) {
        Bundle data = new Bundle();
        // The screen reads its type from the int "UploadType" inside the "data" bundle extra.
        data.putInt("UploadType", type);
        return launch(UploadActivity.class, new Intent(RuntimeEnvironment.getApplication(), UploadActivity.class).putExtra("data", data));
    }

    /** Picks pictures from the album for the category at that row. */
    private static void pick(Activity upload, int row, File... pictures) {
        ListView list = upload.findViewById(R.id.image_list);
        // Idling lets the list build its rows before getChildAt; the row index selects the
        // category.
        shadowOf(Looper.getMainLooper()).idle();
        list.getChildAt(row).findViewById(R.id.add_btn).performClick();
        // The pictures go out as one multi-item ClipData, as a multiple selection from the album
        // is returned.
        ClipData clip = ClipData.newRawUri("pages", Uri.fromFile(pictures[0]));
        for (int i = 1; i < pictures.length; i++) clip.addItem(new ClipData.Item(Uri.fromFile(pictures[i])));
        Intent picked = new Intent();
        picked.setClipData(clip);
        // The result answers the request the add button started, so it carries that request's
        // code.
        shadowOf(upload).receiveResult(shadowOf(upload).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
    }

    @Test
    public void teachingTaskFilesAreUploadedAndSubmitted() throws Exception {
        // Marking school 1 as paid before login makes the login's answer report the service, which
        // sets AppConfig.initialized.
        AccountHandlers.setSchoolPaid(server.store, 1, true);
        MainActivity main = logIn();
        waitFor("the school's service", () -> AppConfig.initialized);
        Activity upload = openUpload(0);
        assertTrue(texts(upload).contains("试卷上传"));
        pick(upload, 0, picture("p1.jpg", 0xff336699), picture("p2.jpg", 0xff993366));
        ((EditText) upload.findViewById(R.id.book_name_edit)).setText("七年级上册第一单元测试卷");
        upload.findViewById(R.id.upload_btn).performClick();
        waitFor("the task", () -> !server.store.all("teachingTasks").isEmpty());
        JSONObject task = (JSONObject) server.store.all("teachingTasks").get(0);
        assertEquals("七年级上册第一单元测试卷", task.getString("title"));
        // The task's contents join the page addresses with ';', one per picked picture.
        String[] pages = task.getString("contents").split(";");
        assertEquals(2, pages.length);
        for (String page : pages) assertNotNull(page, uploaded(page));
        waitFor("the screen to close", upload::isFinishing);
        // The manager is launched from the intent the upload screen started when it closed.
        Activity manager = launch(UploadManagerActivity.class, started(UploadManagerActivity.class));
        waitFor("the task listed", () -> texts(manager).contains("试卷名称:七年级上册第一单元测试卷"));
        assertTrue(texts(manager).contains("待录入"));
    }

    @Test
    public void aRefusedUploadTokenIsRenewedAndTheUploadGoesOn() throws Exception {
        AccountHandlers.setSchoolPaid(server.store, 1, true);
        logIn();
        waitFor("the upload token", () -> !AppConfig.getUploadToken().isEmpty());
        // Only the last colon-separated part of the token is kept; replacing the first two parts
        // makes the server refuse each upload.
        AppConfig.setUploadToken("standin-ak:forged:" + AppConfig.getUploadToken().split(":")[2]);
        Activity upload = openUpload(0);
        pick(upload, 0, picture("p1.jpg", 0xff336699));
        upload.findViewById(R.id.upload_btn).performClick();
        // The upload retries until it gives up and the button offers to continue; meanwhile a
        // fresh token is fetched.
        waitFor("the retries to give up", () -> "继续上传".equals(((Button) upload.findViewById(R.id.upload_btn)).getText().toString()));
        waitFor("a new token", () -> !AppConfig.getUploadToken().contains("forged"));
        // The refused upload must not create a task; the second click then uses the new token and
        // succeeds.
        assertTrue(server.store.all("teachingTasks").isEmpty());
        upload.findViewById(R.id.upload_btn).performClick();
        waitFor("the task", () -> !server.store.all("teachingTasks").isEmpty());
        assertNotNull(uploaded(((JSONObject) server.store.all("teachingTasks").get(0)).getString("contents")));
    }

    @Test
    public void uploadsNeedThePaidSchoolService() {
        MainActivity main = logIn();
        // With the school unpaid, login ends with a toast saying the service is not open.
        waitFor("the school's answer", () -> "您的学校尚未开通服务".equals(toast()));
        Activity settings = openFromMe(main, R.id.me_setting_btn);
        settings.findViewById(R.id.upload_manager).performClick();
        Activity manager = follow(settings);
        assertTrue(texts(manager).contains("贵校暂未开通此服务"));
        // The manager shows its not-open notice in place of the empty-list text.
        assertFalse(texts(manager).contains("暂无数据"));
        manager.findViewById(R.id.non_cooperation_tv).performClick();
        assertTrue(texts(popup()).contains("4008001234"));
    }

    @Test
    public void exerciseBookNeedsCoverCatalogAndQuestions() throws Exception {
        AccountHandlers.setSchoolPaid(server.store, 1, true);
        logIn();
        Activity upload = openUpload(1);
        // Each category is checked in order, cover, catalog and questions, and each missing one
        // has its own toast.
        upload.findViewById(R.id.upload_btn).performClick();
        assertEquals("请选择要上传的习题集封面", toast());
        pick(upload, 0, picture("cover.jpg", 0xff00aa00));
        upload.findViewById(R.id.upload_btn).performClick();
        assertEquals("请选择要上传的习题集章节目录", toast());
        pick(upload, 1, picture("catalog.jpg", 0xff0000aa));
        upload.findViewById(R.id.upload_btn).performClick();
        assertEquals("请选择要上传的习题", toast());
        // None of the refused attempts submits a task.
        assertTrue(server.store.all("teachingTasks").isEmpty());
    }

    @Test
    public void earlierDaysAppLogIsSubmitted() throws Exception {
        // Subtracting 86400000 ms, 24 hours, gives yesterday's date in the yyyyMMdd form used in
        // log file names.
        String yesterday = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() - 86400000L));
        new File(AppConfig.LOG_DIR).mkdirs();
        byte[] text = "2026-12-14 09:00:00 INFO  [teacher.MainActivity]-[1] [/V3/teacher/get_profile:1006]\n".getBytes();
        Files.write(new File(AppConfig.LOG_DIR, "1-" + yesterday + "-unknown.txt").toPath(), text);
        // what the check tab wrote into the log folder in an earlier session
        Files.write(new File(AppConfig.LOG_DIR, "homeworkDetail1.txt").toPath(), "{\"homeworkID\":1}".getBytes());
        logIn();
        // Each file goes up zipped under log/teacher/ with the .txt ending replaced by .zip.
        String log = "log/teacher/1-" + yesterday + "-unknown.zip";
        waitFor("the logs", () -> server.store.all("logs").toString().contains(log)
                && server.store.all("logs").toString().contains("log/teacher/homeworkDetail1.zip"));
        // The zip's first entry must hold exactly the text of yesterday's log.
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(server.store.files.get(log)))) {
            assertNotNull(zip.getNextEntry());
            assertArrayEquals(text, zip.readAllBytes());
        }
        // today's log stays on the phone
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        // Yesterday's log is deleted once uploaded, while today's file holds what this run wrote
        // and is kept.
        assertFalse(new File(AppConfig.LOG_DIR, "1-" + yesterday + "-unknown.txt").exists());
        assertTrue(new File(AppConfig.LOG_DIR, "1-" + today + "-unknown.txt").length() > 0);
    }
}
