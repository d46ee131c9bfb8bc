/*
 * Drives FacebookLoginActivity's static entry points the way Android would. Each call launches the
 * activity from the host, startLaunched builds the launched intent into a real activity, and
 * results arrive either by idling the main looper or by calling onActivityResult directly. Two
 * listeners write into the test's fields, which the assertions then read. setUp clears the SDK's
 * active session and points the base URL at a local Backend, so every test starts logged out and
 * fetchSdkEnabled reads that backend's game settings.
 */
package com.galvera.Galvera.communication.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.facebook.Session;
import com.galvera.Galvera.communication.Graph;
import com.galvera.Galvera.session.Clips;
import com.galvera.Galvera.settings.Preferences;

import java.lang.reflect.Field;
import java.util.List;

import backend.Backend;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FacebookLoginActivityTest {
    private Activity host;
    private Backend backend;
    private String token;
    private long expiresAt;
    private String scopes;
    private String error;
    private List<String> permissions;

    private final FacebookAuthListener authListener = new FacebookAuthListener() {
        @Override
        public void onError(Provider provider, Exception e) {
            error = e.getMessage();
        }

        @Override
        public void onTokenReceived(Provider provider, String accessToken, long expires, String granted) {
            token = accessToken;
            expiresAt = expires;
            scopes = granted;
        }
    };

    private final FacebookLoginActivity.PermissionListener permissionListener = new FacebookLoginActivity.PermissionListener() {
        @Override
        public void onError(Exception e) {
            error = e.getMessage();
        }

        @Override
        public void onPermissions(List<String> granted) {
            permissions = granted;
        }
    };

    @Before
    public void setUp() throws Exception {
        host = Robolectric.setupActivity(Activity.class);
        Graph.setActivity(host);
        Preferences.set("kGalveraFacebookAppId", "4242");
        // activeSession is a static field of the SDK's Session, so clearing it stops a session
        // opened in an earlier test from answering this test's login at once.
        Field active = Session.class.getDeclaredField("activeSession");
        active.setAccessible(true);
        active.set(null, null);
        backend = new Backend();
        Preferences.set(Preferences.BASE_URL, backend.url());
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Starts the activity the library launched last, as Android would. */
    private FacebookLoginActivity startLaunched() {
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(FacebookLoginActivity.class, intent).create().get();
    }

    @Test
    public void loginReturnsTokenExpiryAndScopesThenAnOpenSessionAnswersAtOnce() {
        FacebookLoginActivity.loginWithFacebook(authListener);
        FacebookLoginActivity activity = startLaunched();
        assertNull(token);
        // Creating the activity delivers nothing. The token, expiry and scopes arrive only once
        // the main looper runs, by which point the activity is finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(Session.getActiveSession().getAccessToken(), token);
        assertTrue(expiresAt > System.currentTimeMillis());
        assertEquals("public_profile", scopes);

        String first = token;
        token = null;
        // With the session now open, the next login finishes the launched activity and reports the
        // same token without any looper idle.
        FacebookLoginActivity.loginWithFacebook(authListener);
        assertTrue(startLaunched().isFinishing());
        assertEquals(first, token);
    }

    @Test
    public void cancelOrErrorFromTheSdkReachesTheListenerAsAnError() throws Exception {
        FacebookLoginActivity.loginWithFacebook(authListener);
        // A cancel with no data reaches onError with the message User cancelled.
        startLaunched().onActivityResult(64206, Activity.RESULT_CANCELED, null);
        assertEquals("User cancelled", error);

        FacebookLoginActivity.loginWithFacebook(authListener);
        // An error extra arrives as a FacebookException carrying its text, and idling the looper
        // afterwards still delivers no token.
        startLaunched().onActivityResult(64206, Activity.RESULT_OK, new Intent().putExtra("error", "denied"));
        assertEquals("com.facebook.FacebookException: denied", error);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(token);

        // the SDK's own session, neither open nor closed, is the one that hears the result
        error = null;
        Field active = Session.class.getDeclaredField("activeSession");
        active.setAccessible(true);
        active.set(null, new Session.Builder(host).build());
        FacebookLoginActivity.loginWithFacebook(authListener);
        startLaunched().onActivityResult(64206, Activity.RESULT_CANCELED, null);
        assertEquals("User cancelled", error);
    }

    @Test
    public void missingPermissionsAreAskedOnceGrantedOnesKeptAndACancelReported() {
        FacebookLoginActivity.requestPermissions("token-1", new String[] {"publish_actions"}, permissionListener);
        startLaunched();
        assertNull(permissions);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("publish_actions"), permissions);

        // The second request reports both permissions, so grants under the same token add up
        // across requests.
        FacebookLoginActivity.requestPermissions("token-1", new String[] {"user_videos"}, permissionListener);
        startLaunched();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("publish_actions", "user_videos"), permissions);

        FacebookLoginActivity.requestPermissions("token-1", new String[] {"user_friends"}, permissionListener);
        startLaunched().onActivityResult(64206, Activity.RESULT_CANCELED, null);
        assertEquals("User cancelled", error);
    }

    @Test
    public void sdkEnabledFollowsTheGameSettingAndIsFalseOnAnyFailure() throws Exception {
        // Only a game setting of true gives true. False, an absent field and a null game all give
        // false, each after one request that asks only for that field, four requests in all.
        backend.game.put("facebook_sdk_enabled", true);
        assertEquals(true, fetchSdkEnabled());
        assertEquals("fields=facebook_sdk_enabled", backend.calls.get(0).query);
        backend.game.put("facebook_sdk_enabled", false);
        assertEquals(false, fetchSdkEnabled());
        backend.game.remove("facebook_sdk_enabled");
        assertEquals(false, fetchSdkEnabled());
        backend.game = null;
        assertEquals(false, fetchSdkEnabled());
        assertEquals(4, backend.calls.size());
    }

    private Boolean fetchSdkEnabled() throws Exception {
        // The value comes back after a backend request, so it is kept in an array the lambda can
        // write, and the looper runs until the value is set.
        Boolean[] result = {null};
        FacebookLoginActivity.fetchSdkEnabled(enabled -> result[0] = enabled);
        Clips.await(() -> result[0] != null);
        return result[0];
    }
}
