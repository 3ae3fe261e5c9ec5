package com.pelrotro.wfpshop.communication;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

// Tells whether the device has a network connection, from the system's connectivity service
public class ConnectionDetector {

    private final Context appContext;

    public ConnectionDetector(Context context) {
        this.appContext = context;
    }

    public boolean isConnectedToInternet() {
        ConnectivityManager connectivity = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        // No active network gives null, which counts as not connected, the same as a network that
        // is still connecting.
        return info != null && info.isConnected();
    }
}
