// Stand-in for CommonsWare's cwac-locpoll LocationPollerParameter: not served by any registry; a
// small replacement written from this app's calls. It reads and writes the poller's settings in
// the Bundle it wraps (the extras of the intent that fires LocationPoller).
package com.commonsware.cwac.locpoll;

import android.content.Intent;
import android.os.Bundle;

public class LocationPollerParameter {

    private static final String KEY_INTENT = "com.commonsware.cwac.locpoll.EXTRA_INTENT";
    private static final String KEY_PROVIDERS = "com.commonsware.cwac.locpoll.EXTRA_PROVIDERS";
    private static final String KEY_TIMEOUT = "com.commonsware.cwac.locpoll.EXTRA_TIMEOUT";

    /** Used when no timeout was set: two minutes. */
    private static final long DEFAULT_TIMEOUT_MS = 120000;

    private final Bundle bundle;

    public LocationPollerParameter(Bundle bundle) {
        this.bundle = bundle;
    }

    /** The intent broadcast when polling ends, with the location or the error added. */
    public void setIntentToBroadcastOnCompletion(Intent intent) {
        bundle.putParcelable(KEY_INTENT, intent);
    }

    @SuppressWarnings("deprecation")
    public Intent getIntentToBroadcastOnCompletion() {
        return (Intent) bundle.getParcelable(KEY_INTENT);
    }

    /** Location providers to ask, e.g. LocationManager.GPS_PROVIDER. */
    public void setProviders(String[] providers) {
        bundle.putStringArray(KEY_PROVIDERS, providers);
    }

    /** The providers set, or an empty array. */
    public String[] getProviders() {
        String[] providers = bundle.getStringArray(KEY_PROVIDERS);
        return providers == null ? new String[0] : providers;
    }

    /** How long to wait for a fresh fix, in milliseconds. */
    public void setTimeout(long timeoutMs) {
        bundle.putLong(KEY_TIMEOUT, timeoutMs);
    }

    public long getTimeout() {
        return bundle.getLong(KEY_TIMEOUT, DEFAULT_TIMEOUT_MS);
    }
}
