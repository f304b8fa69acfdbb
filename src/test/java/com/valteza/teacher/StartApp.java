/*
 * Launches LoadingActivity under Robolectric, then repeatedly idles the main looper in 100 ms
 * steps. Whenever the current activity has started another, it builds that activity from the
 * recorded Intent and makes it current. The loop ends only after 50 rounds in a row with no new
 * start, and then reports the last activity reached.
 */
package com.valteza.teacher;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of starting the app (README): opens the launcher under Robolectric against the
 * running server stand-in (system property teacher.server), follows the activities it starts and
 * prints the texts of the screen it reaches. Not part of the test suite: run it by name.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity screen = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // settled counts quiet rounds, and each new activity resets it to 0, so after the last
        // start the loop still runs 50 rounds: 5 s of looper time and about 1 s of real sleep.
        for (int settled = 0; settled < 50; settled++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                screen = Robolectric.buildActivity(type, next).setup().get();
                settled = 0;
            }
            // Idling the looper does not give other threads any time, so this real sleep lets work
            // running off the main thread post its results before the next round.
            Thread.sleep(20);
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        System.out.println("Texts: " + AppTestCase.texts(screen));
    }
}
