/*
 * Drives the app's start-up routes under Robolectric with AppTestCase and AccountTest helpers: a
 * first launch through the guide to the login screen, a remembered login straight to the main
 * screen, and the main screen's picture guides. Each route is checked by which activity is started
 * next and by the intent extras, action or pictures it carries. The tests rely on state that
 * outlives a single launch in the same test: first-launch and guide flags in AppPreferences, and
 * the teacher record in server.store. startThroughTheGuide is the shared first step, so it asserts
 * that a first launch really shows the guide.
 */
package com.valteza.teacher;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.valteza.teacher.modules.account.activity.GuideActivity;
import com.valteza.teacher.modules.account.activity.NewLoginAndRegistActivity;
import com.valteza.teacher.util.AppPreferences;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J01: the launcher routes a first launch to the guide, a remembered login to the main screen, else to the login screen. */
public class StartTest extends AppTestCase {

    @Test
    public void theGuideLeadsToTheLoginScreen() {
        NewLoginAndRegistActivity login = (NewLoginAndRegistActivity) follow(startThroughTheGuide());
        // The guide opens the login screen with loginMode 2 in its data bundle, while a refused
        // remembered login below opens it with 0, so this value tells the two routes apart.
        assertEquals(2, login.getIntent().getBundleExtra("data").getInt("loginMode"));
        AccountTest.agree(login);
        // containsAll means other texts on the screen and their order do not matter.
        assertTrue(texts(login).containsAll(java.util.Arrays.asList("密码登录", "登录", "去注册")));

        // the guide is shown once
        assertEquals(NewLoginAndRegistActivity.class, follow(launch(LoadingActivity.class)).getClass());
    }

    @Test
    public void aRememberedLoginOpensTheMainScreen() {
        NewLoginAndRegistActivity login = AccountTest.agree((NewLoginAndRegistActivity) follow(startThroughTheGuide()));
        // Logging in with the test teacher's number and password stores the login that the
        // relaunch below is expected to reuse.
        assertEquals(MainActivity.class, AccountTest.settled(AccountTest.logInOn(login, TEACHER_MOBILE, TEACHER_PASSWORD)).getClass());

        // This second launch in the same test sees the preferences written by the login above, so
        // the launcher skips both the guide and the login screen.
        Activity main = AccountTest.next(launch(LoadingActivity.class));
        assertEquals(MainActivity.class, main.getClass());
        assertEquals("com.valteza.teacher.LOGIN_SUCCESS", main.getIntent().getAction());
        AccountTest.settled(main);

        // logged in on another device since: the stand-in refuses the remembered token
        server.store.first("teachers", t -> TEACHER_MOBILE.equals(t.getString("mobile"))).put("token", "other");
        // The teacher record now holds a different token from the one the app remembered. The
        // relaunch is expected on the login screen with loginMode 0 instead of the main screen.
        Activity again = AccountTest.next(launch(LoadingActivity.class));
        assertEquals(NewLoginAndRegistActivity.class, again.getClass());
        assertEquals(0, again.getIntent().getBundleExtra("data").getInt("loginMode"));
    }

    /** The main screen's page guides: each steps through its pictures on taps and is shown once. */
    @Test
    public void aPageGuideStepsThroughItsPicturesOnce() {
        MainActivity main = logIn();
        // On the first visit the main screen starts its own guide at once, showing deploy_guide_4,
        // and a single tap on the picture finishes it.
        Activity guide = AccountTest.next(main);
        assertEquals(ShowGuideActivity.class, guide.getClass());
        assertEquals(R.drawable.deploy_guide_4, shownPicture(guide));
        guide.findViewById(R.id.guide_page_img).performClick();
        assertTrue(guide.isFinishing());

        // Opening the count tab for the first time starts the count guide, which has two pictures.
        // The first tap moves to count_guide_2 and the second finishes the guide.
        main.findViewById(R.id.count_btn).performClick();
        Activity countGuide = follow(main);
        assertEquals(R.drawable.count_guide_1, shownPicture(countGuide));
        countGuide.findViewById(R.id.guide_page_img).performClick();
        assertEquals(R.drawable.count_guide_2, shownPicture(countGuide));
        assertFalse(countGuide.isFinishing());
        countGuide.findViewById(R.id.guide_page_img).performClick();
        assertTrue(countGuide.isFinishing());

        // Each guide leaves a flag named after its page in AppPreferences, and that flag is what
        // stops it being shown again.
        assertTrue(AppPreferences.getInstance().getFlag("DeployHomeworkFragment"));
        assertTrue(AppPreferences.getInstance().getFlag("CountFragment"));
        // Leaving for the me tab and coming back to count must start nothing. The 1500 ms idle
        // gives any delayed start time to appear before checking that none did.
        main.findViewById(R.id.me_btn).performClick();
        main.findViewById(R.id.count_btn).performClick();
        AccountTest.idle(1500);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    private static int shownPicture(Activity guide) {
        // Compares resource ids rather than images: the Robolectric shadow records the R.drawable
        // id the ImageView's current drawable was created from.
        return shadowOf(((ImageView) guide.findViewById(R.id.guide_page_img)).getDrawable()).getCreatedFromResId();
    }

    /** First launch: the launcher opens the guide; its last page's button leads on. Returns the guide. */
    static GuideActivity startThroughTheGuide() {
        Activity next = follow(launch(LoadingActivity.class));
        assertEquals(GuideActivity.class, next.getClass());
        GuideActivity guide = (GuideActivity) next;
        ViewPager pager = guide.findViewById(R.id.guide_pager);
        // Jumps the pager to page index 3, which the test treats as the last page, so
        // start_use_btn can be shown. The short idle lets the page change take effect before the
        // click.
        pager.setCurrentItem(3);
        AccountTest.idle(10);
        AccountTest.clickShown(guide, R.id.start_use_btn);
        // Passing the guide clears the first-launch flag, which is what sends later launches past
        // the guide.
        assertFalse(AppPreferences.getInstance().isFirstLaunch());
        return guide;
    }
}
