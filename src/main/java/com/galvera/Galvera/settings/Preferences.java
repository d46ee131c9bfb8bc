/*
 * A process-wide string map guarded by the class lock, so get and set can be called from any
 * thread. Keys are free strings, and an unknown key reads null.
 */
package com.galvera.Galvera.settings;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's settings, set by the host: the backend's base URL (BASE_URL), the sign-in URLs
 * ("kGalveraAuthURLKey", "kGalveraAccessTokenURLKey", "kGalveraPrivacyPolicyURLKey",
 * "kGalveraTosURLKey"), the OAuth client's id, secret and redirect URI ("kGalveraClientIdKey",
 * "kGalveraClientSecretKey", "kGalveraRedirectURIKey"), the Facebook app id
 * ("kGalveraFacebookAppId") and "native_inputs" ("on" or "off", off unless set).
 */
public final class Preferences {
    /**
     * The only key given a constant here; the others are used as literal strings.
     */
    public static final String BASE_URL = "kGalveraBaseURLKey";
    private static final Map<String, String> values = new HashMap<>();

    static {
        // A seeded default, which set replaces.
        values.put("native_inputs", "off");
    }

    public static synchronized String get(String key) {
        return values.get(key);
    }

    public static synchronized void set(String key, String value) {
        values.put(key, value);
    }
}
