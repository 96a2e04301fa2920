package com.obverix.ecg.electrocardiography;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.obverix.ecg.electrocardiography.app.AppConfig;
import com.obverix.ecg.electrocardiography.database.RegistrationUtilDAO;
import com.obverix.ecg.electrocardiography.objects.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import server.StubServer;

/** The translation offer: a form prefilled from the local user, sent as TRANSLATION. */
@RunWith(RobolectricTestRunner.class)
public class TranslationOfferTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        AppConfig.URL_REGISTRATION = server.baseUrl() + "registration";
        AppConfig.URL_GET_INFO = server.baseUrl() + "get_info";
        String hash = register("ann@example.org");
        new RegistrationUtilDAO(RuntimeEnvironment.getApplication())
                .Register(new User("Ann", "Lee", "Female", "Germany", "Nurse", "ann@example.org", "", hash));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void prefilledFromTheLocalUserAndSubmitWaitsForTheAcceptBox() {
        translation_activity activity = open();
        assertEquals("Ann Lee", text(activity, R.id.etxtname));
        assertEquals("ann@example.org", text(activity, R.id.etxtmail));
        assertEquals("Nurse", text(activity, R.id.etxtprofession));
        assertFalse(activity.findViewById(R.id.btnSubmit).isEnabled());

        ((CheckBox) activity.findViewById(R.id.chkAccept)).setChecked(true);
        assertTrue(activity.findViewById(R.id.btnSubmit).isEnabled());
    }

    @Test
    public void sendsTheOfferAndThanks() throws Exception {
        translation_activity activity = open();
        ((Spinner) activity.findViewById(R.id.spin_language)).setSelection(2);
        ((CheckBox) activity.findViewById(R.id.chkAccept)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.btnSubmit).performClick();
        for (int i = 0; i < 200 && server.translations().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();

        Map<String, String> offer = server.translations().get(0);
        assertEquals("German", offer.get("language"));
        assertEquals("Ann Lee", offer.get("name"));
        assertEquals("ann@example.org", offer.get("contact"));
        assertEquals("NA", offer.get("otherinfo"));
        assertEquals(activity.getString(R.string.trans_message),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txtToastText)).getText().toString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusesAMissingLanguage() throws Exception {
        translation_activity activity = open();
        ((CheckBox) activity.findViewById(R.id.chkAccept)).setChecked(true);
        activity.findViewById(R.id.btnSubmit).performClick();

        TextView language = activity.findViewById(R.id.spin_language).findViewById(R.id.textLanguage);
        assertEquals(activity.getString(R.string.language_title), String.valueOf(language.getError()));
        Thread.sleep(200);
        assertNull(server.lastRequest("TRANSLATION"));
    }

    private static translation_activity open() {
        translation_activity activity = Robolectric.buildActivity(translation_activity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(translation_activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    private String register(String email) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(AppConfig.URL_REGISTRATION).openConnection();
        c.setDoOutput(true);
        String body = "tag=REGISTER&firstname=Ann&lastname=Lee&country=Germany&gender=Female&profession=Nurse"
                + "&device=Test&version=15&mobile=NA&referrer=NA&firebase_token=t&email=" + email;
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        c.getInputStream().close();
        return server.user(email).getHash();
    }
}
