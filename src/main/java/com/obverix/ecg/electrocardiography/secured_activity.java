/*
 * Gates app start-up on the backend before any main screen opens. onCreate connects to Play
 * Billing, and a ready client (or ten failed tries) leads to LoadData. LoadData then runs a chain
 * of callbacks: CheckServerAvailable, GetIAPLst (GET_BASICINFO), ValidatePurchase against the
 * owned in-app purchases, and DownloadContent (GET_ALLINFO). Each step starts only from the
 * previous step's success callback, and any branch can end at the maintenance or unauthorized
 * screen. An update dialog can pause the chain, and its Later button restarts it at GetIAPLst.
 * Steps share state through default SharedPreferences keys, static AppConfig fields and the local
 * database behind AppUtilDAO.
 */
package com.obverix.ecg.electrocardiography;

import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.obverix.ecg.electrocardiography.app.AppConfig;
import com.obverix.ecg.electrocardiography.app.AppController;
import com.obverix.ecg.electrocardiography.app.LocaleHelper;
import com.obverix.ecg.electrocardiography.database.AppUtilDAO;
import com.obverix.ecg.electrocardiography.receivers.ConnectivityReceiver;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for connectivity changes, view clicks in the update dialog and billing
 * purchase updates, so every callback runs against the fields below.
 */
