/*
 * Runs the sign-in screen: it fetches the FCM registration token into FndConfig and builds a
 * Google sign-in client. It then either shows a layout with a sign-in button and a seven-language
 * picker or, when the SILENT_LOGIN extra is true, starts the Google sign-in intent at once without
 * inflating any layout. The button and the silent path both use request code 101, and
 * onActivityResult turns a successful result into onLoggedIn, which stores the account in
 * FndConfig and launches AppSecuredActivity. onStart can sign out first and, outside a silent
 * login, goes straight to onLoggedIn when a last signed-in account exists and GetRegister() is
 * true. The language choice lives in FndConfig.LANGUAGE_CODE, so re-inflating the layout restores
 * it.
 */
package com.obverix.ecg.electrocardiography.fndbas;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obverix.ecg.electrocardiography.R;
import com.obverix.ecg.electrocardiography.app.AppSecuredActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

public class FndLoginActivity extends FndActivity implements View.OnClickListener
{
    private static final String TAG = "FndLoginActivity";

    Button btnSignIn;
    TextView txtcaption;
    ImageView imgcaption;
    /**
     * Both are set in onCreate before onStart unboxes them. silentLogin also tells onStart to
     * leave the sign-in decision to onActivityResult.
     */
    Boolean signout, silentLogin;

    /**
     * Each language has a row, a flag and a label, and all three select the same language in
     * onClick.
     */
    LinearLayout layout_ru, layout_en, layout_de, layout_pt, layout_zh, layout_es, layout_fr;
    ImageView img_ru, img_en, img_de, img_pt, img_zh, img_es, img_fr;
    TextView txt_ru, txt_en, txt_de, txt_pt, txt_zh, txt_es, txt_fr;

    /**
     * Built in onCreate before any sign-in intent or signOut call uses it.
     */
    private GoogleSignInClient googleSignInClient;

