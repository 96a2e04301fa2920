/*
 * Builds a menu screen whose rows each start a share, rating, translation, purchase, app-list,
 * channel, feedback or website action, with an optional promotional header banner on top. Each row
 * can be tapped on its layout, label or icon, and onClick maps all three views to one action.
 * Actions that need the host go through the listener captured in onAttach, so they only work
 * between onAttach and onDetach. When the "PURCHASED" preference is false, onCreateView fetches
 * the banner image for ad slot 2 from the DAO. Tapping the banner opens the configured link, or a
 * store page as a fallback, and "I" and "C" events are reported to the host.
 */
package com.obverix.ecg.electrocardiography;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obverix.ecg.electrocardiography.app.AppConfig;
import com.obverix.ecg.electrocardiography.database.AppUtilDAO;

import java.io.ByteArrayOutputStream;

public class more_fragment extends Fragment implements View.OnClickListener {

    Bitmap ad_image;
    /**
     * Each row has a layout, a label and an icon, and all three are registered for clicks; the
     * header has no label.
     */
    LinearLayout layoutHeader, layoutShare, layoutRateUs, layoutTranslation, layoutPremium, layoutMoreApps, layoutWhatsApp, layoutContactUs, layoutWebSite;
    TextView txtShare, txtRateUs, txtTranslation, txtPremium, txtMoreApps, txtWhatsApp, txtContactUs, txtWebSite;
    ImageView imgHeader, imgShare, imgRateUs, imgTranslation, imgPremium, imgMoreApps, imgWhatsApp, imgContactUs, imgWebSite;
    /**
     * Created anew in every onCreateView and used only for the banner image lookup.
     */
    AppUtilDAO appDAO;
    /**
     * Set in onAttach and cleared in onDetach; most helpers call it without a null check, so they
     * must run while the fragment is attached.
     */
    private OnFragmentInteractionListener mListener;

    public more_fragment() {
        // Required empty public constructor
    }

    public static more_fragment newInstance() {
        more_fragment fragment = new more_fragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.more_fragment_layout, container, false);

        appDAO = new AppUtilDAO(getContext());

        layoutHeader = view.findViewById(R.id.layoutHeader);
        layoutShare = view.findViewById(R.id.layoutShare);
        layoutRateUs = view.findViewById(R.id.layoutRateUs);
        layoutTranslation = view.findViewById(R.id.layoutTranslation);
        layoutPremium = view.findViewById(R.id.layoutPremium);
        layoutMoreApps = view.findViewById(R.id.layoutMoreApps);
        layoutWhatsApp = view.findViewById(R.id.layoutWhatsApp);
        layoutContactUs = view.findViewById(R.id.layoutContactUs);
        layoutWebSite = view.findViewById(R.id.layoutWebSite);

        txtShare = view.findViewById(R.id.txtShare);
        txtRateUs = view.findViewById(R.id.txtRateUs);
        txtTranslation = view.findViewById(R.id.txtTranslation);
        txtPremium = view.findViewById(R.id.txtPremium);
        txtMoreApps = view.findViewById(R.id.txtMoreApps);
        txtWhatsApp = view.findViewById(R.id.txtWhatsApp);
        txtContactUs = view.findViewById(R.id.txtContactUs);
        txtWebSite = view.findViewById(R.id.txtWebSite);

        imgHeader = view.findViewById(R.id.imgHeader);
        imgShare = view.findViewById(R.id.imgShare);
        imgRateUs = view.findViewById(R.id.imgRateUs);
        imgTranslation = view.findViewById(R.id.imgTranslation);
        imgPremium = view.findViewById(R.id.imgPremium);
        imgMoreApps = view.findViewById(R.id.imgMoreApps);
        imgWhatsApp = view.findViewById(R.id.imgWhatsApp);
        imgContactUs = view.findViewById(R.id.imgContactUs);
        imgWebSite = view.findViewById(R.id.imgWebSite);