public class secured_activity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener, View.OnClickListener, PurchasesUpdatedListener, DialogInterface.OnClickListener {
    ImageView imgLoading;
    private static final String TAG = secured_activity.class.getSimpleName();
    private BillingClient billingClient;
    /**
     * Copied from the EMAIL extra in onCreate and sent with both GET_BASICINFO and GET_ALLINFO;
     * null when the activity starts without extras.
     */
    private String email;
    /**
     * Copied from the HASH extra; it travels with email in every info request and is forwarded to
     * the advertisement screen.
     */
    private String hash;
    private boolean connect;
    /**
     * Stays empty when the package lookup in onCreate fails, and the server then receives an empty
     * version string.
     */
    String version = "";
    /**
     * Product names from the iapLst array, appended on each successful GET_BASICINFO and never
     * cleared, so a second call after Later adds them again; duplicates do not change which
     * purchase matches, because the first hit returns.
     */
    private List<String> IAPLst = new ArrayList<>();
    private List<SkuDetails> mSkuDetailsList = new ArrayList<>();
    /**
     * The seven ad counters are read and zeroed by CheckServerAvailable and later sent by
     * GetIAPLst's getParams. server_adz_hash is written by DownloadContent before GetAdz starts,
     * and the task reads it from its background thread.
     */
    private int loadAdz, fail0Adz, fail1Adz, fail2Adz, fail3Adz, openAdz, closedAdz, server_adz_hash;
    private TextView txtInfo;
    /**
     * Set only by the Later button; once true, both info requests send skip_update=1 and the
     * update branch is bypassed for the rest of this activity's life.
     */
    private boolean skipUpdate = false;
    /**
     * Created anew on every ShowAppUpdateDialog call; the Later handler dismisses whichever
     * instance is held here last.
     */
    Dialog updateDialog;
    private Button btnUpdate;
    private Button btnLater;
    RelativeLayout layoutbtnUpdate, layoutbtnLater;
    AppUtilDAO appDAO;
    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context with AppConfig.LANGUAGE_CODE before any resources are resolved,
        // so the layout and the dialog strings come out in that language.
        super.attachBaseContext(LocaleHelper.setLocale(base, AppConfig.LANGUAGE_CODE));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.secured_layout);
        appDAO = new AppUtilDAO(this);
        getSupportActionBar().hide();

        // Without extras, email and hash stay null and connect keeps its default of false.
        Bundle extra = getIntent().getExtras();

        if (extra != null) {
            email = extra.getString("EMAIL");
            hash = extra.getString("HASH");
            connect = extra.getBoolean("CONNECT", true);
        }

        try {
            // versionName from the package manager, sent to the server as "version" so it can
            // decide whether an update is available.
            version = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        imgLoading = (ImageView) findViewById(R.id.imgLoading);
        txtInfo = (TextView) findViewById(R.id.txtInfo);

        // The billing client is created even offline: a later network-change callback calls
        // LoadData, whose chain reaches ValidatePurchase and needs it.
        Init_IAP();
    }

    /**
     * Creates the billing client with this activity as the purchase listener and starts an
     * asynchronous connection; everything after the connection result, including all network work,
     * happens inside the state listener.
     */
    public void Init_IAP() {
        //---------------initiale billing-----------------
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(this)
                .build();

        // startConnection returns at once; exactly one of the callbacks below then drives the rest
        // of start-up.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    // The billing client is ready. You can query purchases here.
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putInt("ATTEMPT", 0).commit();
                    // Billing is ready, so the stored attempt count is reset first and then the
                    // data chain starts; ValidatePurchase later relies on isReady being true.
                    LoadData();
                }
                else {
                    // Setup failed: recreate() reruns onCreate and so Init_IAP. The attempt
                    // counter lives in SharedPreferences, not in a field, so it survives the
                    // restart. Counts 0 to 9 each trigger one more recreate; once the stored count
                    // reaches 10, LoadData runs without billing. A successful setup sets the
                    // counter back to 0.
                    if (GetAttempt() < 10) {
                        // SetAttempt commits synchronously, so the incremented count is on disk
                        // before recreate destroys this instance; the new instance reads it in its
                        // own setup callback.
                        SetAttempt();
                        recreate();
                    }
                    else
                        LoadData();
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                // Retry by recreating the activity until the attempt limit is reached
                Log.e(TAG,"onBillingServiceDisconnected");
                // Closes the dropped connection before a possible recreate; onDestroy will also
                // call endConnection on the same client.
                billingClient.endConnection();
                // Same limit as a failed setup: counts 0 to 9 retry by recreating, and at 10 or
                // more the chain proceeds without a ready billing client.
                if(GetAttempt() < 10)
                {
                    SetAttempt();
                    recreate();
                }
                else
                    LoadData();
            }
        });
    }

    /**
     * Starts the server chain only when a connected network exists; when offline it does nothing
     * and waits for onNetworkConnectionChanged to call it again.
     */
    private void LoadData()
    {
        if (isNetworkAvailable()) {
            LoadMainAdvertiesement();
            CheckServerAvailable();
        }
    }

    private void SetInfo(String info)
    {
        txtInfo.setText(info);
    }

    /**
     * Copies the cached page-1 ad for the current language (image URL, navigation URL and stored
     * bitmap) from the database into static AppConfig fields, where other screens can read it.
     */
    private void LoadMainAdvertiesement()
    {
        try
        {
            AppConfig.MAIN_AD_IMAGE_URL = appDAO.GetImageUrl(AppConfig.LANGUAGE_CODE,1);
            AppConfig.MAIN_AD_NAV_URL = appDAO.GetNavUrl(AppConfig.LANGUAGE_CODE,1);
            AppConfig.MAIN_AD_IMAGE = appDAO.GetBitmap(AppConfig.LANGUAGE_CODE,1);
        }
        catch (Exception e)
        {
            Log.e("TAG","===>Error while loading adz details from databse..");
            // Resetting the stored ad hash to 0 makes the next GET_ALLINFO report
            // client_adz_hash=0 instead of the value saved after the last ad download.
            SetClientAdzHash(0);
            e.printStackTrace();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs on every destruction, including the one caused by recreate, so each retry's client
        // is closed before the next instance builds its own.
        billingClient.endConnection();
    }

    /**
     * First network step: a parameterless POST that only checks the success flag, so the later
     * requests are sent only when the backend says it is available.
     */
    private void CheckServerAvailable()
    {
        // Tag used to cancel the request
        String tag_string_req = "CheckServiceAvailable";

        // Request a string response from the provided URL.
        StringRequest strReq = new StringRequest(Request.Method.POST, AppConfig.URL_SERVICE_AVAILABLE, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Response: " + response);
                try {
                    JSONObject jObj = new JSONObject(response);
                    // getBoolean throws when "success" is missing or not a boolean, which lands in
                    // the JSONException handler and opens the maintenance screen.
                    boolean success = jObj.getBoolean("success");
                    if (success)
                    {
                        //-----Get Advertisement------
                         loadAdz = GetAndReset("LOADED");
                         fail0Adz = GetAndReset("FAIL_0");
                         fail1Adz = GetAndReset("FAIL_1");
                         fail2Adz = GetAndReset("FAIL_2");
                         fail3Adz = GetAndReset("FAIL_3");
                         openAdz = GetAndReset("OPENED");
                         closedAdz = GetAndReset("CLOSED");
                        // The counter fields were filled just above, and GetIAPLst reads them when
                        // Volley calls getParams, so this order must be kept.
                        GetIAPLst();
                    }
                    else {
                        // A reachable server that answers success=false is treated the same as a
                        // network failure: the user is sent to maintenance and this activity
                        // finishes.
                        LoadMaintainanceActivity();
                    }
                }
                catch (JSONException e) {
                    LoadMaintainanceActivity();
                }
                catch (Exception ec)
                {
                    LoadMaintainanceActivity();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LoadMaintainanceActivity();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // The body is an empty form; the request is only a reachability and status probe.
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }
        };
        // Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(8000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The 8000 ms value is the initial socket timeout; retries and backoff use the library
        // defaults, and the error listener fires only after they are used up.
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * Returns the stored count for a key and writes 0 in its place, so each event is reported
     * once. Example: FAIL_1 holds 4, so the call returns 4 and leaves 0 stored.
     */
    private int GetAndReset(String action)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor edit = prefs.edit();
        int action_count = prefs.getInt(action,0);
        edit.putInt(action,0);
        edit.commit();
        return action_count;
    }

    /**
     * Outcomes of GET_BASICINFO: success false with "authenticated" in the message gives reason 3,
     * valid_installer false gives 2, and valid false gives 1. A pending update that has not been
     * skipped shows the dialog. Otherwise the product list is collected and purchases are checked.
     * A JSON error, a malformed product entry or a network error opens the maintenance screen.
     */
    private void GetIAPLst() {
        // Tag used to cancel the request
        String tag_string_req = "iap_list";
        // Posts GET_BASICINFO with identity, device and ad statistics; the response decides
        // between the unauthorized screen, the update dialog and the purchase check.
        StringRequest strReq = new StringRequest(Request.Method.POST, AppConfig.URL_GET_INFO, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Response: " + response);
                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean success = jObj.getBoolean("success");
                    if (success) {
                        Log.d(TAG, "response succeeded.");
                        boolean valid_installer = jObj.getBoolean("valid_installer");
                        if (valid_installer)
                        {
                            boolean valid = jObj.getBoolean("valid");
                            if (valid) {
                                // The ack flag must be stored before ValidatePurchase runs,
                                // because that method reads it back to decide whether
                                // unacknowledged purchases count.
                                boolean acknowledge = jObj.getBoolean("ack");
                                SetCheckAcknowledged(acknowledge);
                                boolean update_available = jObj.getBoolean("update");
                                // A pending update stops the chain here; ValidatePurchase runs
                                // only after the user picks Later, which reruns this request with
                                // skip_update=1.
                                if (update_available && !skipUpdate) {
                                    String new_version = jObj.getString("version");
                                    int mandatory = jObj.getInt("mandatory");
                                    ShowAppUpdateDialog(new_version, mandatory);
                                } else {

                                    //-----------get iap products-----------
                                    JSONArray iap_array = jObj.getJSONArray("iapLst");
                                    // One malformed entry is enough to abandon the chain, but the
                                    // loop still finishes, so valid names before and after it are
                                    // appended to IAPLst first.
                                    boolean hasError = false;
                                    for (int i = 0; i < iap_array.length(); i++) {
                                        try {
                                            JSONObject obj = iap_array.getJSONObject(i);
                                            IAPLst.add(obj.getString("name"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            hasError = true;
                                        }
                                    }
                                    if (!hasError) {
                                        ValidatePurchase();
                                    } else {
                                        LoadMaintainanceActivity();
                                    }
                                }

                            }
                            else {
                                LoadUnautorizedActivity(1);
                            }
                        }
                        else
                        {
                            LoadUnautorizedActivity(2);
                        }

                    } else {
                        // Get the error message
                        String errorMsg = jObj.getString("error_msg");
                        Log.e(TAG, "Error: " + errorMsg);
                        // The reason code depends only on the word "authenticated" appearing in
                        // the message; any other error message is only logged, and no further step
                        // is started.
                        if (errorMsg.contains("authenticated")) {
                            LoadUnautorizedActivity(3);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LoadMaintainanceActivity();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Error: " + error.getMessage());
                error.printStackTrace();
                LoadMaintainanceActivity();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Both values come from the intent extras; when they were absent, the null values
                // go into the form map as they are.
                params.put("email", email);
                params.put("hash", hash);
                params.put("tag", "GET_BASICINFO");
                params.put("version",version);
                // Reports which store installed the package, or NONE when none is recorded; the
                // response field valid_installer decides reason 2.
                params.put("installer", getInstallerId(getApplicationContext()));
                params.put("device", getDeviceName());
                params.put("os", android.os.Build.VERSION.RELEASE);
                params.put("language", AppConfig.LANGUAGE_CODE);
                // Sends the counts captured by CheckServerAvailable; they were already zeroed in
                // preferences, so they are reported only by this request.
                params.put("loadAdz", String.valueOf(loadAdz));
                params.put("fail0Adz",String.valueOf(fail0Adz));
                params.put("fail1Adz",String.valueOf(fail1Adz));
                params.put("fail2Adz",String.valueOf(fail2Adz));
                params.put("fail3Adz",String.valueOf(fail3Adz));
                params.put("openAdz",String.valueOf(openAdz));
                params.put("closedAdz",String.valueOf(closedAdz));
                // Tells the server whether the user already declined the update during this
                // activity's life.
                if (skipUpdate)
                {
                    params.put("skip_update","1");
                }
                else {
                    params.put("skip_update","0");
                }
                return params;
            }

        };
        // Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(8000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * getInstallerPackageName returns null when no installer is recorded for the package, and the
     * fixed NONE string keeps the form value non-null.
     */
    private String getInstallerId(Context context)
    {
        final String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        if (installer != null) return installer;
        return "NONE";
    }

    /**
     * Builds a full-height, title-less dialog that names the new version and wires both the
     * buttons and their container layouts to onClick, so a tap anywhere on either area counts.
     */
    private void ShowAppUpdateDialog(String new_version,int mandatory) {
        // custom dialog
        updateDialog = new Dialog(secured_activity.this, R.style.FullHeightDialog);
        updateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With cancelling and outside touches disabled, the back key cannot dismiss it; the only
        // way out is a button.
        updateDialog.setCancelable(false);
        updateDialog.setCanceledOnTouchOutside(false);
        updateDialog.setContentView(R.layout.dialog_app_update);
        btnUpdate = (Button) updateDialog.findViewById(R.id.btnUpdate);
        btnLater = (Button) updateDialog.findViewById(R.id.btnLater);
        TextView txtContent = (TextView)updateDialog.findViewById(R.id.txtContent);
        txtContent.setText(getResources().getString(R.string.appupdate, new_version));

        layoutbtnUpdate=(RelativeLayout)updateDialog.findViewById(R.id.layoutbtnUpdate);
        layoutbtnLater=(RelativeLayout)updateDialog.findViewById(R.id.layoutbtnLater);
        layoutbtnUpdate.setOnClickListener(this);
        layoutbtnLater.setOnClickListener(this);
        btnUpdate.setOnClickListener(this);
        btnLater.setOnClickListener(this);

        // Any positive mandatory value hides the Later container, so the user is left with the
        // update action alone; 0 or less keeps both choices.
        if(mandatory>0)
        {
            layoutbtnLater.setVisibility(View.GONE);
        }
        updateDialog.show();
    }

    /**
     * Checks the user's owned in-app purchases against the server's product names, then calls
     * DownloadContent once, either with the first matching purchase or with null.
     */
    private void ValidatePurchase()
    {
        // When there is no network or billing never became ready, no query is made and
        // DownloadContent is not called, so the chain stops here.
        if (isNetworkAvailable() && billingClient.isReady()) {
            billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.SkuType.INAPP)
                            .build(),
                    new PurchasesResponseListener() {
                        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                            if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                                if (list != null) {
                                    for (Purchase purchase : list) {
                                        // When the server asked for acknowledgement (the stored
                                        // ACKNOWLEDGE flag), purchases that are not yet
                                        // acknowledged are ignored; with the flag false, every
                                        // owned purchase is considered.
                                        if (!purchase.isAcknowledged() && GetCheckAcknowledged()) {
                                            continue;
                                        }
                                        // The first product name found in a purchase wins.
                                        // Example: IAPLst is [a, b] and the purchase lists [b];
                                        // j=0 logs "a was not purchased", j=1 matches and returns
                                        // after starting DownloadContent.
                                        for (int j = 0; j < IAPLst.size(); j++) {
                                            if (purchase.getProducts().contains(IAPLst.get(j))) {
                                                Log.d(TAG, IAPLst.get(j) + " was purchased");
                                                DownloadContent(purchase);
                                                return;
                                            } else {
                                                Log.d(TAG, IAPLst.get(j) + " was not purchased");
                                            }
                                        }
                                    }
                                }
                            }
                            // No matching purchase found, or the query failed
                            DownloadContent(null);
                        }
                    });
        }
    }

    /**
     * Posts GET_ALLINFO, optionally carrying purchase proof, stores the returned flags and
     * settings, and either shows the update dialog or syncs ads and content before opening the
     * next screen.
     */
    private void DownloadContent(Purchase purchase) {
        // Tag used to cancel the request
        String tag_string_req = "download_content";

        StringRequest strReq = new StringRequest(Request.Method.POST, AppConfig.URL_GET_INFO, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Response: " + response);
                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean success = jObj.getBoolean("success");
                    if (success)
                    {
                        Log.d(TAG , "response succeeded.");
                        // Invalid users go to the unauthorized screen with reason 1, and nothing
                        // from this response is stored.
                        boolean valid = jObj.getBoolean("valid");
                        if (valid)
                        {
                            //-----------update admob full screen flag
                            SetAdmobFullScreenADz(jObj.getBoolean("admobfull"));
                            //-----check sri lank promo
                            SetSriLankaPromo(jObj.getBoolean("sripromo"));
                            SetSriLankaPromoDate(jObj.getString("sripromodate"));
                            // Each flag is written to default preferences with commit; a missing
                            // key throws, and everything already stored before that point stays
                            // stored.
                            SetAdmobInterstitial(jObj.getBoolean("admobInterstitial"));
                            SetAdmobBanner(jObj.getBoolean("admobBanner"));
                            SetBottomBarVisibility(jObj.getBoolean("bottomBar"));
                            SetScreenshot(jObj.getBoolean("screenshot"));
                            // The update, purchased and premium values are read up front, so a
                            // missing one aborts the whole response before notifications or
                            // referral data are touched.
                            boolean update_available = jObj.getBoolean("update");
                            boolean purchased = jObj.getBoolean("purchased");
                            boolean premium = jObj.getBoolean("premium");
                            // Every entry becomes a system notification right away; a malformed
                            // entry is skipped and, unlike the sync lists, does not set hasError.
                            JSONArray noti_jObj = jObj.getJSONArray("notificationLst");
                            for (int i = 0; i < noti_jObj.length(); i++) {
                                try {
                                    JSONObject obj = noti_jObj.getJSONObject(i);
                                    // noti_id is used as the notification id, so an entry with an
                                    // id already on screen replaces that notification.
                                    showNotification(obj.getInt("noti_id"),obj.getString("title"),obj.getString("description"),obj.getString("link"));
                                }
                                catch (JSONException e)
                                {
                                    e.printStackTrace();
                                }
                            }
                            // Referral settings live only in static AppConfig fields, not in
                            // preferences, so they are refreshed on every launch through this
                            // screen.
                            AppConfig.REFERRAL_PROGRAM = jObj.getBoolean("referral_program");
                            AppConfig.REFERALL_CODE = jObj.getString("referral_code");
                            AppConfig.REFERRER_COUNT = jObj.getInt("referrer_count");
                            // Call Generate Referral Link
                            GenerateReferralLink(AppConfig.REFERALL_CODE);
                            // Premium and purchased are stored before the update check, so they
                            // persist even when the update dialog then interrupts the flow.
                            SetPremium(premium);
                            SetPurchased(purchased);
                            // The offer product and discount are only needed for users who have
                            // not bought; for purchasers the previous AppConfig values stay in
                            // place.
                            if (!purchased)
                            {
                                SetPurchaseIAP(jObj.getString("purchase_iap"));
                                SetDiscount(jObj.getInt("discount"));
                            }
                            // Showing the dialog here skips sync and navigation; choosing Later
                            // then restarts at GetIAPLst, which reaches this request again with
                            // skip_update=1.
                            if (update_available && !skipUpdate)
                            {
                                String new_version = jObj.getString("version");
                                int mandatory = jObj.getInt("mandatory");
                                ShowAppUpdateDialog(new_version,mandatory);
                            }
                            else
                            {
                                Log.d(TAG , "No New Update available");
                                // When sync is false, the local content is kept and the chain goes
                                // straight to the next screen.
                                boolean sync = jObj.getBoolean("sync");
                                if (sync) {
                                    Log.d(TAG, "Data sync needed");
                                    // All five arrays are fetched before anything is deleted, so a
                                    // missing array throws into the outer handler while the local
                                    // tables are still intact.
                                    JSONArray ecgLst = jObj.getJSONArray("ecgLst");
                                    JSONArray topicLst = jObj.getJSONArray("learnTopicLibLst");
                                    JSONArray subTopicLst = jObj.getJSONArray("learnSubTopicLibLst");
                                    JSONArray contentLst = jObj.getJSONArray("contentLst");
                                    JSONArray translationLst = jObj.getJSONArray("translationLst");
                                    boolean hasError = false;
                                    //------adz synch--------------
                                    boolean reset_adz = jObj.getBoolean("adz_sync");
                                    // Ad data is rebuilt only when the server sets adz_sync;
                                    // otherwise the stored ads and the stored ad hash stay as they
                                    // are.
                                    if (reset_adz)
                                    {
                                        boolean adz_updated = false;
                                        JSONArray adzLst = jObj.getJSONArray("adzLst");
                                        // Read into the field before any DAO call, because either
                                        // SetClientAdzHash below or the GetAdz task will save it.
                                        server_adz_hash = jObj.getInt("server_adz_hash");
                                        // All ad rows are removed first, so after the loop the
                                        // table holds only the entries this response listed with a
                                        // usable image URL.
                                        appDAO.RemoveAllADz();
                                        for (int m = 0; m < adzLst.length(); m++) {
                                            try {
                                                JSONObject obj = adzLst.getJSONObject(m);
                                                int page_id = obj.getInt("page_id");
                                                String lang_code = obj.getString("lang_code");
                                                String image_url = obj.getString("imageurl");
                                                String nav_url = obj.getString("navurl");
                                                String action_type = obj.getString("action_type");
                                                int adz_timeout = obj.getInt("timeout");
                                                // The timeout is written once per entry, so the last
                                                // entry's value is the one that remains stored.
                                                SetTimeout(adz_timeout);
                                                // NA or an empty string marks a slot with no ad:
                                                // that slot's row is removed and it does not count
                                                // as updated.
                                                if (!image_url.equals("NA") && image_url.length() != 0) {
                                                    appDAO.UpdateAD(lang_code, page_id, nav_url, image_url, action_type);
                                                    adz_updated = true;
                                                } else {
                                                    appDAO.RemoveAD(lang_code, page_id);
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                hasError = true;
                                            }
                                        }
                                        // When at least one ad was stored, its image is fetched in
                                        // the background, and the ad hash is saved only after that
                                        // download succeeds; with no ads, the hash is saved right
                                        // away.
                                        if(adz_updated)
                                        {
                                            new GetAdz().execute();
                                        }
                                        else
                                        {
                                            SetClientAdzHash(server_adz_hash);
                                        }
                                    }
                                    // ClearContent must succeed before inserting, so rows from the
                                    // previous sync are not mixed with the new ones; on failure
                                    // only a log line is written and the chain does not move on.
                                    if (appDAO.ClearContent()) {

                                        for (int j = 0; j < ecgLst.length(); j++) {
                                            try {
                                                JSONObject obj = ecgLst.getJSONObject(j);
                                                // The array index is passed as the row key, so rows
                                                // keep the server's order starting at 0; bad entries
                                                // are skipped and set hasError.
                                                appDAO.InsertECG(j, obj.getString("audio_key"), obj.getString("category"), obj.getString("audio_name"), obj.getString("description"), obj.getString("path"), obj.getInt("audio_order"),obj.getInt("available"));

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                hasError = true;
                                            }
                                        }

                                        //---learnTopic---
                                        for (int t = 0; t < topicLst.length(); t++) {
                                            try {
                                                JSONObject obj = topicLst.getJSONObject(t);
                                                appDAO.InsertLearnTopic(t, obj.getString("topic_key"), obj.getString("topic"), obj.getInt("order_by"),obj.getInt("available"));

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                hasError = true;
                                            }
                                        }
                                        //---end learnTopic-----

                                        //------learnSubTopic--------------
                                        for (int s= 0; s< subTopicLst.length();s++)
                                        {
                                            try {
                                                JSONObject obj = subTopicLst.getJSONObject(s);
                                                appDAO.InsertLearnSubTopic(s,obj.getString("topic"),obj.getString("sub_topic_key"),obj.getString("sub_topic"),obj.getString("description"),obj.getInt("order_by"),obj.getInt("available"));
                                            }
                                            catch (JSONException e)
                                            {
                                                e.printStackTrace();
                                                hasError = true;
                                            }
                                        }
                                        //---------end subTopicLst------------

                                        //----------content-----------
                                        for (int c= 0; c< contentLst.length();c++)
                                        {
                                            try {
                                                JSONObject obj = contentLst.getJSONObject(c);
                                                appDAO.InsertContent(c,obj.getString("sub_topic_key"),obj.getString("en"));
                                            }
                                            catch (JSONException e)
                                            {
                                                e.printStackTrace();
                                                hasError = true;
                                            }
                                        }
                                        //-----------end content-------------

                                        //-----------translation-----------
                                        for (int g= 0; g< translationLst.length();g++)
                                        {
                                            try {
                                                JSONObject obj = translationLst.getJSONObject(g);
                                                appDAO.InsertTranslation(g,obj.getString("audio_key"),obj.getString("lang_code"),obj.getString("audio_name"),obj.getString("description"));
                                            }
                                            catch (JSONException e)
                                            {
                                                e.printStackTrace();
                                                hasError = true;
                                            }
                                        }
                                        //-----------end translation---------

                                        if(!hasError) {
                                            Log.e("Error",String.valueOf(GetClientHash()));
                                            // The new content hash is saved only after every list,
                                            // ad entries included, was inserted without error, so
                                            // a partial sync leaves the old hash to be sent as
                                            // client_hash next time.
                                            int server_hash = jObj.getInt("server_hash");
                                            SetClientHash(server_hash);
                                            OnSuccess();
                                        }
                                        else {
                                            Log.e("Error", "Error occured while copying data");
                                            // A failed entry in any list, including the ad list,
                                            // sends the user to maintenance even though the
                                            // entries that did parse are already in the database.
                                            LoadMaintainanceActivity();
                                        }
                                    } else {
                                        Log.e("Error", "Error occured while deleting the content");
                                    }
                                } else {
                                    Log.d(TAG, "Data sync NOT needed");
                                    OnSuccess();
                                }

                            }
                        }
                        else {
                            LoadUnautorizedActivity(1);
                        }


                    } else {
                        // Get the error message
                        String errorMsg = jObj.getString("error_msg");
                        Log.e(TAG, "Error: " + errorMsg);
                        // As in GetIAPLst, only an "authenticated" message leads to reason 3;
                        // other errors are only logged.
                        if (errorMsg.contains("authenticated")) {
                            LoadUnautorizedActivity(3);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LoadMaintainanceActivity();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, "Error: " + error.getMessage());
                    error.printStackTrace();
                    LoadMaintainanceActivity();
            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String parsed;
                try {
                    parsed = new String(response.data, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    parsed = null;
                }
                return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", email);
                params.put("hash", hash);
                params.put("tag", "GET_ALLINFO");
                params.put("version",version);
                // Both hashes come from preferences and default to 0 on a first run; they are the
                // values saved after the last complete content sync and ad download.
                params.put("client_hash",String.valueOf(GetClientHash()));
                params.put("client_adz_hash",String.valueOf(GetClientAdzHash()));

                if (skipUpdate)
                {
                    params.put("skip_update","1");
                }
                else {
                    params.put("skip_update","0");
                }
                params.put("device", getDeviceName());
                params.put("os", android.os.Build.VERSION.RELEASE);
                params.put("country",GetCountry());
                // A matched purchase sends its order id, product list, package, token and
                // signature, with the account email as payload, so the server can record the
                // purchase.
                if (purchase != null) {
                    params.put("payload", email);
                    params.put("order_id",String.valueOf(purchase.getOrderId()));
                    params.put("sku", String.valueOf(purchase.getSkus()));
                    params.put("package", String.valueOf(purchase.getPackageName()));
                    params.put("token", String.valueOf(purchase.getPurchaseToken()));
                    params.put("signature", String.valueOf(purchase.getSignature()));
                }
                else
                {
                    // Without a purchase, every purchase field is still present but empty, so the
                    // form always has the same keys.
                    params.put("payload", "");
                    params.put("order_id", "");
                    params.put("sku", "");
                    params.put("package", "");
                    params.put("token", "");
                    params.put("signature", "");
                }
                return params;
            }

        };
        // Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(8000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * Builds a long dynamic-link URL that carries the referral code and this package name, then
     * asks Firebase to shorten it.
     */
    public void GenerateReferralLink(String referralCode)
    {
        DynamicLink dynamicLink = FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(Uri.parse("http://www.referral.example/"))
                .setDynamicLinkDomain("auscultation.page.link")
                .setAndroidParameters(
                        new DynamicLink.AndroidParameters.Builder().build())
                .buildDynamicLink();
        Uri dynamicLinkUri = dynamicLink.getUri();
        String sharelink = "https://electrocardiography.page.link/?" + "link=http://www.referral.example?code=" + referralCode + "&apn=" + getPackageName() + "&st=My Refer Link" + "&sd=Reward Tokens" + "&si=http://referral.example/logo.png";
        Log.e("mainactivity", "sharelink - " + sharelink);
        // Shortening is asynchronous and tied to this activity; if the activity finishes before it
        // completes, SHARE_LINK may never be set.
        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLongLink(Uri.parse(sharelink))
                .buildShortDynamicLink()
                .addOnCompleteListener(this, new OnCompleteListener<ShortDynamicLink>() {
                    @Override
                    public void onComplete(Task<ShortDynamicLink> task) {
                        if (task.isSuccessful()) {
                            // On success the short link goes to AppConfig.SHARE_LINK; on failure
                            // the field keeps its previous value and only the exception is logged.
                            AppConfig.SHARE_LINK = task.getResult().getShortLink().toString();
                        } else {
                            Log.e("main", " error " + task.getException());
                        }
                    }
                });
    }

    /**
     * Callback will be called when there is change
     * in network connectivity
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // The network state is checked again instead of trusting isConnected, then the chain
        // restarts from LoadData.
        if (isNetworkAvailable()) {
            LoadData();
        }
    }

    // Register the ConnectivityReceiver listener
    @Override
    protected void onResume() {
        super.onResume();
        // The receiver's static listener points at this activity only while it is resumed, so
        // connectivity changes in the background do not restart the chain.
        ConnectivityReceiver.connectivityReceiverListener = this;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared on pause so the static field does not keep a paused activity as the callback
        // target.
        ConnectivityReceiver.connectivityReceiverListener = null;
    }

    /**
     * The setters from here on each write one default-preferences key with commit, which blocks
     * until the value is written, so the next screen sees it even though this activity finishes
     * right after.
     */
    private void SetAdmobFullScreenADz(Boolean value)
    {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        edit.putBoolean("ADMOB_FULL",value);
        edit.commit();
    }

    private void SetBottomBarVisibility(Boolean value)
    {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        edit.putBoolean("BOTTOM_BAR",value);
        edit.commit();
    }

    private void SetScreenshot(Boolean value)
    {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        edit.putBoolean("SCREENSHOT",value);
        edit.commit();
    }

    private void SetAdmobInterstitial(Boolean value)
    {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        edit.putBoolean("ADMOB_Interstitial",value);
        edit.commit();
    }

    private void SetAdmobBanner(Boolean value)
    {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        edit.putBoolean("ADMOB_Banner",value);
        edit.commit();
    }

    private void SetSriLankaPromo(Boolean value)
    {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        edit.putBoolean("SRI_PROMO",value);
        edit.commit();
    }

    private void SetSriLankaPromoDate(String value)
    {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        edit.putString("SRI_PROMO_DATE",value);
        edit.commit();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }

    /**
     * Joins manufacturer and model unless the model already begins with the manufacturer
     * (case-sensitive). Example: maker abc, model abc m1 gives Abc M1; maker abc, model m1 pro
     * gives Abc m1 pro.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Upper-cases the first letter after each whitespace; non-letters keep the flag set, so 1abc
     * becomes 1Abc. A null or empty input is returned unchanged.
     */
    private static String capitalize(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] arr = s.toCharArray();
        boolean capitalizeNext = true;
        StringBuilder phrase = new StringBuilder();
        for (char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase.append(Character.toUpperCase(c));
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase.append(c);
        }
        return phrase.toString();
    }

    /**
     * Picks the next screen from the stored page-1 ad for the current language: no usable image
     * URL opens the main screen, otherwise the advertisement screen gets the URLs and credentials.
     */
    public void LoadMainActivity() {
        String image_url = appDAO.GetImageUrl(AppConfig.LANGUAGE_CODE,1);
        String url = appDAO.GetNavUrl(AppConfig.LANGUAGE_CODE,1);
        Log.e("MAIN IMAGE URL",image_url);
        Log.e("MAIN NAVI URL",url);
        // NA and an empty string are the same no-ad markers that the sync loop uses when it
        // removes slots.
        if (image_url == null || image_url.equals("NA") || image_url.length() <= 0)
        {
            Intent i = new Intent(getBaseContext(), main_activity.class);
            startActivity(i);
            finish();
        }
        else {
            Intent i = new Intent(getBaseContext(), advertiesment_activity.class);
            i.putExtra("IMAGE_URL", image_url);
            i.putExtra("NAVI_URL", url);
            i.putExtra("EMAIL", email);
            i.putExtra("HASH", hash);
            startActivity(i);
            finish();
        }
    }

    /**
     * Every failure path ends here; finish removes this activity, so back does not return to the
     * loading screen.
     */
    public void LoadMaintainanceActivity() {
        Intent i = new Intent(getBaseContext(), maintainance_activity.class);
        startActivity(i);
        finish();
    }

    /**
     * The REASON_DB value tells the unauthorized screen which check failed (1, 2 or 3, set by the
     * callers above).
     */
    public void LoadUnautorizedActivity(int reason) {
        Intent i = new Intent(getBaseContext(), unauthorized_activity.class);
        i.putExtra("REASON_DB", reason);
        startActivity(i);
        finish();
    }

    /**
     * Returns null for a null bitmap, which happens when BitmapFactory could not decode the
     * downloaded stream.
     */
    public static byte[] getBytes(Bitmap bitmap)
    {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        if(bitmap!=null)
        {
            // PNG is lossless, so the quality argument is ignored, and the stored bytes keep the
            // full image.
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
            return stream.toByteArray();
        }

        return null;
    }

    /**
     * Handles both the buttons and their surrounding layouts, since all four were registered in
     * ShowAppUpdateDialog.
     */
    @Override
    public void onClick(View view) {
        if (view==layoutbtnUpdate || view == btnUpdate) {
            Uri uri = Uri.parse("market://details?id=com.obverix.ecg.electrocardiography");
            Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
            // The store page opens as a separate document with no history, and the update dialog
            // stays open here when the user comes back.
            myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                startActivity(myAppLinkToMarket);
            } catch (ActivityNotFoundException e) {
                // Used when no app handles the market scheme; it opens the same listing over
                // HTTPS.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.obverix.ecg.electrocardiography")));
            }

        }
        else if (view==layoutbtnLater ||view==btnLater) {
            // Setting the flag before GetIAPLst makes that request send skip_update=1 and take the
            // purchase path instead of showing the dialog again.
            skipUpdate = true;
            updateDialog.dismiss();
            GetIAPLst();
        }
    }

    /**
     * True only when an active network exists and reports connected; a network that is still
     * connecting counts as unavailable.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

    }

    /**
     * Shows one notification on the default channel; a non-empty link makes a tap open it in a
     * viewer, otherwise the notification has no tap action.
     */
    private void showNotification(int id, String title, String body, String url) {
        String CHANNEL_ID = getString(R.string.default_notification_channel_id);

        NotificationCompat.Builder notificationBuilder;
        if (url != null && url.length() > 0) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.setData(Uri.parse(url));
            // FLAG_ONE_SHOT lets the intent fire once, and FLAG_IMMUTABLE keeps its contents fixed
            // after creation.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.drawable.main_logo)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);
        } else {
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.drawable.main_logo)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri);
        }

        NotificationManager notificationManager =
                (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                "Channel human readable title",
                NotificationManager.IMPORTANCE_DEFAULT);
        // Creating a channel that already exists does not change the importance the user set for
        // it, so calling this for every notification is harmless.
        notificationManager.createNotificationChannel(channel);

        // The server-supplied id doubles as the notification id.
        notificationManager.notify(id, notificationBuilder.build());
    }

    private void SetTimeout(int adz_timeout)
    {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        edit.putInt("TIMEOUT",adz_timeout);
        edit.commit();
    }

    private void SetPremium(Boolean value)
    {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        edit.putBoolean("PREMIUM",value);
        edit.commit();
    }

    private void SetPurchased(Boolean value)
    {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        edit.putBoolean("PURCHASED",value);
        edit.commit();
    }

    /**
     * Read-increment-write of the retry count. Example: stored 3 becomes 4; the check before each
     * call keeps the highest stored value at 10.
     */
    private void SetAttempt()
    {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        edit.putInt("ATTEMPT",GetAttempt() + 1);
        edit.commit();
    }

    private int GetAttempt()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        return prefs.getInt("ATTEMPT",0);
    }

    private void SetCheckAcknowledged(boolean acknowledge)
    {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        edit.putBoolean("ACKNOWLEDGE",acknowledge);
        edit.commit();
    }

    /**
     * Defaults to false, so before any GET_BASICINFO has stored a value, unacknowledged purchases
     * are still matched.
     */
    private Boolean GetCheckAcknowledged()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        return prefs.getBoolean("ACKNOWLEDGE",false);
    }

    /**
     * Stored only in a static field, so the value lasts while the process lives and is set again
     * on each DownloadContent where purchased is false.
     */
    private void SetPurchaseIAP(String purchase_iap)
    {
        AppConfig.PURCHASE_IAP = purchase_iap;
    }

    private void SetDiscount(int discount)
    {
        AppConfig.DISCOUNT = discount;
    }

    /**
     * Defaults to 0 before any complete sync, which is sent as client_hash.
     */
    private int GetClientHash()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        int clientHash = prefs.getInt("CLIENT_HASH",0);
        return clientHash;
    }

    /**
     * Defaults to 0, which is also the value LoadMainAdvertiesement writes when reading the cached
     * ad fails.
     */
    private int GetClientAdzHash()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        int clientAdzHash = prefs.getInt("CLIENT_ADZ_HASH",0);
        return clientAdzHash;
    }

    /**
     * Called only after a sync with no failed entries, so the stored value always matches content
     * that was fully inserted.
     */
    private void SetClientHash(int hash_code)
    {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        edit.putInt("CLIENT_HASH",hash_code);
        edit.commit();
        Log.e("client hash set",String.valueOf(hash_code));
    }

    private void SetClientAdzHash(int hash_code)
    {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        edit.putInt("CLIENT_ADZ_HASH",hash_code);
        edit.commit();
        Log.e("client hash set",String.valueOf(hash_code));
    }

    /**
     * Returns NA when no country was ever stored under REG_COUNTRY; the result goes out as the
     * country parameter.
     */
    private String GetCountry()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        return prefs.getString("REG_COUNTRY","NA");
    }

    /**
     * The single exit for a finished sync or a response where no sync is needed.
     */
    private void OnSuccess() {
        this.LoadMainActivity();
    }

    /**
     * Downloads the page-1 ad image for the current language off the main thread and saves the ad
     * hash when it finishes; DownloadContent starts it and does not wait for it.
     */
    private class GetAdz extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Only page 1 of the current language gets an image here; other ad rows keep just their
         * URLs.
         */
        @Override
        protected Void doInBackground(Void... args) {
            Log.e("TAG","Start downloading images from server");
           String language = AppConfig.LANGUAGE_CODE;
            String imageurl;
            try{
                // Reads the URL that DownloadContent has just written; a null value throws, which
                // lands in the outer catch, and the hash is then not saved.
                imageurl = appDAO.GetImageUrl(language,1);
                if (!imageurl.equals("NA") && imageurl.length() != 0)
                {
                    URL url;
                     try {
                        url = new URL(imageurl);
                        Log.e("imageurl", imageurl);
                        // try-with-resources closes the stream whether decoding succeeds or fails.
                        try (InputStream in = url.openConnection().getInputStream()) {
                            Bitmap captureBitmap = BitmapFactory.decodeStream(in);
                            appDAO.UpdateADImage(language,1,getBytes(captureBitmap));
                        }
                     } catch (MalformedURLException e) {
                         e.printStackTrace();
                         // Each inner handler rethrows after logging, so a failed download skips
                         // SetClientAdzHash and the old ad hash is reported next time.
                         throw e;
                    } catch (IOException e) {
                        e.printStackTrace();
                        throw e;
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        throw e;
                    }
                }
                // Reached after a successful download, or directly when the slot has no image, so
                // the stored ad hash then matches the server's.
                SetClientAdzHash(server_adz_hash);
                Log.e("TAG","===>New hash updated to database ");
            }
            catch (Exception ex)
            {
                // Any failure is only logged; the task returns normally and nothing on screen
                // changes.
                Log.e("TAG","===>Exception throws. while downloding images." + ex.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

}
