/*
 * Runs two posts to FndConfig.ACCESS_URL in a fixed order, each only after the previous answer:
 * onCreate starts VALIDATE when a network is available, and VALIDATE's success handler starts
 * SYNC. All four onInvoke* callbacks are overridden, so both requests share one routing by
 * requestId, and every failure path closes this screen by opening another. The SYNC answer is
 * copied field by field into the static FndConfig and the premium and purchased preferences. Only
 * then does the subclass receive the same JSON through its two abstract methods, and it opens the
 * main screen.
 */
package com.obverix.ecg.electrocardiography.fndbas;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.VolleyError;
import com.obverix.ecg.electrocardiography.R;
import com.obverix.ecg.electrocardiography.fndbas.objects.FndCustomMessage;
import com.obverix.ecg.electrocardiography.fndbas.objects.FndResolution;
import com.obverix.ecg.electrocardiography.maintainance_activity;
import com.obverix.ecg.electrocardiography.unauthorized_activity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The gate after sign-in, as secured_activity: the licence check (VALIDATE: the server accepts
 * only Google Play's installer and users it has not suspended), then the sync (SYNC), which fills
 * FndConfig and the user's premium state, hands the content to SyncAppSpecificContent and opens
 * the main screen. A refusal goes to unauthorized_activity (REASON_DB 1 not valid, 2 installer,
 * 3 not authenticated); a server that cannot be reached or answers nonsense to
 * maintainance_activity.
 */
public abstract class FndSecuredActivity extends FndActivity {
    private static final String TAG = "FndSecuredActivity";

    /**
     * Called only after a complete SYNC, once FndConfig and the register flag are set; the
     * subclass opens its main screen here.
     */
    protected abstract void LaunchMainActivity();

    /** Replaces the screens' own content with the sync's; false when some of it could not be read. */
    protected abstract boolean SyncAppSpecificContent(JSONObject obj) throws JSONException;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.secured_layout);
        // When offline, only the toast is shown: neither request is sent and this screen stays
        // open.
        if (isNetworkAvailable()) {
            CheckLicence();
        } else {
            ShowToast(getString(R.string.fnd_no_connection), R.drawable.fnd_error_black);
        }
    }

    private void CheckLicence() {
        Map<String, String> params = new HashMap<>();
        // Sends the installer id as GetInstallerId reports it ("NONE" when the platform reports
        // none), together with the version, the device name and the OS release.
        params.put("installer", GetInstallerId());
        params.put("version", GetAppVersion());
        params.put("device", GetDeviceName());
        params.put("os", Build.VERSION.RELEASE);
        InvokeServer("VALIDATE", FndConfig.ACCESS_URL, params);
    }

    /** The step behind the licence check. */
    public void Sync() {
        Map<String, String> params = new HashMap<>();
        params.put("version", GetAppVersion());
        // FIREBASE_TOKEN is sent as it stands, which is the empty string until the login has
        // filled it.
        params.put("firebase_token", FndConfig.FIREBASE_TOKEN);
        InvokeServer("SYNC", FndConfig.ACCESS_URL, params);
    }

    @Override
    protected void onInvokeSuccess(String requestId, JSONObject obj) throws JSONException {
        if (requestId.equals("VALIDATE")) {
            // The installer is checked before validity, so an answer that fails both gives reason
            // 2, not 1. A missing valid_installer or valid key throws, and the user ends in
            // maintainance_activity.
            if (!obj.getBoolean("valid_installer")) {
                LoadUnauthorizedActivity(2);
            } else if (!obj.getBoolean("valid")) {
                LoadUnauthorizedActivity(1);
            } else {
                Sync();
            }
        } else if (requestId.equals("SYNC")) {
            // ApplyConfig runs first so that SyncAppSpecificContent and the main screen see the
            // new FndConfig. If a required field is missing, its JSONException leaves this method
            // before SetRegister, and InvokeServer routes it to onInvokeException, which opens
            // maintainance_activity.
            ApplyConfig(obj);
            // A false result is only logged; registration and the main screen still follow.
            if (!SyncAppSpecificContent(obj)) {
                Log.e(TAG, "some of the content could not be read");
            }
            SetRegister(true);
            LaunchMainActivity();
        } else {
            // Requests with any other id keep the base behaviour.
            super.onInvokeSuccess(requestId, obj);
        }
    }

    private void ApplyConfig(JSONObject o) throws JSONException {
        // getString, getBoolean, getInt and getLong each require their key and throw without it.
        // Fields are assigned one by one, so a failure part way leaves the earlier FndConfig
        // values already replaced.
        FndConfig.SUBSCRIPTION_MONTHLY_SKU = o.getString("subscription_monthly_sku");
        FndConfig.SUBSCRIPTION_YEARLY_SKU = o.getString("subscription_yearly_sku");
        FndConfig.INAPP_LIFETIME_SKU = o.getString("inapp_lifetime_sku");
        FndConfig.INAPP_LIFETIME_GIFT_SKU = o.getString("inapp_lifetime_gift_sku");
        FndConfig.INAPP_LIFETIME_SEASONAL_SKU = o.getString("inapp_lifetime_seasonal_sku");
        FndConfig.SHOW_MONTHLY_SUBSCRIPTION = o.getBoolean("show_monthly_subscription");
        FndConfig.SHOW_YEARLY_SUBSCRIPTION = o.getBoolean("show_yearly_subscription");
        // Optional: null when the key is absent.
        FndConfig.SUBSCRIPTION_MSG = o.optString("subscription_msg", null);
        FndConfig.OFFER_IAP = o.getString("offer_iap");
        FndConfig.OFFER_TOPIC = o.getString("offer_topic");
        FndConfig.OFFER_SUBTOPIC = o.getString("offer_subtopic");
        FndConfig.OFFER_EXPIRES_IN = o.getLong("offer_expires_in");
        FndConfig.WEBSITE_URL = o.getString("website_url");
        FndConfig.WHATSAPP_URL = o.getString("whatsapp_url");
        FndConfig.YOUTUBE_URL = o.getString("youtube_url");
        FndConfig.SHARE_LINK = o.getString("share_link");
        FndConfig.CHAT_ENABLED = o.getBoolean("chat_enabled");
        FndConfig.ADMOB_REWARDS = o.getBoolean("admob_rewards");
        FndConfig.LOAD_REWARD_AD = o.getBoolean("load_reward_ad");
        FndConfig.REFERRAL_PROGRAM = o.getBoolean("referral_program");
        FndConfig.REFERRER_COUNT = o.getInt("referrer_count");
        FndConfig.CURRENT_TOKENS = o.getInt("current_tokens");
        FndConfig.FREE_PREMIUM_TOKENS = o.getInt("free_premium_tokens");
        FndConfig.FREE_PREMIUM_DAYS = o.getInt("free_premium_days");
        FndConfig.REWARD_AD_TOKENS = o.getInt("reward_ad_tokens");
        FndConfig.REWARD_REFERRER_TOKENS = o.getInt("reward_referrer_tokens");
        FndConfig.LOGINS_FOR_RATE_APP = o.getInt("logins_for_rate_app");
        // isNull is true both for an absent key and for JSON null, and either case clears the
        // previous object.
        FndConfig.RESOLUTION = o.isNull("resolution") ? null : new FndResolution(o.getJSONObject("resolution"));
        FndConfig.CUSTOM_MESSAGE = o.isNull("custom_message") ? null : new FndCustomMessage(o.getJSONObject("custom_message"));
        FndConfig.MAIN_LOADED = false;
        // The two preferences are written last, only after every field above has been read.
        SetPremium(o.getBoolean("premium"));
        SetPurchased(o.getBoolean("purchased"));
    }

    @Override
    protected void onInvokeUnsuccess(String requestId, JSONObject obj) throws JSONException {
        // optString gives "" when error_msg is missing, which leads to maintainance_activity. A
        // message containing "authenticated" from either request gives reason 3.
        if (obj.optString("error_msg").contains("authenticated")) {
            LoadUnauthorizedActivity(3);
        } else {
            LoadMaintainanceActivity();
        }
    }

    @Override
    protected void onInvokeException(String requestId, Exception ex) {
        Log.e(TAG, requestId + ": " + ex);
        LoadMaintainanceActivity();
    }

    @Override
    protected void onInvokeErrorResponse(String requestId, VolleyError error) {
        Log.e(TAG, requestId + ": " + error);
        LoadMaintainanceActivity();
    }

    private void LoadMaintainanceActivity() {
        LaunchActivity(maintainance_activity.class);
    }

    private void LoadUnauthorizedActivity(int reason) {
        // LaunchActivity is not used here because the reason has to travel as the int extra
        // REASON_DB; finish still closes this screen.
        startActivity(new Intent(this, unauthorized_activity.class).putExtra("REASON_DB", reason));
        finish();
    }
}