        // All three views of a row share this one listener, so a tap anywhere on a row reaches the
        // same branch in onClick.
        layoutHeader.setOnClickListener(this);
        layoutShare.setOnClickListener(this);
        layoutRateUs.setOnClickListener(this);
        layoutTranslation.setOnClickListener(this);
        layoutPremium.setOnClickListener(this);
        layoutMoreApps.setOnClickListener(this);
        layoutWhatsApp.setOnClickListener(this);
        layoutContactUs.setOnClickListener(this);
        layoutWebSite.setOnClickListener(this);

        txtShare.setOnClickListener(this);
        txtRateUs.setOnClickListener(this);
        txtTranslation.setOnClickListener(this);
        txtPremium.setOnClickListener(this);
        txtMoreApps.setOnClickListener(this);
        txtWhatsApp.setOnClickListener(this);
        txtContactUs.setOnClickListener(this);
        txtWebSite.setOnClickListener(this);

        imgHeader.setOnClickListener(this);
        imgShare.setOnClickListener(this);
        imgRateUs.setOnClickListener(this);
        imgTranslation.setOnClickListener(this);
        imgPremium.setOnClickListener(this);
        imgMoreApps.setOnClickListener(this);
        imgWhatsApp.setOnClickListener(this);
        imgContactUs.setOnClickListener(this);
        imgWebSite.setOnClickListener(this);

