/*
 * Drives the teacher app's message screens through Robolectric against the test server's store. A
 * logged-in teacher opens the message list from the main screen. The tests filter it by class,
 * open messages, mark them read and delete them, deliver push broadcasts, and open weekly and
 * monthly briefings in a web view. The helpers find a row by its visible text, climb to the list
 * row or clickable holder, and fire item clicks or long-presses the way the list would, then idle
 * the main looper so the screen catches up. Results are read back from the store (read flags,
 * deletions, exports) and from AppPreferences' new-message count.
 */
package com.valteza.teacher;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valteza.teacher.message.NewMsgListActivity;
import com.valteza.teacher.message.ShowSystemMsgActivity;
import com.valteza.teacher.message.WeeklyBriefingActivity;
import com.valteza.teacher.modules.me.activity.StudentManagerActivity;
import com.valteza.teacher.util.AppPreferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J21-J22: messages per class, system messages, pushed messages, weekly and monthly briefings. */
@Config(qualifiers = "h1600dp")
public class MessageTest extends AppTestCase {

    /** The seeded teacher logs in and opens the messages with the deploy tab's message button. */
    static NewMsgListActivity openMessages() {
        // Waiting for a non-empty class list before the click means the list screen starts with
        // the teacher's classes known.
        MainActivity main = logIn();
        waitFor("the classes", () -> main.app.getTeacherUser().getMyClass() != null && !main.app.getTeacherUser().getMyClass().isEmpty());
        main.findViewById(R.id.chart_msg_btn).performClick();
        // The later wait for the class-join request text makes sure seeded messages have loaded
        // before any caller asserts on the list.
        NewMsgListActivity messages = (NewMsgListActivity) follow(main);
        waitFor("the messages", () -> texts(messages).contains("请求加入班级:七年级1班"));
        return messages;
    }

    static JSONObject stored(int messageID) {
        // Returns null once no record has that ID, which is how the deletion tests see a message
        // gone from the server.
        return server.store.first("messages", m -> m.getIntValue("messageID") == messageID);
    }

    /** A message the backend keeps for the seeded teacher, as it pushes it (MessageEntity). */
    static JSONObject newMessage(int type, int classID, String title) {
        // Inserts the record with "messageID" as its key field and returns it, so push can send
        // exactly what the server holds. classID 0 gets an empty className and classID 2 gets
        // "2班". The text is the title plus a fixed suffix, and createTime is in seconds.
        return server.store.insert("messages", "messageID", new JSONObject().fluentPut("teacherID", 1).fluentPut("messageType", type)
                .fluentPut("title", title).fluentPut("textMessage", title + "的内容").fluentPut("classID", classID)
                .fluentPut("className", classID == 0 ? "" : classID + "班").fluentPut("senderID", 0).fluentPut("senderName", "系统")
                .fluentPut("senderType", "system").fluentPut("isRead", false).fluentPut("createTime", System.currentTimeMillis() / 1000));
    }

    /** The push service hands a message to the app (MyMsgReceiver). */
    static void push(JSONObject message) {
        // The message travels as a JSON string extra on the broadcast action, so sending the same
        // object twice repeats its messageID.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.valteza.teacher.PUSH_MESSAGE").putExtra("message", message.toJSONString()));
        // Idling runs the receiver and any UI refresh before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int shown(Activity a, String text) {
        // Counts exact matches rather than checking presence, so a row duplicated by a push plus a
        // refresh is caught.
        int n = 0;
        for (String t : texts(a)) if (t.equals(text)) n++;
        return n;
    }

