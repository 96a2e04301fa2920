/*
 * Launches splash_activity twice with Robolectric. Each launch must open login_activity and copy
 * the saved language into AppConfig, and two launches must leave both launch counters at 2.
 */
package com.obverix.ecg.electrocardiography;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;


import com.obverix.ecg.electrocardiography.app.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void eachLaunchIsCountedTakesTheSavedLanguageAndOpensLogin() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // xx is preset so the first launch must visibly replace it with en.
        AppConfig.LANGUAGE_CODE = "xx";
        launch();
        assertEquals("en", AppConfig.LANGUAGE_CODE);

        // pt is saved between launches to check that the second launch reads the stored choice.
        prefs.edit().putString("LANG_CODE", "pt").commit();
        ActivityController<splash_activity> second = launch();

        assertEquals("pt", AppConfig.LANGUAGE_CODE);
        assertEquals(2, prefs.getInt("NO_OF_LOGS", 0));
        assertEquals(2, prefs.getInt("RATE_LOGINS", 0));
        // The splash finishes itself after it starts login.
        assertTrue(second.get().isFinishing());
    }

    private static ActivityController<splash_activity> launch() {
        ActivityController<splash_activity> controller = Robolectric.buildActivity(splash_activity.class).setup();
        // Login must be the first activity each launch starts.
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(login_activity.class.getName(), next.getComponent().getClassName());
        return controller;
    }
}
