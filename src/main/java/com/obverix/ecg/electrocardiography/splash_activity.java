/*
 * Launch screen: it sets the app language from saved preferences, counts the launch in shared
 * preferences and then hands off to the login screen, finishing itself so Back does not return
 * here. It also holds a server availability check, gated by a connectivity test that otherwise
 * shows a full-screen no-internet dialog. That check posts a request through the app's Volley
 * queue and routes to login or to the maintenance screen depending on the reply's success flag.
 * While resumed, the activity is ConnectivityReceiver's static listener, so network changes can
 * dismiss or reopen that dialog.
 */
package com.obverix.ecg.electrocardiography;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obverix.ecg.electrocardiography.app.AppConfig;
import com.obverix.ecg.electrocardiography.app.AppController;
import com.obverix.ecg.electrocardiography.app.LocaleHelper;
import com.obverix.ecg.electrocardiography.receivers.ConnectivityReceiver;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class splash_activity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener {

    private static final String TAG = splash_activity.class.getSimpleName();
    /**
     * Scratch copies of the two launch counters; LogAppAccess reloads them from preferences before
     * incrementing, so preferences stay the source of truth.
     */
    private int nooflogs,ratelogins;
    /**
     * Replaced on every showNoConnectionDialog call; onNetworkConnectionChanged dismisses only the
     * dialog this last refers to.
     */
    Dialog noConnection;
    Thread background;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Android calls this before onCreate, so the locale applied here is whatever
        // AppConfig.LANGUAGE_CODE held at that moment.
        super.attachBaseContext(LocaleHelper.setLocale(newBase, AppConfig.LANGUAGE_CODE));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Stores the saved language code in the static field that the activities'
        // attachBaseContext methods read, so screens started from here use it.
        AppConfig.LANGUAGE_CODE = GetDefaultLanguage();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_layout);
        this.getSupportActionBar().hide();
        // Goes straight to login: LogAppAccess runs first, then this activity finishes.
        LoadLoginActivity();
    }

    /**
     * Contacts the server only when a network is up; otherwise the blocking no-internet dialog is
     * shown instead.
     */
    private void LoadData(){
        if (isNetworkAvailable()) {
            CheckServerAvailable();
        } else {
            showNoConnectionDialog();
        }
    }

    /**
     * True only when an active network exists and reports connected; with no active network
     * getActiveNetworkInfo returns null and the result is false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Builds a fresh dialog on each call. It cannot be dismissed with Back or an outside tap, so
     * the user must choose Cancel, which closes the dialog and this activity, or OK, which opens
     * wireless settings and leaves the dialog up. Each button and its surrounding layout get the
     * same handler, so the whole area responds.
     */
    public void showNoConnectionDialog() {
        noConnection = new Dialog(this, R.style.FullHeightDialog);
        noConnection.requestWindowFeature(Window.FEATURE_NO_TITLE);
        noConnection.setCancelable(false);
        noConnection.setCanceledOnTouchOutside(false);
        noConnection.setContentView(R.layout.dialog_no_internet);
        Button btnCancel = (Button) noConnection.findViewById(R.id.btnCancel);
        Button btnOK = (Button) noConnection.findViewById(R.id.btnOK);
        RelativeLayout layoutbtnCancel = (RelativeLayout) noConnection.findViewById(R.id.layoutbtnCancel);
        RelativeLayout layoutbtnOK = (RelativeLayout) noConnection.findViewById(R.id.layoutbtnOK);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noConnection.dismiss();
                finish();
            }
        });

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowDataIntent();
            }
        });

        layoutbtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noConnection.dismiss();
                finish();
            }
        });

        layoutbtnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowDataIntent();
            }
        });

        // A dialog needs a live activity window, so showing is skipped while the activity is
        // finishing.
        if (!isFinishing())
            noConnection.show();
    }

    public void ShowDataIntent() {
        Intent dataIntent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        startActivity(dataIntent);
    }

    /**
     * Posts tag=SERVER_UP. A JSON reply with success true leads to login, and success false or any
     * reply that fails to parse leads to the maintenance screen.
     */
    private void CheckServerAvailable(){
        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.URL_SERVICE_AVAILABLE, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Response: " + response);
                try {

                    JSONObject jObj = new JSONObject(response);
                    // getBoolean throws JSONException when the key is absent or not boolean-like,
                    // which also ends in the maintenance branch.
                    boolean success = jObj.getBoolean("success");
                    if (success) {
                        //load LoginActivity
                        LoadLoginActivity();
                    }else {
                        //load Unavailable Activity
                        LoadMaintainanceActivity();
                    }
                }catch (JSONException e) {
                    // JSON error
                   LoadMaintainanceActivity();
                }catch (Exception e) {
                    LoadMaintainanceActivity();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Transport errors and timeouts cause no navigation; the splash stays on screen.
                error.printStackTrace();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("tag", "SERVER_UP");
                return params;
            }

        };
        // Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(8000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The 8000 ms timeout set just above applies to each attempt, with Volley's default retry
        // count and backoff multiplier.
        AppController.getInstance().addToRequestQueue(strReq, "CheckServiceAvailable");
    }

    /**
     * Finishing right after the start keeps the splash out of the back stack.
     */
    public void LoadMaintainanceActivity() {
        Intent i = new Intent(getBaseContext(),maintainance_activity.class);
        startActivity(i);
        finish();
    }

    public void LoadLoginActivity() {
        LogAppAccess();
        Intent i = new Intent(getBaseContext(),login_activity.class);
        startActivity(i);
        finish();
    }

    private String GetDefaultLanguage(){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Falls back to "en" when no language has been saved yet.
        return preferences.getString("LANG_CODE", "en");
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Re-queries the live network state rather than using the isConnected argument: online
        // dismisses the last dialog, offline builds and shows another.
        if (isNetworkAvailable()){
            if (noConnection != null){
                noConnection.dismiss();
            }
        }else{
            showNoConnectionDialog();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The receiver keeps its listener in a static field, so only the resumed screen gets
        // callbacks; onPause sets it back to null so the field stops referring to this activity.
        ConnectivityReceiver.connectivityReceiverListener = this;
    }

    @Override
    protected void onPause() {
        super.onPause();

        ConnectivityReceiver.connectivityReceiverListener = null;
    }

    /**
     * Reads both counters with default 0, adds one to each and writes them back with commit, which
     * saves synchronously; on the first launch both become 1.
     */
    private void LogAppAccess(){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor preEdit = preferences.edit();
        nooflogs = preferences.getInt("NO_OF_LOGS", 0);
        ratelogins = preferences.getInt("RATE_LOGINS", 0);
        nooflogs++;
        ratelogins++;
        preEdit.putInt("NO_OF_LOGS",nooflogs);
        preEdit.putInt("RATE_LOGINS",ratelogins);
        preEdit.commit();
    }
}
