/*
 * Static maintenance screen that shows the app name and a maintenance icon in its title bar, in
 * the locale from AppConfig.LANGUAGE_CODE. The back image, the exit button and the layout around
 * that button all just finish the activity, which returns to whatever screen started it.
 */
package com.obverix.ecg.electrocardiography;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obverix.ecg.electrocardiography.app.AppConfig;
import com.obverix.ecg.electrocardiography.app.LocaleHelper;

public class maintainance_activity extends AppCompatActivity implements View.OnClickListener  {

    ImageView imgback,imgicon;
    RelativeLayout layoutbtnExit;
    Button btnExit;
    TextView txtTitle;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The locale comes from AppConfig.LANGUAGE_CODE as it stands when this activity is
        // created.
        super.attachBaseContext(LocaleHelper.setLocale(newBase, AppConfig.LANGUAGE_CODE));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maintainance_layout);

        getSupportActionBar().hide();

        txtTitle=(TextView)findViewById(R.id.txtTitle);
        txtTitle.setText(getResources().getString(R.string.app_name));
        imgicon=(ImageView)findViewById(R.id.imgicon);
        imgicon.setImageResource(R.drawable.toolbar_maintainance);

        imgback=(ImageView)findViewById(R.id.imgback);
        imgback.setOnClickListener(this);

        layoutbtnExit =(RelativeLayout)findViewById(R.id.layoutbtnExit);
        btnExit =(Button)findViewById(R.id.btnExit);

        // Both the layout and the button inside it listen, so a tap anywhere on the exit area
        // closes the screen.
        layoutbtnExit.setOnClickListener(this);
        btnExit.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        if(v == imgback)    {
            finish();
        }else if(v == layoutbtnExit || v == btnExit)    {
            finish();
        }
    }
}
