// Stand-in for Google Play services' GoogleCloudMessaging client: the push service is not rebuilt,
// so this plain stand-in, written from this app's calls, computes a registration id locally.
package com.google.android.gms.gcm;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

public class GoogleCloudMessaging {

    private static GoogleCloudMessaging instance;

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            Context application = context.getApplicationContext();
            instance = new GoogleCloudMessaging(application != null ? application : context);
        }
        return instance;
    }

    /** The intent's "message_type" extra, or "gcm" (a regular message) when it has none. */
    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type != null ? type : "gcm";
    }

    /**
     * Returns a registration id for the senders: a SHA-256 hash of the sender ids, the app package
     * and the device (Settings.Secure.ANDROID_ID, or Build.SERIAL without one). Throws IOException
     * ("INVALID_SENDER") when no sender id or an empty one is given.
     */
    @SuppressWarnings("deprecation")
    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IOException("INVALID_SENDER");
        }
        StringBuilder source = new StringBuilder();
        for (String sender : senderIds) {
            if (sender == null || sender.length() == 0) {
                throw new IOException("INVALID_SENDER");
            }
            source.append(sender).append(',');
        }
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        source.append(context.getPackageName()).append(',').append(device != null ? device : Build.SERIAL);
        try {
            StringBuilder id = new StringBuilder("APA91b");
            for (byte b : MessageDigest.getInstance("SHA-256").digest(source.toString().getBytes(StandardCharsets.UTF_8))) {
                id.append(String.format("%02x", b));
            }
            return id.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
