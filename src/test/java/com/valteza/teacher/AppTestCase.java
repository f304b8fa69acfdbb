/*
 * Gives every app test one shared server and a set of UI helpers. A static initializer starts a
 * StubServer from the seed Store and publishes its base URL as the teacher.server system property,
 * and a @Before puts the store back to the seed before each test. The helpers drive the app as a
 * user would: launch builds activities through Robolectric's full lifecycle, logIn fills and
 * submits the login form, follow opens what an activity started, and waitFor runs the main looper
 * until a condition holds. Both @After methods clear the app's singletons by reflection, and one
 * of them first waits for OkHttp calls still running or queued.
 */
package com.valteza.teacher;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.valteza.teacher.dao.SqliteManager;
import com.valteza.teacher.modules.account.activity.NewLoginAndRegistActivity;
import com.valteza.teacher.util.AppLogger;
import com.valteza.teacher.util.AppPreferences;
import com.valteza.teacher.util.AudioPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.Store;
import server.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the server stand-in: one server per test JVM on a free
 * port of 127.0.0.1, back at its seed data before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * Assigned only in the static block, so every test of every subclass in this JVM talks to the
     * same server and port.
     */
    protected static final StubServer server;
    /** The seeded teacher of stubs/server/seed-accounts.json. */
    protected static final String TEACHER_MOBILE = "13800000001";
    /**
     * Typed together with TEACHER_MOBILE by logIn.
     */
    protected static final String TEACHER_PASSWORD = "123456";

    static {
        try {
            // Port 0 is passed and the real address is read back through getBaseUrl, so nothing
            // here relies on a fixed port.
            server = new StubServer(Store.fromSeed()).start(0);
        } catch (Exception e) {
            // Rethrowing fails class initialisation, so every test of every subclass fails instead
            // of running without a server.
            throw new IllegalStateException(e);
        }
        // Set before any test builds the app, so anything that reads teacher.server during a test
        // gets this server's base URL.
        System.setProperty("teacher.server", server.getBaseUrl());
    }

    @Before
    public void resetServer() throws Exception {
        // A new Store from the seed replaces whatever the last test added or deleted, such as an
        // inserted homework, so tests do not depend on their run order.
        server.reset(Store.fromSeed());
    }

    /** The app's singletons keep the application they first saw; each test gets its own. */
    @After
    public void forgetSingletons() throws Exception {
        // Each listed class must declare a static field named exactly instance, or
        // getDeclaredField throws NoSuchFieldException and teardown fails. Because the field is
        // static, null is passed as the target.
        for (Class<?> c : new Class<?>[]{AppPreferences.class, SqliteManager.class, AppLogger.class, AudioPlayer.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** Logs the seeded teacher in on the login screen, as a user does, and opens the main screen. */
    protected static MainActivity logIn() {
        // setup() has already run create, start and resume, so the edit fields exist when the next
        // lines look them up.
        NewLoginAndRegistActivity login = launch(NewLoginAndRegistActivity.class);
        ((EditText) login.findViewById(R.id.login_phone_edit)).setText(TEACHER_MOBILE);
        ((EditText) login.findViewById(R.id.login_pwd_edit)).setText(TEACHER_PASSWORD);
        // ll_clause_ico is clicked before login_btn, so its state is already set when the login
        // click is handled.
        login.findViewById(R.id.ll_clause_ico).performClick();
        login.findViewById(R.id.login_btn).performClick();
        // The login answer arrives on OkHttp's threads, so the next screen only starts once
        // waitFor has run the looper. peek leaves the intent queued for follow to take.
        waitFor("the main screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        // The cast throws ClassCastException if login opens any screen other than MainActivity.
        return (MainActivity) follow(login);
    }

    protected static <T extends Activity> T launch(Class<T> type) {
        // setup() drives the activity through create, start and resume, so its views can be found
        // and clicked as soon as it is returned.
        return Robolectric.buildActivity(type).setup().get();
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens the activity that the given one started last, as the system would. */
    protected static Activity follow(Activity from) {
        // getNextStartedActivity takes the intent off the shadow's queue. A second follow on the
        // same activity therefore gets the next intent or fails.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // fail throws, so the intent is never null past this line.
        if (intent == null) fail(from.getClass().getSimpleName() + " started nothing");
        try {
            // The class is loaded by name from the intent's component and built with that same
            // intent, so its extras reach onCreate.
            return launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds; the server answers on OkHttp's threads. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // The budget is 30 s of wall-clock time. Each round idles the looper, checks the
        // condition, then sleeps 20 ms, which gives roughly 1500 rounds at most.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            // This runs everything already posted to the main looper, including callbacks the
            // network threads posted there.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is restored instead of being dropped, and polling goes on
                // until the deadline.
                Thread.currentThread().interrupt();
            }
        }
        // This is reached only when the deadline passes with the condition still false. It throws
        // an AssertionError that names what was awaited.
        fail("timed out waiting for " + what);
    }

    /** The texts of the shown views, in layout order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // An INVISIBLE or GONE view adds nothing, and neither do any of its descendants.
        if (view.getVisibility() != View.VISIBLE) return out;
        // Subclasses such as EditText and Button count as TextViews, and empty texts are skipped.
        // For example, a visible "A", a hidden group holding "X", then a button "B" give ["A",
        // "B"].
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        // The walk is depth first: a view's own text comes before its children's, and children
        // come in child order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    protected static List<String> texts(Activity activity) {
        // Starting at the decor view covers the whole window. Popups and dialogs have windows of
        // their own and are left out.
        return texts(activity.getWindow().getDecorView());
    }

    /** The shown view of exactly this text under root, or null. */
    protected static View find(View root, String text) {
        // Visibility is tested at every level of the recursion, so a match must be visible along
        // its whole path. The text must be equal, not merely contained, and the first match in
        // depth-first order wins.
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Runs the main looper while the app's clock moves on (delayed posts run). */
    protected static void idle(long millis) {
        // idleFor moves Robolectric's clock forward by millis and runs the tasks that fall due in
        // that span; no real time passes, unlike waitFor.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /**
     * The app's folders (AppConfig) are fixed by the first test of a JVM, under that test's files
     * folder, and FileProvider keeps its map of folders from its first use: using it first here keeps
     * both on the same folders in every test.
     */
    @Before
    public void sameFoldersForFileProvider() {
        try {
            // The authority must match the app's provider. IllegalArgumentException, raised for a
            // file outside the provider's folders, is ignored because only the side effect of
            // building the folder map matters.
            android.support.v4.content.FileProvider.getUriForFile(org.robolectric.RuntimeEnvironment.getApplication(),
                    "com.valteza.teacher.fileProvider", new java.io.File(com.valteza.teacher.config.AppConfig.VERSION_DIR));
        } catch (IllegalArgumentException ignored) {
        }
    }

    /** Runs the main looper until no answer that the app asked for is under way or waiting to go. */
    protected static void waitForTheAnswers() {
        okhttp3.Dispatcher dispatcher;
        try {
            // Reads ApiClient's static httpClient by reflection. If that field is renamed, the
            // lookup fails and waitForTheAnswers throws IllegalStateException.
            Field client = com.valteza.teacher.base.ApiClient.class.getDeclaredField("httpClient");
            client.setAccessible(true);
            dispatcher = ((okhttp3.OkHttpClient) client.get(null)).dispatcher();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // The wait ends only when no call is running and none is queued. Both counts are read
        // again on every poll.
        waitFor("the answers under way", () -> dispatcher.runningCallsCount() == 0 && dispatcher.queuedCallsCount() == 0);
    }

    /**
     * Answers still under way when a test ends reach the app on OkHttp's threads and would bind the
     * singletons to this test's application again (the next test would see its preferences): wait
     * for them, then forget the singletons once more.
     */
    @After
    public void forgetSingletonsAfterTheRequests() throws Exception {
        // Waiting first lets late callbacks run inside waitFor's looper idling before the
        // singletons are cleared, not after.
        waitForTheAnswers();
        forgetSingletons();
    }
}
