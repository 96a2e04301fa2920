/*
 * Form screen that sends the registered user's name, contact email, profession, chosen language
 * and optional extra info to the server under the tag TRANSLATION. Name, email and profession are
 * prefilled from the local registration store, and the language comes from a flag spinner. Submit
 * stays disabled and grey until the accept checkbox is ticked. A click validates the fields into
 * the p_ fields that getParams later reads, then posts the request behind a wait dialog, or shows
 * a no-internet dialog when offline. Success toasts trans_message and closes the screen; a failure
 * toasts a generic error and keeps the form.
 */
package com.obverix.ecg.electrocardiography;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obverix.ecg.electrocardiography.adapters.CustomLanguageAdapter;
import com.obverix.ecg.electrocardiography.app.AppConfig;
import com.obverix.ecg.electrocardiography.app.AppController;
import com.obverix.ecg.electrocardiography.app.LocaleHelper;
import com.obverix.ecg.electrocardiography.database.RegistrationUtilDAO;
import com.obverix.ecg.electrocardiography.objects.Language;
import com.obverix.ecg.electrocardiography.objects.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class translation_activity extends AppCompatActivity implements View.OnClickListener , CompoundButton.OnCheckedChangeListener {

    private static final String TAG = translation_activity.class.getSimpleName();
    private ProgressDialog pDialog;
    private Button btnSubmit;
    Dialog noConnection;
    private CheckBox chkAccept;
    private RelativeLayout layoutbtnSubmit;
    EditText name, email, profession,otherinfo;
    /**
     * Supplies both the prefilled user details and the stored email and hash sent with the
     * request.
     */
    RegistrationUtilDAO regdao;
    /**
     * Filled by onClick from the validated form and by the spinner listener; getParams reads them
     * when Volley builds the body, after the request is queued.
     */
    String p_name, p_email, p_profession, p_otherinfo,p_language;

    private Spinner spin_language;
    private CustomLanguageAdapter spinnerLanguageAdapter;
    private Language language;
    /**
     * Passed to the adapter while still empty and filled in onCreate, with notifyDataSetChanged
     * called afterwards.
     */
    private List<Language> languages = new ArrayList<Language>();

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.setLocale(newBase, AppConfig.LANGUAGE_CODE));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.translation_layout);
        this.getSupportActionBar().hide();
        regdao = new RegistrationUtilDAO(getApplicationContext());
        // Non-cancelable, so the user cannot dismiss the wait dialog while the request runs; only
        // hideDialog closes it.
        pDialog = new ProgressDialog(this,R.style.WaitDialogStyle);
        pDialog.setCancelable(false);
        pDialog.setCanceledOnTouchOutside(false);

        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);
        layoutbtnSubmit = (RelativeLayout) findViewById(R.id.layoutbtnSubmit);
        layoutbtnSubmit.setOnClickListener(this);

        chkAccept = (CheckBox) findViewById(R.id.chkAccept);
        chkAccept.setOnCheckedChangeListener(this);
        name = (EditText)findViewById(R.id.etxtname);
        email = (EditText)findViewById(R.id.etxtmail);
        profession = (EditText)findViewById(R.id.etxtprofession);
        otherinfo = (EditText)findViewById(R.id.etxtinfo);

        spin_language = (Spinner) findViewById(R.id.spin_language);
        spinnerLanguageAdapter = new CustomLanguageAdapter(this, languages);
        spin_language.setAdapter(spinnerLanguageAdapter);

        // Pairs display names and flag names by index, so languages_flag_array needs at least as
        // many entries, in the same order. Each flag name is resolved to a drawable id at runtime,
        // and getIdentifier returns 0 when no drawable has that name.
        for (int i = 0; i < getResources().getStringArray(R.array.languages_array).length; i++) {
            language = new Language();
            language.setFlag(getResources().getIdentifier(getResources().getStringArray(R.array.languages_flag_array)[i], "drawable", getPackageName()));
            language.setName(getResources().getStringArray(R.array.languages_array)[i]);
            languages.add(language);
        }
        spinnerLanguageAdapter.notifyDataSetChanged();
        spin_language.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reads en_languages_array, not the displayed array, at the same position, so the
                // two arrays must line up index by index. A Spinner also reports its initial
                // selection, so p_language normally holds the first entry without any touch.
                p_language = getResources().getStringArray(R.array.en_languages_array)[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The stored registration must exist: the returned User is used directly, and first and
        // last names are joined with one space.
        User user = regdao.GetUser();
        name.setText(user.GetFirstName()+" "+user.GetLastName());
        email.setText(user.GetEmail());
        profession.setText(user.GetProfession());

        // Submit begins disabled and grey; only ticking chkAccept enables it.
        layoutbtnSubmit.setEnabled(false);
        btnSubmit.setBackgroundColor(ContextCompat.getColor(this, android.R.color.darker_gray));
        btnSubmit.setEnabled(false);
    }

    @Override
    public void onClick(View view) {
        // Every check runs before deciding, so all empty fields show their error together. Focus
        // ends on the last failing field, because each failure requests focus in turn.
        if (view == btnSubmit || view == layoutbtnSubmit){
            boolean cancel = false;
            if (name.getText().toString().length() == 0) {
                cancel = true;
                name.requestFocus();
                name.setError(getResources().getString(R.string.reg_empty));
            } else {
                p_name = name.getText().toString();
            }

            if (email.getText().toString().length() == 0) {
                cancel = true;
                email.requestFocus();
                email.setError(getResources().getString(R.string.reg_empty));
            }else {
                p_email = email.getText().toString();
            }

            if (profession.getText().toString().length() == 0) {
                cancel = true;
                profession.requestFocus();
                profession.setError(getResources().getString(R.string.reg_empty));
            }else {
                p_profession = profession.getText().toString();
            }

            // Other info is optional; an empty entry is sent as "NA".
            if (otherinfo.getText().toString().length() == 0) {
                p_otherinfo = "NA";
            }else {
                p_otherinfo = otherinfo.getText().toString();
            }

            // p_language is set only by the spinner listener, so this catches a selection never
            // reported or an empty mapped name.
            if (p_language == null || p_language.isEmpty()) {
                cancel = true;
                spin_language.requestFocus();
                // Relies on a selected row whose root view is a LinearLayout containing
                // textLanguage, as the adapter's rows provide.
                TextView errorText = (TextView) ((LinearLayout) spin_language.getSelectedView()).findViewById(R.id.textLanguage);
                errorText.setError(getResources().getString(R.string.language_title));
            }

            // Any validation failure stops here; the network check happens only for a complete
            // form.
            if (!cancel) {
                if (isNetworkAvailable()) {
                    SendTranslationOffer();
                }else{
                    showNoConnectionDialog();
                }
            }
        }
    }

    /**
     * Posts the form to URL_GET_INFO. The wait dialog shown first is closed in both the success
     * and the error callback.
     */
    private void SendTranslationOffer(){
        pDialog.setMessage(getResources().getString(R.string.please_wait));
        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.URL_GET_INFO, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Response: " + response);
                // Hidden before parsing, so every outcome below leaves the dialog closed.
                hideDialog();
                try {

                    JSONObject jObj = new JSONObject(response);
                    boolean success = jObj.getBoolean("success");

                    if (success) {
                        ShowToast(getResources().getString(R.string.trans_message), R.drawable.feedback_black);
                        // Only a true success flag closes the form; otherwise the entered values
                        // stay for another try.
                        finish();
                    }else {
                        ShowToast(getResources().getString(R.string.error_occured), R.drawable.error_black);
                    }
                }catch (JSONException e) {
                    // JSON error
                    ShowToast(getResources().getString(R.string.error_occured), R.drawable.error_black);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // String.valueOf turns a null error message into the text "null" for the log.
                Log.e(TAG, String.valueOf(error.getMessage()));
                // A network failure hides the wait dialog and shows the generic error toast.
                hideDialog();
                ShowToast(getResources().getString(R.string.error_occured), R.drawable.error_black);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The stored registration email and hash identify the sender, while the email
                // typed in the form goes under "contact".
                params.put("email", regdao.GetEmail());
                params.put("hash", regdao.GetHash());
                params.put("tag", "TRANSLATION");
                params.put("name", p_name);
                params.put("contact", p_email);
                params.put("language", p_language);
                params.put("profession", p_profession);
                params.put("otherinfo", p_otherinfo);
                return params;
            }

        };
        // Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(8000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // 8000 ms per attempt, with Volley's default retry count and backoff.
        AppController.getInstance().addToRequestQueue(strReq, "translation");
    }

    /**
     * The isShowing checks make showDialog and hideDialog safe to call repeatedly.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    private void ShowToast(String message, int image){
        // Inflates a custom layout with an icon and text and shows it as a short toast; the image
        // argument is a drawable resource id.
        View view = getLayoutInflater().inflate(R.layout.custom_toast_view,null);
        Toast toast = new Toast(getBaseContext());
        TextView etx = (TextView)view.findViewById(R.id.txtToastText);
        ImageView imageView = (ImageView) view.findViewById(R.id.imgToastImage);
        imageView.setImageResource(image);
        etx.setText(message);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * A new non-cancelable dialog is built on each offline submit. Cancel here only closes the
     * dialog, and the form stays open; OK opens wireless settings.
     */
    public void showNoConnectionDialog() {
        noConnection = new Dialog(this,R.style.FullHeightDialog);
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
            }
        });

        layoutbtnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowDataIntent();
            }
        });

        noConnection.show();
    }

    public void ShowDataIntent() {
        Intent dataIntent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        startActivity(dataIntent);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only chkAccept registers this listener, and ticking it switches both the button and its
        // layout together, including the button colour.
        switch (buttonView.getId()) {
            case R.id.chkAccept:
                if(isChecked){
                    layoutbtnSubmit.setEnabled(true);
                    btnSubmit.setBackgroundColor(ContextCompat.getColor(this, R.color.green_element));
                    btnSubmit.setEnabled(true);
                }else{
                    layoutbtnSubmit.setEnabled(false);
                    btnSubmit.setBackgroundColor(ContextCompat.getColor(this, android.R.color.darker_gray));
                    btnSubmit.setEnabled(false);
                }
                break;
        }
    }
}
