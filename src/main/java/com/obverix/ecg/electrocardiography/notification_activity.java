/*
 * Shows a full-screen image taken from the "NOTI_IMAGEURL" extra, and opens the "NOTI_URL" link
 * when the image is tapped, then closes. Tapping the surrounding layout or the close label just
 * finishes the activity. Views and click handlers are bound only when the launching intent carries
 * extras.
 */
package com.obverix.ecg.electrocardiography;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class notification_activity extends AppCompatActivity implements View.OnClickListener {

    String notiImageURL;
    String notiNavigateURL;
    ImageView imgmain;
    LinearLayout linearLayout;
    TextView txtClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_layout);

        getSupportActionBar().hide();
        Bundle bundle = getIntent().getExtras();
        // Without extras no views are looked up and no tap handler is set, so only the bare layout
        // appears.
        if (bundle != null) {
            notiNavigateURL = bundle.getString("NOTI_URL");
            notiImageURL = bundle.getString("NOTI_IMAGEURL");

            imgmain = findViewById(R.id.imageview_main);
            linearLayout = findViewById(R.id.linearLayout);
            txtClose = findViewById(R.id.txtClose);

            LoadImage(notiImageURL);

            imgmain.setOnClickListener(this);
            linearLayout.setOnClickListener(this);
            txtClose.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == imgmain) {
            // A null or empty link makes a tap on the image do nothing.
            if (notiNavigateURL != null && notiNavigateURL.length() > 0) {
                // A link that no installed app opens leaves the screen as it is.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(notiNavigateURL)));
                    // Finishing only after a successful start keeps this screen open when the link
                    // cannot be handled.
                    finish();
                } catch (ActivityNotFoundException ex) {
                    Log.e("error", ex.getMessage());
                }
            }
        } else if (v == linearLayout || v == txtClose) {
            finish();
        }
    }

    private void LoadImage(String image_url) {

        try {
            // Five characters or fewer skip the load; a null URL throws on length() and is logged
            // below.
            if (image_url.length() > 5) {
                // No memory or disk cache is used, so the image is fetched fresh each time;
                // centerCrop fills the view, trimming any overflow.
                Glide.with(getApplicationContext())
                        .load(image_url)
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .placeholder(R.drawable.noti_loading)
                        .into(imgmain);
            }
        } catch (Exception ex) {
            Log.e("error", ex.getMessage());
        }
    }
}
