/*
 * Tests what secured_activity does after the installer check: the update dialog, the full sync
 * through GET_ALLINFO and the screen it leads to, and the network failure paths. Each test
 * registers a user on a fresh local server and gets an activity from behindInstallerCheck. It then
 * calls a private step of the activity by name through call(). Results are read from the next
 * started activity, the default preferences, posted notifications, AppUtilDAO tables and the
 * server's last requests. PaidStore and AppConfig.LANGUAGE_CODE are static, so teardown resets
 * both.
 */
package com.obverix.ecg.electrocardiography;

import static com.obverix.ecg.electrocardiography.TestSupport.behindInstallerCheck;
import static com.obverix.ecg.electrocardiography.TestSupport.call;
import static com.obverix.ecg.electrocardiography.TestSupport.idle;
import static com.obverix.ecg.electrocardiography.TestSupport.offline;
import static com.obverix.ecg.electrocardiography.TestSupport.register;
import static com.obverix.ecg.electrocardiography.TestSupport.startServer;
import static com.obverix.ecg.electrocardiography.TestSupport.waitFor;
import static com.obverix.ecg.electrocardiography.TestSupport.waitForNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PaidStore;
import com.obverix.ecg.electrocardiography.app.AppConfig;
import com.obverix.ecg.electrocardiography.database.AppUtilDAO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

import server.StubServer;

/**
 * What lies behind the gate's installer check (GET_BASICINFO answers valid_installer true only for
 * Play's installer, which no test reports): each test begins at the step that follows the check,
 * in secured_activity created as login starts it, with billing connected and nothing else sent.
 */
