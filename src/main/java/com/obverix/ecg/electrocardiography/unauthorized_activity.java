/*
 * Explains why access was refused, choosing the cause and description texts from an integer
 * REASON_DB extra: 1, 2 or 3, with 1 used when no extras arrive. Contact opens an email chooser
 * with the shown cause as the subject. Register, visible only for reason 3, clears the local
 * registration and starts login with SIGNOUT set, and the back icon just closes the screen. Each
 * of the three actions finishes this activity.
 */
package com.obverix.ecg.electrocardiography;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obverix.ecg.electrocardiography.app.AppConfig;
import com.obverix.ecg.electrocardiography.app.LocaleHelper;
import com.obverix.ecg.electrocardiography.database.RegistrationUtilDAO;

public class unauthorized_activity extends AppCompatActivity implements View.OnClickListener {

    TextView txtTitle, txtCause,txtDescription;
    ImageView imgicon, imgback;
    Button btnRegister, btnContact;
    RelativeLayout layoutbtnRegister,layoutbtnContact;
    /**
     * Defaults to 1, so a launch without extras shows the first case.
     */
    int reason_db = 1;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.setLocale(newBase, AppConfig.LANGUAGE_CODE));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unauthorized_layout);
        this.getSupportActionBar().hide();
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText(getResources().getString(R.string.app_name));
        imgicon = (ImageView) findViewById(R.id.imgicon);
        imgicon.setImageResource(R.drawable.toolbar_unauthorized);
        imgback = (ImageView) findViewById(R.id.imgback);
        imgback.setOnClickListener(this);
        txtCause = (TextView) findViewById(R.id.txtCause);
        txtDescription = (TextView) findViewById(R.id.txtDescription);

        Bundle bundle = getIntent().getExtras();
        if(bundle!=null) {
            // getInt returns 0 when the extras lack REASON_DB, which falls to the default branch
            // and leaves both texts as the layout has them.
            reason_db = bundle.getInt("REASON_DB");
        }

        layoutbtnContact = (RelativeLayout) findViewById(R.id.layoutbtnContact);
        btnContact = (Button) findViewById(R.id.btnContact);
        layoutbtnContact.setOnClickListener(this);
        btnContact.setOnClickListener(this);
        layoutbtnRegister = (RelativeLayout) findViewById(R.id.layoutbtnRegister);
        btnRegister = (Button) findViewById(R.id.btnRegister);
        layoutbtnRegister.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        // Hidden up front; only reason 3 makes the register action visible again.
        layoutbtnRegister.setVisibility(View.GONE);

        // Each case sets the cause and description strings. For example, REASON_DB 2 shows
        // unauthorized_application with non_googleplay_user, and nothing else changes.
        switch (reason_db){
            case 1: //INVALID_USER
                txtCause.setText(getResources().getString(R.string.account_suspended));
                txtDescription.setText(getResources().getString(R.string.invalid_user));
                break;
            case 2: //NON_GOOGLEPLAY_APP_USER
                txtCause.setText(getResources().getString(R.string.unauthorized_application));
                txtDescription.setText(getResources().getString(R.string.non_googleplay_user));
                break;
            case 3: //UNAUTHENTICATED_USER
                txtCause.setText(getResources().getString(R.string.unauthorized_access));
                txtDescription.setText(getResources().getString(R.string.unauthenticated_user));
                layoutbtnRegister.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == imgback){
            finish();
        }else if (v == layoutbtnContact || v == btnContact) {
            // Sends a plain-text email intent with a fixed recipient and the displayed cause as
            // the subject, through a chooser; this screen finishes right after starting it.
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("text/plain");
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"contact@apps.example"});
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, txtCause.getText());
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
            startActivity(Intent.createChooser(emailIntent, ""));
            finish();
        }else if (v == layoutbtnRegister || v == btnRegister){
            // Clears the stored registration before login starts, then passes SIGNOUT true to
            // login_activity and closes this screen.
            new RegistrationUtilDAO(unauthorized_activity.this).ClearRegistration();
            Intent i = new Intent(this, login_activity.class);
            i.putExtra("SIGNOUT",true);
            startActivity(i);
            finish();
        }
    }
}
