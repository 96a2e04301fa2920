package com.obverix.ecg.electrocardiography.receivers;

import android.content.Context;

/**
 * One-off connectivity check for the fragments that load web content.
 */
public class DetectConnection {

    /**
     * True when there is an active network and it is connected. A null context counts as offline.
     */
    public static boolean checkInternetConnection(Context context) {
        return context != null && ConnectivityReceiver.isConnected(context);
    }
}
