/*
 * Adapts a list of Case objects to rows built from the shared right-aligned item layout. Each row
 * shows the case name. An unlocked case (free, offered or promoted) gets a filled background with
 * green bold text when its position equals the static AppCasesFragment.selected, and a bordered
 * style with white text otherwise. Locked cases show a lock icon. Row ids are simply list
 * positions.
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
import com.obverix.ecg.electrocardiography.app.fragments.AppCasesFragment;
import com.obverix.ecg.electrocardiography.app.objects.Case;

import java.util.List;

public class CustomCaseListAdapter extends BaseAdapter {

    private final Activity context;
    private List<Case> lst;
    private LayoutInflater inflater;


    /**
     * The caller's list is stored as given, not copied, so later changes to it show once the list
     * view redraws.
     */
    public CustomCaseListAdapter(Activity context, List<Case> lst) {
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
        // The inflater is fetched from the activity on first use and reused for every later row.
        if (inflater == null)
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Recycled rows arrive still styled as another case, so each branch below sets background,
        // text colour, typeface and icon visibility again.
        if (view == null)
            view = inflater.inflate(R.layout.app_right_align_listitem, null, true);

        TextView txtName = (TextView) view.findViewById(R.id.txtName);
        ImageView imgIcon = (ImageView) view.findViewById(R.id.imgIcon);
        imgIcon.setVisibility(View.INVISIBLE);
        LinearLayout layoutItem = (LinearLayout) view.findViewById(R.id.layoutItem);

        Case c = lst.get(position);
        txtName.setText(c.getName());

        // Any one of the three flags unlocks the case, and unlocked rows keep the icon hidden.
        if (c.isFree() || c.isOffered() || c.isPromotion()) {
            imgIcon.setVisibility(View.INVISIBLE);

            if (position == AppCasesFragment.selected) {
                layoutItem.setBackgroundResource(R.drawable.app_rounded_layout_white);
                // The colour (28, 167, 0) is the green used to mark the selected row;
                // SimpleListAdapter uses the same value.
                txtName.setTextColor(Color.argb(255, 28, 167, 0));
                txtName.setTypeface(null, Typeface.BOLD);
            } else {
                layoutItem.setBackgroundResource(R.drawable.app_rounded_border_white);
                txtName.setTextColor(Color.argb(255, 255, 255, 255));
                txtName.setTypeface(null, Typeface.NORMAL);
            }
        }

        else {
            imgIcon.setVisibility(View.VISIBLE);
            imgIcon.setImageResource(R.drawable.lock);
            layoutItem.setBackgroundResource(R.drawable.app_rounded_border_white);
            txtName.setTextColor(Color.argb(255, 255, 255, 255));
            txtName.setTypeface(null, Typeface.NORMAL);
        }
        return view;
    }
}
