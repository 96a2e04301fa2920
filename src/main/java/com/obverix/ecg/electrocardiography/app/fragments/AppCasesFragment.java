/*
 * Lists ECG cases from appDAO and shows details for the tapped one. onCreate loads the list once.
 * onCreateView builds the adapter over that same list and wires a click handler that stores the
 * tapped position in the static selected field and refreshes the adapter. Entries that are free,
 * offered or on promotion replace the welcome panel with a detail panel holding the wave image,
 * name and HTML description. Other entries bring back the welcome panel and call onShowIAPDialog
 * on the host. The read-more controls toggle the description panel with a 500 ms alpha fade.
 */
package com.obverix.ecg.electrocardiography.app.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.text.HtmlCompat;

import com.bumptech.glide.Glide;
import com.obverix.ecg.electrocardiography.R;
import com.obverix.ecg.electrocardiography.app.adapters.CustomCaseListAdapter;
import com.obverix.ecg.electrocardiography.app.objects.Case;
import com.obverix.ecg.electrocardiography.fndbas.FndBaseFragment;

import java.util.ArrayList;
import java.util.List;

public class AppCasesFragment extends FndBaseFragment implements View.OnClickListener {
    /**
     * Assigned in onAttach only when the host context implements OnFragmentInteractionListener,
     * and cleared in onDetach, so it is null while detached or under any other host.
     */
    private OnFragmentInteractionListener mListener;

    public AppCasesFragment() {
    }

    public static AppCasesFragment newInstance() {
        final AppCasesFragment fragment = new AppCasesFragment();
        return fragment;
    }

    /**
     * Replaced by the DAO result in onCreate; the adapter and the click handler both index into
     * this one list by ListView position.
     */
    List<Case> lst = new ArrayList<>();
    ListView list;
    CustomCaseListAdapter adapter;
    /**
     * Static, so its value outlives this instance and is shared by every instance of the class; -1
     * means no entry is selected.
     */
    public static int selected = -1;
    LinearLayout layoutDescription;
    LinearLayout layoutReadmore;
    TextView txtReadmore;
    ImageView imgReadmore;

    LinearLayout layoutWelcome;
    LinearLayout layoutSound;
    Animation animation;
    Animation wave_animation;
    ImageView img_waveform;
    TextView txtTitle;
    TextView txtDescription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lst = appDAO.GetCaseLst();
    }

    /**
     * Fades layoutDescription to alpha 0 over 500 ms and sets it GONE in the end callback.
     */
    private void viewGoneAnimator() {
        layoutDescription.animate()
                .alpha(0f)
                .setDuration(500)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        layoutDescription.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Fades layoutDescription to alpha 1 over 500 ms and marks it VISIBLE in the end callback.
     */
    private void viewVisibleAnimator() {
        layoutDescription.animate()
                .alpha(1f)
                .setDuration(500)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        layoutDescription.setVisibility(View.VISIBLE);
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_app_cases_layout, container, false);

        // Cleared on each view creation so a rebuilt list starts with no highlighted row, even
        // though the static value may still hold a position from an earlier instance.
        selected = -1;
        animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_top);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(500);

        adapter = new CustomCaseListAdapter(getActivity(), lst);

        list = (ListView) view.findViewById(R.id.ListView01);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Set before the unlock check, so a locked entry is also recorded as selected.
                selected = position;
                adapter.notifyDataSetChanged();

                // An entry counts as unlocked when any one of the three flags is true; only with
                // all three false does the else branch run.
                if (lst.get(position).isFree() || lst.get(position).isOffered() || lst.get(position).isPromotion()) {
                    layoutWelcome.setVisibility(View.GONE);
                    layoutSound.setVisibility(View.VISIBLE);

                    // Glide loads the image asynchronously and binds the request to this
                    // fragment's context.
                    Glide.with(getContext())
                            .load(lst.get(position).getWaveImagePath())
                            .into(img_waveform);

                    txtTitle.setText(lst.get(position).getName());
                    // Legacy mode puts two newlines between block-level HTML elements.
                    txtDescription.setText(HtmlCompat.fromHtml(lst.get(position).getDescription(), HtmlCompat.FROM_HTML_MODE_LEGACY));
                } else {
                    layoutWelcome.setVisibility(View.VISIBLE);
                    layoutSound.setVisibility(View.GONE);

                    // Expects the host activity to implement OnFragmentInteractionListener,
                    // because mListener is null otherwise.
                    mListener.onShowIAPDialog();
                }
            }
        });

        // These lookups come after the click handler is registered. That order works because the
        // handler first runs on a user tap, after onCreateView has returned.
        layoutWelcome = view.findViewById(R.id.layoutWelcome);
        layoutSound = view.findViewById(R.id.layoutSound);

        layoutReadmore = view.findViewById(R.id.layoutReadmore);
        txtReadmore = view.findViewById(R.id.txtReadmore);
        imgReadmore = view.findViewById(R.id.imgReadmore);

        layoutReadmore.setOnClickListener(this);
        txtReadmore.setOnClickListener(this);
        imgReadmore.setOnClickListener(this);

        wave_animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_right_in);
        wave_animation.setInterpolator(new LinearInterpolator());

        img_waveform = (ImageView) view.findViewById(R.id.img_waveform);

        txtTitle = view.findViewById(R.id.txtTitle);
        txtDescription = view.findViewById(R.id.txtDescription);

        layoutDescription = view.findViewById(R.id.layoutDescription);
        layoutDescription.setOnClickListener(this);

        return view;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onClick(View view) {

        // The layout, caption and icon of the read-more control share one toggle. Clicks on
        // layoutDescription also reach onClick but match no branch here.
        if (view == layoutReadmore || view == txtReadmore || view == imgReadmore) {

            if (layoutDescription.getVisibility() == View.GONE) {
                // Made visible before the fade so the rise to alpha 1 can be seen; the icon and
                // caption switch to the read-less form.
                layoutDescription.setVisibility(View.VISIBLE);
                imgReadmore.setImageResource(R.drawable.readless);
                txtReadmore.setText(R.string.caption_readless);

                viewVisibleAnimator();
            } else {
                // Hidden at once, with icon and caption set back to read-more. viewGoneAnimator
                // then fades alpha to 0 and sets GONE again when it ends, so the next expand fades
                // in from 0.
                layoutDescription.setVisibility(View.GONE);
                imgReadmore.setImageResource(R.drawable.readmore);
                txtReadmore.setText(R.string.caption_readmore);

                viewGoneAnimator();
            }
        }
    }

    /**
     * Implemented by the host activity to react when a locked entry is tapped.
     */
    public interface OnFragmentInteractionListener {
        void onShowIAPDialog();
    }
}