    static View find(View root, Predicate<String> text) {
        // An invisible or gone view is skipped together with all of its children, so hidden tabs
        // never match.
        if (root.getVisibility() != View.VISIBLE) return null;
        // Depth-first in child order: the first visible TextView whose text passes the predicate
        // wins, and null means no match.
        if (root instanceof TextView && text.test(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The list row (or else the clickable holder) of the first shown text that matches. */
    static View row(Activity a, Predicate<String> text) {
        // Idling first lets pending adapter and layout changes reach the view tree before it is
        // searched.
        shadowOf(Looper.getMainLooper()).idle();
        View v = find(a.getWindow().getDecorView(), text);
        // The failure message lists every shown text, so a wrong expectation shows what was there
        // instead.
        assertNotNull("not in " + texts(a), v);
        while (!(v.getParent() instanceof AdapterView) && !v.hasOnClickListeners()) v = (View) v.getParent();
        // The climb stops at a direct child of an AdapterView (a list row) or at the first
        // ancestor with a click listener.
        return v;
    }

    /** Taps (or long-presses) the row or the holder of the text, as a finger does. */
    static void tap(Activity a, Predicate<String> text, boolean longPress) {
        View v = row(a, text);
        if (v.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            // The position comes from the row view itself, so the tap works whatever the list is
            // scrolled to.
            int pos = list.getPositionForView(v);
            // A long press calls the list's long-click listener directly, because the adapter view
            // offers no perform method for item long clicks.
            if (longPress) list.getOnItemLongClickListener().onItemLongClick(list, v, pos, list.getItemIdAtPosition(pos));
            else list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
        } else {
            // Not a list row: the holder found by the climb has its own click listener.
            v.performClick();
        }
        // Idling after the tap lets started activities, popups and reloads happen before the
        // caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tap(Activity a, String text) {
        tap(a, text::equals, false);
    }

    static void deleteChosen() {
        // Uses the most recent popup window, so it must follow the long press that opened the
        // message's action popup.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.del_msg_btn).performClick();
    }

    @Test
    public void messagesPerClassOpenedReadAndDeleted() {
        NewMsgListActivity messages = openMessages();
        // The unfiltered view includes the system message sent to no class (classID 0).
        assertTrue(texts(messages).contains("[系统消息]"));
        tap(messages, "七年级1班");
        assertTrue(texts(messages).contains("[具有相反意义的量]知识点的留言"));
        // After the class filter is chosen, the class-less system message is hidden.
        assertFalse("a message to no class shows only under all", texts(messages).contains("[系统消息]"));

        tap(messages, "请求加入班级:七年级1班");
        // Opening the join request starts the student manager for class 1, with the ID inside a
        // "data" bundle.
        Intent opened = shadowOf(messages).getNextStartedActivity();
        assertEquals(StudentManagerActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getBundleExtra("data").getInt("classId"));
        // The tap also marks seeded message 11 read on the server.
        waitFor("the message read", () -> stored(11).getBooleanValue("isRead"));

        tap(messages, "[具有相反意义的量]知识点的留言"::equals, true);
        deleteChosen();
        // Both the server record and the list row must go; waiting on only one could pass while
        // the other still lags.
        waitFor("the message deleted", () -> stored(12) == null && !texts(messages).contains("[具有相反意义的量]知识点的留言"));
        tap(messages, "全部");
        // Switching back to all shows the deletion stuck while the sibling message of the same
        // topic stays.
        assertFalse(texts(messages).contains("[具有相反意义的量]知识点的留言"));
        assertTrue(texts(messages).contains("[具有相反意义的量]知识点提升任务"));
    }

    /** A message the server no longer has is refused: its message shows and the row stays. */
    @Test
    public void deletingAMessageGoneFromTheServerKeepsIt() {
        NewMsgListActivity messages = openMessages();
        tap(messages, "[具有相反意义的量]知识点的留言"::equals, true);
        // The record is removed after the popup opens but before delete is chosen, so the server's
        // delete fails for a row the screen still shows.
        server.store.remove("messages", m -> m.getIntValue("messageID") == 12);
        deleteChosen();
        waitFor("the refusal", () -> "消息不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(texts(messages).contains("[具有相反意义的量]知识点的留言"));
    }

    /** Type 11 shows the feedback notice under the generic title; type 21 its own title and text. */
    @Test
    public void systemMessagesOpen() {
        // Inserted before the list opens, so it arrives with the first load instead of as a push.
        newMessage(21, 0, "寒假安排");
        NewMsgListActivity messages = openMessages();
        tap(messages, "[系统消息]");
        ShowSystemMsgActivity notice = (ShowSystemMsgActivity) follow(messages);
        assertTrue(texts(notice).containsAll(Arrays.asList("消息详情", "[系统消息]", notice.getString(R.string.submit_feedback), "系统")));
        // Seeded message 14 is the type 11 notice that the first tap opened.
        waitFor("the message read", () -> stored(14).getBooleanValue("isRead"));

        // The list screen stays usable under the opened notice, so the second message is tapped on
        // it again.
        tap(messages, "寒假安排");
        ShowSystemMsgActivity own = (ShowSystemMsgActivity) follow(messages);
        assertTrue(texts(own).containsAll(Arrays.asList("寒假安排", "寒假安排的内容")));
        assertFalse(texts(own).contains("[系统消息]"));
    }

    @Test
    public void pushedMessageRaisesCountAndRefreshesList() {
        NewMsgListActivity messages = openMessages();
        // The count starts at zero, so the single push below accounts for the whole change.
        assertEquals(0, AppPreferences.getInstance().getNewMsgCount());
        push(newMessage(22, 1, "孙浩然关注了班级"));
        assertEquals(1, AppPreferences.getInstance().getNewMsgCount());
        assertTrue(texts(messages).contains("您有新消息"));
        // Smaller index means higher on screen: the pushed message sits above the seeded ones.
        assertTrue("the pushed message goes on top", texts(messages).indexOf("孙浩然关注了班级") < texts(messages).indexOf("1班有错题等待订正"));
        tap(messages, "七年级1班");
        // Filtering to class 1 must show the pushed message exactly once, even though the push
        // also inserted it into the server.
        assertEquals(1, shown(messages, "孙浩然关注了班级"));
    }

    /** A push to no class shows once, the same push again is dropped, one to a class without messages shows under it. */
    @Test
    public void pushesToNoClassTwiceAndToAQuietClass() {
        // Links class 2 to teacher 1 before login, so the class gets a filter tab although no
        // message is stored for it.
        server.store.all("classTeachers").add(new JSONObject().fluentPut("classID", 2).fluentPut("teacherID", 1).fluentPut("subjectID", 2));
        NewMsgListActivity messages = openMessages();
        JSONObject notice = newMessage(21, 0, "期末考试安排");
        push(notice);
        push(notice);
        // Both pushes carry the same messageID, so the second one adds no row.
        assertEquals(1, shown(messages, "期末考试安排"));
        push(newMessage(22, 2, "周雨桐关注了班级"));
        tap(messages, "七年级2班");
        // The failure message prints the whole list.
        assertEquals(texts(messages).toString(), 1, shown(messages, "周雨桐关注了班级"));
    }

    /** Without the main screen the push is only counted; the main screen then shows the new-message icon. */
    @Test
    public void pushBeforeTheMainScreenIsCounted() {
        // No screen is open yet, so the broadcast can only raise the stored count.
        push(newMessage(22, 1, "孙浩然关注了班级"));
        assertEquals(1, AppPreferences.getInstance().getNewMsgCount());
        MainActivity main = logIn();
        ImageView icon = main.findViewById(R.id.chart_msg_ico);
        // The main screen reads the stored count when it starts and picks the new-message icon
        // resource.
        assertEquals(R.drawable.message_new_ico, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void weeklyBriefingShownAndExported() {
        NewMsgListActivity messages = openMessages();
        // The top-right button switches the list to briefings, whose rows end in the week or month
        // suffix.
        messages.findViewById(R.id.top_right_btn).performClick();
        waitFor("the briefings", () -> find(messages.getWindow().getDecorView(), t -> t.endsWith("周")) != null);
        // a row: week, days, homework count, submit rate, correct rate
        List<String> shown = texts(row(messages, t -> t.endsWith("周")));
        tap(messages, t -> t.endsWith("周"), false);
        WeeklyBriefingActivity briefing = (WeeklyBriefingActivity) follow(messages);
        assertTrue(texts(briefing).contains("作业周报"));
        WebView page = briefing.findViewById(R.id.weekly_web_view);
        String url = shadowOf(page).getLastLoadedUrl();
        // The path after "/files/" (seven characters) is the key the store keeps the generated
        // page under.
        String html = new String(server.store.files.get(url.substring(url.indexOf("/files/") + 7)), StandardCharsets.UTF_8);
        // The page must show the same counts and rates as the list row, in the row's order
        // (indexes 2 to 4).
        assertTrue(html.contains("作业" + shown.get(2) + "，提交率" + shown.get(3) + "，正确率" + shown.get(4)));
        assertTrue(html.contains(shown.get(0)) && html.contains(shown.get(1)) && html.contains("app://onExportReport"));

        // Calling the WebViewClient directly imitates the page following its export link.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "app://onExportReport");
        waitFor("the export", () -> briefing.getString(R.string.export_briefing_success).equals(ShadowToast.getTextOfLatestToast()));
        JSONObject export = server.store.first("exports", e -> e.containsKey("url"));
        assertEquals("wangxm@example.com", export.getString("email"));
        // The store keeps the export address with a "{files}" placeholder; removed, it must end
        // the loaded page's address.
        assertTrue(url.endsWith(export.getString("url").replace("{files}", "")));
    }

    /** A monthly briefing is titled as such; with no email in the profile its export is not sent. */
    @Test
    public void monthlyBriefingWithoutEmailIsNotExported() {
        // The email is blanked before login, so the profile the app loads has none.
        server.store.byId("teachers", "teacherID", 1).put("email", "");
        NewMsgListActivity messages = openMessages();
        messages.findViewById(R.id.top_right_btn).performClick();
        waitFor("the briefings", () -> find(messages.getWindow().getDecorView(), t -> t.endsWith("月")) != null);
        tap(messages, t -> t.endsWith("月"), false);
        WeeklyBriefingActivity briefing = (WeeklyBriefingActivity) follow(messages);
        assertTrue(texts(briefing).contains("作业月报"));
        WebView page = briefing.findViewById(R.id.weekly_web_view);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "app://onExportReport");
        // The refusal toast appears at once with no server call, and the store gets no export
        // record.
        assertEquals("邮箱未设置,请在个人信息中完善.", ShadowToast.getTextOfLatestToast());
        assertTrue(server.store.find("exports", e -> true).isEmpty());
    }
}
