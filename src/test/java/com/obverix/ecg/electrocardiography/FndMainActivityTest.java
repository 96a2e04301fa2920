/*
 * Drives AppMainActivity under Robolectric through its drawer, buttons and dialogs, and checks the
 * intents it starts, the toasts it shows, the preferences and FndConfig statics it writes, and
 * what StubServer records. Tests reach the main screen by calling sync(), which runs the secured
 * gate's Sync step on a gate built offline and returns the intent that gate starts. open() then
 * builds the main activity from that intent and idles the main looper. setUp and tearDown reset
 * the shared static state: a fresh server, the language, the signed-in account and an emptied
 * PaidStore. Helpers find the newest showing dialog by a view id, trigger drawer items and advance
 * the clock one second at a time.
 */
package com.obverix.ecg.electrocardiography;

import static com.obverix.ecg.electrocardiography.TestSupport.idle;
import static com.obverix.ecg.electrocardiography.TestSupport.offline;
import static com.obverix.ecg.electrocardiography.TestSupport.startServer;
import static com.obverix.ecg.electrocardiography.TestSupport.toastText;
import static com.obverix.ecg.electrocardiography.TestSupport.waitFor;
import static com.obverix.ecg.electrocardiography.TestSupport.waitForNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;

import com.android.billingclient.api.PaidStore;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.material.navigation.NavigationView;
import com.obverix.ecg.electrocardiography.app.AppLearnItemActivity;
import com.obverix.ecg.electrocardiography.app.AppMainActivity;
import com.obverix.ecg.electrocardiography.app.AppSecuredActivity;
import com.obverix.ecg.electrocardiography.app.fragments.AppCasesFragment;
import com.obverix.ecg.electrocardiography.app.fragments.AppLibraryFragment;
import com.obverix.ecg.electrocardiography.fndbas.FndConfig;
import com.obverix.ecg.electrocardiography.fndbas.FndLoginActivity;
import com.obverix.ecg.electrocardiography.fndbas.FndMainActivity;
import com.obverix.ecg.electrocardiography.fndbas.FndSplashActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import server.StubServer;

/**
 * FndMainActivity's drawer and dialogs, through AppMainActivity, started behind the gate: signed in
 * and synced with the server stand-in (the licence check is passed over, as Play's installer is absent).
 */