    private void GetFirebaseId()
    {
        // The token request is asynchronous, so the result lands in the static
        // FndConfig.FIREBASE_TOKEN some time after onCreate returns. Code that reads it earlier
        // sees whatever it held before.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task)
            {
                // On failure the stored token is left as it was and only an error is logged.
                if (!task.isSuccessful()) {
                    Log.e("LOG_FIREBASE_TOKEN", "Fetching FCM registration token failed", task.getException());
                    return;
                }

                // Get new FCM registration token
                FndConfig.FIREBASE_TOKEN = task.getResult();

                Log.i("LOG_FIREBASE_TOKEN", FndConfig.FIREBASE_TOKEN);
            }
        });
    }

    /**
     * Applies a language code to the picker and the captions, so the view fields must already be
     * bound by SetLayout. Storing the code in FndConfig lets SetLayout re-apply it on every
     * inflation.
     */
    private void SetLanguage(String lang)
    {
        SetDefaultLanguage(lang);
        FndConfig.LANGUAGE_CODE = lang;

        // Every row and label is reset first, so after a known code exactly one language is
        // marked.
        layout_ru.setBackgroundColor(Color.TRANSPARENT);
        layout_en.setBackgroundColor(Color.TRANSPARENT);
        layout_de.setBackgroundColor(Color.TRANSPARENT);
        layout_pt.setBackgroundColor(Color.TRANSPARENT);
        layout_zh.setBackgroundColor(Color.TRANSPARENT);
        layout_es.setBackgroundColor(Color.TRANSPARENT);
        layout_fr.setBackgroundColor(Color.TRANSPARENT);

        txt_ru.setTextColor(ContextCompat.getColor(this, R.color.fnd_blackwhite));
        txt_en.setTextColor(ContextCompat.getColor(this, R.color.fnd_blackwhite));
        txt_de.setTextColor(ContextCompat.getColor(this, R.color.fnd_blackwhite));
        txt_pt.setTextColor(ContextCompat.getColor(this, R.color.fnd_blackwhite));
        txt_zh.setTextColor(ContextCompat.getColor(this, R.color.fnd_blackwhite));
        txt_es.setTextColor(ContextCompat.getColor(this, R.color.fnd_blackwhite));
        txt_fr.setTextColor(ContextCompat.getColor(this, R.color.fnd_blackwhite));

        // A code outside the seven cases leaves no row highlighted and keeps the caption, button
        // text and title image as they were. A null code makes this string switch throw
        // NullPointerException.
        switch (lang)
        {
            // For "ru", only layout_ru gets the rounded selection and txt_ru the selected colour,
            // and the Russian caption, button text and title image are loaded.
            case "ru" :
                layout_ru.setBackgroundResource(R.drawable.fnd_rounded_selection);
                txt_ru.setTextColor(ContextCompat.getColor(this, R.color.fnd_language_selected));
                txtcaption.setText(getResources().getString(R.string.fnd_login_caption_ru));
                btnSignIn.setText(getResources().getString(R.string.fnd_btnSignIn_ru));
                imgcaption.setImageResource(R.drawable.fnd_language_title_ru);
                break;
            case "en" :
                layout_en.setBackgroundResource(R.drawable.fnd_rounded_selection);
                txt_en.setTextColor(ContextCompat.getColor(this, R.color.fnd_language_selected));
                txtcaption.setText(getResources().getString(R.string.fnd_login_caption_en));
                btnSignIn.setText(getResources().getString(R.string.fnd_btnSignIn_en));
                imgcaption.setImageResource(R.drawable.fnd_language_title_en);
                break;
            case "de" :
                layout_de.setBackgroundResource(R.drawable.fnd_rounded_selection);
                txt_de.setTextColor(ContextCompat.getColor(this, R.color.fnd_language_selected));
                txtcaption.setText(getResources().getString(R.string.fnd_login_caption_de));
                btnSignIn.setText(getResources().getString(R.string.fnd_btnSignIn_de));
                imgcaption.setImageResource(R.drawable.fnd_language_title_de);
                break;
            case "pt" :
                layout_pt.setBackgroundResource(R.drawable.fnd_rounded_selection);
                txt_pt.setTextColor(ContextCompat.getColor(this, R.color.fnd_language_selected));
                txtcaption.setText(getResources().getString(R.string.fnd_login_caption_pt));
                btnSignIn.setText(getResources().getString(R.string.fnd_btnSignIn_pt));
                imgcaption.setImageResource(R.drawable.fnd_language_title_pt);
                break;
            case "zh" :
                layout_zh.setBackgroundResource(R.drawable.fnd_rounded_selection);
                txt_zh.setTextColor(ContextCompat.getColor(this, R.color.fnd_language_selected));
                txtcaption.setText(getResources().getString(R.string.fnd_login_caption_zh));
                btnSignIn.setText(getResources().getString(R.string.fnd_btnSignIn_zh));
                imgcaption.setImageResource(R.drawable.fnd_language_title_zh);
                break;
            case "es" :
                layout_es.setBackgroundResource(R.drawable.fnd_rounded_selection);
                txt_es.setTextColor(ContextCompat.getColor(this, R.color.fnd_language_selected));
                txtcaption.setText(getResources().getString(R.string.fnd_login_caption_es));
                btnSignIn.setText(getResources().getString(R.string.fnd_btnSignIn_es));
                imgcaption.setImageResource(R.drawable.fnd_language_title_es);
                break;
            case "fr" :
                layout_fr.setBackgroundResource(R.drawable.fnd_rounded_selection);
                txt_fr.setTextColor(ContextCompat.getColor(this, R.color.fnd_language_selected));
                txtcaption.setText(getResources().getString(R.string.fnd_login_caption_fr));
                btnSignIn.setText(getResources().getString(R.string.fnd_btnSignIn_fr));
                imgcaption.setImageResource(R.drawable.fnd_language_title_fr);
                break;
        }
    }


    /**
     * Inflates the layout and binds the views. It is the only place the view fields are set, which
     * is why a null btnSignIn marks a silent login whose layout was never shown.
     */
    private void SetLayout()
    {
        setContentView(R.layout.activity_fnd_login_layout);

        btnSignIn = (Button) findViewById(R.id.fnd_btnSignIn);
        txtcaption = (TextView) findViewById(R.id.txtCaption);
        imgcaption = (ImageView) findViewById(R.id.imgCaption);

        // The activity handles every click itself and tells the sources apart by reference in
        // onClick.
        btnSignIn.setOnClickListener(this);

        layout_ru = (LinearLayout) findViewById(R.id.layout_ru);
        layout_en = (LinearLayout) findViewById(R.id.layout_en);
        layout_de = (LinearLayout) findViewById(R.id.layout_de);
        layout_pt = (LinearLayout) findViewById(R.id.layout_pt);
        layout_zh = (LinearLayout) findViewById(R.id.layout_zh);
        layout_es = (LinearLayout) findViewById(R.id.layout_es);
        layout_fr = (LinearLayout) findViewById(R.id.layout_fr);

        img_ru = (ImageView) findViewById(R.id.img_ru);
        img_en = (ImageView) findViewById(R.id.img_en);
        img_de = (ImageView) findViewById(R.id.img_de);
        img_pt = (ImageView) findViewById(R.id.img_pt);
        img_zh = (ImageView) findViewById(R.id.img_zh);
        img_es = (ImageView) findViewById(R.id.img_es);
        img_fr = (ImageView) findViewById(R.id.img_fr);

        txt_ru = (TextView) findViewById(R.id.txt_ru);
        txt_en = (TextView) findViewById(R.id.txt_en);
        txt_de = (TextView) findViewById(R.id.txt_de);
        txt_pt = (TextView) findViewById(R.id.txt_pt);
        txt_zh = (TextView) findViewById(R.id.txt_zh);
        txt_es = (TextView) findViewById(R.id.txt_es);
        txt_fr = (TextView) findViewById(R.id.txt_fr);

        // There are three click targets per language, 21 in all, and every one is routed to
        // onClick.
        layout_ru.setOnClickListener(this);
        layout_en.setOnClickListener(this);
        layout_de.setOnClickListener(this);
        layout_pt.setOnClickListener(this);
        layout_zh.setOnClickListener(this);
        layout_es.setOnClickListener(this);
        layout_fr.setOnClickListener(this);

        img_ru.setOnClickListener(this);
        img_en.setOnClickListener(this);
        img_de.setOnClickListener(this);
        img_pt.setOnClickListener(this);
        img_zh.setOnClickListener(this);
        img_es.setOnClickListener(this);
        img_fr.setOnClickListener(this);

        txt_ru.setOnClickListener(this);
        txt_en.setOnClickListener(this);
        txt_de.setOnClickListener(this);
        txt_pt.setOnClickListener(this);
        txt_zh.setOnClickListener(this);
        txt_es.setOnClickListener(this);
        txt_fr.setOnClickListener(this);

        // Called last because SetLanguage touches every view bound above.
        SetLanguage(FndConfig.LANGUAGE_CODE);
    }

    /**
     * FndNotificationService only uploads new tokens once FndConfig.mGoogleSignInAccount is
     * non-null.
     */
    private void onLoggedIn(GoogleSignInAccount account) {
        // Set before launching, so a later token refresh gets uploaded. This activity's own intent
        // extras are handed to LaunchActivity for AppSecuredActivity.
        FndConfig.mGoogleSignInAccount = account;
        LaunchActivity(AppSecuredActivity.class, getIntent().getExtras());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The button and silent login share request code 101. A result other than RESULT_OK, such
        // as a cancelled sign-in, is ignored without a message, but shows the screen after a
        // silent login.
        if (resultCode == Activity.RESULT_OK && requestCode == 101) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);

            try {
                // getResult throws ApiException when the returned intent carries a failure. Its
                // message is then shown as a toast and the user stays on this screen.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                onLoggedIn(account);
            } catch (ApiException e) {
                // The ApiException status code indicates the detailed failure reason.
                Log.e("LOG_AUTH_EXCEPTION", "signInResult:failed code=" + e.getStatusCode());
                ShowToast(e.getMessage(), R.drawable.fnd_error_black);
            }
        }
        // A silent login that is cancelled or fails leaves the user to sign in on this screen.
        if (btnSignIn == null && !isFinishing()) {
            // This also runs after a successful silent sign-in, and it inflates the layout unless
            // the activity is already finishing.
            SetLayout();
        }
    }

    @Override
    public void onClick(View view)
    {
        // Views are compared by identity, so only the instances bound in SetLayout match.
        if (view == btnSignIn)
        {
            // Without a connection the sign-in intent is never started, and only a toast is shown.
            if (!isNetworkAvailable() )
            {
                ShowToast(getResources().getString(R.string.fnd_no_connection), R.drawable.fnd_error_black);
            }
            else
            {
                // Code 101 is the only one onActivityResult accepts. The account arrives there,
                // not here.
                startActivityForResult(googleSignInClient.getSignInIntent(), 101);
            }
        }
        else if(view == layout_ru|| view == img_ru || view == txt_ru) {
            SetLanguage("ru");
        }
        else if(view == layout_en|| view == img_en || view == txt_en) {
            SetLanguage("en");
        }
        else if(view == layout_de|| view == img_de || view == txt_de) {
            SetLanguage("de");
        }
        else if(view == layout_pt|| view == img_pt || view == txt_pt) {
            SetLanguage("pt");
        }
        else if(view == layout_zh|| view == img_zh || view == txt_zh) {
            SetLanguage("zh");
        }
        else if(view == layout_es|| view == img_es || view == txt_es) {
            SetLanguage("es");
        }
        else if(view == layout_fr|| view == img_fr || view == txt_fr) {
            SetLanguage("fr");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Started first, and the token request runs asynchronously alongside the rest of the
        // setup.
        GetFirebaseId();

        // Asks for an ID token for the web client ID plus the user's email on the sign-in result.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        googleSignInClient = GoogleSignIn.getClient(this, gso);

        //get the data from the calling activity
        Bundle extras = getIntent().getExtras();
        // Both flags default to false, so a missing bundle or key gives a visible sign-in screen
        // with no sign-out.
        signout = false;
        silentLogin = false;
        if (extras != null && extras.containsKey("SIGNOUT"))
        {
            signout = extras.getBoolean("SIGNOUT");
        }
        // The layout is inflated unless SILENT_LOGIN is true. Then the view fields stay null
        // until the silent sign-in's result, which inflates it if the sign-in does not succeed.
        if (extras != null )
        {
            if(extras.containsKey("SILENT_LOGIN"))
            {
                silentLogin = extras.getBoolean("SILENT_LOGIN",false);
                if(silentLogin)
                {
                    Log.i("LOG_INFO", "Silent login" );
                    // No layout exists yet at this point, and onStart skips its cached-account
                    // check for this case.
                    startActivityForResult(googleSignInClient.getSignInIntent(), 101);
                }
                else
                {
                    SetLayout();
                }
            }
            else
            {
                SetLayout();
            }
        }
        else
        {
            SetLayout();
        }


    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs each time the activity becomes visible, so with SIGNOUT true the sign-out
        // is requested on every start, not only once.
        if(signout) {
            googleSignInClient.signOut();
        }
        // During a pending silent login the result in onActivityResult decides instead. Otherwise
        // a cached account leads on only when GetRegister() also returns true.
        if (!silentLogin){
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
            if (account != null && GetRegister()) {
                onLoggedIn(account);
            }
            else {
                Log.d(TAG, "Not logged in");
            }
        }
    }
}
