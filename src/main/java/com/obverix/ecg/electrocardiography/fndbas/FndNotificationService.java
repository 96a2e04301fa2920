package com.obverix.ecg.electrocardiography.fndbas;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obverix.ecg.electrocardiography.R;
import com.obverix.ecg.electrocardiography.app.AppController;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * Receives FCM token updates and messages. Every incoming message with a notification part is
 * shown as a notification on channel CH_APP; a data-only message shows nothing.
 */
public class FndNotificationService extends FirebaseMessagingService {

    private static final String TAG  = "MyFirebaseMsgService";

    String CH_APP = "CH_APP";


    /**
     * Called when a new FCM registration token is generated.
     * The token is sent to the app server only when a user is signed in.
     */
    @Override
    public void onNewToken(String token) {
        // This field is set by FndLoginActivity.onLoggedIn in the running process. A token
        // generated before sign-in in that process is not sent.
        if(FndConfig.mGoogleSignInAccount!=null)
        {
            sendRegistrationToServer(token);
        }
    }

    /**
     * Sends the FCM registration token to the app server.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(final String token)
    {

                // Volley sends getParams() as a form-encoded POST body to FndConfig.ACCESS_URL.
                // The response is only logged.
                StringRequest postRequest = new StringRequest(Request.Method.POST,
                        FndConfig.ACCESS_URL,
                        new Response.Listener<String>()
                        {
                            @Override
                            public void onResponse(String response) {
                                Log.d(TAG, "Response: " + response);
                            }
                        },
                        new Response.ErrorListener()
                        {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                            }
                        }
                ) {
                    @Override
                    protected Map<String, String> getParams()
                    {
                        Map<String, String>  params = new HashMap<String, String>();
                        params.put("tag", "UPDATE_TOKEN");
                        params.put("firebase_token", token);
                        return params;
                    }
                };
                // The first attempt gets 8000 ms. Retries use the default count and backoff
                // multiplier, so the timeout grows with each retry.
                postRequest.setRetryPolicy(new DefaultRetryPolicy(8000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                AddToRequestQueue(postRequest, "update token");
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param msg FCM message body received.
     */
    private void showNotification(RemoteMessage msg) {
        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);


        // The vibration pattern begins with a 1000 ms wait, then alternates 1000 ms of vibration
        // and 1000 ms of pause.
        NotificationCompat.Builder notificationBuilder =
            new NotificationCompat.Builder(this,CH_APP)
                .setSmallIcon(R.mipmap.fnd_logo)
                .setSound(notificationSound)
                .setAutoCancel(true)
                .setVibrate(new long []{1000,1000,1000,1000, 1000})
                .setOnlyAlertOnce(true)
                .setAutoCancel(true)
                .setContentTitle(msg.getNotification().getTitle())
                .setContentText(msg.getNotification().getBody())
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Creating a channel that already exists does not add a second one, so repeating this for
        // every message is harmless.
        NotificationChannel notificationChannel = new NotificationChannel(CH_APP, CH_APP, NotificationManager.IMPORTANCE_DEFAULT);
        notificationManager.createNotificationChannel(notificationChannel);

        // The fixed id 1 makes each new message replace the previous notification instead of
        // stacking.
        notificationManager.notify(1, notificationBuilder.build());
    }


    /**
     * TextUtils.isEmpty treats null as empty, so a null tag also falls back to TAG.
     */
    public <T> void AddToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public RequestQueue getRequestQueue() {
        // The queue is the application's, so a service instance starts no worker threads of its
        // own that nothing would stop, and the queue does not hold on to the service.
        return AppController.getInstance().getRequestQueue();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.i("LOG_NOTIFICATION", "Message Received");
        // A data-only message has no notification part, whose title and text are all that is shown.
        if (remoteMessage.getNotification() != null) {
            showNotification(remoteMessage);
        }

    }

}
