package example;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;

import app.composite.CompositeComponent;
import backend.Backend;
import com.galvera.Galvera.communication.Graph;
import com.galvera.Galvera.communication.facebook.FacebookAuthListener;
import com.galvera.Galvera.communication.facebook.FacebookLoginActivity;
import com.galvera.Galvera.communication.share.ShareIntents;
import com.galvera.Galvera.diagnostics.DeviceId;
import com.galvera.Galvera.diagnostics.DeviceInfo;
import com.galvera.Galvera.diagnostics.GalveraLog;
import com.galvera.Galvera.model.ShareContent;
import com.galvera.Galvera.settings.Preferences;
import j.g_2;
import j.i_2;
import okhttp3.B;
import okhttp3.K;
import okio.Buffer;
import okio.ByteString;

/**
 * Plays the game's part: calls the library's entry points on the Android host (Robolectric) and
 * prints what each job returns. Run it with the command in README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        CompositeComponent composite = new CompositeComponent();
        print("composite", composite.describe() + ", dispatch accepted: "
                + composite.dispatch(new app.composite.Component.Token() { }));

        B text = B.b("text/plain");
        File file = File.createTempFile("example", ".txt");
        Files.write(file.toPath(), "a file's body".getBytes(StandardCharsets.UTF_8));
        body("bytes", K.create(text, "bytes".getBytes(StandardCharsets.UTF_8)));
        body("bytes with offset", K.create(text, "0123456789".getBytes(StandardCharsets.UTF_8), 2, 5));
        body("text", K.create(text, "text"));
        body("byte string", K.create(text, new i_2(ByteString.encodeUtf8("byte string"))));
        body("file", K.create(text, file));

        Activity game = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
        Graph.setActivity(game);
        videoSdk(game);
    }

    /** The video SDK's Facebook login, its SDK-enabled check, share intents and diagnostics. */
    private static void videoSdk(Activity game) throws Exception {
        Backend backend = new Backend();
        Preferences.set(Preferences.BASE_URL, backend.url());
        Preferences.set("kGalveraFacebookAppId", "example-app");
        backend.game.put("facebook_sdk_enabled", true);
        Object[] answer = {null};
        FacebookLoginActivity.fetchSdkEnabled(enabled -> answer[0] = enabled);
        for (int i = 0; i < 500 && answer[0] == null; i++) {
            Thread.sleep(10);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        print("facebook sdk enabled (GET " + backend.calls.get(0).path + "?" + backend.calls.get(0).query + ")", answer[0]);

        FacebookLoginActivity.loginWithFacebook(new FacebookAuthListener() {
            @Override
            public void onError(Provider provider, Exception error) {
                print("facebook login", "error " + error.getMessage());
            }

            @Override
            public void onTokenReceived(Provider provider, String token, long expiresAt, String scopes) {
                print("facebook login", provider + " token " + token + ", expires " + new Date(expiresAt)
                        + ", scopes " + scopes);
            }
        });
        startLaunched(game);
        FacebookLoginActivity.requestPermissions("a-token", new String[] {"publish_actions"},
                new FacebookLoginActivity.PermissionListener() {
                    @Override
                    public void onError(Exception error) {
                        print("facebook permissions", "error " + error.getMessage());
                    }

                    @Override
                    public void onPermissions(List<String> permissions) {
                        print("facebook permissions", permissions);
                    }
                });
        startLaunched(game);
        backend.stop();

        Intent email = ShareIntents.createEmailIntent(new ShareContent("My run", "Watch my run"));
        print("share by email", email.getAction() + " " + email.getData() + " " + email.getExtras());
        ShareIntents.shareVideo("content://example/videos/1.mp4");
        print("share video", Shadows.shadowOf(game).getNextStartedActivity());

        print("device", DeviceInfo.getDeviceModel() + ", screen " + DeviceInfo.getScreenSize() + " in, phone "
                + DeviceInfo.isPhone() + ", tablet " + DeviceInfo.isTablet() + ", connection "
                + DeviceInfo.getConnectionType() + ", rooted " + DeviceInfo.isRooted());
        GalveraLog.warn("a warning for the game's log");
        List<ShadowLog.LogItem> log = ShadowLog.getLogsForTag("Galvera");
        print("log", log.get(log.size() - 1).msg);
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        print("device id", DeviceId.getAndroidId() + ", hashed " + DeviceId.getHashedAndroidId());
    }

    /** Android's part: starts the activity the SDK launched, and lets the main looper run. */
    private static void startLaunched(Activity game) {
        Intent launched = Shadows.shadowOf(game).getNextStartedActivity();
        Robolectric.buildActivity(FacebookLoginActivity.class, launched).create();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static void body(String form, K body) throws Exception {
        Buffer buffer = new Buffer();
        body.writeTo(new g_2(buffer));
        print("request body from " + form, "\"" + buffer.readUtf8() + "\" (" + body.contentType()
                + ", " + body.contentLength() + " bytes)");
    }

    private static void print(String job, Object result) {
        System.out.println(job + ": " + result);
    }
}
