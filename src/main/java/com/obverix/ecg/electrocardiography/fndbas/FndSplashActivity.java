package com.obverix.ecg.electrocardiography.fndbas;

import android.os.Bundle;
import android.os.CountDownTimer;

import com.obverix.ecg.electrocardiography.R;
import com.obverix.ecg.electrocardiography.fndbas.util.AppOpenManager;

/**
 * The fndbas/app start screen: it loads an app-open ad through AppOpenManager, shows it once it
 * has loaded and, when the ad is dismissed or fails, or after at most 5 seconds without one, goes
 * on to FndLoginActivity. Paying users go on at once.
 */
public class FndSplashActivity extends FndActivity {
    private static final long AD_WAIT_MS = 5000;

    private AppOpenManager appOpenManager;
    private CountDownTimer countDownTimer;
    private boolean launched;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fnd_splash_layout);
        FndConfig.LANGUAGE_CODE = GetDefaultLanguage();
        if (GetPurchased() || GetPremium()) {
            LaunchApp();
            return;
        }
        appOpenManager = new AppOpenManager(this);
        appOpenManager.fetchAd(getString(R.string.admob_app_open_ad));
        countDownTimer = new CountDownTimer(AD_WAIT_MS, 250) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (AppOpenManager.adsisLoaded()) {
                    stopCountdown();
                    appOpenManager.showAdIfAvailable();
                }
            }

            @Override
            public void onFinish() {
                LaunchApp();
            }
        }.start();
    }

    /** Goes on to the login, once. */
    public void LaunchApp() {
        if (!launched) {
            launched = true;
            LaunchActivity(FndLoginActivity.class);
        }
    }

    public void stopCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        stopCountdown();
        super.onDestroy();
    }
}
