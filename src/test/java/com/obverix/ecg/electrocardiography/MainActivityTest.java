/*
 * Exercises main_activity against a local StubServer. Each test first registers a user and runs
 * the secured gate's purchase validation so that synced content is on hand. It then builds the
 * activity and drives its tabs, library, cases, learn reader, more page, language dialog, rating,
 * purchase, promotion, sharing and ads. Taps go through tap, which clicks and then idles the main
 * looper. Background network work is awaited with waitFor on the server's request log, ad events,
 * purchase attempts or user records.
 */
package com.obverix.ecg.electrocardiography;

import static com.obverix.ecg.electrocardiography.TestSupport.behindInstallerCheck;
import static com.obverix.ecg.electrocardiography.TestSupport.call;
import static com.obverix.ecg.electrocardiography.TestSupport.idle;
import static com.obverix.ecg.electrocardiography.TestSupport.registerHere;
import static com.obverix.ecg.electrocardiography.TestSupport.showsDownloaded;
import static com.obverix.ecg.electrocardiography.TestSupport.startServer;
import static com.obverix.ecg.electrocardiography.TestSupport.toastText;
import static com.obverix.ecg.electrocardiography.TestSupport.waitFor;
import static com.obverix.ecg.electrocardiography.TestSupport.waitForNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.PaidStore;
import com.android.billingclient.api.Purchase;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.messaging.FirebaseMessaging;
import com.hsalf.smilerating.SmileRating;
import com.obverix.ecg.electrocardiography.app.AppConfig;
import com.obverix.ecg.electrocardiography.database.AppUtilDAO;
import com.obverix.ecg.electrocardiography.objects.Library;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import server.StubServer;

