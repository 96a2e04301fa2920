package com.obverix.ecg.electrocardiography;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.obverix.ecg.electrocardiography.app.AppConfig;
import com.obverix.ecg.electrocardiography.app.AppController;
import com.obverix.ecg.electrocardiography.app.LocaleHelper;
import com.obverix.ecg.electrocardiography.database.AppUtilDAO;

import java.util.HashMap;
import java.util.Map;

/**
 * The main in-house ad (page 1), shown by secured_activity before main_activity when an ad is
 * stored. Extras: IMAGE_URL, NAVI_URL, EMAIL, HASH.
 * The screen goes on to main_activity when the user taps the skip caption, presses back, or when
 * the countdown (pref TIMEOUT, seconds, written by secured_activity's ad sync) runs out. Tapping
 * the image reports a click on ad unit 1 and opens NAVI_URL over main_activity.
 */
public class advertiesment_activity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = advertiesment_activity.class.getSimpleName();
    /** Seconds shown when secured_activity has not stored a timeout yet. */
    private static final int DEFAULT_TIMEOUT = 5;

    ImageView imageDialog;
    ProgressBar progress;
    TextView txtcaption;

    private String imageUrl, naviUrl, email, hash;
    private int secondsLeft;
    private boolean done = false;
    private final Handler mHandler = new Handler();

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            secondsLeft--;
            if (secondsLeft <= 0) {
                LoadMainActivity();
            } else {
                SetCaption();
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.setLocale(newBase, AppConfig.LANGUAGE_CODE));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.advertiesment_layout);
        getSupportActionBar().hide();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            imageUrl = bundle.getString("IMAGE_URL");
            naviUrl = bundle.getString("NAVI_URL");
            email = bundle.getString("EMAIL");
            hash = bundle.getString("HASH");
        }

        imageDialog = (ImageView) findViewById(R.id.imageDialog);
        progress = (ProgressBar) findViewById(R.id.progress);
        txtcaption = (TextView) findViewById(R.id.txtcaption);

        imageDialog.setOnClickListener(this);
        txtcaption.setOnClickListener(this);

        secondsLeft = GetTimeout();
        SetCaption();
        LoadImage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The countdown only runs while the screen is in front.
        if (!done) {
            if (secondsLeft <= 0) {
                LoadMainActivity();
            } else {
                mHandler.postDelayed(tick, 1000);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mHandler.removeCallbacks(tick);
    }

    @Override
    public void onBackPressed() {
        // Back skips the ad; secured_activity is already finished, so there is nothing beneath.
        LoadMainActivity();
    }

    @Override
    public void onClick(View v) {
        if (v == txtcaption) {
            LoadMainActivity();
        } else if (v == imageDialog) {
            // Without a usable link, tapping the image does nothing.
            if (naviUrl != null && !naviUrl.equals("NA") && naviUrl.length() > 5) {
                LogAdClick();
                // main_activity is started first, so it is beneath the browser when the user
                // comes back.
                LoadMainActivity();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(naviUrl)));
                } catch (Exception e) {
                    Log.e(TAG, "Cannot open ad link: " + e.getMessage());
                }
            }
        }
    }

    /**
     * The bitmap secured_activity loaded from the database is used when it belongs to this ad
     * (same image URL); otherwise the image is loaded from IMAGE_URL.
     */
    private void LoadImage() {
        if (AppConfig.MAIN_AD_IMAGE != null && imageUrl != null && imageUrl.equals(AppConfig.MAIN_AD_IMAGE_URL)) {
            imageDialog.setImageBitmap(AppConfig.MAIN_AD_IMAGE);
            progress.setVisibility(View.GONE);
            return;
        }
        if (imageUrl == null || imageUrl.equals("NA") || imageUrl.length() == 0) {
            progress.setVisibility(View.GONE);
            return;
        }
        Glide.with(this)
                .load(imageUrl)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        progress.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        progress.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(imageDialog);
    }

    /**
     * Caption: the skipad string followed by the seconds left, e.g. "Skip ad (5)".
     */
    private void SetCaption() {
        txtcaption.setText(getResources().getString(R.string.skipad) + " (" + secondsLeft + ")");
    }

    /**
     * Starts main_activity (without extras, so it restores the last tab) and finishes. Runs once.
     */
    private void LoadMainActivity() {
        if (done) {
            return;
        }
        done = true;
        mHandler.removeCallbacks(tick);
        Intent i = new Intent(getBaseContext(), main_activity.class);
        startActivity(i);
        finish();
    }

    /**
     * Reports the click as main_activity.LogAdvertisement does (ADVERTISEMENT_CLICK, ad unit 1).
     * The response is ignored.
     */
    private void LogAdClick() {
        if (email == null || hash == null) {
            AppUtilDAO dao = new AppUtilDAO(this);
            if (email == null) email = dao.GetEmail();
            if (hash == null) hash = dao.GetHash();
        }
        final String p_email = email;
        final String p_hash = hash;
        final String p_imageURL = imageUrl != null && imageUrl.length() > 0 ? imageUrl : "NA";
        final String p_navURL = naviUrl != null && naviUrl.length() > 0 ? naviUrl : "NA";

        StringRequest strReq = new StringRequest(Request.Method.POST, AppConfig.URL_GET_INFO, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", p_email);
                params.put("hash", p_hash);
                params.put("tag", "ADVERTISEMENT_CLICK");
                params.put("ad_unit", String.valueOf(1));
                params.put("imageURL", p_imageURL);
                params.put("navURL", p_navURL);
                return params;
            }
        };
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                8000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppController.getInstance().addToRequestQueue(strReq, "advertisement");
    }

    private int GetTimeout() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        return prefs.getInt("TIMEOUT", DEFAULT_TIMEOUT);
    }
}
