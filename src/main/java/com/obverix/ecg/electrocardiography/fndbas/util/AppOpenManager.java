/*
 * Loads an AdMob app-open ad for the splash activity, shows it, and then returns control through
 * LaunchApp. fetchAd starts a load into appOpenAd, and showAdIfAvailable later displays it. The
 * static flags adLoaded and isShowingAd expose progress through adsisLoaded and adsisShowed. A
 * failed load, the dismissal of a shown ad, and a show call with no ad ready each end in
 * LaunchApp. The lifecycle callback overrides all have empty bodies, so activity events trigger
 * nothing here.
 */
package com.obverix.ecg.electrocardiography.fndbas.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.obverix.ecg.electrocardiography.R;
import com.obverix.ecg.electrocardiography.fndbas.FndConfig;
import com.obverix.ecg.electrocardiography.fndbas.FndSplashActivity;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

public class AppOpenManager implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "AppOpenManager";
    /**
     * Static, so it holds the unit id read by the most recently constructed manager and is shared
     * by all instances.
     */
    private static String AD_UNIT_ID = "";

    /**
     * Serves as the context for loading and showing the ad and as the target of LaunchApp and
     * stopCountdown.
     */
    private final FndSplashActivity splash_context;

    private AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    /**
     * Static flags shared by all instances; adLoaded is true from a successful load until the ad
     * is dismissed.
     */
    public static boolean isShowingAd = false;
    public static boolean adLoaded = false;

    public static boolean adsisLoaded(){
        return adLoaded;
    }

    public static boolean adsisShowed(){
        return isShowingAd;
    }

    public AppOpenManager(FndSplashActivity context) {
        this.splash_context = context;
        AD_UNIT_ID = splash_context.getResources().getString(R.string.admob_app_open_ad);
    }


    private AdRequest getAdRequest() {

        return new AdRequest.Builder().build();
    }

    /**
     * Request an ad
     */
    public void fetchAd(String unitID) {
        // Resetting here reopens showAdIfAvailable after an earlier ad was dismissed, because
        // dismissal leaves isShowingAd true.
        isShowingAd = false;

        // Have unused ad, no need to fetch another.
        if (isAdAvailable()) {
            return;
        }

        loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    /**
                     * Called when an app open ad has loaded.
                     *
                     * @param ad the loaded app open ad.
                     */
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                         appOpenAd = ad;
                        adLoaded = true;
                        Log.d(TAG, "Load Success");
                    }


                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.d(TAG, "Load fail" + loadAdError.toString());
                        // On failure the splash goes straight into the app and its countdown is
                        // stopped; appOpenAd stays null, so a later showAdIfAvailable fetches
                        // again.
                        splash_context.LaunchApp();
                        splash_context.stopCountdown();
                    }
                };
        AdRequest request = getAdRequest();
        // Tablets request a landscape ad and all other devices a portrait one.
        if (FndConfig.IS_TABLET){
            AppOpenAd.load(
                    splash_context, AD_UNIT_ID, request,
                    AppOpenAd.APP_OPEN_AD_ORIENTATION_LANDSCAPE, loadCallback);
        }
        else {
            AppOpenAd.load(
                    splash_context, AD_UNIT_ID, request,
                    AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
        }

    }

    /**
     * Check if ad exists and can be shown.
     */
    public boolean isAdAvailable() {
        // An ad counts as available from onAdLoaded until it is dismissed; a failed load never
        // sets it.
        return appOpenAd != null;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    /**
     * Shows the ad if one isn't already showing.
     */
    public void showAdIfAvailable(
         ) {
        // Only show ad if there is not already an app open ad currently showing
        // and an ad is available.
        if (!isShowingAd && isAdAvailable()) {
            Log.d(TAG, "Will show ad.");

            // The callback is attached before show() so that display and dismissal events reach
            // it. Traced: after a successful load this branch shows the ad,
            // onAdShowedFullScreenContent sets isShowingAd, and on dismissal the ad is dropped,
            // adLoaded is cleared and LaunchApp is called.
            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Set the reference to null so isAdAvailable() returns false.
                            appOpenAd = null;
                            // Stays true after dismissal, so a repeat call goes to the else branch
                            // until fetchAd clears it.
                            isShowingAd = true;
                            adLoaded = false;

                            splash_context.LaunchApp();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {

                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            isShowingAd = true;
                        }
                    };
            appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
            appOpenAd.show(splash_context);


        } else {
            Log.d(TAG, "Can not show ad.");

            // With no ad ready, or one already shown, a new load starts, but the app launches at
            // once without waiting for it.
            fetchAd(AD_UNIT_ID);
            splash_context.LaunchApp();
        }
    }
}
