package com.valteza.teacher;

import android.app.Activity;

import com.valteza.teacher.modules.account.activity.GuideActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** J01: the launcher routes a first launch to the guide. */
public class StartTest extends AppTestCase {

    @Test
    public void firstLaunchShowsTheGuide() {
        Activity next = follow(launch(LoadingActivity.class));
        assertEquals(GuideActivity.class, next.getClass());
    }
}
