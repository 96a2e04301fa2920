/*
 * Application subclass that, when created, publishes itself as a static singleton, forces dark
 * mode, configures the Crisp SDK, creates an offer notification channel and registers a
 * connectivity receiver. It also owns one Volley request queue, created on first use and shared by
 * every caller of addToRequestQueue.
 */
package com.obverix.ecg.electrocardiography.app;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDexApplication;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import com.obverix.ecg.electrocardiography.receivers.ConnectivityReceiver;

import im.crisp.client.Crisp;

public class AppController extends MultiDexApplication {

    public static final String TAG = AppController.class.getSimpleName();

    private static AppController mInstance;

    private RequestQueue mRequestQueue;

    /**
     * Returns null until onCreate has stored the instance.
     */
    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        // Created lazily on the first call with the application context, so the queue is not tied
        // to any activity's lifetime.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // TextUtils.isEmpty treats null and empty tags alike, so both fall back to TAG, and Volley
        // can cancel all such requests together by that tag.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public void SetTheme() {
        // Applies dark mode app-wide whatever the system setting is.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);

    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        SetTheme();
        Crisp.configure(getApplicationContext(), "");

        // Create the offer notification channel
        NotificationChannel channel = new NotificationChannel("CH_OFFER", "CH_OFFER", NotificationManager.IMPORTANCE_DEFAULT);
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        // Creating a channel whose id already exists does not add a second one, so running this on
        // every launch keeps a single channel.
        notificationManager.createNotificationChannel(channel);

        // Connectivity changes reach the screen in the foreground through
        // ConnectivityReceiver.connectivityReceiverListener. A manifest-declared receiver would
        // not get CONNECTIVITY_ACTION with targetSdk 24 or later.
        registerReceiver(new ConnectivityReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
