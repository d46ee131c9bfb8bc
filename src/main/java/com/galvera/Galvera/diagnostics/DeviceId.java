/*
 * Supplies the device's ANDROID_ID from secure settings, raw or hashed, caching each value in
 * static fields and falling back to the text "unknown".
 */
package com.galvera.Galvera.diagnostics;

import android.provider.Settings;

import com.galvera.Galvera.HashUtils;
import com.galvera.Galvera.communication.Graph;

public final class DeviceId {
    private static String androidId = null;
    private static String hashedAndroidId = null;

    public static String getAndroidId() {
        // While no activity is set the id is neither read nor cached, so a later call tries again.
        if(androidId == null && Graph.getActivity() != null) {
            try {
                androidId = Settings.Secure.getString(Graph.getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch(Exception e) {
                androidId = null;
            }
        }

        if(androidId != null) {
            return androidId;
        }

        return "unknown";
    }

    public static String getHashedAndroidId() {
        if(hashedAndroidId == null) {
            try {
                // Hashes whatever getAndroidId returns, so a call made before an activity exists
                // hashes "unknown" and keeps that result for later calls.
                hashedAndroidId = HashUtils.hash(getAndroidId());
                hashedAndroidId = hashedAndroidId.toLowerCase();
            } catch(Exception e) {
                hashedAndroidId = null;
            }
        }

        if(hashedAndroidId != null) {
            return hashedAndroidId;
        }

        return "unknown";
    }

    public static String getPlaceholderId() {
        return "unknown";
    }
}
