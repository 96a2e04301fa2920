/*
 * Hosts the main four-tab screen and the purchase, rating, promotion, language and advertising
 * features around it. Bottom-bar clicks reach onClick, which restyles the tabs through AdjsutTabs,
 * records the tab in AppConfig.ACTIVE_ACTIVITY and swaps in the fragment that GetHomeFragment
 * picks from menuIndex. Flags kept in the default SharedPreferences decide at startup which
 * dialogs and ads appear. Play Billing purchases are registered with the server over Volley,
 * acknowledged, and then send the user to the splash screen. A language choice is only staged
 * until the dialog's change button applies it and recreates the activity.
 */
package com.obverix.ecg.electrocardiography;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.SkuDetails;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obverix.ecg.electrocardiography.app.AppConfig;
import com.obverix.ecg.electrocardiography.app.AppController;
import com.obverix.ecg.electrocardiography.app.LocaleHelper;
import com.obverix.ecg.electrocardiography.database.AppUtilDAO;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.common.collect.ImmutableList;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.google.firebase.messaging.FirebaseMessaging;
import com.hsalf.smilerating.SmileRating;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives its own view clicks, the fragments' callbacks through OnFragmentInteractionListener,
 * Play Billing purchase updates and acknowledgement results, so one instance is the listener for
 * all of them.
 */
