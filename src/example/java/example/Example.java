/*
 * Drives the libraries' Android entry points on Robolectric's simulated host in one JUnit run and
 * prints each job's result as "job: result". run handles the jobs that need no activity first,
 * then builds the Cocos2dxActivity kept in game, and every later step reads the intents that
 * activity started through shadowOf(game) or started(). The order of steps matters: resource ids
 * are set before the steps that read them, and the viewer reads credentials saved by an earlier
 * sign-in step. Each video SDK step starts its own Backend, points Preferences.BASE_URL at it, and
 * stops it when done.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.gms.analytics.GoogleAnalytics;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.Date;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.composite.CompositeComponent;
import jp.co.evrinia.libtlcore_old.aws.Settings;
import jp.co.evrinia.libtlcore_old.notification.dialog.AlertDialogActivity;
import jp.co.evrinia.libtlcore_old.notification.dialog.AlertDialogiaIntentService;
import jp.co.evrinia.libtlcore_old.resource.ResourceIdHolder;
import jp.co.evrinia.libtlcore_old.social.request.SocialRequest;
import jp.co.evrinia.libtlcore_old.util.AnalyticsUtils;
import jp.co.evrinia.libtlcore_old.util.ApplicationUtils;
import jp.co.evrinia.libtlcore_old.util.DeviceUtils;
import jp.co.evrinia.libtlcore_old.util.LocalNotificationUtils;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;

import backend.Backend;
import com.galvera.Galvera.communication.upload.UploadService;
import com.galvera.Galvera.session.Clips;
import com.galvera.Galvera.session.MediaType;
import com.galvera.Galvera.session.RecorderHolder;
import com.galvera.Galvera.session.Session;
import com.galvera.Galvera.session.TrackListener;
import com.galvera.Galvera.session.TrimTask;
import jp.co.evrinia.libtlcore_old.video.GalveraManager;
import jp.co.evrinia.libtlcore_old.video.GameNative;
import org.json.JSONObject;
import org.robolectric.annotation.Config;
import com.galvera.Galvera.auth.LoginListener;
import com.galvera.Galvera.auth.LoginManager;
import com.galvera.Galvera.auth.LoginResult;
import com.galvera.Galvera.communication.Graph;
import com.galvera.Galvera.communication.facebook.FacebookAuthListener;
import com.galvera.Galvera.communication.facebook.FacebookLoginActivity;
import com.galvera.Galvera.communication.share.ShareIntents;
import com.galvera.Galvera.diagnostics.DeviceId;
import com.galvera.Galvera.diagnostics.DeviceInfo;
import com.galvera.Galvera.diagnostics.GalveraLog;
import com.galvera.Galvera.R;
import com.galvera.Galvera.models.Video;
import com.galvera.Galvera.view.videoplayer.EditorActivity;
import com.galvera.Galvera.view.videoplayer.QualityPlayerView;
import com.galvera.Galvera.model.ShareContent;
import com.galvera.Galvera.settings.Preferences;
import com.galvera.Galvera.view.auth.AuthActivity;
import com.galvera.Galvera.view.auth.OAuthActivity;
import jp.co.evrinia.libtlcore.google.GooglePlayGameServicesManager;
import jp.co.evrinia.libtlcore.google.GooglePlayGameServicesUtils;
import jp.co.evrinia.libtlcore.google.PlayGamesFixture;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.ByteString;

/**
 * Plays the game's part: calls the library's entry points on the Android host (Robolectric) and
 * prints what each job returns. Run it with the command in README.md.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "jp.co.evrinia.libtlcore_old.video", shadows = GameNative.class)
public class Example {

    /**
     * The only JUnit entry point; the class's Config instruments the video package and swaps in
     * GameNative as a shadow, so the game-side calls land in GameNative.calls, which recording
     * polls for "didStart 1".
     */
    @Test
    public void run() throws Exception {
        // Needs no activity, so it runs before game exists; the anonymous Token is an empty
        // subclass, and the print shows the description and whether dispatch accepted it.
        CompositeComponent composite = new CompositeComponent();
        print("composite", composite.describe() + ", dispatch accepted: "
                + composite.dispatch(new app.composite.Component.Token() { }));

        // One content type shared by all five request bodies, so the printed lines differ only in
        // body and length.
        okhttp3.MediaType text = okhttp3.MediaType.parse("text/plain");
        // The temp file gets the 13-byte UTF-8 body written below, so the file-backed body should
        // report 13 bytes.
        File file = File.createTempFile("example", ".txt");
        Files.write(file.toPath(), "a file's body".getBytes(StandardCharsets.UTF_8));
        body("bytes", RequestBody.create(text, "bytes".getBytes(StandardCharsets.UTF_8)));
        // Offset 2 and count 5 into "0123456789" select "23456", so this body prints as 5 bytes.
        body("bytes with offset", RequestBody.create(text, "0123456789".getBytes(StandardCharsets.UTF_8), 2, 5));
        body("text", RequestBody.create(text, "text"));
        body("byte string", RequestBody.create(text, ByteString.encodeUtf8("byte string")));
        body("file", RequestBody.create(text, file));

        // Runs before game is built because the Play Games jobs use the activity and account of
        // their own PlayGamesFixture.
        googlePlayGames();
        // setup() takes the activity through create, start and resume; the field keeps it for
        // every later step that reads started intents.
        game = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
        // the game hands in its resource ids at start
        ResourceIdHolder ids = ResourceIdHolder.getInstance();
        ids.setAppNameResId(R.string.galvera_app_name);
        ids.setIconResId(R.drawable.ic_stat_notify);
        ids.setStatusIconResId(R.drawable.ic_stat_notify);
        ids.setSenderIdResId(R.string.gcm_sender_id);
        // Parses settings from literal JSON only, so it does not depend on game or the resource
        // ids above.
        awsSettings();
        sharing();
        deviceHelpers();
        notifications();
        // Graph receives the activity before the video SDK steps below call into it.
        Graph.setActivity(game);
        videoSdk(game);
        recording();
        oauthSignIn(game);
        connectService(game);
        editor();
        viewer();
    }

    /**
     * Assigned once in run; the instance methods and started() read it, and the static helpers
     * receive it as an argument instead.
     */
    private Cocos2dxActivity game;

    private void awsSettings() throws Exception {
        // Deliberately unterminated: the cognito object is left open so each use below can finish
        // it either correctly or with an error.
        String region = "{\"defaults\":{\"region\":\"us-east-1\"},\"cognito\":{\"region\":\"ap-northeast-1\",";
        // Appending the pool id and two closing braces completes the JSON, giving defaults.region,
        // cognito.region and cognito.identityPoolId.
        Settings settings = Settings.parse(region + "\"identityPoolId\":\"pool\"}}");
        // the sections' classes are package-private: read them as the native side does, past Java's access checks
        print("aws settings", field(settings.defaults, "region") + ", " + field(settings.cognito, "region") + ", "
                + field(settings.cognito, "identityPoolId"));
        // Two bad inputs: the first closes cognito with no identityPoolId, the second renames the
        // default region to "moon-1"; an input that parses without throwing prints nothing.
        for (String bad : new String[] {region + "}}", region.replace("us-east-1", "moon-1") + "\"identityPoolId\":\"p\"}}"}) {
            try {
                Settings.parse(bad);
            } catch (Exception e) {
                // The exception itself is printed, so its message shows which rule refused the
                // input.
                print("aws settings refused", e);
            }
        }

    }

    /**
     * The integers passed to SocialRequest are printed under the labels user select (1), LINE (4)
     * and Twitter (3); only the LINE component is registered, so the three behave differently.
     */
    private void sharing() throws Exception {
        ComponentName line = new ComponentName("jp.naver.line.android", "jp.naver.line.android.activity.ShareActivity");
        // Asked before the component is added to the shadow package manager, so this shows the
        // answer for a device without it.
        print("share: LINE installed", SocialRequest.hasActivity(4));
        // Registering the component alone is not enough; the ACTION_SEND filter with text/plain
        // and image/jpeg below lets share intents resolve to it.
        shadowOf(game.getPackageManager()).addActivityIfNotPresent(line);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addDataType("text/plain");
        send.addDataType("image/jpeg");
        shadowOf(game.getPackageManager()).addIntentFilterForActivity(line, send);
        print("share: user select, LINE, Twitter available", SocialRequest.hasActivity(1) + ", "
                + SocialRequest.hasActivity(4) + ", " + SocialRequest.hasActivity(3));
        File image = File.createTempFile("screenshot", ".jpg");
        // 2500 zero bytes; the printed length of the attached file shows whether the share passed
        // on a file of the same size.
        Files.write(image.toPath(), new byte[2500]);
        // Text only with no image, to target 1; started() then takes the intent this share
        // launched.
        SocialRequest.share("Cleared stage 3", "Score 1200", null, null, 1);
        print("share to user select", started());
        SocialRequest.share("Cleared stage 3", null, image.getPath(), null, 4);
        Intent shared = shadowOf(game).getNextStartedActivity();
        // Rebuilds a File from the EXTRA_STREAM Uri's path, so the stream must be a path-bearing
        // Uri, or getPath and File fail.
        File attached = new File(((Uri) shared.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        print("share image to LINE", shared + ", attached " + attached.getName() + " (" + attached.length() + " bytes)");
        // Target 3 has no registered activity, so started() may return null and print "null".
        SocialRequest.share("Cleared stage 3", null, null, null, 3);
        print("share to Twitter (not installed)", started());
    }

    private void deviceHelpers() {

        print("app store url", ApplicationUtils.getApplicationStoreUrl());
        print("app versions", ApplicationUtils.getCurrentExternalVersion() + " (" + ApplicationUtils.getCurrentInternalVersion() + ")");
        print("app installed: brain dots", ApplicationUtils.isInstalled(1));

        // Saves the default locale and restores it after the loop, so later steps format and read
        // codes under the original locale.
        Locale locale = Locale.getDefault();
        // Each locale becomes the default before the codes are read, showing how traditional and
        // simplified Chinese, which share a language, are told apart.
        for (Locale each : new Locale[] {Locale.TRADITIONAL_CHINESE, Locale.SIMPLIFIED_CHINESE, Locale.FRANCE}) {
            Locale.setDefault(each);
            print("device language and country (" + each + ")", DeviceUtils.getLanguageCode() + ", " + DeviceUtils.getCountryCode());
        }
        Locale.setDefault(locale);
        print("device", DeviceUtils.getManufacturer() + " " + DeviceUtils.getModel() + ", Android " + DeviceUtils.getOSVersion()
                + ", UTC offset " + DeviceUtils.getUtcOffsetInMilliseconds() + " ms");
        // Called twice in one line, so equal values show the UUID is stable across calls.
        print("device uuid, twice", DeviceUtils.getUUID() + ", " + DeviceUtils.getUUID());
        print("device token (sender " + game.getString(R.string.gcm_sender_id) + ")", "\"" + DeviceUtils.getDeviceToken() + "\"");
        // openUrl starts an activity from the game; started() takes that intent and its data
        // string shows the Uri that was built.
        DeviceUtils.openUrl("https://example.com/news");
        print("open url", started().getDataString());
        DeviceUtils.openMailer("support@example.com", "Hello", "Body");
        print("open mailer", started().getDataString());

        AnalyticsUtils.initializeSDK("UA-0000-1");
        AnalyticsUtils.sendEvent("stage", "clear", "3", 1200);
        // An empty screen name is sent next to "title", so the hit list shows whether empty names
        // are recorded.
        AnalyticsUtils.sendScreen("");
        AnalyticsUtils.sendScreen("title");
        print("analytics hits", GoogleAnalytics.getInstance(game).getHits());
    }

    private void notifications() throws Exception {

        // Keeps the shadow so the scheduled alarms can be counted before and after clearing.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
        // Two schedules with the same text, 60 s and 3600 s ahead; the print shows how many alarms
        // remain and reads only the first.
        LocalNotificationUtils.setLocalNotification("Stamina is full", 60);
        LocalNotificationUtils.setLocalNotification("Stamina is full", 3600);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        // Seconds left are (trigger - now) / 1000 in integer math: a trigger 3600000 ms ahead,
        // read a few ms later, prints 3599.
        print("notification scheduled", alarms.getScheduledAlarms().size() + " alarm, id "
                + shadowOf(alarm.operation).getRequestCode() + ", in " + (alarm.triggerAtTime - System.currentTimeMillis()) / 1000 + " s");
        // The shadow alarm manager does not fire alarms by itself, so the PendingIntent is sent by
        // hand and the looper is idled to let the receiving component post.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Notification posted = shadowOf((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        // Prints both the resource name and the hex id of the small icon, tying the posted icon to
        // the ids handed to ResourceIdHolder in run.
        print("notification posted", shadowOf(posted).getContentTitle() + ": " + shadowOf(posted).getContentText()
                + ", icon " + game.getResources().getResourceName(posted.getSmallIcon().getResId())
                + " (0x" + Integer.toHexString(posted.getSmallIcon().getResId()) + ")");
        // Clears the notifications, then counts the alarms still scheduled to show whether
        // clearing also cancelled them.
        LocalNotificationUtils.clearAllLocalNotifications();
        print("notifications cleared, alarms left", alarms.getScheduledAlarms().size());

        // handleIntent runs the service's work synchronously on this thread, so its broadcasts
        // exist when the next line reads them.
        Robolectric.buildIntentService(AlertDialogiaIntentService.class,
                new Intent().putExtra("title", "Stamina").putExtra("message", "Full again")).create().handleIntent();
        // The list holds every broadcast the application sent during the run, so index 1 depends
        // on how many were sent earlier; a broadcast added before it shifts the index.
        Intent timer = shadowOf(game.getApplication()).getBroadcastIntents().get(1);
        print("intent service broadcast", timer.getAction() + " " + timer.getExtras());

        AlertDialogActivity activity = Robolectric.buildActivity(AlertDialogActivity.class,
                new Intent().putExtra("title", "Stamina").putExtra("message", "Full again")).setup().get();
        // Idling lets the dialog fragment's transaction commit and show before it is looked up by
        // tag.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("alert_dialog")).getDialog();
        print("alert dialog", shadowOf(dialog).getTitle() + ": "
                + ((TextView) dialog.findViewById(android.R.id.message)).getText() + ", showing " + dialog.isShowing());
        // Three kinds of intent (send, market, https) are started from the dialog activity; the
        // next line prints only one of the recorded intents.
        activity.startActivity(new Intent(Intent.ACTION_SEND));
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=x")));
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/news")));
        print("alert dialog lets share, market and path intents start", shadowOf(activity).getNextStartedActivity());
        // The positive button closes the dialog; the looper is idled so the dismissal reaches the
        // activity before isFinishing is read.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        print("alert dialog dismissed, activity finishing", activity.isFinishing());
        // Asks whether exitApplication finishes the game activity; it runs last in this step
        // because game is still used by later steps.
        DeviceUtils.exitApplication();
        print("exit application, game finishing", game.isFinishing());
    }

    /**
     * getField finds only public fields; setAccessible is still needed because the declaring class
     * is package-private, and an unknown name throws NoSuchFieldException out of run.
     */
    private static Object field(Object section, String name) throws Exception {
        java.lang.reflect.Field field = section.getClass().getField(name);
        field.setAccessible(true);
        return field.get(section);
    }

    /**
     * Consumes the recorded intent: a second call returns the next one, and null once none remain.
     */
    private Intent started() {
        return shadowOf(game).getNextStartedActivity();
    }

    /** Both Google Play Games managers through their Utils; the player adds a Google account at the first sign-in. */
    private static void googlePlayGames() throws Exception {
        // The fixture takes the Utils' save and load methods plus profile key and value pairs, and
        // provides an activity, an account and local and cloud stores.
        PlayGamesFixture device = new PlayGamesFixture(GooglePlayGameServicesUtils::saveData,
                GooglePlayGameServicesUtils::loadData, "display_name", "Ann", "given_name", "Ann", "family_name", "Lee");
        AccountManager accounts = AccountManager.get(device.activity);
        Bundle profile = new Bundle();
        // Copies the profile's user data before the account is removed, so the same profile can be
        // restored after the resolution.
        for (String key : new String[] {"display_name", "given_name", "family_name"}) {
            profile.putString(key, accounts.getUserData(device.account, key));
        }
        // With no account on the device, signIn has to start a resolution activity instead of
        // connecting.
        accounts.removeAccountExplicitly(device.account);
        GooglePlayGameServicesUtils.signIn(true);
        // Lets the asynchronous sign-in work finish; each later Play Games call is followed by
        // settle for the same reason.
        PlayGamesFixture.settle();
        // The resolution's requestCode is printed, then fed back unchanged at the
        // handleActivityResult call below.
        ShadowActivity.IntentForResult resolution = shadowOf(device.activity).getNextStartedActivityForResult();
        print("play games sign in with no account", "resolution started for request " + resolution.requestCode
                + " (" + resolution.intent.getComponent().getShortClassName() + ")");
        accounts.addAccountExplicitly(device.account, null, profile);
        // RESULT_OK with the resolution's own request code resumes the sign-in, now that the
        // account exists again.
        GooglePlayGameServicesManager.getInstance().handleActivityResult(resolution.requestCode, Activity.RESULT_OK);
        PlayGamesFixture.settle();
        print("play games sign in", "connected " + GooglePlayGameServicesUtils.isConnected() + ", player "
                + GooglePlayGameServicesUtils.getName() + " (id " + GooglePlayGameServicesUtils.getId() + ")");
        // The flag is true and the print then compares the cloud copy with the local one to show
        // whether the save also reached the cloud.
        GooglePlayGameServicesUtils.saveData("progress", ByteBuffer.wrap("level 3".getBytes()), true);
        PlayGamesFixture.settle();
        print("play games save and load", "\"" + device.load("progress") + "\", cloud copy "
                + (device.cloud("progress").equals(device.local("progress")) ? "written" : "not written"));
        // Writes "level 5" under the other device's prefix, so syncData has a newer remote value
        // to pick up.
        device.saveFromOtherDevice("progress", PlayGamesFixture.OTHER_PREFIX, "level 5");
        GooglePlayGameServicesUtils.syncData("progress");
        PlayGamesFixture.settle();
        print("play games sync", "after another device saved \"level 5\": \"" + device.load("progress") + "\"");

        // The old library's manager signs in on its own path, with no argument, separate from the
        // new manager above.
        jp.co.evrinia.libtlcore_old.google.GooglePlayGameServicesUtils.signIn();
        PlayGamesFixture.settle();
        print("play games (old manager) sign in", "connected "
                + jp.co.evrinia.libtlcore_old.google.GooglePlayGameServicesUtils.isConnected() + ", name "
                + jp.co.evrinia.libtlcore_old.google.GooglePlayGameServicesUtils.getName() + ", email "
                + jp.co.evrinia.libtlcore_old.google.GooglePlayGameServicesUtils.getEmail());
    }

    /** The video SDK's Facebook login, its SDK-enabled check, share intents and diagnostics. */
    private static void videoSdk(Activity game) throws Exception {
        // Every video SDK call below reads its server address from Preferences.BASE_URL, so it is
        // set before any of them.
        Backend backend = new Backend();
        Preferences.set(Preferences.BASE_URL, backend.url());
        Preferences.set("kGalveraFacebookAppId", "example-app");
        backend.game.put("facebook_sdk_enabled", true);
        // A one-element array lets the lambda store its result, since a lambda can only capture
        // effectively final locals.
        Object[] answer = {null};
        FacebookLoginActivity.fetchSdkEnabled(enabled -> answer[0] = enabled);
        // Polls up to 500 times 10 ms (about 5 s), idling the main looper so callbacks posted
        // there run; on timeout answer stays null and null is printed.
        for (int i = 0; i < 500 && answer[0] == null; i++) {
            Thread.sleep(10);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        // Prints the path and query of the first request the backend recorded in this step.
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
        // loginWithFacebook only starts FacebookLoginActivity; creating it from that intent and
        // idling is what runs the login and reaches the listener.
        startLaunched(game);
        // Same two-stage flow as the login: the call starts an activity and startLaunched runs it.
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
        // shareVideo starts its activity from game, so the next intent recorded there is the
        // share.
        ShareIntents.shareVideo("content://example/videos/1.mp4");
        print("share video", Shadows.shadowOf(game).getNextStartedActivity());

        print("device", DeviceInfo.getDeviceModel() + ", screen " + DeviceInfo.getScreenSize() + " in, phone "
                + DeviceInfo.isPhone() + ", tablet " + DeviceInfo.isTablet() + ", connection "
                + DeviceInfo.getConnectionType() + ", rooted " + DeviceInfo.isRooted());
        GalveraLog.warn("a warning for the game's log");
        // Reads the newest entry under the tag GalveraLog writes to, so earlier entries do not
        // hide the warning.
        List<ShadowLog.LogItem> log = ShadowLog.getLogsForTag("Galvera");
        print("log", log.get(log.size() - 1).msg);
        // ANDROID_ID is written into the simulated secure settings before DeviceId reads and
        // hashes it.
        android.provider.Settings.Secure.putString(game.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        print("device id", DeviceId.getAndroidId() + ", hashed " + DeviceId.getHashedAndroidId());
    }

    /**
     * A recording through GalveraManager: two clips (paused between them) handed in as the encoder
     * device's output, with camera and microphone commentary, merged once stopped and uploaded to
     * the backend stand-in, then trimmed. setup keeps the OAuth client's values for the sign-in.
     */
    private void recording() throws Exception {
        Backend backend = new Backend();
        Preferences.set(Preferences.BASE_URL, backend.url());
        // The OAuth values given here are the ones oauthSignIn later sees in the authorize URL.
        GalveraManager.setup("example-game", "example-secret", "https://example-game.test/signed-in");
        print("recording ready", GalveraManager.canRecording());
        GalveraManager.startRecording();
        Session session = RecorderHolder.getCurrentSession();
        // The encoder's output is set to a copy of a 4 s clip, which the session reads as its
        // first screen file.
        session.encoder.output = Clips.copy("screen-4s.mp4", null);
        // Waits until the game side was told the recording started.
        Clips.await(() -> GameNative.calls.contains("didStart 1"));
        GalveraManager.takeThumbnail(7);
        GalveraManager.pauseRecording();
        // Pausing drops the encoder; waiting for null before resuming ensures the next line sets
        // the new encoder's output, not the old one's.
        Clips.await(() -> session.encoder == null);
        GalveraManager.resumeRecording();
        session.encoder.output = Clips.copy("screen-2s.mp4", null);
        // The second clip counts once its file has content, so it is ready for the merge.
        Clips.await(() -> new File(session.getFiles(MediaType.SCREEN).get(1)).length() > 0);
        // Camera and microphone media are copied straight to the session's own paths, so the
        // upload has commentary files to send.
        Clips.copy("screen-2s.mp4", session.getFilePath(MediaType.CAMERA));
        Clips.copy("microphone-3s.m4a", session.getFilePath(MediaType.MICROPHONE));
        List<Long> percentages = new java.util.ArrayList<>(); // the upload's, as each file is sent
        session.addListener(new com.galvera.Galvera.session.SessionListener() {
            public void onUpdate(Session s) {
                // Adds a percentage only when the count of COMPLETED items exceeds the list size,
                // giving one entry per finished file even if updates repeat; two completions
                // between updates add only one.
                if (s.upload.items.stream().filter(i -> i.status.name().equals("COMPLETED")).count() > percentages.size()) {
                    percentages.add(s.getStatusJson().optJSONObject("data").optLong("upload_percentage"));
                }
            }
            public void onClean(Session s) { }
            public void onRecordingStarted(Session s) { }
            public void onRecordingStopped(Session s) { }
            public void onClose(Session s) { }
        });
        GalveraManager.stopRecording();
        // Each poll takes the next started upload service intent and runs UploadService
        // synchronously; it ends when none is left, the session is UPLOADED and recording has
        // stopped.
        Clips.await(() -> {
            Intent upload = shadowOf(game).getNextStartedService();
            if (upload != null) {
                Robolectric.buildIntentService(UploadService.class, upload).create().handleIntent();
            }
            return upload == null && session.status == Session.SessionStatus.UPLOADED && !GalveraManager.isRecording();
        });
        print("recording: the game's native callbacks", GameNative.calls);
        // After the merge the session lists a single screen file, the 4 s and 2 s clips joined.
        String merged = session.getFiles(MediaType.SCREEN).get(0);
        print("recording: clips of 4 s and 2 s merged", session.getFiles(MediaType.SCREEN).size() + " screen file, "
                + new File(merged).getName() + ", " + Clips.seconds(merged) + " s");
        JSONObject status = session.getStatusJson().getJSONObject("data");
        print("recording: uploaded", status.getString("upload_status") + ", " + status.getLong("upload_bytes_completed")
                + " bytes of video " + status.getJSONObject("video") + "; the backend holds " + backend.files.keySet()
                + "; upload percentage at each file sent " + percentages);
        String[] trimmed = {null};
        // Trims seconds 1 to 4 of the screen track into SCREEN_TRIMMED; onTracksCleared stores a
        // non-null marker so the wait below still ends.
        new TrimTask(session, MediaType.SCREEN, MediaType.SCREEN_TRIMMED, 1, 4, new TrackListener() {
            public void onTrackEvent(MediaType type, String path) { trimmed[0] = path; }
            public void onTracksCleared() { trimmed[0] = "nothing"; }
        }).execute();
        Clips.await(() -> trimmed[0] != null);
        print("recording: trimmed to 1-4 s", new File(trimmed[0]).getName() + ", " + Clips.seconds(trimmed[0]) + " s");
        // The component of the intent it starts is printed, showing which screen displays the
        // recording.
        GalveraManager.showRecordedVideo();
        print("recording: shown", started().getComponent().getShortClassName());
        backend.stop();
    }

    /** The video SDK's OAuth sign-in (LoginManager over OAuthActivity) against the backend stand-in. */
    private static void oauthSignIn(Activity game) throws Exception {
        Backend backend = new Backend();
        Preferences.set(Preferences.BASE_URL, backend.url());
        Preferences.set("kGalveraAuthURLKey", backend.url() + "/oauth/authorize");
        Preferences.set("kGalveraAccessTokenURLKey", backend.url() + "/oauth/access_token");
        // Both callbacks return true and only print, so success and failure both finish the step.
        LoginListener listener = new LoginListener() {
            @Override
            public boolean onLogin(LoginResult result) {
                print("oauth sign-in", "signed in, token " + result.credentials.accessToken);
                return true;
            }

            @Override
            public boolean onError(Exception error) {
                print("oauth sign-in", "error " + error.getMessage());
                return true;
            }
        };
        // requireLogin starts OAuthActivity from game; the screen is then built from that recorded
        // intent.
        LoginManager.requireLogin(listener);
        OAuthActivity screen = Robolectric.buildActivity(OAuthActivity.class,
                Shadows.shadowOf(game).getNextStartedActivity()).setup().get();
        WebView page = screen.findViewById(com.galvera.Galvera.R.id.galveraAuthWebView);
        String authorize = Shadows.shadowOf(page).getLastLoadedUrl();
        print("oauth page loaded (client and redirect from GalveraManager.setup)", authorize);
        // the web view's part: the auth page signs in and redirects, and the screen's client sees where to
        HttpURLConnection connection = (HttpURLConnection) new URL(authorize).openConnection();
        // Redirects are not followed, so the Location header holds where the auth page sends the
        // browser.
        connection.setInstanceFollowRedirects(false);
        String redirect = connection.getHeaderField("Location");
        // The screen's WebViewClient receives the redirect as a web view would; its boolean shows
        // whether it took the URL over.
        print("oauth redirect handled by the screen", redirect + ": "
                + Shadows.shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, redirect));
        // The token exchange runs in the background; the loop waits up to about 5 s for the screen
        // to finish.
        for (int i = 0; i < 500 && !screen.isFinishing(); i++) {
            Thread.sleep(10);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        // Index 1 is the second request the backend saw in this step; a request added before it
        // shifts the index.
        print("oauth token exchange (POST " + backend.calls.get(1).path + ")", "result " + Shadows.shadowOf(screen).getResultCode()
                + ", tokens issued " + backend.tokens);
        // Asked again after the successful sign-in; the print shows whether a new login screen was
        // started.
        LoginManager.requireLogin(listener);
        print("oauth sign-in again: a screen started", Shadows.shadowOf(game).getNextStartedActivity() != null);
        backend.stop();
    }

    /** The video SDK's connect-service sign-in (AuthActivity) started as the SDK does, against the backend stand-in. */
    private static void connectService(Activity game) throws Exception {
        Backend backend = new Backend();
        Preferences.set(Preferences.BASE_URL, backend.url());
        // Started with the service and redirect_uri extras, as the SDK supplies them.
        AuthActivity screen = Robolectric.buildActivity(AuthActivity.class, new Intent(game, AuthActivity.class)
                .putExtra("service", "twitch").putExtra("redirect_uri", "x-galvera://connected")).setup().get();
        WebView page = screen.findViewById(R.id.galveraAuthWebView);
        // The authorize URL is loaded only after the screen's POST returns, so the step waits for
        // it.
        Clips.await(() -> Shadows.shadowOf(page).getLastLoadedUrl() != null);
        String authorize = Shadows.shadowOf(page).getLastLoadedUrl();
        print("connect service: authorize_url loaded (POST " + backend.calls.get(0).path + ")", authorize);
        // the web view's part: the service's page signs in and redirects to the x-galvera callback
        HttpURLConnection connection = (HttpURLConnection) new URL(authorize).openConnection();
        connection.setInstanceFollowRedirects(false);
        String callback = connection.getHeaderField("Location");
        // Delivering the callback URL to the screen's client is what sets its result code, printed
        // below.
        Shadows.shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, callback);
        print("connect service: " + callback, "result " + Shadows.shadowOf(screen).getResultCode());
        backend.stop();
    }

    /**
     * The editor GalveraManager shows after a 12 s and a 4 s clip (paused between them): a range
     * trimmed and shared, then the trim undone and the whole recording shared.
     */
    private void editor() throws Exception {
        Backend backend = new Backend();
        Preferences.set(Preferences.BASE_URL, backend.url());
        // Every media source reports 16000 ms, the length of the 12 s and 4 s clips together, so
        // slider fractions map onto 16 s.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(16000, 0));
        GalveraManager.startRecording();
        Session session = RecorderHolder.getCurrentSession();
        session.encoder.output = Clips.copy("screen-12s.mp4", null);
        Clips.await(() -> new File(session.getFiles(MediaType.SCREEN).get(0)).length() > 0);
        GalveraManager.pauseRecording();
        Clips.await(() -> session.encoder == null);
        GalveraManager.resumeRecording();
        session.encoder.output = Clips.copy("screen-4s.mp4", null);
        Clips.await(() -> new File(session.getFiles(MediaType.SCREEN).get(1)).length() > 0);
        GalveraManager.stopRecording();
        // The recording is finished once it has stopped and the two screen files are merged into
        // one.
        Clips.await(() -> !GalveraManager.isRecording() && session.getFiles(MediaType.SCREEN).size() == 1); // merged
        GalveraManager.showRecordedVideo();
        // The editor is built from the intent showRecordedVideo started; idling lets its setup
        // posted to the looper run.
        Activity editor = Robolectric.buildActivity(EditorActivity.class, started()).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        View slider = editor.findViewById(R.id.editorRangeSlider);
        // Drags the left handle from 0 to 0.25 and the right from 1 to 0.75; of 16 s that keeps 4
        // s to 12 s, 8 s long.
        drag(slider, 0f, 0.25f);
        drag(slider, 1f, 0.75f);
        editor.findViewById(R.id.editorTrimButton).performClick();
        // Trimming runs in the background; the undo button becoming visible marks it as done.
        Clips.await(() -> editor.findViewById(R.id.editorUndoTrimButton).getVisibility() == View.VISIBLE);
        print("editor: trimmed 4-12 s of 16 s", Clips.seconds(session.getFiles(MediaType.SCREEN_TRIMMED).get(0)) + " s");
        editor.findViewById(R.id.editorShareButton).performClick();
        // The started intent wraps the share intent in EXTRA_INTENT, so the stream Uri is read
        // from the inner one.
        Uri shared = ((Intent) started().getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        print("editor: share", shared + ", " + Clips.seconds(shared.getPath()) + " s");
        // Undoing and sharing again shows the share now carries the whole 16 s recording.
        editor.findViewById(R.id.editorUndoTrimButton).performClick();
        editor.findViewById(R.id.editorShareButton).performClick();
        Uri whole = ((Intent) started().getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        print("editor: trim undone, share", whole + ", " + Clips.seconds(whole.getPath()) + " s");
        backend.stop();
    }

    /** The viewer embedded in a plain activity, playing a video the host fetched from the backend stand-in. */
    private void viewer() throws Exception {
        Backend backend = new Backend();
        Preferences.set(Preferences.BASE_URL, backend.url());
        String images = backend.url() + "/images/";
        // Videos 1 to 3 get the same user, game, thumbnail and sd and hd stream data, differing in
        // id and title.
        for (int id = 1; id <= 3; id++) {
            String files = backend.url() + "/videos/" + id + "/files/";
            backend.videos.put(String.valueOf(id), new JSONObject().put("id", id).put("title", "Stage " + id + " run").put("like_count", 9)
                    .put("user", new JSONObject().put("id", 40 + id).put("username", "ann").put("avatar_url", images + "ann.png"))
                    .put("game", new JSONObject().put("package_name", "com.example.game")).put("thumbnail_base_url", images)
                    .put("thumbnails", new JSONObject().put("medium", id + ".png"))
                    .put("streams", new JSONObject().put("sd", files + "sd.mp4").put("hd", files + "hd.mp4")));
        }
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(12000, 0)); // each video lasts 12 s
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        QualityPlayerView player = new QualityPlayerView(host);
        host.setContentView(player);
        // The host app fetches video 1's JSON straight from the backend and hands the Video to the
        // player.
        player.setVideo(new Video(new JSONObject(new String(new URL(backend.url() + "/videos/1").openStream().readAllBytes()))));
        LinearLayout suggestions = host.findViewById(R.id.endscreenVideoContainer);
        // Waits for two suggestions, the other two stored videos.
        Clips.await(() -> suggestions.getChildCount() == 2);
        print("viewer: " + player.getState(), ((TextView) host.findViewById(R.id.videoDescription)).getText() + " "
                + ((TextView) host.findViewById(R.id.videoUploaderUsername)).getText() + ", button " + ((TextView) host.findViewById(R.id.installButton)).getText());
        backend.tokens.add(com.galvera.Galvera.auth.AuthManager.getCredentials().accessToken); // the user signed in above
        TextView like = host.findViewById(R.id.bottomBarLikeButton);
        like.performClick();
        // The like goes to the backend in the background; waiting for "1" in its likes makes the
        // printed state final.
        Clips.await(() -> backend.likes.contains("1"));
        host.findViewById(R.id.bottomBarQualityButton).performClick();
        print("viewer: liked, quality toggled", like.getText() + ", the backend's likes " + backend.likes + "; " + player.getQuality());
        // 13 s is 1 s beyond the 12 s duration, so the player reaches its end and shows the end
        // screen.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(13));
        print("viewer: played to the end", player.getState() + ", endscreen " + (player.getComponent("endscreen").getView().isShown() ? "shown" : "hidden")
                + ", " + suggestions.getChildCount() + " suggestions");
        // Clicking the first suggestion switches the player to that video; idling lets the switch
        // happen before printing.
        suggestions.getChildAt(0).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        print("viewer: a suggestion played", player.getVideo().title + ", " + player.getState());
        backend.stop();
    }

    private static void drag(View slider, float from, float to) {
        // One timestamp serves as both down time and event time for all three events.
        long now = android.os.SystemClock.uptimeMillis();
        // DOWN lands at from × width, MOVE and UP at to × width, y = 1: width 1000, from 0, to
        // 0.25 gives 0 then 250; an unmeasured slider of width 0 puts every event at x 0.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            slider.dispatchTouchEvent(MotionEvent.obtain(now, now, action, (action == MotionEvent.ACTION_DOWN ? from : to) * slider.getWidth(), 1, 0));
        }
    }

    /** Android's part: starts the activity the SDK launched, and lets the main looper run. */
    private static void startLaunched(Activity game) {
        Intent launched = Shadows.shadowOf(game).getNextStartedActivity();
        // Only create() is run; the looper is then idled so work the activity posts reaches the
        // listeners.
        Robolectric.buildActivity(FacebookLoginActivity.class, launched).create();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static void body(String form, RequestBody body) throws Exception {
        Buffer buffer = new Buffer();
        // writeTo pulls the whole body into the buffer; contentLength is then printed next to the
        // text read back.
        body.writeTo(buffer);
        print("request body from " + form, "\"" + buffer.readUtf8() + "\" (" + body.contentType()
                + ", " + body.contentLength() + " bytes)");
    }

    private static void print(String job, Object result) {
        // Every result goes through here as "job: result", with the value formatted by string
        // concatenation, so null prints as "null".
        System.out.println(job + ": " + result);
    }
}
