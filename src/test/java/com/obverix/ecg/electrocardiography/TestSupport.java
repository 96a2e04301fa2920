package com.obverix.ecg.electrocardiography;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obverix.ecg.electrocardiography.app.AppConfig;
import com.obverix.ecg.electrocardiography.database.RegistrationUtilDAO;
import com.obverix.ecg.electrocardiography.fndbas.FndConfig;
import com.obverix.ecg.electrocardiography.objects.User;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import server.StubServer;

/** The few steps many tests share: the server stand-in, the main looper, the network, the toast. */
final class TestSupport {
    private TestSupport() {
    }

    /** Starts the server stand-in on a free port and points AppConfig's URLs and FndConfig.ACCESS_URL at it. */
    static StubServer startServer() {
        StubServer server = StubServer.start(0);
        String base = server.baseUrl();
        AppConfig.URL_SERVICE_AVAILABLE = base + "service_available";
        AppConfig.URL_REGISTRATION = base + "registration";
        AppConfig.URL_GET_INFO = base + "get_info";
        AppConfig.URL_FILE = base + "files/";
        FndConfig.ACCESS_URL = base + "access";
        return server;
    }

    /** Registers Ann Lee (Germany, Nurse) under email with the server as registration_activity does; returns the server's hash. */
    static String register(StubServer server, String email) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "registration").openConnection();
        c.setDoOutput(true);
        String body = "tag=REGISTER&firstname=Ann&lastname=Lee&country=Germany&gender=Female&profession=Nurse"
                + "&device=Test&version=15&mobile=NA&referrer=NA&firebase_token=t&email=" + URLEncoder.encode(email, "UTF-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        c.getInputStream().close();
        return server.user(email).getHash();
    }

    /** Registers Ann Lee with the server as register does and stores her here as registration_activity does; returns the hash. */
    static String registerHere(StubServer server, String email) throws IOException {
        String hash = register(server, email);
        new RegistrationUtilDAO(RuntimeEnvironment.getApplication())
                .Register(new User("Ann", "Lee", "Female", "Germany", "Nurse", email, "", hash));
        return hash;
    }

    /**
     * secured_activity as login starts it for email and hash, with billing connected. The network is
     * off while billing connects, so the gate's server chain does not start; then it is on again.
     */
    static secured_activity behindInstallerCheck(String email, String hash) {
        Intent intent = new Intent().putExtra("EMAIL", email).putExtra("HASH", hash).putExtra("CONNECT", false);
        ActivityController<secured_activity> controller = Robolectric.buildActivity(secured_activity.class, intent).create();
        offline(() -> {
            controller.start().resume().visible();
            idle();
        });
        return controller.get();
    }

    /** Calls secured_activity's own step name (a private method) with args. */
    static void call(secured_activity activity, String name, Object... args) throws Exception {
        for (Method m : secured_activity.class.getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                m.invoke(activity, args);
                return;
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** Runs what is posted to the main looper. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until condition holds (Volley answers and Glide images arrive on it); fails after 10 s. */
    static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        if (!condition.getAsBoolean()) throw new AssertionError("waited 10 s, the condition does not hold");
    }

    /** Runs step with no active network (Robolectric reports one by default), then restores the network; returns what step returns. */
    static <T> T offline(Supplier<T> step) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        try {
            return step.get();
        } finally {
            shadowOf(cm).setActiveNetworkInfo(online);
        }
    }

    /** Runs step with no active network, then restores the network. */
    static void offline(Runnable step) {
        offline(() -> {
            step.run();
            return null;
        });
    }

    /** Waits until activity has started another activity and returns (takes) that intent. */
    static Intent waitForNext(Activity activity) {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The text of the latest toast (the app's custom_toast_view), or null when none was shown. */
    static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.txtToastText)).getText().toString();
    }

    /** The view shows a downloaded image, not a placeholder or another drawable resource. */
    static boolean showsDownloaded(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable && shadowOf(view.getDrawable()).getCreatedFromResId() == -1;
    }
}
