/*
 * Shows the entries of one category, read by AppUtilDAO for that category and
 * AppConfig.LANGUAGE_CODE, in a list next to a detail panel for the tapped entry. A tap either
 * opens the host's purchase dialog or goes to SetUI. For "CASES", SetUI shows an image and text.
 * For any other category it starts or stops a raw audio clip and runs a sweep animation whose
 * duration follows the clip. The public static selected, play and replay fields hold the tap and
 * playback state; every instance shares them, and the list adapter is refreshed after each change.
 * The looping choice lives in shared preferences and is mirrored in AppConfig.LOOPING, which the
 * clip's completion listener reads.
 */
package com.obverix.ecg.electrocardiography;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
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
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.obverix.ecg.electrocardiography.adapters.CustomLibraryListAdapter;
import com.obverix.ecg.electrocardiography.app.AppConfig;
import com.obverix.ecg.electrocardiography.database.AppUtilDAO;
import com.obverix.ecg.electrocardiography.objects.Library;

import java.util.ArrayList;
import java.util.List;

public class ecg_fragment extends Fragment implements View.OnClickListener {

    private OnFragmentInteractionListener mListener;
    AppUtilDAO appdao;
    List<Library> lst = new ArrayList<Library>();
    ListView list;
    CustomLibraryListAdapter adapter;
    LinearLayout layoutWelcome, layoutSound;
    TextView txtCategory, txtReadmore, txtTitle, txtDescription;
    /**
     * Index in lst of the highlighted entry, or -1 for none; static, so every instance of this
     * fragment reads and writes the same value.
     */
    public static int selected = -1;
    /**
     * 1 while a clip started by SetUI is playing, -1 otherwise; SetUI uses it to decide whether a
     * tap stops or starts playback.
     */
    public static int play = -1;
    /**
     * Set to 1 once playback has been stopped by a repeat tap or has ended without looping, and
     * reset to -1 whenever a new tap is handled.
     */
    public static int replay = -1;
    ImageView imgReadmore, img_animate, img_loop, img_waveform, img_background;
    LinearLayout layoutReadmore, layoutDescription, layout_loop, layoutnotranslation;
    /**
     * Category key from the "CATEGORY" argument; "LIBRARY", "CASES" or another value picks
     * captions, and "CASES" also picks the image-only path in SetUI.
     */
    String categotyId;
    private static int bTime = 5000;
    Animation wave_animation, animation;
    private static int fTime = 5000;
    /**
     * Duration in milliseconds of the clip last started by PlayAudio or Loop, copied into the
     * sweep animation.
     */
    private static int eTime = 0;
    private static int oTime = 0;
    private static int sTime = 0;
    TextView txtnotranslation;
    private MediaPlayer mPlayer;
    private Handler mHandler;
    /**
     * Raw resource id of the clip last passed to PlayAudio.
     */
    int audioFile;

    public ecg_fragment() {
    }

    /**
     * Creates a new instance of this fragment for the given category.
     *
     * @return A new instance of fragment ecg_fragment.
     */
    public static ecg_fragment newInstance(String category) {
        // The category goes into the arguments bundle so onCreate can read it back, including when
        // the system recreates the fragment.
        ecg_fragment fragment = new ecg_fragment();
        Bundle args = new Bundle();
        args.putString("CATEGORY", category);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appdao = new AppUtilDAO(getContext());
        mHandler = new Handler();
        // Without arguments, lst stays the empty list created with the field and categotyId stays
        // null.
        if (getArguments() != null) {
            categotyId = getArguments().getString("CATEGORY");
            lst = appdao.GetLibAudio(categotyId, AppConfig.LANGUAGE_CODE);
        }
    }

