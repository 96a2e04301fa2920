package com.obverix.ecg.electrocardiography;

import android.net.Uri;

/**
 * Callbacks from the fragments (ecg, learn, more, subtopic) to their host, main_activity.
 */
public interface OnFragmentInteractionListener {
    void onFragmentInteraction(Uri uri);

    void onShowRatingDialog();

    void onShowIAPDialog();

    void onSharing();

    /**
     * Lets the host load an interstitial ad when a fragment's view is created.
     */
    void onLoading();

    /**
     * Reports an in-house ad event: action "I" is an impression, any other value a click.
     */
    void onAdLoading(String action, int adUnit, String imageURL, String navURL);

    boolean onCheckConnection();
}