        // A purchased user sees neither the premium row nor the banner, and no ad lookup or
        // impression report happens.
        if (GetPurchased()) {
            layoutPremium.setVisibility(View.GONE);
            layoutHeader.setVisibility(View.GONE);
        } else {
            // The ad load starts before the header becomes visible; Glide fills imgHeader
            // asynchronously, showing the placeholder until then.
            LoadAdvertiesment();
            layoutPremium.setVisibility(View.VISIBLE);
            layoutHeader.setVisibility(View.VISIBLE);
        }
        // The host is notified on every view creation, whether or not the user has purchased.
        onLoading();
        return view;
    }

    // convert from bitmap to byte array
    public static byte[] getBytes(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        if (bitmap != null) {
            // PNG is lossless, so the quality argument of 0 is ignored; a null bitmap yields null
            // rather than an empty array.
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
            return stream.toByteArray();
        }
        return null;
    }

    private boolean isNetworkAvailable() {
        // Fully delegated to the host, so mListener must be non-null here.
        return mListener.onCheckConnection();
    }

    private void LoadAdvertiesment() {
        // The banner is skipped without a network, when the configured image URL is null, equals
        // "NA" or is empty.
        if (isNetworkAvailable()) {

            if (AppConfig.MORE_AD_IMAGE_URL != null) {
                if (!AppConfig.MORE_AD_IMAGE_URL.equals("NA")) {
                    if (AppConfig.MORE_AD_IMAGE_URL.length() > 0) {
                        try {
                            // The configured URL only gates the load; the image actually shown
                            // comes from the DAO for the current language and slot 2, while the
                            // configured URLs are what get reported.
                            String image_url = appDAO.GetImageUrl(AppConfig.LANGUAGE_CODE, 2);
                            // A result of five characters or fewer, such as "", counts as no
                            // banner; a null result throws on length() and ends in the catch
                            // below.
                            if (image_url.length() > 5) {
                                // The impression is reported before Glide starts, so it is counted
                                // even if the download later fails.
                                onAdLoading("I", 2, AppConfig.MORE_AD_IMAGE_URL, AppConfig.MORE_AD_NAV_URL);

                                // With DiskCacheStrategy.NONE the image is downloaded again each
                                // time the view is created.
                                Glide.with(getContext())
                                        .load(image_url)
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .placeholder(R.drawable.banner)
                                        .into(imgHeader);

                            }
                        } catch (Exception ex) {
                            Log.e("error", ex.getMessage());
                        }
                    }
                }
            }
        }
    }

    /**
     * Opens the configured ad link only when every banner condition holds and the link is longer
     * than five characters; each other case opens the fixed store page instead.
     */
    private void Navigate() {
        try {
            if (isNetworkAvailable()) {

                if (AppConfig.MORE_AD_IMAGE_URL != null) {
                    if (!AppConfig.MORE_AD_IMAGE_URL.equals("NA")) {
                        if (AppConfig.MORE_AD_IMAGE_URL.length() > 0) {
                            // For example, a nav URL of "abc" (three characters) falls through to
                            // the store page and reports no click.
                            if (AppConfig.MORE_AD_NAV_URL.length() > 5) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.MORE_AD_NAV_URL)));
                                // The click is reported only after startActivity returns; if it
                                // throws, the catch logs it and no "C" event is sent.
                                onAdLoading("C", 2, AppConfig.MORE_AD_IMAGE_URL, AppConfig.MORE_AD_NAV_URL);
                            } else {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.app")));
                            }
                        } else {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.app")));
                        }
                    } else {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.app")));
                    }
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.app")));
                }
            } else {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.app")));
            }
        } catch (Exception ex) {
            Log.e("error", ex.getMessage());
        }
    }

    /**
     * Reads the "PREMIUM" flag, which defaults to false when never stored.
     */
    private Boolean GetPremium() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
        return settings.getBoolean("PREMIUM", false);
    }

    private Boolean GetPurchased() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Defaults to false, so a fresh install with no stored flag is treated as not purchased
        // and shows the banner.
        return settings.getBoolean("PURCHASED", false);
    }

    public void onButtonPressed(Uri uri) {
        // This is the one listener call here that checks for null, so it is harmless after detach.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener; any other host fails fast at attach time.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the activity so the fragment does not keep it alive after detach.
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity, so only the exact instances bound in onCreateView match.
        if (v == layoutShare || v == txtShare || v == imgShare) {
            AppShare();
        } else if (v == layoutRateUs || v == txtRateUs || v == imgRateUs) {
            ShowRatingDialog();
        } else if (v == layoutTranslation || v == txtTranslation || v == imgTranslation) {
            ShowTranslationActivity();
        } else if (v == layoutPremium || v == txtPremium || v == imgPremium) {
            ShowIAP();
        } else if (v == layoutMoreApps || v == txtMoreApps || v == imgMoreApps) {
            MoreApps();
        } else if (v == layoutWhatsApp || v == txtWhatsApp || v == imgWhatsApp) {
            WhatsApp();
        } else if (v == layoutContactUs || v == txtContactUs || v == imgContactUs) {
            ContactUs();
        } else if (v == layoutWebSite || v == txtWebSite || v == imgWebSite) {
            VisitWebsite();
        } else if (v == layoutHeader || v == imgHeader) {
            Navigate();
        }
    }

    private boolean AppShare() {
        mListener.onSharing();
        return true;
    }

    private boolean ShowTranslationActivity() {
        // Explicit intents start activities in this app package, whereas the link helpers below
        // use implicit VIEW intents.
        startActivity(new Intent(getContext(), translation_activity.class));
        return true;
    }

    private boolean ContactUs() {
        startActivity(new Intent(getContext(), feedback_activity.class));
        return true;
    }

    private boolean WhatsApp() {
        // Unlike Navigate, no catch surrounds this startActivity call.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://whatsapp.com/channel/CHANNEL_ID")));
        return true;
    }

    private boolean VisitWebsite() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example/")));
        return true;
    }

    private boolean MoreApps() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID")));
        return true;
    }

    private boolean ShowRatingDialog() {
        mListener.onShowRatingDialog();
        return true;
    }

    private boolean ShowIAP() {
        mListener.onShowIAPDialog();
        return true;
    }

    private boolean onLoading() {
        mListener.onLoading();
        return true;
    }

    /**
     * Ad unit 2 is this screen's ad slot. It matches the slot used for the DAO lookup.
     */
    private boolean onAdLoading(String action, int adUnit, String imageURL, String navURL) {
        // Forwards the values unchanged; this class sends "I" when the banner loads and "C" when
        // it is followed.
        mListener.onAdLoading(action, adUnit, imageURL, navURL);
        return true;
    }

}