/**
 * main_activity, its tabs, dialogs, sharing and ads. It lies behind the secured gate, so each test
 * starts it directly with the local database and prefs as the content sync leaves them.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Email registered with the server; the server's user record is looked up by it.
     */
    private static final String EMAIL = "ada@example.org";
    private StubServer server;
    private Application app;
    private SharedPreferences prefs;
    /**
     * Hash returned by registerHere; the ad-count test hands it to secured_activity again.
     */
    private String hash;

    @Before
    public void setUp() throws Exception {
        // A new server per test, so its request log, ad events and purchase attempts start empty.
        server = startServer();
        // These AppConfig fields are static and live on across tests in one run, so the language,
        // active tab, ad timing and share link are reset to known values.
        AppConfig.LANGUAGE_CODE = "en";
        AppConfig.ACTIVE_ACTIVITY = 0;
        AppConfig.AD_TIME = false;
        AppConfig.SHARE_LINK = "";
        // Clears sold products, so purchases stay unpaid unless a test calls PaidStore.sell.
        PaidStore.clear();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Every media source reports a 3200 ms duration, which the library test expects as the
        // sweep animation length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3200, 0));
        // Sync must finish before any main_activity is built, because the screens read what it
        // stores.
        sync();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Registers the user with the server and here, then syncs as secured_activity does behind its installer check. */
    private void sync() throws Exception {
        hash = registerHere(server, EMAIL);
        secured_activity gate = behindInstallerCheck(EMAIL, hash);
        // call runs the gate's ValidatePurchase step by name, and waitForNext then waits on the
        // gate before setUp carries on.
        call(gate, "ValidatePurchase");
        waitForNext(gate);
    }

    private main_activity start() {
        main_activity activity = Robolectric.buildActivity(main_activity.class).setup().get();
        // Runs what the start posted, so the first tab and any start-up dialog exist before a test
        // looks at the screen.
        idle();
        return activity;
    }

    private static Fragment shown(main_activity a) {
        // frame_technique is the container that holds the current tab's fragment.
        return a.getSupportFragmentManager().findFragmentById(R.id.frame_technique);
    }

    /** Taps a view of the screen or its tab's fragment, then runs what it posted. */
    private static void tap(main_activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int drawableRes(ImageView view) {
        // Gives 0 when no drawable is set, otherwise the resource id it was created from, so icons
        // are compared by resource.
        return view.getDrawable() == null ? 0 : shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** The purchase dialog is the latest dialog and is showing. */
    private static Dialog iapDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A btnBuy view is what sets the purchase dialog apart from the rating and promotion
        // dialogs.
        assertTrue(d != null && d.isShowing() && d.findViewById(R.id.btnBuy) != null);
        return d;
    }

    private static Intent next(main_activity a) {
        // getNextStartedActivity removes the intent it returns, so each call yields the following
        // launch, or null if there is none.
        return shadowOf(a).getNextStartedActivity();
    }

    private static void assertStarts(Intent intent, Class<?> cls) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
    }

    private static void assertView(Intent intent, String url) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    private static String sharedText(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The shared text sits in the ACTION_SEND intent that the chooser wraps as EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    private boolean served(String path) {
        // Matches a log entry such as GET /images/case_1.png 200, so only successful fetches
        // count.
        return server.requestLog().contains("GET " + path + " 200");
    }

    private boolean adEvent(String tag, String unit, String navUrl) {
        for (Map<String, String> e : server.adEvents()) {
            // An event counts only when its tag, ad_unit and navURL all match.
            if (e.get("tag").equals(tag) && e.get("ad_unit").equals(unit) && e.get("navURL").equals(navUrl)) return true;
        }
        return false;
    }

    // ------------------------------------------------------------------ tabs

    @Test
    public void eachTabShowsItsFragmentAndIsHighlightedAndTheLastTabComesBack() {
        // Library is the tab shown on a first start.
        main_activity a = start();
        assertTab(a, R.id.layoutLibrary, ecg_fragment.class, "LIBRARY");
        // Tabs are switched through different views of the bar (txtLearn, imgCases, layoutMore),
        // and each one works.
        tap(a, R.id.txtLearn);
        assertTab(a, R.id.layoutLearn, learn_fragment.class, "LEARN");
        tap(a, R.id.imgCases);
        assertTab(a, R.id.layoutCases, ecg_fragment.class, "CASES");
        tap(a, R.id.layoutMore);
        assertTab(a, R.id.layoutMore, more_fragment.class, null);

        // A second start opens on More again, so the last chosen tab is remembered.
        assertTab(start(), R.id.layoutMore, more_fragment.class, null);
    }

    private static void assertTab(main_activity a, int tab, Class<?> fragment, String category) {
        Fragment f = shown(a);
        assertEquals(fragment, f.getClass());
        // Library and Cases both use ecg_fragment and differ only in the CATEGORY argument; the
        // More fragment has none.
        assertEquals(category, f.getArguments() == null ? null : f.getArguments().getString("CATEGORY"));
        for (int id : new int[]{R.id.layoutLibrary, R.id.layoutLearn, R.id.layoutCases, R.id.layoutMore}) {
            int color = ((ColorDrawable) a.findViewById(id).getBackground()).getColor();
            // Only the selected tab's layout is green_theme; each of the other three is black.
            assertEquals(a.getColor(id == tab ? R.color.green_theme : R.color.black), color);
        }
    }

    // ------------------------------------------------------------------ library

    @Test
    public void libraryListsTheEntriesAndShowsTheChosenOneAndPlaysItsClip() {
        List<DataSource> played = new ArrayList<>();
        // Records each data source given to a media player, so the clip that was played can be
        // checked.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(3200, 0);
        });
        main_activity a = start();
        View v = shown(a).getView();
        ListView list = v.findViewById(R.id.ListView01);
        // Five library entries are expected from the synced content.
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("Normal sinus rhythm", ((Library) list.getAdapter().getItem(0)).getName());

        // Clicking an entry fills in the detail pane, starts the sweep animation with the clip's
        // length and plays the entry's raw resource.
        shadowOf(list).performItemClick(0);
        assertEquals("Normal sinus rhythm", text(v, R.id.txtTitle));
        assertTrue(text(v, R.id.txtDescription).startsWith("Regular rhythm at 60"));
        assertEquals(R.drawable.lib_1, drawableRes(v.findViewById(R.id.img_waveform)));
        ImageView sweep = v.findViewById(R.id.img_animate);
        assertEquals(View.VISIBLE, sweep.getVisibility());
        assertEquals(3200, sweep.getAnimation().getDuration());
        // The clip is played from an android.resource URI made of the package name and the raw
        // resource id.
        assertEquals(DataSource.toDataSource("android.resource://" + a.getPackageName() + "/" + R.raw.lib_1), played.get(0));
        // While a clip plays its row shows stop; a second click on the same row stops it and shows
        // play_green again.
        assertEquals(R.drawable.stop, rowIcon(list, 0));

        shadowOf(list).performItemClick(0);
        assertEquals(R.drawable.play_green, rowIcon(list, 0));

        // txtReadmore toggles the description panel and switches its own label between Read more
        // and Read less.
        tap(a, R.id.txtReadmore);
        assertEquals("Read less", text(v, R.id.txtReadmore));
        assertEquals(View.VISIBLE, v.findViewById(R.id.layoutDescription).getVisibility());
        tap(a, R.id.txtReadmore);
        assertEquals("Read more", text(v, R.id.txtReadmore));
        assertEquals(View.GONE, v.findViewById(R.id.layoutDescription).getVisibility());
    }

    private static int rowIcon(ListView list, int position) {
        return drawableRes(list.getAdapter().getView(position, null, list).findViewById(R.id.imgIcon));
    }

    @Test
    public void aLockedEntryOpensThePurchaseDialogAndOpensWithPremium() {
        main_activity a = start();
        ListView list = shown(a).getView().findViewById(R.id.ListView01);
        // Without premium, row 3 shows a lock. Tapping it opens the purchase dialog, and the
        // welcome layout stays visible because no entry opened.
        assertEquals(R.drawable.lock, rowIcon(list, 3));
        shadowOf(list).performItemClick(3);
        iapDialog();
        assertEquals(View.VISIBLE, shown(a).getView().findViewById(R.id.layoutWelcome).getVisibility());

        // commit writes before it returns, so the next start reads PREMIUM as true.
        prefs.edit().putBoolean("PREMIUM", true).commit();
        a = start();
        View v = shown(a).getView();
        shadowOf((ListView) v.findViewById(R.id.ListView01)).performItemClick(3);
        assertEquals("Atrial flutter", text(v, R.id.txtTitle));
        assertEquals(R.drawable.lib_4, drawableRes(v.findViewById(R.id.img_waveform)));
    }

    @Test
    public void theLoopToggleFlipsLoopingWithItsToast() {
        main_activity a = start();
        // Looping starts on here, so the first tap turns it off and the second turns it back on,
        // each with its toast.
        tap(a, R.id.img_loop);
        assertFalse(prefs.getBoolean("LOOPING", true));
        assertEquals("Loop off", toastText());
        tap(a, R.id.img_loop);
        assertTrue(prefs.getBoolean("LOOPING", false));
        assertEquals("Loop on", toastText());
    }

    @Test
    public void inAnotherLanguageAnUntranslatedEntryShowsTheNoticeWhichOpensTranslation() {
        // German is set before the start. Entry 0 has a translated name; entry 1 falls back to its
        // English title and shows the no-translation notice.
        AppConfig.LANGUAGE_CODE = "de";
        main_activity a = start();
        View v = shown(a).getView();
        ListView list = v.findViewById(R.id.ListView01);
        shadowOf(list).performItemClick(0);
        assertEquals("Normaler Sinusrhythmus", text(v, R.id.txtTitle));
        assertEquals(View.GONE, v.findViewById(R.id.layoutnotranslation).getVisibility());
        shadowOf(list).performItemClick(1);
        assertEquals("Sinus bradycardia", text(v, R.id.txtTitle));
        assertEquals(View.VISIBLE, v.findViewById(R.id.layoutnotranslation).getVisibility());
        // Tapping the notice's text opens translation_activity.
        tap(a, R.id.txtnotranslation);
        assertStarts(next(a), translation_activity.class);
    }

    // ------------------------------------------------------------------ cases

    @Test
    public void casesListsTheCasesAndShowsTheChosenOneWithItsAnswer() throws Exception {
        main_activity a = start();
        // Cases lists three entries, and a case's waveform is fetched from the server rather than
        // taken from a drawable.
        tap(a, R.id.txtCases);
        View v = shown(a).getView();
        ListView list = v.findViewById(R.id.ListView01);
        assertEquals(3, list.getAdapter().getCount());

        shadowOf(list).performItemClick(0);
        assertEquals("Case 1: Chest pain, 58-year-old man", text(v, R.id.txtTitle));
        // Waits until the server has logged a successful fetch of the image and the view shows the
        // downloaded picture.
        waitFor(() -> served("/images/case_1.png") && showsDownloaded(v.findViewById(R.id.img_waveform)));
        assertEquals("Show answer", text(v, R.id.txtReadmore));
        // For a case the same toggle reads Show answer or Hide answer and reveals the answer text.
        tap(a, R.id.txtReadmore);
        assertEquals("Hide answer", text(v, R.id.txtReadmore));
        assertEquals(View.VISIBLE, v.findViewById(R.id.layoutDescription).getVisibility());
        assertTrue(text(v, R.id.txtDescription).startsWith("Inferior STEMI."));
        tap(a, R.id.txtReadmore);
        assertEquals("Show answer", text(v, R.id.txtReadmore));

        // Case 2 is locked without premium.
        shadowOf(list).performItemClick(2);
        iapDialog();
    }

    // ------------------------------------------------------------------ learn and reader

    private learn_fragment openLearn(main_activity a) {
        tap(a, R.id.txtLearn);
        return (learn_fragment) shown(a);
    }

    private static RecyclerView.ViewHolder row(Fragment learn, int position) {
        RecyclerView list = learn.getView().findViewById(R.id.ListView01);
        // Robolectric lays out nothing by itself, so the list is measured and laid out at 1080 by
        // 5000 px before view holders are looked up.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return list.findViewHolderForAdapterPosition(position);
    }

    private static void tapRow(Fragment learn, int position) {
        // The click target is the row's inner layout view, not the item view itself.
        row(learn, position).itemView.findViewById(R.id.layout).performClick();
        idle();
    }

    @Test
    public void learnListsTopicsWithTheirSubtopicsAndLocks() {
        learn_fragment learn = openLearn(start());
        // Topics and their subtopics share one flat list: rows 0, 4 and 7 are topics and each is
        // followed by its subtopics.
        String[] rows = {"ECG basics", "Leads and electrode placement", "Waves and intervals", "Cardiac axis",
                "Arrhythmias", "Sinus rhythms", "Atrial fibrillation and flutter",
                "Ischaemia and infarction", "Coronary territories", "ST elevation myocardial infarction"};
        assertEquals(rows.length, ((RecyclerView) learn.getView().findViewById(R.id.ListView01)).getAdapter().getItemCount());
        for (int i = 0; i < rows.length; i++) {
            View item = row(learn, i).itemView;
            assertEquals(rows[i], text(item, R.id.txt));
            // Rows 3, 6 and 9 are the last subtopic of each topic and the only locked ones; every
            // other row has no icon, which is resource 0.
            boolean locked = i == 3 || i == 6 || i == 9;
            assertEquals(locked ? R.drawable.lock : 0, drawableRes(item.findViewById(R.id.imgIcon)));
        }
    }

    @Test
    public void learnHeadersDoNothingLockedSubtopicsOpenThePurchaseDialogOpenOnesTheReader() {
        main_activity a = start();
        learn_fragment learn = openLearn(a);
        // A topic row opens neither the reader container nor any dialog.
        tapRow(learn, 0);
        assertEquals(View.GONE, learn.getView().findViewById(R.id.child_fragment_container).getVisibility());
        // No dialog of any kind has been shown up to this point.
        assertNull(ShadowDialog.getLatestDialog());
        for (int locked : new int[]{3, 6, 9}) {
            tapRow(learn, locked);
            // Each locked subtopic opens the purchase dialog, which is dismissed so that the next
            // check concerns only the dialog that tap opened.
            iapDialog().dismiss();
        }
        tapRow(learn, 5);
        assertEquals(View.VISIBLE, learn.getView().findViewById(R.id.child_fragment_container).getVisibility());
        // The reader is a child fragment of learn_fragment, and its WebView holds the tapped
        // subtopic's HTML.
        assertTrue(page(learn.getChildFragmentManager().findFragmentById(R.id.child_fragment_container).getView())
                .contains("<h2>Sinus rhythms</h2>"));
    }

    @Test
    public void withPremiumNoSubtopicShowsALock() {
        prefs.edit().putBoolean("PREMIUM", true).commit();
        learn_fragment learn = openLearn(start());
        // With PREMIUM set, row 3 has no lock, and tapping it opens subtopic_fragment instead of
        // the dialog.
        assertEquals(0, drawableRes(row(learn, 3).itemView.findViewById(R.id.imgIcon)));
        tapRow(learn, 3);
        assertTrue(learn.getChildFragmentManager().findFragmentById(R.id.child_fragment_container) instanceof subtopic_fragment);
    }

    /** Opens the reader on the topic's second subtopic, "Waves and intervals". */
    private View openReader(main_activity a) {
        learn_fragment learn = openLearn(a);
        tapRow(learn, 2);
        return learn.getChildFragmentManager().findFragmentById(R.id.child_fragment_container).getView();
    }

    private static String page(View reader) {
        // Reads the HTML last passed to loadDataWithBaseURL, which is what the reader shows.
        return shadowOf((WebView) reader.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void theReaderShowsTheTopicsSubtopicsAsTabsAndLoadsTheChosenOne() {
        main_activity a = start();
        View reader = openReader(a);
        TabLayout tabs = reader.findViewById(R.id.tab_layout);
        // The reader shows the topic's three subtopics as tabs, with the tapped one (index 1)
        // selected.
        assertEquals(3, tabs.getTabCount());
        assertEquals("Cardiac axis", tabs.getTabAt(2).getText().toString());
        assertEquals(1, tabs.getSelectedTabPosition());
        assertTrue(page(reader).contains("<h2>Waves and intervals</h2>"));
        // In English no translation script is added to the page.
        assertFalse(page(reader).contains("translate.google.com"));

        tabs.getTabAt(0).select();
        idle();
        assertTrue(page(reader).contains("<h2>Leads and electrode placement</h2>"));

        // The third subtopic is locked, so the reader loads the lock page by URL from URL_FILE
        // plus the language folder and opens the purchase dialog.
        tabs.getTabAt(2).select();
        idle();
        assertEquals(AppConfig.URL_FILE + "en/lock.html", shadowOf((WebView) reader.findViewById(R.id.web_view)).getLastLoadedUrl());
        iapDialog();

        // imgBack closes the reader and leaves learn_fragment as the shown fragment.
        tap(a, R.id.imgBack);
        assertTrue(shown(a) instanceof learn_fragment);
    }

    @Test
    public void theReaderAddsTheTranslationScriptInAnotherLanguage() {
        AppConfig.LANGUAGE_CODE = "de";
        View reader = openReader(start());
        // In German the page keeps its English heading and gains a call translating from en to de.
        assertTrue(page(reader).contains("translatePage('en', 'de'"));
        assertTrue(page(reader).contains("<h2>Waves and intervals</h2>"));
    }

    @Test
    public void theReaderShowsTheNoInternetPanelOffline() {
        View reader = openReader(start());
        // The network is dropped only after the reader opened; the next tab change then shows
        // LnrNoInternet in place of the WebView.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ((TabLayout) reader.findViewById(R.id.tab_layout)).getTabAt(0).select();
        idle();
        assertEquals(View.VISIBLE, reader.findViewById(R.id.LnrNoInternet).getVisibility());
        assertEquals(View.GONE, reader.findViewById(R.id.web_view).getVisibility());
    }

    // ------------------------------------------------------------------ more

    @Test
    public void eachMoreRowDoesWhatItNames() {
        main_activity a = start();
        // Each More row starts one activity or shows one dialog, and each next(a) consumes that
        // row's intent.
        tap(a, R.id.txtMore);
        tap(a, R.id.txtShare);
        assertTrue(sharedText(next(a)).startsWith("Check it out. "));
        tap(a, R.id.txtRateUs);
        ratingDialog();
        tap(a, R.id.txtTranslation);
        assertStarts(next(a), translation_activity.class);
        tap(a, R.id.txtPremium);
        iapDialog();
        tap(a, R.id.txtMoreApps);
        assertView(next(a), "https://play.google.com/store/apps/dev?id=DEVELOPER_ID");
        tap(a, R.id.txtWhatsApp);
        assertView(next(a), "https://whatsapp.com/channel/CHANNEL_ID");
        tap(a, R.id.txtContactUs);
        assertStarts(next(a), feedback_activity.class);
        tap(a, R.id.txtWebSite);
        assertView(next(a), "http://www.vendor.example/");
    }

    @Test
    public void theMoreHeaderAdShowsThePage2AdAndReportsItsImpressionAndClick() throws Exception {
        main_activity a = start();
        tap(a, R.id.txtMore);
        // Navigation URL expected for page 2's English ad; the impression and the click must both
        // report it.
        String nav = "https://example.org/ecg-workshop?lang=en";
        ImageView header = shown(a).getView().findViewById(R.id.imgHeader);
        // Waits until the image has been fetched, shows in imgHeader, and an impression has been
        // logged for ad unit 2.
        waitFor(() -> served("/images/ad_en_2.png") && showsDownloaded(header) && adEvent("ADVERTISEMENT_IMPRESSION", "2", nav));
        tap(a, R.id.imgHeader);
        assertView(next(a), nav);
        // The click report is sent in the background, so it is awaited after the view intent is
        // checked.
        waitFor(() -> adEvent("ADVERTISEMENT_CLICK", "2", nav));
    }

    // ------------------------------------------------------------------ language

    @Test
    public void choosingAnotherLanguageStoresItMovesTheTopicAndRecreatesTheScreenInIt() throws Exception {
        // Seeding the static topics set with en shows that the language change replaces the
        // subscription rather than adding one.
        Set<String> topics = topics();
        topics.clear();
        topics.add("en");
        ActivityController<main_activity> controller = Robolectric.buildActivity(main_activity.class).setup();
        idle();
        tap(controller.get(), R.id.txtLangCode);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Picking de and then btnChange applies the choice; the idle lets the stored code, the
        // topic change and the recreated screen take effect.
        dialog.findViewById(R.id.txt_de).performClick();
        dialog.findViewById(R.id.btnChange).performClick();
        idle();
        assertEquals("de", prefs.getString("LANG_CODE", null));
        // Exactly one topic, de, is left.
        assertEquals(Collections.singleton("de"), topics);
        assertEquals("de", controller.get().getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @SuppressWarnings("unchecked")
    private static Set<String> topics() throws Exception {
        // Reads the private static topics field by reflection and returns the live set, so
        // clearing it here changes what the app sees.
        Field f = FirebaseMessaging.class.getDeclaredField("topics");
        f.setAccessible(true);
        return (Set<String>) f.get(null);
    }

    // ------------------------------------------------------------------ rating

    /** Starts the screen with RATE_LOGINS past AUTO_RATE_LOGINS and RATED 0. */
    private main_activity startPastRateLogins() {
        // One past AUTO_RATE_LOGINS makes the rating dialog show on start.
        prefs.edit().putInt("RATE_LOGINS", AppConfig.AUTO_RATE_LOGINS + 1).commit();
        return start();
    }

    /** The rating dialog is the latest dialog and is showing. */
    private static Dialog ratingDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A smile_rating view sets the rating dialog apart from the purchase dialog.
        assertTrue(d != null && d.isShowing() && d.findViewById(R.id.smile_rating) != null);
        return d;
    }

    @Test
    public void theRatingDialogShowsByItselfAndGreatOpensTheStorePage() {
        main_activity a = startPastRateLogins();
        // The faces are children of the SmileRating view at the GREAT and OKAY indexes, and
        // clicking one selects that rating before btnRateIt.
        Dialog d = ratingDialog();
        ((ViewGroup) d.findViewById(R.id.smile_rating)).getChildAt(SmileRating.GREAT).performClick();
        d.findViewById(R.id.btnRateIt).performClick();
        assertView(next(a), "market://details?id=com.obverix.ecg.electrocardiography");
        // RATED becomes 1 and the dialog closes, so a later start with the same RATE_LOGINS shows
        // no dialog.
        assertEquals(1, prefs.getInt("RATED", 0));
        assertFalse(d.isShowing());

        // Clears the latest dialog, so only a dialog shown by the new start could be seen.
        ShadowDialog.reset();
        start();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aLowerSmileyOpensFeedback() {
        main_activity a = startPastRateLogins();
        Dialog d = ratingDialog();
        ((ViewGroup) d.findViewById(R.id.smile_rating)).getChildAt(SmileRating.OKAY).performClick();
        // A rating below GREAT leads to feedback instead of the store, and it still sets RATED to
        // 1.
        d.findViewById(R.id.btnRateIt).performClick();
        assertStarts(next(a), feedback_activity.class);
        assertEquals(1, prefs.getInt("RATED", 0));
    }

    @Test
    public void laterResetsTheLoginCount() {
        startPastRateLogins();
        Dialog d = ratingDialog();
        // Later sets RATE_LOGINS back to 0 and leaves RATED at 0, so the count starts over.
        d.findViewById(R.id.btnLater).performClick();
        assertEquals(0, prefs.getInt("RATE_LOGINS", -1));
        assertEquals(0, prefs.getInt("RATED", 0));
        assertFalse(d.isShowing());
    }

    // ------------------------------------------------------------------ purchase

    private Dialog openPurchaseDialog(main_activity a) {
        tap(a, R.id.txtMore);
        tap(a, R.id.txtPremium);
        return iapDialog();
    }

    @Test
    public void unpaidThePurchaseDialogShowsNoPriceBuyEndsUnpaidAndInviteShares() {
        main_activity a = start();
        Dialog d = openPurchaseDialog(a);
        // With no product sold the dialog has no price to show, and the referral count starts at
        // 0.
        assertEquals("Buy Premium", text(d.getWindow().getDecorView(), R.id.txtBuyPremium));
        assertEquals("Friends who joined with your link: 0", text(d.getWindow().getDecorView(), R.id.txtreferralcount));
        assertEquals(View.VISIBLE, d.findViewById(R.id.layoutUpgrade).getVisibility());

        // With nothing to buy, Buy starts nothing, leaves PURCHASED unset and sends no purchase to
        // the server.
        d.findViewById(R.id.btnBuy).performClick();
        idle();
        assertNull(next(a));
        assertFalse(prefs.getBoolean("PURCHASED", false));
        assertTrue(server.purchaseAttempts().isEmpty());

        // Invite shares the same text as the share row on the More page.
        d.findViewById(R.id.btnInvite).performClick();
        assertTrue(sharedText(next(a)).startsWith("Check it out. "));
    }

    @Test
    public void paidThePurchaseIsRegisteredWithTheServerAcknowledgedAndItsRefusalShown() throws Exception {
        // Selling premium with a price, token and signature gives the store a purchase, and the
        // label then shows the price.
        Purchase purchase = PaidStore.sell("premium", "$1.99", "token-1", "signature-1");
        main_activity a = start();
        Dialog d = openPurchaseDialog(a);
        assertEquals("Buy Premium for $1.99", text(d.getWindow().getDecorView(), R.id.txtBuyPremium));

        d.findViewById(R.id.btnBuy).performClick();
        // The purchase is registered in the background, so this waits until the attempt is logged
        // and a toast has appeared.
        waitFor(() -> !server.purchaseAttempts().isEmpty() && ShadowToast.getLatestToast() != null);
        Map<String, String> sent = server.purchaseAttempts().get(0);
        assertEquals("REGISTER_PURCHASE", sent.get("tag"));
        assertEquals("token-1", sent.get("token"));
        assertEquals("signature-1", sent.get("signature"));
        assertEquals(EMAIL, sent.get("email"));
        // The purchase is acknowledged with the store even though the server refuses it, and the
        // refusal is the toast.
        assertTrue(purchase.isAcknowledged());
        assertEquals("The purchase could not be completed", toastText());
    }

    // ------------------------------------------------------------------ promotion

    private main_activity promotion(boolean running) throws Exception {
        // Sets whether the server reports the promotion as running.
        server.setPromotion(running);
        // SRI_PROMO makes the promotion dialog show on start. Its txtPremium row starts the server
        // check and shows Checking… while the check runs.
        prefs.edit().putBoolean("SRI_PROMO", true).commit();
        main_activity a = start();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.findViewById(R.id.txtPremium).performClick();
        assertEquals("Checking…", text(d.getWindow().getDecorView(), R.id.txtDetails));
        return a;
    }

    @Test
    public void thePromotionGrantsPremiumWhileItRunsAndRestartsAtSplash() throws Exception {
        main_activity a = promotion(true);
        // The server marks the user premium first, and the restart at splash_activity follows
        // later.
        waitFor(() -> server.user(EMAIL).isPremium());
        // Polls up to 20 rounds, each sleeping 50 ms and moving the main looper forward by a
        // second, so both the background reply and any posted delay can finish; peek leaves the
        // intent in place.
        for (int i = 0; i < 20 && shadowOf(a).peekNextStartedActivity() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertStarts(next(a), splash_activity.class);
    }

    @Test
    public void aRefusedPromotionGoesToMaintenance() throws Exception {
        main_activity a = promotion(false);
        // A refused promotion starts maintainance_activity, finishes this screen and leaves the
        // user without premium.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertStarts(next(a), maintainance_activity.class);
        assertTrue(a.isFinishing());
        assertFalse(server.user(EMAIL).isPremium());
    }

    // ------------------------------------------------------------------ sharing

    @Test
    public void sharingSendsCheckItOutAndTheReferralLinkBuiltFromTheCode() throws Exception {
        // Builds the long referral link from REFERALL_CODE and the package name, then shortens it
        // the same way to get the link the share must contain.
        String longLink = "https://share.example/?link=http://www.app.example?code=" + AppConfig.REFERALL_CODE
                + "&apn=" + app.getPackageName() + "&st=My Refer Link&sd=Reward Tokens&si=http://app.example/logo.png";
        String link = FirebaseDynamicLinks.getInstance().createDynamicLink().setLongLink(Uri.parse(longLink))
                .buildShortDynamicLink().getResult().getShortLink().toString();
        main_activity a = start();
        tap(a, R.id.txtMore);
        tap(a, R.id.txtShare);
        // Discards the first share's intent, so the check below concerns the second share.
        next(a);
        tap(a, R.id.txtShare);
        assertEquals("Check it out. " + link, sharedText(next(a)));
    }

    // ------------------------------------------------------------------ ads

    @Test
    public void theInterstitialLoadsAndShowsOnAFragmentLoadOnceAdTimeAllowsAndTheNextStartSendsTheCounts() throws Exception {
        main_activity a = start();
        // Nothing has loaded on start; switching to Cases loads the interstitial and shows it,
        // counting one load, one open and one close in prefs.
        assertEquals(0, prefs.getInt("LOADED", 0));
        tap(a, R.id.txtCases);
        assertEquals(1, prefs.getInt("LOADED", 0));
        assertEquals(1, prefs.getInt("OPENED", 0));
        assertEquals(1, prefs.getInt("CLOSED", 0));

        // Starting the gate again with CONNECT false sends the stored counts, which the server
        // keeps as loadAdz, openAdz and closedAdz.
        Robolectric.buildActivity(secured_activity.class, new Intent(app, secured_activity.class)
                .putExtra("EMAIL", EMAIL).putExtra("HASH", hash).putExtra("CONNECT", false)).setup();
        // closedAdz reaching 1 is awaited as the sign that the counts arrived, and the other two
        // are read after it.
        waitFor(() -> server.user(EMAIL).getAdTotals().get("closedAdz") == 1);
        Map<String, Long> sent = server.user(EMAIL).getAdTotals();
        assertEquals(1L, (long) sent.get("loadAdz"));
        assertEquals(1L, (long) sent.get("openAdz"));
    }

    @Test
    public void theBottomAdShowsThePage3AdAndATapOpensItAndReportsTheClick() throws Exception {
        main_activity a = start();
        // Page 3's English ad shows in the bottom bar's imageView, with this navigation URL.
        String nav = "https://example.org/ecg-pocket-guide?lang=en";
        waitFor(() -> served("/images/ad_en_3.png") && showsDownloaded(a.findViewById(R.id.imageView))
                && adEvent("ADVERTISEMENT_IMPRESSION", "3", nav));
        assertEquals(View.VISIBLE, a.findViewById(R.id.lnrBottomBar).getVisibility());
        tap(a, R.id.imageView);
        assertView(next(a), nav);
        waitFor(() -> adEvent("ADVERTISEMENT_CLICK", "3", nav));
        // While the in-house ad shows, the lnrAds banner area stays hidden.
        assertEquals(View.GONE, a.findViewById(R.id.lnrAds).getVisibility());
    }

    @Test
    public void withoutAnInHouseAdTheBannerLoads() {
        // With the page 3 English ad removed from the local database there is no in-house ad, so
        // lnrAds shows and one banner load is counted.
        new AppUtilDAO(app).RemoveAD("en", 3);
        main_activity a = start();
        assertEquals(View.VISIBLE, a.findViewById(R.id.lnrAds).getVisibility());
        assertEquals(1, prefs.getInt("LOADED", 0));
    }

    @Test
    public void purchasedShowsNoAdAndNoPremiumRow() throws Exception {
        // With PURCHASED set, the header ad, the premium row and the banner are all hidden, and no
        // ad is loaded or reported.
        prefs.edit().putBoolean("PURCHASED", true).commit();
        main_activity a = start();
        tap(a, R.id.txtCases);
        tap(a, R.id.txtMore);
        // A short real sleep gives any background ad request time to reach the server before the
        // checks that none was made.
        Thread.sleep(300);
        idle();
        assertEquals(View.GONE, shown(a).getView().findViewById(R.id.layoutHeader).getVisibility());
        assertEquals(View.GONE, shown(a).getView().findViewById(R.id.layoutPremium).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.lnrAds).getVisibility());
        assertEquals(0, prefs.getInt("LOADED", 0));
        assertTrue(server.adEvents().isEmpty());
    }
}
