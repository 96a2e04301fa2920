/*
 * Adapts a list of Library entries to rows of the same right-aligned layout as the case list,
 * adding a play-state icon. The selected row and play state come from the static fields
 * AppLibraryFragment.selected and AppLibraryFragment.replay, so the styling changes only when
 * those fields change and the list is redrawn. An unlocked row shows a play icon. The selected row
 * shows a blue play icon when replay is 1, and a stop icon otherwise. Locked rows show a lock
 * icon.
 */
package com.obverix.ecg.electrocardiography.app.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obverix.ecg.electrocardiography.R;
import com.obverix.ecg.electrocardiography.app.fragments.AppLibraryFragment;
import com.obverix.ecg.electrocardiography.app.objects.Library;

import java.util.List;

public class CustomLibraryListAdapter extends BaseAdapter {

    private final Activity context;
    private List<Library> lst;
    private LayoutInflater inflater;


    public CustomLibraryListAdapter(Activity context, List<Library> lst) {
        this.context = context;
        this.lst = lst;
    }

    @Override
    public int getCount() {
        return lst.size();
    }

    @Override
    public Object getItem(int position) {
        return lst.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view = convertView;
        // The inflater is created lazily on the first row and kept for the rest.
        if (inflater == null)
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Recycled rows are reused, so each branch below sets the icon image, background, text
        // colour and typeface again for this entry.
        if (view == null)
            view = inflater.inflate(R.layout.app_right_align_listitem, null, true);

        TextView txtName = (TextView) view.findViewById(R.id.txtName);
        ImageView imgIcon = (ImageView) view.findViewById(R.id.imgIcon);
        LinearLayout layoutItem = (LinearLayout) view.findViewById(R.id.layoutItem);

        Library lib = lst.get(position);
        txtName.setText(lib.getName());

        // A library is locked only when none of free, offered or promotion is set.
        if (lib.isFree() || lib.isOffered() || lib.isPromotion()) {
            if (position == AppLibraryFragment.selected) {

                layoutItem.setBackgroundResource(R.drawable.app_rounded_layout_white);
                txtName.setTextColor(Color.argb(255, 28, 167, 0));
                txtName.setTypeface(null, Typeface.BOLD);

                // replay equal to 1 shows the blue play icon; any other value, including 0, shows
                // the stop icon.
                if (AppLibraryFragment.replay == 1)
                    imgIcon.setImageResource(R.drawable.play_blue);
                else
                    imgIcon.setImageResource(R.drawable.stop);
            }
            else {
                imgIcon.setImageResource(R.drawable.play);
                layoutItem.setBackgroundResource(R.drawable.app_rounded_border_white);
                txtName.setTextColor(Color.argb(255, 255, 255, 255));
                txtName.setTypeface(null, Typeface.NORMAL);
            }
        }
        else {
            imgIcon.setImageResource(R.drawable.lock);
            layoutItem.setBackgroundResource(R.drawable.app_rounded_border_white);
            txtName.setTextColor(Color.argb(255, 255, 255, 255));
            txtName.setTypeface(null, Typeface.NORMAL);
        }

        return view;
    }
}
