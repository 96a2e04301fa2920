/*
 * Shows a flat list of learning topics, each followed by its subtopics, loaded through AppUtilDAO
 * for the language in AppConfig.LANGUAGE_CODE and handed to LearnAdapter in a RecyclerView.
 * Tapping a subtopic row hides the list and puts a subtopic_fragment into the child container.
 * Users whose "PREMIUM" or "PURCHASED" preference is set can open every subtopic; other users get
 * the host's purchase dialog for rows whose getAvailable() is 0. The host activity must implement
 * OnFragmentInteractionListener, which onAttach enforces, and every loading, sharing, rating,
 * purchase and ad callback goes through that listener.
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
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obverix.ecg.electrocardiography.adapters.LearnAdapter;
import com.obverix.ecg.electrocardiography.app.AppConfig;
import com.obverix.ecg.electrocardiography.database.AppUtilDAO;
import com.obverix.ecg.electrocardiography.objects.Learn;
import com.skydoves.expandablelayout.ExpandableLayout;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class learn_fragment extends Fragment  implements View.OnClickListener{

    /**
     * Bundle key under which newInstance stores the category string.
     */
    private static final String CATEGORY="CATEGORY";

    ExpandableListView expandableListView;
    ExpandableListAdapter expandableListAdapter;
    List<String> topicKeyList;
    /**
     * Top-level rows only; CheckIsThatTopic uses it to tell topic header rows apart from subtopic
     * rows.
     */
    List<Learn> topicList;
    List<Learn> subtopicLst;
    /**
     * Topics and subtopics interleaved in display order; the click handler indexes it with the
     * position LearnAdapter reports, so its order must match the adapter's rows.
     */
    List<Learn> finalLst;
    Map<String, List<Learn>> mobileCollection;
    List<Learn> childList;
    ExpandableLayout myExpandableLayout;
    Bitmap ad_image;

    FrameLayout child_fragment_container;

    LearnAdapter adapter;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager mlayoutManager;

    /**
     * Set in onAttach and cleared in onDetach, so the helpers that call it without a null check
     * only work while the fragment is attached.
     */
    private OnFragmentInteractionListener mListener;
    AppUtilDAO appDAO;

    public static learn_fragment newInstance(String category) {
        learn_fragment fragment = new learn_fragment();
        Bundle args = new Bundle();
        args.putString(CATEGORY, category);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.learn_fragment_layout, container, false);
        // The DAO has to exist before the three create calls below, because each of them queries
        // it.
        appDAO = new AppUtilDAO(getContext());

        // createTopicList must run before createFinalLst, since createFinalLst walks topicList to
        // fetch each topic's subtopics.
        createTopicList();
        createSubtopicLst();
        createFinalLst();

        child_fragment_container = v.findViewById(R.id.child_fragment_container);
        recyclerView = v.findViewById(R.id.ListView01);

        mlayoutManager = new LinearLayoutManager(getActivity());
        adapter = new LearnAdapter(getActivity(),topicList,subtopicLst,finalLst);

        recyclerView.setLayoutManager(mlayoutManager);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListner(new LearnAdapter.OnItemClickListner() {
            @Override
            public void OnItemClick(int position) {
                // A row whose getTopic() matches any entry of topicList, ignoring case, counts as
                // a header, and the click does nothing.
                if (!CheckIsThatTopic(finalLst.get(position).getTopic())) {
                    // Either stored flag unlocks every subtopic without checking the row's
                    // availability.
                    if (GetPremium() || GetPurchased()) {
                        String sTopicKey = finalLst.get(position).getTopic_key();
                        String sTopicName = finalLst.get(position).getTopic();
                        String sSubTopicKey = finalLst.get(position).getSub_topic_key();
                        String sSubTopicName = finalLst.get(position).getSub_topic();

                        // The list is hidden and the container shown before the transaction, so
                        // the new child fragment takes the visible area.
                        recyclerView.setVisibility(View.GONE);
                        child_fragment_container.setVisibility(View.VISIBLE);

                        subtopic_fragment nextFrag = subtopic_fragment.newInstance(sTopicKey, sTopicName, sSubTopicKey, sSubTopicName);
                        getChildFragmentManager()
                                .beginTransaction()
                                .replace(R.id.child_fragment_container, nextFrag)
                                .commit();
                    } else {
                        // For users without either flag, an availability of 0 marks a locked row
                        // and opens the purchase dialog; any other value opens the subtopic as in
                        // the unlocked branch.
                        if (finalLst.get(position).getAvailable() == 0) {
                            mListener.onShowIAPDialog();
                        } else {
                            String sTopicKey = finalLst.get(position).getTopic_key();
                            String sTopicName = finalLst.get(position).getTopic();
                            String sSubTopicKey = finalLst.get(position).getSub_topic_key();
                            String sSubTopicName = finalLst.get(position).getSub_topic();

                            recyclerView.setVisibility(View.GONE);
                            child_fragment_container.setVisibility(View.VISIBLE);

                            subtopic_fragment nextFrag = subtopic_fragment.newInstance(sTopicKey, sTopicName, sSubTopicKey, sSubTopicName);
                            getChildFragmentManager()
                                    .beginTransaction()
                                    .replace(R.id.child_fragment_container, nextFrag)
                                    .commit();
                        }
                    }
                }
            }
        });
        // Tells the host that loading is under way; mListener is non-null here because onAttach
        // runs before onCreateView.
        onLoading();

        return v;

    }

    /**
     * Linear, case-insensitive scan of topicList, so "ECG" and "ecg" count as the same topic.
     */
    private boolean CheckIsThatTopic(String topic){
        for(int i=0;i<topicList.size();i++){
            if(topicList.get(i).getTopic().equalsIgnoreCase(topic)){
                return true;
            }
        }
        return false;
    }

    /**
     * One DAO query per topic; for example, topics A and B, where A has subtopics a1 and a2 and B
     * has b1, give [A, a1, a2, B, b1].
     */
    private void createFinalLst(){
        finalLst = new ArrayList<>();
        for(int i=0;i<topicList.size();i++){
            finalLst.add(topicList.get(i));
            List<Learn> lstSubTopic = appDAO.GetLibLearnSubTopic(topicList.get(i).getTopic_key(),AppConfig.LANGUAGE_CODE);
            for(int j=0;j<lstSubTopic.size();j++){
                finalLst.add(lstSubTopic.get(j));
            }
        }
    }

    private void createTopicList(){
        topicList = appDAO.GetLibLearnTopic(AppConfig.LANGUAGE_CODE);
    }

    private void createSubtopicLst(){
        subtopicLst = appDAO.GetLibLearnAllSubTopic(AppConfig.LANGUAGE_CODE);
    }

    /**
     * PNG is lossless, so the quality argument 0 has no effect on the output; a null bitmap yields
     * null instead of an empty array.
     */
    public static byte[] getBytes(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        if (bitmap != null) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
            return stream.toByteArray();
        }
        return null;
    }

    private boolean isNetworkAvailable() {
        return mListener.onCheckConnection();
    }

    /**
     * Opens the configured ad target only when the host reports a connection, the image URL is
     * non-null, not "NA" and non-empty, and the navigation URL is longer than 5 characters; it
     * then reports the click with action "C" and ad unit 2. Every other case opens a fixed store
     * listing, and any exception from starting the intent is only logged.
     */
    private void Navigate(){
        try{
            if(isNetworkAvailable()){
                if(AppConfig.MORE_AD_IMAGE_URL != null && !AppConfig.MORE_AD_IMAGE_URL.equals("NA") && AppConfig.MORE_AD_IMAGE_URL.length() > 0 && AppConfig.MORE_AD_NAV_URL.length() > 5) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.MORE_AD_NAV_URL)));
                    onAdLoading("C",2,AppConfig.MORE_AD_IMAGE_URL,AppConfig.MORE_AD_NAV_URL);
                }else{
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.otherapp")));
                }
            }else{
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.otherapp")));
            }
        }catch (Exception exp){
            Log.e("error",exp.getMessage());
        }
    }

    /**
     * Reads the flag from the default SharedPreferences, giving false when it was never written.
     */
    private Boolean GetPremium(){
        SharedPreferences SPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        return SPrefs.getBoolean("PREMIUM", false);
    }

    private Boolean GetPurchased(){
        SharedPreferences SPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        return SPrefs.getBoolean("PURCHASED", false);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Failing fast here means every later mListener call can assume the host implements the
        // interface.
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
        // Dropping the reference keeps the fragment from holding the activity after detach.
        mListener = null;
    }

    /**
     * This and the helpers below perform their action or delegate to the host, then return true.
     */
    private boolean AppShare(){
        mListener.onSharing();
        return true;
    }

    private boolean ShowTranslationActivity(){
        Intent myIntent = new Intent(getContext(), translation_activity.class);
        startActivity(myIntent);
        return true;
    }
    private boolean ContactUs(){
        Intent myIntent = new Intent(getContext(), feedback_activity.class);
        startActivity(myIntent);
        return true;
    }

    private boolean VisitWebsite(){
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.publisher.example/")));
        return true;
    }
    private boolean MoreApps(){
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID")));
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
    private boolean onAdLoading(String action,int adUnit,String imageURL,String navURL){
        mListener.onAdLoading(action,adUnit,imageURL,navURL);
        return true;
    }

    @Override
    public void onClick(View v) {

    }
}
