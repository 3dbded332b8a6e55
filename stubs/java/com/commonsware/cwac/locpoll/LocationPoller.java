// Stand-in for CommonsWare's cwac-locpoll LocationPoller: not served by any registry; a small
// replacement written from this app's calls. A BroadcastReceiver (declared in the manifest, fired
// by the app's alarm with LocationPollerParameter extras) that asks the LocationManager for a
// fresh fix and broadcasts the completion intent with it, or, after the timeout, with the newest
// last-known location of the providers, or with an error text when there is none.
package com.commonsware.cwac.locpoll;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class LocationPoller extends BroadcastReceiver {

    /** Extra of the completion intent: the android.location.Location found (a Parcelable). */
    public static final String EXTRA_LOCATION = "com.commonsware.cwac.locpoll.EXTRA_LOCATION";

    /** Extra of the completion intent: a String telling why no location came. */
    public static final String EXTRA_ERROR = "com.commonsware.cwac.locpoll.EXTRA_ERROR";

    private static final String TAG = "LocationPoller";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        LocationPollerParameter parameter = extras == null ? null : new LocationPollerParameter(extras);
        Intent completion = parameter == null ? null : parameter.getIntentToBroadcastOnCompletion();
        if (completion == null) {
            Log.w(TAG, "No completion intent in the extras: nothing to do");
            return;
        }
        new Poll(context.getApplicationContext(), completion, parameter.getProviders(),
                parameter.getTimeout(), goAsync()).start();
    }

    /** One polling round: listens to the enabled providers until the first fix or the timeout. */
    private static final class Poll implements LocationListener, Runnable {

        private final Context context;
        private final Intent completion;
        private final String[] providers;
        private final long timeout;
        private final PendingResult pendingResult;
        private final LocationManager locationManager;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private boolean done;

        Poll(Context context, Intent completion, String[] providers, long timeout, PendingResult pendingResult) {
            this.context = context;
            this.completion = completion;
            this.providers = providers;
            this.timeout = timeout;
            this.pendingResult = pendingResult;
            this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }

        void start() {
            List<String> enabled = new ArrayList<>();
            for (String provider : providers) {
                try {
                    if (locationManager.isProviderEnabled(provider)) {
                        enabled.add(provider);
                    }
                } catch (RuntimeException unknownProvider) {
                    Log.w(TAG, "Provider " + provider + ": " + unknownProvider);
                }
            }
            try {
                for (String provider : enabled) {
                    locationManager.requestLocationUpdates(provider, 0L, 0f, this, Looper.getMainLooper());
                }
            } catch (RuntimeException e) {
                // e.g. a SecurityException without the location permission.
                Log.w(TAG, "Cannot request location updates: " + e);
                enabled.clear();
            }
            if (enabled.isEmpty()) {
                run();
            } else {
                handler.postDelayed(this, timeout);
            }
        }

        /** The timeout: falls back to the newest last-known location. */
        @Override
        public void run() {
            Location newest = null;
            for (String provider : providers) {
                try {
                    Location last = locationManager.getLastKnownLocation(provider);
                    if (last != null && (newest == null || last.getTime() > newest.getTime())) {
                        newest = last;
                    }
                } catch (RuntimeException e) {
                    Log.w(TAG, "No last known location from " + provider + ": " + e);
                }
            }
            finish(newest, "No location from the providers " + Arrays.toString(providers));
        }

        @Override
        public void onLocationChanged(Location location) {
            finish(location, null);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        private void finish(Location location, String error) {
            if (done) {
                return;
            }
            done = true;
            handler.removeCallbacks(this);
            try {
                locationManager.removeUpdates(this);
            } catch (RuntimeException e) {
                Log.w(TAG, "Cannot remove location updates: " + e);
            }
            Intent result = new Intent(completion);
            if (location != null) {
                result.putExtra(EXTRA_LOCATION, location);
            } else {
                result.putExtra(EXTRA_ERROR, error);
            }
            context.sendBroadcast(result);
            if (pendingResult != null) {
                pendingResult.finish();
            }
        }
    }
}
