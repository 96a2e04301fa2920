/*
 * Lets the user send free-text feedback. The send action first checks connectivity, offering the
 * wireless settings when offline, and then requires non-empty text. It posts the text to
 * AppConfig.URL_GET_INFO through the app-wide Volley queue, tagged "FEEDBACK" and sent with the
 * email and hash stored in RegistrationUtilDAO. A non-cancelable wait dialog covers the request.
 * The response's "success" field decides between a thank-you toast that closes the screen and an
 * error toast that keeps the text for another try.
 */
package com.obverix.ecg.electrocardiography;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obverix.ecg.electrocardiography.app.AppConfig;
import com.obverix.ecg.electrocardiography.app.AppController;
import com.obverix.ecg.electrocardiography.app.LocaleHelper;
import com.obverix.ecg.electrocardiography.database.RegistrationUtilDAO;
import com.google.android.gms.ads.AdView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class feedback_activity  extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "feedback_activity";
    /**
     * Non-cancelable wait dialog; showDialog opens it before the request and hideDialog closes it
     * on both the response and the error path.
     */
    private ProgressDialog pDialog;
    RegistrationUtilDAO regdao;
    int fromrate;
    TextView txtTitle,txtHeaderLabel;
    ImageView imgback,imgicon;
    Button btnSend,btnCancel;
    EditText etxtFeedback;
    RelativeLayout layoutbtnSend,layoutbtnCancel;
    private AdView mAdView;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context in the chosen language before any resource is loaded, so every
        // string on this screen is localized.
        super.attachBaseContext(LocaleHelper.setLocale(newBase, AppConfig.LANGUAGE_CODE));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_layout);
        // The action bar is hidden; the layout's own title and icon views are filled in just
        // below.
        getSupportActionBar().hide();

        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText(getResources().getString(R.string.feedback));
        imgicon = (ImageView) findViewById(R.id.imgicon);
        imgicon.setImageResource(R.drawable.ic_feedback);

        imgback=(ImageView)findViewById(R.id.imgback);
        imgback.setOnClickListener(this);
        pDialog = new ProgressDialog(this,R.style.WaitDialogStyle);
        pDialog.setCancelable(false);
        pDialog.setCanceledOnTouchOutside(false);
        regdao = new RegistrationUtilDAO(this);

        txtHeaderLabel = (TextView) findViewById(R.id.txtHeaderLabel);
        etxtFeedback = (EditText) findViewById(R.id.etxtFeedback);
        layoutbtnSend = (RelativeLayout) findViewById(R.id.layoutbtnSend);
        layoutbtnCancel = (RelativeLayout) findViewById(R.id.layoutbtnCancel);
        btnSend = (Button) findViewById(R.id.btnSend);
        btnCancel = (Button) findViewById(R.id.btnCancel);

        btnSend.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        layoutbtnSend.setOnClickListener(this);
        layoutbtnCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Back, cancel and the cancel button's layout all close the screen without sending.
        if (v == imgback || v == btnCancel || v == layoutbtnCancel) {
            finish();
        }else if (v == btnSend || v == layoutbtnSend) {
            // Order of checks: the offline dialog comes first, then the empty-text toast, and only
            // then the request.
            if (!isNetworkAvailable()) {
                showNoConnectionDialog(feedback_activity.this);
                return;
            }
            if(etxtFeedback.getText().length()>0){
                SendFeedback();
            }else ShowToast(getResources().getString(R.string.write_feedback),R.drawable.feedback_black);
        }
    }

    private void ShowToast(String message,int imgId){
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast_view,
                null);

        TextView text = (TextView) layout.findViewById(R.id.txtToastText);
        ImageView img = (ImageView) layout.findViewById(R.id.imgToastImage);
        img.setImageResource(imgId);

        text.setText(message);
        Toast toast = new Toast(getBaseContext());
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * True only when there is an active network and it reports connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        boolean isAvailable = false;
        if (networkInfo != null && networkInfo.isConnected()) {
            isAvailable = true;
        }
        return isAvailable;
    }

    /**
     * Positive button opens the wireless settings through ctx; the negative button and cancelling
     * only close the dialog.
     */
    public void showNoConnectionDialog(final Context ctx) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setCancelable(true);
        builder.setMessage(getResources().getString(R.string.switchondata));
        builder.setTitle(Html.fromHtml("<font color='#2b79c2'>No Internet Connection</font>"));
        builder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        ctx.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                    }
                });
        builder.setNegativeButton("cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                    }
                });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        builder.show();
    }

    //Webservice Call:
    private void SendFeedback(){
        // The wait message is set before the dialog is shown, so the dialog never appears without
        // text.
        pDialog.setMessage(getResources().getString(R.string.please_wait));
        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.URL_GET_INFO, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Response: " + response);
                hideDialog();

                try {
                    JSONObject jObj = new JSONObject(response);
                    // A missing or non-boolean "success" field, or a body that is not JSON, throws
                    // JSONException and is reported with the same error toast as an explicit
                    // failure.
                    boolean success = jObj.getBoolean("success");

                    if (success) {
                        ShowToast(getResources().getString(R.string.thanks_feedback), R.drawable.feedback_black);
                        // The screen closes only on success, so a failed send leaves the typed
                        // text in place for a retry.
                        finish();
                    } else {
                        ShowToast(getResources().getString(R.string.error_occured), R.drawable.error_black);
                    }
                } catch (JSONException e) {
                    ShowToast(getResources().getString(R.string.error_occured), R.drawable.error_black);
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Transport errors close the wait dialog and show the generic error toast.
                Log.e(TAG, String.valueOf(error.getMessage()));
                hideDialog();
                ShowToast(getResources().getString(R.string.error_occured), R.drawable.error_black);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Volley asks for these fields when it builds the POST body; the email and hash
                // identify the sender, and "tag" names the action for the endpoint.
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", regdao.GetEmail());
                params.put("hash", regdao.GetHash());
                params.put("tag", "FEEDBACK");
                params.put("feedback",etxtFeedback.getText().toString());
                return params;
            }

        };
        // Each attempt waits 8000 ms. Volley's default retry count (1) and backoff multiplier (1)
        // allow one retry with the timeout doubled to 16000 ms.
        strReq.setRetryPolicy(new DefaultRetryPolicy(8000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Queued on the shared application queue under the tag "send feedback".
        AppController.getInstance().addToRequestQueue(strReq, "send feedback");
    }
    /**
     * The isShowing check keeps a second call from showing the dialog again.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    /**
     * The isShowing check makes closing safe to call from either callback.
     */
    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Reads the PREMIUM flag from the default shared preferences; false when never stored.
     */
    private Boolean GetPremium() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Boolean premium = prefs.getBoolean("PREMIUM",false);
        return premium;
    }

    /**
     * Reads the PURCHASED flag the same way, also false by default.
     */
    private Boolean GetPurchased() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Boolean purchased = prefs.getBoolean("PURCHASED",false);
        return purchased;
    }
}
