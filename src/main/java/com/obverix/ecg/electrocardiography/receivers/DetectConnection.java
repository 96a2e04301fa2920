package com.obverix.ecg.electrocardiography.receivers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * One-off connectivity check for the fragments that load web content.
 */
public class DetectConnection {

    /**
     * True when there is an active network and it is connected. A null context counts as offline.
     */
    @SuppressWarnings("deprecation")
    public static boolean checkInternetConnection(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager con_manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (con_manager == null) {
            return false;
        }
        NetworkInfo info = con_manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
