// Stand-in for Splunk MINT's crash-reporting client: the service is not rebuilt, so this plain
// stand-in, written from this app's calls, only writes what it is given to android.util.Log.
package com.splunk.mint;

import android.content.Context;
import android.util.Log;

public final class Mint {

    private static final String TAG = "Mint";

    private Mint() {
    }

    public static void setApplicationEnvironment(String environment) {
        Log.i(TAG, "Environment: " + environment);
    }

    public static void initAndStartSession(Context context, String apiKey) {
        Log.i(TAG, "Session started for " + context.getPackageName());
    }

    public static void logEvent(String event) {
        Log.i(TAG, "Event: " + event);
    }
}