@RunWith(RobolectricTestRunner.class)
public class SecuredSyncTest {
    private static final String EMAIL = "ann@example.org";
    private StubServer server;
    /**
     * Hash the server issued to the registered user, passed to the gate as HASH.
     */
    private String hash;
    private Context context;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        server = startServer();
        // register returns the server's stored hash, so each activity is started as a genuinely
        // registered user.
        hash = register(server, EMAIL);
    }

    @After
    public void stopServer() {
        server.stop();
        // Owned purchases live in static PaidStore state, so they are cleared after every test.
        PaidStore.clear();
        // Restores the static language that a test may have changed, so later tests read English
        // data again.
        AppConfig.LANGUAGE_CODE = "en";
    }

    @Test
    public void updateDialogLaterAsksAgainWithSkipUpdate() throws Exception {
        secured_activity activity = behindInstallerCheck(EMAIL, hash);
        // Update flag 0 makes the update optional, so the Later button stays available.
        call(activity, "ShowAppUpdateDialog", "2.0", 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The content text is the appupdate string formatted with the version argument, 2.0.
        assertEquals(activity.getString(R.string.appupdate, "2.0"),
                ((TextView) dialog.findViewById(R.id.txtContent)).getText().toString());

        dialog.findViewById(R.id.btnLater).performClick();
        assertFalse(dialog.isShowing());
        waitForNext(activity);
        // Later closes the dialog and leads to a new GET_BASICINFO request with skip_update set to
        // 1.
        assertEquals("1", server.lastRequest("GET_BASICINFO").get("skip_update"));
    }

    @Test
    public void mandatoryUpdateHidesLaterAndUpdateOpensTheStore() throws Exception {
        secured_activity activity = behindInstallerCheck(EMAIL, hash);
        // Update flag 1 makes the update mandatory, so the Later button's layout is GONE.
        call(activity, "ShowAppUpdateDialog", "2.0", 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.layoutbtnLater).getVisibility());

        dialog.findViewById(R.id.btnUpdate).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        // Update opens the app's store page through the market scheme, with the package name as
        // id.
        assertEquals("market://details?id=com.obverix.ecg.electrocardiography", store.getDataString());
    }

    @Test
    public void syncStoresFlagsPostsNotificationsWritesContentAndOpensTheAd() throws Exception {
        secured_activity activity = behindInstallerCheck(EMAIL, hash);
        // ValidatePurchase starts the sync. With no owned purchase, the GET_ALLINFO token is
        // empty.
        call(activity, "ValidatePurchase");
        Intent next = waitForNext(activity);

        assertEquals("", server.lastRequest("GET_ALLINFO").get("token"));
        assertEquals(advertiesment_activity.class.getName(), next.getComponent().getClassName());
        assertEquals(server.baseUrl() + "images/ad_en_1.png", next.getStringExtra("IMAGE_URL"));
        assertEquals("https://example.org/ecg-course?lang=en", next.getStringExtra("NAVI_URL"));
        assertEquals(hash, next.getStringExtra("HASH"));

        // Each flag is read with the opposite default, so a flag the sync failed to write fails
        // its assertion.
        assertTrue(prefs.getBoolean("ADMOB_Banner", false));
        assertTrue(prefs.getBoolean("ADMOB_Interstitial", false));
        assertTrue(prefs.getBoolean("BOTTOM_BAR", false));
        assertFalse(prefs.getBoolean("SCREENSHOT", true));
        assertFalse(prefs.getBoolean("PREMIUM", true));
        assertFalse(prefs.getBoolean("PURCHASED", true));
        assertEquals("2025-12-31", prefs.getString("SRI_PROMO_DATE", ""));
        assertEquals(5, prefs.getInt("TIMEOUT", 0));
        // CLIENT_HASH keeps the content hash from the server; a later sync sends it back as
        // client_hash.
        assertEquals(server.contentHash(), prefs.getInt("CLIENT_HASH", 0));
        assertEquals(server.user(EMAIL).getReferralCode(), AppConfig.REFERALL_CODE);

        List<Notification> posted = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // The sync data produces exactly one notification, with the title checked below.
        assertEquals(1, posted.size());
        assertEquals("New ECG case", posted.get(0).extras.getString(Notification.EXTRA_TITLE));

        AppUtilDAO dao = new AppUtilDAO(context);
        assertEquals(5, dao.GetLibAudio("LIBRARY", "en").size());
        assertEquals(3, dao.GetLibAudio("CASES", "en").size());
        // Content is stored per language: the first LIBRARY entry for de comes back with its
        // German name.
        assertEquals("Normaler Sinusrhythmus", dao.GetLibAudio("LIBRARY", "de").get(0).getName());
        assertEquals(3, dao.GetLibLearnTopic("en").size());
        assertEquals(7, dao.GetLibLearnAllSubTopic("en").size());
        assertTrue(dao.GetContentData("basics_leads").contains("Leads and electrode placement"));
        // The ad images are stored separately from the content, so the test waits until
        // CLIENT_ADZ_HASH equals the server's ad hash before checking the page-1 bitmap.
        waitFor(() -> prefs.getInt("CLIENT_ADZ_HASH", 0) == server.adzHash());
        assertEquals(server.adzHash(), prefs.getInt("CLIENT_ADZ_HASH", 0));
        assertTrue(dao.GetBitmap("en", 1) != null);
    }

    @Test
    public void unchangedHashRewritesNothing() throws Exception {
        secured_activity first = behindInstallerCheck(EMAIL, hash);
        call(first, "ValidatePurchase");
        waitForNext(first);
        AppUtilDAO dao = new AppUtilDAO(context);
        // Emptying the tables after the first sync makes any rewrite by the second sync visible.
        dao.ClearContent();

        secured_activity again = behindInstallerCheck(EMAIL, hash);
        call(again, "ValidatePurchase");
        assertEquals(advertiesment_activity.class.getName(), waitForNext(again).getComponent().getClassName());
        assertEquals(String.valueOf(server.contentHash()), server.lastRequest("GET_ALLINFO").get("client_hash"));
        // The second sync sends the stored hash as client_hash. Because it matches, the tables
        // stay empty, yet the ad screen still opens.
        assertEquals(0, dao.GetLibAudio("LIBRARY", "en").size());
    }

    @Test
    public void opensMainWhenThereIsNoPageOneAdInTheLanguage() throws Exception {
        // With es there is no page-1 ad, so the sync leads to main_activity instead of the ad
        // screen.
        AppConfig.LANGUAGE_CODE = "es";
        secured_activity activity = behindInstallerCheck(EMAIL, hash);
        call(activity, "ValidatePurchase");
        assertEquals(main_activity.class.getName(), waitForNext(activity).getComponent().getClassName());
    }

    @Test
    public void aNetworkErrorAtBasicInfoOrAllInfoGoesToMaintenance() throws Exception {
        secured_activity basic = behindInstallerCheck(EMAIL, hash);
        // Both activities are built while the server is up. Stopping it afterwards makes GetIAPLst
        // fail at basic info and ValidatePurchase fail at all info.
        secured_activity all = behindInstallerCheck(EMAIL, hash);
        server.stop();
        call(basic, "GetIAPLst");
        assertEquals(maintainance_activity.class.getName(), waitForNext(basic).getComponent().getClassName());
        call(all, "ValidatePurchase");
        assertEquals(maintainance_activity.class.getName(), waitForNext(all).getComponent().getClassName());
    }

    @Test
    public void afterAnOfflineStartTheOwnedPurchaseCheckStillLeadsOnToGetAllInfo() throws Exception {
        Intent intent = new Intent().putExtra("EMAIL", EMAIL).putExtra("HASH", hash).putExtra("CONNECT", false);
        ActivityController<secured_activity> controller = Robolectric.buildActivity(secured_activity.class, intent);
        // Setup runs inside offline(), so the start-up requests run without network.
        // ValidatePurchase is called outside it and must still reach GET_ALLINFO and the ad
        // screen.
        offline(() -> {
            controller.setup();
            idle();
        });

        call(controller.get(), "ValidatePurchase");
        assertEquals(advertiesment_activity.class.getName(), waitForNext(controller.get()).getComponent().getClassName());
    }

    @Test
    public void anOwnedPurchaseIsSentButTheServerDoesNotTakeItAsPaid() throws Exception {
        // An acknowledged purchase of the premium product with token tok-1 is owned before the
        // activity starts.
        PaidStore.own(new Purchase("{\"orderId\":\"GPA.1\",\"packageName\":\"com.obverix.ecg.electrocardiography\","
                + "\"productId\":\"premium\",\"purchaseToken\":\"tok-1\",\"acknowledged\":true}", "sig"));
        secured_activity activity = behindInstallerCheck(EMAIL, hash);
        // Adding premium to the private product list makes the owned purchase match a listed
        // product, so its token and sku are sent.
        iapList(activity).add("premium");
        call(activity, "ValidatePurchase");
        waitForNext(activity);

        assertEquals("tok-1", server.lastRequest("GET_ALLINFO").get("token"));
        assertEquals("[premium]", server.lastRequest("GET_ALLINFO").get("sku"));
        // The server does not mark the user as paid, so PURCHASED stays false.
        assertFalse(prefs.getBoolean("PURCHASED", true));
    }

    @SuppressWarnings("unchecked")
    private static List<String> iapList(secured_activity activity) throws Exception {
        // Reading the private IAPLst field returns the activity's own list object, so additions to
        // it are seen by the activity.
        Field f = secured_activity.class.getDeclaredField("IAPLst");
        f.setAccessible(true);
        return (List<String>) f.get(activity);
    }
}
