/*
 * Robolectric tests run the video viewer (QualityPlayerView and its components) and EditorActivity
 * against a local Backend that serves video JSON, images, streams, likes, tokens and analytics
 * events. ShadowMediaPlayer reports 12 s for every source, and playback time is advanced by idling
 * the main looper. The timeline and editor slider throttle by the wall clock, so those tests also
 * sleep the test thread. Sign-in state is set through AuthManager's static credentials by
 * reflection. Editor tests build a recording session from bundled clips and wait for the editor to
 * merge them.
 */
package com.galvera.Galvera.view.videoplayer;

import static com.galvera.Galvera.session.Clips.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvera.Galvera.R;
import com.galvera.Galvera.auth.AuthManager;
import com.galvera.Galvera.communication.Graph;
import com.galvera.Galvera.models.Video;
import com.galvera.Galvera.session.Clips;
import com.galvera.Galvera.session.MediaType;
import com.galvera.Galvera.session.RecorderHolder;
import com.galvera.Galvera.session.Session;
import com.galvera.Galvera.settings.Preferences;
import com.galvera.Galvera.view.auth.OAuthActivity;
import com.galvera.Galvera.view.videoplayer.GalveraGenericVideoPlayerView.PlayerState;
import com.galvera.Galvera.view.videoplayer.overlays.EndscreenView;
import com.galvera.Galvera.view.videoplayer.overlays.HeaderView;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import backend.Backend;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
    private Backend backend;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        backend = new Backend();
        Preferences.set(Preferences.BASE_URL, backend.url());
        host = Robolectric.setupActivity(Activity.class);
        Graph.setActivity(host);
        // Starts signed out, clearing credentials a previous test may have left in AuthManager's
        // static field.
        signIn(null);
        // the device's media player: every video lasts 12 s here
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(12000, 0));
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    // ---- the viewer ----

    private JSONObject video(int id, String game) throws Exception {
        // The uploader's id is 40 + id (video 10's uploader is user 50), and the images, thumbnail
        // and both streams all point at the backend.
        String images = backend.url() + "/images/";
        return new JSONObject().put("id", id).put("title", "Run " + id).put("like_count", 3)
                .put("user", new JSONObject().put("id", 40 + id).put("username", "ann").put("avatar_url", images + "ann.png"))
                .put("game", new JSONObject().put("package_name", game).put("profile", new JSONObject().put("avatar_url", images + "game.png")))
                .put("thumbnail_base_url", images).put("thumbnails", new JSONObject().put("medium", id + ".png"))
                .put("streams", new JSONObject().put("sd", stream(id, "sd")).put("hd", stream(id, "hd")));
    }

    private String stream(int id, String quality) {
        return backend.url() + "/streams/" + id + "-" + quality + ".mp4";
    }

    /** The viewer in the host's activity, playing video 7 (8 and 9 are the others the backend has). */
    private QualityPlayerView viewer() throws Exception {
        // Videos 7 to 9 are registered with the backend; the endscreen shows two suggestions while
        // video 7 plays, the first being video 8.
        for (int id = 7; id <= 9; id++) {
            backend.videos.put(String.valueOf(id), video(id, "com.example.game"));
        }
        QualityPlayerView player = new QualityPlayerView(host);
        host.setContentView(player);
        player.setVideo(new Video(backend.videos.get("7")));
        // Idling the main looper lets the media player prepare and start.
        idle();
        return player;
    }

    @Test
    public void headerShowsTheVideoOpensTheUploaderAndInstallsOrLaunchesTheGame() throws Exception {
        QualityPlayerView player = viewer();
        assertEquals("Run 7", text(R.id.videoDescription));
        assertEquals("by ann", text(R.id.videoUploaderUsername));
        ImageView avatar = host.findViewById(R.id.userAvatarButton);
        // The backend's images are 4 px wide and the avatar placeholder is 48 px, so width 4 shows
        // the downloaded image has replaced it.
        await(() -> ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 4);

        TextView install = host.findViewById(R.id.installButton);
        assertEquals("Install game", install.getText().toString());
        // While the game is not installed, the button opens its Play Store page, pauses playback
        // and sends an appstoreButton event.
        install.performClick();
        idle();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.game", started().getDataString());
        assertEquals(PlayerState.PAUSED, player.getState());
        await(() -> events().contains("appstoreButton 7"));

        ComponentName game = new ComponentName("com.example.game", "com.example.game.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registering a launcher activity for the package makes the game count as installed; the
        // video is set again so the button is re-evaluated and now launches the game.
        shadowOf(host.getPackageManager()).addActivityIfNotPresent(game);
        shadowOf(host.getPackageManager()).addIntentFilterForActivity(game, launcher);
        player.setVideo(player.getVideo());
        assertEquals("Play game", install.getText().toString());
        install.performClick();
        assertEquals(game, started().getComponent());

        // A video of the host's own package hides the install button; the avatar opens the
        // uploader's page, /users/50 for video 10.
        player.setVideo(new Video(video(10, host.getPackageName())));
        assertEquals(View.GONE, install.getVisibility());
        avatar.performClick();
        assertEquals(backend.url() + "/users/50", started().getStringExtra("url"));
        await(() -> events().contains("playerUserProfile 10"));

        // on another player type, the header's and the endscreen's install buttons open the store too
        GalveraGenericVideoPlayerView generic = new GalveraGenericVideoPlayerView(host);
        host.setContentView(generic);
        HeaderView header = new HeaderView(host);
        EndscreenView endscreen = new EndscreenView(host);
        generic.addComponent(header);
        generic.addComponent(endscreen);
        header.setVideo(new Video(backend.videos.get("7")));
        endscreen.setVideo(new Video(video(11, "com.example.other")));
        // getNextStartedActivity returns the most recent intent first, so the endscreen's store
        // page for the other game is read before the header's launch of the installed game.
        header.getView().findViewById(R.id.installButton).performClick();
        endscreen.getView().findViewById(R.id.endscreenInstallButton).performClick();
        idle();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.other", started().getDataString());
        assertEquals(game, started().getComponent());
    }

    @Test
    @Config(qualifiers = "w200dp") // the two suggestions are wider than the screen
    public void endscreenSuggestsVideosPlaysOneAndReplays() throws Exception {
        QualityPlayerView player = viewer();
        LinearLayout suggestions = host.findViewById(R.id.endscreenVideoContainer);
        await(() -> suggestions.getChildCount() == 2);
        ImageView thumb = suggestions.getChildAt(0).findViewById(R.id.endscreenThumb);
        await(() -> ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth() == 4);
        View endscreen = player.getComponent("endscreen").getView();
        assertEquals(View.GONE, endscreen.getVisibility());

        // 13 s of looper time plays the 12 s video to completion, which shows the endscreen;
        // replay starts again from position 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));
        assertEquals(PlayerState.COMPLETED, player.getState());
        assertEquals(View.VISIBLE, endscreen.getVisibility());
        endscreen.findViewById(R.id.galveraControlReplayButton).performClick();
        idle();
        assertEquals(PlayerState.STARTED, player.getState());
        assertEquals(0, player.getCurrentPosition());

        View row = (View) suggestions.getParent();
        row.scrollTo(suggestions.getWidth(), 0); // the user scrolled the row to its end
        assertTrue(row.getScrollX() > 0);
        // Choosing a suggestion scrolls the row back to its start, shows video 8 and loads its SD
        // stream.
        suggestions.getChildAt(0).performClick();
        assertEquals(0, row.getScrollX());
        assertEquals(8, player.getVideo().id);
        assertEquals("Run 8", text(R.id.videoDescription));
        assertEquals(DataSource.toDataSource(stream(8, "sd")), shadowOf(player.mediaPlayer).getDataSource());
    }

    @Test
    public void endscreenSuggestionsKeepTheirLayoutsSizeSideBySide() throws Exception {
        viewer();
        LinearLayout suggestions = host.findViewById(R.id.endscreenVideoContainer);
        await(() -> suggestions.getChildCount() == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));
        View second = suggestions.getChildAt(1);
        // The second suggestion starts right where the first ends, so each keeps its 128 by 72 dp
        // layout size with no gap and no shrinking.
        assertEquals(dp(128), second.getLeft());
        assertEquals(dp(128), second.getWidth());
        assertEquals(dp(72), second.getHeight());
    }

    @Test
    @Config(qualifiers = "w320dp")
    public void bottomBarButtonsAllLieWithinA320dpScreen() throws Exception {
        viewer();
        ViewGroup bar = (ViewGroup) host.findViewById(R.id.bottomBarShareButton).getParent();
        for (int i = 0; i < bar.getChildCount(); i++) {
            View button = bar.getChildAt(i);
            // Every bottom bar button has a width and lies between 0 and 320 dp.
            assertTrue(button.getLeft() >= 0 && button.getWidth() > 0 && button.getRight() <= dp(320));
        }
    }

    @Test
    public void aVideoWithoutAvatarAfterOneWithShowsThePlaceholder() throws Exception {
        QualityPlayerView player = viewer();
        ImageView avatar = host.findViewById(R.id.userAvatarButton);
        await(() -> ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 4);
        // Video 8's avatar starts loading, then a video without an avatar is set before that load
        // ends.
        player.setVideo(new Video(backend.videos.get("8")));
        JSONObject anonymous = video(10, "com.example.game");
        anonymous.getJSONObject("user").remove("avatar_url");
        player.setVideo(new Video(anonymous));
        // the load of video 8's avatar ends after
        await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("ImageLoader")));
        idle();
        // The 48 px placeholder is still shown, so the late load of video 8's avatar did not
        // overwrite it.
        assertEquals(48, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void timelineSeeksAndShowsElapsedAndLeftTime() throws Exception {
        QualityPlayerView player = viewer();
        // the timeline takes its pace from the wall clock: labels at most every 500 ms, seeks 220 ms apart
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // The 500 ms real-time sleep lets the label throttle pass, and the last 250 ms of looper
        // time brings playback to 2250 ms: elapsed "00:02" and 12000 - 2250 = 9750 ms left, shown
        // as "-00:09".
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals("00:02", text(R.id.videoTimeElapsedTextView));
        assertEquals("-00:09", text(R.id.videoTimeLeftTextView));

        View slider = host.findViewById(R.id.videoRangeSlider);
        // A touch at a quarter of the slider's width seeks to 0.25 × 12000 = 3000 ms and pauses
        // playback.
        touch(slider, MotionEvent.ACTION_DOWN, 0.25f);
        idle();
        assertEquals(PlayerState.PAUSED, player.getState());
        assertEquals(3000, player.getCurrentPosition());
        // Moving within 220 ms of the last seek is dropped, so the position stays at 3000 ms.
        touch(slider, MotionEvent.ACTION_MOVE, 0.5f);
        idle();
        assertEquals(3000, player.getCurrentPosition());
        Thread.sleep(250);
        // After 250 ms the release at half width seeks to 6000 ms and resumes playing.
        touch(slider, MotionEvent.ACTION_UP, 0.5f);
        idle();
        assertEquals(6000, player.getCurrentPosition());
        assertEquals(PlayerState.STARTED, player.getState());
        Thread.sleep(250);
        touch(slider, MotionEvent.ACTION_DOWN, 0.75f); // the last seek has landed: this one goes through
        idle();
        // 0.75 × 12000 = 9000 ms.
        assertEquals(9000, player.getCurrentPosition());
    }

    @Test
    public void buttonsSpinnerErrorAndControlsFollowThePlayer() throws Exception {
        QualityPlayerView player = new QualityPlayerView(host);
        host.setContentView(player);
        player.setVideo(new Video(video(7, "com.example.game")));
        View spinner = player.getComponent("loadingspinner").getView();
        View buttons = player.getComponent("playpausebutton").getView();
        View play = buttons.findViewById(R.id.galveraControlPlayButton);
        View pause = buttons.findViewById(R.id.galveraControlPauseButton);
        // Before the player prepares, the spinner is shown and the play/pause buttons are hidden;
        // idling swaps them.
        assertEquals(View.VISIBLE, spinner.getVisibility());
        assertEquals(View.GONE, buttons.getVisibility());
        idle();
        assertEquals(View.GONE, spinner.getVisibility());
        assertEquals(View.VISIBLE, pause.getVisibility());
        pause.performClick();
        assertEquals(PlayerState.PAUSED, player.getState());
        assertEquals(View.GONE, pause.getVisibility());
        play.performClick();
        assertEquals(PlayerState.STARTED, player.getState());
        assertEquals(View.VISIBLE, pause.getVisibility());
        // Events reach the backend asynchronously, so the test polls for both.
        await(() -> events().containsAll(List.of("pauseButtonPressed 7", "playButtonPressed 7")));

        View header = player.getComponent("header").getView();
        // With no interaction the header hides within 4 s of looper time; a click on the player
        // shows it again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.GONE, header.getVisibility());
        player.performClick();
        assertEquals(View.VISIBLE, header.getVisibility());

        // A media player error shows the error indicator and hides the play/pause buttons.
        shadowOf(player.mediaPlayer).invokeErrorListener(1, 0);
        assertEquals(View.VISIBLE, player.getComponent("errorindicator").getView().getVisibility());
        assertEquals(View.GONE, buttons.getVisibility());
    }

    @Test
    public void likesShowAtOnceAndAreUndoneWhenTheBackendRefuses() throws Exception {
        viewer();
        TextView like = host.findViewById(R.id.bottomBarLikeButton);
        assertEquals("3 likes", like.getText().toString());
        // The backend knows no token yet, so it refuses the like: the count rises to 4 at once and
        // drops back to 3 when the refusal arrives.
        signIn("token");
        like.performClick();
        assertEquals("4 likes", like.getText().toString());
        assertTrue(like.isSelected());
        await(() -> !like.isSelected());
        assertEquals("3 likes", like.getText().toString());

        // With the token accepted the like is stored; clearing tokens then makes the unlike fail,
        // so it is shown at once and undone back to 4 likes, and the backend still holds the like.
        backend.tokens.add("token");
        like.performClick();
        await(() -> backend.likes.contains("7"));
        backend.tokens.clear();
        like.performClick();
        assertEquals("3 likes", like.getText().toString());
        await(() -> like.isSelected());
        assertEquals("4 likes", like.getText().toString());
        assertTrue(backend.likes.contains("7"));
    }

    @Test
    public void commentAndShareOpenTheVideosPagesAndQualityToggles() throws Exception {
        QualityPlayerView player = viewer();
        host.findViewById(R.id.bottomBarCommentButton).performClick();
        assertEquals(backend.url() + "/videos/7", started().getStringExtra("url"));
        // Sharing while signed out starts OAuthActivity; once signed in it opens the video's share
        // page.
        host.findViewById(R.id.bottomBarShareButton).performClick();
        assertEquals(OAuthActivity.class.getName(), started().getComponent().getClassName());
        signIn("token");
        host.findViewById(R.id.bottomBarShareButton).performClick();
        assertEquals(backend.url() + "/videos/7/share", started().getStringExtra("url"));

        assertEquals("SD", text(R.id.bottomBarQualityButton));
        // The quality button switches SD to HD, loads the HD stream and keeps playing; a second
        // click returns to firstQuality.
        host.findViewById(R.id.bottomBarQualityButton).performClick();
        idle();
        assertEquals("HD", text(R.id.bottomBarQualityButton));
        assertEquals(DataSource.toDataSource(stream(7, "hd")), shadowOf(player.mediaPlayer).getDataSource());
        assertEquals(PlayerState.STARTED, player.getState());
        host.findViewById(R.id.bottomBarQualityButton).performClick();
        assertEquals(QualityPlayerView.firstQuality, player.getQuality());
    }

    // ---- the editor ----

    /** The editor on a session of a 12 s and a 2 s screen clip, 2 s of camera and 3 s of microphone commentary. */
    private EditorActivity editor() throws Exception {
        Session session = RecorderHolder.createSession();
        // Both screen clips go to the session's screen files, which the editor merges before its
        // player is prepared.
        Clips.copy("screen-12s.mp4", session.getFilePath(MediaType.SCREEN));
        Clips.copy("screen-2s.mp4", session.getFilePath(MediaType.SCREEN));
        Clips.copy("screen-2s.mp4", session.getFilePath(MediaType.CAMERA));
        Clips.copy("microphone-3s.m4a", session.getFilePath(MediaType.MICROPHONE));
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class).setup().get();
        await(() -> editor.player.getState() == PlayerState.PREPARED); // the clips merged
        // the range 0.6 s to 6 s
        View slider = editor.findViewById(R.id.editorRangeSlider);
        // The start handle is dragged from 0 to 0.05 of the width and the end handle from 1 to
        // 0.5; with the shadow's 12 s duration that is 600 ms to 6000 ms.
        touch(slider, MotionEvent.ACTION_DOWN, 0f);
        touch(slider, MotionEvent.ACTION_MOVE, 0.05f);
        touch(slider, MotionEvent.ACTION_UP, 0.05f);
        touch(slider, MotionEvent.ACTION_DOWN, 1f);
        touch(slider, MotionEvent.ACTION_MOVE, 0.5f);
        touch(slider, MotionEvent.ACTION_UP, 0.5f);
        return editor;
    }

    @Test
    public void editorTrimsTheRangeSkippingShortCommentaryAndUndoes() throws Exception {
        EditorActivity editor = editor();
        Session session = editor.player.session;
        View trim = editor.findViewById(R.id.editorTrimButton);
        View undo = editor.findViewById(R.id.editorUndoTrimButton);
        // The merged file's data source, expected back after undo.
        Object whole = shadowOf(editor.player.mediaPlayer).getDataSource();
        trim.performClick();
        await(() -> editor.player.trimmed && editor.player.getState() == PlayerState.PREPARED);
        assertTrue(session.getFiles(MediaType.CAMERA_TRIMMED).isEmpty());
        // the 3 s of microphone from the AAC frame at or before 0.6 s; the 2 s of camera would keep less than 2 s
        assertEquals(2.5, Clips.seconds(session.getFiles(MediaType.MICROPHONE_TRIMMED).get(0)), 0.2);
        String trimmed = session.getFiles(MediaType.SCREEN_TRIMMED).get(0);
        // 6 s - 0.6 s = 5.4 s of screen, which becomes the player's new source.
        assertEquals(5.4, Clips.seconds(trimmed), 0.15);
        assertEquals(DataSource.toDataSource(trimmed), shadowOf(editor.player.mediaPlayer).getDataSource());
        assertEquals(View.GONE, trim.getVisibility());
        assertEquals(View.VISIBLE, undo.getVisibility());

        // Undo deletes the trimmed files, clears trimmed, swaps the buttons back and reloads the
        // whole recording.
        undo.performClick();
        idle();
        assertTrue(session.getFiles(MediaType.SCREEN_TRIMMED).isEmpty() && session.getFiles(MediaType.MICROPHONE_TRIMMED).isEmpty());
        assertFalse(new File(trimmed).exists() || editor.player.trimmed);
        assertEquals(View.VISIBLE, trim.getVisibility());
        assertEquals(View.GONE, undo.getVisibility());
        assertEquals(whole, shadowOf(editor.player.mediaPlayer).getDataSource());
    }

    @Test
    public void editorTrimsTheScreenAloneWhenTheCommentaryIsMissing() throws Exception {
        EditorActivity editor = editor();
        Session session = editor.player.session;
        // With the microphone file gone, trimming still produces the screen file alone.
        new File(session.getFiles(MediaType.MICROPHONE).get(0)).delete();
        editor.findViewById(R.id.editorTrimButton).performClick();
        await(() -> editor.player.trimmed && editor.player.getState() == PlayerState.PREPARED);
        assertTrue(session.getFiles(MediaType.MICROPHONE_TRIMMED).isEmpty());
        assertEquals(1, session.getFiles(MediaType.SCREEN_TRIMMED).size());
    }

    @Test
    public void editorHandlesSeekEachTimeAndTheWholeRangeCannotBeTrimmed() throws Exception {
        EditorActivity editor = editor();
        View slider = editor.findViewById(R.id.editorRangeSlider);
        View trim = editor.findViewById(R.id.editorTrimButton);
        assertTrue(trim.isEnabled());
        // seeks are 220 ms apart by the wall clock, and each lands before the next
        idle();
        Thread.sleep(250);
        touch(slider, MotionEvent.ACTION_DOWN, 0.5f);
        idle();
        Thread.sleep(250);
        touch(slider, MotionEvent.ACTION_MOVE, 1f);
        idle();
        // Moving to the right edge seeks to the end, so the position equals the duration.
        assertEquals(editor.player.getDuration(), editor.player.getCurrentPosition());
        touch(slider, MotionEvent.ACTION_UP, 1f);
        // Dragging the start handle back to 0 makes the range the whole recording, which disables
        // trimming.
        touch(slider, MotionEvent.ACTION_DOWN, 0.05f);
        touch(slider, MotionEvent.ACTION_MOVE, 0f);
        touch(slider, MotionEvent.ACTION_UP, 0f);
        assertFalse(trim.isEnabled());
    }

    @Test
    public void editorStopsAtTheRangeEndReplaysFromItsStartAndShares() throws Exception {
        EditorActivity editor = editor();
        View slider = editor.findViewById(R.id.editorRangeSlider);
        touch(slider, MotionEvent.ACTION_DOWN, 0.2f); // a tap between the handles
        touch(slider, MotionEvent.ACTION_UP, 0.2f);
        editor.findViewById(R.id.galveraControlPlayButton).performClick();
        // 6500 ms of looper time from the range start passes the range end at 6000 ms, where
        // playback stops as completed; replay seeks to the range start, 600 ms, and plays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6500));
        assertEquals(PlayerState.COMPLETED, editor.player.getState());
        View replay = editor.findViewById(R.id.galveraControlReplayButton);
        assertEquals(View.VISIBLE, replay.getVisibility());
        replay.performClick();
        idle();
        assertEquals(600, editor.player.getCurrentPosition());
        assertTrue(editor.player.isPlaying());

        editor.findViewById(R.id.editorShareButton).performClick();
        // Sharing starts a chooser whose EXTRA_INTENT carries the first screen file as
        // EXTRA_STREAM.
        Intent send = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(new File(editor.player.session.getFiles(MediaType.SCREEN).get(0))), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    // ---- helpers ----

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int dp(int dp) {
        // Converts dp to pixels at the configured density, rounded to the nearest pixel.
        return Math.round(dp * host.getResources().getDisplayMetrics().density);
    }

    private String text(int id) {
        return ((TextView) host.findViewById(id)).getText().toString();
    }

    private Intent started() {
        return shadowOf(host).getNextStartedActivity();
    }

    /** The events the backend received, as "name video_id". */
    private List<String> events() {
        // optString yields an empty string for a missing field, so an event without a video id
        // reads "name ".
        return backend.events.stream().map(event -> event.optString("name") + " " + event.optString("video_id"))
                .collect(Collectors.toList());
    }

    private static void touch(View view, int action, float fraction) {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event at the given fraction of the view's width, 1 px from the top,
        // with down and event time both now.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, fraction * view.getWidth(), 1, 0));
    }

    /** Signs the user in with the token, or out with null. */
    private static void signIn(String token) throws Exception {
        // The Credentials constructor taking a token is reached by reflection, and the static
        // field is set to a new instance or to null.
        Constructor<AuthManager.Credentials> credentials = AuthManager.Credentials.class.getDeclaredConstructor(String.class);
        credentials.setAccessible(true);
        Field signedIn = AuthManager.class.getDeclaredField("credentials");
        signedIn.setAccessible(true);
        signedIn.set(null, token == null ? null : credentials.newInstance(token));
    }
}
