/*
 * Returns true only when an active network exists and reports connected; no active network gives
 * false, which StatusTest uses to go offline.
 */
package com.pelbevo.updater.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Utility {

    public static boolean isOnline(Context context) {
        NetworkInfo network = ((ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
