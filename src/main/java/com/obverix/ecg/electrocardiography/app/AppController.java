package com.obverix.ecg.electrocardiography.fndbas.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDexApplication;

import im.crisp.client.Crisp;

public class AppController extends MultiDexApplication {

    private static AppController mInstance;

    public void SetTheme() {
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
        notificationManager.createNotificationChannel(channel);

    }
}
