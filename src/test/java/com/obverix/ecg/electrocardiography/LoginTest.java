/*
 * Drives login_activity under Robolectric through its language tiles and its sign-in flow. Sign-in
 * is simulated by taking the intent the activity started, checking that it targets the Play
 * services package, and feeding back a result that carries a GoogleSignInAccount. The activity's
 * result handling then decides where to go next. A registered user is written straight into the
 * local database through RegistrationUtilDAO before the activity is built, so each test controls
 * whether a match exists.
 */
package com.obverix.ecg.electrocardiography;

import static com.obverix.ecg.electrocardiography.TestSupport.toastText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.obverix.ecg.electrocardiography.app.AppConfig;
import com.obverix.ecg.electrocardiography.database.RegistrationUtilDAO;
import com.obverix.ecg.electrocardiography.objects.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Highlight colour expected on the chosen language's text; a tile that is no longer chosen
     * goes back to white text.
     */
    private static final int GREEN = Color.argb(255, 28, 187, 0);

    @Before
    public void setUp() {
        // LANGUAGE_CODE is static and survives between tests, and the language test changes it, so
        // each test starts from English.
        AppConfig.LANGUAGE_CODE = "en";
    }

    @Test
    public void tappedLanguageTileIsHighlightedStoredAndUsedByTheNextActivity() {
        login_activity login = Robolectric.buildActivity(login_activity.class).setup().get();

        // The German tile is tapped through its layout and the Russian one through its text view,
        // which shows that both act as tap targets.
        login.findViewById(R.id.layout_de).performClick();
        assertEquals(GREEN, text(login, R.id.txt_de).getCurrentTextColor());
        login.findViewById(R.id.txt_ru).performClick();

        assertEquals(GREEN, text(login, R.id.txt_ru).getCurrentTextColor());
        assertEquals(Color.WHITE, text(login, R.id.txt_de).getCurrentTextColor());
        // After the switch, the German tile has a plain colour background again and the chosen
        // Russian tile carries some other drawable.
        assertTrue(login.findViewById(R.id.layout_de).getBackground() instanceof ColorDrawable);
        assertFalse(login.findViewById(R.id.layout_ru).getBackground() instanceof ColorDrawable);
        assertEquals("ru", AppConfig.LANGUAGE_CODE);
        assertEquals("ru", PreferenceManager.getDefaultSharedPreferences(login).getString("LANG_CODE", null));
        // A fresh activity of another class is built to show that the stored code also sets that
        // activity's configuration locale.
        Activity next = Robolectric.buildActivity(maintainance_activity.class).setup().get();
        assertEquals("ru", next.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void signInWithoutNetworkShowsTheNoConnectionToast() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what the connectivity check sees as no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        login_activity login = Robolectric.buildActivity(login_activity.class).setup().get();

        login.findViewById(R.id.btnSignIn).performClick();

        // No sign-in intent is started offline; only the toast appears.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals(login.getString(R.string.no_connection), toastText());
    }

    @Test
    public void accountOfNobodyRegisteredOpensRegistrationWithTheAccount() {
        login_activity login = Robolectric.buildActivity(login_activity.class).setup().get();

        // With nobody registered, any picked account is sent to registration_activity.
        Intent next = signIn(login, "ann@example.org");

        assertEquals(registration_activity.class.getName(), next.getComponent().getClassName());
        // The picked account travels to registration as a parcelable extra under google_account.
        GoogleSignInAccount account = next.getParcelableExtra("google_account");
        assertEquals("ann@example.org", account.getEmail());
    }

    @Test
    public void registeredUserReachesTheSecuredScreenOnlyWithTheRegisteredEmail() {
        // Registers one local user with hash h4sh, so the login screen has an email to compare
        // against.
        new RegistrationUtilDAO(RuntimeEnvironment.getApplication()).Register(
                new User("Ann", "Lee", "Female", "Germany", "Nurse", "ann@example.org", "NA", "h4sh"));
        login_activity login = Robolectric.buildActivity(login_activity.class).setup().get();

        // A different account starts nothing, shows differenct_login filled with the registered
        // email, and leaves no last signed-in account.
        assertNull(signIn(login, "bob@example.org"));
        assertEquals(login.getString(R.string.differenct_login, "ann@example.org"), toastText());
        assertNull(GoogleSignIn.getLastSignedInAccount(login));

        // The matching email opens secured_activity and passes the email and the stored hash as
        // EMAIL and HASH.
        Intent next = signIn(login, "ann@example.org");
        assertEquals(secured_activity.class.getName(), next.getComponent().getClassName());
        assertEquals("ann@example.org", next.getStringExtra("EMAIL"));
        assertEquals("h4sh", next.getStringExtra("HASH"));
    }

    @Test
    public void theGoogleButtonStartsTheSameSignIn() {
        login_activity login = Robolectric.buildActivity(login_activity.class).setup().get();
        View google = login.findViewById(R.id.sign_in_button);
        assertEquals(View.VISIBLE, google.getVisibility());
        google.performClick();
        // Only the package of the started intent is checked, the same one that signIn expects from
        // btnSignIn.
        assertEquals("com.google.android.gms", shadowOf(login).getNextStartedActivity().getPackage());
    }

    @Test
    public void cancelledSignInLeavesTheLoginScreenAsItIs() {
        login_activity login = Robolectric.buildActivity(login_activity.class).setup().get();
        login.findViewById(R.id.btnSignIn).performClick();
        Intent request = shadowOf(login).getNextStartedActivity();

        // A cancelled result with no data must neither start another screen nor finish this one.
        shadowOf(login).receiveResult(request, Activity.RESULT_CANCELED, null);

        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    /** Taps sign-in, checks the sign-in intent was started, and returns the picked account. */
    private static Intent signIn(login_activity login, String email) {
        login.findViewById(R.id.btnSignIn).performClick();
        Intent request = shadowOf(login).getNextStartedActivity();
        assertEquals("com.google.android.gms", request.getPackage());
        // The account is built from an email and names, and it is returned under EXTRA_ACCOUNT,
        // the key from which the sign-in result is read.
        Intent result = new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT, GoogleSignInAccount.create(email, "Ann", "Lee"));
        shadowOf(login).receiveResult(request, Activity.RESULT_OK, result);
        // Returns null when the result started nothing, which the mismatched-account test relies
        // on.
        return shadowOf(login).getNextStartedActivity();
    }

    private static TextView text(Activity activity, int id) {
        return (TextView) activity.findViewById(id);
    }
}
