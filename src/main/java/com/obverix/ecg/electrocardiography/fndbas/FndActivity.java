/*
 * Gives each screen built on it a shared base. onCreate hides the action bar, decides from the
 * screen size whether the device counts as a tablet and opens the content database, which
 * onDestroy closes. The user's settings and ad counters are keys in the default shared
 * preferences, each read and written through GetPrefs and committed at once. The purchased and
 * premium flags from those settings switch off both ad paths here, the banner and the
 * interstitial. InvokeServer posts form fields on the app's shared Volley queue and routes each
 * answer to one of four overridable onInvoke* callbacks by its requestId.
 */
package com.obverix.ecg.electrocardiography.fndbas;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.obverix.ecg.electrocardiography.R;
import com.obverix.ecg.electrocardiography.app.AppController;
import com.obverix.ecg.electrocardiography.app.database.AppUtilDAO;
import com.obverix.ecg.electrocardiography.receivers.ConnectivityReceiver;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the fndbas/app screens: the user's settings in the default shared preferences, toasts,
 * navigation, the app's identity, the ads, and InvokeServer, which posts a request to the server
 * and hands its answer to the onInvoke* callbacks.
 */
public abstract class FndActivity extends AppCompatActivity {
    private static final String TAG = "FndActivity";

    /**
     * Opened in onCreate and closed in onDestroy, so it must only be used between the two.
     */
    protected AppUtilDAO appDAO;
    /** Where LoadBannerAd puts the banner; the screen (or its fragment) points these at its views. */
    public FrameLayout adContainerView;
    public ImageView imgBottomBar;
    protected boolean isTablet;
    protected boolean isTabletDialog;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // Large and extra-large screen layouts count as tablets; small and normal ones do not. The
        // result is also copied into the static FndConfig.IS_TABLET, which each screen created
        // overwrites with its own result.
        isTablet = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        isTabletDialog = isTablet;
        FndConfig.IS_TABLET = isTablet;
        // Created after super.onCreate and before the interstitial check, so subclasses can use
        // appDAO as soon as super.onCreate returns.
        appDAO = new AppUtilDAO(this);
        // InterstitialAdEnabled is called from this base onCreate, so an override runs before the
        // subclass's own onCreate body and must not rely on fields that body sets.
        if (InterstitialAdEnabled()) {
            ShowInterstitialAd();
        }
    }

    @Override
    protected void onDestroy() {
        // Closed before super.onDestroy; appDAO must not be used after this.
        appDAO.close();
        super.onDestroy();
    }

    /** A screen that returns true shows an interstitial when it opens. */
    protected boolean InterstitialAdEnabled() {
        return false;
    }

    /**
     * Read from the preferences on every call, so a purchase recorded by SetPurchased or by the
     * sync applies to the next ad request without recreating the screen.
     */
    private boolean AdFree() {
        return GetPurchased() || GetPremium();
    }

    /** A banner in adContainerView; imgBottomBar stands in its place until it has loaded. Nothing for paying users. */
    public void LoadBannerAd(float widthFraction) {
        // With no container there is nowhere to put the banner, so the screen must assign
        // adContainerView before calling.
        if (adContainerView == null) {
            return;
        }
        if (AdFree()) {
            adContainerView.setVisibility(View.GONE);
            if (imgBottomBar != null) imgBottomBar.setVisibility(View.GONE);
            return;
        }
        // A new AdView is made on every call; the removeAllViews below drops any banner from an
        // earlier call, so the container holds only one.
        final AdView adView = new AdView(this);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adContainerView.setVisibility(View.VISIBLE);
                if (imgBottomBar != null) imgBottomBar.setVisibility(View.GONE);
            }
        });
        adContainerView.removeAllViews();
        // The banner is the screen width in pixels times widthFraction, truncated, and its height
        // wraps the ad: 1080 px at 0.9 gives 972 px.
        adContainerView.addView(adView, new FrameLayout.LayoutParams(
                (int) (getResources().getDisplayMetrics().widthPixels * widthFraction), FrameLayout.LayoutParams.WRAP_CONTENT));
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Loads an interstitial and shows it once loaded, as main_activity does, counting the ad
     * events in the same preferences (LOADED, OPENED, CLOSED). Nothing for paying users.
     */
    public void ShowInterstitialAd() {
        if (AdFree()) {
            return;
        }
        // The InterstitialAd and its listener are made once per screen and then reused. Later
        // calls only request a new ad, and onAdLoaded shows each ad that loads at once.
        if (mInterstitialAd == null) {
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getString(R.string.full_screen_ad));
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    CountAdEvent("LOADED");
                    mInterstitialAd.show();
                }

                @Override
                public void onAdOpened() {
                    CountAdEvent("OPENED");
                }

                @Override
                public void onAdClosed() {
                    CountAdEvent("CLOSED");
                }
            });
        }
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    private void CountAdEvent(String key) {
        // Read-modify-write of a per-event counter that starts at 0, so a third LOADED turns 2
        // into 3. commit writes synchronously on the calling thread.
        GetPrefs().edit().putInt(key, GetPrefs().getInt(key, 0) + 1).commit();
    }

    // ---------------------------------------------------------------- the user's settings

    private SharedPreferences GetPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    }

    protected boolean GetPurchased() {
        return GetPrefs().getBoolean("FND_PURCHASED", false);
    }

    /**
     * The sync in FndSecuredActivity.ApplyConfig writes this flag too; the last write wins.
     */
    protected void SetPurchased(boolean value) {
        GetPrefs().edit().putBoolean("FND_PURCHASED", value).commit();
    }

    protected boolean GetPremium() {
        return GetPrefs().getBoolean("FND_PREMIUM", false);
    }

    protected void SetPremium(boolean value) {
        GetPrefs().edit().putBoolean("FND_PREMIUM", value).commit();
    }

    /** True once the server has synced this user (FndSecuredActivity). */
    protected boolean GetRegister() {
        return GetPrefs().getBoolean("FND_REGISTERED", false);
    }

    protected void SetRegister(boolean value) {
        GetPrefs().edit().putBoolean("FND_REGISTERED", value).commit();
    }

    /** Counts a login towards the rating reminder. */
    protected void SetLogin() {
        // Adds one to the stored count. ResetRatelogins sets it back to 0, so the count covers
        // only the logins since the last reset.
        GetPrefs().edit().putInt("FND_RATE_LOGINS", GetRateLogins() + 1).commit();
    }

    protected int GetRateLogins() {
        return GetPrefs().getInt("FND_RATE_LOGINS", 0);
    }

    protected void ResetRatelogins() {
        GetPrefs().edit().putInt("FND_RATE_LOGINS", 0).commit();
    }

    protected boolean IsRated() {
        return GetPrefs().getBoolean("FND_RATED", false);
    }

    protected void SetRated() {
        GetPrefs().edit().putBoolean("FND_RATED", true).commit();
    }

    protected String GetDefaultLanguage() {
        // When no language has been saved, this falls back to the current FndConfig.LANGUAGE_CODE,
        // which starts as "en".
        return GetPrefs().getString("FND_LANGUAGE", FndConfig.LANGUAGE_CODE);
    }

    protected void SetDefaultLanguage(String lang) {
        GetPrefs().edit().putString("FND_LANGUAGE", lang).commit();
    }

    /** 0 small, 1 medium, 2 large. */
    protected int GetFontSize() {
        // Defaults to 1. SetFontSize stores any int without a check, and FndConfig.GetContent
        // turns the value into 12 + 2 × size px, so 2 gives 16 px.
        return GetPrefs().getInt("FND_FONT_SIZE", 1);
    }

    protected void SetFontSize(int size) {
        GetPrefs().edit().putInt("FND_FONT_SIZE", size).commit();
    }

    /**
     * Switches between the dark and the light theme; AppCompat recreates the open screens in it.
     * The app starts dark (AppController), so the choice lasts until the app is closed.
     */
    protected void ToggleTheme(boolean dark) {
        AppCompatDelegate.setDefaultNightMode(dark ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
    }

    // ---------------------------------------------------------------- the app and the device

    protected String GetAppVersion() {
        PackageInfo info = GetPackageInfo();
        // An unknown package and a missing versionName both come back as an empty string, never
        // null.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    protected long GetAppVersionCode() {
        PackageInfo info = GetPackageInfo();
        // Returns 0 when the package info cannot be read.
        return info == null ? 0 : info.getLongVersionCode();
    }

    private PackageInfo GetPackageInfo() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    protected String GetDeviceName() {
        // Avoids printing the maker's name twice. Manufacturer "Maker" with model "Maker X1" gives
        // "Maker X1", and with model "X1" also gives "Maker X1". The prefix check is
        // case-sensitive.
        return Build.MODEL.startsWith(Build.MANUFACTURER) ? Build.MODEL : Build.MANUFACTURER + " " + Build.MODEL;
    }

    /** The package that installed the app, "NONE" when the platform reports none (as secured_activity). */
    protected String GetInstallerId() {
        String installer = getPackageManager().getInstallerPackageName(getPackageName());
        return installer != null ? installer : "NONE";
    }

    protected boolean isNetworkAvailable() {
        return ConnectivityReceiver.isConnected(this);
    }

    // ---------------------------------------------------------------- messages and navigation

    protected void ShowToast(String message, int drawableRes) {
        // The layout is inflated without a parent because the toast hosts it; its text and icon
        // are set before the view goes to the toast.
        View toastView = getLayoutInflater().inflate(R.layout.custom_toast_view, null);
        ((TextView) toastView.findViewById(R.id.txtToastText)).setText(message);
        ((ImageView) toastView.findViewById(R.id.imgToastImage)).setImageResource(drawableRes);
        Toast toast = new Toast(getBaseContext());
        toast.setView(toastView);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    /** Opens the screen and closes this one. */
    protected void LaunchActivity(Class<?> cls) {
        LaunchActivity(cls, null);
    }

    protected void LaunchActivity(Class<?> cls, Bundle extras) {
        Intent intent = new Intent(this, cls);
        // Extras are optional; the one-argument overload passes null, and the intent then carries
        // none.
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
        // finish runs right after startActivity, so Back from the new screen does not return here.
        finish();
    }

    protected void NavigateURL(String url) {
        try {
            // If no installed app can open the URI, ActivityNotFoundException becomes an error
            // toast instead of a crash.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            ShowToast(getString(R.string.error_occured), R.drawable.fnd_error_black);
        }
    }

    // ---------------------------------------------------------------- the server

    protected void InvokeServer(String requestId, String url, Map<String, String> params) {
        InvokeServer(requestId, null, url, params);
    }

    /**
     * Posts params with tag = requestId and the signed-in user's email and language. The button, if
     * any, stays disabled until the answer. An answer with success true goes to onInvokeSuccess,
     * false to onInvokeUnsuccess; an unreadable one to onInvokeException, a network error to
     * onInvokeErrorResponse.
     */
    protected void InvokeServer(final String requestId, final Button button, String url, Map<String, String> params) {
        // The caller's map is copied, so the added fields do not change it; any keys the caller
        // set under tag, language or email are overwritten here.
        final Map<String, String> p = new HashMap<>(params);
        p.put("tag", requestId);
        p.put("language", FndConfig.LANGUAGE_CODE);
        if (FndConfig.mGoogleSignInAccount != null) {
            // The email is added only while a Google account is signed in, so before login the
            // server gets no email field.
            p.put("email", FndConfig.mGoogleSignInAccount.getEmail());
        }
        if (button != null) {
            button.setEnabled(false);
        }
        // Both the answer path and the error path enable the button again before any callback
        // runs, whatever that callback then does.
        StringRequest request = new StringRequest(Request.Method.POST, url, response -> {
            if (button != null) button.setEnabled(true);
            try {
                JSONObject obj = new JSONObject(response);
                // getBoolean throws when success is missing or is not a boolean. That case,
                // unreadable JSON and any exception thrown by onInvokeSuccess or onInvokeUnsuccess
                // themselves all end in onInvokeException below.
                if (obj.getBoolean("success")) {
                    onInvokeSuccess(requestId, obj);
                } else {
                    onInvokeUnsuccess(requestId, obj);
                }
            } catch (Exception ex) {
                onInvokeException(requestId, ex);
            }
        }, error -> {
            if (button != null) button.setEnabled(true);
            onInvokeErrorResponse(requestId, error);
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley sends this map as the form body of the POST.
                return p;
            }
        };
        // Each attempt times out after 8000 ms; the retry count and the backoff multiplier are
        // Volley's defaults.
        request.setRetryPolicy(new DefaultRetryPolicy(8000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(request, requestId);
    }

    protected void onInvokeSuccess(String requestId, JSONObject response) throws JSONException {
        // The default for screens that do not override it only logs.
        Log.i(TAG, requestId + " done");
    }

    protected void onInvokeUnsuccess(String requestId, JSONObject response) throws JSONException {
        // Shows the server's error_msg, or the generic error text when the answer has none.
        ShowToast(response.optString("error_msg", getString(R.string.error_occured)), R.drawable.fnd_error_black);
    }

    protected void onInvokeException(String requestId, Exception ex) {
        Log.e(TAG, requestId + ": " + ex);
        ShowToast(getString(R.string.error_occured), R.drawable.fnd_error_black);
    }

    protected void onInvokeErrorResponse(String requestId, VolleyError error) {
        Log.e(TAG, requestId + ": " + error);
        // Every Volley error, timeouts included, is reported as no connection.
        ShowToast(getString(R.string.fnd_no_connection), R.drawable.fnd_error_black);
    }
}
