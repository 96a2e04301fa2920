/*
 * Tests the translation offer screen against the stub server. setUp starts a fresh server, which
 * also repoints the app's URLs at it, and registers Ann Lee both with the server and in the local
 * store. Each test then opens the activity through open(), which runs the full lifecycle and
 * drains the main looper. The submit tests set the accept box and the language spinner, click
 * submit, and then either wait for the server's recorded translations or check that none arrived.
 */
package com.obverix.ecg.electrocardiography;

import static com.obverix.ecg.electrocardiography.TestSupport.idle;
import static com.obverix.ecg.electrocardiography.TestSupport.registerHere;
import static com.obverix.ecg.electrocardiography.TestSupport.startServer;
import static com.obverix.ecg.electrocardiography.TestSupport.toastText;
import static com.obverix.ecg.electrocardiography.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import server.StubServer;

/** The translation offer: a form prefilled from the local user, sent as TRANSLATION. */
@RunWith(RobolectricTestRunner.class)
public class TranslationOfferTest {
    /**
     * A new server is started in each setUp, so no state carries over from one test to the next.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        // The prefill assertions below read back these locally stored values: the name "Ann Lee",
        // the email and the profession "Nurse".
        registerHere(server, "ann@example.org");
    }

    @After
    public void stopServer() {
        // Each test's setUp starts its own server, so each one has to be stopped here.
        server.stop();
    }

    @Test
    public void prefilledFromTheLocalUserAndSubmitWaitsForTheAcceptBox() {
        translation_activity activity = open();
        assertEquals("Ann Lee", text(activity, R.id.etxtname));
        assertEquals("ann@example.org", text(activity, R.id.etxtmail));
        assertEquals("Nurse", text(activity, R.id.etxtprofession));
        // Submit starts disabled, and only checking the accept box enables it.
        assertFalse(activity.findViewById(R.id.btnSubmit).isEnabled());

        ((CheckBox) activity.findViewById(R.id.chkAccept)).setChecked(true);
        assertTrue(activity.findViewById(R.id.btnSubmit).isEnabled());
    }

    @Test
    public void sendsTheOfferAndThanks() throws Exception {
        translation_activity activity = open();
        ((Spinner) activity.findViewById(R.id.spin_language)).setSelection(2);
        ((CheckBox) activity.findViewById(R.id.chkAccept)).setChecked(true);
        // AdapterView delivers a selection change as a posted callback, so the activity only sees
        // the language after the looper is drained; without this, the click would find no
        // language.
        idle();
        activity.findViewById(R.id.btnSubmit).performClick();
        // waitFor idles the looper every 50 ms and fails after 200 tries, which is 10 s.
        waitFor(() -> !server.translations().isEmpty());
        // The server records the offer before its reply reaches the app, so this pause, followed
        // by an idle, lets the answer come back and run the toast and finish.
        Thread.sleep(100);
        idle();

        Map<String, String> offer = server.translations().get(0);
        assertEquals("German", offer.get("language"));
        assertEquals("Ann Lee", offer.get("name"));
        assertEquals("ann@example.org", offer.get("contact"));
        // "NA" is what the app sends for the optional field, which the form leaves empty.
        assertEquals("NA", offer.get("otherinfo"));
        assertEquals(activity.getString(R.string.trans_message), toastText());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusesAMissingLanguage() throws Exception {
        translation_activity activity = open();
        ((CheckBox) activity.findViewById(R.id.chkAccept)).setChecked(true);
        activity.findViewById(R.id.btnSubmit).performClick();

        // The missing-language error is set on the spinner's own textLanguage view, not on a form
        // field.
        TextView language = activity.findViewById(R.id.spin_language).findViewById(R.id.textLanguage);
        assertEquals(activity.getString(R.string.language_title), String.valueOf(language.getError()));
        // This pause gives any request that was wrongly sent time to reach the server before the
        // test asserts that none came.
        Thread.sleep(200);
        assertNull(server.lastRequest("TRANSLATION"));
    }

    private static translation_activity open() {
        // setup() runs create, start, resume and visible; the idle then runs whatever those steps
        // posted.
        translation_activity activity = Robolectric.buildActivity(translation_activity.class).setup().get();
        idle();
        return activity;
    }

    private static String text(translation_activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }
}
