/*
 * Exercises AppSecuredActivity, the gate in front of the main screen, against StubServer. A
 * normally built gate that fails the licence check starts unauthorized_activity with REASON_DB 2
 * and leaves FND_REGISTERED false. An unreachable access URL leads to maintainance_activity, and a
 * missing account leads to unauthorized_activity with REASON_DB 3. Calling Sync() on a gate built
 * offline fills FndConfig, replaces the stored cases, style sheets, library and learn lists, marks
 * the user registered and starts AppMainActivity.
 */
package com.obverix.ecg.electrocardiography;

import static com.obverix.ecg.electrocardiography.TestSupport.offline;
import static com.obverix.ecg.electrocardiography.TestSupport.startServer;
import static com.obverix.ecg.electrocardiography.TestSupport.waitForNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.obverix.ecg.electrocardiography.app.AppMainActivity;
import com.obverix.ecg.electrocardiography.app.AppSecuredActivity;
import com.obverix.ecg.electrocardiography.app.database.AppUtilDAO;
import com.obverix.ecg.electrocardiography.fndbas.FndConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FndSecuredActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() {
        server = startServer();
        FndConfig.mGoogleSignInAccount = GoogleSignInAccount.create("dee@example.org", "Dee", "Fox");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void withoutPlaysInstallerTheUserLandsOnTheRefusalScreen() throws Exception {
        AppSecuredActivity gate = Robolectric.buildActivity(AppSecuredActivity.class).setup().get();

        Intent next = waitForNext(gate);
        assertEquals(unauthorized_activity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("REASON_DB", 0));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("FND_REGISTERED", false));
    }

    @Test
    public void behindTheCheckTheSyncFillsConfigReplacesTheContentAndOpensMain() throws Exception {
        AppUtilDAO dao = new AppUtilDAO(app);
        // Stale rows seeded before the sync; the case and style sheet counts and contents asserted
        // afterwards show that sync replaces this data rather than merging into it.
        dao.AddCase(99, "Stale case", "gone after the sync", "old.png", 0, 1, 0, 0);
        dao.InsertStyleSheet("DARK", "stale");
        // Blanked so that the assert below proves the sync filled it.
        FndConfig.XRAY_APP_URL = "";
        // Created offline, the gate sends no licence check; the test then takes the step behind it.
        AppSecuredActivity gate = offline(() -> Robolectric.buildActivity(AppSecuredActivity.class).setup().get());

        gate.Sync();

        Intent next = waitForNext(gate);
        assertEquals(AppMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ecg_premium_yearly", FndConfig.SUBSCRIPTION_YEARLY_SKU);
        assertEquals("https://example.org/xray-app", FndConfig.XRAY_APP_URL);
        assertEquals(50, FndConfig.FREE_PREMIUM_TOKENS);
        // More than 47 hours in seconds: 47 * 3600 = 169200.
        assertTrue(FndConfig.OFFER_EXPIRES_IN > 47 * 3600);
        assertTrue(FndConfig.SHARE_LINK.startsWith("https://example.org/ecg/invite?ref=ECG"));
        assertNull(FndConfig.RESOLUTION);
        // Three cases remain, and the stale case 99 is gone.
        assertEquals(3, dao.GetCaseLst().size());
        assertEquals("Chest pain, 58-year-old man", dao.GetCaseLst().get(0).getName());
        assertTrue(dao.GetStyleSheet("DARK").contains("#121212"));
        assertEquals(5, dao.GetLibraryLst().size());
        assertEquals(2, dao.GetLearnLst().size());
        assertEquals("Waves and intervals", dao.GetLearnItem(1, 2).getName());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("FND_REGISTERED", false));
    }

    @Test
    public void anUnreachableServerLeadsToMaintenanceAndNoAccountToTheRefusal() throws Exception {
        // Port 1 on loopback is expected to refuse the connection, so the access call fails and
        // the gate takes the maintenance route.
        FndConfig.ACCESS_URL = "http://127.0.0.1:1/access";
        AppSecuredActivity gate = Robolectric.buildActivity(AppSecuredActivity.class).setup().get();
        assertEquals(maintainance_activity.class.getName(), waitForNext(gate).getComponent().getClassName());

        // Points the access URL back at the running server and removes the account, so only the
        // missing account can cause the refusal.
        FndConfig.ACCESS_URL = server.baseUrl() + "access";
        FndConfig.mGoogleSignInAccount = null;
        gate = Robolectric.buildActivity(AppSecuredActivity.class).setup().get();
        Intent next = waitForNext(gate);
        assertEquals(unauthorized_activity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("REASON_DB", 0));
    }
}
