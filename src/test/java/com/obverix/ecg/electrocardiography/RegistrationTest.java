/*
 * Drives registration_activity against a local server. Each test opens the form with a sign-in
 * account carrying an email, picks fixed country and profession spinner positions, and clicks
 * Register. It then checks the screen that is started, the local registration store, the server's
 * stored user and the last REGISTER request. Other tests check that bad input is refused on the
 * form without any request, and that a refusal from the server appears as a toast.
 */
package com.obverix.ecg.electrocardiography;

import static com.obverix.ecg.electrocardiography.TestSupport.idle;
import static com.obverix.ecg.electrocardiography.TestSupport.startServer;
import static com.obverix.ecg.electrocardiography.TestSupport.toastText;
import static com.obverix.ecg.electrocardiography.TestSupport.waitFor;
import static com.obverix.ecg.electrocardiography.TestSupport.waitForNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.obverix.ecg.electrocardiography.database.AppUtilDAO;
import com.obverix.ecg.electrocardiography.database.RegistrationUtilDAO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** Registration: the form's checks, REGISTER against the server stand-in, and GET_ADVERTISEMENTS. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void registersWithTheServersHashAndOpensTheGate() throws Exception {
        registration_activity activity = open("ann@example.org");
        // The page-1 English ad address reads "NA" until it has been fetched, so the test waits
        // for any other value and then expects the server's ad image address.
        waitFor(() -> !"NA".equals(new AppUtilDAO(activity).GetImageUrl("en", 1)));
        assertEquals(server.baseUrl() + "images/ad_en_1.png", new AppUtilDAO(activity).GetImageUrl("en", 1));

        activity.findViewById(R.id.btnRegister).performClick();
        // waitForNext yields the intent of the screen started once registration completes.
        Intent next = waitForNext(activity);

        // The expected hash comes from the server's record, so the test checks that the app stores
        // and forwards exactly what the server issued.
        String hash = server.user("ann@example.org").getHash();
        assertEquals(secured_activity.class.getName(), next.getComponent().getClassName());
        assertEquals("ann@example.org", next.getStringExtra("EMAIL"));
        assertEquals(hash, next.getStringExtra("HASH"));
        RegistrationUtilDAO dao = new RegistrationUtilDAO(activity);
        assertEquals("ann@example.org", dao.GetEmail());
        assertEquals(hash, dao.GetHash());
        // Spinner position 4, chosen in open(), must reach the server as this country.
        assertEquals("Germany", server.user("ann@example.org").getCountry());

        // A second account registers in the same run and must receive a different hash, so a hash
        // is not shared between users.
        registration_activity second = open("bob@example.org");
        second.findViewById(R.id.btnRegister).performClick();
        assertEquals(secured_activity.class.getName(), waitForNext(second).getComponent().getClassName());
        assertNotEquals(hash, server.user("bob@example.org").getHash());
    }

    @Test
    public void registersBeforeThePushTokenHasArrived() throws Exception {
        registration_activity activity = open("ann@example.org");
        // Clearing the token mimics a tap before the push token has arrived. The request must
        // still be sent, with an empty firebase_token.
        activity.firebase_token = null;
        activity.findViewById(R.id.btnRegister).performClick();
        assertEquals(secured_activity.class.getName(), waitForNext(activity).getComponent().getClassName());
        assertEquals("", server.lastRequest("REGISTER").get("firebase_token"));
    }

    @Test
    public void refusesAnEmptyFirstNameAndAShortMobileNumber() throws Exception {
        registration_activity activity = open("ann@example.org");
        EditText first = activity.findViewById(R.id.etxtfisrtname);
        // Each invalid field is tried on its own. This click must stop at the empty first name,
        // with reg_empty as the field error.
        first.setText("");
        activity.findViewById(R.id.btnRegister).performClick();
        assertEquals(activity.getString(R.string.reg_empty), String.valueOf(first.getError()));

        first.setText("Ann");
        EditText mobile = activity.findViewById(R.id.etxtmobile);
        // Five digits is rejected as a mobile number. The first name is filled in again first, so
        // this is the only check that can trip.
        mobile.setText("12345");
        activity.findViewById(R.id.btnRegister).performClick();
        assertEquals(activity.getString(R.string.reg_invalid_mobile), String.valueOf(mobile.getError()));

        // The sleep and idle give any wrongly sent request time to arrive before the test asserts
        // that none was made; without them, a REGISTER still in flight could be missed.
        Thread.sleep(200);
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(server.lastRequest("REGISTER"));
    }

    @Test
    public void showsTheServersRefusal() throws Exception {
        // An address without an @ gets past the form and is refused by the server, whose exact
        // message must then be shown as the toast.
        registration_activity activity = open("not-an-address");
        activity.findViewById(R.id.btnRegister).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);

        assertEquals("Registration failed, missing or invalid: email (not an email address)", toastText());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private registration_activity open(String email) throws InterruptedException {
        Intent intent = new Intent().putExtra("google_account", GoogleSignInAccount.create(email, "Ann", "Lee"));
        registration_activity activity = Robolectric.buildActivity(registration_activity.class, intent).setup().get();
        ((Spinner) activity.findViewById(R.id.spin_country)).setSelection(4);
        ((Spinner) activity.findViewById(R.id.spin_profession)).setSelection(1);
        // Runs the work queued by the spinner selections before the test starts clicking.
        idle();
        return activity;
    }
}
