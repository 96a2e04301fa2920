/*
 * Drives the advertisement activity under Robolectric against a local StubServer started fresh for
 * each test. Each test opens the screen through open(), which passes the image URL, link, email
 * and hash as extras. The tests then check four things: the image loads from the server, the skip
 * caption counts down from five, main_activity starts on skip or on timeout, and tapping the image
 * opens the link in a browser and reports a click event carrying the user's email to the server.
 */
package com.obverix.ecg.electrocardiography;

import static com.obverix.ecg.electrocardiography.TestSupport.startServer;
import static com.obverix.ecg.electrocardiography.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Map;

import server.StubServer;

/** The page-1 ad screen that secured_activity opens before main_activity. */
@RunWith(RobolectricTestRunner.class)
public class AdvertisementTest {
    /**
     * Passed as NAVI_URL and expected back unchanged as the data of the ACTION_VIEW intent.
     */
    private static final String NAV = "https://example.org/ecg-course?lang=en";
    private StubServer server;

    @Before
    public void setUp() {
        // A new server per test means adEvents() starts empty, so the click test's get(0) is that
        // test's own event.
        server = startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void showsTheAdImageAndSkipOpensMain() throws Exception {
        advertiesment_activity activity = open();
        ImageView image = activity.findViewById(R.id.imageDialog);
        // The image arrives over HTTP off the main thread, so the test polls until a drawable is
        // set instead of asserting straight away.
        waitFor(() -> image.getDrawable() != null);
        assertNotNull(image.getDrawable());

        TextView skip = activity.findViewById(R.id.txtcaption);
        // No TIMEOUT is stored in this test, and the caption is expected to show 5 seconds left.
        assertEquals(activity.getString(R.string.skipad) + " (5)", skip.getText().toString());
        skip.performClick();
        assertEquals(main_activity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void opensMainWhenItsTimeRunsOut() throws Exception {
        // Stored with commit before the activity is built, so the activity already reads 3 seconds
        // when it starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("TIMEOUT", 3).commit();
        advertiesment_activity activity = open();
        // Robolectric's main-looper clock is advanced by hand. With TIMEOUT 3, nothing has started
        // after 2 seconds, and main_activity starts once the third second passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(main_activity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tappingTheImageOpensTheAdsLink() throws Exception {
        advertiesment_activity activity = open();
        activity.findViewById(R.id.imageDialog).performClick();

        // Two activities start in order: first the browser VIEW intent for the link, then
        // main_activity.
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(NAV, link.getDataString());
        assertEquals(main_activity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The click event reaches the server asynchronously, so the test waits until the server
        // has recorded it.
        waitFor(() -> !server.adEvents().isEmpty());
        Map<String, String> click = server.adEvents().get(0);
        assertEquals("ADVERTISEMENT_CLICK", click.get("tag"));
        assertEquals("ann@example.org", click.get("email"));
    }

    /**
     * setup() runs create, start and resume, so the screen is live when it is returned. IMAGE_URL
     * points at the server's images path so the image load can succeed.
     */
    private advertiesment_activity open() {
        Intent intent = new Intent()
                .putExtra("IMAGE_URL", server.baseUrl() + "images/ad_en_1.png")
                .putExtra("NAVI_URL", NAV)
                .putExtra("EMAIL", "ann@example.org")
                .putExtra("HASH", "somehash");
        return Robolectric.buildActivity(advertiesment_activity.class, intent).setup().get();
    }
}
