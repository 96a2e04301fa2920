/*
 * The app's main screen, which other activities extend. It sets up the navigation drawer and the
 * signed-in user's header, and hosts one fragment whose content subclasses supply through abstract
 * loaders. Non-purchasers also get Google Play Billing price queries, a timed offer with a live
 * countdown, and rewarded ads that earn tokens toward free premium. Most state is shared through
 * static FndConfig fields: prices, currency, offer time, tokens and startup messages. Server
 * requests go out through InvokeServer with a string id, and the onInvoke* overrides route each
 * reply by that same id, handing ids they do not know to the superclass.
 */
package com.obverix.ecg.electrocardiography.fndbas;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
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
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obverix.ecg.electrocardiography.R;
import com.obverix.ecg.electrocardiography.fndbas.objects.FndResolution;
import com.obverix.ecg.electrocardiography.fndbas.objects.FndSku;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.common.collect.ImmutableList;
import com.hsalf.smilerating.SmileRating;

import de.hdodenhof.circleimageview.CircleImageView;

import im.crisp.client.ChatActivity;
import im.crisp.client.Crisp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Abstract base for the main screen. Subclasses must supply fragment restoring and loading, the
 * premium activity launch and search handling. The class itself is the click listener for the
 * language rows, the drawer item listener and the billing purchase and acknowledgement listener,
 * so those callbacks all land in the methods below.
 */
public abstract class FndMainActivity extends FndActivity implements View.OnClickListener, NavigationView.OnNavigationItemSelectedListener, PurchasesUpdatedListener, AcknowledgePurchaseResponseListener {

    /**
     * Log tag used by the rewarded-ad full-screen callbacks; other log calls use literal tags.
     */
    private static final String TAG = FndMainActivity.class.getSimpleName();
    protected DrawerLayout drawer;
    protected NavigationView navigationView;
    protected View hView;
    protected ImageView imgMenu;
    /**
     * Each Show*Dialog method builds a new Dialog and stores it in one of these fields, so its
     * button listeners and onInvokeSuccess can dismiss the instance on screen; only the most
     * recent instance is reachable.
     */
    Dialog rateDialog;
    protected TextView txtName;
    protected TextView txtEmail;
    protected CircleImageView imgProfile;
    LinearLayout layoutMainHeader;
    protected ImageView imgTheme;
    Dialog subscriptionDialog;
    Dialog deleteAccountDialog;
    Dialog contactusDialog;
    Dialog customDialog;
    Dialog activatePremiumDialog;
    Dialog tokenDialog;
    Dialog changeFontDialog;
    Dialog ChangeLanguageDialog;
    Dialog resolutionDialog;
    Dialog offerDialog;
    /**
     * Countdown labels and purchase button of the offer dialog, rebound every time ShowOfferDialog
     * builds a new dialog; the countdown timer in onCreate writes to them only while offerDialog
     * is showing.
     */
    TextView tvHours,tvMinutes,tvSeconds;
    Button btnOfferPremium;
    protected LinearLayout layoutMainSearch;
    private AdView mAdView;
    protected Handler mHandler;
    /**
     * Views of the language dialog, bound by ShowChangeLanguageDialog; onClick compares a clicked
     * view against them by identity, so they must be bound before any of them can be clicked.
     */
    TextView txt_en,txt_ru,txt_de,txt_pt,txt_zh,txt_es,txt_fr;
    ImageView img_en,img_ru,img_de,img_pt,img_zh,img_es,img_fr;
    LinearLayout layout_en,layout_ru,layout_de,layout_pt,layout_zh,layout_es,layout_fr;
    Button fnd_btnChangeLanguage;
    TextView txtTopic,txtContent;
    /**
     * Language picked in the dialog but not yet applied; it is saved only when the change button
     * is pressed, so closing the dialog discards the choice.
     */
    String temp_langcode="en";
    /**
     * Set when the user earns a reward during a rewarded ad and cleared when the ad is dismissed,
     * so the server is told once per earned reward, after the ad has closed.
     */
    private boolean earned=false;
    protected BillingClient billingClient;
    /**
     * Product the subscription dialog will buy; each option's click handler overwrites it, and
     * ShowSubscriptionDialog resets it when the dialog opens.
     */
    String selected_sku=FndConfig.SUBSCRIPTION_YEARLY_SKU;
    /**
     * Product details from the most recent successful query; both the price reader in
     * querySkuDetails and the purchase launcher in BuyPremium replace and read it.
     */
    protected List<ProductDetails> mProductDetailsLst=new ArrayList<>();
    /**
     * Loaded rewarded ad, or null when none is ready; it is set to null after use so each ad is
     * shown at most once.
     */
    private RewardedAd mRewardAd;
    private GifDrawable gifDrawable;
    private GifImageView gifImageView, gifGiftPack;
    /**
     * True when the search animation may start again; AnimateSearch clears it when the search
     * animation plays and sets it after the back animation.
     */
    boolean reseted = true;
    /**
     * Count of product detail responses received; the offer dialog opens automatically when this
     * reaches five, one for each query made by queryProductDetails.
     */
    int SuccessQueryCount=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, because every lookup searches
        // this content view.
        setContentView(R.layout.activity_fnd_main_layout);
        layoutMainHeader=(LinearLayout)findViewById(R.id.layoutMainHeader);
        layoutMainHeader.setBackgroundColor(ContextCompat.getColor(this,R.color.app_tab_bg));
        // Handler bound to the main thread's looper, since onCreate runs there; LoadFragment posts
        // fragment transactions through it.
        mHandler = new Handler();
        drawer=(DrawerLayout)findViewById(R.id.drawer_layout);
        navigationView=(NavigationView)findViewById(R.id.nav_view);
        // A null tint list makes the drawer show each menu icon in its own colours instead of the
        // navigation view's tint.
        navigationView.setItemIconTintList(null);
        navigationView.setNavigationItemSelectedListener(this);
        Menu nav_Menu = navigationView.getMenu();
        MenuItem nav_rate_menu_item = nav_Menu.findItem(R.id.nav_rate_app);
        // The rate item's title comes from this HTML text (bold prefix, coloured name), not from
        // the menu resource, so changing the label in the menu XML has no effect.
        nav_rate_menu_item.setTitle(Html.fromHtml("<b>By:&nbsp;</b><font color=\"#FF9300\">sampleuser</font> \uD83D\uDC7B"));
        MenuItem nav_buy_premium=nav_Menu.findItem(R.id.nav_buy_premium);

        // The buy-premium entry is offered only to users without a recorded purchase.
        if(GetPurchased()){
            nav_buy_premium.setVisible(false);
        }
        else{
            nav_buy_premium.setVisible(true);
        }
        MenuItem nav_collectTokens = nav_Menu.findItem(R.id.nav_collect_tokens);
        MenuItem nav_visitWebsite = nav_Menu.findItem(R.id.nav_visit_website);
        MenuItem nav_joinWhatsapp = nav_Menu.findItem(R.id.nav_join_whatsapp);
        MenuItem nav_joinYoutube = nav_Menu.findItem(R.id.nav_join_youttube);
        MenuItem nav_exlpore_apps_in_main = nav_Menu.findItem(R.id.nav_explore_apps_in_main);
        MenuItem nav_similar_apps = nav_Menu.findItem(R.id.nav_similar_apps);
        MenuItem nav_xray_app=nav_Menu.findItem(R.id.nav_xray_app);
        MenuItem nav_auscul_app=nav_Menu.findItem(R.id.nav_auscul_app);
        MenuItem nav_chat = nav_Menu.findItem(R.id.nav_chat);
        // Night mode is read once here; the theme button's listener below captures this same
        // value, so the toggle direction is fixed by the mode at creation.
        int nightModeFlags = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if(nightModeFlags == Configuration.UI_MODE_NIGHT_YES) {
            // The two section titles are recoloured with a span, white in night mode and black
            // otherwise, so they contrast with the drawer background.
            changeMenuItemTextColor(nav_Menu.findItem(R.id.nav_connect_us), Color.WHITE);
            changeMenuItemTextColor(nav_Menu.findItem(R.id.nav_similar_apps), Color.WHITE);
        }
        else
        {
            changeMenuItemTextColor(nav_Menu.findItem(R.id.nav_connect_us), Color.BLACK);
            changeMenuItemTextColor(nav_Menu.findItem(R.id.nav_similar_apps), Color.BLACK);
        }

