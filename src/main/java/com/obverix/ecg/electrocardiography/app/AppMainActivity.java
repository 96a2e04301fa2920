/*
 * Main screen that opens on the home fragment and routes clicks from the learn list. onItemClick
 * opens AppLearnItemActivity for an unlocked item and shows the purchase dialog for a locked one.
 * Back from the learn fragment returns to home instead of leaving; elsewhere the base class
 * handles back. Restore, query, favourites and premium-launch hooks are overridden with empty
 * bodies, so they do nothing here.
 */
package com.obverix.ecg.electrocardiography.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obverix.ecg.electrocardiography.app.adapters.SimpleListAdapter;
import com.obverix.ecg.electrocardiography.app.fragments.AppCasesFragment;
import com.obverix.ecg.electrocardiography.app.fragments.AppHomeFragment;
import com.obverix.ecg.electrocardiography.app.fragments.AppLearnFragment;
import com.obverix.ecg.electrocardiography.app.fragments.AppLibraryFragment;
import com.obverix.ecg.electrocardiography.app.objects.LearnItem;
import com.obverix.ecg.electrocardiography.fndbas.FndMainActivity;

import java.util.HashMap;
import java.util.Map;

public class AppMainActivity extends FndMainActivity implements  AppCasesFragment.OnFragmentInteractionListener, AppLibraryFragment.OnFragmentInteractionListener,  SimpleListAdapter.OnItemClickListener {

    AppHomeFragment appHomeFragment;

    @Override
    protected void RestoreFragments() {
    }

    /**
     * Only tablets toggle the search bar; on phones the call has no effect.
     */
    private void ShowMainSearchbar(boolean mode) {
        if (isTablet) {
            if (mode) {
                layoutMainSearch.setVisibility(View.VISIBLE);
            } else {
                layoutMainSearch.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoadHomeFragment();
    }

    @Override
    protected void Query(String value) {
    }

    @Override
    public void onBackPressed() {
        // Going back from the learn fragment builds a fresh AppHomeFragment through
        // LoadHomeFragment rather than returning to an earlier instance.
        if (GetCurrentFragment() instanceof AppLearnFragment) {
            LoadHomeFragment();
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    protected void LoadHomeFragment() {
        appHomeFragment = AppHomeFragment.newInstance();
        LoadFragment(appHomeFragment);
    }

    @Override
    protected void LoadFavouritesFragment() {
    }

    @Override
    protected void LoadPremiumActivity(Map<String, String> params) {
    }

    @Override
    public void onShowIAPDialog() {
        // Opens the purchase dialog with an empty parameter map.
        ShowIAPDialog(new HashMap<>());
    }

    @Override
    public void onItemClick(LearnItem item, int position) {
        // An item id of 0 marks a header row, which SimpleListAdapter draws as a header, so
        // clicking a header does nothing.
        if (item.getItemId() != 0) {
            // Any one of free, offered or promotion unlocks the item. ID and ITEM_ID are the
            // extras that AppLearnItemActivity reads back.
            if (item.isFree() || item.isOffered() || item.isPromotion()) {
                Intent intent = new Intent(this, AppLearnItemActivity.class);
                intent.putExtra("ID", item.getId());
                intent.putExtra("ITEM_ID", item.getItemId());
                startActivity(intent);
            } else {
                onShowIAPDialog();
            }
        }
    }
}
