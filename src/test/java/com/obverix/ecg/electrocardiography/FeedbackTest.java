package com.obverix.ecg.electrocardiography;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import server.StubServer;

/** Feedback: FEEDBACK with the local user's email and hash, kept by the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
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
    public void sendsTheFeedbackThanksAndCloses() throws Exception {
        feedback_activity activity = Robolectric.buildActivity(feedback_activity.class).setup().get();
        ((EditText) activity.findViewById(R.id.etxtFeedback)).setText("More cases, please.");
        activity.findViewById(R.id.btnSend).performClick();
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        assertEquals(activity.getString(R.string.thanks_feedback), toastText());
        assertTrue(activity.isFinishing());
        Map<String, String> kept = server.feedback().get(0);
        assertEquals("ann@example.org", kept.get("email"));
        assertEquals(server.user("ann@example.org").getHash(), kept.get("hash"));
        assertEquals("More cases, please.", kept.get("feedback"));
    }

    @Test
    public void emptyTextAsksForFeedbackFirst() throws Exception {
        feedback_activity activity = Robolectric.buildActivity(feedback_activity.class).setup().get();
        activity.findViewById(R.id.btnSend).performClick();
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.write_feedback), toastText());
        assertNull(server.lastRequest("FEEDBACK"));
    }

    @Test
    public void withoutNetworkShowsTheNoInternetDialog() {
        feedback_activity activity = Robolectric.buildActivity(feedback_activity.class).setup().get();
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ((EditText) activity.findViewById(R.id.etxtFeedback)).setText("More cases, please.");
        activity.findViewById(R.id.btnSend).performClick();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.switchondata), shadowOf(dialog).getMessage().toString());
    }

    private static String toastText() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txtToastText)).getText().toString();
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
