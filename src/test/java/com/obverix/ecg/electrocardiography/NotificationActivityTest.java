/*
 * Checks notification_activity against a local server that is started before each test and stopped
 * after it. Each test builds the activity from an intent that carries an image address on that
 * server and a link. It then clicks the image or the close text and checks the intent the activity
 * starts and whether the activity finishes. Both open overloads share the intent setup, so only
 * the link varies between tests.
 */
package com.obverix.ecg.electrocardiography;

import static com.obverix.ecg.electrocardiography.TestSupport.showsDownloaded;
import static com.obverix.ecg.electrocardiography.TestSupport.startServer;
import static com.obverix.ecg.electrocardiography.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/** notification_activity, opened with the extras NOTI_IMAGEURL and NOTI_URL. */
@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {
    /**
     * Absolute https link that the image tap must hand to ACTION_VIEW unchanged. The scheme-less
     * test below uses the same address without its scheme.
     */
    private static final String LINK = "https://example.org/ecg/cases";
    private StubServer server;

    @Before
    public void setUp() {
        // Each test gets its own server instance, which tearDown stops, so every activity is built
        // against that test's server.
        server = startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private notification_activity open() {
        return open(LINK);
    }

    private notification_activity open(String link) {
        // The image address is built from the server's base URL, so its download reaches this
        // test's server and shows up in that server's request log.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), notification_activity.class)
                .putExtra("NOTI_IMAGEURL", server.baseUrl() + "images/noti_1.png")
                .putExtra("NOTI_URL", link);
        // setup() takes the activity through create, start and resume, so its views exist and can
        // be clicked when this returns.
        return Robolectric.buildActivity(notification_activity.class, intent).setup().get();
    }

    @Test
    public void showsTheImageAndATapOnItOpensTheLinkAndCloses() throws Exception {
        notification_activity a = open();
        ImageView image = a.findViewById(R.id.imageview_main);
        // The request log and the image are checked only after waitFor sees the downloaded image;
        // asserting at once could run before the download has finished.
        waitFor(() -> showsDownloaded(image));
        assertTrue(server.requestLog().contains("GET /images/noti_1.png 200"));
        assertTrue(showsDownloaded(image));

        // A single tap must both fire a VIEW intent carrying the exact link and finish the screen.
        image.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals(LINK, next.getDataString());
        assertTrue(a.isFinishing());
    }

    @Test
    public void aLinkThatNoAppOpensLeavesTheScreenOpen() {
        // checkActivities(true) makes Robolectric throw when no activity resolves a started
        // intent. The link without a scheme then has no handler, and the screen must stay open
        // instead of finishing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        notification_activity a = open("example.org/ecg/cases");
        a.findViewById(R.id.imageview_main).performClick();
        assertFalse(a.isFinishing());
    }

    @Test
    public void closeCloses() {
        notification_activity a = open();
        a.findViewById(R.id.txtClose).performClick();
        assertTrue(a.isFinishing());
        // Close finishes the screen without starting anything, unlike the image tap.
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
