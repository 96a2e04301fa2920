/*
 * RecyclerView adapter for a learn list that mixes header rows and item rows under one view type.
 * Rows whose item id is 0 are drawn as headers with no icon. Other rows show a lock icon when
 * locked, and are highlighted when their position equals the adapter's own selected index, which
 * starts at 0. A click hands the item and its position to a listener, then moves the selection
 * there and rebinds the whole list.
 */
package com.obverix.ecg.electrocardiography.app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obverix.ecg.electrocardiography.R;
import com.obverix.ecg.electrocardiography.app.objects.LearnItem;

import java.util.ArrayList;

public class SimpleListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "BASEITEM_TAG";
    /**
     * Only this one view type exists, so onBindViewHolder can cast every holder to HolderExplore.
     */
    private static final int VIEW_TYPE_CONTENT = 0;

    private Context context;
    private ArrayList<LearnItem> Lst;
    private OnItemClickListener onItemClickListener;
    /**
     * The selected position belongs to this adapter alone. It starts at 0 and changes only when a
     * click reaches a listener.
     */
    private int selected;

    private int mode = 0;

    public SimpleListAdapter(Context context, OnItemClickListener onItemClickListener, ArrayList<LearnItem> Lst) {
        this.context = context;
        this.Lst = Lst;
        this.onItemClickListener = onItemClickListener;
        selected = 0;
    }

    /**
     * Without a listener, clicks go to the context when it implements OnItemClickListener, as
     * AppMainActivity does.
     */
    public SimpleListAdapter(Context context, ArrayList<LearnItem> Lst) {
        this.context = context;
        this.Lst = Lst;
        selected = 0;
    }

    @Override
    public int getItemCount() {
        return Lst.size();
    }

    @Override
    public int getItemViewType(int position) {
        return VIEW_TYPE_CONTENT;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        LearnItem item = Lst.get(position);

        HolderExplore holderExplore = (HolderExplore) holder;
        holderExplore.txtName.setText(item.getName());

        // The lock icon is shown only for items with none of the three unlock flags set; headers
        // override this below.
        if (item.isFree() || item.isOffered() || item.isPromotion())
            holderExplore.imgIcon.setVisibility(View.GONE);
        else
            holderExplore.imgIcon.setVisibility(View.VISIBLE);

        // The header check runs after the lock check, so a header never shows the lock icon,
        // whatever its flags.
        if (item.getItemId() == 0) {
            holderExplore.imgIcon.setVisibility(View.GONE);
            holderExplore.layoutItem.setBackground(context.getDrawable(R.drawable.app_simple_list_header));
            holderExplore.txtName.setTextColor(context.getColor(R.color.fnd_white));
        }
        else {
            // Position 0 starts selected. If that row is a header, header styling wins, and no
            // item looks selected until the first click.
            if (selected == position) {
                holderExplore.layoutItem.setBackgroundResource(R.drawable.app_simple_lst_item_selected);
                holderExplore.txtName.setTextColor(Color.argb(255, 28, 167, 0));
            }
            else {
                holderExplore.layoutItem.setBackground(context.getDrawable(R.drawable.app_simple_list_item));
                holderExplore.txtName.setTextColor(context.getColor(R.color.fnd_blackwhite));
            }
        }

        holderExplore.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click reaches the listener given to the constructor or, without one, the
                // context if it implements OnItemClickListener. Otherwise nothing happens and the
                // selection stays where it was.
                SimpleListAdapter.OnItemClickListener listener = onItemClickListener;
                if (listener == null && context instanceof SimpleListAdapter.OnItemClickListener) {
                    listener = (SimpleListAdapter.OnItemClickListener) context;
                }
                if (listener != null) {
                    listener.onItemClick(item, position);
                    selected = position;
                    // The position used here is the one captured when this row was bound.
                    // notifyDataSetChanged then rebinds every row, so the old row loses its
                    // highlight and the new one gains it.
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false gives the row the RecyclerView's
        // layout params without adding the view to the parent itself.
        View view = LayoutInflater.from(context).inflate(R.layout.app_simple_list, parent, false);

        return new HolderExplore(view);
    }

    /**
     * Caches the row's background layout, name text and lock icon, so binding does not look them
     * up again.
     */
    class HolderExplore extends RecyclerView.ViewHolder {
        private LinearLayout layoutItem;
        private TextView txtName;
        private ImageView imgIcon;

        public HolderExplore(View view) {
            super(view);
            layoutItem = (LinearLayout) view.findViewById(R.id.layoutItem);
            txtName   = (TextView) view.findViewById(R.id.txtName);
            imgIcon = (ImageView) view.findViewById(R.id.imgIcon);
        }
    }

    /**
     * AppMainActivity implements this interface; it receives the clicked item together with its
     * adapter position.
     */
    public interface OnItemClickListener {
        void onItemClick(LearnItem item, int position);
    }
}