public class main_activity extends AppCompatActivity implements View.OnClickListener , OnFragmentInteractionListener,
        PurchasesUpdatedListener, AcknowledgePurchaseResponseListener{
    /**
     * The selected tab, from 1 to 4. AdjsutTabs writes it and GetHomeFragment reads it later,
     * inside the posted runnable, so the value at run time decides the fragment.
     */
    private int menuIndex = 1;
    private static final String TAG_HEART = "heart";
    private static final String TAG_LUNG = "lung";
    private static final String TAG_MORE = "more";
    /**
     * Used as the fragment tag on every replace; this class only reads it.
     */
    public static String CURRENT_TAG = TAG_HEART;
    LinearLayout layoutLibrary,layoutLearn,layoutCases,layoutMore;
    ImageView imgLibrary,imgLearn,imgCases,imgMore;
    private Handler mHandler;
    TextView txtLibrary,txtLearn,txtCases,txtMore;
    LinearLayout lnrAds,lnrBottomBar;
    private AdView mAdView;
    private InterstitialAd mInterstitialAd;
    AdRequest adRequest1;
    Button btnChange;
    ImageView  img_de, img_pt,img_zh,img_ru,img_en,img_es;
    RelativeLayout layoutbtnChange;
    private TextView txtDetails;
    private LinearLayout layoutPremium;
    private LinearLayout  layoutReview;
    private ImageView img;
    private TextView txtOffervalid,txtPremium,txtReview;

    ImageView imgLangCode,imgdown;
    TextView txtLangCode;
    SmileRating smileRating;
    /**
     * Each of these dialogs is rebuilt from scratch every time it is shown, so the fields only
     * point at the most recent instance.
     */
    Dialog rateDialog, iapDialog, dlgChangeLanguage;
    ImageView imageView;
    /**
     * Side output of GetRated, which stores the raw RATED preference here while it checks it.
     */
    private int rated;
    String iap_name ;
    // IAP
    String premiumOfferIAP="";
    /**
     * Cache of product details. It is replaced only when a product query returns OK, and
     * ShowIAPDialog, BuySpecificIAP and BuyPremium search it by product id.
     */
    protected List<ProductDetails> mProductDetailsLst = new ArrayList<>();
    /**
     * Set to 1 on the first premium-offer tap so that further taps on the same promotion dialog do
     * not send a second SET_PREMIUM request; it resets only when the activity is recreated.
     */
    private int showpromotionClick=0;
    /**
     * Language code staged by SetLanguage; it only takes effect when the change button in the
     * language dialog is pressed.
     */
    String temp_langcode="en";
    private static final String TAG = "main_activity";

    LinearLayout layout_zh,layout_pt,layout_de,layout_ru,layout_en,layout_es;
    TextView txt_de, txt_pt,txt_zh,txt_ru,txt_en,txt_es;
    private BillingClient billingClient;
    private AppUtilDAO dao;
    private Dialog dlgPromo;
    private List<String> mSkuList = new ArrayList<>();
    private List<SkuDetails> mSkuDetailsList = new ArrayList<>();

    @Override
    protected void attachBaseContext(Context newBase) {
        // The locale is applied to the base context before any resources resolve. This lets
        // recreate() after a language change rebuild every string in the newly saved
        // AppConfig.LANGUAGE_CODE.
        super.attachBaseContext(LocaleHelper.setLocale(newBase, AppConfig.LANGUAGE_CODE));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);
        getSupportActionBar().hide();

        // The window is marked secure, which blocks screenshots and screen recording of it, unless
        // the SCREENSHOT preference is true.
        if (!GetScreenshot()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        // The DAO must exist before LoadMoreAdvertiesement and any server request, because both
        // read from it.
        dao = new AppUtilDAO(this);
        dlgPromo = new Dialog(this);
        iap_name=AppConfig.PURCHASE_IAP;
        // A Handler made with no arguments binds to the calling thread's looper, here the main
        // thread, so the fragment transactions posted by LoadHomeFragment run on the UI thread.
        mHandler = new Handler();
        layoutLibrary=(LinearLayout)findViewById(R.id.layoutLibrary);
        layoutLearn=(LinearLayout)findViewById(R.id.layoutLearn);
        layoutCases=(LinearLayout)findViewById(R.id.layoutCases);
        layoutMore=(LinearLayout)findViewById(R.id.layoutMore);
        lnrAds=(LinearLayout)findViewById(R.id.lnrAds);
        lnrBottomBar=(LinearLayout)findViewById(R.id.lnrBottomBar);
        // Purchasers always see the bottom bar. Everyone else sees it only when the BOTTOM_BAR
        // preference is true.
        if(GetPurchased()){
            lnrBottomBar.setVisibility(View.VISIBLE);
        }else{
            if(GetBottomBarVisibility()) {
                lnrBottomBar.setVisibility(View.VISIBLE);
            }else{
                lnrBottomBar.setVisibility(View.GONE);
            }

        }

        imgLibrary=(ImageView)findViewById(R.id.imgLibrary);
        imgLearn=(ImageView)findViewById(R.id.imgLearn);
        imgCases=(ImageView)findViewById(R.id.imgCases);
        imgMore=(ImageView)findViewById(R.id.imgMore);

        txtLibrary=(TextView)findViewById(R.id.txtLibrary);
        txtLearn=(TextView)findViewById(R.id.txtLearn);
        txtCases=(TextView)findViewById(R.id.txtCases);
        txtMore=(TextView)findViewById(R.id.txtMore);

        layoutLibrary.setOnClickListener(this);
        layoutLearn.setOnClickListener(this);
        layoutCases.setOnClickListener(this);
        layoutMore.setOnClickListener(this);

        imgLibrary.setOnClickListener(this);
        imgLearn.setOnClickListener(this);
        imgCases.setOnClickListener(this);
        imgMore.setOnClickListener(this);
        txtLibrary.setOnClickListener(this);
        txtLearn.setOnClickListener(this);
        txtCases.setOnClickListener(this);
        txtMore.setOnClickListener(this);
        imageView = (ImageView) findViewById(R.id.imageView);
        imageView.setOnClickListener(this);
        // When the launching intent carries extras, the value read from them is not kept and no
        // initial tab is opened from this branch.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            extras.getString("key");
        }else {
            // The last tab is restored by calling onClick with that tab's icon, which reuses the
            // restyle, fragment-load and bookkeeping steps. Any value other than 1 to 3 opens the
            // library tab. Fields not yet assigned here, such as the language views, are null and
            // simply never match the clicked view.
            if(AppConfig.ACTIVE_ACTIVITY==0) {
                onClick(imgLibrary);
            }else if(AppConfig.ACTIVE_ACTIVITY==1){
                onClick(imgLearn);
            }else if(AppConfig.ACTIVE_ACTIVITY==2){
                onClick(imgCases);
            }else if(AppConfig.ACTIVE_ACTIVITY==3){
                onClick(imgMore);
            }else{
                onClick(imgLibrary);
            }
        }
        imgLangCode = (ImageView) findViewById(R.id.imgLangCode);
        imgdown=(ImageView) findViewById(R.id.imgdown);
        txtLangCode = (TextView) findViewById(R.id.txtLangCode);
        imgLangCode.setOnClickListener(this);
        txtLangCode.setOnClickListener(this);
        imgdown.setOnClickListener(this);

        // Starts the billing connection asynchronously. Product details and any queued
        // premiumOfferIAP purchase are handled later in the connection callback, not here.
        Init_IAP();

        // The rating prompt appears once the stored login count is strictly greater than
        // AppConfig.AUTO_RATE_LOGINS and the user has never rated. For example, with a threshold
        // of 5, the sixth counted login triggers it.
        if (GetRateLogins() > AppConfig.AUTO_RATE_LOGINS && !GetRated()) {
            ShowRatingDialog();
        }


        // Under the SRI_PROMO preference, non-premium users get the premium offer dialog. Once the
        // offer has been tapped (SRI_LANKA_PROMO_VISIBLE), the review variant is shown a single
        // time, because ShowReview sets SHOW_BANNER_REVIEW. Both calls configure the same
        // dlgPromo, so when both apply, the review layout is what ends up displayed.
        if(GetSriLankaPromo()){
            if(!GetPremium()) {
                handlePromotion();
            }
            if(GetSriLankaPromoVisible()){
                if(!GetShowBannerReview()) {
                    ShowReview();
                }
            }
        }

        // The ad URLs must be loaded into AppConfig first, because HandleAdMob decides between the
        // in-house bottom banner and an AdMob banner from AppConfig.BOTTOM_AD_IMAGE_URL.
        LoadMoreAdvertiesement();
        if(!GetPurchased()) {
            HandleAdMob();
        }
    }

    /**
     * Looks up the framework boolean resource config_showNavigationBar by name. getIdentifier
     * returns 0 when no such resource exists, and in that case the result is false without reading
     * anything.
     */
    public boolean hasNavBar (Resources resources)
    {
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && resources.getBoolean(id);
    }

    /**
     * Reuses the promotion layout in its review-only form: the premium button is hidden and the
     * review button is shown, so the only choices are to rate or to dismiss.
     */
    private void ShowReview(){
        //Promotion Dialog
        dlgPromo.setContentView(R.layout.dlgpromo);
        layoutPremium = (LinearLayout)dlgPromo.findViewById(R.id.layoutPremium);
        img = (ImageView)dlgPromo.findViewById(R.id.img);
        txtPremium=(TextView)dlgPromo.findViewById(R.id.txtPremium);
        txtDetails=(TextView)dlgPromo.findViewById(R.id.txtDetails);

        layoutReview=(LinearLayout)dlgPromo.findViewById(R.id.layoutReview);
        txtReview=(TextView)dlgPromo.findViewById(R.id.txtReview);

        layoutPremium.setOnClickListener(this);
        txtPremium.setOnClickListener(this);
        layoutReview.setOnClickListener(this);
        txtReview.setOnClickListener(this);

        layoutPremium.setVisibility(View.GONE);
        txtPremium.setVisibility(View.GONE);
        layoutReview.setVisibility(View.VISIBLE);
        txtReview.setVisibility(View.VISIBLE);

        img.setImageResource(R.drawable.premium);
        // Saved before showing, so the guard in onCreate keeps this variant from appearing on any
        // later launch.
        SetShowBannerReview(true);

        //now that the dialog is set up, it's time to show it
        Window window = dlgPromo.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        // Clears the blur-behind flag. Together with the transparent, match-parent window below,
        // this makes the layout's own drawing fill the screen without a default dialog frame.
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        window.setAttributes(wlp);
        dlgPromo.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dlgPromo.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dlgPromo.show();
    }

    /**
     * Shows the premium offer variant of the promotion layout. Tapping its premium button goes
     * through onClick to Premium, and tapping review goes to the rating dialog.
     */
    private void handlePromotion(){
        //Promotion Dialog
        dlgPromo.setContentView(R.layout.dlgpromo);
        layoutPremium = (LinearLayout)dlgPromo.findViewById(R.id.layoutPremium);
        img = (ImageView)dlgPromo.findViewById(R.id.img);
        txtOffervalid=(TextView)dlgPromo.findViewById(R.id.txtOffervalid);
        txtPremium=(TextView)dlgPromo.findViewById(R.id.txtPremium);
        txtDetails=(TextView)dlgPromo.findViewById(R.id.txtDetails);

        layoutReview=(LinearLayout)dlgPromo.findViewById(R.id.layoutReview);
        txtReview=(TextView)dlgPromo.findViewById(R.id.txtReview);

        layoutPremium.setOnClickListener(this);
        txtPremium.setOnClickListener(this);
        layoutReview.setOnClickListener(this);
        txtReview.setOnClickListener(this);

        // The validity text comes straight from the SRI_PROMO_DATE preference; when that key was
        // never stored, the field is set to an empty string.
        txtOffervalid.setText(GetSriLankaPromoDate());

        //now that the dialog is set up, it's time to show it
        Window window = dlgPromo.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        window.setAttributes(wlp);
        dlgPromo.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dlgPromo.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dlgPromo.show();
    }

    /**
     * The count is read as stored. In this class it is only ever reset to 0, by ResetRatelogins.
     */
    private int GetRateLogins() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        return prefs.getInt("RATE_LOGINS", 0);
    }

    /**
     * Any value above 0 counts as rated; SetRated writes 1.
     */
    private boolean GetRated() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        rated = prefs.getInt("RATED", 0);
        return rated > 0;
    }

    /**
     * Single dispatcher for every view that registers this activity as its listener. The checks
     * are independent ifs rather than else-ifs, so each one compares the clicked view by identity,
     * and only the group that owns that view acts.
     */
    @Override
    public void onClick(View v) {
        if (v == layoutLibrary || v==imgLibrary || v==txtLibrary) {
            AdjsutTabs(1);
            LoadHomeFragment();
            AppConfig.ACTIVE_ACTIVITY=0;
        }

        if (v == layoutLearn || v==imgLearn || v==txtLearn) {
            AdjsutTabs(2);
            LoadHomeFragment();
            AppConfig.ACTIVE_ACTIVITY=1;
        }

        if (v == layoutCases || v==imgCases || v==txtCases) {
            AdjsutTabs(3);
            LoadHomeFragment();
            // The cases and more tabs set AD_TIME, which LoadInterstitialAd requires before it
            // requests a full-screen ad.
            AppConfig.AD_TIME=true;
            AppConfig.ACTIVE_ACTIVITY=2;
        }

        if (v == layoutMore || v==imgMore || v==txtMore) {
            AdjsutTabs(4);
            LoadHomeFragment();
            AppConfig.AD_TIME=true;
            AppConfig.ACTIVE_ACTIVITY=3;
        }
        if (v == imgLangCode || v==txtLangCode || v==imgdown) {
            ShowChangeLanguageDialog();
        }
        // Selecting a language row only stages and highlights the code. Nothing is saved until the
        // change button is pressed.
        if (v == layout_ru || v==img_ru || v==txt_ru) {
            SetLanguage("ru");
        }
        if (v == layout_en || v==img_en || v==txt_en) {
            SetLanguage("en");
        }
        if (v == layout_de || v==img_de || v==txt_de) {
            SetLanguage("de");
        }
        if (v == layout_pt || v==img_pt || v==txt_pt) {
            SetLanguage("pt");
        }
        if (v == layout_zh || v==img_zh || v==txt_zh) {
            SetLanguage("zh");
        }
        if (v == layout_es || v==img_es || v==txt_es) {
            SetLanguage("es");
        }
        // Order of steps when applying a language: save it to LANG_CODE, update the global code,
        // close the dialog, reload the ad URLs for the new language, move the messaging topic
        // subscription, and finally recreate so attachBaseContext applies the new locale to every
        // view.
        if(v==btnChange || v== layoutbtnChange){
            SetDefaultLanguage(temp_langcode);
            AppConfig.LANGUAGE_CODE=temp_langcode;
            dlgChangeLanguage.dismiss();
            LoadMoreAdvertiesement();
            SubscribeToTopic();
            // restart activity
            LocaleHelper.setLocale(this, AppConfig.LANGUAGE_CODE);
            recreate();
        }

        if(v==imageView){
            Navigate();
        }

        // The first tap shows a checking message, greys the button, records that the offer was
        // seen (enabling ShowReview on a later launch) and sends the SET_PREMIUM request. The
        // counter blocks repeat requests.
        if(v== layoutPremium || v==txtPremium){
            if(showpromotionClick==0) {
                txtDetails.setText(getResources().getString(R.string.Checking));
                showpromotionClick=1;
                layoutPremium.setBackground(getResources().getDrawable(R.drawable.roundedbutton_gray));
                SetSriLankaPromoVisible(true);
                Premium();
            }

        }
        // The promotion is closed and FIRST_RATE is stored before the rating dialog opens.
        if(v==layoutReview || v== txtReview){
            dlgPromo.dismiss();
            SetFirstRate(true);
            ShowRatingDialog();
        }

    }


    /**
     * Posts the SET_PREMIUM tag with the account email from the DAO. Only a JSON body whose
     * success field is true leads to ShowPromotion. A false value, unparseable text, a missing
     * field, any other exception or a network error all open the maintenance screen, which also
     * finishes this activity. The request times out after 8000 ms and uses Volley's default retry
     * count and backoff.
     */
    private void Premium() {
        StringRequest strReq = new StringRequest(Request.Method.POST, AppConfig.URL_REGISTRATION, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Response: " + response);
                try {
                    JSONObject jObj = new JSONObject(response);

                    // getBoolean throws JSONException when the key is absent or not a boolean,
                    // which the catch below routes to the maintenance screen.
                    boolean success = jObj.getBoolean("success");

                    if (success) {
                        ShowPromotion();
                    } else {
                        LoadMaintainanceActivity();
                    }
                } catch (JSONException e) {
                    LoadMaintainanceActivity();
                }catch (Exception e) {
                    LoadMaintainanceActivity();
                }


            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LoadMaintainanceActivity();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                //  Posting parameters to post url
                Map<String, String> params = new HashMap<String, String>();
                params.put("tag", "SET_PREMIUM");
                params.put("email", dao.GetEmail());
                return params;
            }
        };

        // Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                8000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(strReq, "SetPremium");
    }

    /**
     * commit writes synchronously on the calling thread and returns a success flag, which this
     * setter, like the others in this class, ignores.
     */
    private void SetFirstRate(Boolean value){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("FIRST_RATE",value);
        editor.commit();
    }

    private void SetShowBannerReview(Boolean value){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("SHOW_BANNER_REVIEW",value);
        editor.commit();
    }

    private Boolean GetShowBannerReview() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        return prefs.getBoolean("SHOW_BANNER_REVIEW", false);
    }

    private void SetSriLankaPromoVisible(Boolean value){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("SRI_LANKA_PROMO_VISIBLE",value);
        editor.commit();
    }

    /**
     * Defaults to false, so ShowReview never runs until the premium offer button has been tapped
     * at least once.
     */
    private Boolean GetSriLankaPromoVisible() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        return prefs.getBoolean("SRI_LANKA_PROMO_VISIBLE", false);
    }

    private String GetSriLankaPromoDate(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        return prefs.getString("SRI_PROMO_DATE", "");
    }

    /**
     * Reads the flag that SetFirstRate stores when the review button is tapped; it defaults to
     * false.
     */
    private Boolean GetFirstRate() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        return prefs.getBoolean("FIRST_RATE", false);
    }

    /**
     * finish() removes this activity, so pressing back from the maintenance screen does not return
     * here.
     */
    public void LoadMaintainanceActivity() {
        Intent intent = new Intent(getBaseContext(), maintainance_activity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Four chained timers, each finishing after 2000 ms; their onTick bodies are empty, so the
     * interval argument has no effect. Traced from the start: at about 2 s the details text
     * switches to setPremium, at about 4 s it switches to setUpgrade, and at about 8 s the dialog
     * closes and the splash activity starts. This activity is not finished there.
     */
    private void ShowPromotion(){
        CountDownTimer mCountDownTimer = new CountDownTimer(2000, 3000) {
            @Override
            public void onTick(long l) {

            }
            @Override
            public void onFinish() {
                System.out.println("Debug after");
                txtDetails.setText(getResources().getString(R.string.setPremium));
                CountDownTimer mCountDownTimer1 = new CountDownTimer(2000, 3000) {
                    @Override
                    public void onTick(long l) {

                    }
                    @Override
                    public void onFinish() {
                        System.out.println("Debug after");
                        txtDetails.setText(getResources().getString(R.string.setUpgrade));
                        CountDownTimer mCountDownTimer2 = new CountDownTimer(2000, 10000) {
                            @Override
                            public void onTick(long l) {

                            }
                            @Override
                            public void onFinish() {
                                CountDownTimer mCountDownTimer = new CountDownTimer(2000, 3000) {
                                    @Override
                                    public void onTick(long l) {

                                    }
                                    @Override
                                    public void onFinish() {
                                        dlgPromo.dismiss();
                                        Intent intent = new Intent(main_activity.this, splash_activity.class);
                                        startActivity(intent);
                                    }
                                }.start();
                            }
                        }.start();
                    }
                }.start();
            }
        }.start();
    }

    /**
     * Opens the in-house bottom ad only while online, and only when the image URL is set, not "NA"
     * and not empty, and the navigation URL is longer than 5 characters. The click is logged as
     * action C for ad unit 3 before the browser intent starts. Any exception, such as no app able
     * to handle the URL, is caught and logged.
     */
    private void Navigate() {
        try {
            if(isNetworkAvailable()) {
                if ((AppConfig.BOTTOM_AD_IMAGE_URL != null) && !AppConfig.BOTTOM_AD_IMAGE_URL.equals("NA") && (AppConfig.BOTTOM_AD_IMAGE_URL.length() > 0) && (AppConfig.BOTTOM_AD_NAV_URL.length() > 5)) {
                    onAdLoading("C", 3, AppConfig.BOTTOM_AD_IMAGE_URL, AppConfig.BOTTOM_AD_NAV_URL);
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.BOTTOM_AD_NAV_URL));
                    startActivity(i);
                }
            }
        }catch (Exception e) {
            Log.e("error", e.getMessage());
        }
    }

    /**
     * Unsubscribes from all six language topics and then subscribes to the current code, so push
     * messages arrive for one language at a time.
     */
    private void SubscribeToTopic(){
        FirebaseMessaging.getInstance().unsubscribeFromTopic("en");
        FirebaseMessaging.getInstance().unsubscribeFromTopic("es");
        FirebaseMessaging.getInstance().unsubscribeFromTopic("de");
        FirebaseMessaging.getInstance().unsubscribeFromTopic("pt");
        FirebaseMessaging.getInstance().unsubscribeFromTopic("zh");
        FirebaseMessaging.getInstance().unsubscribeFromTopic("ru");
        FirebaseMessaging.getInstance().subscribeToTopic(AppConfig.LANGUAGE_CODE);
    }

    /**
     * Slots 2 and 3 in the DAO hold the more-page ad and the bottom ad for the current language;
     * both are copied into AppConfig. An exception is swallowed, which leaves whatever values
     * AppConfig already held.
     */
    private void LoadMoreAdvertiesement(){
        try {
            AppConfig.MORE_AD_IMAGE_URL = dao.GetImageUrl(AppConfig.LANGUAGE_CODE, 2);
            AppConfig.MORE_AD_NAV_URL = dao.GetNavUrl(AppConfig.LANGUAGE_CODE, 2);
            AppConfig.BOTTOM_AD_IMAGE_URL = dao.GetImageUrl(AppConfig.LANGUAGE_CODE, 3);
            AppConfig.BOTTOM_AD_NAV_URL = dao.GetNavUrl(AppConfig.LANGUAGE_CODE, 3);
        }catch (Exception e) {
        }
    }

    /**
     * Bolds the chosen tab's label and paints its background with green_theme, while the other
     * three get a normal typeface and black. Any id other than 2, 3 or 4 is treated as tab 1, so
     * menuIndex always ends up between 1 and 4.
     */
    private void AdjsutTabs(int menuid) {
        if(menuid==4) {
            menuIndex = 4;
            txtLibrary.setTypeface(null, Typeface.NORMAL);
            txtLearn.setTypeface(null, Typeface.NORMAL);
            txtCases.setTypeface(null, Typeface.NORMAL);
            txtMore.setTypeface(null, Typeface.BOLD);
            layoutLibrary.setBackgroundColor(ContextCompat.getColor(this, R.color.black));
            layoutLearn.setBackgroundColor(ContextCompat.getColor(this, R.color.black));
            layoutCases.setBackgroundColor(ContextCompat.getColor(this, R.color.black));
            layoutMore.setBackgroundColor(ContextCompat.getColor(this, R.color.green_theme));
        }else if(menuid==3) {
            menuIndex = 3;
            txtLibrary.setTypeface(null, Typeface.NORMAL);
            txtLearn.setTypeface(null, Typeface.NORMAL);
            txtCases.setTypeface(null, Typeface.BOLD);
            txtMore.setTypeface(null, Typeface.NORMAL);
            layoutLibrary.setBackgroundColor(ContextCompat.getColor(this, R.color.black));
            layoutLearn.setBackgroundColor(ContextCompat.getColor(this, R.color.black));
            layoutCases.setBackgroundColor(ContextCompat.getColor(this, R.color.green_theme));
            layoutMore.setBackgroundColor(ContextCompat.getColor(this, R.color.black));
        }else if(menuid==2) {
            menuIndex = 2;
            txtLibrary.setTypeface(null, Typeface.NORMAL);
            txtLearn.setTypeface(null, Typeface.BOLD);
            txtCases.setTypeface(null, Typeface.NORMAL);
            txtMore.setTypeface(null, Typeface.NORMAL);
            layoutLibrary.setBackgroundColor(ContextCompat.getColor(this, R.color.black));
            layoutLearn.setBackgroundColor(ContextCompat.getColor(this, R.color.green_theme));
            layoutCases.setBackgroundColor(ContextCompat.getColor(this, R.color.black));
            layoutMore.setBackgroundColor(ContextCompat.getColor(this, R.color.black));
        }else {
            menuIndex = 1;
            txtLibrary.setTypeface(null, Typeface.BOLD);
            txtLearn.setTypeface(null, Typeface.NORMAL);
            txtCases.setTypeface(null, Typeface.NORMAL);
            txtMore.setTypeface(null, Typeface.NORMAL);
            layoutLibrary.setBackgroundColor(ContextCompat.getColor(this, R.color.green_theme));
            layoutLearn.setBackgroundColor(ContextCompat.getColor(this, R.color.black));
            layoutCases.setBackgroundColor(ContextCompat.getColor(this, R.color.black));
            layoutMore.setBackgroundColor(ContextCompat.getColor(this, R.color.black));
        }
    }

    /**
     * The transaction is posted rather than run inline, so it happens after the current click
     * finishes and reads menuIndex at that point. If two tabs are tapped in quick succession, both
     * posts load the fragment for the later tab. commitAllowingStateLoss avoids an exception when
     * the post runs after the state has been saved, at the cost of that transaction possibly being
     * lost.
     */
    private void LoadHomeFragment() {
        // The fragment is loaded through a posted runnable with a cross fade effect
        Runnable mPendingRunnable = new Runnable() {
            @Override
            public void run() {
                // update the main content by replacing fragments
                Fragment fragment = GetHomeFragment();
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(android.R.anim.fade_in,
                        android.R.anim.fade_out);
                fragmentTransaction.replace(R.id.frame_technique, fragment, CURRENT_TAG);
                fragmentTransaction.commitAllowingStateLoss();
            }
        };
        mHandler.post(mPendingRunnable);
    }

    /**
     * Maps 1 to the library list, 2 to learn, 3 to the cases list (the same fragment class with a
     * different argument), and 4 or 5 to the more page. Any other value falls back to the library.
     */
    private Fragment GetHomeFragment() {
        // update the main content by replacing fragments
        Fragment fragment=null;
        switch (menuIndex) {
            case 1:
                fragment=ecg_fragment.newInstance("LIBRARY");
                break;

            case 2:
                fragment=learn_fragment.newInstance("LEARN");
                break;

            case 3:
                fragment=ecg_fragment.newInstance("CASES");
                break;

            case 4:
                fragment=more_fragment.newInstance();
                break;

            case 5:
                fragment=more_fragment.newInstance();
                break;

            default:
                fragment=ecg_fragment.newInstance("LIBRARY");
                break;
        }
        return fragment;
    }

    /**
     * These callbacks let hosted fragments reach activity features (rating, purchase dialog,
     * sharing, interstitial load, ad logging, connectivity) without holding a reference to this
     * class.
     */
    @Override
    public void onShowRatingDialog() {
        ShowRatingDialog();
    }
    @Override
    public void onShowIAPDialog() {
        ShowIAPDialog();
    }
    @Override
    public void onSharing() {
        ShareLink();
    }
    @Override
    public void onLoading() {
        LoadInterstitialAd();
    }
    @Override
    public void onAdLoading(String action, int ad_unit,String imageURL, String navURL) {
        LogAdvertisement(action,ad_unit,imageURL,navURL);
    }

    @Override
    public boolean onCheckConnection() {
        return isNetworkAvailable();
    }

    /**
     * Returns false when there is no active network or it is not connected. It checks connectivity
     * only, not whether the server can be reached.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Builds a new cancellable dialog each time and stores its rows in fields so onClick can match
     * clicks against them. SetLanguage is then called with the current code, which highlights that
     * row and resets temp_langcode. Pressing change without picking another row therefore keeps
     * the current language. The isFinishing check skips showing the dialog on an activity that is
     * closing.
     */
    private void ShowChangeLanguageDialog() {
        dlgChangeLanguage = new Dialog(main_activity.this, R.style.FullHeightDialog);
        dlgChangeLanguage.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlgChangeLanguage.setCancelable(true);
        dlgChangeLanguage.setCanceledOnTouchOutside(true);
        dlgChangeLanguage.setContentView(R.layout.dialog_change_language_layout);
        dlgChangeLanguage.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        layoutbtnChange = (RelativeLayout) dlgChangeLanguage.findViewById(R.id.layoutbtnChange);
        btnChange=(Button)dlgChangeLanguage.findViewById(R.id.btnChange);
        layoutbtnChange.setOnClickListener(this);
        btnChange.setOnClickListener(this);

        layout_zh=(LinearLayout)dlgChangeLanguage.findViewById(R.id.layout_zh);
        layout_en=(LinearLayout)dlgChangeLanguage.findViewById(R.id.layout_en);
        layout_de=(LinearLayout)dlgChangeLanguage.findViewById(R.id.layout_de);
        layout_pt=(LinearLayout)dlgChangeLanguage.findViewById(R.id.layout_pt);
        layout_ru=(LinearLayout)dlgChangeLanguage.findViewById(R.id.layout_ru);
        layout_es=(LinearLayout)dlgChangeLanguage.findViewById(R.id.layout_es);

        img_zh=(ImageView)dlgChangeLanguage.findViewById(R.id.img_zh);
        img_en=(ImageView)dlgChangeLanguage.findViewById(R.id.img_en);
        img_de=(ImageView)dlgChangeLanguage.findViewById(R.id.img_de);
        img_pt=(ImageView)dlgChangeLanguage.findViewById(R.id.img_pt);
        img_ru=(ImageView)dlgChangeLanguage.findViewById(R.id.img_ru);
        img_es=(ImageView)dlgChangeLanguage.findViewById(R.id.img_es);

        txt_zh=(TextView)dlgChangeLanguage.findViewById(R.id.txt_zh);
        txt_en=(TextView)dlgChangeLanguage.findViewById(R.id.txt_en);
        txt_de=(TextView)dlgChangeLanguage.findViewById(R.id.txt_de);
        txt_pt=(TextView)dlgChangeLanguage.findViewById(R.id.txt_pt);
        txt_ru=(TextView)dlgChangeLanguage.findViewById(R.id.txt_ru);
        txt_es=(TextView)dlgChangeLanguage.findViewById(R.id.txt_es);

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

        SetLanguage(AppConfig.LANGUAGE_CODE);

        if (!isFinishing())
            dlgChangeLanguage.show();
    }

    /**
     * First resets all six rows to the main colour with white text, then highlights the row
     * matching the code with the rounded white background and green text. An unknown code
     * highlights nothing but is still staged in temp_langcode. It needs the dialog's views to be
     * assigned already.
     */
    private void SetLanguage(String code){
        temp_langcode=code;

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

        switch (code) {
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

    /**
     * The dialog cannot be cancelled by back or an outside touch, so it only closes through Later,
     * which resets the login counter, or Rate It. Each button and its enclosing layout share the
     * same action, so a tap on either area works.
     */
    private void ShowRatingDialog() {
        rateDialog = new Dialog(main_activity.this, R.style.FullHeightDialog);
        rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        rateDialog.setCancelable(false);
        rateDialog.setCanceledOnTouchOutside(false);
        rateDialog.setContentView(R.layout.rate_dialog_layout);
        rateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));

        smileRating = rateDialog.findViewById(R.id.smile_rating);
        Button btnLater = rateDialog.findViewById(R.id.btnLater);
        btnLater.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Resetting RATE_LOGINS to 0 means the automatic prompt in onCreate waits until
                // the count again exceeds AUTO_RATE_LOGINS.
                ResetRatelogins();
                rateDialog.dismiss();
            }
        });

        RelativeLayout RateLaterLayout = rateDialog.findViewById(R.id.btnlayout_Later);
        RateLaterLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ResetRatelogins();
                rateDialog.dismiss();
            }
        });

        Button btnRateIt = rateDialog.findViewById(R.id.btnRateIt);
        btnRateIt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                HandleRating();
            }
        });

        RelativeLayout RateItLayout = rateDialog.findViewById(R.id.btnlayout_RateIt);
        RateItLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                HandleRating();
            }
        });
        rateDialog.show();
    }

    /**
     * Selected smiles 3 and 4 send the user to the store listing; every other value goes to the
     * feedback screen. Both paths mark the user as rated, so the automatic prompt never returns.
     */
    private void HandleRating() {
        int rating = smileRating.getSelectedSmile();
        if (rating == 4 || rating == 3) {
            //Launch play store app page
            final String appPackageName = getApplication().getPackageName();
            ShowToast(getResources().getString(R.string.rate_us), R.drawable.googleplay_black);

            Uri uri = Uri.parse("market://details?id=" + appPackageName);
            Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
            // The store page opens as its own document task and is left out of history, so
            // returning to the app does not land back on it.
            myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                startActivity(myAppLinkToMarket);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.ecg.ekg.electrocardiography")));
            }
            SetRated();
            rateDialog.dismiss();
        } else {
            SetRated();
            rateDialog.dismiss();
            //Lauch feedback diallog
            startActivity(new Intent(main_activity.this, feedback_activity.class));
        }
    }

    /**
     * Inflates the custom toast layout with the given message and icon and shows it for the short
     * duration.
     */
    private void ShowToast(String message, int imgeResultId) {
        final  View toastView = getLayoutInflater().inflate(R.layout.custom_toast_view, null);
        Toast toast = new Toast(getBaseContext());
        TextView textView = (TextView)toastView.findViewById(R.id.txtToastText);
        ImageView msgImage = (ImageView)toastView.findViewById(R.id.imgToastImage);
        msgImage.setImageResource(imgeResultId);
        textView.setText(message);
        toast.setView(toastView);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    private void SetRated() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
                getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("RATED", 1);
        editor.commit();
    }

    private void ResetRatelogins() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
                getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("RATE_LOGINS", 0);
        editor.commit();
    }

    /**
     * Looks up the display price only when billing is ready, by scanning the cached product
     * details for AppConfig.PURCHASE_IAP. If nothing matches, the price stays empty and the plain
     * buy label is used. The upgrade section is hidden for premium users and otherwise follows
     * AppConfig.REFERRAL_PROGRAM. Buy buttons start BuyPremium and invite buttons start ShareLink.
     */
    private void ShowIAPDialog() {
        String iap_price = "";
        if(billingClient.isReady()) {
            String purchase_iap = AppConfig.PURCHASE_IAP;
            //Get price
            for (ProductDetails skuDetail : mProductDetailsLst) {
                if (purchase_iap.equals(skuDetail.getProductId())) {
                    ProductDetails.OneTimePurchaseOfferDetails offerDetails = skuDetail.getOneTimePurchaseOfferDetails();
                    iap_price = offerDetails.getFormattedPrice();
                    break;
                }
            }
        }

        iapDialog = new Dialog(main_activity.this, R.style.FullHeightDialog);
        iapDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        iapDialog.setCancelable(true);
        iapDialog.setCanceledOnTouchOutside(true);
        iapDialog.setContentView(R.layout.dialog_iap);
        iapDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView txtReferralCount=(TextView) iapDialog.findViewById(R.id.txtreferralcount);
        // The refer_count string is formatted with the global referral count.
        txtReferralCount.setText(getResources().getString(R.string.refer_count, AppConfig.REFERRER_COUNT));

        LinearLayout layoutUpgrade=(LinearLayout)iapDialog.findViewById(R.id.layoutUpgrade);
        if(GetPremium()){
            //Already Premium
            layoutUpgrade.setVisibility(View.GONE);
        }else{
            if(AppConfig.REFERRAL_PROGRAM){
                layoutUpgrade.setVisibility(View.VISIBLE);
            }else{
                layoutUpgrade.setVisibility(View.GONE);
            }
        }

        TextView txtBuyPremium=(TextView) iapDialog.findViewById(R.id.txtBuyPremium);
        if(iap_price.length() > 0) {
            txtBuyPremium.setText(getResources().getString(R.string.buy_premium_price, iap_price));
        }else{
            txtBuyPremium.setText(getResources().getString(R.string.buy_premium));
        }

        RelativeLayout layoutBuy = (RelativeLayout) iapDialog.findViewById(R.id.layoutbtnBuy);
        Button btnBuy = iapDialog.findViewById(R.id.btnBuy);
        btnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BuyPremium(AppConfig.PURCHASE_IAP);
            }
        });
        layoutBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BuyPremium(AppConfig.PURCHASE_IAP);
            }
        });


        RelativeLayout layoutInvite = (RelativeLayout) iapDialog.findViewById(R.id.layoutbtnInvite);
        Button btnInvite = iapDialog.findViewById(R.id.btnInvite);
        btnInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareLink();
            }
        });
        layoutInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareLink();
            }
        });
        if (!isFinishing())
            iapDialog.show();
    }

    /**
     * Persists the chosen code under LANG_CODE; the in-memory AppConfig.LANGUAGE_CODE is updated
     * separately by the caller.
     */
    private void SetDefaultLanguage(String defaultLanguage) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("LANG_CODE", defaultLanguage);
        editor.commit();
    }

    /**
     * Changes the global product id that Init_IAP queries and that ShowIAPDialog prices and buys.
     */
    protected void SetPurchaseIAP(String iap) {
        AppConfig.PURCHASE_IAP = iap;
    }

    /**
     * Builds a plain-text share and opens the system chooser. The message contains
     * AppConfig.SHARE_LINK as it stands when the intent is built.
     */
    private void ShareLink() {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        // GenerateReferralLink finishes asynchronously, so a shortened link it produces only
        // appears in a later share, not in the message built just below.
        if (AppConfig.SHARE_LINK.contains("")) {
            GenerateReferralLink(AppConfig.REFERALL_CODE);
        }

        String shareMessage = "Check it out. "+ AppConfig.SHARE_LINK;
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "ECG ACADEMY");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
        startActivity(Intent.createChooser(shareIntent, "Sharing Option"));
    }

    /**
     * Requests a short Firebase dynamic link for a long link that carries the referral code, the
     * package name as apn, and the st, sd and si social preview fields. A successful result
     * replaces AppConfig.SHARE_LINK; a failure is only logged. Because the listener is registered
     * with the activity, it is removed if the activity stops before the task completes.
     */
    public void GenerateReferralLink(String refCode) {
        Uri deeplink = Uri.parse("http://www.app.example/");
        String domain ="short.example";
        String packname =getPackageName();

        DynamicLink dynamicLink = FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(deeplink)
                .setDynamicLinkDomain(domain)
                .setAndroidParameters(
                        new DynamicLink.AndroidParameters.Builder()
                                .build())
                .buildDynamicLink();

        dynamicLink.getUri();

        // Values are concatenated without URL encoding, so the spaces in st and sd and any special
        // characters in refCode go into the long link exactly as written.
        String webUrl = "https://share.example/?link=http://www.app.example?code=" + refCode + "&apn=" + packname + "&st=My Refer Link&sd=Reward Tokens&si=http://app.example/logo.png";

        Log.e("mainactivity", "sharelink - " + webUrl);

        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLongLink(Uri.parse(webUrl))
                .buildShortDynamicLink()
                .addOnCompleteListener(this, new OnCompleteListener<ShortDynamicLink>() {
                    @Override
                    public void onComplete(Task<ShortDynamicLink> task) {
                        if (task.isSuccessful()) {
                            // Short link created
                            Uri shortLink = task.getResult().getShortLink();
                            AppConfig.SHARE_LINK = shortLink.toString();
                        } else {
                            // Error
                            Log.e("main", " error " + task.getException());
                        }
                    }
                });
    }

    /**
     * Avoids repeating the maker when the model already starts with it. The check is
     * case-sensitive: manufacturer "acme" with model "acme x1" gives "Acme X1", while manufacturer
     * "acme" with model "Z5" gives "Acme Z5".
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


    /**
     * Upper-cases the first letter of each whitespace-separated word and leaves every other
     * character alone. Digits before a word's first letter do not use up the flag, so "1x pro"
     * becomes "1X Pro". Null or empty input is returned unchanged.
     */
    private static String capitalize(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] arr = s.toCharArray();
        boolean capitalizeNext = true;

        StringBuilder phrase = new StringBuilder();
        for (char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase.append(Character.toUpperCase(c));
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase.append(c);
        }

        return phrase.toString();
    }


    /**
     * Zeroes both stored hash counters. It runs just before the splash screen is reopened after a
     * registered purchase.
     */
    private void ResetClientHash() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("CLIENT_HASH", 0);
        editor.putInt("CLIENT_ADZ_HASH", 0);
        editor.commit();
    }

    /**
     * finish() takes this activity off the stack so the splash screen starts a fresh flow.
     */
    public void LoadSplashActivity() {
        Intent intent = new Intent(getBaseContext(),splash_activity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Requests a full-screen ad only for non-purchasers, and only after the cases or more tab has
     * set AD_TIME and the ADMOB_Interstitial preference is on. It depends on HandleAdMob having
     * created mInterstitialAd, which onCreate does under the same purchase check. A loaded ad is
     * shown right away by the listener.
     */
    private void LoadInterstitialAd() {

        if(!GetPurchased()) {
            if (AppConfig.AD_TIME && GetAdmobInterstitial()) {
                adRequest1 = new AdRequest.Builder().build();
                mInterstitialAd.loadAd(adRequest1);
            }
        }
    }
    /**
     * Creates the interstitial and a listener that counts loads, closes, opens and failures in
     * preferences. Failures are counted per AdMob error code: codes 0 to 3 each have their own
     * key, and other codes only trigger the commit. The banner area then shows the in-house bottom
     * image when one is configured, or otherwise an AdMob banner when the ADMOB_Banner preference
     * allows it.
     */
    private void HandleAdMob(){
        mInterstitialAd=new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.full_screen_ad));
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                // The interstitial is shown as soon as it loads, so each successful
                // LoadInterstitialAd call displays an ad.
                showInterstitial();
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor = prefs.edit();
                int loaded = prefs.getInt("LOADED", 0);
                loaded++;
                editor.putInt("LOADED", loaded);
                editor.commit();
            }

            @Override
            public void onAdClosed() {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor = prefs.edit();
                int closed = prefs.getInt("CLOSED", 0);
                closed++;
                editor.putInt("CLOSED", closed);
                editor.commit();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor = prefs.edit();
                if (i == 0) {
                    int fail = prefs.getInt("FAIL_0", 0);
                    fail++;
                    editor.putInt("FAIL_0", fail);
                } else if (i == 1) {
                    int fail = prefs.getInt("FAIL_1", 0);
                    fail++;
                    editor.putInt("FAIL_1", fail);
                } else if (i == 2) {
                    int fail = prefs.getInt("FAIL_2", 0);
                    fail++;
                    editor.putInt("FAIL_2", fail);
                } else if (i == 3) {
                    int fail = prefs.getInt("FAIL_3", 0);
                    fail++;
                    editor.putInt("FAIL_3", fail);
                }
                editor.commit();
            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor = prefs.edit();
                int opened = prefs.getInt("OPENED", 0);
                opened++;
                editor.putInt("OPENED", opened);
                editor.commit();
            }
        });

        if(!GetPurchased()) {
            if (RERAdZAvailable()) {
                if (isNetworkAvailable()) {
                    // The in-house image needs a network connection and an image URL longer than 5
                    // characters. An impression is logged for ad unit 3 before Glide loads it.
                    // Disk caching is turned off, so the image is fetched again on each launch,
                    // with bottom_bar shown while it loads.
                    if ((AppConfig.BOTTOM_AD_IMAGE_URL != null) && !AppConfig.BOTTOM_AD_IMAGE_URL.equals("NA") && (AppConfig.BOTTOM_AD_IMAGE_URL.length() > 0)) {
                        try {
                            String image_url = AppConfig.BOTTOM_AD_IMAGE_URL;
                            if (image_url.length() > 5) {
                                //log hit
                                onAdLoading("I", 3, AppConfig.BOTTOM_AD_IMAGE_URL, AppConfig.BOTTOM_AD_NAV_URL);
                                Glide.with(getApplicationContext())
                                        .load(image_url)
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .placeholder(R.drawable.bottom_bar)
                                        .into(imageView);
                            }
                        } catch (Exception e) {
                            Log.e("error", e.getMessage());
                        }
                    }
                }
            } else {
                if (GetAdmobBanner()) {
                    AdMob();
                }
            }
        }
    }

    /**
     * The ad container stays hidden until the banner loads, and is hidden again when the ad
     * closes, fails or sends the user out of the app. It shares the same preference counters as
     * the interstitial listener, so LOADED, OPENED, CLOSED and FAIL_n add up across both ad types.
     */
    private void AdMob(){
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                lnrAds.setVisibility(View.VISIBLE);
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor = prefs.edit();
                int loaded = prefs.getInt("LOADED", 0);
                loaded++;
                editor.putInt("LOADED", loaded);
                editor.commit();
            }

            @Override
            public void onAdClosed() {
                lnrAds.setVisibility(View.GONE);
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor = prefs.edit();
                int closed = prefs.getInt("CLOSED", 0);
                closed++;
                editor.putInt("CLOSED", closed);
                editor.commit();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                lnrAds.setVisibility(View.GONE);
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor = prefs.edit();
                if (i == 0) {
                    int fail = prefs.getInt("FAIL_0", 0);
                    fail++;
                    editor.putInt("FAIL_0", fail);
                } else if (i == 1) {
                    int fail = prefs.getInt("FAIL_1", 0);
                    fail++;
                    editor.putInt("FAIL_1", fail);
                } else if (i == 2) {
                    int fail = prefs.getInt("FAIL_2", 0);
                    fail++;
                    editor.putInt("FAIL_2", fail);
                } else if (i == 3) {
                    int fail = prefs.getInt("FAIL_3", 0);
                    fail++;
                    editor.putInt("FAIL_3", fail);
                }
                editor.commit();

            }

            @Override
            public void onAdLeftApplication() {
                lnrAds.setVisibility(View.GONE);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor = prefs.edit();
                int opened = prefs.getInt("OPENED", 0);
                opened++;
                editor.putInt("OPENED", opened);
                editor.commit();
            }
        });
    }

    /**
     * show() is only called for a loaded ad, so a call that comes before loading completes does
     * nothing.
     */
    private void showInterstitial() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    /**
     * Like the other preference getters below, this returns false when the key was never stored.
     */
    private Boolean GetPremium() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        return prefs.getBoolean("PREMIUM", false);
    }

    private Boolean GetPurchased() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        return prefs.getBoolean("PURCHASED", false);
    }

    private Boolean GetScreenshot() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        return prefs.getBoolean("SCREENSHOT", false);
    }

    /**
     * Reads ADMOB_FULL, which defaults to false.
     */
    private Boolean GetAdmobFullScreenADz() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        return prefs.getBoolean("ADMOB_FULL", false);
    }

    private Boolean GetAdmobInterstitial() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        return prefs.getBoolean("ADMOB_Interstitial", false);
    }

    private Boolean GetBottomBarVisibility() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        return prefs.getBoolean("BOTTOM_BAR", false);
    }

    private Boolean GetAdmobBanner() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        return prefs.getBoolean("ADMOB_Banner", false);
    }

    private Boolean GetSriLankaPromo() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        return prefs.getBoolean("SRI_PROMO", false);
    }

    private void LogAdvertisement(final String action,final int ad_unit,final String imageURL,final String navURL){
        // Tag used to cancel the request
        String tag_string_req = "advertisement";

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
                //  Posting parameters to post url
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", dao.GetEmail());
                params.put("hash", dao.GetHash());


                if(action.equals("I")) {
                    params.put("tag", "ADVERTISEMENT_IMPRESSION");
                }else{
                    params.put("tag", "ADVERTISEMENT_CLICK");
                }

                params.put("ad_unit", String.valueOf(ad_unit));

                String str_imageURL;
                String str_navURL;
                if(imageURL!=null && imageURL.length() > 0){
                    str_imageURL=imageURL;
                }else{
                    str_imageURL="NA";
                }

                if(navURL!=null && navURL.length() > 0){

                    str_navURL=navURL;
                }else{
                    str_navURL="NA";
                }

                params.put("imageURL", str_imageURL);
                params.put("navURL", str_navURL);

                return params;
            }
        };
        // Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                8000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * Same test as the first part of the check in Navigate: a non-null bottom image URL that is
     * neither "NA" nor empty.
     */
    private boolean RERAdZAvailable(){
        return (AppConfig.BOTTOM_AD_IMAGE_URL != null && !AppConfig.BOTTOM_AD_IMAGE_URL.equals("NA") && (AppConfig.BOTTOM_AD_IMAGE_URL.length() > 0));
    }

    /**
     * Connects with pending purchases enabled and this activity as the purchase listener. After an
     * OK setup it queries the one-time product AppConfig.PURCHASE_IAP and caches the details only
     * when that query is OK. OnBillingClientReady runs after every query result, even a failed
     * one. A disconnect is only logged and no reconnect is attempted here.
     */
    public void Init_IAP() {
        // Establish connection to billing client
        // check billing availability.
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(this)
                .build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    if (billingClient.isReady()) {
                        // IAP Initiated
                        QueryProductDetailsParams queryProductDetailsParams =
                                QueryProductDetailsParams.newBuilder()
                                        .setProductList(
                                                ImmutableList.of(
                                                        QueryProductDetailsParams.Product.newBuilder()
                                                                .setProductId(AppConfig.PURCHASE_IAP)
                                                                .setProductType(BillingClient.ProductType.INAPP)
                                                                .build()))
                                        .build();

                        billingClient.queryProductDetailsAsync(
                                queryProductDetailsParams,
                                new ProductDetailsResponseListener() {
                                    // check billingResult
                                    // process returned productDetailsList
                                    @Override
                                    public void onProductDetailsResponse(BillingResult billingResult,
                                                                         List<ProductDetails> productDetailsList) {
                                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                            mProductDetailsLst = productDetailsList;
                                        }
                                        OnBillingClientReady();
                                    }
                                }
                        );
                    }
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                Log.e(TAG, "onBillingServiceDisconnected");
            }
        });
    }

    /**
     * Runs a purchase for premiumOfferIAP if one was queued before billing was ready. The field is
     * cleared right after the asynchronous purchase starts, so the purchase is attempted only
     * once.
     */
    protected void OnBillingClientReady(){
        if(premiumOfferIAP.length() > 0){
            BuySpecificIAP(premiumOfferIAP);
            premiumOfferIAP="";
        }
    }

    /**
     * Queries fresh details for the id. If the query fails, it searches the previously cached list
     * instead. The billing flow launches for the first product whose id matches; no match means
     * nothing happens. If billing is not ready, only the failure toast is shown.
     */
    protected void BuySpecificIAP(String skuId) {
        if(billingClient.isReady()) {
            QueryProductDetailsParams queryProductDetailsParams =
                    QueryProductDetailsParams.newBuilder()
                            .setProductList(
                                    ImmutableList.of(
                                            QueryProductDetailsParams.Product.newBuilder()
                                                    .setProductId(skuId)
                                                    .setProductType(BillingClient.ProductType.INAPP)
                                                    .build()))
                            .build();

            billingClient.queryProductDetailsAsync(
                    queryProductDetailsParams,
                    new ProductDetailsResponseListener() {
                        @Override
                        public void onProductDetailsResponse(BillingResult billingResult,
                                                             List<ProductDetails> productDetailsList) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                mProductDetailsLst = productDetailsList;
                            }

                            for (ProductDetails skuDetail : mProductDetailsLst) {
                                if (skuId.equals(skuDetail.getProductId())) {

                                    ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                                            ImmutableList.of(
                                                    BillingFlowParams.ProductDetailsParams.newBuilder()
                                                            .setProductDetails(skuDetail)
                                                            .build()
                                            );

                                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                            .setProductDetailsParamsList(productDetailsParamsList)
                                            .build();
                                    // Launch Purchase
                                    billingClient.launchBillingFlow(main_activity.this, billingFlowParams);
                                    break;
                                }
                            }
                        }
                    }
            );
        }else{
            // Billing client not ready
            ShowToast(getResources().getString(R.string.purchase_initFailed), R.drawable.error_black);
        }
    }

    /**
     * Follows the same query, fallback-to-cache and launch steps as BuySpecificIAP; the buy
     * buttons in the purchase dialog use it.
     */
    private void BuyPremium(String sku_id){
        if(billingClient.isReady()) {
            QueryProductDetailsParams queryProductDetailsParams =
                    QueryProductDetailsParams.newBuilder()
                            .setProductList(
                                    ImmutableList.of(
                                            QueryProductDetailsParams.Product.newBuilder()
                                                    .setProductId(sku_id)
                                                    .setProductType(BillingClient.ProductType.INAPP)
                                                    .build()))
                            .build();

            billingClient.queryProductDetailsAsync(
                    queryProductDetailsParams,
                    new ProductDetailsResponseListener() {
                        @Override
                        public void onProductDetailsResponse(BillingResult billingResult,
                                                             List<ProductDetails> productDetailsList) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                mProductDetailsLst = productDetailsList;
                            }

                            for (ProductDetails skuDetail : mProductDetailsLst) {
                                if (sku_id.equals(skuDetail.getProductId())) {
                                    ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                                            ImmutableList.of(
                                                    BillingFlowParams.ProductDetailsParams.newBuilder()
                                                            .setProductDetails(skuDetail)
                                                            .build()
                                            );

                                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                            .setProductDetailsParamsList(productDetailsParamsList)
                                            .build();
                                    // Launch Purchase
                                    billingClient.launchBillingFlow(main_activity.this, billingFlowParams);
                                    break;
                                }
                            }
                        }
                    }
            );
        }else{
            // Billing client not ready
            ShowToast(getResources().getString(R.string.purchase_initFailed), R.drawable.error_black);
        }
    }

    /**
     * Only OK results with a non-null list are processed. A cancelled purchase or any other
     * response code is dropped without feedback to the user.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        if(responseCode == BillingClient.BillingResponseCode.OK) {
            if (purchases != null) {
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
            }
        }
    }

    /**
     * Only completed purchases are handled, so pending ones wait for a later update. Server
     * registration is started before the acknowledgement, but both are asynchronous, and the
     * acknowledgement does not wait for the server's answer. Play Billing refunds purchases that
     * are never acknowledged, which is why every unacknowledged one is acknowledged here.
     */
    private void handlePurchase(Purchase purchase){
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // We are Done, lets register in server
            RegisterPurchase(purchase);
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();

                billingClient.acknowledgePurchase(acknowledgePurchaseParams,this);
            }
        }
    }

    /**
     * The acknowledgement result is received but not acted on.
     */
    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult){
    }

    /**
     * Sends the purchase details together with the account email and hash, the device name, app
     * version and OS release. A success field of true shows the success toast, resets the hash
     * counters and restarts at the splash screen, finishing this activity. Every other outcome
     * only shows the error toast.
     */
    private void RegisterPurchase(Purchase purchase) {
        StringRequest strReq = new StringRequest(Request.Method.POST, AppConfig.URL_GET_INFO, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Response: " + response);
                try {
                    JSONObject jObj = new JSONObject(response);

                    boolean success = jObj.getBoolean("success");

                    if (success) {
                        ShowToast(getResources().getString(R.string.purchase_success), R.drawable.premium_black);
                        ResetClientHash();
                        LoadSplashActivity();
                    } else {
                        ShowToast(getResources().getString(R.string.purchase_error), R.drawable.error_black);
                    }
                } catch (JSONException e) {
                    // JSON error
                    ShowToast(getResources().getString(R.string.purchase_error), R.drawable.error_black);
                }catch (Exception e) {
                    ShowToast(getResources().getString(R.string.purchase_error), R.drawable.error_black);
                }


            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                ShowToast(getResources().getString(R.string.purchase_error), R.drawable.error_black);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                //  Posting parameters to post url
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", dao.GetEmail());
                params.put("hash", dao.GetHash());
                params.put("tag", "REGISTER_PURCHASE");

                params.put("payload", dao.GetEmail());
                // String.valueOf on the product id list produces its bracketed list form, so a
                // single id abc is sent as "[abc]".
                params.put("sku",  String.valueOf(purchase.getSkus()));
                params.put("package",  purchase.getPackageName());
                params.put("order_id",  purchase.getOrderId());
                params.put("token",  purchase.getPurchaseToken());
                params.put("signature",  purchase.getSignature());
                params.put("device", getDeviceName());
                params.put("version", GetAppVersion());
                params.put("os", android.os.Build.VERSION.RELEASE);
                return params;
            }
        };
        // Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                8000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppController.getInstance().addToRequestQueue(strReq, "register_purchase");
    }

    /**
     * Returns the installed versionName, or "0" when the package lookup throws
     * NameNotFoundException.
     */
    protected String GetAppVersion() {
        String version = "0";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Required by OnFragmentInteractionListener; the activity does nothing with the URI.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {

    }
}
