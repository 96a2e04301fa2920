/*
 * Shows a three-tab bar for the library, learn and cases screens and swaps the matching child
 * fragment into frame_layout. The layout, icon and caption of each tab all go to onClick. onClick
 * loads that tab's fragment, bolds its caption, paints its layout in the theme colour and the
 * others black, and asks a hosting FndActivity to show an interstitial ad. onCreateView selects
 * the library tab by calling onClick itself, then hands the ad container and bottom bar views to
 * the FndActivity and loads its banner. Fragment swaps are posted to the inherited mHandler and
 * run as child-fragment transactions.
 */
package com.obverix.ecg.electrocardiography.app.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.obverix.ecg.electrocardiography.R;
import com.obverix.ecg.electrocardiography.app.adapters.SimpleListAdapter;
import com.obverix.ecg.electrocardiography.app.objects.LearnItem;
import com.obverix.ecg.electrocardiography.fndbas.FndActivity;
import com.obverix.ecg.electrocardiography.fndbas.FndBaseFragment;

public class AppHomeFragment extends FndBaseFragment implements View.OnClickListener, SimpleListAdapter.OnItemClickListener {
    LinearLayout layoutLibrary;
    LinearLayout layoutLearn;
    LinearLayout layoutCases;

    ImageView imgLibrary;
    ImageView imgLearn;
    ImageView imgCases;

    TextView txtLibrary;
    TextView txtLearn;
    TextView txtCases;

    /**
     * Takes no arguments, so the fragment carries no Bundle state.
     */
    public static AppHomeFragment newInstance() {
        final AppHomeFragment fragment = new AppHomeFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_app_home_layout, container, false);

        layoutLibrary = view.findViewById(R.id.layoutLibrary);
        layoutLearn = view.findViewById(R.id.layoutLearn);
        layoutCases = view.findViewById(R.id.layoutCases);

        imgLibrary = view.findViewById(R.id.imgLibrary);
        imgLearn = view.findViewById(R.id.imgLearn);
        imgCases = view.findViewById(R.id.imgCases);

        txtLibrary = view.findViewById(R.id.txtLibrary);
        txtLearn = view.findViewById(R.id.txtLearn);
        txtCases = view.findViewById(R.id.txtCases);

        // All nine views share this fragment as their listener; onClick tells the tabs apart by
        // view identity.
        layoutLibrary.setOnClickListener(this);
        layoutLearn.setOnClickListener(this);
        layoutCases.setOnClickListener(this);
        imgLibrary.setOnClickListener(this);
        imgLearn.setOnClickListener(this);
        imgCases.setOnClickListener(this);
        txtLibrary.setOnClickListener(this);
        txtLearn.setOnClickListener(this);
        txtCases.setOnClickListener(this);

        // Selects the library tab on each view creation through the same path as a tap, including
        // the interstitial request. This runs before the ad views are handed to the activity.
        onClick(imgLibrary);

        // The banner container and bottom bar live in this fragment's layout, so the activity's
        // public fields are pointed at them here before the banner is loaded.
        if (getContext() instanceof FndActivity) {
            ((FndActivity) getContext()).adContainerView = view.findViewById(R.id.ad_view_container);
            ((FndActivity) getContext()).imgBottomBar = view.findViewById(R.id.imgBottomBar);

            ((FndActivity) getContext()).LoadBannerAd(1.0F);
        }

        return view;
    }

    @Override
    public void onClick(View view) {

        // There are three parallel branches. Each loads a new instance of its fragment and sets
        // the bold caption and highlight colour so that exactly one tab looks active.
        if (view == layoutLibrary || view == imgLibrary || view == txtLibrary) {
            LoadFragment(AppLibraryFragment.newInstance());

            // Passing null as the typeface keeps the default family and changes only the style.
            txtLibrary.setTypeface(null, Typeface.BOLD);
            txtLearn.setTypeface(null, Typeface.NORMAL);
            txtCases.setTypeface(null, Typeface.NORMAL);

            layoutLibrary.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.fnd_theme));
            layoutLearn.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.black));
            layoutCases.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.black));

            if (getContext() instanceof FndActivity) {
                ((FndActivity) getContext()).ShowInterstitialAd();
            }

        } else if (view == layoutLearn || view == imgLearn || view == txtLearn) {
            LoadFragment(AppLearnFragment.newInstance());

            txtLibrary.setTypeface(null, Typeface.NORMAL);
            txtLearn.setTypeface(null, Typeface.BOLD);
            txtCases.setTypeface(null, Typeface.NORMAL);

            layoutLibrary.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.black));
            layoutLearn.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.fnd_theme));
            layoutCases.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.black));

            if (getContext() instanceof FndActivity) {
                ((FndActivity) getContext()).ShowInterstitialAd();
            }

        } else if (view == layoutCases || view == imgCases || view == txtCases) {
            LoadFragment(AppCasesFragment.newInstance());

            txtLibrary.setTypeface(null, Typeface.NORMAL);
            txtLearn.setTypeface(null, Typeface.NORMAL);
            txtCases.setTypeface(null, Typeface.BOLD);

            layoutLibrary.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.black));
            layoutLearn.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.black));
            layoutCases.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.fnd_theme));

            if (getContext() instanceof FndActivity) {
                ((FndActivity) getContext()).ShowInterstitialAd();
            }

        }
    }

    /**
     * Replaces the child fragment in frame_layout with a fade and adds the change to the child
     * back stack. Each tab tap, even on the tab already active, adds an entry.
     */
    private void LoadFragment(final Fragment fragment) {

        final Runnable updateRunnable = new Runnable() {
            @Override
            public void run() {

                final FragmentManager fragmentManager = getChildFragmentManager();
                final FragmentTransaction transaction = fragmentManager.beginTransaction();
                
                // fade between child fragments
                transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                transaction.replace(R.id.frame_layout, fragment);
                transaction.addToBackStack(null);

                // commit throws IllegalStateException once state is saved, so the swap is dropped
                // instead. The tab highlight has already been changed by onClick at that point.
                if (!fragmentManager.isStateSaved())
                    transaction.commit();
            }
        };

        // Posting defers the transaction to a later pass of the handler's message queue, instead
        // of running it inside the current click or view creation.
        mHandler.post(updateRunnable);
    }

    @Override
    public void onItemClick(LearnItem item, int position) {

    }
}
