/*
 * Checks FndNotificationService, built under Robolectric, with a fresh StubServer for each test.
 * onMessageReceived must post a notification on channel CH_APP with the message's title and body,
 * while a data-only message posts none. onNewToken must send the token to the server only after
 * FndConfig holds a signed-in account.
 */
package com.obverix.ecg.electrocardiography;

import static com.obverix.ecg.electrocardiography.TestSupport.startServer;
import static com.obverix.ecg.electrocardiography.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.messaging.RemoteMessage;
import com.obverix.ecg.electrocardiography.fndbas.FndConfig;
import com.obverix.ecg.electrocardiography.fndbas.FndNotificationService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FndNotificationServiceTest {

    private StubServer server;
    private FndNotificationService service;

    @Before
    public void setUp() {
        server = startServer();
        service = Robolectric.buildService(FndNotificationService.class).create().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aMessageIsPostedOnTheAppChannel() {
        service.onMessageReceived(new RemoteMessage("New cases", "Twenty new ECG cases to read"));

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The posted notification is read back from the shadow NotificationManager.
        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("CH_APP", posted.getChannelId());
        assertEquals("New cases", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Twenty new ECG cases to read", posted.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void aDataOnlyMessagePostsNoNotification() {
        service.onMessageReceived(new RemoteMessage());

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void aNewTokenIsSentOnlyWhenSomeoneIsSignedIn() throws InterruptedException {
        FndConfig.mGoogleSignInAccount = null;
        // Sent with no signed-in account, this token must never reach the server.
        service.onNewToken("token-before-sign-in");
        FndConfig.mGoogleSignInAccount = GoogleSignInAccount.create("eve@example.org", "Eve", "Hart");
        service.onNewToken("token-after-sign-in");

        waitFor(() -> !server.messagingTokens().isEmpty());
        // The sleep gives a late send of the earlier token time to arrive before the list is
        // checked for exactly one entry.
        Thread.sleep(200);
        assertEquals(Collections.singletonList("token-after-sign-in"), server.messagingTokens());
    }
}