    /**
     * Tells the host that the view is built; it runs at the end of onCreateView, after onAttach
     * has set mListener.
     */
    private boolean onLoading() {
        mListener.onLoading();
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Clears the highlight when the view is rebuilt; because the field is static, this also
        // clears it for any other instance.
        selected = -1;
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.audio_fragment_layout, container, false);
        animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_top);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(500);
        // The adapter gets the same list object, so a row position is also an index into lst.
        adapter = new CustomLibraryListAdapter(getActivity(), lst, 1,categotyId);
        list = (ListView) view.findViewById(R.id.ListView01);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // If neither PREMIUM nor PURCHASED is set and the entry's available value is 0,
                // playback stops, the row is only highlighted, the welcome panel returns and the
                // host shows the purchase dialog; in every other case the detail panel opens
                // through SetUI.
                if (!GetPremium() && !GetPurchased()) {
                    if (lst.get(position).getAvailable() == 0) {
                        if (mPlayer != null)
                            mPlayer.stop();
                        play = -1;
                        replay = -1;
                        ecg_fragment.selected = position;
                        adapter.notifyDataSetChanged();
                        // layoutWelcome and layoutSound are assigned further down in onCreateView,
                        // which returns before any tap can reach this listener.
                        layoutWelcome.setVisibility(View.VISIBLE);
                        layoutSound.setVisibility(View.GONE);
                        mListener.onShowIAPDialog();
                    } else {
                        layoutWelcome.setVisibility(View.GONE);
                        layoutSound.setVisibility(View.VISIBLE);
                        SetUI(position, lst.get(position).getAudioImagePath());
                    }
                } else {
                    layoutWelcome.setVisibility(View.GONE);
                    layoutSound.setVisibility(View.VISIBLE);
                   SetUI(position,lst.get(position).getAudioImagePath());
                }
            }
        });
        txtCategory = (TextView) view.findViewById(R.id.txtCategory);
        // "LIBRARY" is captioned as heart sounds and every other category as lung sounds.
        if (categotyId.equals("LIBRARY"))
            txtCategory.setText(getResources().getString(R.string.HEART_SOUND));
        else
            txtCategory.setText(getResources().getString(R.string.LUNG_SOUND));
        layoutWelcome = (LinearLayout) view.findViewById(R.id.layoutWelcome);
        layoutSound = (LinearLayout) view.findViewById(R.id.layoutSound);
        layoutReadmore = (LinearLayout) view.findViewById(R.id.layoutReadmore);
        txtReadmore = (TextView) view.findViewById(R.id.txtReadmore);
        imgReadmore = (ImageView) view.findViewById(R.id.imgReadmore);
        layoutReadmore.setOnClickListener(this);
        txtReadmore.setOnClickListener(this);
        imgReadmore.setOnClickListener(this);

        // Categories other than "LIBRARY" and "CASES" keep the caption set in the layout.
        if(categotyId.equals("LIBRARY")) txtReadmore.setText(getText(R.string.caption_readmore));
        else if(categotyId.equals("CASES")) txtReadmore.setText(getText(R.string.caption_showans));


        wave_animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_right_in);
        wave_animation.setInterpolator(new LinearInterpolator());
        img_waveform = (ImageView) view.findViewById(R.id.img_waveform);
        img_animate = (ImageView) view.findViewById(R.id.img_animate);
        img_background = (ImageView) view.findViewById(R.id.img_background);
        img_loop = (ImageView) view.findViewById(R.id.img_loop);
        txtTitle = (TextView) view.findViewById(R.id.txtTitle);
        layout_loop = (LinearLayout) view.findViewById(R.id.layout_loop);
        txtDescription = (TextView) view.findViewById(R.id.txtDescription);
        layoutDescription = (LinearLayout) view.findViewById(R.id.layoutDescription);
        layoutnotranslation = (LinearLayout) view.findViewById(R.id.layoutnotranslation);
        txtnotranslation = (TextView) view.findViewById(R.id.txtnotranslation);
        img_loop.setOnClickListener(this);
        layoutDescription.setOnClickListener(this);
        txtnotranslation.setOnClickListener(this);

        // The stored looping choice defaults to true and is mirrored into AppConfig.LOOPING, where
        // the completion listener in PlayAudio checks it.
        AppConfig.LOOPING = GetLooping();
        if (AppConfig.LOOPING) img_loop.setImageResource(R.drawable.on);
        else img_loop.setImageResource(R.drawable.off);

        onLoading();
        return view;
    }

    /**
     * Reads the PREMIUM flag from the default shared preferences; false when it was never stored.
     */
    private Boolean GetPremium() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        Boolean premium = prefs.getBoolean("PREMIUM", false);
        return premium;
    }

    /**
     * Reads the PURCHASED flag the same way, also false by default.
     */
    private Boolean GetPurchased() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        Boolean purchased = prefs.getBoolean("PURCHASED", false);
        return purchased;
    }

    /**
     * Fills the detail panel for entry i and manages playback; the list click handler calls it,
     * and so does the translation link, which passes the current selection.
     */
    private void SetUI(int i, String aimg) {
        // Case entries have no audio: the sweep stays hidden and Glide loads the entry's image
        // path into the waveform view over a fixed case background.
        if (categotyId.equals("CASES")) {
            img_background.setImageResource(R.drawable.case_background);
            img_animate.setImageResource(R.drawable.case_background);
            img_waveform.setImageResource(R.drawable.case_background);
            selected = i;
            adapter.notifyDataSetChanged();

            txtTitle.setText(lst.get(i).getName());
            txtDescription.setText(Html.fromHtml(lst.get(i).getDescription()));
            if(!lst.get(i).isTranslated()) layoutnotranslation.setVisibility(View.VISIBLE);
            else  layoutnotranslation.setVisibility(View.GONE);
            img_animate.setVisibility(View.INVISIBLE);
            Glide.with(getContext()).load(lst.get(i).getAudioImagePath()).into(img_waveform);
        } else {
            // Toggle rule: tapping a different entry resets play, so it always starts that entry's
            // clip, while tapping the playing entry again stops it. Example: tap row 2 → play 1;
            // tap row 2 → stop, play -1, replay 1; tap row 3 → clip 3 starts.
            if (selected != i) play = -1;
            selected = i;
            replay = -1;
            if (play == 1) {
                if (mPlayer != null) {
                    mPlayer.stop();
                    // Drawables are looked up by name at run time; the waveform drawable has the
                    // same name as the entry's audio path.
                    img_background.setImageResource(getResources().getIdentifier("img_background", "drawable", getActivity().getPackageName()));
                    img_animate.setImageResource(getResources().getIdentifier("img_animation", "drawable", getActivity().getPackageName()));
                    img_waveform.setImageResource(getResources().getIdentifier(lst.get(i).getAudioPath(), "drawable", getActivity().getPackageName()));
                    img_animate.clearAnimation();
                    img_animate.setVisibility(View.INVISIBLE);
                }
                play = -1;
                replay = 1;
                adapter.notifyDataSetChanged();
            } else {
                // The previous player is stopped and released before PlayAudio creates a new one
                // for this entry.
                if (mPlayer != null) {
                    mPlayer.stop();
                    mPlayer.release();
                }
                play = 1;
                adapter.notifyDataSetChanged();
                txtTitle.setText(lst.get(i).getName());
                txtDescription.setText(Html.fromHtml(lst.get(i).getDescription()));
                if(!lst.get(i).isTranslated()) layoutnotranslation.setVisibility(View.VISIBLE);
                else  layoutnotranslation.setVisibility(View.GONE);
                img_background.setImageResource(getResources().getIdentifier("img_background", "drawable", getActivity().getPackageName()));
                img_animate.setImageResource(getResources().getIdentifier("img_animation", "drawable", getActivity().getPackageName()));
                img_waveform.setImageResource(getResources().getIdentifier(lst.get(i).getAudioPath(), "drawable", getActivity().getPackageName()));
                img_animate.setVisibility(View.INVISIBLE);
                // The sweep starts at a fixed 4000 ms. PlayAudio then plays the entry's clip, the raw
                // resource named by getAudioPath(), and matches the sweep to the clip's duration.
                wave_animation.setDuration(4000);
                img_animate.setVisibility(View.VISIBLE);
                img_animate.startAnimation(wave_animation);
                PlayAudio(getResources().getIdentifier(lst.get(i).getAudioPath(), "raw", getActivity().getPackageName()));
            }

        }
    }

    private Boolean GetLooping() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        Boolean looping = prefs.getBoolean("LOOPING", true);
        return looping;
    }

    private void SetLooping(Boolean looping) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("LOOPING", looping);
        editor.commit();
    }

    /**
     * Creates a player for the raw clip and starts it. It then sets the sweep to the clip's
     * duration, so one pass of the animation matches one playback; a 6200 ms clip gives a 6200 ms
     * sweep.
     */
    private void PlayAudio(int audioFile) {
        this.audioFile = audioFile;
        mPlayer = MediaPlayer.create(getContext(), audioFile);
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Looping replays the same player; otherwise play becomes -1 and replay 1, and the
                // list is refreshed so rows can show the finished state.
                if (AppConfig.LOOPING) {
                    Loop();
                } else {
                    replay = 1;
                    play = -1;
                    adapter.notifyDataSetChanged();
                }
            }
        });
        mPlayer.start();
        eTime = mPlayer.getDuration();
        wave_animation.setDuration(eTime);
        img_animate.setVisibility(View.VISIBLE);
        img_animate.startAnimation(wave_animation);
    }

    /**
     * Replays the completed clip on the existing player from the start and restarts the sweep with
     * that clip's duration.
     */
    private void Loop() {
        mPlayer.start();
        eTime = mPlayer.getDuration();
        wave_animation.setDuration(eTime);
        img_animate.setVisibility(View.VISIBLE);
        img_animate.startAnimation(wave_animation);
    }

    /**
     * Passes the uri to the host only while a listener is attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnFragmentInteractionListener, or attaching fails with
        // a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        // Playback is stopped here, so audio does not continue after the fragment leaves its
        // activity.
        super.onDetach();
        mListener = null;
        if (mPlayer != null)
            mPlayer.stop();
    }

    @Override
    public void onClick(View v) {
        // The description panel's current visibility decides the direction. Showing it sets it
        // visible before fading to full opacity; hiding it sets it gone and fades out. The caption
        // follows the category: read more or less for "LIBRARY", show or hide answer for "CASES".
        if (v == layoutReadmore || v == txtReadmore || v == imgReadmore) {
            if (layoutDescription.getVisibility() == View.GONE) {
                layoutDescription.setVisibility(View.VISIBLE);
                imgReadmore.setImageResource(R.drawable.readless);
                if(categotyId.equals("LIBRARY")) txtReadmore.setText(R.string.caption_readless);
                else if(categotyId.equals("CASES")) txtReadmore.setText(R.string.caption_hideans);
                viewVisibleAnimator();
            } else {
                layoutDescription.setVisibility(View.GONE);
                imgReadmore.setImageResource(R.drawable.readmore);
                if(categotyId.equals("LIBRARY")) txtReadmore.setText(R.string.caption_readmore);
                else if(categotyId.equals("CASES")) txtReadmore.setText(R.string.caption_showans);
                viewGoneAnimator();
            }
        } else if (v == img_loop || v == layout_loop) {
            // Icon and toast show the new state, worked out from the value stored before the flip;
            // the flipped value is then saved and mirrored so a playing clip uses it when it next
            // ends.
            if (GetLooping()) {
                img_loop.setImageResource(R.drawable.off);
                ShowToast(getResources().getString(R.string.loop_disabled), R.drawable.off_black);
            } else {
                img_loop.setImageResource(R.drawable.on);
                ShowToast(getResources().getString(R.string.loop_enabled), R.drawable.on_black);
            }
            SetLooping(!GetLooping());
            AppConfig.LOOPING = GetLooping();
        }else if(v==txtnotranslation){
            // The selected entry is passed back through SetUI before the translation screen opens.
            // On the non-CASES path this acts like tapping that entry again: it stops playback if
            // play is 1, and otherwise restarts it. The shared selection is -1 when another
            // instance has rebuilt its view; then only the translation screen opens.
            if (selected >= 0) SetUI(selected,"");
            ShowTranslationActivity();
        }
    }

    /**
     * Opens translation_activity with no extras.
     */
    private boolean ShowTranslationActivity() {
        Intent i = new Intent(getContext(), translation_activity.class);
        startActivity(i);
        return true;
    }

    /**
     * Fades the description out over 500 ms and marks it gone when the fade ends.
     */
    private void viewGoneAnimator(){
        layoutDescription.animate().alpha(0.0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                layoutDescription.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Fades the description back to full opacity over 500 ms.
     */
    private void viewVisibleAnimator(){
        layoutDescription.animate().alpha(1.0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                layoutDescription.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Shows a short toast built from the custom layout, with the given message and icon.
     */
    private void ShowToast(String message, int imgId) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast_view,
                null);

        TextView text = (TextView) layout.findViewById(R.id.txtToastText);
        ImageView img = (ImageView) layout.findViewById(R.id.imgToastImage);
        img.setImageResource(imgId);

        text.setText(message);
        Toast toast = new Toast(getContext());
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

}
