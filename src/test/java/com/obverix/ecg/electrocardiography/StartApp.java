package com.obverix.ecg.electrocardiography;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

/**
 * The start command (see README): starts the server stand-in, launches the launcher activity
 * splash_activity in Robolectric and plays the host's part: it starts each activity the app asks
 * for, prints each screen's class and visible texts, and stops at the first screen that waits for
 * the user. Not a test: surefire runs it only when named with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(8080);
        try {
            Activity activity = Robolectric.buildActivity(splash_activity.class).setup().get();
            while (true) {
                print(activity);
                Intent next = waitForNextActivity(activity);
                if (next == null || next.getComponent() == null) {
                    System.out.println("== waits for the user on " + activity.getClass().getSimpleName());
                    return;
                }
                Class<?> cls = Class.forName(next.getComponent().getClassName());
                activity = (Activity) Robolectric.buildActivity(cls.asSubclass(Activity.class), next).setup().get();
            }
        } finally {
            server.stop();
        }
    }

    private static Intent waitForNextActivity(Activity activity) throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(100);
        }
        return null;
    }

    private static void print(Activity activity) {
        System.out.println("== screen " + activity.getClass().getName());
        printTexts(activity.getWindow().getDecorView());
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
