/*
 * Sign-in screen that gets an account with email through Google Sign-In and routes it according to
 * the registration stored by RegistrationUtilDAO. onCreate works out whether a cached account must
 * be signed out: the SIGNOUT extra asks for it, and so does the absence of a registration. onStart
 * applies that sign-out and then checks the last signed-in account. A tap on a sign-in view starts
 * the sign-in intent with request code 101, which onActivityResult turns into an account for
 * onLoggedIn. Six language choices write a code to the "LANG_CODE" preference and to
 * AppConfig.LANGUAGE_CODE and highlight the chosen entry.
 */
package com.obverix.ecg.electrocardiography;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.obverix.ecg.electrocardiography.app.AppConfig;
import com.obverix.ecg.electrocardiography.app.LocaleHelper;
import com.obverix.ecg.electrocardiography.database.RegistrationUtilDAO;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;

public class login_activity  extends AppCompatActivity implements View.OnClickListener {

    private SignInButton googleSignInButton;
    private GoogleSignInClient googleSignInClient;
    private static final String TAG = "AndroidClarified";
    RegistrationUtilDAO regDAO;
    /**
     * When true, onStart signs out the cached account before checking for a last signed-in
     * account.
     */
    Boolean signout;
    LinearLayout l_SignIn;
    RelativeLayout layoutbtnSignIn;
    Button btnSignIn;

    LinearLayout layout_zh,layout_en,layout_de,layout_pt,layout_ru,layout_es;
    TextView txt_zh,txt_en,txt_de,txt_pt,txt_ru,txt_es;
    ImageView img_zh,img_en,img_de,img_pt,img_ru,img_es;


    @Override
    protected void attachBaseContext(Context newBase) {
        // The locale is applied before any resources load, using whatever AppConfig.LANGUAGE_CODE
        // holds when the activity is created; SetLanguage does not recreate the activity.
        super.attachBaseContext(LocaleHelper.setLocale(newBase, AppConfig.LANGUAGE_CODE));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout);

        getSupportActionBar().hide();

        Bundle extras = getIntent().getExtras();

        signout = false;

        if (extras != null) {
            // getBoolean returns false when the extra is missing.
            signout = extras.getBoolean("SIGNOUT");
        }

        regDAO = new RegistrationUtilDAO(this);

        // Without a registration, any cached account is signed out in onStart instead of going
        // straight to registration, so the user has to pick an account through the button.
        if(!regDAO.isRegistered()){
            signout = true;
        }

        l_SignIn = (LinearLayout) findViewById(R.id.l_SignIn);
        layoutbtnSignIn = (RelativeLayout) findViewById(R.id.layoutbtnSignIn);
        btnSignIn = (Button)  findViewById(R.id.btnSignIn);
        googleSignInButton = (SignInButton) findViewById(R.id.sign_in_button);

        googleSignInButton.setSize(SignInButton.SIZE_WIDE);
        // Requesting email is needed because onLoggedIn compares account.getEmail() with the
        // registered email and passes the account on to registration.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        googleSignInClient = GoogleSignIn.getClient(this, gso);
        // Three views start sign-in, so a tap on the custom button, its layout or the library
        // button all behave the same.
        googleSignInButton.setOnClickListener(this);
        layoutbtnSignIn.setOnClickListener(this);
        btnSignIn.setOnClickListener(this);

        layout_zh = (LinearLayout)findViewById(R.id.layout_zh);
        layout_en = (LinearLayout)findViewById(R.id.layout_en);
        layout_de = (LinearLayout)findViewById(R.id.layout_de);
        layout_pt = (LinearLayout)findViewById(R.id.layout_pt);
        layout_ru = (LinearLayout)findViewById(R.id.layout_ru);
        layout_es = (LinearLayout)findViewById(R.id.layout_es);

        img_zh = (ImageView)findViewById(R.id.img_zh);
        img_en = (ImageView)findViewById(R.id.img_en);
        img_de = (ImageView)findViewById(R.id.img_de);
        img_pt = (ImageView)findViewById(R.id.img_pt);
        img_ru = (ImageView)findViewById(R.id.img_ru);
        img_es = (ImageView)findViewById(R.id.img_es);

