/*
 * Exercises FndLoginActivity's language tiles and its Google sign-in paths. Sign-in is played by
 * feeding a result with an account back to the activity. The tests cover a manual sign-in, a
 * cancel, no network, a cached account of a registered user, sign-out, and silent login on and
 * off. A success must store the account in FndConfig.mGoogleSignInAccount and start
 * AppSecuredActivity. Every other path must start nothing, except the silent path, which starts
 * the sign-in intent at once.
 */
package com.obverix.ecg.electrocardiography;

import static com.obverix.ecg.electrocardiography.TestSupport.idle;
import static com.obverix.ecg.electrocardiography.TestSupport.toastText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;


import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.obverix.ecg.electrocardiography.app.AppSecuredActivity;
import com.obverix.ecg.electrocardiography.fndbas.FndConfig;
import com.obverix.ecg.electrocardiography.fndbas.FndLoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Static fields in FndConfig are reset before each test, so a language or account set by one test
 * does not carry into the next.
 */
@RunWith(RobolectricTestRunner.class)
public class FndLoginActivityTest {

    private final android.content.Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        FndConfig.LANGUAGE_CODE = "en";
        FndConfig.mGoogleSignInAccount = null;
    }

    @Test
    public void eachLanguageTileSwitchesTheTextsAndIsStored() {
        FndLoginActivity login = Robolectric.buildActivity(FndLoginActivity.class).setup().get();
        // Each tile's view id, caption string, button string and title drawable are found by
        // adding the code as a suffix, for example layout_de and fnd_btnSignIn_de.
        String[] codes = {"ru", "en", "de", "pt", "zh", "es", "fr"};
        for (String code : codes) {
            login.findViewById(id("layout_" + code)).performClick();

            assertEquals(app.getString(res("string", "fnd_login_caption_" + code)), text(login, R.id.txtCaption));
            assertEquals(app.getString(res("string", "fnd_btnSignIn_" + code)), text(login, R.id.fnd_btnSignIn));
            ImageView title = login.findViewById(R.id.imgCaption);
            assertEquals(res("drawable", "fnd_language_title_" + code), shadowOf(title.getDrawable()).getCreatedFromResId());
            // A tapped language is saved both in preferences under FND_LANGUAGE and in the static
            // LANGUAGE_CODE.
            assertEquals(code, prefs().getString("FND_LANGUAGE", null));
            assertEquals(code, FndConfig.LANGUAGE_CODE);
        }
        // A spot check that the German button text is a real translation rather than a copy of
        // another language.
        assertEquals("Mit Google anmelden", app.getString(R.string.fnd_btnSignIn_de));
    }

    @Test
    public void signInKeepsTheAccountAndOpensTheGate() {
        FndLoginActivity login = Robolectric.buildActivity(FndLoginActivity.class).setup().get();
        signIn(login, "ana@example.org");

        assertEquals("ana@example.org", FndConfig.mGoogleSignInAccount.getEmail());
        assertEquals(AppSecuredActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cancelledSignInOrNoNetworkStaysOnTheScreen() {
        FndLoginActivity login = Robolectric.buildActivity(FndLoginActivity.class).setup().get();
        // The first tap starts Google's sign-in intent, and answering it with RESULT_CANCELED must
        // start nothing and leave the account null.
        login.findViewById(R.id.fnd_btnSignIn).performClick();
        Intent signIn = shadowOf(login).getNextStartedActivity();
        shadowOf(login).receiveResult(signIn, Activity.RESULT_CANCELED, new Intent());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(FndConfig.mGoogleSignInAccount);

        // With no active network, a tap shows the fnd_no_connection toast instead of starting
        // sign-in.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        login.findViewById(R.id.fnd_btnSignIn).performClick();
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals(app.getString(R.string.fnd_no_connection), toastText());
    }

    @Test
    public void aRegisteredUsersCachedAccountGoesOnUnlessSignedOut() {
        FndLoginActivity first = Robolectric.buildActivity(FndLoginActivity.class).setup().get();
        signIn(first, "ben@example.org");
        // Takes the gate intent off this activity's queue.
        shadowOf(first).getNextStartedActivity();
        // Setting FND_REGISTERED and clearing the static imitates a restart. The new screen must
        // then go straight to the gate using Google's cached account and restore the static.
        prefs().edit().putBoolean("FND_REGISTERED", true).commit();
        FndConfig.mGoogleSignInAccount = null;

        FndLoginActivity again = Robolectric.buildActivity(FndLoginActivity.class).setup().get();
        assertEquals(AppSecuredActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertEquals("ben@example.org", FndConfig.mGoogleSignInAccount.getEmail());

        // The SIGNOUT extra keeps the screen open and clears Google's last signed-in account.
        Intent signOut = new Intent(app, FndLoginActivity.class).putExtra("SIGNOUT", true);
        FndLoginActivity out = Robolectric.buildActivity(FndLoginActivity.class, signOut).setup().get();
        assertNull(shadowOf(out).getNextStartedActivity());
        assertNull(GoogleSignIn.getLastSignedInAccount(app));
    }

    @Test
    public void silentLoginGoesOnWithoutShowingTheScreen() {
        // Silent login never sets the screen's layout, so the sign-in button is null, and the
        // sign-in intent starts at once.
        Intent silent = new Intent(app, FndLoginActivity.class).putExtra("SILENT_LOGIN", true);
        FndLoginActivity login = Robolectric.buildActivity(FndLoginActivity.class, silent).setup().get();
        assertNull(login.findViewById(R.id.fnd_btnSignIn));

        Intent signIn = shadowOf(login).getNextStartedActivity();
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT, GoogleSignInAccount.create("cy@example.org", "Cy", "Doe")));
        idle();

        assertEquals("cy@example.org", FndConfig.mGoogleSignInAccount.getEmail());
        assertEquals(AppSecuredActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void silentLoginTurnedOffOrCancelledShowsTheScreen() {
        // An explicit false shows the normal screen, and so does a cancelled silent sign-in, which
        // also leaves the account null.
        Intent off = new Intent(app, FndLoginActivity.class).putExtra("SILENT_LOGIN", false);
        FndLoginActivity shown = Robolectric.buildActivity(FndLoginActivity.class, off).setup().get();
        assertEquals(app.getString(R.string.fnd_btnSignIn_en), text(shown, R.id.fnd_btnSignIn));

        Intent silent = new Intent(app, FndLoginActivity.class).putExtra("SILENT_LOGIN", true);
        FndLoginActivity login = Robolectric.buildActivity(FndLoginActivity.class, silent).setup().get();
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivity(), Activity.RESULT_CANCELED, new Intent());
        assertEquals(app.getString(R.string.fnd_btnSignIn_en), text(login, R.id.fnd_btnSignIn));
        assertNull(FndConfig.mGoogleSignInAccount);
    }

    /** Taps sign-in and plays Google's sign-in screen picking the account. */
    private static void signIn(FndLoginActivity login, String email) {
        // The account is returned in GoogleSignIn.EXTRA_ACCOUNT, and idle() lets the activity's
        // handling of the result finish before the caller asserts.
        login.findViewById(R.id.fnd_btnSignIn).performClick();
        Intent signIn = shadowOf(login).getNextStartedActivity();
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT, GoogleSignInAccount.create(email, "Ana", "Lee")));
        idle();
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    /**
     * getIdentifier returns 0 for a name that does not exist, so a missing language resource shows
     * up as a failed comparison.
     */
    private int res(String type, String name) {
        return app.getResources().getIdentifier(name, type, app.getPackageName());
    }

    private int id(String name) {
        return res("id", name);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
