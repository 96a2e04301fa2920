/*
 * Binds the flat finalLst of Learn entries to a RecyclerView. Entries whose sub topic key is NA
 * act as green topic headers, and the rest are sub topic rows. A sub topic row shows a lock when
 * the item has available 0 and neither PREMIUM nor PURCHASED is set in the default shared
 * preferences. Taps on a row's layout reach an OnItemClickListner as adapter positions; each view
 * holder receives that listener when it is created.
 */
package com.obverix.ecg.electrocardiography.adapters;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obverix.ecg.electrocardiography.R;
import com.obverix.ecg.electrocardiography.objects.Learn;

import java.util.List;

public class LearnAdapter extends RecyclerView.Adapter<LearnAdapter.LearnViewHolder> {

    private List<Learn> subtopicLst;
    private List<Learn> topicLst;
    private List<Learn> finalLst;
    private Activity activity;
    private LayoutInflater inflater;

    public LearnAdapter(Activity context, List<Learn> topicLst, List<Learn> subtopicLst, List<Learn> finalLst) {

        this.activity = context;
        this.topicLst = topicLst;
        this.subtopicLst = subtopicLst;
        this.finalLst = finalLst;
    }

    @NonNull
    @Override
    public LearnViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.child_item, viewGroup, false);
        // The listener is captured per holder here, so setOnItemClickListner has to run before the
        // RecyclerView creates its holders; a holder built earlier keeps a null listener and
        // ignores taps.
        LearnViewHolder learnViewHolder = new LearnViewHolder(view,mListner);
        return learnViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull LearnViewHolder learnViewHolder, int position) {
        Learn item = finalLst.get(position);
        // NA in the sub topic key marks a topic header, compared ignoring case.
        if (item.getSub_topic_key().equalsIgnoreCase("NA")) {
            // #1CBB00 is 28, 187, 0 in hex, the same green the library list uses for its selected
            // label.
            learnViewHolder.layout.setBackgroundColor(Color.parseColor("#1CBB00"));
            learnViewHolder.txtname.setTextColor(Color.parseColor("#ffffff"));
            learnViewHolder.txtname.setText(item.getTopic());
        } else {
            learnViewHolder.txtname.setText(item.getSub_topic());
            // The lock applies only to sub topic rows and only when neither purchase flag is set;
            // both flags are read from preferences on every bind.
            if (!GetPremium() && !GetPurchased()) {
                if (item.getAvailable() == 0) {
                    learnViewHolder.imgIcon.setImageResource(R.drawable.lock);
                }
            }
        }
    }

    private Boolean GetPremium(){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        Boolean get_premium = preferences.getBoolean("PREMIUM", false);

        return get_premium;
    }

    private Boolean GetPurchased(){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        Boolean get_purchased = preferences.getBoolean("PURCHASED", false);

        return get_purchased;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return finalLst.size();
    }
    public static class LearnViewHolder extends RecyclerView.ViewHolder {
        private TextView txtname;
        private LinearLayout layout;
        private ImageView imgIcon;
        public LearnViewHolder(@NonNull View itemView, final OnItemClickListner listner) {
            super(itemView);
            txtname = itemView.findViewById(R.id.txt);
            layout = itemView.findViewById(R.id.layout);
            imgIcon = itemView.findViewById(R.id.imgIcon);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns NO_POSITION while the item is being removed or
                    // the data is changing, so such taps are dropped.
                    if(listner != null){
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            listner.OnItemClick(position);
                        }
                    }
                }
            });
        }
    }
    public long getItemId(int position) {
        // The ids are the positions themselves.
        return position;
    }
    public interface OnItemClickListner{
        void OnItemClick(int position);
    }

    private OnItemClickListner mListner;

    /**
     * The listener is stored only for holders created after this call; see onCreateViewHolder.
     */
    public void setOnItemClickListner(OnItemClickListner listner){
        mListner = listner;
    }

}
