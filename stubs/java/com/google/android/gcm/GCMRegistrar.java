// Stand-in for Google's GCM client library (gcm.jar) GCMRegistrar: the push service is not
// rebuilt, so this plain stand-in, written from this app's calls, checks the device and the
// manifest and delivers a locally computed registration id through the REGISTRATION broadcast.
package com.google.android.gcm;

import java.io.IOException;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.draritra.hdrouter.Manifest;
import com.google.android.gms.gcm.GoogleCloudMessaging;

public final class GCMRegistrar {

    private static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    /** This client's own preferences: the key PROPERTY_REG_ID holds the stored registration id. */
    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";

    private GCMRegistrar() {
    }

    /** Throws UnsupportedOperationException below API level 8. */
    public static void checkDevice(Context context) {
        if (Build.VERSION.SDK_INT < 8) {
            throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of "
                    + Build.VERSION.SDK_INT + ")");
        }
    }

    /**
     * Throws IllegalStateException unless the manifest declares the permission
     * Manifest.permission.C2D_MESSAGE and a receiver of the app package for the REGISTRATION action.
     */
    public static void checkManifest(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPermissionInfo(Manifest.permission.C2D_MESSAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Application does not define permission "
                    + Manifest.permission.C2D_MESSAGE);
        }
        Intent registration = new Intent(ACTION_REGISTRATION).setPackage(context.getPackageName());
        if (packageManager.queryBroadcastReceivers(registration, 0).isEmpty()) {
            throw new IllegalStateException("No receiver for action " + ACTION_REGISTRATION);
        }
    }

    /** The registration id kept in this client's preferences, or "" when none. */
    public static String getRegistrationId(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(PROPERTY_REG_ID, "");
    }

    /**
     * Delivers the REGISTRATION broadcast to the app: with "registration_id" set to the id
     * computed by GoogleCloudMessaging.register, or with "error" = "INVALID_SENDER" when a sender
     * id is missing or empty. The id is not stored here.
     */
    public static void register(Context context, String... senderIds) {
        Intent registration = new Intent(ACTION_REGISTRATION).setPackage(context.getPackageName());
        try {
            registration.putExtra("registration_id", GoogleCloudMessaging.getInstance(context).register(senderIds));
        } catch (IOException e) {
            registration.putExtra("error", "INVALID_SENDER");
        }
        context.sendBroadcast(registration);
    }
}
