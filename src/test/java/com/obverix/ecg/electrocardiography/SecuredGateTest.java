package com.obverix.ecg.electrocardiography;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.obverix.ecg.electrocardiography.app.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import server.StubServer;

/** The secured gate as login and registration start it: server check, user check, installer check. */
@RunWith(RobolectricTestRunner.class)
public class SecuredGateTest {
    private StubServer server;

    @Before
    public void startServer() {
        server = StubServer.start(0);
        String base = server.baseUrl();
        AppConfig.URL_SERVICE_AVAILABLE = base + "service_available";
        AppConfig.URL_REGISTRATION = base + "registration";
        AppConfig.URL_GET_INFO = base + "get_info";
        AppConfig.URL_FILE = base + "files/";
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void goesToMaintenanceWhenTheServerIsDown() throws Exception {
        server.stop();
        Intent next = gate("ann@example.org", "somehash");
        assertEquals(maintainance_activity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void refusesAnUnknownUserWithReason3() throws Exception {
        register("ann@example.org");
        Intent next = gate("nobody@example.org", "somehash");
        assertEquals(unauthorized_activity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("REASON_DB", 0));
        assertEquals(3, gate("ann@example.org", "wronghash").getIntExtra("REASON_DB", 0));
    }

    @Test
    public void refusesAKnownUserOnADeviceWithoutPlayInstallerWithReason2() throws Exception {
        Intent next = gate("ann@example.org", register("ann@example.org"));
        assertEquals(unauthorized_activity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("REASON_DB", 0));
        assertEquals("NONE", server.lastRequest("GET_BASICINFO").get("installer"));
    }

    /** Starts secured_activity as login_activity does and returns the intent of the screen it goes to. */
    private static Intent gate(String email, String hash) throws InterruptedException {
        Intent intent = new Intent().putExtra("EMAIL", email).putExtra("HASH", hash).putExtra("CONNECT", false);
        secured_activity activity = Robolectric.buildActivity(secured_activity.class, intent).setup().get();
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(50);
        }
        throw new AssertionError("secured_activity went nowhere");
    }

    /** Registers a user with the server stand-in as registration_activity does; returns the server's hash. */
    private String register(String email) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(AppConfig.URL_REGISTRATION).openConnection();
        c.setDoOutput(true);
        String body = "tag=REGISTER&firstname=Ann&lastname=Lee&country=Germany&gender=Female&profession=Nurse"
                + "&device=Test&version=15&mobile=NA&referrer=NA&firebase_token=t&email=" + URLEncoder.encode(email, "UTF-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        c.getInputStream().close();
        return server.user(email).getHash();
    }
}
