/*
 * Checks that starting the splash screen under Robolectric shows the app-open ad, then starts the
 * login screen and finishes the splash.
 */
package com.obverix.ecg.electrocardiography;

import static com.obverix.ecg.electrocardiography.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.obverix.ecg.electrocardiography.fndbas.FndLoginActivity;
import com.obverix.ecg.electrocardiography.fndbas.FndSplashActivity;
import com.obverix.ecg.electrocardiography.fndbas.util.AppOpenManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FndSplashActivityTest {

    @Test
    public void showsTheAppOpenAdThenOpensLogin() {
        FndSplashActivity splash = Robolectric.buildActivity(FndSplashActivity.class).setup().get();
        // Runs the work the splash posted to the main looper; until it has run, neither the ad
        // flag nor the next started intent can be checked.
        idle();

        assertTrue(AppOpenManager.adsisShowed());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(FndLoginActivity.class.getName(), next.getComponent().getClassName());
        // Because the splash finishes, it is not left on the back stack behind login.
        assertTrue(splash.isFinishing());
    }
}
