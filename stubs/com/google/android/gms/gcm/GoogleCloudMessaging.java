package com.google.android.gms.gcm;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for Google Cloud Messaging: registering gives this application a registration token
 * for the sender id, the same one each time. No messaging service is reached.
 */
public class GoogleCloudMessaging {

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context.getApplicationContext());
    }

    public String register(String senderId) {
        String name = context.getPackageName() + ":" + senderId;
        // Declares no IOException, unlike the library's register, which throws one when the
        // service cannot be reached.
        return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)).toString();
    }
}