@RunWith(RobolectricTestRunner.class)
public class FndMainActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Default shared preferences that the activity reads and writes, such as FND_PURCHASED,
     * FND_LANGUAGE, FND_FONT_SIZE and FND_PREMIUM.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private StubServer server;
    /**
     * Reassigned each time a test reopens the screen; menu, nav, tab, field and next all read it,
     * so they act on the latest activity.
     */
    private AppMainActivity main;

    @Before
    public void setUp() {
        server = startServer();
        FndConfig.LANGUAGE_CODE = "en";
        // Set in static FndConfig before any activity is built; the feedback test expects this
        // account's email in the message the server receives.
        FndConfig.mGoogleSignInAccount = GoogleSignInAccount.create("eve@example.org", "Eve", "Hart");
        // Emptied before and after each test, because the purchase test registers a sale with
        // PaidStore.sell that must not reach the others.
        PaidStore.clear();
    }

    @After
    public void tearDown() {
        server.stop();
        PaidStore.clear();
    }

    @Test
    public void drawerItemsFollowTheSettingsAndThePurchase() {
        // First pass with default settings: nothing is purchased, so the buy and token items show,
        // while the join item and explore-in-main stay hidden.
        main = open(sync());
        Menu menu = menu();
        assertTrue(menu.findItem(R.id.nav_buy_premium).isVisible());
        assertTrue(menu.findItem(R.id.nav_collect_tokens).isVisible());
        assertTrue(menu.findItem(R.id.nav_visit_website).isVisible());
        assertFalse(menu.findItem(R.id.nav_join_whatsapp).isVisible());
        assertTrue(menu.findItem(R.id.nav_similar_apps).isVisible());
        assertFalse(menu.findItem(R.id.nav_explore_apps_in_main).isVisible());
        assertTrue(menu.findItem(R.id.nav_chat).isVisible());

        // commit() writes synchronously, so the activity built on the next lines already reads the
        // purchased flag.
        prefs.edit().putBoolean("FND_PURCHASED", true).commit();
        FndConfig.XRAY_APP_URL = "";
        FndConfig.AUSCUL_APP_URL = "";
        FndConfig.CHAT_ENABLED = false;
        // Built from a plain intent rather than through sync(), which fills FndConfig from the
        // server and would put back the URLs and the chat flag that were just cleared.
        main = open(new Intent(app, AppMainActivity.class));
        menu = menu();
        assertFalse(menu.findItem(R.id.nav_buy_premium).isVisible());
        assertFalse(menu.findItem(R.id.nav_collect_tokens).isVisible());
        // Once purchased, similar apps is hidden and explore-in-main takes its place.
        assertFalse(menu.findItem(R.id.nav_similar_apps).isVisible());
        assertFalse(menu.findItem(R.id.nav_xray_app).isVisible());
        assertTrue(menu.findItem(R.id.nav_explore_apps_in_main).isVisible());
        assertFalse(menu.findItem(R.id.nav_chat).isVisible());
    }

    @Test
    public void homeReturnsToTheLibraryTab() {
        main = open(sync());
        main.findViewById(R.id.layoutCases).performClick();
        // idle() runs the pending fragment transaction, so tab() sees the Cases fragment.
        idle();
        assertTrue(tab() instanceof AppCasesFragment);

        nav(R.id.nav_home);
        assertTrue(tab() instanceof AppLibraryFragment);
    }

    @Test
    public void contactUsNeedsAMessageAndSendsTheFeedback() {
        main = open(sync());
        nav(R.id.nav_contact_us);
        Dialog dialog = dialogWith(R.id.etxtMessage);
        // Sending with an empty message is refused with the required-feedback toast.
        dialog.findViewById(R.id.fnd_btnSend).performClick();
        assertEquals(main.getString(R.string.fnd_feedback_required), toastText());

        ((EditText) dialog.findViewById(R.id.etxtMessage)).setText("The axis lesson is great");
        dialog.findViewById(R.id.fnd_btnSend).performClick();
        // The send completes asynchronously, so waitFor polls until the success toast appears; the
        // assert after it gives a readable failure.
        waitFor(() -> main.getString(R.string.fnd_feedback_success).equals(toastText()));
        assertEquals(main.getString(R.string.fnd_feedback_success), toastText());
        assertFalse(dialog.isShowing());
        // fndFeedback() lists what the server has received, and this send is its first entry.
        Map<String, String> sent = server.fndFeedback().get(0);
        assertEquals("eve@example.org", sent.get("email"));
        assertEquals("The axis lesson is great", sent.get("message"));
        // An empty subject is not refused: the app's name and version stand in for it.
        assertEquals("ECG:1.0", sent.get("subject"));
    }

    @Test
    public void rateShareAndTheLinksOpenWhatTheyName() {
        Intent toMain = sync();
        // Set after sync() so that sync's FndConfig fill cannot overwrite it, and before open() so
        // the join item is shown and has a link to open.
        FndConfig.WHATSAPP_URL = "https://example.org/ecg/whatsapp";
        main = open(toMain);

        nav(R.id.nav_rate_app);
        // next() pops one started intent, so each nav call is paired with exactly one next().
        assertEquals("https://t.me/sampleuser_channel", next().getDataString());
        nav(R.id.nav_share_app);
        // Share goes through a chooser, so the actual send intent is carried in EXTRA_INTENT.
        Intent share = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Learn to read ECGs with this app: " + FndConfig.SHARE_LINK, share.getStringExtra(Intent.EXTRA_TEXT));

        // Parallel arrays: items[i] must open links[i], and the loop takes one started intent for
        // each item in turn.
        int[] items = {R.id.nav_explore_apps, R.id.nav_visit_website, R.id.nav_join_youttube, R.id.nav_join_whatsapp,
                R.id.nav_xray_app, R.id.nav_auscul_app};
        String[] links = {"https://play.google.com/store/apps/dev?id=DEVELOPER_ID", "https://example.org/ecg",
                "https://example.org/ecg/videos", "https://example.org/ecg/whatsapp",
                "https://example.org/xray-app", "https://example.org/auscultation-app"};
        for (int i = 0; i < items.length; i++) {
            nav(items[i]);
            Intent view = next();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(links[i], view.getDataString());
        }
    }

    @Test
    public void aWatchedRewardedAdEarnsTokensAtTheServer() {
        main = open(sync());
        nav(R.id.nav_collect_tokens);
        Dialog dialog = dialogWith(R.id.fnd_btnWatchAd);
        // The target of 50 comes from the server's configuration, and the count starts at 0.
        assertEquals("0 / 50 tokens", text(dialog, R.id.txtTokens));

        dialog.findViewById(R.id.fnd_btnWatchAd).performClick();
        // The dialog closes once the reward is handled; the server must log the reward POST.
        waitFor(() -> !dialog.isShowing());
        assertEquals("You earned 5 tokens", toastText());
        assertTrue(server.requestLog().contains("POST /access LOG_REWARD_AD"));
        nav(R.id.nav_collect_tokens);
        // The reopened dialog shows 5 / 50, and a new sync() confirms that the server's count is 5
        // as well.
        assertEquals("5 / 50 tokens", text(dialogWith(R.id.fnd_btnWatchAd), R.id.txtTokens));
        sync();
        assertEquals(5, FndConfig.CURRENT_TOKENS);
    }

    @Test
    public void unpaidThePremiumChoicesEndWithoutAPurchase() {
        // No PaidStore sale was set up, so none of the three plans can end in a purchase.
        main = open(sync());
        nav(R.id.nav_buy_premium);
        Dialog dialog = dialogWith(R.id.layout_lifetime);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.layout_monthly).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.layout_yearly).getVisibility());
        assertTrue(shadowOf((WebView) dialog.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data.contains("Premium opens"));

        for (int choice : new int[]{R.id.layout_monthly, R.id.layout_yearly, R.id.layout_lifetime}) {
            dialog.findViewById(choice).performClick();
            dialog.findViewById(R.id.fnd_btnPremium).performClick();
            // idle() lets each billing attempt run out before the next plan is tried.
            idle();
        }
        assertFalse(prefs.getBoolean("FND_PURCHASED", false));
        assertTrue(server.purchaseAttempts().isEmpty());
        // Null works as a check only because open() reset the toasts: no error or success toast is
        // shown for an unpaid attempt.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void aPaidPurchaseIsAcknowledgedAndRegisteredAndTheRefusalShown() throws Exception {
        // Sold before the screen opens, so the dialog reads its price from it: "$24.99" is shown
        // as "24.99", without the currency sign.
        Purchase purchase = PaidStore.sell("ecg_premium_lifetime", "$24.99", "token-7", "sig-7");
        main = open(sync());
        nav(R.id.nav_buy_premium);
        Dialog dialog = dialogWith(R.id.layout_lifetime);
        assertEquals("24.99", text(dialog, R.id.txtLifetimePrice));

        dialog.findViewById(R.id.layout_lifetime).performClick();
        dialog.findViewById(R.id.fnd_btnPremium).performClick();
        // The server's refusal is shown as the purchase-error toast, yet the purchase has already
        // been acknowledged and its sku, token and signature were sent to the server.
        waitFor(() -> main.getString(R.string.fnd_purchase_error).equals(toastText()));
        assertEquals(main.getString(R.string.fnd_purchase_error), toastText());
        assertTrue(purchase.isAcknowledged());
        Map<String, String> sent = server.purchaseAttempts().get(0);
        assertEquals("ecg_premium_lifetime", sent.get("sku"));
        assertEquals("token-7", sent.get("token"));
        assertEquals("sig-7", sent.get("signature"));
    }

    @Test
    public void theChosenLanguageIsStoredAndTheAppRestarts() {
        main = open(sync());
        nav(R.id.nav_change_language);
        Dialog dialog = dialogWith(R.id.fnd_btnChangeLanguage);
        dialog.findViewById(R.id.txt_de).performClick();
        // Picking a language relabels the confirm button in that language at once, before anything
        // is stored.
        assertEquals("Sprache ändern", ((Button) dialog.findViewById(R.id.fnd_btnChangeLanguage)).getText().toString());

        dialog.findViewById(R.id.fnd_btnChangeLanguage).performClick();
        assertEquals("de", prefs.getString("FND_LANGUAGE", null));
        assertEquals("de", FndConfig.LANGUAGE_CODE);
        // Confirming stores the code both in preferences and in FndConfig, starts the splash
        // screen and finishes main.
        assertEquals(FndSplashActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void deletingTheAccountSignsOut() {
        main = open(sync());
        nav(R.id.nav_delete_account);
        Dialog dialog = dialogWith(R.id.fnd_btnYes);
        dialog.findViewById(R.id.fnd_btnNo).performClick();
        assertFalse(dialog.isShowing());
        // Null means No started no activity; it only closed the dialog.
        assertNull(next());

        nav(R.id.nav_delete_account);
        dialogWith(R.id.fnd_btnYes).findViewById(R.id.fnd_btnYes).performClick();
        Intent login = next();
        assertEquals(FndLoginActivity.class.getName(), login.getComponent().getClassName());
        // Yes sends the user to login with SIGNOUT set and shows the account-deleted toast.
        assertTrue(login.getBooleanExtra("SIGNOUT", false));
        assertEquals(main.getString(R.string.fnd_account_deleted), toastText());
    }

    @Test
    public void chatOpensTheChatScreenWithTheUser() {
        main = open(sync());
        nav(R.id.nav_chat);
        Intent chat = next();
        assertEquals(im.crisp.client.ChatActivity.class.getName(), chat.getComponent().getClassName());

        // The chat screen is built from the started intent to check that the account's name, email
        // and premium flag reached it.
        android.app.Activity screen = Robolectric.buildActivity(im.crisp.client.ChatActivity.class, chat).setup().get();
        String shown = ((TextView) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
        assertTrue(shown, shown.startsWith("Eve Hart <eve@example.org>"));
        assertTrue(shown, shown.contains("Premium=false"));
    }

    @Test
    public void aPendingResolutionIsShownAndAcknowledged() {
        main = open(sync());
        nav(R.id.nav_contact_us);
        Dialog feedback = dialogWith(R.id.etxtMessage);
        ((EditText) feedback.findViewById(R.id.etxtSubject)).setText("Axis");
        ((EditText) feedback.findViewById(R.id.etxtMessage)).setText("The axis quiz freezes");
        feedback.findViewById(R.id.fnd_btnSend).performClick();
        waitFor(() -> !server.fndFeedback().isEmpty());
        // Only after the server holds the feedback can it be marked resolved; the resolution
        // reaches the app on the next sync.
        server.resolveFeedback(1, "Fixed in the next version", true);

        main = open(sync());
        // The fresh sync carries the resolution, and opening main shows it with the subject that
        // was sent.
        Dialog dialog = dialogWith(R.id.txtResolution);
        assertEquals("Axis", text(dialog, R.id.txtSubject));
        assertEquals("Fixed in the next version", text(dialog, R.id.txtResolution));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.layout_Resolve2).getVisibility());
        // The acknowledgement is sent asynchronously and recorded as "1"; after it, a further sync
        // brings no resolution, so FndConfig.RESOLUTION is null.
        waitFor(() -> "1".equals(server.fndFeedback().get(0).get("acknowledged")));
        assertEquals("1", server.fndFeedback().get(0).get("acknowledged"));
        sync();
        assertNull(FndConfig.RESOLUTION);
    }

    @Test
    public void freePremiumIsGrantedOnlyWhenTheServersTokensReachTheTarget() throws Exception {
        // Lowers the server's free-premium target to 5 before sync() reads the configuration.
        useData(fnd -> fnd.getJSONObject("config").put("free_premium_tokens", 5));
        Intent toMain = sync();
        FndConfig.CURRENT_TOKENS = 5; // the app's count ahead of the server's 0
        main = open(toMain);
        // The app's count of 5 reaches the target, so the offer dialog opens with main; the server
        // still holds 0, refuses the grant with "0 of 5" and starts nothing.
        dialogWith(R.id.fnd_btnYes).findViewById(R.id.fnd_btnYes).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Not enough tokens: 0 of 5", toastText());
        assertNull(next());

        nav(R.id.nav_collect_tokens);
        dialogWith(R.id.fnd_btnWatchAd).findViewById(R.id.fnd_btnWatchAd).performClick();
        // The watched ad raises the server's count to 5, so the next sync shows "5 / 5 tokens" and
        // Yes is granted.
        waitFor(() -> server.requestLog().contains("POST /access LOG_REWARD_AD"));
        main = open(sync());
        Dialog dialog = dialogWith(R.id.fnd_btnYes);
        assertEquals("5 / 5 tokens", text(dialog, R.id.txtTokens));
        dialog.findViewById(R.id.fnd_btnYes).performClick();
        // The grant completes asynchronously; it starts the splash screen and shows the premium
        // toast, and a later sync stores FND_PREMIUM.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(FndSplashActivity.class.getName(), next().getComponent().getClassName());
        assertEquals("Premium is active for 7 days", toastText());
        sync();
        assertTrue(prefs.getBoolean("FND_PREMIUM", false));
    }

    @Test
    public void aCustomMessageShowsTheButtonsItNames() throws Exception {
        // The ok and visit flags name the buttons to show; the test expects the others to stay
        // gone.
        useData(fnd -> fnd.put("custom_message", new JSONObject().put("content", "<p>New: 20 cases</p>")
                .put("ok", true).put("visit", true).put("url", "https://example.org/ecg/cases")));
        main = open(sync());
        // Read by reflection from FndMainActivity's customDialog field, because no view of main
        // leads to this dialog.
        Dialog dialog = (Dialog) field(FndMainActivity.class, "customDialog");
        WebView page = dialog.findViewById(R.id.webview);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("New: 20 cases"));
        shadowOf(page).getWebViewClient().onPageFinished(page, null); // the page has loaded: the host's part
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.fnd_cust_btnOk).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.fnd_cust_btnCancel).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.fnd_cust_btnGoPremium).getVisibility());

        // Visit closes the dialog and opens the message's url.
        dialog.findViewById(R.id.fnd_cust_btnVisit).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("https://example.org/ecg/cases", next().getDataString());
    }

    @Test
    public void theOfferCountsDownAndEnds() {
        Intent toMain = sync();
        // Set after sync(), whose fill gives more than 47 hours, so the countdown starts at 3
        // seconds.
        FndConfig.OFFER_EXPIRES_IN = 3;
        main = open(toMain);
        View gift = main.findViewById(R.id.gifGiftPack);
        assertEquals(View.VISIBLE, gift.getVisibility());
        // The offer dialog opens by itself with main; it is closed here so that tapping the gift
        // can reopen it.
        dialogWith(R.id.tvSeconds).findViewById(R.id.imgClose).performClick();

        gift.performClick();
        Dialog offer = dialogWith(R.id.tvSeconds);
        assertEquals("Welcome gift", text(offer, R.id.tvTopic));
        assertEquals(2, FndConfig.OFFER_EXPIRES_IN); // one tick on opening
        // Each second() moves the countdown one step: 2 to 1 with the button still enabled, then 1
        // to 0, which disables the button, hides the gift and lowers the shown seconds below left.
        second();
        assertEquals(1, FndConfig.OFFER_EXPIRES_IN);
        int left = Integer.parseInt(text(offer, R.id.tvSeconds));
        assertTrue(offer.findViewById(R.id.fnd_btnPremium).isEnabled());
        second();
        assertEquals(0, FndConfig.OFFER_EXPIRES_IN);
        assertTrue(Integer.parseInt(text(offer, R.id.tvSeconds)) < left);
        assertFalse(offer.findViewById(R.id.fnd_btnPremium).isEnabled());
        assertEquals(View.GONE, gift.getVisibility());
        second();
        // After expiry the seconds label stays at "00".
        assertEquals("00", text(offer, R.id.tvSeconds));
    }

    @Test
    public void theFontSizeDialogSetsTheSizeTheLearnItemsUse() throws Exception {
        main = open(sync());
        java.lang.reflect.Method show = FndMainActivity.class.getDeclaredMethod("ShowChangeFontSizeDialog");
        show.setAccessible(true);
        show.invoke(main); // nothing in the app opens it
        Dialog dialog = dialogWith(R.id.seekbar_fontsize);
        ((SeekBar) dialog.findViewById(R.id.seekbar_fontsize)).setProgress(2);
        assertEquals(16f, ((TextView) dialog.findViewById(R.id.txtSampleText)).getTextSize() / main.getResources().getDisplayMetrics().scaledDensity, 0.01);
        assertEquals("Large", text(dialog, R.id.txtSize));
        assertEquals(2, prefs.getInt("FND_FONT_SIZE", -1));

        Intent open = new Intent(app, AppLearnItemActivity.class).putExtra("ID", 1).putExtra("ITEM_ID", 2);
        AppLearnItemActivity item = Robolectric.buildActivity(AppLearnItemActivity.class, open).setup().get();
        // A learn item opened afterwards reads the stored size and writes font-size:16px into its
        // page.
        assertTrue(shadowOf((WebView) item.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data.contains("font-size:16px"));
    }

    @Test
    public void theThemeButtonTogglesNightMode() throws Exception {
        Intent toMain = sync();
        forgetEarlierTestsActivities();
        main = open(toMain);
        // The first tap sets MODE_NIGHT_NO; a second tap on a reopened activity sets
        // MODE_NIGHT_YES, so the button alternates between the two.
        main.findViewById(R.id.imgTheme).performClick();
        idle();
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());

        main = open(new Intent(app, AppMainActivity.class));
        main.findViewById(R.id.imgTheme).performClick();
        idle();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    // ------------------------------------------------------------------ helpers

    /** The gate's step behind the licence check (created offline, so it sends none); returns the intent to main. */
    private Intent sync() {
        // offline() wraps only the creation; Sync() is then called directly to take the step that
        // follows the check.
        AppSecuredActivity gate = offline(() -> Robolectric.buildActivity(AppSecuredActivity.class).setup().get());
        gate.Sync();
        return waitForNext(gate);
    }

    private AppMainActivity open(Intent intent) {
        // Resets the toasts, so toastText and getLatestToast see only toasts shown since this
        // open.
        ShadowToast.reset();
        AppMainActivity a = Robolectric.buildActivity(AppMainActivity.class, intent).setup().get();
        // Runs the work posted during setup, such as the dialogs that main shows when it opens.
        idle();
        return a;
    }

    private void useData(JsonChange change) throws Exception {
        // Reads stubs/server/data.json relative to the working directory, edits its "fnd" object,
        // writes the result to a temp file and loads that file into the running server; it must be
        // called before sync() for the change to take effect.
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8));
        change.apply(data.getJSONObject("fnd"));
        Path file = Files.createTempFile("data", ".json");
        Files.write(file, data.toString().getBytes(StandardCharsets.UTF_8));
        server.loadData(file);
    }

    /**
     * Lets lambdas throw checked exceptions such as JSONException from JSONObject.put.
     */
    private interface JsonChange {
        void apply(JSONObject fnd) throws Exception;
    }

    /**
     * AppCompat switches the night mode of every activity it has not seen destroyed, and Robolectric
     * destroys none at the end of a test: forget those of earlier tests, whose windows are gone.
     */
    private static void forgetEarlierTestsActivities() throws Exception {
        // The static set of live AppCompat delegates, cleared through reflection.
        java.lang.reflect.Field delegates = AppCompatDelegate.class.getDeclaredField("sActiveDelegates");
        delegates.setAccessible(true);
        ((java.util.Collection<?>) delegates.get(null)).clear();
    }

    private Menu menu() {
        return ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
    }

    private void nav(int item) {
        // Runs the item's action as if it had been selected; idle() then runs what that action
        // posted.
        menu().performIdentifierAction(item, 0);
        idle();
    }

    private Fragment tab() {
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        // The home fragment in main's frame hosts the tab fragment in a frame of the same id,
        // which is reached through its child fragment manager.
        return home.getChildFragmentManager().findFragmentById(R.id.frame_layout);
    }

    /** The latest dialog on screen that holds this view. */
    private static Dialog dialogWith(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searches newest first and skips dismissed dialogs, so the dialog opened most recently
        // wins.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) return shown.get(i);
        }
        throw new AssertionError("no dialog with " + id);
    }

    private Object field(Class<?> owner, String name) throws Exception {
        java.lang.reflect.Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        // Reads the field from the current main.
        return f.get(main);
    }

    private Intent next() {
        // Removes the intent from Robolectric's started-activity queue and returns it, or returns
        // null when none is queued.
        return shadowOf(main).getNextStartedActivity();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void second() {
        // Advances the main looper's clock by one second and runs the tasks due by then, such as
        // the offer countdown ticks.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }
}
