/*
 * Tests the feedback screen against a StubServer, with a user registered through registerHere. A
 * sent message must reach the server's FEEDBACK record with that user's email and hash, show the
 * thanks toast and finish the activity. An empty message must only show a prompt and send nothing.
 * With no active network, the send must show the switch-on-data dialog.
 */
package com.obverix.ecg.electrocardiography;

import static com.obverix.ecg.electrocardiography.TestSupport.idle;
import static com.obverix.ecg.electrocardiography.TestSupport.registerHere;
import static com.obverix.ecg.electrocardiography.TestSupport.startServer;
import static com.obverix.ecg.electrocardiography.TestSupport.toastText;
import static com.obverix.ecg.electrocardiography.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

import server.StubServer;

/** Feedback: FEEDBACK with the local user's email and hash, kept by the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        // Registers the user both locally and on the server, so the activity has an email and a
        // hash to send and the server can check them.
        registerHere(server, "ann@example.org");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void sendsTheFeedbackThanksAndCloses() throws Exception {
        feedback_activity activity = Robolectric.buildActivity(feedback_activity.class).setup().get();
        ((EditText) activity.findViewById(R.id.etxtFeedback)).setText("More cases, please.");
        activity.findViewById(R.id.btnSend).performClick();
        // The send completes on another thread, so the test waits until the activity is finishing
        // before reading the toast and the server.
        waitFor(activity::isFinishing);

        assertEquals(activity.getString(R.string.thanks_feedback), toastText());
        assertTrue(activity.isFinishing());
        Map<String, String> kept = server.feedback().get(0);
        assertEquals("ann@example.org", kept.get("email"));
        // The hash sent must equal the one the server holds for this email.
        assertEquals(server.user("ann@example.org").getHash(), kept.get("hash"));
        assertEquals("More cases, please.", kept.get("feedback"));
    }

    @Test
    public void emptyTextAsksForFeedbackFirst() throws Exception {
        feedback_activity activity = Robolectric.buildActivity(feedback_activity.class).setup().get();
        activity.findViewById(R.id.btnSend).performClick();
        // The short sleep and idle give any background send time to run, so the null FEEDBACK
        // request really means nothing was sent.
        Thread.sleep(200);
        idle();

        assertEquals(activity.getString(R.string.write_feedback), toastText());
        assertNull(server.lastRequest("FEEDBACK"));
    }

    @Test
    public void withoutNetworkShowsTheNoInternetDialog() {
        feedback_activity activity = Robolectric.buildActivity(feedback_activity.class).setup().get();
        // The network is removed after setup, so only the check made when the send button is
        // pressed sees the device as offline.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ((EditText) activity.findViewById(R.id.etxtFeedback)).setText("More cases, please.");
        activity.findViewById(R.id.btnSend).performClick();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.switchondata), shadowOf(dialog).getMessage().toString());
    }
}
