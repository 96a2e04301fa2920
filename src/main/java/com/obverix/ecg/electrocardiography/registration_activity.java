/*
 * Collects registration details for a user who arrives from Google sign-in, checks them and posts
 * them to the registration endpoint with Volley. onCreate fills the name and email from the
 * GoogleSignInAccount extra and fills the country and profession spinners from paired string
 * arrays. It also starts two background jobs: fetching the FCM token into firebase_token and
 * requesting the advertisement list. The spinner listeners and onClick store the chosen values in
 * the p_ fields, which DoRegister's getParams reads when Volley builds the request body. A success
 * reply saves the values to default shared preferences and the local database, then opens
 * secured_activity. The advertisement reply rewrites the stored ad entries and may start GetAdz to
 * download one image.
 */
package com.obverix.ecg.electrocardiography;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obverix.ecg.electrocardiography.adapters.CustomCountryAdapter;
import com.obverix.ecg.electrocardiography.adapters.CustomProfessionAdapter;
import com.obverix.ecg.electrocardiography.app.AppConfig;
import com.obverix.ecg.electrocardiography.app.AppController;
import com.obverix.ecg.electrocardiography.app.LocaleHelper;
import com.obverix.ecg.electrocardiography.database.AppUtilDAO;
import com.obverix.ecg.electrocardiography.database.RegistrationUtilDAO;
import com.obverix.ecg.electrocardiography.objects.Country;
import com.obverix.ecg.electrocardiography.objects.Profession;
import com.obverix.ecg.electrocardiography.objects.User;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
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
 * The activity is its own click listener, so the register button and the layout around it both go
 * through onClick.
 */
