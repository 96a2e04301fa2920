/*
 * Lists library entries from appDAO and plays a waveform animation for the tapped one. onCreate
 * loads the list, and onCreateView builds the adapter and a click handler. Unlocked entries (free,
 * offered or on promotion) go to SetUI. For locked entries the handler resets playback, shows the
 * welcome panel and calls onShowIAPDialog on the host. SetUI drives three static fields, selected,
 * play and replay, which record the chosen entry and whether its 4 s slide animation is running or
 * was just stopped, and it refreshes the adapter after each change. The read-more controls toggle
 * the description panel with a 500 ms alpha fade.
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

import com.obverix.ecg.electrocardiography.R;
import com.obverix.ecg.electrocardiography.app.adapters.CustomLibraryListAdapter;
import com.obverix.ecg.electrocardiography.app.objects.Library;
import com.obverix.ecg.electrocardiography.fndbas.FndBaseFragment;

import java.util.ArrayList;
import java.util.List;

public class AppLibraryFragment extends FndBaseFragment implements View.OnClickListener {
    /**
     * Set in onAttach only when the host implements OnFragmentInteractionListener, and cleared in
     * onDetach.
     */
    private OnFragmentInteractionListener mListener;

    public AppLibraryFragment() {

    }

    public static AppLibraryFragment newInstance() {
        final AppLibraryFragment fragment = new AppLibraryFragment();
        return fragment;
    }

    List<Library> lst = new ArrayList<>();
    ListView list;
    CustomLibraryListAdapter adapter;
    /**
     * Static state shared across instances. selected is the chosen position or -1, play is 1 while
     * the chosen entry's animation has been started, and replay is 1 right after a tap stopped it.
     */
    public static int selected = -1;
    public static int play = -1;
    public static int replay = -1;
    LinearLayout layoutDescription;
    LinearLayout layoutReadmore;
    TextView txtReadmore;
    ImageView imgReadmore;

    LinearLayout layoutWelcome;
    LinearLayout layoutSound;
    Animation animation;
    Animation wave_animation;
    ImageView img_animate;
    ImageView img_background;
    ImageView img_waveform;
    TextView txtTitle;
    TextView txtDescription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lst = appDAO.GetLibraryLst();
    }

    /**
     * Fades the description to alpha 0 over 500 ms, then sets it GONE.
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

    /**
     * Toggles playback for an unlocked entry. A different position clears play so the new entry
     * starts; tapping the same position while play is 1 stops it. Trace from idle: a tap on 3
     * gives selected 3, play 1 and a running animation. A second tap on 3 gives play -1, replay 1
     * and a cleared animation. A third tap on 3 starts it again. Tapping 5 while 3 plays resets
     * play and starts 5.
     */
    private void SetUI(int position) {

        if (selected != position) {
            play = -1;
        }

        selected = position;
        // replay stays 1 only until the next call, so it marks just the tap that stopped playback.
        replay = -1;

        // The wave image path is looked up as a drawable resource name in the app package;
        // getIdentifier returns 0 when no drawable has that name.
        img_waveform.setImageResource(getResources().getIdentifier(lst.get(position).getWaveImagePath(), "drawable", getActivity().getPackageName()));

        // Hidden up front; only the start branch shows it again.
        img_animate.setVisibility(View.INVISIBLE);

        // play can be 1 here only when the last unlocked tap was on this same position. Title and
        // description therefore already show this entry and are not rewritten.
        if (play == 1) {
            img_animate.clearAnimation();

            play = -1;
            replay = 1;

            adapter.notifyDataSetChanged();

        } else {

            play = 1;

            adapter.notifyDataSetChanged();

            txtTitle.setText(lst.get(position).getName());
            txtDescription.setText(HtmlCompat.fromHtml(lst.get(position).getDescription(), HtmlCompat.FROM_HTML_MODE_LEGACY));

            // Set on each start, giving the slide animation a 4000 ms run.
            wave_animation.setDuration(4000);

            img_animate.setVisibility(View.VISIBLE);
            img_animate.startAnimation(wave_animation);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_app_library_layout, container, false);

        // Only selected is reset. SetUI's first call clears any leftover play value, because -1
        // never equals a list position.
        selected = -1;
        animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_top);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(500);

        adapter = new CustomLibraryListAdapter(getActivity(), lst);

        list = (ListView) view.findViewById(R.id.ListView01);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Same unlock rule as the case list: any one of the three flags lets the entry
                // play.
                if (lst.get(position).isFree() || lst.get(position).isOffered() || lst.get(position).isPromotion()) {
                    layoutWelcome.setVisibility(View.GONE);
                    layoutSound.setVisibility(View.VISIBLE);

                    SetUI(position);
                } else {
                    // A locked tap drops the playback state and marks the entry selected, so a
                    // later unlocked tap on it starts from idle.
                    play = -1;
                    replay = -1;
                    selected = position;
                    adapter.notifyDataSetChanged();

                    layoutWelcome.setVisibility(View.VISIBLE);
                    layoutSound.setVisibility(View.GONE);

                    // Expects the host to implement OnFragmentInteractionListener, because
                    // mListener is null otherwise.
                    mListener.onShowIAPDialog();
                }
            }
        });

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
        img_animate = (ImageView) view.findViewById(R.id.img_animate);
        img_background = (ImageView) view.findViewById(R.id.img_background);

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

        // For a GONE description, the panel is shown before fading in. Otherwise it is hidden at
        // once and viewGoneAnimator fades alpha to 0, so the next expand fades in from 0.
        if (view == layoutReadmore || view == txtReadmore || view == imgReadmore) {

            if (layoutDescription.getVisibility() == View.GONE) {
                layoutDescription.setVisibility(View.VISIBLE);
                imgReadmore.setImageResource(R.drawable.readless);
                txtReadmore.setText(R.string.caption_readless);

                viewVisibleAnimator();
            } else {
                layoutDescription.setVisibility(View.GONE);
                imgReadmore.setImageResource(R.drawable.readmore);
                txtReadmore.setText(R.string.caption_readmore);

                viewGoneAnimator();
            }
        }
    }

    /**
     * Implemented by the host activity to react when a locked library entry is tapped.
     */
    public interface OnFragmentInteractionListener {
        void onShowIAPDialog();
    }
}
