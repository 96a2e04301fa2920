/*
 * Shows one lesson subtopic as styled HTML in a WebView, under a tab strip that lists every
 * subtopic of the same topic. onCreate reads the topic and subtopic keys from the arguments and
 * loads the subtopic list from AppUtilDAO. onCreateView builds the tabs, loads the chosen
 * subtopic's HTML, and only then installs the tab listener, which loads either another subtopic or
 * a lock page. Which one depends on the stored premium and purchase flags and on the subtopic's
 * availability. For any language other than "en", image names are switched, a translation script
 * is added and a timed loading overlay covers the page. The host activity must implement
 * OnFragmentInteractionListener, which handles the connection check, the purchase dialog and ad
 * reporting.
 */
package com.obverix.ecg.electrocardiography;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.obverix.ecg.electrocardiography.app.AppConfig;
import com.obverix.ecg.electrocardiography.database.AppUtilDAO;
import com.obverix.ecg.electrocardiography.objects.Learn;
import com.obverix.ecg.electrocardiography.receivers.DetectConnection;
import com.google.android.material.tabs.TabLayout;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class subtopic_fragment extends Fragment implements View.OnClickListener{

    /**
     * The keys are filled from the fragment arguments in onCreate. subtopic is matched against tab
     * titles to pick the first selected tab, and subtopic_key picks the HTML loaded before any tab
     * is touched.
     */
    private String topic_key, topic, subtopic_key, subtopic;
    WebView web_view;
    /**
     * Subtopics of the current topic in the current language, loaded in onCreate. Their order is
     * the tab order. It stays empty when the fragment has no arguments, so no tabs are built.
     */
    List<Learn> lst = new ArrayList<>();
    AppUtilDAO appdao;
    private TabLayout tabLayout;
    LinearLayout LnrNoInternet, lnrLoading;
    ImageView imgWifi, imgLoadingGif;
    /**
     * 1 while the page on show is the lock page and 0 otherwise. onClick reads it to decide
     * whether a tap on the page opens the purchase dialog.
     */
    int lock = 0;
    AppUtilDAO appDAO;
    ImageView imgBack;
    private int currentPosition;
    private Handler mHandler;
    ViewPager view_pager;
    String pdfurl="https://www.w3.org/WAI/ER/tests/xhtml/testfiles/resources/pdf/dummy.pdf";
    /**
     * HTML body of the subtopic on show. It is replaced on each tab selection and rewritten by
     * ChangeImgLanguage before it is wrapped into a page.
     */
    String content = "";

    /**
     * Tag used when LoadLearnFragment replaces this fragment. It is static and stays empty unless
     * assigned elsewhere.
     */
    public static String CURRENT_TAG = "";

    private OnFragmentInteractionListener mListener;

    public subtopic_fragment() {
    }

    /**
     * The four argument keys written here must match the ones onCreate reads back. A mismatch
     * leaves the matching field null.
     */
    public static subtopic_fragment newInstance(String topic_key, String topic, String subtopic_key, String subtopic) {
        subtopic_fragment fragment = new subtopic_fragment();
        Bundle args = new Bundle();
        args.putString("TOPIC", topic);
        args.putString("TOPIC_KEY", topic_key);
        args.putString("SUBTOPIC",subtopic);
        args.putString("SUBTOPIC_KEY",subtopic_key);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appdao=new AppUtilDAO(getContext());
        if (getArguments() != null) {
            topic_key = getArguments().getString("TOPIC_KEY");
            topic = getArguments().getString("TOPIC");
            subtopic_key = getArguments().getString("SUBTOPIC_KEY");
            subtopic = getArguments().getString("SUBTOPIC");
            // The subtopic list is looked up by topic key and the global language code, so tab
            // titles come out in that language. Changing AppConfig.LANGUAGE_CODE only affects
            // fragments created afterwards.
            lst = appdao.GetLibLearnSubTopic(topic_key,AppConfig.LANGUAGE_CODE);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.subtopic_fragment_layout, container, false);

        tabLayout= (TabLayout) rootView.findViewById(R.id.tab_layout);
        view_pager=(ViewPager)rootView.findViewById(R.id.view_pager);
        imgBack = (ImageView)rootView.findViewById(R.id.imgBack);
        imgWifi = (ImageView)rootView.findViewById(R.id.imgWifi);
        imgLoadingGif = (ImageView)rootView.findViewById(R.id.imgLoadingGif);
        LnrNoInternet=rootView.findViewById(R.id.LnrNoInternet);
        lnrLoading=rootView.findViewById(R.id.lnrLoading);

        imgBack.setOnClickListener(this);
        web_view=rootView.findViewById(R.id.web_view);
        web_view.setOnClickListener(this);
        // Handler bound to the thread running onCreateView, which is the main thread.
        // LoadLearnFragment posts to it, so that method needs onCreateView to have run first.
        mHandler=new Handler();

        appDAO=new AppUtilDAO(getContext());
        // The first page is filled here from subtopic_key. Tab selections during SetData do not
        // load content, because the tab listener is attached only further down.
        content = appDAO.GetContentData(subtopic_key);
        // SetData must run before the tab listener is installed. Otherwise selecting the matching
        // tab while building the strip would fire onTabSelected and load that subtopic a second
        // time.
        SetData();

        // The initial zoom is set to 150 percent, and the built-in pinch zoom with on-screen
        // controls is turned on.
        web_view.setInitialScale(150);
        WebSettings webSettings = web_view.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(true);
        // With "es", a reference such as "ecg_en.png" becomes "ecg_es.png" before the page is
        // built. With "en", content passes through unchanged.
        content = ChangeImgLanguage(content,AppConfig.LANGUAGE_CODE);
        // Only non-English pages get the translation script, so only they are hidden behind the
        // 1.5 s loading overlay. English pages show at once.
        if (!AppConfig.LANGUAGE_CODE.equalsIgnoreCase("en")){
            LodingPage();
        }
        // The page is assembled as "<html>", then the script (empty for "en"), then the <head>
        // stylesheet, then the stored body. The stored content supplies everything after the head.
        String myData = "<html>" +getStript(AppConfig.LANGUAGE_CODE) +getHead()+content;
        // A null base URL makes WebView use "about:blank" as the document origin. Images and links
        // in the content therefore need absolute URLs to load.
        web_view.loadDataWithBaseURL(null, myData, "text/html", "UTF-8", null);

        tabLayout.setOnClickListener(this);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tab's visible text is mapped back to a subtopic key, so tab titles must be
                // unique within the topic for the right content to load.
                String subtopic_id = appdao.GetSubTopicKey(String.valueOf(tab.getText()), AppConfig.LANGUAGE_CODE);
                String AVAILABLE = appdao.GetSTAvailable(subtopic_id,String.valueOf(tab.getText()));

                // Premium or purchased users get every subtopic. Other users get only subtopics
                // whose availability flag is "1", and every other subtopic shows the lock page.
                if(GetPremium() || GetPurchased()){
                    // Without a connection the page is replaced by the no-internet panel, with its
                    // Wi-Fi image loaded through Glide. lock is still updated below, so the lock
                    // state follows the tab even when nothing is shown.
                    if(!DetectConnection.checkInternetConnection(getContext())){
                        web_view.setVisibility(View.GONE);
                        imgBack.setVisibility(View.GONE);
                        lnrLoading.setVisibility(View.GONE);
                        LnrNoInternet.setVisibility(View.VISIBLE);
                        Glide.with(getContext()).load(R.drawable.wifi).into(imgWifi);
                    }else{
                        lnrLoading.setVisibility(View.GONE);
                        LnrNoInternet.setVisibility(View.GONE);
                        web_view.setVisibility(View.VISIBLE);
                        imgBack.setVisibility(View.VISIBLE);

                        CustomWebViewClient check = new CustomWebViewClient();
                        // A new link handler is installed on each selection, so links clicked from
                        // here on go through the connection check in CustomWebViewClient. Before
                        // the first tab change the WebView uses its default handling.
                        web_view.setWebViewClient(check);
                        // The cache is cleared, disk files included, and the history is cleared,
                        // so the view does not keep pages from the previously shown subtopic.
                        web_view.clearCache(true);
                        web_view.clearHistory();
                        web_view.getSettings().setJavaScriptEnabled(true);
                        web_view.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                        web_view.getSettings().setBuiltInZoomControls(true);

                        content = appDAO.GetContentData(subtopic_id);
                        content = ChangeImgLanguage(content,AppConfig.LANGUAGE_CODE);
                        String myData = "<html>" +getStript(AppConfig.LANGUAGE_CODE) +getHead()+ content;
                        if (!AppConfig.LANGUAGE_CODE.equalsIgnoreCase("en")){
                            LodingPage();
                        }
                        web_view.loadDataWithBaseURL(null, myData, "text/html", "UTF-8", null);
                    }
                    lock = 0;
                }else{
                    // The availability string is compared case-insensitively with "1". Any other
                    // value, including an empty one, falls to the lock branch.
                    if(AVAILABLE.equalsIgnoreCase("1")){
                        if(!DetectConnection.checkInternetConnection(getContext())){
                            web_view.setVisibility(View.GONE);
                            imgBack.setVisibility(View.GONE);
                            lnrLoading.setVisibility(View.GONE);
                            LnrNoInternet.setVisibility(View.VISIBLE);
                            Glide.with(getContext()).load(R.drawable.wifi).into(imgWifi);
                        }else{
                            lnrLoading.setVisibility(View.GONE);
                            LnrNoInternet.setVisibility(View.GONE);
                            web_view.setVisibility(View.VISIBLE);
                            imgBack.setVisibility(View.VISIBLE);

                            CustomWebViewClient check = new CustomWebViewClient();
                            web_view.setWebViewClient(check);
                            web_view.clearCache(true);
                            web_view.clearHistory();
                            web_view.getSettings().setJavaScriptEnabled(true);
                            web_view.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                            web_view.getSettings().setBuiltInZoomControls(true);

                            content = appDAO.GetContentData(subtopic_id);
                            content = ChangeImgLanguage(content,AppConfig.LANGUAGE_CODE);
                            String myData = "<html>" +getStript(AppConfig.LANGUAGE_CODE) +getHead()+ content;
                            if (!AppConfig.LANGUAGE_CODE.equalsIgnoreCase("en")){
                                LodingPage();
                            }
                            web_view.loadDataWithBaseURL(null, myData, "text/html", "UTF-8", null);
                        }
                        lock = 0;
                    }else{
                        if(!DetectConnection.checkInternetConnection(getContext())){
                            web_view.setVisibility(View.GONE);
                            imgBack.setVisibility(View.GONE);
                            lnrLoading.setVisibility(View.GONE);
                            LnrNoInternet.setVisibility(View.VISIBLE);
                            Glide.with(getContext()).load(R.drawable.wifi).into(imgWifi);
                        }else{
                            lnrLoading.setVisibility(View.GONE);
                            LnrNoInternet.setVisibility(View.GONE);
                            web_view.setVisibility(View.VISIBLE);
                            imgBack.setVisibility(View.VISIBLE);

                            CustomWebViewClient check = new CustomWebViewClient();
                            web_view.setWebViewClient(check);
                            web_view.clearCache(true);
                            web_view.clearHistory();
                            web_view.getSettings().setJavaScriptEnabled(true);
                            web_view.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                            web_view.getSettings().setBuiltInZoomControls(true);

                            // Locked subtopics load a remote lock page from a per-language folder.
                            // With LANGUAGE_CODE "pt" the path ends in "pt/lock.html". This page
                            // is loaded from the network rather than from the stored content.
                            web_view.loadUrl(AppConfig.URL_FILE + AppConfig.LANGUAGE_CODE + "/"+"lock.html");

                            // The purchase dialog opens right away here. Later taps on the page
                            // reopen it through onClick, because lock becomes 1.
                            ShowIAP();
                        }
                        lock = 1;
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) { }

            @Override
            public void onTabReselected(TabLayout.Tab tab) { }
        });

        // The click listener is set a second time here. The effect is the same as the earlier
        // call, since both register this fragment.
        web_view.setOnClickListener(this);
        // Tells the host activity the view has been created.
        onLoading();
        return rootView;
    }

    /**
     * Lets horizontal flings on the page switch tabs. A flick of at least 120 px at more than 200
     * px/s moves one tab, and a gesture that drifts more than 250 px vertically is ignored.
     * Example: going from x=400 to x=200 at 500 px/s is a right-to-left swipe of 200 px, so the
     * next tab is selected.
     */
    private void Gusture() {
        final GestureDetector gesture = new GestureDetector(getActivity(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDown(MotionEvent e) {
                        // Returning true from onDown makes the detector keep receiving the rest of
                        // the gesture, which onFling needs.
                        return true;
                    }
                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2, final float velocityX, final float velocityY) {
                        try {
                            final int SWIPE_MIN_DISTANCE = 120;
                            final int SWIPE_THRESHOLD_VELOCITY = 200;

                            if (Math.abs(e1.getY() - e2.getY()) > 250)
                                return false;
                            // right to left swipe
                            if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                                // The indicator is moved first and then the tab itself is
                                // selected. Selecting the tab fires onTabSelected, so a swipe
                                // loads the new subtopic the same way a tap does.
                                int pos = tabLayout.getSelectedTabPosition();
                                if(pos < tabLayout.getTabCount()){
                                    selectPage(pos + 1);
                                    TabLayout.Tab tab = tabLayout.getTabAt(pos + 1);
                                    tab.select();
                                }
                            }  else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                                // left to right swipe
                                int pos  = tabLayout.getSelectedTabPosition();
                                if(pos != 0){
                                    selectPage(pos - 1);
                                    TabLayout.Tab tab = tabLayout.getTabAt(pos - 1);
                                    tab.select();
                                }
                            }
                        } catch (Exception e) {
                        }
                        // Any exception raised while switching is swallowed above. The result of
                        // the base listener is returned after every fling.
                        return super.onFling(e1, e2, velocityX, velocityY);
                    }
                });

        web_view.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // The touch listener returns whatever the detector reports for each event on the
                // page.
                return gesture.onTouchEvent(event);
            }
        });
    }
    private void SelectCurrentSubtopic(){
        // Moves only the tab strip's scroll indicator to position 2. No tab is selected and no
        // content is loaded.
        tabLayout.setScrollPosition(2, 2f, true);
    }
    /**
     * Moves only the indicator and the strip's scroll position. The tab must also be selected for
     * its content to load, which is why callers pair this with tab.select().
     */
    void selectPage(int pageIndex){
        tabLayout.setScrollPosition(pageIndex, 0f, true);
    }

    /**
     * Adds one tab per entry of lst, titled with the entry's subtopic name. The tab whose title
     * equals subtopic exactly, case-sensitive, is selected and scrolled into view. If several
     * titles match, the last one stays selected. If none match, TabLayout keeps the first tab it
     * was given as selected.
     */
    private void SetData(){

        for(int i=0; i< lst.size(); i++ ) {
            TabLayout.Tab tab = tabLayout.newTab().setText(lst.get(i).getSub_topic());
            tabLayout.addTab(tab);
            if(lst.get(i).getSub_topic().equals(subtopic)){
                tab.select();
                selectPage(i);
            }
        }
    }

    /**
     * Only the literal suffixes "_en.jpg" and "_en.png" are replaced, in every occurrence. Other
     * image formats, and languages outside es, pt, ru, de and zh, are left unchanged, so those
     * pages keep the English images.
     */
    private String ChangeImgLanguage(String content, String language_code){
        if(language_code.equalsIgnoreCase("en")){
        }else if(language_code.equalsIgnoreCase("es")){
            content = content.replace("_en.jpg","_es.jpg");
            content = content.replace("_en.png","_es.png");
        }else if(language_code.equalsIgnoreCase("pt")){
            content = content.replace("_en.jpg","_pt.jpg");
            content = content.replace("_en.png","_pt.png");
        }else if(language_code.equalsIgnoreCase("ru")){
            content = content.replace("_en.jpg","_ru.jpg");
            content = content.replace("_en.png","_ru.png");
        }else if(language_code.equalsIgnoreCase("de")){
            content = content.replace("_en.jpg","_de.jpg");
            content = content.replace("_en.png","_de.png");
        }else if(language_code.equalsIgnoreCase("zh")) {
            content = content.replace("_en.jpg","_zh.jpg");
            content = content.replace("_en.png","_zh.png");
        }
        return content;
    }

    /**
     * Hides the page behind an animated loading image for a fixed 1500 ms and then shows it. The
     * timer does not wait for the page or the translation to finish, and the GIF is stopped only
     * if Glide set a GifDrawable on the view.
     */
    private void LodingPage(){
        web_view.setVisibility(View.GONE);
        LnrNoInternet.setVisibility(View.GONE);
        lnrLoading.setVisibility(View.VISIBLE);
        Glide.with(getContext()).load(R.drawable.loadinggif).into(imgLoadingGif);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                lnrLoading.setVisibility(View.GONE);
                web_view.setVisibility(View.VISIBLE);
                if (imgLoadingGif.getDrawable() instanceof GifDrawable) {
                    GifDrawable gifDrawable = (GifDrawable) imgLoadingGif.getDrawable();
                    gifDrawable.stop();
                }
            }
        }, 1500);
    }

    /**
     * Handles link clicks inside the page. Because it always returns true, the WebView never
     * navigates on its own. With a connection the link is loaded into the same view, and without
     * one a short toast is shown.
     */
    private class CustomWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url) {
            if (!DetectConnection.checkInternetConnection(getContext())) {
                Toast.makeText(getActivity().getApplicationContext(), "No Internet!", Toast.LENGTH_SHORT).show();
            } else {
                view.loadUrl(url);
            }
            return true;
        }
    }

    /**
     * Returns the HTML of the translation widget that translates the page from English into the
     * chosen locale. For "en" it returns an empty string, so English pages load no external
     * script.
     */
    private String getStript(String language){
        // Languages not listed below are translated to German
        String locaale="de";
        String js="";
        if(language.equalsIgnoreCase("en")){
            js="";
        }else if(language.equalsIgnoreCase("es")){
            locaale="es";
        }else if(language.equalsIgnoreCase("pt")){
            locaale="pt";
        }else if(language.equalsIgnoreCase("ru")){
            locaale="ru";
        }else if(language.equalsIgnoreCase("de")){
            locaale="de";
        }else if(language.equalsIgnoreCase("zh")) {
            locaale="zh";
        }

        if (!language.equalsIgnoreCase("en")){
            // The "&amp;" in the src attribute is the HTML form of "&", so the browser requests
            // the script with both query parameters.
            js = "<script>function gtElInit() {var lib = new google.translate.TranslateService();lib.translatePage('en', '"+locaale+"', function () {});}</script><script src=\"https://translate.google.com/translate_a/element.js?cb=gtElInit&amp;hl=en-US&amp;client=wt\" type=\"text/javascript\"></script>";
        }
        return js;
    }

    /**
     * Encodes a bitmap as PNG bytes, or returns null for a null bitmap. PNG is lossless, so the
     * quality argument of 0 does not reduce image quality.
     */
    public static byte[] getBytes(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        if(bitmap!=null) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
            return stream.toByteArray();
        }
        return null;
    }

    /**
     * The connection check is delegated to the host activity, so it requires the fragment to be
     * attached.
     */
    private boolean isNetworkAvailable() {
        return mListener.onCheckConnection();
    }

    /**
     * Opens the ad target or, failing that, the store listing. Without a network, or with a null
     * ad image URL, the store listing opens directly. Any exception, for example when no app can
     * handle the intent, is only logged with tag "error".
     */
    private void Navigate(){
        try {
            if(isNetworkAvailable()) {
                if(AppConfig.MORE_AD_IMAGE_URL!=null) {
                    // The ad target opens only when the image URL is not "NA" and not empty, and
                    // the navigation URL is longer than 5 characters. The click is then reported
                    // with action "C" and ad unit 2. Every other case opens the store listing instead.
                    if (!AppConfig.MORE_AD_IMAGE_URL.equals("NA") && AppConfig.MORE_AD_IMAGE_URL.length() > 0 && AppConfig.MORE_AD_NAV_URL.length() > 5) {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(AppConfig.MORE_AD_NAV_URL));
                        startActivity(intent);
                        onAdLoading("C",2,AppConfig.MORE_AD_IMAGE_URL,AppConfig.MORE_AD_NAV_URL);
                    } else {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.otherapp")));
                    }
                }else{
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.otherapp")));
                }
            }else{
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.otherapp")));
            }
        }catch (Exception ex){
            Log.e("error",ex.getMessage());
        }
    }

    /**
     * Both flags come from the default shared preferences and read as false when never written, so
     * a fresh install counts as neither premium nor purchased.
     */
    private Boolean GetPremium(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        return prefs.getBoolean("PREMIUM", false);
    }

    private Boolean GetPurchased(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        return prefs.getBoolean("PURCHASED", false);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * The host must implement OnFragmentInteractionListener, or attaching throws. Every helper
     * below that calls mListener depends on this.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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
        // mListener is cleared on detach, so the listener-based helpers must not run after the
        // fragment leaves its activity.
        mListener = null;
    }

    /**
     * Replaces this fragment with the learn list inside R.id.frame_technique, using a fade. The
     * change is posted to the handler so it runs after the current click has been handled.
     * commitAllowingStateLoss lets it commit even after the activity saved its state, but such a
     * change is not restored afterwards.
     */
    private void LoadLearnFragment(){
        Runnable fragmentRunnable = new Runnable() {
            @Override
            public void run() {
                learn_fragment fragment = learn_fragment.newInstance("LEARN");
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(android.R.anim.fade_in,
                        android.R.anim.fade_out);
                fragmentTransaction.replace(R.id.frame_technique, fragment, CURRENT_TAG);
                fragmentTransaction.commitAllowingStateLoss();
            }
        };
        mHandler.post(fragmentRunnable);
    }

    /**
     * A tap on the page reopens the purchase dialog only while the lock page is shown. Clicks on
     * the tab strip match neither branch and do nothing.
     */
    @Override
    public void onClick(View v) {
        if(v == web_view){
            if(lock == 1){
                ShowIAP();
            }
        }else if(v == imgBack){
            LoadLearnFragment();
        }
    }

    /**
     * These wrappers forward to the host or start an activity. Each returns true unconditionally.
     */
    private boolean AppShare() {
        mListener.onSharing();
        return true;
    }

    private boolean ShowTranslationActivity() {
        Intent i=new Intent(getContext(),translation_activity.class);
        startActivity(i);
        return true;
    }

    private boolean ContactUs() {
        Intent i=new Intent(getContext(),feedback_activity.class);
        startActivity(i);
        return true;
    }
    private boolean VisitWebsite() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.publisher.example/"));
        startActivity(intent);
        return true;
    }
    private boolean MoreApps() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID"));
        startActivity(intent);
        return true;
    }
    private boolean ShowRatingDialog(){
        mListener.onShowRatingDialog();
        return true;
    }

    private boolean ShowIAP(){
        mListener.onShowIAPDialog();
        return true;
    }

    private boolean onLoading(){
        mListener.onLoading();
        return true;
    }

    private boolean onAdLoading(String action, int adUnit, String imageURL, String navURL){
        mListener.onAdLoading(action,adUnit,imageURL,navURL);
        return true;
    }

    /**
     * Stylesheet placed before the page body. Under CSS rules the `*` declarations marked
     * !important override every later font-family and line-height rule, so all text uses 'Noto
     * Sans' at 1.5 line spacing. Images are stretched to the page width while keeping their aspect
     * ratio.
     */
    private String getHead(){
        return "<head>\n"+
                "    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">\n"+
                "    <meta charset=\"utf-8\">\n"+
                "    <title></title>\n"+
                "    <style>\n"+
                "        * {\n"+
                "            font-family: 'Noto Sans', sans-serif !important;\n"+
                "            line-height: 1.5 !important;\n"+
                "        }\n"+
                "        body {\n"+
                "            margin: 8pt;\n"+
                "            padding: 0;\n"+
                "            /*overflow-x: hidden;  Prevent horizontal scrollbar */\n"+
                "        }\n"+
                "        img {\n"+
                "            width: 100%; /* Make the image take up the full width of the viewport */\n"+
                "            height: auto; /* Maintain the image's aspect ratio */\n"+
                "            display: block; /* Remove any extra space around the image */\n"+
                "        }\n"+
                "        body {\n"+
                "            line-height: 106%;\n"+
                "            font-family: Calibri;\n"+
                "            font-size: 11pt\n"+
                "        }\n"+
                "        h4,\n"+
                "        h5,\n"+
                "        p {\n"+
                "            margin: 0pt 0pt 8pt\n"+
                "        }\n"+
                "        li {\n"+
                "            margin-top: 0pt;\n"+
                "            margin-bottom: 8pt\n"+
                "        }\n"+
                "        h4 {\n"+
                "            margin-top: 2pt;\n"+
                "            margin-bottom: 0pt;\n"+
                "            page-break-inside: avoid;\n"+
                "            page-break-after: avoid;\n"+
                "            line-height: 106%;\n"+
                "            font-family: 'Calibri Light';\n"+
                "            font-size: 11pt;\n"+
                "            font-weight: normal;\n"+
                "            font-style: italic;\n"+
                "            color: #2f5496\n"+
                "        }\n"+
                "        h5 {\n"+
                "            margin-top: 2pt;\n"+
                "            margin-bottom: 0pt;\n"+
                "            page-break-inside: avoid;\n"+
                "            page-break-after: avoid;\n"+
                "            line-height: 106%;\n"+
                "            font-family: 'Calibri Light';\n"+
                "            font-size: 11pt;\n"+
                "            font-weight: normal;\n"+
                "            color: #2f5496\n"+
                "        }\n"+
                "        .IntenseQuote {\n"+
                "            margin: 18pt 43.2pt;\n"+
                "            text-align: center;\n"+
                "            line-height: 106%;\n"+
                "            border-top: 0.75pt solid #4472c4;\n"+
                "            border-bottom: 0.75pt solid #4472c4;\n"+
                "            padding-top: 10pt;\n"+
                "            padding-bottom: 10pt;\n"+
                "            font-family: Calibri;\n"+
                "            font-size: 11pt;\n"+
                "            font-style: italic;\n"+
                "            color: #538135\n"+
                "        }\n"+
                "        .ListParagraph {\n"+
                "            margin-left: 36pt;\n"+
                "            margin-bottom: 8pt;\n"+
                "            line-height: 106%;\n"+
                "            font-family: Calibri;\n"+
                "            font-size: 11pt\n"+
                "        }\n"+
                "        .NormalWeb {\n"+
                "            margin-top: 5pt;\n"+
                "            margin-bottom: 5pt;\n"+
                "            line-height: normal;\n"+
                "            font-family: 'Times New Roman';\n"+
                "            font-size: 12pt\n"+
                "        }\n"+
                "        span.Emphasis {\n"+
                "            font-style: italic\n"+
                "        }\n"+
                "        span.Heading4Char {\n"+
                "            font-family: 'Calibri Light';\n"+
                "            font-style: italic;\n"+
                "            color: #2f5496\n"+
                "        }\n"+
                "        span.Heading5Char {\n"+
                "            font-family: 'Calibri Light';\n"+
                "            color: #2f5496\n"+
                "        }\n"+
                "        span.IntenseQuoteChar {\n"+
                "            font-family: Calibri;\n"+
                "            font-style: italic;\n"+
                "            color: #538135\n"+
                "        }\n"+
                "        span.Strong {\n"+
                "            font-weight: bold\n"+
                "        }\n"+
                "    </style>\n"+
                "</head>";
    }
}