public class registration_activity extends AppCompatActivity implements android.view.View.OnClickListener {
    /**
     * Shared by the advertisement reply handler, which rewrites ad rows, and by GetAdz, which
     * reads an image URL and stores the downloaded bytes.
     */
    AppUtilDAO appDAO;
    private static final String TAG = registration_activity.class.getSimpleName();
    public static final String GOOGLE_ACCOUNT = "google_account";
    RelativeLayout layoutbtnRegister;
    private Button btnRegister;
    Dialog noConnection;
    private ProgressDialog pDialog;
    RegistrationUtilDAO regdao;
    /**
     * The p_ values are filled by onClick and the spinner listeners and read later by getParams,
     * so they must be set before DoRegister queues its request.
     */
    String p_firstname;
    String p_lastname;
    String p_email;
    String p_mobile;
    String p_gender;
    String p_country;
    String p_profession;
    /**
     * Stays null until the asynchronous token task succeeds; getParams sends an empty string in
     * that case.
     */
    String firebase_token;
    RadioButton rbmale, rbfemale;
    RadioGroup rbggender;
    EditText firstname, lastname, email, mobile;
    private Spinner spin_country, spin_profession;
    /**
     * These lists are handed to the adapters, so adding entries and then calling
     * notifyDataSetChanged is what fills the spinners.
     */
    private List<Country> countries = new ArrayList<>();
    private List<Profession> professions = new ArrayList<>();
    private CustomCountryAdapter spinnercountryAdapter;
    private CustomProfessionAdapter spinnerProfessionAdapter;
    /**
     * Scratch objects reused by the two filling loops in onCreate; a new instance is created on
     * each pass.
     */
    private Country c;
    private Profession p;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with AppConfig.LANGUAGE_CODE, so the displayed string arrays and
        // messages resolve in that language.
        super.attachBaseContext(LocaleHelper.setLocale(newBase, AppConfig.LANGUAGE_CODE));

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registration_layout);
        getSupportActionBar().hide();

        appDAO = new AppUtilDAO(this);
        // Both network jobs start before the views are bound; their callbacks arrive later on the
        // main thread, and the ad reply only touches appDAO, which is set on the line above.
        GetAdvertisement();
        GetFirebaseId();

        // The wait dialog cannot be cancelled by the user; only hideDialog, called from both
        // registration callbacks, closes it.
        pDialog = new ProgressDialog(this, R.style.WaitDialogStyle);
        pDialog.setCancelable(false);
        pDialog.setCanceledOnTouchOutside(false);

        regdao = new RegistrationUtilDAO(this);
        layoutbtnRegister = findViewById(R.id.layoutbtnRegister);
        btnRegister = (Button) findViewById(R.id.btnRegister);
        layoutbtnRegister.setOnClickListener(this);
        btnRegister.setOnClickListener(this);

        firstname = (EditText) findViewById(R.id.etxtfisrtname);
        lastname = (EditText) findViewById(R.id.etxtlastname);
        email = (EditText) findViewById(R.id.etxtmail);
        mobile = (EditText) findViewById(R.id.etxtmobile);

        rbggender = (RadioGroup) findViewById(R.id.rbggender);
        rbmale = (RadioButton) findViewById(R.id.rbmale);
        rbfemale = (RadioButton) findViewById(R.id.rbfemale);

        // The email comes from the Google account and cannot be edited, but onClick still rejects
        // it if it is empty.
        email.setEnabled(false);
        spin_country = (Spinner) findViewById(R.id.spin_country);
        spinnercountryAdapter = new CustomCountryAdapter(this, countries);
        spin_country.setAdapter(spinnercountryAdapter);

        // Pairs index i of countries_array with the drawable name at the same index of
        // countries_flag_array, which getIdentifier turns into a resource id. The flag array needs
        // at least as many entries as the country array, or the lookup goes past its end.
        for (int i = 0; i < getResources().getStringArray(R.array.countries_array).length; i++) {
            c = new Country();
            c.setFlag(getResources().getIdentifier(getResources().getStringArray(R.array.countries_flag_array)[i], "drawable", getPackageName()));
            c.setName(getResources().getStringArray(R.array.countries_array)[i]);
            countries.add(c);
        }
        spinnercountryAdapter.notifyDataSetChanged();
        spin_country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The spinner shows localized names, but the value kept is the English name at the
                // same position, so both arrays must stay in the same order. Position 3 sends
                // en_countries_array[3]. The spinner also reports its initial selection, so
                // p_country normally holds the first entry even if the user never touches it.
                p_country = getResources().getStringArray(R.array.en_countries_array)[i];
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spin_profession = (Spinner) findViewById(R.id.spin_profession);
        spinnerProfessionAdapter = new CustomProfessionAdapter(this, professions);
        spin_profession.setAdapter(spinnerProfessionAdapter);
        // Profession entries are built the same way from professions_array, and each icon is
        // looked up as a drawable resource.
        for (int i = 0; i < getResources().getStringArray(R.array.professions_array).length; i++) {
            p = new Profession();
            p.setFlag(getResources().getIdentifier("", "drawable", getPackageName()));
            p.setName(getResources().getStringArray(R.array.professions_array)[i]);
            professions.add(p);
        }
        spinnerProfessionAdapter.notifyDataSetChanged();
        spin_profession.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // As with countries, the English name at the chosen position is what gets sent and
                // stored.
                p_profession = getResources().getStringArray(R.array.en_professions_array)[i];
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        // The launching intent must carry the GOOGLE_ACCOUNT extra; its given name, family name
        // and email prefill the three fields.
        Intent i = getIntent();
        GoogleSignInAccount acct = i.getParcelableExtra(registration_activity.GOOGLE_ACCOUNT);
        firstname.setText(acct.getGivenName());
        lastname.setText(acct.getFamilyName());
        email.setText(acct.getEmail());

    }

    /**
     * Finishes this activity after starting main_activity, so Back does not return to the form.
     */
    public void LoadMainActivity() {
        Intent i = new Intent(getBaseContext(), main_activity.class);
        startActivity(i);
        finish();
    }

    @Override
    public void onClick(View view) {
        // Every check runs, rather than stopping at the first failure, so each bad field shows its
        // own error. Because each failure calls requestFocus, focus ends on the last failing field
        // in the order first name, last name, email, country, profession, mobile.
        if (view == btnRegister || view == layoutbtnRegister) {
            Boolean hasError = false;
            if (firstname.getText().toString().length() == 0) {
                firstname.requestFocus();
                firstname.setError(getResources().getString(R.string.reg_empty));
                hasError = true;
            } else {
                p_firstname = firstname.getText().toString();
            }
            if (lastname.getText().toString().length() == 0) {
                lastname.requestFocus();
                lastname.setError(getResources().getString(R.string.reg_empty));
                hasError = true;
            } else {

                p_lastname = lastname.getText().toString();
            }
            if (email.getText().toString().length() == 0) {
                email.requestFocus();
                email.setError(getResources().getString(R.string.reg_empty));
                hasError = true;
            } else {

                p_email = email.getText().toString();
            }
            // Gender falls back to Male whenever Female is not checked, including when neither
            // button is checked.
            if (rbfemale.isChecked()) {
                p_gender = "Female";
            } else {
                p_gender = "Male";
            }

            // The error is set on the TextView inside the spinner's selected row. That row must be
            // a LinearLayout containing textCountry; the profession check below looks up the same
            // id in its own row.
            if (p_country == null || p_country.isEmpty()) {
                spin_country.requestFocus();
                LinearLayout selectedTextView = (LinearLayout) spin_country.getSelectedView();
                TextView textViewName = selectedTextView.findViewById(R.id.textCountry);
                textViewName.setError(getResources().getString(R.string.country_title));
                hasError = true;
            }
            if (p_profession == null || p_profession.isEmpty()) {
                spin_profession.requestFocus();
                LinearLayout selectedTextView = (LinearLayout) spin_profession.getSelectedView();
                TextView textViewName = selectedTextView.findViewById(R.id.textCountry);
                textViewName.setError(getResources().getString(R.string.profession_title));
                hasError = true;
            }

            // Mobile is optional. Empty input passes and becomes NA, while 1 to 9 characters fail.
            // For example, "12345" is rejected, "" becomes NA and a 10-character entry is
            // accepted. Length counts characters, not digits.
            if (mobile.getText().toString().length() != 0 && mobile.getText().toString().length() < 10) {
                mobile.requestFocus();
                mobile.setError(getResources().getString(R.string.reg_invalid_mobile));

                hasError = true;
            } else {
                if (mobile.getText().toString().length() != 0) {
                    p_mobile = mobile.getText().toString();
                } else {
                    p_mobile = "NA";
                }
            }

            // The request is sent only when no check failed and a connected network exists;
            // otherwise the no-connection dialog is shown.
            if (!hasError) {
                if (isNetworkAvailable()) {
                    DoRegister();
                } else {
                    showNoConnectionDialog();
                }
            }

        }

    }


    /**
     * Requests the FCM token asynchronously. A failure is only logged and leaves firebase_token
     * null, and the result may arrive after the user has already pressed register.
     */
    private void GetFirebaseId() {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                            return;
                        }

                        // Get new FCM registration token
                        firebase_token = task.getResult();

                        Log.d(TAG, firebase_token);
                    }
                });
    }


    /**
     * Shows the wait dialog, then builds a POST request whose body comes from getParams and queues
     * it under the tag registration. The reply is handled in onResponse and failures in
     * onErrorResponse.
     */
    private void DoRegister() {
        pDialog.setMessage(getResources().getString(R.string.please_wait));
        showDialog();
        StringRequest strReq = new StringRequest(Request.Method.POST, AppConfig.URL_REGISTRATION, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Response: " + response);

                hideDialog();

                try {
                    JSONObject jObj = new JSONObject(response);
                    // The reply must be JSON with a boolean success key. A missing key or
                    // unparsable text throws JSONException, whose message is shown as a toast.
                    boolean success = jObj.getBoolean("success");

                    // Check for success flag in json
                    if (success) {
                        // A successful reply must also carry hash; it is stored with the local
                        // user and passed on to secured_activity.
                        String hash = jObj.getString("hash");
                        // commit writes the preferences synchronously, so they are saved before
                        // the next activity starts.
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor edit = prefs.edit();
                        edit.putString("name_preference", p_firstname);
                        edit.putString("profession_preference", p_profession);
                        edit.putString("gender_preference", p_gender);
                        edit.putString("REG_COUNTRY", p_country);
                        edit.commit();


                        ShowToast(getResources().getString(R.string.registered_successfully), R.drawable.profile_black);
                        // The NA placeholder that was sent to the server becomes an empty string
                        // before the user is stored locally.
                        if (p_mobile == "NA") {
                            p_mobile = "";
                        }
                        User user = new User(p_firstname, p_lastname, p_gender, p_country, p_profession, p_email, p_mobile, hash);
                        regdao.Register(user);
                        // Hands the email and hash to secured_activity with CONNECT set to true,
                        // then finishes so the form is not kept on the back stack.
                        Intent i = new Intent(getApplicationContext(), secured_activity.class);
                        i.putExtra("EMAIL", p_email);
                        i.putExtra("HASH", hash);
                        i.putExtra("CONNECT", true);
                        startActivity(i);
                        finish();

                    } else {
                        // The server's info text explains why registration was refused.
                        ShowToast(jObj.getString("info"), R.drawable.error_black);

                    }
                } catch (JSONException e) {
                    ShowToast(e.getMessage(), R.drawable.error_black);

                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or timeout error the dialog is closed and the generic error toast
                // is shown.
                hideDialog();
                ShowToast(getResources().getString(R.string.error_occured), R.drawable.error_black);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Built when Volley creates the body, so the map holds the p_ values as they were
                // when the request was queued.
                Map<String, String> params = new HashMap<String, String>();
                // The tag names the operation, because the advertisement request posts to the same
                // URL with a different tag.
                params.put("tag", "REGISTER");
                params.put("device", getDeviceName());
                params.put("version", Build.VERSION.RELEASE);
                params.put("firstname", p_firstname);
                params.put("lastname", p_lastname);
                params.put("email", p_email);
                params.put("mobile", p_mobile);
                params.put("country", p_country);
                params.put("gender", p_gender);
                params.put("profession", p_profession);
                params.put("referrer", AppConfig.REFERRER);
                // The token is fetched asynchronously in onCreate. It is sent empty if that fetch
                // has not finished or has failed.
                params.put("firebase_token", firebase_token == null ? "" : firebase_token);

                return params;
            }

        };
        // Each attempt times out after 8000 ms, with Volley's default retry count and backoff
        // multiplier.
        strReq.setRetryPolicy(new DefaultRetryPolicy(8000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "registration");
    }

    /**
     * The isShowing guards make repeated show or hide calls harmless.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Avoids repeating the maker's name: manufacturer abc with model "abc Pro" gives "Abc Pro",
     * while model "Z9" gives "Abc Z9". startsWith is case-sensitive, so model "ABC Pro" would give
     * "Abc ABC Pro".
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


    // Upper-cases the first letter of every whitespace-separated word
    private static String capitalize(String s) {
        // Null or empty input is returned unchanged.
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] chars = s.toCharArray();
        StringBuilder builder = new StringBuilder();
        // The flag is cleared only by a letter, so leading digits do not use it up. For example,
        // "9tab s" becomes "9Tab S". Letters after the first one in a word are left in their
        // original case.
        boolean capitalizeNext = true;
        for (char ch : chars) {
            if (capitalizeNext && Character.isLetter(ch)) {
                builder.append(Character.toUpperCase(ch));
                capitalizeNext = false;
            } else {
                if (Character.isWhitespace(ch)) {
                    capitalizeNext = true;
                }
                builder.append(ch);
            }
        }
        return builder.toString();
    }


    /**
     * A network counts as available only when an active network exists and reports itself
     * connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Each call builds a new dialog that cannot be cancelled. Cancel, on the button or its
     * surrounding layout, dismisses it. OK opens the wireless settings and leaves the dialog
     * showing.
     */
    public void showNoConnectionDialog() {
        noConnection = new Dialog(this, R.style.FullHeightDialog);
        noConnection.requestWindowFeature(Window.FEATURE_NO_TITLE);
        noConnection.setCancelable(false);
        noConnection.setCanceledOnTouchOutside(false);
        noConnection.setContentView(R.layout.dialog_no_internet);
        Button btnCancel = (Button) noConnection.findViewById(R.id.btnCancel);
        Button btnOK = (Button) noConnection.findViewById(R.id.btnOK);
        RelativeLayout layoutbtnCancel = noConnection.findViewById(R.id.layoutbtnCancel);
        RelativeLayout layoutbtnOK = noConnection.findViewById(R.id.layoutbtnOK);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noConnection.dismiss();
            }
        });
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowDataIntent();
            }
        });

        layoutbtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noConnection.dismiss();
            }
        });
        layoutbtnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowDataIntent();
            }
        });

        noConnection.show();
    }

    /**
     * Opens the system wireless settings screen so the user can turn on a connection.
     */
    public void ShowDataIntent() {
        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        startActivity(intent);
    }

    /**
     * Inflates a custom toast view that shows the given icon resource beside the message, for the
     * short duration.
     */
    private void ShowToast(String message, int resource_id) {
        LayoutInflater li = getLayoutInflater();
        View view = li.inflate(R.layout.custom_toast_view, null, false);
        Toast toast = new Toast(getBaseContext());
        TextView text = view.findViewById(R.id.txtToastText);
        ImageView img = view.findViewById(R.id.imgToastImage);
        img.setImageResource(resource_id);
        text.setText(message);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }


    /**
     * Posts the GET_ADVERTISEMENTS tag to the registration URL. A failed request is ignored
     * without any message; only an unparsable reply shows a toast.
     */
    private void GetAdvertisement() {
        StringRequest strReq = new StringRequest(Request.Method.POST, AppConfig.URL_REGISTRATION, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Response: " + response);

                try {
                    int page_id;
                    String langdefault;
                    String imgurl;
                    String navurl;
                    String action_type;
                    boolean hasimgurl = false;
                    JSONObject jObj = new JSONObject(response);
                    boolean success = jObj.getBoolean("success");

                    // Check for success flag in json
                    if (success) {

                        // Once the reply parses with success, every stored ad is removed before
                        // the list is applied, so entries absent from the reply do not survive.
                        JSONArray adzlst = jObj.getJSONArray("adzLst");

                        appDAO.RemoveAllADz();

                        for (int i = 0; i < adzlst.length(); i++) {
                            // Each entry has its own try block, so a malformed entry is skipped
                            // and the remaining entries are still processed.
                            try {
                                JSONObject items = adzlst.getJSONObject(i);
                                page_id = items.getInt("page_id");
                                langdefault = items.getString("lang_code");
                                imgurl = items.getString("imageurl");
                                navurl = items.getString("navurl");
                                action_type = items.getString("action_type");
                                // An entry whose image URL is NA or empty has its language and
                                // page row removed; any other entry is written and marks that an
                                // image exists.
                                if (!imgurl.equals("NA") && imgurl.length() != 0) {
                                    appDAO.UpdateAD(langdefault, page_id, navurl, imgurl, action_type);
                                    hasimgurl = true;

                                } else {
                                    appDAO.RemoveAD(langdefault, page_id);

                                }
                            } catch (JSONException e) {

                            }

                        }

                        //end loop
                        if (hasimgurl) {

                            // The download starts only when at least one entry carried an image
                            // URL.
                            GetAdz ga = new GetAdz();
                            ga.execute();
                        }


                    }
                } catch (JSONException e) {
                    ShowToast(e.getMessage(), R.drawable.error_black);

                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {


            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("tag", "GET_ADVERTISEMENTS");
                return params;
            }

        };
        strReq.setRetryPolicy(new DefaultRetryPolicy(8000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "advertisement");
    }


    /**
     * Runs off the main thread to download the ad image for page 1 in the current language and
     * store it as PNG bytes through appDAO.
     */
    private class GetAdz extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... args) {
            Log.e("TAG", "Start downloading images from server");
            String language = AppConfig.LANGUAGE_CODE;
            try {
                // Only page 1 of AppConfig.LANGUAGE_CODE is fetched here, even if the reply listed
                // images for other pages or languages.
                String imageurl = appDAO.GetImageUrl(language, 1);
                if (!imageurl.equals("NA") && imageurl.length() != 0) {
                    try {
                        URL url = new URL(imageurl);
                        Log.e("imageurl", imageurl);

                        // The stream closes when the block ends. decodeStream returns null for
                        // data it cannot decode, and getBytes then passes null to UpdateADImage.
                        try (InputStream in = url.openConnection().getInputStream()) {
                            Bitmap myBitmap = BitmapFactory.decodeStream(in);
                            appDAO.UpdateADImage(language, 1, getBytes(myBitmap));
                        }
                    } catch (MalformedURLException e) {
                        // The inner handlers print the stack trace and rethrow; the outer catch
                        // absorbs the exception, so a failed download ends the task with nothing
                        // stored.
                        e.printStackTrace();
                        throw e;
                    } catch (IOException e) {
                        e.printStackTrace();
                        throw e;
                    } catch (Exception e) {
                        e.printStackTrace();
                        throw e;
                    }
                }
            } catch (Exception e) {

            }


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

        }

    }

    /**
     * Returns null for a null bitmap. Otherwise the bitmap is encoded as lossless PNG, where the
     * quality argument has no effect.
     */
    public static byte[] getBytes(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        if (bitmap != null) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, stream);
            return stream.toByteArray();
        } else {
            return null;
        }
    }

}
