/*
 * Tests secured_activity as the first screen after login. Each test builds it with EMAIL, HASH and
 * CONNECT false and follows the first activity it starts. These intents show the outcomes of the
 * gate's checks. An unreachable server leads to maintenance, and an unknown email or a mismatched
 * hash leads to unauthorized with reason 3. A valid user whose installer is reported as NONE leads
 * to reason 2. A further test checks that successful billing setup resets the ATTEMPT preference
 * to 0.
 */
package com.obverix.ecg.electrocardiography;

import static com.obverix.ecg.electrocardiography.TestSupport.behindInstallerCheck;
import static com.obverix.ecg.electrocardiography.TestSupport.register;
import static com.obverix.ecg.electrocardiography.TestSupport.startServer;
import static com.obverix.ecg.electrocardiography.TestSupport.waitForNext;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/** The secured gate as login and registration start it: server check, user check, installer check. */
@RunWith(RobolectricTestRunner.class)
public class SecuredGateTest {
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
    public void goesToMaintenanceWhenTheServerIsDown() throws Exception {
        // Stopping the server before the gate starts makes its first server check fail.
        server.stop();
        Intent next = gate("ann@example.org", "somehash");
        assertEquals(maintainance_activity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void refusesAnUnknownUserWithReason3() throws Exception {
        // One account exists, so the first refusal comes from the unknown email and the second
        // from a wrong hash on the known email.
        register(server, "ann@example.org");
        Intent next = gate("nobody@example.org", "somehash");
        assertEquals(unauthorized_activity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("REASON_DB", 0));
        assertEquals(3, gate("ann@example.org", "wronghash").getIntExtra("REASON_DB", 0));
    }

    @Test
    public void refusesAKnownUserOnADeviceWithoutPlayInstallerWithReason2() throws Exception {
        // register returns the hash the server issued, so email and hash both match and only the
        // installer check is left to refuse.
        Intent next = gate("ann@example.org", register(server, "ann@example.org"));
        assertEquals(unauthorized_activity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("REASON_DB", 0));
        // The request must carry installer NONE, the value that leads to reason 2 here.
        assertEquals("NONE", server.lastRequest("GET_BASICINFO").get("installer"));
    }

    @Test
    public void aBillingSetupThatSucceedsStartsTheAttemptCountAgain() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // 10 is a nonzero count so a reset to 0 is visible. The -1 default below also makes a
        // missing key fail.
        prefs.edit().putInt("ATTEMPT", 10).commit();
        behindInstallerCheck("ann@example.org", "somehash");
        assertEquals(0, prefs.getInt("ATTEMPT", -1));
    }

    /** Starts secured_activity as login_activity does and returns the intent of the screen it goes to. */
    private static Intent gate(String email, String hash) {
        Intent intent = new Intent().putExtra("EMAIL", email).putExtra("HASH", hash).putExtra("CONNECT", false);
        return waitForNext(Robolectric.buildActivity(secured_activity.class, intent).setup().get());
    }
}
