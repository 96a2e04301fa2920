/*
 * Starts AppMainActivity as if the user had passed the login gate, then exercises its tabs. setUp
 * points the image base path at the StubServer and sets a Google account in FndConfig. It also
 * seeds the database with both style sheets, two library entries, two cases and one learn topic
 * with two items. In each pair the second row is the one the tests expect to be locked. The tests
 * then switch tabs, and play, stop and open entries. A locked entry must raise the purchase
 * dialog, and a learn item must open with the DARK sheet and the chosen font size.
 */
package com.obverix.ecg.electrocardiography;

import static com.obverix.ecg.electrocardiography.TestSupport.idle;
import static com.obverix.ecg.electrocardiography.TestSupport.startServer;
import static com.obverix.ecg.electrocardiography.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.obverix.ecg.electrocardiography.app.AppConfig;
import com.obverix.ecg.electrocardiography.app.AppLearnItemActivity;
import com.obverix.ecg.electrocardiography.app.AppMainActivity;
import com.obverix.ecg.electrocardiography.app.adapters.SimpleListAdapter;
import com.obverix.ecg.electrocardiography.app.database.AppUtilDAO;
import com.obverix.ecg.electrocardiography.app.fragments.AppCasesFragment;
import com.obverix.ecg.electrocardiography.app.fragments.AppLearnFragment;
import com.obverix.ecg.electrocardiography.app.fragments.AppLibraryFragment;
import com.obverix.ecg.electrocardiography.app.objects.LearnItem;
import com.obverix.ecg.electrocardiography.fndbas.FndConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import server.StubServer;

