/*
 * Feeds an ExpandableListView with topic groups and their sub topic children. Groups are the
 * strings in topicLst, in that order, and each group's children are the Learn list stored in
 * mobileCollection under that topic string. The group count comes from the map while lookups go
 * through topicLst, so both need one entry per topic. A child row shows the sub topic name, plus a
 * lock icon only when the entry's available value is 0.
 */
package com.obverix.ecg.electrocardiography.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obverix.ecg.electrocardiography.R;
import com.obverix.ecg.electrocardiography.database.AppUtilDAO;
import com.obverix.ecg.electrocardiography.objects.Learn;

import java.util.List;
import java.util.Map;

public class MyExpandableListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private Map<String, List<Learn>> mobileCollection;
    private List<Learn> subtopicLst;
    private List<String> topicLst;
    AppUtilDAO appDAO;


    public MyExpandableListAdapter(Context context, List<String> topicLst, List<Learn> subtopicLst,
                                   Map<String, List<Learn>> mobileCollection) {
        this.context = context;
        this.mobileCollection = mobileCollection;
        this.topicLst = topicLst;
        this.subtopicLst = subtopicLst;
    }

    @Override
    public int getGroupCount() {
        return mobileCollection.size();
    }

    @Override
    public int getChildrenCount(int i) {
        // If a topic in topicLst has no map entry, get returns null and size throws.
        return mobileCollection.get(topicLst.get(i)).size();
    }

    @Override
    public Object getGroup(int i) {
        return topicLst.get(i);
    }

    @Override
    public Object getChild(int i, int i1) {
        return mobileCollection.get(topicLst.get(i)).get(i1).getSub_topic();
    }

    /**
     * Returned as Object; getChildView casts it back to int, which works only when the value is an
     * Integer.
     */
    public Object getAvailable(int i, int i1) {
        return mobileCollection.get(topicLst.get(i)).get(i1).getAvailable();
    }

    @Override
    public long getGroupId(int i) {
        // Ids are plain indexes: a group's position, and a child's position within its group.
        return i;
    }

    @Override
    public long getChildId(int i, int i1) {
        return i1;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int i, boolean b, View view, ViewGroup viewGroup) {
        String group_title = getGroup(i).toString();
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent when no recycled view is given; the title is set on every
            // call, so reused views show the right text.
            view = inflater.inflate(R.layout.group_item, null);
        }
        TextView item = view.findViewById(R.id.txt);
        item.setTypeface(null, Typeface.BOLD);
        item.setText(group_title);
        return view;
    }

    @Override
    public View getChildView(int i, int i1, boolean b, View view, ViewGroup viewGroup) {
       String child_title = getChild(i, i1).toString();
       int available = (int) getAvailable(i,i1);

        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.child_item, null);
        }
        TextView item = view.findViewById(R.id.txt);
        ImageView imageView = view.findViewById(R.id.imgIcon);
            item.setText(child_title);
            // 0 marks a locked entry; any other value hides the icon with GONE, which also clears
            // a lock left on a recycled view.
            if(available==0){
                imageView.setImageResource(R.drawable.lock);
                imageView.setVisibility(View.VISIBLE);
            }else{
                imageView.setVisibility(View.GONE);
            }

        return view;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        // Every child can be selected, locked ones included, so click handling sees taps on them
        // too.
        return true;
    }

}