        // Token collection is shown only to non-purchasers, and only when at least one way to earn
        // tokens (reward ads or referrals) is enabled in the config.
        if(!GetPurchased()&&(FndConfig.ADMOB_REWARDS||FndConfig.REFERRAL_PROGRAM)){
            nav_collectTokens.setVisible(true);
        }
        else{
            nav_collectTokens.setVisible(false);
        }
        // Each link entry below is visible only when its URL in the config is non-empty, so an
        // empty string hides the entry without code changes.
        if(FndConfig.WEBSITE_URL.length()>0){
            nav_visitWebsite.setVisible(true);
        }
        else{
            nav_visitWebsite.setVisible(false);
        }
        if(FndConfig.WHATSAPP_URL.length()>0){
            nav_joinWhatsapp.setVisible(true);
        }
        else{
            nav_joinWhatsapp.setVisible(false);
        }
        if(FndConfig.YOUTUBE_URL.length()>0){
            nav_joinYoutube.setVisible(true);
        }
        else{
            nav_joinYoutube.setVisible(false);
        }
        // Exactly one of the two groups is visible: if either companion app URL is set, the
        // similar-apps group is shown and the generic explore entry hidden, otherwise the reverse.
        if(FndConfig.XRAY_APP_URL.length()>0||FndConfig.AUSCUL_APP_URL.length()>0)
        {
            nav_similar_apps.setVisible(true);
            nav_exlpore_apps_in_main.setVisible(false);
        }
        else{
            nav_similar_apps.setVisible(false);
            nav_exlpore_apps_in_main.setVisible(true);
        }
        // Inside the similar-apps group, each companion app entry depends on its own URL being
        // set.
        if(FndConfig.XRAY_APP_URL.length()>0)
        {
            nav_xray_app.setVisible(true);
        }
        else{
            nav_xray_app.setVisible(false);
        }
        if(FndConfig.AUSCUL_APP_URL.length()>0)
        {
            nav_auscul_app.setVisible(true);
        }
        else{
            nav_auscul_app.setVisible(false);
        }
        if(FndConfig.CHAT_ENABLED){
            nav_chat.setVisible(true);
        }else{
            nav_chat.setVisible(false);
        }
        imgMenu=(ImageView)findViewById(R.id.imgMenu);
        imgMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gravity.LEFT opens the drawer from the left edge, the same side the item handler
                // closes with GravityCompat.START in a left-to-right layout.
                drawer.openDrawer(Gravity.LEFT);
            }
        });

        // The drawer header is the first header view; the user's name, email and photo live inside
        // it, not in the activity layout.
        hView=navigationView.getHeaderView(0);
        txtName=(TextView)hView.findViewById(R.id.txtName);
        txtEmail=(TextView)hView.findViewById(R.id.txtEmail);
        imgProfile=(CircleImageView)hView.findViewById(R.id.imgProfile);
        // The account's photo is loaded with Glide using no disk cache, so a changed photo is
        // fetched again rather than read from disk; the placeholder shows until it loads.
        // mGoogleSignInAccount must already be set before this activity starts.
        Glide.with(this).load(FndConfig.mGoogleSignInAccount.getPhotoUrl()).diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(R.drawable.fnd_profile).into(imgProfile);

        InputFilter[] filterArray=new InputFilter[1];
        // A 25-character length filter is attached before setText, and TextView applies input
        // filters to setText too, so a 30-character display name shows only its first 25
        // characters.
        filterArray[0]=new InputFilter.LengthFilter(25);
        txtName.setFilters(filterArray);
        txtName.setText(FndConfig.mGoogleSignInAccount.getDisplayName());
        txtEmail.setText(FndConfig.mGoogleSignInAccount.getEmail());
        gifGiftPack = (GifImageView)findViewById(R.id.gifGiftPack);
        // Tapping the gift icon opens the offer while it is still valid for a non-premium user;
        // otherwise the tap just hides the icon.
        gifGiftPack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!GetPremium()&&HasValidOffer()){
                    ShowOfferDialog(null);
                }
                else{
                    gifGiftPack.setVisibility(View.GONE);
                }
            }
        });
        // Billing, reward ads and the offer countdown are started only for users without a
        // purchase, so billingClient stays unset for purchasers.
        if(!GetPurchased()){
            Init_IAP();
            LoadRewardAd();
            // A blank dialog is stored first so the timer's isShowing checks have a dialog to ask
            // before ShowOfferDialog creates the real one.
            offerDialog = new Dialog(this, R.style.fnd_FullHeightDialog);
            // The timer runs for the remaining offer seconds converted to milliseconds, ticking
            // once a second; each onCreate starts a new timer from the current static value.
            CountDownTimer countDownTimer=new CountDownTimer(FndConfig.OFFER_EXPIRES_IN * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // The shared seconds counter is decremented on each tick, which is what makes
                    // HasValidOffer turn false once the offer runs out.
                    FndConfig.OFFER_EXPIRES_IN--;
                    // Worked example: millisUntilFinished 3,725,000 is 3725 s, giving seconds 3725
                    // % 60 = 5, minutes 62 % 60 = 2 and hours 1, shown as 01:02:05.
                    int secondsRemaining = (int) (millisUntilFinished / 1000) % 60;
                    int minutesRemaining = (int) ((millisUntilFinished / (1000 * 60)) % 60);
                    int hoursRemaining = (int) (millisUntilFinished / (1000 * 60 * 60));
                    if(offerDialog.isShowing()) {
                        tvHours.setText(String.format("%02d", hoursRemaining));
                        tvMinutes.setText(String.format("%02d", minutesRemaining));
                        tvSeconds.setText(String.format("%02d", secondsRemaining));
                    }
                    // When the shared counter reaches zero the offer button is greyed and
                    // disabled, and the gift icon is hidden, even if the timer itself has not yet
                    // finished.
                    if(FndConfig.OFFER_EXPIRES_IN == 0){
                        if(offerDialog.isShowing()){
                            btnOfferPremium.setEnabled(false);
                            btnOfferPremium.setAlpha(0.5f);
                        }
                        gifGiftPack.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFinish() {
                    // onFinish sets the display to 00:00:00 and disables the button, covering the
                    // case where the last tick did not leave the labels at zero.
                    if(offerDialog.isShowing()){

                        tvHours.setText("00");
                        tvMinutes.setText("00");
                        tvSeconds.setText("00");
                        btnOfferPremium.setEnabled(false);
                        btnOfferPremium.setAlpha(0.5f);
                    }
                    gifGiftPack.setVisibility(View.GONE);
                }
            };
            countDownTimer.start();
            // The gift icon appears only when an offer is still valid; its click handler checks
            // validity again.
            if(!GetPurchased()&&HasValidOffer()){
                gifGiftPack.setVisibility(View.VISIBLE);
            }
        }
        imgTheme=(ImageView)findViewById(R.id.imgTheme);
        imgTheme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle uses the mode captured at creation: night turns the theme off, any
                // other mode turns it on.
                if (nightModeFlags == Configuration.UI_MODE_NIGHT_YES) {
                    ToggleTheme(false);
                } else {
                    ToggleTheme(true);
                }
            }

        });

        // The startup prompts run only while MAIN_LOADED is false, and the flag is set afterwards,
        // so re-creating this activity does not prompt again. At most one prompt is chosen, in
        // this order: a feedback resolution, free-premium activation once enough tokens are held,
        // a custom message, then the rating request.
        if(!FndConfig.MAIN_LOADED){
            SetLogin();
            if(FndConfig.RESOLUTION != null){
                ShowResolutionDialog(FndConfig.RESOLUTION);
            }
            else if(!GetPremium() && FndConfig.CURRENT_TOKENS >= FndConfig.FREE_PREMIUM_TOKENS){
                ShowActivatePremiumDialog();
            }
            else if(FndConfig.CUSTOM_MESSAGE != null){
                ShowCustomDialog();
            }
            else{
                // The rating request fires when the login count is a multiple of
                // LOGINS_FOR_RATE_APP and the app is not yet rated; with 5 it fires at logins 5,
                // 10, 15. LOGINS_FOR_RATE_APP must be non-zero, because the remainder is taken by
                // it.
                if(GetRateLogins() % FndConfig.LOGINS_FOR_RATE_APP == 0 && !IsRated()){
                    RateApp("GOOGLE");
                }
            }
            FndConfig.MAIN_LOADED = true;

        }
        // Subclasses restore or load their fragment only after the drawer, header and prompts
        // above are set up.
        RestoreFragments();
    }
    /**
     * Wraps the whole title in a foreground colour span; inclusive flags also cover text inserted
     * at either end of the span.
     */
    private void changeMenuItemTextColor(MenuItem item, int color) {
        SpannableString spanString = new SpannableString(item.getTitle());
        spanString.setSpan(new ForegroundColorSpan(color), 0, spanString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        item.setTitle(spanString);
    }
    /**
     * Requests one rewarded ad asynchronously; mRewardAd is set when it loads and cleared on
     * failure, which is what ShowRewardAd checks before showing.
     */
    private void LoadRewardAd(){
        if(!GetPurchased()&&FndConfig.ADMOB_REWARDS) {
            AdRequest adRequest = new AdRequest.Builder().build();
            RewardedAd.load(this, getString(R.string.admob_reward_ad), adRequest, new RewardedAdLoadCallback() {

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    Log.e("LOG_REWARD_AD", "Failed :" + loadAdError.getMessage());
                    mRewardAd = null;
                }

                @Override
                public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                    super.onAdLoaded(rewardedAd);
                    Log.i("LOG_REWARD_AD", "reward ad loaded");
                    mRewardAd = rewardedAd;
                    return;
                }

            });
        }
    }
    /**
     * Builds the billing client with this activity as the purchase listener and connects. Only a
     * successful setup with a ready client triggers the price queries; a disconnect is only logged
     * and nothing reconnects it.
     */
    public void Init_IAP(){
        billingClient = BillingClient.newBuilder(FndMainActivity.this).enablePendingPurchases().setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                    if(billingClient.isReady()) {
                        // This will query the product details
                        queryProductDetails();
                    }
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                Log.e("LOG_BILLING", "onBillingServiceDisconnected");
            }
        });
    }
    /**
     * Sends five independent queries, two subscriptions and three one-time products, whose answers
     * may arrive in any order; SuccessQueryCount counts them so the offer waits for all five.
     */
    private void queryProductDetails() {
        // Query for subscription products
        querySkuDetails(BillingClient.ProductType.SUBS, FndConfig.SUBSCRIPTION_MONTHLY_SKU);
        querySkuDetails(BillingClient.ProductType.SUBS, FndConfig.SUBSCRIPTION_YEARLY_SKU);
        // Query for in-app products
        querySkuDetails(BillingClient.ProductType.INAPP, FndConfig.INAPP_LIFETIME_SKU);
        querySkuDetails(BillingClient.ProductType.INAPP, FndConfig.INAPP_LIFETIME_GIFT_SKU);
        querySkuDetails(BillingClient.ProductType.INAPP, FndConfig.INAPP_LIFETIME_SEASONAL_SKU);
    }

    /**
     * Queries a single product per request. If the client is not ready it shows an error toast and
     * returns before the counter is touched, so the automatic offer then never reaches its count
     * of five.
     */
    private void querySkuDetails(@NonNull String productType,@NonNull String skuId) {
        if(!billingClient.isReady())
        {
            ShowToast(getResources().getString(R.string.fnd_purchase_initFailed), R.drawable.fnd_error_black);
            return;
        }
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(
                                ImmutableList.of(
                                        QueryProductDetailsParams.Product.newBuilder()
                                                .setProductId(skuId)
                                                .setProductType(productType)
                                                .build()))
                        .build();
        billingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    // Only an OK result replaces the shared list; on any other result the list
                    // keeps its earlier contents and the loop below reads those.
                    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> mProductDetailsLst) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            // Handle the query response
                            FndMainActivity.this.mProductDetailsLst=mProductDetailsLst;

                        }
                        // A product with subscription offers takes its price from the first
                        // pricing phase of its first offer; any other product is read as a
                        // one-time purchase.
                        for (ProductDetails productDetails : FndMainActivity.this.mProductDetailsLst) {
                            List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetails = productDetails.getSubscriptionOfferDetails();
                            if (subscriptionOfferDetails != null && !subscriptionOfferDetails.isEmpty()) {
                                ProductDetails.SubscriptionOfferDetails offerDetails = subscriptionOfferDetails.get(0);
                                // The currency is overwritten by every response, so the shared
                                // BILLING_CURRENCY ends up holding the one from whichever product
                                // answered last.
                                FndConfig.BILLING_CURRENCY = offerDetails.getPricingPhases().getPricingPhaseList().get(0).getPriceCurrencyCode();

                                // This is a subscription product
                                if(skuId.equals(FndConfig.SUBSCRIPTION_MONTHLY_SKU))
                                {
                                    // The formatted price keeps only digits and dots before
                                    // parsing, so "$1,299.00" becomes "1299.00" and then 1299.0.
                                    String PRICE= offerDetails.getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice().replaceAll("[^\\d.]", "");
                                    FndConfig.SUBSCRIPTION_MONTHLY_PRICE = Double.parseDouble(PRICE);
                                    Log.d("LOG_SUBSCRIPTION_MONTHLY_PRICE",PRICE);
                                }
                                else if(skuId.equals(FndConfig.SUBSCRIPTION_YEARLY_SKU)) {
                                    String PRICE= offerDetails.getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice().replaceAll("[^\\d.]", "");
                                    FndConfig.SUBSCRIPTION_YEARLY_PRICE = Double.parseDouble(PRICE);
                                    Log.d("LOG_SUBSCRIPTION_YEARLY_PRICE",PRICE);
                                }
                            }
                            else {
                                // One-time products expose one offer; its currency code also
                                // updates the shared billing currency.
                                ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = productDetails.getOneTimePurchaseOfferDetails();
                                if (oneTimePurchaseOfferDetails != null) {
                                    // This is an in-app product
                                    if(skuId.equals(FndConfig.INAPP_LIFETIME_SKU))
                                    {
                                        String PRICE= productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice().replaceAll("[^\\d.]", "");
                                        FndConfig.INAPP_LIFETIME_PRICE = Double.parseDouble(PRICE);
                                        Log.d("LOG_INAPP_LIFETIME_PRICE",PRICE);
                                        FndConfig.BILLING_CURRENCY = productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
                                    }
                                    else if(skuId.equals(FndConfig.INAPP_LIFETIME_GIFT_SKU)) {
                                        String PRICE= productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice().replaceAll("[^\\d.]", "");
                                        FndConfig.INAPP_LIFETIME_GIFT_PRICE = Double.parseDouble(PRICE);
                                        Log.d("LOG_INAPP_LIFETIME_GIFT_PRICE",PRICE);
                                        FndConfig.BILLING_CURRENCY = productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
                                    }
                                    else if(skuId.equals(FndConfig.INAPP_LIFETIME_SEASONAL_SKU)){
                                        String PRICE= productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice().replaceAll("[^\\d.]", "");
                                        FndConfig.INAPP_LIFETIME_SEASONAL_PRICE = Double.parseDouble(PRICE);
                                        Log.d("LOG_INAPP_LIFETIME_SEASONAL_SKU",PRICE);
                                        FndConfig.BILLING_CURRENCY = productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
                                    }
                                }
                            }
                        }
                        // The count increases after every response, successful or not, so an error
                        // response still counts toward the five.
                        SuccessQueryCount++;
                        // Show the offer once all five product queries have answered
                        if(SuccessQueryCount==5&&!GetPremium()&&HasValidOffer()){
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ShowOfferDialog(null);
                                    }
                                });
                        }
                    }
                }
        );
    }

    /**
     * Returns whatever fragment currently occupies the main frame, or null when none has been
     * loaded.
     */
    protected Fragment Get(){
        return getSupportFragmentManager().findFragmentById(R.id.frame_layout);
    }
    /**
     * Replaces the main frame's fragment with a fade. The transaction is posted to the handler so
     * it runs after the current UI work, and it is committed only while the fragment manager's
     * state is not saved, so a request made after state saving is dropped rather than throwing.
     */
    protected void LoadFragment(final Fragment fragment) {
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {

                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                ft.replace(R.id.frame_layout, fragment);
                if (!fragmentManager.isStateSaved()) {
                    ft.commit();
                }
            }
        };

        mHandler.post(runnable);
    }
    /**
     * Same lookup as Get, under the name subclasses use to check which fragment is showing.
     */
    protected Fragment GetCurrentFragment()
    {
        return getSupportFragmentManager().findFragmentById(R.id.frame_layout);
    }
    /**
     * Subclasses decide what to show in the main frame when the activity is created, from the
     * drawer's home entry and for favourites.
     */
    protected abstract void RestoreFragments();
    protected abstract void LoadHomeFragment();
    protected abstract void LoadFavouritesFragment();

    /**
     * Dispatches a drawer entry to its action, then closes the drawer for every entry, including
     * unknown ones. Returning true marks the entry as selected.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        switch(item.getItemId()){
            case R.id.nav_home: {

                LoadHomeFragment();
                break;
            }
            case R.id.nav_contact_us: {
                ShowContactUsDialog();
                break;
            }
            case R.id.nav_rate_app: {
                RateApp("NAVIGATOR");
                break;
            }
            case R.id.nav_share_app: {
                ShareLink();
                break;
            }
            case R.id.nav_collect_tokens: {
                ShowCollectTokenDialog();
                break;
            }
            case R.id.nav_buy_premium: {
                ShowSubscriptionDialog(null);
                break;
            }
            case R.id.nav_change_language: {
                ShowChangeLanguageDialog();
                break;
            }
            // Both explore entries open the same store URL; which of them is visible was decided
            // in onCreate.
            case R.id.nav_explore_apps: {
                NavigateURL("https://play.google.com/store/apps/dev?id=DEVELOPER_ID");
                break;
            }
            case R.id.nav_explore_apps_in_main: {
                NavigateURL("https://play.google.com/store/apps/dev?id=DEVELOPER_ID");
                break;
            }
            case R.id.nav_visit_website: {
                NavigateURL(FndConfig.WEBSITE_URL);
                break;
            }
            case R.id.nav_join_youttube: {
                NavigateURL(FndConfig.YOUTUBE_URL);
                break;
            }
            case R.id.nav_join_whatsapp: {
                NavigateURL(FndConfig.WHATSAPP_URL);
                break;
            }
            case R.id.nav_delete_account: {
                ShowAccountDeleteDialog();
                break;
            }
            case R.id.nav_xray_app: {
                NavigateURL(FndConfig.XRAY_APP_URL);
                break;
            }
            case R.id.nav_auscul_app: {
                NavigateURL(FndConfig.AUSCUL_APP_URL);
                break;
            }
            case R.id.nav_chat: {
                // Pass the user and app details to Crisp
                Crisp.setUserEmail(FndConfig.mGoogleSignInAccount.getEmail());
                Crisp.setUserNickname(FndConfig.mGoogleSignInAccount.getDisplayName());

                Crisp.setSessionString("APP", this.getString(R.string.fnd_crispy_app_name));
                Crisp.setSessionString("Version", this.GetAppVersion());
                Crisp.setSessionString("Code", String.valueOf(this.GetAppVersionCode()));
                Crisp.setSessionString("Premium", String.valueOf(this.GetPremium()));
                Crisp.setSessionString("Language", this.GetDefaultLanguage());
                Crisp.setSessionString("Device", this.GetDeviceName());
                Crisp.setSessionString("Installer", this.GetInstallerId());

                startActivity(new Intent(this, ChatActivity.class));
                break;
            }
            default: break;
        }
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
    /**
     * Keeps the default back behaviour; the drawer is not closed first.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    /**
     * Opens a fixed external link with ACTION_VIEW in a new task.
     */
    private void RateApp(String source)
    {
        startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://t.me/sampleuser_channel")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
    /**
     * Tries the store app through the market scheme and falls back to the store's web page when no
     * app can handle that link; the flags keep the store out of this task's history. The app is
     * marked rated in both cases.
     */
    private void RateAtGooglePlay()
    {
        Uri uri = Uri.parse("market://details?id=" + getResources().getString(R.string.fnd_package_name));
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + getResources().getString(R.string.fnd_package_name))));
        }
        SetRated();
    }
    /**
     * Clears the shared resolution first so the resolution prompt is not chosen again, then
     * reports the shown feedback id to the server.
     */
    private void AcknowledgeResolution(String id)
    {
        FndConfig.RESOLUTION=null;
        Map<String,String> params=new HashMap<>();
        params.put("id",id);
        InvokeServer("ACK_FEEDBACK",FndConfig.ACCESS_URL,params);
    }
    /**
     * Sends subject, message and app version as a FEEDBACK request; the submit button is passed on
     * to InvokeServer with the request.
     */
    private void SendFeedback(Button btnSubmit,String subject,String message)
    {
        Map<String,String> params=new HashMap<>();
        params.put("subject",subject);
        params.put("message",message);
        params.put("version",GetAppVersion());
        InvokeServer("FEEDBACK",btnSubmit,FndConfig.ACCESS_URL,params);
    }
    @Override
    protected void onInvokeSuccess(String requestId, JSONObject response) throws JSONException {
        switch (requestId) {
            case "FEEDBACK": {
                ShowToast(getResources().getString(R.string.fnd_feedback_success), R.drawable.fnd_feedback_black);
                // The feedback dialog closes only when the server confirms, so a failed send
                // leaves the user's text in place.
                if(contactusDialog.isShowing())
                {
                    contactusDialog.dismiss();
                }
                break;
            }
            // After free premium is granted, the dialog closes, a toast names the granted days and
            // FndSplashActivity is launched.
            case "ACTIVATE_FREE_PREMIUM": {
                if(activatePremiumDialog.isShowing())
                {
                    activatePremiumDialog.dismiss();
                }
                ShowToast(getResources().getString(R.string.fnd_free_premium_success, FndConfig.FREE_PREMIUM_DAYS), R.drawable.fnd_premium_black);
                LaunchActivity(FndSplashActivity.class);
                break;
            }
            case "LOG_REWARD_AD": {
                if(tokenDialog.isShowing()){
                    tokenDialog.dismiss();
                }
                // Tokens are credited locally only after the server confirms the reward. Clearing
                // LOAD_REWARD_AD makes the token dialog disable its watch-ad button the next time
                // it opens.
                FndConfig.CURRENT_TOKENS += FndConfig.REWARD_AD_TOKENS;
                FndConfig.LOAD_REWARD_AD = false;
                ShowToast(getResources().getString(R.string.fnd_reward_ad_toast, FndConfig.REWARD_AD_TOKENS), R.drawable.fnd_reward_ad);
                break;
            }
            // A registered purchase shows a success toast and launches FndSplashActivity.
            case "REGISTER_PURCHASE": {
                ShowToast(getResources().getString(R.string.fnd_purchase_success), R.drawable.fnd_premium_black);
                LaunchActivity(FndSplashActivity.class);
                break;
            }
            default: {
                super.onInvokeSuccess(requestId, response);
                break;
            }
        }
    }
    @Override
    protected void onInvokeUnsuccess(String requestId, JSONObject response) throws JSONException {
        switch (requestId) {
            case "REGISTER_PURCHASE": {
                ShowToast(getResources().getString(R.string.fnd_purchase_error), R.drawable.fnd_error_black);
                break;
            }
            default: {
                super.onInvokeUnsuccess(requestId, response);
                break;
            }
        }
    }
    @Override
    protected void onInvokeException(String requestId, Exception ex) {
        switch (requestId) {
            case "REGISTER_PURCHASE": {
                ShowToast(getResources().getString(R.string.fnd_purchase_error), R.drawable.fnd_error_black);
                break;
            }
            default: {
                super.onInvokeException(requestId, ex);
                break;
            }
        }
    }
    @Override
    protected void onInvokeErrorResponse(String requestId, VolleyError ex) {
        switch (requestId) {
            case "REGISTER_PURCHASE": {
                ShowToast(getResources().getString(R.string.fnd_purchase_error), R.drawable.fnd_error_black);
                break;
            }
            default: {
                super.onInvokeErrorResponse(requestId, ex);
                break;
            }
        }
    }
    /**
     * Builds the feedback form; on phones the window is 95 percent of the screen width with
     * wrapped height, while tablets keep the dialog style's own size.
     */
    protected void ShowContactUsDialog()
    {
        contactusDialog=new Dialog(this, R.style.fnd_FullHeightDialog);
        contactusDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        contactusDialog.setCancelable(true);
        contactusDialog.setCanceledOnTouchOutside(true);
        contactusDialog.setContentView(R.layout.fnd_dlg_feedback_layout);
        contactusDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if(!isTabletDialog) {
            Window window = contactusDialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

                layoutParams.copyFrom(window.getAttributes());
                layoutParams.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                layoutParams.gravity = Gravity.CENTER;

                window.setAttributes(layoutParams);
            }
        }
        final EditText etxtSubject = (EditText) contactusDialog.findViewById(R.id.etxtSubject);
        final EditText etxtMessage = (EditText) contactusDialog.findViewById(R.id.etxtMessage);
        etxtSubject.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Each field's hint is cleared while it has focus and restored when focus leaves,
                // so the hint never sits beside typed text.
                if(b){
                    etxtSubject.setHint("");
                }
                else{
                    etxtSubject.setHint(FndMainActivity.this.getResources().getString(R.string.fnd_hint_subject));
                }
            }
        });

        etxtMessage.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b){
                    etxtMessage.setHint("");
                }
                else{
                    etxtMessage.setHint(FndMainActivity.this.getResources().getString(R.string.fnd_hint_message));
                }
            }
        });
        final Button btnSubmit = (Button) contactusDialog.findViewById(R.id.fnd_btnSend);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // validation checking
                String subject = etxtSubject.getText().toString();
                // An empty subject is replaced by the app name, a colon and the version, so name X
                // at version 1.4 sends "X:1.4".
                if(subject.length() == 0){
                    subject = getResources().getString(R.string.fnd_app_name) + ":" + GetAppVersion();
                }
                String content = etxtMessage.getText().toString();
                // The message is required: an empty one shows a toast and nothing is sent, and the
                // dialog stays open.
                if (content.length() != 0) {
                    SendFeedback(btnSubmit,subject,etxtMessage.getText().toString());
                }
                else {
                    ShowToast(getResources().getString(R.string.fnd_feedback_required), R.drawable.fnd_error_black);
                }
            }
        });
        Button btnCancel = (Button) contactusDialog.findViewById(R.id.fnd_btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(contactusDialog.isShowing())
                {
                    contactusDialog.dismiss();
                }
            }
        });
        contactusDialog.show();

    }
    /**
     * Builds the smile rating dialog. The back key cannot close it, but a touch outside can.
     */
    protected void ShowRatingDialog(){
        rateDialog=new Dialog(this, R.style.fnd_FullHeightDialog);
        rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        rateDialog.setCancelable(false);
        rateDialog.setCanceledOnTouchOutside(true);
        rateDialog.setContentView(R.layout.fnd_dlg_rate_layout);
        rateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final Button fnd_btnRate= (Button) rateDialog.findViewById(R.id.fnd_btnRate);
        final SmileRating smileRating=(SmileRating) rateDialog.findViewById(R.id.smile_rating);
        fnd_btnRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getSelectedSmile is negative when nothing is picked, and then the button does
                // nothing. Values 3 and 4 send the user to the store. Any other pick marks the app
                // rated without visiting the store and opens the feedback form instead.
                int rating=smileRating.getSelectedSmile();
                if(rating>=0)
                {
                    if(rating==4||rating==3) {
                        ShowToast(getResources().getString(R.string.fnd_rate_us), R.drawable.fnd_googleplay_black);
                        RateAtGooglePlay();
                        if(rateDialog.isShowing()){
                            rateDialog.dismiss();
                        }
                    }
                    else {
                        SetRated();
                        if(rateDialog.isShowing()){
                            rateDialog.dismiss();
                        }
                        ShowContactUsDialog();
                    }
                }
            }
        });
        // Picking any smile restyles the rate button with the normal button background and text
        // colour.
        smileRating.setOnRatingSelectedListener(new SmileRating.OnRatingSelectedListener() {
            @Override
            public void onRatingSelected(int smiley, boolean reselected) {
                fnd_btnRate.setBackgroundResource(R.drawable.fnd_button);
                fnd_btnRate.setTextColor(ContextCompat.getColor(FndMainActivity.this,R.color.fnd_button_fontcolor));
            }
        });
        Button fnd_btnLater= (Button) rateDialog.findViewById(R.id.fnd_btnLater);
        fnd_btnLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing later resets the login counter that drives the periodic rating request.
                ResetRatelogins();
                if(rateDialog.isShowing()){
                    rateDialog.dismiss();
                }
            }
        });
        // The dialog is shown only while the activity is not finishing, since showing a window for
        // a finishing activity can fail.
        if(!isFinishing()) {
            rateDialog.show();
        }
    }
    /**
     * Stores the pending language code, clears the highlight and text colour of all seven rows,
     * then highlights the chosen one. The heading, caption and button text are set in that
     * language itself, so the dialog previews the choice. An unknown code leaves every row plain
     * and the texts unchanged.
     */
    private void SetLanguage(String Lang)
    {
        temp_langcode=Lang;
        layout_ru.setBackgroundColor(0);
        layout_en.setBackgroundColor(0);
        layout_de.setBackgroundColor(0);
        layout_pt.setBackgroundColor(0);
        layout_zh.setBackgroundColor(0);
        layout_es.setBackgroundColor(0);
        layout_fr.setBackgroundColor(0);
        txt_ru.setTextColor(ContextCompat.getColor(this,R.color.fnd_blackwhite));
        txt_en.setTextColor(ContextCompat.getColor(this,R.color.fnd_blackwhite));
        txt_de.setTextColor(ContextCompat.getColor(this,R.color.fnd_blackwhite));
        txt_pt.setTextColor(ContextCompat.getColor(this,R.color.fnd_blackwhite));
        txt_zh.setTextColor(ContextCompat.getColor(this,R.color.fnd_blackwhite));
        txt_es.setTextColor(ContextCompat.getColor(this,R.color.fnd_blackwhite));
        txt_fr.setTextColor(ContextCompat.getColor(this,R.color.fnd_blackwhite));

        switch(Lang)
        {
            case "ru":
            {
                layout_ru.setBackgroundResource(R.drawable.fnd_rounded_selection);
                txt_ru.setTextColor(ContextCompat.getColor(this,R.color.fnd_language_selected));
                txtTopic.setText(getResources().getString(R.string.fnd_select_language_ru));
                txtContent.setText(getResources().getString(R.string.fnd_login_caption_ru));
                fnd_btnChangeLanguage.setText(getResources().getString(R.string.fnd_btnChangeLanguage_ru));
                break;
            }
            case "en":
            {
                layout_en.setBackgroundResource(R.drawable.fnd_rounded_selection);
                txt_en.setTextColor(ContextCompat.getColor(this,R.color.fnd_language_selected));
                txtTopic.setText(getResources().getString(R.string.fnd_select_language_en));
                txtContent.setText(getResources().getString(R.string.fnd_login_caption_en));
                fnd_btnChangeLanguage.setText(getResources().getString(R.string.fnd_btnChangeLanguage_en));
                break;
            }
            case "de":
            {
                layout_de.setBackgroundResource(R.drawable.fnd_rounded_selection);
                txt_de.setTextColor(ContextCompat.getColor(this,R.color.fnd_language_selected));
                txtTopic.setText(getResources().getString(R.string.fnd_select_language_de));
                txtContent.setText(getResources().getString(R.string.fnd_login_caption_de));
                fnd_btnChangeLanguage.setText(getResources().getString(R.string.fnd_btnChangeLanguage_de));
                break;
            }
            case "pt":
            {
                layout_pt.setBackgroundResource(R.drawable.fnd_rounded_selection);
                txt_pt.setTextColor(ContextCompat.getColor(this,R.color.fnd_language_selected));
                txtTopic.setText(getResources().getString(R.string.fnd_select_language_pt));
                txtContent.setText(getResources().getString(R.string.fnd_login_caption_pt));
                fnd_btnChangeLanguage.setText(getResources().getString(R.string.fnd_btnChangeLanguage_pt));
                break;
            }
            case "zh":
            {
                layout_zh.setBackgroundResource(R.drawable.fnd_rounded_selection);
                txt_zh.setTextColor(ContextCompat.getColor(this,R.color.fnd_language_selected));
                txtTopic.setText(getResources().getString(R.string.fnd_select_language_zh));
                txtContent.setText(getResources().getString(R.string.fnd_login_caption_zh));
                fnd_btnChangeLanguage.setText(getResources().getString(R.string.fnd_btnChangeLanguage_zh));
                break;
            }
            case "es":
            {
                layout_es.setBackgroundResource(R.drawable.fnd_rounded_selection);
                txt_es.setTextColor(ContextCompat.getColor(this,R.color.fnd_language_selected));
                txtTopic.setText(getResources().getString(R.string.fnd_select_language_es));
                txtContent.setText(getResources().getString(R.string.fnd_login_caption_es));
                fnd_btnChangeLanguage.setText(getResources().getString(R.string.fnd_btnChangeLanguage_es));
                break;
            }
            case "fr":
            {
                layout_fr.setBackgroundResource(R.drawable.fnd_rounded_selection);
                txt_fr.setTextColor(ContextCompat.getColor(this,R.color.fnd_language_selected));
                txtTopic.setText(getResources().getString(R.string.fnd_select_language_fr));
                txtContent.setText(getResources().getString(R.string.fnd_login_caption_fr));
                fnd_btnChangeLanguage.setText(getResources().getString(R.string.fnd_btnChangeLanguage_fr));
                break;
            }
        }
    }
    /**
     * A tap on a language's row, flag or label selects that language; clicks on any other view do
     * nothing.
     */
    @Override
    public void onClick(View v) {
        if((v==layout_ru)||(v==img_ru)||(v==txt_ru))
        {
            SetLanguage("ru");

        }
        else if((v==layout_en)||(v==img_en)||(v==txt_en))
        {
            SetLanguage("en");
        }
        else if((v==layout_de)||(v==img_de)||(v==txt_de))
        {
            SetLanguage("de");
        }
        else if((v==layout_pt)||(v==img_pt)||(v==txt_pt))
        {
            SetLanguage("pt");
        }
        else if((v==layout_zh)||(v==img_zh)||(v==txt_zh))
        {
            SetLanguage("zh");
        }
        else if((v==layout_es)||(v==img_es)||(v==txt_es))
        {
            SetLanguage("es");
        }
        else if((v==layout_fr)||(v==img_fr)||(v==txt_fr))
        {
            SetLanguage("fr");
        }
    }

    /**
     * Builds the language dialog at 90 percent of the screen width on phones and tablets alike.
     */
    protected void ShowChangeLanguageDialog(){
        ChangeLanguageDialog=new Dialog(this, R.style.fnd_FullHeightDialog);
        ChangeLanguageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ChangeLanguageDialog.setCancelable(true);
        ChangeLanguageDialog.setCanceledOnTouchOutside(true);
        ChangeLanguageDialog.setContentView(R.layout.fnd_dlg_change_language);
        ChangeLanguageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = ChangeLanguageDialog.getWindow();
        if(window != null) {
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(window.getAttributes());
            layoutParams.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.9);
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.CENTER;
            window.setAttributes(layoutParams);
        }
        txtTopic=ChangeLanguageDialog.findViewById(R.id.txtTopic);
        txtContent=ChangeLanguageDialog.findViewById(R.id.txtContent);

        fnd_btnChangeLanguage=(Button)ChangeLanguageDialog.findViewById(R.id.fnd_btnChangeLanguage);
        fnd_btnChangeLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saves the pending code as the default language and in the config, closes the
                // dialog and launches FndSplashActivity.
                SetDefaultLanguage(temp_langcode);
                FndConfig.LANGUAGE_CODE = temp_langcode;
                ChangeLanguageDialog.dismiss();
                LaunchActivity(FndSplashActivity.class);
            }
        });
        layout_zh=(LinearLayout)ChangeLanguageDialog.findViewById(R.id.layout_zh);
        layout_en=(LinearLayout) ChangeLanguageDialog.findViewById(R.id.layout_en);
        layout_de=(LinearLayout) ChangeLanguageDialog.findViewById(R.id.layout_de);
        layout_pt=(LinearLayout) ChangeLanguageDialog.findViewById(R.id.layout_pt);
        layout_ru=(LinearLayout) ChangeLanguageDialog.findViewById(R.id.layout_ru);
        layout_es=(LinearLayout) ChangeLanguageDialog.findViewById(R.id.layout_es);
        layout_fr=(LinearLayout) ChangeLanguageDialog.findViewById(R.id.layout_fr);

        img_zh=(ImageView)ChangeLanguageDialog.findViewById(R.id.img_zh);
        img_en=(ImageView) ChangeLanguageDialog.findViewById(R.id.img_en);
        img_de=(ImageView) ChangeLanguageDialog.findViewById(R.id.img_de);
        img_pt=(ImageView) ChangeLanguageDialog.findViewById(R.id.img_pt);
        img_ru=(ImageView) ChangeLanguageDialog.findViewById(R.id.img_ru);
        img_es=(ImageView) ChangeLanguageDialog.findViewById(R.id.img_es);
        img_fr=(ImageView) ChangeLanguageDialog.findViewById(R.id.img_fr);


        txt_zh=(TextView)ChangeLanguageDialog.findViewById(R.id.txt_zh);
        txt_en=(TextView) ChangeLanguageDialog.findViewById(R.id.txt_en);
        txt_de=(TextView) ChangeLanguageDialog.findViewById(R.id.txt_de);
        txt_pt=(TextView) ChangeLanguageDialog.findViewById(R.id.txt_pt);
        txt_ru=(TextView) ChangeLanguageDialog.findViewById(R.id.txt_ru);
        txt_es=(TextView) ChangeLanguageDialog.findViewById(R.id.txt_es);
        txt_fr=(TextView) ChangeLanguageDialog.findViewById(R.id.txt_fr);

        // Row, flag and label of each language all use this activity as click listener, which
        // routes to onClick.
        layout_zh.setOnClickListener(this);
        layout_en.setOnClickListener(this);
        layout_de.setOnClickListener(this);
        layout_pt.setOnClickListener(this);
        layout_ru.setOnClickListener(this);
        layout_es.setOnClickListener(this);
        layout_fr.setOnClickListener(this);
        img_zh.setOnClickListener(this);
        img_en.setOnClickListener(this);
        img_de.setOnClickListener(this);
        img_pt.setOnClickListener(this);
        img_ru.setOnClickListener(this);
        img_es.setOnClickListener(this);
        img_fr.setOnClickListener(this);
        txt_zh.setOnClickListener(this);
        txt_en.setOnClickListener(this);
        txt_de.setOnClickListener(this);
        txt_pt.setOnClickListener(this);
        txt_ru.setOnClickListener(this);
        txt_es.setOnClickListener(this);
        txt_fr.setOnClickListener(this);
        // Opens with the current language highlighted, so confirming without a tap keeps the
        // current language.
        SetLanguage(FndConfig.LANGUAGE_CODE);
        if(!isFinishing()) {
            ChangeLanguageDialog.show();
        }
    }

    /**
     * Builds the font size dialog. Seek bar positions 0, 1 and 2 map to 12, 14 and 16 sp on the
     * sample text with the small, medium and large labels.
     */
    protected void ShowChangeFontSizeDialog(){

        changeFontDialog = new Dialog(this, R.style.fnd_FullHeightDialog);
        changeFontDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        changeFontDialog.setCancelable(true);
        changeFontDialog.setCanceledOnTouchOutside(true);
        changeFontDialog.setContentView(R.layout.fnd_dlg_changefont_layout);
        changeFontDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if(!isTabletDialog) {
            Window window = changeFontDialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                layoutParams.copyFrom(window.getAttributes());
                layoutParams.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.9);
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                layoutParams.gravity = Gravity.CENTER;
                window.setAttributes(layoutParams);
            }
        }
        Button btnOk = (Button) changeFontDialog.findViewById(R.id.fnd_btnOk);
        final SeekBar seekBar = (SeekBar) changeFontDialog.findViewById(R.id.seekbar_fontsize);
        final TextView txtSampleText = (TextView)changeFontDialog.findViewById(R.id.txtSampleText);
        final TextView txtSize = (TextView)changeFontDialog.findViewById(R.id.txtSize);
        // The bar and sample start from the saved size; a value outside 0 to 2 leaves the sample
        // at its layout size and the label unchanged.
        seekBar.setProgress(GetFontSize());
        int pos = GetFontSize();
        if(pos == 0){
            txtSampleText.setTextSize(12);
            txtSize.setText(getResources().getString(R.string.fnd_textSize_small));
        }
        else if(pos == 1){
            txtSampleText.setTextSize(14);
            txtSize.setText(getResources().getString(R.string.fnd_textSize_medium));
        }
        else if(pos == 2){
            txtSampleText.setTextSize(16);
            txtSize.setText(getResources().getString(R.string.fnd_textSize_large));
        }

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(progress == 0){
                    txtSampleText.setTextSize(12);
                    txtSize.setText(getResources().getString(R.string.fnd_textSize_small));
                }
                else if(progress == 1){
                    txtSampleText.setTextSize(14);
                    txtSize.setText(getResources().getString(R.string.fnd_textSize_medium));
                }
                else if(progress == 2){
                    txtSampleText.setTextSize(16);
                    txtSize.setText(getResources().getString(R.string.fnd_textSize_large));
                }
                // The size is saved on every change, not when OK is pressed, so closing the dialog
                // by touching outside keeps the last position.
                SetFontSize(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(changeFontDialog.isShowing())
                {
                    changeFontDialog.dismiss();
                }
            }
        });

        if(!isFinishing()) {
            changeFontDialog.show();
        }
    }


    /**
     * Builds the confirmation dialog, which cannot be dismissed by back or an outside touch, so
     * the user must pick yes or no.
     */
    protected void ShowAccountDeleteDialog()
    {
        deleteAccountDialog=new Dialog(this, R.style.fnd_FullHeightDialog);
        deleteAccountDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        deleteAccountDialog.setCancelable(false);
        deleteAccountDialog.setCanceledOnTouchOutside(false);
        deleteAccountDialog.setContentView(R.layout.fnd_dlg_delete_account_layout);
        deleteAccountDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Button btnNo=(Button) deleteAccountDialog.findViewById(R.id.fnd_btnNo);
        Button btnYes=(Button)deleteAccountDialog.findViewById(R.id.fnd_btnYes);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(deleteAccountDialog.isShowing())
                {
                    deleteAccountDialog.dismiss();
                }
            }
        });
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Confirming shows a toast, opens the login screen with the SIGNOUT extra set and
                // finishes this activity.
                ShowToast(getResources().getString(R.string.fnd_account_deleted), R.drawable.fnd_delete);
                Intent intent =  new Intent(FndMainActivity.this, FndLoginActivity.class);
                intent.putExtra("SIGNOUT", true);
                startActivity(intent);
                finish();
            }
        });

        deleteAccountDialog.show();

    }

    @Override
    protected void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (mAdView != null) {
            mAdView.resume();
        }
        super.onResume();
    }

    protected abstract void LoadPremiumActivity(Map<String, String> extras);
    /**
     * An offer is valid while time remains and the configured offer product is one of the two
     * lifetime offer products; both parts must hold.
     */
    private boolean HasValidOffer()
    {
        return FndConfig.OFFER_EXPIRES_IN > 0 && (FndConfig.OFFER_IAP.equals(FndConfig.INAPP_LIFETIME_GIFT_SKU)||FndConfig.OFFER_IAP.equals(FndConfig.INAPP_LIFETIME_SEASONAL_SKU));
    }

    /**
     * Plays a one-shot search or back animation. The search animation starts only when reseted is
     * true and nothing is running; the back animation starts whenever nothing is running and sets
     * reseted again. So show, show, hide, show plays search, nothing, back, search.
     */
    private void AnimateSearch(boolean show)
    {
        if(reseted && show && !gifDrawable.isRunning()){
            gifImageView.setImageResource(R.drawable.search_gif);
            gifDrawable = (GifDrawable) gifImageView.getDrawable();
            gifDrawable.setLoopCount(1);
            gifDrawable.start();
            reseted = false;
        }
        else if(!show && !gifDrawable.isRunning()){
            gifImageView.setImageResource(R.drawable.back_gif);
            gifDrawable = (GifDrawable) gifImageView.getDrawable();
            gifDrawable.setLoopCount(1);
            gifDrawable.start();
            reseted = true;
        }
    }

    /**
     * Opens the subscription dialog.
     */
    protected void ShowIAPDialog(Map<String,String> extras){
        ShowSubscriptionDialog(null);
    }

    /**
     * Opens the offer dialog only when billing is ready, otherwise it just logs. The dialog is 95
     * percent of the screen width on phones and 65 percent on tablets. The new dialog and its
     * labels replace the fields the countdown timer writes to, so the running countdown appears in
     * it.
     */
    protected void ShowOfferDialog(Map<String,String> extras){
        if(billingClient.isReady())
        {
            offerDialog = new Dialog(this, R.style.fnd_FullHeightDialog);
            offerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            offerDialog.setCancelable(true);
            offerDialog.setCanceledOnTouchOutside(true);
            offerDialog.setContentView(R.layout.fnd_dlg_offer_layout);
            offerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            if(!isTabletDialog) {
                Window window = offerDialog.getWindow();
                if (window != null) {
                    WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

                    layoutParams.copyFrom(window.getAttributes());
                    layoutParams.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
                    layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    layoutParams.gravity = Gravity.CENTER;

                    window.setAttributes(layoutParams);
                }
            }
            else
            {
                Window window = offerDialog.getWindow();
                if (window != null) {
                    WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

                    layoutParams.copyFrom(window.getAttributes());
                    layoutParams.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.65);
                    layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    layoutParams.gravity = Gravity.CENTER;

                    window.setAttributes(layoutParams);
                }
            }
            TextView tvTopic=(TextView)offerDialog.findViewById(R.id.tvTopic);
            TextView tvSubTopic=(TextView)offerDialog.findViewById(R.id.tvSubTopic);
            TextView tvOriginalPrice = (TextView)offerDialog.findViewById(R.id.tvOriginalPrice);
            TextView tvDiscount = (TextView)offerDialog.findViewById(R.id.tvDiscount);
            TextView tvDiscountedPrice = (TextView)offerDialog.findViewById(R.id.tvDiscountedPrice);
            TextView tvOfferType = (TextView)offerDialog.findViewById(R.id.tvOfferType);
            tvTopic.setText(FndConfig.OFFER_TOPIC);
            tvSubTopic.setText(FndConfig.OFFER_SUBTOPIC);

            tvHours=(TextView)offerDialog.findViewById(R.id.tvHours);
            tvMinutes=(TextView)offerDialog.findViewById(R.id.tvMinutes);
            tvSeconds=(TextView)offerDialog.findViewById(R.id.tvSeconds);

            btnOfferPremium = (Button)offerDialog.findViewById(R.id.fnd_btnPremium);
            ImageView imgClose=(ImageView)offerDialog.findViewById(R.id.imgClose);
            // The purchase button buys whichever lifetime offer product is configured, as a
            // one-time in-app product.
            btnOfferPremium.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(FndConfig.OFFER_IAP.equals(FndConfig.INAPP_LIFETIME_GIFT_SKU)){
                        BuyPremium(new FndSku(FndConfig.INAPP_LIFETIME_GIFT_SKU,BillingClient.ProductType.INAPP));
                    }
                    else if(FndConfig.OFFER_IAP.equals(FndConfig.INAPP_LIFETIME_SEASONAL_SKU)){
                        BuyPremium(new FndSku(FndConfig.INAPP_LIFETIME_SEASONAL_SKU,BillingClient.ProductType.INAPP));
                    }
                }
            });

            imgClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(offerDialog.isShowing())
                    {
                        offerDialog.dismiss();
                    }
                }
            });
            // The original price is the regular lifetime price, and the discounted price is the
            // configured offer's price in the shared currency.
            if(FndConfig.OFFER_IAP.equals(FndConfig.INAPP_LIFETIME_GIFT_SKU)) {
                tvOfferType.setText(getResources().getString(R.string.fnd_offer_lifetime_premium));
                tvOriginalPrice.setText(String.format("%.2f",FndConfig.INAPP_LIFETIME_PRICE) + " " +FndConfig.BILLING_CURRENCY);
                tvDiscountedPrice.setText(getResources().getString(R.string.fnd_offer_price,String.format("%.2f",FndConfig.INAPP_LIFETIME_GIFT_PRICE),FndConfig.BILLING_CURRENCY));
                // The discount is rounded down: lifetime 50.00 and gift 20.00 give (30 × 100) / 50
                // = 60, shown as 60 percent.
                int PERC=(int)Math.floor(((FndConfig.INAPP_LIFETIME_PRICE - FndConfig.INAPP_LIFETIME_GIFT_PRICE)*100/FndConfig.INAPP_LIFETIME_PRICE));
                tvDiscount.setText(getResources().getString(R.string.fnd_offer_off_precentage, PERC ));
            }
            else if(FndConfig.OFFER_IAP.equals(FndConfig.INAPP_LIFETIME_SEASONAL_SKU)) {
                tvOfferType.setText(getResources().getString(R.string.fnd_offer_lifetime_premium));
                tvOriginalPrice.setText(String.format("%.2f",FndConfig.INAPP_LIFETIME_PRICE) + " " +FndConfig.BILLING_CURRENCY);
                tvDiscountedPrice.setText(getResources().getString(R.string.fnd_offer_price,String.format("%.2f",FndConfig.INAPP_LIFETIME_SEASONAL_PRICE),FndConfig.BILLING_CURRENCY));
                int PERC=(int)Math.floor(((FndConfig.INAPP_LIFETIME_PRICE - FndConfig.INAPP_LIFETIME_SEASONAL_PRICE)*100/FndConfig.INAPP_LIFETIME_PRICE));
                tvDiscount.setText(getResources().getString(R.string.fnd_offer_off_precentage, PERC ));
            }

            // Labels are filled before showing so the dialog never appears blank; the countdown
            // fills the time on its next tick.
            if(!isFinishing()) {
                offerDialog.show();
            }
        }
        else {
            Log.e("LOG_OFFER DIALOG","Billing not ready");
        }
    }


    /**
     * Builds the plan picker, but only when billing is ready, and it expects billingClient to have
     * been created by Init_IAP. Prices come from the static fields filled by the product queries,
     * so they show as 0.00 until those answers arrive.
     */
    protected void ShowSubscriptionDialog(Map<String,String> extras) {

        if(billingClient.isReady())
        {
            subscriptionDialog = new Dialog(this, R.style.fnd_FullHeightDialog);
            subscriptionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            subscriptionDialog.setCancelable(true);
            subscriptionDialog.setCanceledOnTouchOutside(true);
            subscriptionDialog.setContentView(R.layout.fnd_dlg_subscription_layout);
            subscriptionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            if(!isTabletDialog) {
                Window window = subscriptionDialog.getWindow();
                if (window != null) {
                    WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

                    layoutParams.copyFrom(window.getAttributes());
                    layoutParams.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
                    layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    layoutParams.gravity = Gravity.CENTER;

                    window.setAttributes(layoutParams);
                }
            }
            else
            {
                Window window = subscriptionDialog.getWindow();
                if (window != null) {
                    WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

                    layoutParams.copyFrom(window.getAttributes());
                    layoutParams.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.65);
                    layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    layoutParams.gravity = Gravity.CENTER;

                    window.setAttributes(layoutParams);
                }
            }
            TextView txtMonthlyPrice=(TextView)subscriptionDialog.findViewById(R.id.txtMonthlyPrice);
            TextView txtYearlyPrice=(TextView)subscriptionDialog.findViewById(R.id.txtYearlyPrice);
            TextView txtLifetimePrice=(TextView)subscriptionDialog.findViewById(R.id.txtLifetimePrice);
            TextView txtMonthlyUnit = (TextView)subscriptionDialog.findViewById(R.id.txtMonthlyUnit);
            TextView txtYearlyUnit = (TextView)subscriptionDialog.findViewById(R.id.txtYearlyUnit);
            TextView txtLifetimeUnit = (TextView)subscriptionDialog.findViewById(R.id.txtLifetimeUnit);
            TextView txtSaveAmount=(TextView)subscriptionDialog.findViewById(R.id.txtSaveAmount);
            txtMonthlyPrice.setText(String.format("%.2f",FndConfig.SUBSCRIPTION_MONTHLY_PRICE));
            txtYearlyPrice.setText(String.format("%.2f", FndConfig.SUBSCRIPTION_YEARLY_PRICE));
            txtLifetimePrice.setText(String.format("%.2f",FndConfig.INAPP_LIFETIME_PRICE));

            txtMonthlyUnit.setText(FndConfig.BILLING_CURRENCY);
            txtYearlyUnit.setText(FndConfig.BILLING_CURRENCY);
            txtLifetimeUnit.setText(FndConfig.BILLING_CURRENCY);

            // The saving compares twelve monthly payments with one yearly payment: monthly 5.00
            // gives 60.00 a year, and with yearly 45.00 the saving is (15 × 100) / 60 = 25
            // percent.
            int PERC=(int)Math.floor(((FndConfig.SUBSCRIPTION_MONTHLY_PRICE*12-FndConfig.SUBSCRIPTION_YEARLY_PRICE)*100)/(FndConfig.SUBSCRIPTION_MONTHLY_PRICE*12));
            txtSaveAmount.setText(getResources().getString(R.string.fnd_saveamount, String.valueOf(PERC)));
            // The HTML message is shown in a web view with long press consumed and JavaScript
            // enabled. The dialog is also shown from onPageFinished and is dismissed if the page
            // fails to load.
            WebView webview=(WebView) subscriptionDialog.findViewById(R.id.webview);
            webview.setLongClickable(false);
            webview.getSettings().setJavaScriptEnabled(true);
            webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            webview.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
            webview.setLongClickable(false);
            webview.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    webview.setVisibility(View.VISIBLE);
                    if (!isFinishing()) {
                        subscriptionDialog.show();
                    }
                }
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Links inside the message load in the same web view rather than opening a
                    // browser.
                    view.loadUrl(url);
                    return true;
                }
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    if (subscriptionDialog.isShowing()) {
                        subscriptionDialog.dismiss();
                    }
                }
            });

            // The message is loaded only when one is configured, translated first, with no base
            // URL.
            if(FndConfig.SUBSCRIPTION_MSG != null) {
                webview.loadDataWithBaseURL(null, FndConfig.GetTranslatedContent(FndConfig.SUBSCRIPTION_MSG), "text/html; charset=utf-8", "utf-8", null);
            }

            Button btnPremium = (Button)subscriptionDialog.findViewById(R.id.fnd_btnPremium);
            final LinearLayout layoutMonthly = (LinearLayout)subscriptionDialog.findViewById(R.id.layout_monthly);
            final LinearLayout layoutyearly = (LinearLayout)subscriptionDialog.findViewById(R.id.layout_yearly);
            final LinearLayout layoutLifetime = (LinearLayout)subscriptionDialog.findViewById(R.id.layout_lifetime);
            // The savings label depends on the monthly plan, so it is made invisible (keeping its
            // space) when monthly is hidden.
            if(FndConfig.SHOW_MONTHLY_SUBSCRIPTION) {
                layoutMonthly.setVisibility(View.VISIBLE);
                txtSaveAmount.setVisibility(View.VISIBLE);
            }
            else{
                layoutMonthly.setVisibility(View.GONE);
                txtSaveAmount.setVisibility(View.INVISIBLE);
            }
            if(FndConfig.SHOW_YEARLY_SUBSCRIPTION) {
                layoutyearly.setVisibility(View.VISIBLE);
            }
            else{
                layoutyearly.setVisibility(View.GONE);
            }

            // The default choice is yearly if shown, else monthly (which is then highlighted),
            // else lifetime.
            if(FndConfig.SHOW_YEARLY_SUBSCRIPTION) {
                selected_sku = FndConfig.SUBSCRIPTION_YEARLY_SKU;
            }
            else if(FndConfig.SHOW_MONTHLY_SUBSCRIPTION){
                selected_sku=FndConfig.SUBSCRIPTION_MONTHLY_SKU;
                layoutMonthly.setBackgroundResource(R.drawable.fnd_subscription_selected);
            }
            else {
                selected_sku = FndConfig.INAPP_LIFETIME_SKU;
            }
            // Each option highlights itself, unhighlights the other two and records its product as
            // the one to buy.
            layoutMonthly.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    layoutMonthly.setBackgroundResource(R.drawable.fnd_subscription_selected);
                    layoutyearly.setBackgroundResource(R.drawable.fnd_subscription_unselected);
                    layoutLifetime.setBackgroundResource(R.drawable.fnd_subscription_unselected);
                    selected_sku=FndConfig.SUBSCRIPTION_MONTHLY_SKU;
                }
            });
            layoutyearly.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    layoutMonthly.setBackgroundResource(R.drawable.fnd_subscription_unselected);
                    layoutyearly.setBackgroundResource(R.drawable.fnd_subscription_selected);
                    layoutLifetime.setBackgroundResource(R.drawable.fnd_subscription_unselected);
                    selected_sku=FndConfig.SUBSCRIPTION_YEARLY_SKU;
                }
            });
            layoutLifetime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    layoutMonthly.setBackgroundResource(R.drawable.fnd_subscription_unselected);
                    layoutyearly.setBackgroundResource(R.drawable.fnd_subscription_unselected);
                    layoutLifetime.setBackgroundResource(R.drawable.fnd_subscription_selected);
                    selected_sku=FndConfig.INAPP_LIFETIME_SKU;
                }
            });
            btnPremium.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Subscriptions are bought with offer index 0 of their product; lifetime is
                    // bought as a one-time in-app product.
                    if(selected_sku.equals(FndConfig.SUBSCRIPTION_MONTHLY_SKU)) {
                        BuyPremium(new FndSku(selected_sku, BillingClient.ProductType.SUBS,0));
                    }
                    if(selected_sku.equals(FndConfig.SUBSCRIPTION_YEARLY_SKU)) {
                        BuyPremium(new FndSku(selected_sku, BillingClient.ProductType.SUBS,0));
                    }
                    else if(selected_sku.equals(FndConfig.INAPP_LIFETIME_SKU)){
                        BuyPremium(new FndSku(selected_sku,BillingClient.ProductType.INAPP));
                    }
                }
            });

            if(!isFinishing()) {
                subscriptionDialog.show();
            }
        }
    }

    /**
     * Builds the server-sent message dialog, 90 percent wide on phones and wrapped on tablets. It
     * is never shown directly here: onPageFinished shows it once the HTML has loaded, and a load
     * error dismisses it.
     */
    protected void ShowCustomDialog(){
        customDialog = new Dialog(this, R.style.fnd_FullHeightDialog);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(true);
        customDialog.setCanceledOnTouchOutside(true);
        customDialog.setContentView(R.layout.fnd_dlg_custom_message_layout);
        customDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = customDialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(window.getAttributes());
            if(!isTabletDialog) {
                layoutParams.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.9);
            }
            else
            {
                layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            }
            // A height of 0 means wrap content. Otherwise the given height is used only if it
            // fits: on a 1920-pixel screen, 1200 is used as is, while 2400 falls back to wrap
            // content.
            if(FndConfig.CUSTOM_MESSAGE.GetHeight() == 0){
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            }
            else {
                if (getResources().getDisplayMetrics().heightPixels > FndConfig.CUSTOM_MESSAGE.GetHeight()) {
                    layoutParams.height = FndConfig.CUSTOM_MESSAGE.GetHeight();
                } else {
                    layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                }
            }
            layoutParams.gravity = Gravity.CENTER;
            window.setAttributes(layoutParams);
        }

        WebView webview=(WebView) customDialog.findViewById(R.id.webview);
        webview.setLongClickable(false);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webview.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        webview.setLongClickable(false);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                webview.setVisibility(View.VISIBLE);
                if (!isFinishing()) {
                    customDialog.show();
                }
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (customDialog.isShowing()) {
                    customDialog.dismiss();
                }
            }
        });
        if(FndConfig.CUSTOM_MESSAGE != null) {
            webview.loadDataWithBaseURL(null, FndConfig.GetTranslatedContent(FndConfig.CUSTOM_MESSAGE.GetContent()), "text/html; charset=utf-8", "utf-8", null);
        }

        Button btnOk = customDialog.findViewById(R.id.fnd_cust_btnOk);
        Button btnCancel = customDialog.findViewById(R.id.fnd_cust_btnCancel);
        Button btnExplore = customDialog.findViewById(R.id.fnd_cust_btnExploreCase);
        Button btnPremium = customDialog.findViewById(R.id.fnd_cust_btnGoPremium);
        Button btnVisit = customDialog.findViewById(R.id.fnd_cust_btnVisit);
        Button btnDownload = customDialog.findViewById(R.id.fnd_cust_btnDownload);
        Button btnInvite = customDialog.findViewById(R.id.fnd_cust_btnInvite);
        // Each of the seven buttons is shown or hidden by its own flag in the message.
        if(FndConfig.CUSTOM_MESSAGE.GetOK()) {
            btnOk.setVisibility(View.VISIBLE);
        }
        else{
            btnOk.setVisibility(View.GONE);
        }
        if(FndConfig.CUSTOM_MESSAGE.GetCancel()) {
            btnCancel.setVisibility(View.VISIBLE);
        }
        else{
            btnCancel.setVisibility(View.GONE);
        }
        if(FndConfig.CUSTOM_MESSAGE.GetExplore()){
            btnExplore.setVisibility(View.VISIBLE);
        }
        else{
            btnExplore.setVisibility(View.GONE);
        }
        if(FndConfig.CUSTOM_MESSAGE.GetPremium()){
            btnPremium.setVisibility(View.VISIBLE);
        }
        else{
            btnPremium.setVisibility(View.GONE);
        }
        if(FndConfig.CUSTOM_MESSAGE.GetVisit()){
            btnVisit.setVisibility(View.VISIBLE);
        }
        else{
            btnVisit.setVisibility(View.GONE);
        }
        if(FndConfig.CUSTOM_MESSAGE.GetDownload()){
            btnDownload.setVisibility(View.VISIBLE);
        }
        else{
            btnDownload.setVisibility(View.GONE);
        }
        if(FndConfig.CUSTOM_MESSAGE.GetInvite()){
            btnInvite.setVisibility(View.VISIBLE);
        }
        else{
            btnInvite.setVisibility(View.GONE);
        }
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(customDialog.isShowing()) {
                    customDialog.dismiss();
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(customDialog.isShowing()) {
                    customDialog.dismiss();
                }
            }
        });
        btnExplore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(customDialog.isShowing()) {
                    customDialog.dismiss();
                }
                // The combined id packs case and subcase as case × 100 + subcase, so 1203 becomes
                // case 12 and subcase 3. The subcase is also sent as the position.
                int subcaseid = FndConfig.CUSTOM_MESSAGE.GetCaseSubcaseId() % 100;
                int caseid = FndConfig.CUSTOM_MESSAGE.GetCaseSubcaseId() / 100;
                Map<String, String> extras = new HashMap<>();
                extras.put("CASE_ID", String.valueOf(caseid));
                extras.put("SUBCASE_ID", String.valueOf(subcaseid));
                extras.put("POSITION", String.valueOf(subcaseid));
                extras.put("SOURCE", "N");
                LoadPremiumActivity(extras);
            }
        });
        btnPremium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(customDialog.isShowing()) {
                    customDialog.dismiss();
                }
                // Buys the product named in the message as a one-time in-app product.
                BuySpecificIAP(new FndSku(FndConfig.CUSTOM_MESSAGE.GetIAP(),BillingClient.ProductType.INAPP));
            }
        });
        btnVisit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(customDialog.isShowing()) {
                    customDialog.dismiss();
                }
                // Visit and download both open the message's URL.
                NavigateURL(FndConfig.CUSTOM_MESSAGE.GetURL());
            }
        });
        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(customDialog.isShowing()) {
                    customDialog.dismiss();
                }
                NavigateURL(FndConfig.CUSTOM_MESSAGE.GetURL());
            }
        });
        btnInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(customDialog.isShowing()) {
                    customDialog.dismiss();
                }
                ShareLink();
            }
        });
    }
    /**
     * Shows the server's answer to a past feedback. It cannot be dismissed by back or outside
     * touch, and the feedback is acknowledged to the server as soon as it is shown.
     */
    private void ShowResolutionDialog(FndResolution resolution){

        resolutionDialog = new Dialog(this, R.style.fnd_FullHeightDialog);
        resolutionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        resolutionDialog.setCancelable(false);
        resolutionDialog.setCanceledOnTouchOutside(false);
        resolutionDialog.setContentView(R.layout.fnd_dlg_resolution_layout);
        resolutionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if(!isTabletDialog) {
            Window window = resolutionDialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

                layoutParams.copyFrom(window.getAttributes());
                layoutParams.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                layoutParams.gravity = Gravity.CENTER;

                window.setAttributes(layoutParams);
            }
        }

        ImageView imgClose = (ImageView)resolutionDialog.findViewById(R.id.imgClose);
        TextView txtFeedbackId = (TextView)resolutionDialog.findViewById(R.id.txtId);
        TextView txtSubject = (TextView)resolutionDialog.findViewById(R.id.txtSubject);
        TextView txtMessage = (TextView)resolutionDialog.findViewById(R.id.txtMessage);
        TextView txtResolution = (TextView)resolutionDialog.findViewById(R.id.txtResolution);

        LinearLayout layoutResolve1 = (LinearLayout)resolutionDialog.findViewById(R.id.layout_Resolve1);
        LinearLayout layoutResolve2 = (LinearLayout)resolutionDialog.findViewById(R.id.layout_Resolve2);
        Button fnd_btnClose = (Button) resolutionDialog.findViewById(R.id.fnd_btnClose);
        Button fnd_btnSend = (Button) resolutionDialog.findViewById(R.id.fnd_btnSend);
        Button fnd_btnRate = (Button) resolutionDialog.findViewById(R.id.fnd_btnRate);

        txtFeedbackId.setText(String.valueOf(resolution.GetId()));
        txtSubject.setText(resolution.GetSubject());
        txtMessage.setText(resolution.GetMessage());
        txtResolution.setText(resolution.GetResolution());
        AcknowledgeResolution(txtFeedbackId.getText().toString());
        // A resolved item (value 1) shows the second button group and the close icon. Anything
        // else shows the first group with the close icon hidden, so closing then relies on that
        // group's buttons.
        if(resolution.GetResolved() == 1) {
            layoutResolve1.setVisibility(View.GONE);
            layoutResolve2.setVisibility(View.VISIBLE);
            imgClose.setVisibility(View.VISIBLE);
        }
        else
        {
            layoutResolve1.setVisibility(View.VISIBLE);
            layoutResolve2.setVisibility(View.GONE);
            imgClose.setVisibility(View.GONE);
        }

        fnd_btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowContactUsDialog();
                if(resolutionDialog.isShowing()){
                    resolutionDialog.dismiss();
                }
            }
        });

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(resolutionDialog.isShowing()){
                    resolutionDialog.dismiss();
                }
            }
        });
        fnd_btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(resolutionDialog.isShowing()){
                    resolutionDialog.dismiss();
                }
            }
        });
        fnd_btnRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RateAtGooglePlay();
                if(resolutionDialog.isShowing()){
                    resolutionDialog.dismiss();
                }
            }
        });
        resolutionDialog.show();
    }

    /**
     * Shows the free-premium offer with token progress. The bar is capped at the required token
     * count and tinted gold once that count is reached.
     */
    protected void ShowActivatePremiumDialog(){
        activatePremiumDialog = new Dialog(this, R.style.fnd_FullHeightDialog);
        activatePremiumDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activatePremiumDialog.setCancelable(true);
        activatePremiumDialog.setCanceledOnTouchOutside(true);
        activatePremiumDialog.setContentView(R.layout.fnd_dlg_activate_premium);
        activatePremiumDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if(!isTabletDialog) {
            Window window = activatePremiumDialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                layoutParams.copyFrom(window.getAttributes());
                layoutParams.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.9);
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                layoutParams.gravity = Gravity.CENTER;


                window.setAttributes(layoutParams);
            }
        }
        TextView txtTopic = (TextView)activatePremiumDialog.findViewById(R.id.txtTopic);
        TextView txtTokens = (TextView)activatePremiumDialog.findViewById(R.id.txtTokens);
        TextView txtTokenDesc = (TextView)activatePremiumDialog.findViewById(R.id.txtTokenDesc);
        ProgressBar progressBar = (ProgressBar)activatePremiumDialog.findViewById(R.id.progressBar);

        txtTopic.setText(getResources().getString(R.string.fnd_50_tokens_earned, FndConfig.FREE_PREMIUM_TOKENS));
        txtTokens.setText(getResources().getString(R.string.fnd_tokens, FndConfig.CURRENT_TOKENS, FndConfig.FREE_PREMIUM_TOKENS));
        txtTokenDesc.setText(getResources().getString(R.string.fnd_activate_premium, FndConfig.CURRENT_TOKENS, FndConfig.FREE_PREMIUM_DAYS));
        if(FndConfig.CURRENT_TOKENS >= FndConfig.FREE_PREMIUM_TOKENS) {
            progressBar.setProgress(FndConfig.FREE_PREMIUM_TOKENS);
            progressBar.setProgressTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.fnd_gold)));
        }
        else {
            progressBar.setProgress(FndConfig.CURRENT_TOKENS);
        }

        Button btnYes=(Button)activatePremiumDialog.findViewById(R.id.fnd_btnYes);
        Button btnNo = (Button)activatePremiumDialog.findViewById(R.id.fnd_btnNo);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String,String> params = new HashMap<>();
                // Confirming sends an ACTIVATE_FREE_PREMIUM request with no parameters;
                // onInvokeSuccess closes the dialog on success.
                InvokeServer("ACTIVATE_FREE_PREMIUM",btnYes, FndConfig.ACCESS_URL,params);
            }
        });
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(activatePremiumDialog.isShowing()) {
                    activatePremiumDialog.dismiss();
                }
            }
        });

        if(!isFinishing()) {
            activatePremiumDialog.show();
        }

    }
    /**
     * Shows the token balance and the two ways to earn tokens. Each section is visible only when
     * its program is enabled.
     */
    protected void ShowCollectTokenDialog(){
        tokenDialog = new Dialog(this, R.style.fnd_FullHeightDialog);
        tokenDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        tokenDialog.setCancelable(true);
        tokenDialog.setCanceledOnTouchOutside(true);
        tokenDialog.setContentView(R.layout.fnd_dlg_token_layout);
        tokenDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if(!isTabletDialog) {
            Window window = tokenDialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                layoutParams.copyFrom(window.getAttributes());
                layoutParams.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.9);
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                layoutParams.gravity = Gravity.CENTER;


                window.setAttributes(layoutParams);
            }
        }
        TextView txtTokens = (TextView)tokenDialog.findViewById(R.id.txtTokens);
        TextView txtRewardTitle = (TextView)tokenDialog.findViewById(R.id.txtRewardTitle);
        TextView txtInviteTitle = (TextView)tokenDialog.findViewById(R.id.txtInviteTitle);
        TextView txtTokenDesc = (TextView)tokenDialog.findViewById(R.id.txtTokenDesc);
        ProgressBar progressBar = (ProgressBar)tokenDialog.findViewById(R.id.progressBar);
        if(FndConfig.CURRENT_TOKENS >= FndConfig.FREE_PREMIUM_TOKENS) {
            progressBar.setProgress(FndConfig.FREE_PREMIUM_TOKENS);
            progressBar.setProgressTintList(ColorStateList.valueOf(ContextCompat.getColor(FndMainActivity.this, R.color.fnd_gold)));
        }
        else {
            progressBar.setProgress(FndConfig.CURRENT_TOKENS);
        }
        txtTokens.setText(getResources().getString(R.string.fnd_tokens, FndConfig.CURRENT_TOKENS, FndConfig.FREE_PREMIUM_TOKENS));
        txtTokenDesc.setText(getResources().getString(R.string.fnd_token_desc, FndConfig.FREE_PREMIUM_TOKENS, FndConfig.FREE_PREMIUM_DAYS));
        progressBar.setProgress(FndConfig.CURRENT_TOKENS);
        txtRewardTitle.setText(getResources().getString(R.string.fnd_watch_ad_title, FndConfig.REWARD_AD_TOKENS));
        txtInviteTitle.setText(getResources().getString(R.string.fnd_invite_friends_title, FndConfig.REWARD_REFERRER_TOKENS));

        final TextView txtReferCount = (TextView)tokenDialog.findViewById(R.id.txtreferralcount);

        final LinearLayout layoutWatchAd = (LinearLayout)tokenDialog.findViewById(R.id.layoutWatchAd);
        final LinearLayout layoutInvite = (LinearLayout)tokenDialog.findViewById(R.id.layoutInvite);

        Button btnWatchAd=(Button)tokenDialog.findViewById(R.id.fnd_btnWatchAd);
        Button btnInvite=(Button)tokenDialog.findViewById(R.id.fnd_btnInvite);

        // The watch-ad button is enabled only while LOAD_REWARD_AD is set; a confirmed reward
        // clears it in onInvokeSuccess.
        if(FndConfig.LOAD_REWARD_AD) {
            btnWatchAd.setEnabled(true);
            btnWatchAd.setBackgroundResource(R.drawable.fnd_button);
            btnWatchAd.setTextColor(ContextCompat.getColor(this,R.color.fnd_button_fontcolor));
        }
        else{
            btnWatchAd.setEnabled(false);
            btnWatchAd.setBackgroundResource(R.drawable.fnd_button_disable);
            btnWatchAd.setTextColor(ContextCompat.getColor(this,R.color.fnd_button_disable_fontcolor));
        }

        if(FndConfig.ADMOB_REWARDS){
            layoutWatchAd.setVisibility(View.VISIBLE);
        }
        else{
            layoutWatchAd.setVisibility(View.GONE);
        }

        if(FndConfig.REFERRAL_PROGRAM){
            layoutInvite.setVisibility(View.VISIBLE);
            // With referrals on, the section also shows how many referrals the user has made.
            txtReferCount.setText(getResources().getString(R.string.fnd_refer_count, FndConfig.REFERRER_COUNT));
        }
        else{
            layoutInvite.setVisibility(View.GONE);
        }


        btnWatchAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowRewardAd();
            }
        });

        btnInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareLink();
            }
        });
        if(!isFinishing()) {
            tokenDialog.show();
        }
    }

    /**
     * Opens the system share chooser with the app name as subject and a message containing the
     * share link.
     */
    protected void ShareLink(){
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String shareBody = getResources().getString(R.string.fnd_check_it_out, FndConfig.SHARE_LINK);
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.fnd_app_name));
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.fnd_sharing_options)));
    }

    /**
     * Shows a loaded rewarded ad, or a toast when none is ready. Earning a reward clears the used
     * ad, requests another and sets earned. When the ad is dismissed, earned triggers one
     * LOG_REWARD_AD request, and onInvokeSuccess then credits the tokens.
     */
    private void ShowRewardAd(){
        if (mRewardAd != null) {
            mRewardAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    Log.d(TAG, "onAdClicked");
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    Log.d(TAG, "onAdDismissedFullScreenContent");
                    // The used ad is dropped and a new one requested on every dismissal, whether
                    // or not a reward was earned.
                    mRewardAd = null;
                    LoadRewardAd();
                    if(earned)
                    {
                        earned=false;

                        Map<String,String> params = new HashMap<>();
                        InvokeServer("LOG_REWARD_AD", FndConfig.ACCESS_URL,params);
                    }
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    super.onAdFailedToShowFullScreenContent(adError);
                    Log.d(TAG, "onAdFailedToShowFullScreenContent :"+ adError.getMessage());
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                    Log.d(TAG, "onAdImpression");
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent();
                    Log.d(TAG, "onAdShowedFullScreenContent");
                }
            });
            mRewardAd.show(this, new OnUserEarnedRewardListener() {

                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    mRewardAd = null;
                    earned=true;
                    LoadRewardAd();
                }
            });
        } else {
            Log.i("LOG_REWARD_AD", "Reward ad not loaded yet");
            ShowToast(getResources().getString(R.string.fnd_no_reward_ad), R.drawable.fnd_error_black);
        }

    }

    /**
     * Subclasses run their own search for the given text.
     */
    protected abstract void Query(String query);
    @Override
    public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {

    }
    /**
     * Shows or hides the theme button and switches the header between the two header colours.
     */
    protected void EnableTheme(Boolean isEnabled){
        if(isEnabled){
            imgTheme.setVisibility(View.VISIBLE);
            layoutMainHeader.setBackgroundColor(ContextCompat.getColor(this,R.color.app_tab_bg));
        }
        else{
            imgTheme.setVisibility(View.GONE);
            layoutMainHeader.setBackgroundColor(ContextCompat.getColor(this,R.color.app_tab_header));
        }
    }

    /**
     * Builds and connects a fresh billing client for each purchase, queries the one requested
     * product and launches the purchase flow for it. A disconnect shows the init-failed toast; if
     * no returned product matches, nothing is launched.
     */
    protected void BuyPremium(FndSku sku)
    {
        billingClient = BillingClient.newBuilder(FndMainActivity.this).enablePendingPurchases().setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                    if(!billingClient.isReady())
                    {
                        ShowToast(getResources().getString(R.string.fnd_purchase_initFailed), R.drawable.fnd_error_black);
                        return;
                    }
                    QueryProductDetailsParams queryProductDetailsParams =
                            QueryProductDetailsParams.newBuilder()
                                    .setProductList(
                                            ImmutableList.of(
                                                    QueryProductDetailsParams.Product.newBuilder()
                                                            .setProductId(sku.GetSku())
                                                            .setProductType(sku.GetSkuType())
                                                            .build()))
                                    .build();
                    billingClient.queryProductDetailsAsync(
                            queryProductDetailsParams,
                            new ProductDetailsResponseListener() {
                                public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> mProductDetailsLst) {
                                    // As in querySkuDetails, only an OK result replaces the shared
                                    // list that the loop reads.
                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                        // Handle the query response
                                        FndMainActivity.this.mProductDetailsLst=mProductDetailsLst;
                                    }
                                    for (ProductDetails productDetails : FndMainActivity.this.mProductDetailsLst) {
                                        // Create a billing flow result
                                        BillingFlowParams billingFlowParams = null;
                                        // For subscriptions, products without offers are skipped.
                                        // The offer token is taken at the index stored in the
                                        // FndSku, and the flow launches only for the product whose
                                        // id matches.
                                        if(sku.GetSkuType().equals(BillingClient.ProductType.SUBS)) {
                                            List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetails = productDetails.getSubscriptionOfferDetails();
                                            if (subscriptionOfferDetails == null || subscriptionOfferDetails.isEmpty()) {
                                                continue;
                                            }
                                            String offerToken = subscriptionOfferDetails.get(sku.GetSubscriptionIndex()).getOfferToken();
                                            if(sku.GetSku().equals(productDetails.getProductId())) {
                                                ImmutableList<BillingFlowParams.ProductDetailsParams> productList = ImmutableList.of(
                                                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                                                // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                                                                .setProductDetails(productDetails)
                                                                // retrieve a value for "offerToken" by calling productDetails.getSubscriptionOfferDetails()
                                                                .setOfferToken(offerToken)
                                                                .build()
                                                );
                                                billingFlowParams = BillingFlowParams.newBuilder()
                                                        .setProductDetailsParamsList(productList)
                                                        .build();
                                                // Launch the billing flow
                                                billingClient.launchBillingFlow(FndMainActivity.this, billingFlowParams);
                                                // Leaving the loop after launching keeps it to at
                                                // most one billing flow per call.
                                                break;
                                            }
                                        }
                                        else if(sku.GetSkuType().equals(BillingClient.ProductType.INAPP)){
                                            // In-app products need no offer token; the flow is
                                            // launched for the product whose id matches.
                                            if(sku.GetSku().equals(productDetails.getProductId())) {
                                                ImmutableList<BillingFlowParams.ProductDetailsParams> productList = ImmutableList.of(
                                                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                                                // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                                                                .setProductDetails(productDetails)
                                                                .build()
                                                );
                                                billingFlowParams = BillingFlowParams.newBuilder()
                                                        .setProductDetailsParamsList(productList)
                                                        .build();
                                                // Launch the billing flow
                                                billingClient.launchBillingFlow(FndMainActivity.this, billingFlowParams);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                    );

                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                ShowToast(getResources().getString(R.string.fnd_purchase_initFailed), R.drawable.fnd_error_black);
                Log.e("LOG_BILLING", "onBillingServiceDisconnected");

            }
        });

    }

    /**
     * Called by billing with purchase results. Only an OK result with a purchase list is handled,
     * so cancellations and errors are ignored here.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                // Handle successful purchase
                handlePurchase(purchase);
            }
        }
    }
    /**
     * Only completed purchases are handled; a pending one is left until a later update reports it
     * as purchased. The purchase is registered with the server and recorded locally, then
     * acknowledged if billing has not yet marked it acknowledged, since Play refunds purchases
     * that stay unacknowledged.
     */
    private void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // Purchase successful, handle entitlement
            RegisterPurchase(purchase);
            SetPurchased(true);
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, this);
            }
        }
    }

    /**
     * Sends the first product id, package, order id, token, signature, device, app version and OS
     * release as a REGISTER_PURCHASE request; its reply is routed by the onInvoke* handlers above.
     */
    private void RegisterPurchase(Purchase purchase)
    {
        Map<String, String> params = new HashMap<>();
        params.put("sku", purchase.getSkus().get(0));
        params.put("package", purchase.getPackageName());
        params.put("order_id", purchase.getOrderId());
        params.put("token", purchase.getPurchaseToken());
        params.put("signature", purchase.getSignature());
        params.put("device", GetDeviceName());

        // read app version
        String version = GetAppVersion();
        params.put("version", version);

        // add Android OS version
        params.put("os", Build.VERSION.RELEASE);
        InvokeServer("REGISTER_PURCHASE", FndConfig.ACCESS_URL,params);
    }

    /**
     * Asks Play for review info and, on success, launches the in-app review flow. The app is
     * marked rated when the flow completes, because the API does not say whether a review was
     * left. A failed request shows nothing.
     */
    private void ShowInAppRatingDialog(){
        ReviewManager manager = ReviewManagerFactory.create(this);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(@NonNull Task<ReviewInfo> task) {
                if (task.isSuccessful()) {
                    // We can get the ReviewInfo object
                    ReviewInfo reviewInfo = task.getResult();
                    Task<Void> flow = manager.launchReviewFlow(FndMainActivity.this, reviewInfo);
                    flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            // The flow has finished; mark the app as rated.
                            SetRated();
                        }
                    });
                }
            }
        });
    }
    /**
     * Buys a single in-app product by handing it to BuyPremium.
     */
    protected void BuySpecificIAP(FndSku sku)
    {
        BuyPremium(sku);
    }
}
