/*
 * Answers whether the device has an active network that is connected, as one static check.
 */
package com.draritra.hdrouter.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionHelpers {

    /**
     * Indica si el teléfono tiene una conexión de red activa.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // There is no active network in cases such as airplane mode; the null check makes that
        // count as not connected.
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