        txt_zh = (TextView)findViewById(R.id.txt_zh);
        txt_en = (TextView)findViewById(R.id.txt_en);
        txt_de = (TextView)findViewById(R.id.txt_de);
        txt_pt = (TextView)findViewById(R.id.txt_pt);
        txt_ru = (TextView)findViewById(R.id.txt_ru);
        txt_es = (TextView)findViewById(R.id.txt_es);

        // For each language, its layout, image and text are all wired to onClick, which maps any
        // of the three to the same code.
        layout_zh.setOnClickListener(this);
        layout_en.setOnClickListener(this);
        layout_de.setOnClickListener(this);
        layout_pt.setOnClickListener(this);
        layout_ru.setOnClickListener(this);
        layout_es.setOnClickListener(this);

        img_zh.setOnClickListener(this);
        img_en.setOnClickListener(this);
        img_de.setOnClickListener(this);
        img_pt.setOnClickListener(this);
        img_ru.setOnClickListener(this);
        img_es.setOnClickListener(this);

        txt_zh.setOnClickListener(this);
        txt_en.setOnClickListener(this);
        txt_de.setOnClickListener(this);
        txt_pt.setOnClickListener(this);
        txt_ru.setOnClickListener(this);
        txt_es.setOnClickListener(this);

        // Highlights the current language at start-up; this also writes the same code back to the
        // preference.
        SetLanguage(AppConfig.LANGUAGE_CODE);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results for the request code used in onClick are handled, so a cancelled
        // sign-in is ignored without a message.
        if (resultCode == RESULT_OK && requestCode == 101) {
            try {
                // getResult throws ApiException when sign-in failed; the handler logs the status
                // code and shows the message in a toast.
                GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
                onLoggedIn(account);

            } catch (ApiException e) {
                Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());
                ShowToast(e.getMessage(),R.drawable.error_black);

            }
        }
    }

    /**
     * Three outcomes: registered with the same email opens the secured screen; registered with a
     * different email signs that account out and names the registered email in a toast; not
     * registered passes the account to registration_activity and closes this screen. For example,
     * if account A is registered and B signs in, B is signed out and A's email is shown.
     */
    private void onLoggedIn(GoogleSignInAccount account) {
        if(regDAO.isRegistered()){
            // The comparison is exact and case-sensitive.
            if(regDAO.GetEmail().equals(account.getEmail())) {
               LoadSecuredActivity();
            }else{
                googleSignInClient.signOut();
                ShowToast(getResources().getString(R.string.differenct_login,regDAO.GetEmail()),R.drawable.profile_black);
            }
        }else {
            Intent intent = new Intent(this, registration_activity.class);
            intent.putExtra(registration_activity.GOOGLE_ACCOUNT, account);
            startActivity(intent);
            finish();
        }

    }

    /**
     * Passes the stored email and hash with CONNECT set to false, then finishes so that back does
     * not return to login.
     */
    public void LoadSecuredActivity(){
        Intent intent = new Intent(getBaseContext(), secured_activity.class);
        intent.putExtra("EMAIL", regDAO.GetEmail());
        intent.putExtra("HASH", regDAO.GetHash());
        intent.putExtra("CONNECT", false);
        startActivity(intent);
        finish();
    }

    /**
     * Runs on every return to the foreground as well as after onCreate, so a signed-in account is
     * routed again each time.
     */
    @Override
    public void onStart() {
        super.onStart();
        if(signout) {
            googleSignInClient.signOut();
        }
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        if (account != null) {
            onLoggedIn(account);
        }else{
            Log.d(TAG, "Not logged in");
        }

    }

    /**
     * Builds a toast from a custom layout with the given icon resource and text, shown for the
     * short duration.
     */
    private void ShowToast(String sText, int resId){
        // Get the Layout Inflater
        LayoutInflater inflater = getLayoutInflater();
        // Inflate the Layout
        View layout = inflater.inflate(R.layout.custom_toast_view,null);
        Toast toast = new Toast(getBaseContext());
        TextView text = (TextView) layout.findViewById(R.id.txtToastText);
        ImageView image = (ImageView) layout.findViewById(R.id.imgToastImage);
        image.setImageResource(resId);
        text.setText(sText);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    @Override
    public void onClick(View v) {
        // Views are matched by reference against the fields assigned in onCreate.
        if(v == googleSignInButton || v == layoutbtnSignIn || v == btnSignIn) {
            // Connectivity is checked before the sign-in intent starts, and a toast is shown
            // instead when there is none.
            if(isNetworkAvailable()) {
                Intent signInIntent = googleSignInClient.getSignInIntent();
                startActivityForResult(signInIntent, 101);
            }else{
                ShowToast(getResources().getString(R.string.no_connection),R.drawable.error_black);
            }
        }else if(v == layout_ru || v == img_ru || v == txt_ru){
            SetLanguage("ru");
        }else if(v == layout_en || v == img_en || v == txt_en){
            SetLanguage("en");
        }else if(v == layout_de || v == img_de || v == txt_de){
            SetLanguage("de");
        }else if(v == layout_pt || v == img_pt || v == txt_pt){
            SetLanguage("pt");
        }else if(v == layout_zh || v == img_zh || v == txt_zh){
            SetLanguage("zh");
        }else if(v == layout_es || v == img_es || v == txt_es){
            SetLanguage("es");
        }

    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, which counts as
        // offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Persists the code and sets it globally, resets all six entries to the default background and
     * opaque white text, then highlights only the matching one; a code outside the six cases
     * leaves every entry reset.
     */
    private void SetLanguage(String language_code){
        SetDefaultLanguage(language_code);
        AppConfig.LANGUAGE_CODE = language_code;
        layout_ru.setBackgroundColor(ContextCompat.getColor(this, R.color.main));
        layout_en.setBackgroundColor(ContextCompat.getColor(this, R.color.main));
        layout_de.setBackgroundColor(ContextCompat.getColor(this, R.color.main));
        layout_pt.setBackgroundColor(ContextCompat.getColor(this, R.color.main));
        layout_zh.setBackgroundColor(ContextCompat.getColor(this, R.color.main));
        layout_es.setBackgroundColor(ContextCompat.getColor(this, R.color.main));

        txt_ru.setTextColor(Color.argb(255,255,255,255));
        txt_en.setTextColor(Color.argb(255,255,255,255));
        txt_de.setTextColor(Color.argb(255,255,255,255));
        txt_pt.setTextColor(Color.argb(255,255,255,255));
        txt_zh.setTextColor(Color.argb(255,255,255,255));
        txt_es.setTextColor(Color.argb(255,255,255,255));

        switch (language_code) {
            case "ru":
                layout_ru.setBackgroundResource(R.drawable.roundedbutton_white);
                txt_ru.setTextColor(Color.argb(255,28,187,0));
                break;
            case "en":
                layout_en.setBackgroundResource(R.drawable.roundedbutton_white);
                txt_en.setTextColor(Color.argb(255,28,187,0));
                break;
            case "de":
                layout_de.setBackgroundResource(R.drawable.roundedbutton_white);
                txt_de.setTextColor(Color.argb(255,28,187,0));
                break;
            case "pt":
                layout_pt.setBackgroundResource(R.drawable.roundedbutton_white);
                txt_pt.setTextColor(Color.argb(255,28,187,0));
                break;
            case "zh":
                layout_zh.setBackgroundResource(R.drawable.roundedbutton_white);
                txt_zh.setTextColor(Color.argb(255,28,187,0));
                break;
            case "es":
                layout_es.setBackgroundResource(R.drawable.roundedbutton_white);
                txt_es.setTextColor(Color.argb(255,28,187,0));
                break;
        }
    }

    private void SetDefaultLanguage(String language_code){
        SharedPreferences SPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor Ed = SPrefs.edit();
        Ed.putString("LANG_CODE",language_code);
        // commit writes synchronously, so the code is stored before SetLanguage updates the views.
        Ed.commit();
    }

}
