/*
 * Builds one flat list of learning sections and their items from appDAO and shows it in a
 * RecyclerView through SimpleListAdapter. onCreate does all the work, so onCreateView only binds
 * the finished list.
 */
package com.obverix.ecg.electrocardiography.app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obverix.ecg.electrocardiography.R;
import com.obverix.ecg.electrocardiography.app.adapters.SimpleListAdapter;
import com.obverix.ecg.electrocardiography.app.objects.Learn;
import com.obverix.ecg.electrocardiography.app.objects.LearnItem;
import com.obverix.ecg.electrocardiography.fndbas.FndBaseFragment;

import java.util.ArrayList;
import java.util.List;

public class AppLearnFragment extends FndBaseFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        lst = appDAO.GetLearnLst();
        itemLst = appDAO.GetLearnItemLst();

        // Each section becomes a header LearnItem with itemId 0 and the section's id and name,
        // followed by every item whose id equals that section's id. With sections A (id 1) and B
        // (id 2) and items x (1), y (2) and z (1), the result is A, x, z, B, y. Items that match
        // no section are left out. The scan makes sections times items comparisons.
        finalLst = new ArrayList<>();
        for (int i = 0; i < lst.size(); i++) {

            LearnItem item = new LearnItem();
            item.setId(lst.get(i).getId());
            item.setItemId(0);
            item.setName(lst.get(i).getName());

            finalLst.add(item);

            for (int j = 0; j < itemLst.size(); j++) {
                if (lst.get(i).getId() == itemLst.get(j).getId()) {
                    finalLst.add(itemLst.get(j));
                }
            }
        }
    }

    public AppLearnFragment() {
    }

    public static AppLearnFragment newInstance() {
        final AppLearnFragment fragment = new AppLearnFragment();
        return fragment;
    }

    List<Learn> lst = new ArrayList<>();
    List<LearnItem> itemLst = new ArrayList<>();
    ArrayList<LearnItem> finalLst;
    RecyclerView lstRv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_app_learn_layout, container, false);

        // finalLst must already be built, which holds because onCreate runs before onCreateView.
        lstRv = (RecyclerView) view.findViewById(R.id.baseItemRv);

        SimpleListAdapter adapter = new SimpleListAdapter(getActivity(), finalLst);
        lstRv.setLayoutManager(new LinearLayoutManager(getActivity()));
        lstRv.setAdapter(adapter);

        return view;
    }
}