/** AppMainActivity and its tabs, started behind the gate: signed in, the content synced. */
@RunWith(RobolectricTestRunner.class)
public class AppMainActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private StubServer server;
    private AppMainActivity main;

    @Before
    public void setUp() {
        server = startServer();
        // Case images are fetched relative to this base, so pointing it at the server lets the
        // case image load.
        AppConfig.IMG_BASE_PATH = server.baseUrl() + "images/";
        // AppMainActivity reads the signed-in account from this static, and the drawer header
        // shows its name and email.
        FndConfig.mGoogleSignInAccount = GoogleSignInAccount.create("eve@example.org", "Eve", "Hart");
        FndConfig.OFFER_EXPIRES_IN = 0;
        AppUtilDAO dao = new AppUtilDAO(app);
        dao.InsertStyleSheet("LIGHT", "body{color:#111111}");
        dao.InsertStyleSheet("DARK", "body{color:#EEEEEE}");
        dao.AddLibrary(1, "Normal sinus rhythm", "Regular, 60 to 100 a minute.", 0, 1, 0, 0);
        dao.AddLibrary(4, "Atrial flutter", "Saw-tooth waves.", 1, 0, 0, 0);
        dao.AddCase(1, "Chest pain", "Inferior STEMI.", "case_1.png", 0, 0, 1, 0);
        dao.AddCase(3, "Palpitations", "WPW pattern.", "case_3.png", 1, 0, 0, 0);
        dao.AddLearn(1, "ECG basics", 0);
        dao.AddLearnItem(1, 1, "waves and intervals", "<p>P wave under 120 ms.</p>", 0, 1, 0, 0);
        dao.AddLearnItem(1, 2, "cardiac axis", "<p>Leads I and aVF.</p>", 1, 0, 0, 0);
        dao.close();
        main = Robolectric.buildActivity(AppMainActivity.class).setup().get();
        // Runs pending main-looper work, so the home fragment and its first tab are attached
        // before any test looks them up.
        idle();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void tabsSwapTheirFragmentsWithAnInterstitialAndTheHeaderShowsTheUser() {
        // Library is the default tab, and starting the activity has already counted one OPENED in
        // preferences.
        assertTrue(tab() instanceof AppLibraryFragment);
        assertEquals(1, prefs.getInt("OPENED", 0));
        View header = ((com.google.android.material.navigation.NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("Eve Hart", ((TextView) header.findViewById(R.id.txtName)).getText().toString());
        assertEquals("eve@example.org", ((TextView) header.findViewById(R.id.txtEmail)).getText().toString());

        // Starting from OPENED 1, the two tab switches below bring it to 3, and CLOSED also ends
        // at 3.
        main.findViewById(R.id.layoutLearn).performClick();
        idle();
        assertTrue(tab() instanceof AppLearnFragment);
        main.findViewById(R.id.txtCases).performClick();
        idle();
        assertTrue(tab() instanceof AppCasesFragment);
        assertEquals(3, prefs.getInt("OPENED", 0));
        assertEquals(3, prefs.getInt("CLOSED", 0));
    }

    @Test
    public void libraryEntriesPlayAndStopAndALockedOneOffersPremium() {
        ListView list = main.findViewById(R.id.ListView01);
        ImageView sweep = main.findViewById(R.id.img_animate);

        // A first click on an entry plays it: the description is shown, the sweep image animates,
        // and the waveform is the drawable named lib_1.
        click(list, 0);
        assertEquals("Regular, 60 to 100 a minute.", text(R.id.txtDescription));
        assertEquals(View.VISIBLE, sweep.getVisibility());
        assertNotNull(sweep.getAnimation());
        assertEquals(res("lib_1"), shadowOf(((ImageView) main.findViewById(R.id.img_waveform)).getDrawable()).getCreatedFromResId());
        // A second click on the same entry stops it and hides the sweep again.
        click(list, 0);
        assertEquals(View.INVISIBLE, sweep.getVisibility());

        // The locked second entry raises the purchase dialog, and the welcome layout stays visible
        // because nothing is played.
        click(list, 1);
        assertPurchaseDialog();
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutWelcome).getVisibility());
    }

    @Test
    public void anOpenCaseShowsItsImageAndDescriptionAndALockedOneOffersPremium() {
        main.findViewById(R.id.layoutCases).performClick();
        idle();
        ListView list = main.findViewById(R.id.ListView01);
        ImageView image = main.findViewById(R.id.img_waveform);

        click(list, 0);
        // The case image loads from the server through IMG_BASE_PATH on another thread, so the
        // test waits for it.
        waitFor(() -> image.getDrawable() != null);
        assertNotNull(image.getDrawable());
        assertEquals("Inferior STEMI.", text(R.id.txtDescription));
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutSound).getVisibility());

        click(list, 1);
        assertPurchaseDialog();
    }

    @Test
    public void learnTopicsListTheirItemsAndAnItemOpensWithTheChosenStyleAndFontSize() {
        main.findViewById(R.id.imgLearn).performClick();
        idle();
        RecyclerView items = main.findViewById(R.id.baseItemRv);
        // Measured and laid out by hand so the adapter's rows exist as child views that can be
        // read and clicked.
        items.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        items.layout(0, 0, 480, 800);
        // Three rows: the ECG basics topic heading followed by its two items.
        assertEquals(3, items.getAdapter().getItemCount());
        assertEquals("ECG basics", ((TextView) items.getChildAt(0).findViewById(R.id.txtName)).getText().toString());

        // Child 2 is the locked cardiac axis item; child 1 is the unlocked one and starts
        // AppLearnItemActivity.
        items.getChildAt(2).performClick();
        assertPurchaseDialog();
        items.getChildAt(1).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(AppLearnItemActivity.class.getName(), open.getComponent().getClassName());

        // The app runs in the dark theme (AppController), so the item takes the DARK style sheet.
        prefs.edit().putInt("FND_FONT_SIZE", 2).commit();
        // The item screen is built from the captured intent after FND_FONT_SIZE 2 is stored, and
        // its page is expected to contain font-size:16px.
        AppLearnItemActivity item = Robolectric.buildActivity(AppLearnItemActivity.class, open).setup().get();
        // Titles are shown with each word capitalised and the rest lowercased, so ECG basics
        // becomes Ecg Basics.
        assertEquals("Waves And Intervals", ((TextView) item.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("Ecg Basics", ((TextView) item.findViewById(R.id.txtSubTopic)).getText().toString());
        // Reads back the HTML that the item screen passed to loadDataWithBaseURL.
        String page = shadowOf((WebView) item.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("body{color:#EEEEEE}") && page.contains("font-size:16px") && page.contains("P wave under 120 ms."));
    }

    @Test
    public void aLearnListGivenItsOwnListenerPassesTheClickedItemToIt() {
        LearnItem item = new LearnItem();
        item.setItemId(1);
        item.setName("waves and intervals");
        ArrayList<LearnItem> items = new ArrayList<>();
        items.add(item);
        List<LearnItem> heard = new ArrayList<>();
        // Builds the adapter directly with a lambda that records each clicked item, so no activity
        // is needed.
        SimpleListAdapter adapter = new SimpleListAdapter(app, (clicked, position) -> heard.add(clicked), items);
        // A bare FrameLayout serves as the parent, and view type 0 is used.
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(app), 0);
        adapter.onBindViewHolder(row, 0);

        row.itemView.performClick();
        assertEquals(items, heard);
    }

    /**
     * The activity's frame_layout holds a home fragment, whose own child manager holds the current
     * tab under the same container id.
     */
    private Fragment tab() {
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        return home.getChildFragmentManager().findFragmentById(R.id.frame_layout);
    }

    /**
     * Checks that the newest dialog is showing and carries the premium button. It is then
     * dismissed so a later check sees a new dialog.
     */
    private void assertPurchaseDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.fnd_btnPremium));
        dialog.dismiss();
    }

    /**
     * Builds the row with getView and passes the position as both position and id, which fires the
     * list's OnItemClickListener as a tap would.
     */
    private static void click(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * getIdentifier returns 0 for an unknown name, which would fail the drawable comparison.
     */
    private int res(String name) {
        return app.getResources().getIdentifier(name, "drawable", app.getPackageName());
    }
}
