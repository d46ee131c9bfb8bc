/*
 * Wraps the Galvera recording SDK in static methods for game code and relays the SDK's listener
 * callbacks to native code. Two static flags gate the calls: readyForRecording is set only by
 * onGalveraReadyForRecording, and recording is set by startRecording and cleared only by
 * onGalveraRecordingStopped. Start and stop report 0 to native code at once when refused, and 1
 * from the SDK callback on success. setup hands the singleton to initGalvera, and until the SDK
 * reports ready, every start or stop is refused.
 */
package jp.co.evrinia.libtlcore_old.video;

import android.util.Log;

import com.galvera.Galvera.Galvera;
import com.galvera.Galvera.IGalveraListener;
import com.galvera.Galvera.settings.Preferences;

import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * Singleton listener that relays Galvera SDK events to native code; all recording state is
 * static and set only by this class.
 */
public class GalveraManager implements IGalveraListener {

    /**
     * The static block creates the instance when the class loads, so getInstance never returns
     * null.
     */
    static private GalveraManager instance;
    static private boolean readyForRecording;
    static private boolean recording;

    static {
        instance = new GalveraManager();
        recording = false;
        readyForRecording = false;
    }

    private GalveraManager() {
    }

    /**
     * Checks run in this order: SDK support, SDK recording support, the ready flag, then the
     * recording flag. The last check refuses a second start while one is still pending, because
     * recording turns true before the SDK confirms.
     */
    static public boolean canRecording() {

        if (!isSupported()){
            return false;
        }
        if (!Galvera.isRecordingSupported()) {
            return false;
        }
        if (!isReadyForRecording()) {
            return false;
        }
        if (isRecording()) {
            return false;
        }
        return true;
    }

    static public GalveraManager getInstance() {
        return instance;
    }

    static public boolean isPaused() {
        return Galvera.isPaused();
    }

    static public boolean isReadyForRecording() {
        return readyForRecording;
    }

    static public boolean isRecording() {
        return recording;
    }

    static public boolean isSupported() {
        return Galvera.isSupported();
    }

    /**
     * Gated on the local recording flag, which is already true between startRecording and the
     * SDK's start callback.
     */
    static public void pauseRecording() {
        if (!isRecording()) {
            return;
        }

        Galvera.pauseRecording();
    }

    /**
     * Gated on the SDK's own paused state rather than on the local flags.
     */
    static public void resumeRecording() {
        if (!isPaused()) {
            return;
        }

        Galvera.resumeRecording();
    }

    static public void setMaxRecordingMinutes(int minutes) {
        Galvera.setMaxRecordingMinutesLength(minutes);
    }

    static public void setMetadata(String key) {
    }

    static public void setThumbnailSize(int width, int height) {
        Log.i("TLCORE_GALVERA", String.format("setThumbnailSize. width = %d, height = %d", width, height));
        Galvera.setThumbnailTargetTextureWidth(width);
        Galvera.setThumbnailTargetTextureHeight(height);
    }

    /**
     * Stores the three values under fixed Preferences keys before calling initGalvera, which
     * receives the singleton and the current Cocos2d-x activity.
     */
    static public void setup(String clientId, String clientSecret, String redirectUrl) {
        Preferences.set("kGalveraClientIdKey", clientId);
        Preferences.set("kGalveraClientSecretKey", clientSecret);
        Preferences.set("kGalveraRedirectURIKey", redirectUrl);
        Galvera.initGalvera(instance, Cocos2dxHelper.getActivity());
    }

    static public void showRecordedVideo() {

        if (isRecording()) { return;}

        Galvera.playLastRecording();
    }

    /**
     * A refused start is still reported as nativeCallbackRecordingDidStart(0), so native code
     * always gets a result; success (1) comes later from onGalveraRecordingStarted.
     */
    static public void startRecording() {
        if (!canRecording()) {
            nativeCallbackRecordingDidStart(0);
            return;
        }

        // Set before the SDK call, so canRecording refuses repeated starts until
        // onGalveraRecordingStopped clears it.
        recording = true;
        Galvera.startRecording();
    }

    /**
     * Only the failure result is sent here; the flag is cleared and success reported in
     * onGalveraRecordingStopped.
     */
    static public void stopRecording() {
        // A stop before readiness, or with no started recording, reports 0 and leaves both flags
        // unchanged.
        if (!isReadyForRecording() || !isRecording()) {
            nativeCallbackRecordingDidStop(0);
            return;
        }

        // サムネ更新を止める
        nativeCallbackStopThumbnailUpdate();

        // 録画終了
        Galvera.stopRecording();
    }

    /**
     * Runs only while recording and not paused. The texture id is set before takeThumbnail, and
     * the result comes back through onGalveraThumbnailReadyAtTextureId.
     */
    static public void takeThumbnail(int textureId) {
        if (!isRecording()) { return;}
        if (isPaused()) { return; }

        Galvera.setThumbnailTargetTextureId(textureId);
        Galvera.takeThumbnail();
    }

    // Native Callback
    static native void nativeCallbackReadyThumbnailPortraitMode(int portraitMode);
    /**
     * These are bound to native implementations, which must be loaded before any call, or the JVM
     * throws UnsatisfiedLinkError.
     */
    static native void nativeCallbackReadyThumbnailTextureId(int textureId);
    static native void nativeCallbackRecordingDidStart(int success);
    static native void nativeCallbackRecordingDidStop(int success);
    static native void nativeCallbackStartThumbnailUpdate();
    static native void nativeCallbackStopThumbnailUpdate();


    ///////////////////////////////////////////////////
    // IGalveraListener
    ///////////////////////////////////////////////////


    @Override
    public void onGalveraHidden() {
        Log.i("TLCORE_GALVERA", "onGalveraHidden");
    }

    @Override
    public void onGalveraReadyForRecording(int enabled) {
        Log.i("TLCORE_GALVERA", String.format("onGalveraReadyForRecording. enabled = %d", enabled));
        // Any nonzero value counts as ready: 2 gives true, 0 gives false. A later 0 makes start
        // and stop refuse again.
        readyForRecording = (enabled != 0);
    }

    @Override
    public void onGalveraRecordingStarted() {
        Log.i("TLCORE_GALVERA", "onGalveraRecordingStarted");
        nativeCallbackStartThumbnailUpdate();
        nativeCallbackRecordingDidStart(1);
    }

    @Override
    public void onGalveraRecordingStopped() {
        Log.i("TLCORE_GALVERA", "onGalveraRecordingStopped");
        // Clearing the flag here rather than in stopRecording keeps new starts refused until the
        // SDK confirms the stop.
        recording = false;
        nativeCallbackRecordingDidStop(1);
    }

    @Override
    public void onGalveraShown() {
        Log.i("TLCORE_GALVERA", "onGalveraShown");
    }

    @Override
    public void onGalveraThumbnailReadyAtTextureId(int textureId, int portraitMode) {
        Log.i("TLCORE_GALVERA", String.format("onGalveraThumbnailReadyAtTextureId textureId : %d, portraitMode %d", textureId, portraitMode));
        // The texture id goes to native code before the portrait mode, each through its own call.
        nativeCallbackReadyThumbnailTextureId(textureId);
        nativeCallbackReadyThumbnailPortraitMode(portraitMode);
    }

    @Override
    public void onFileReady(String path) {
        Log.i("TLCORE_GALVERA", "onFileReady");
    }

}
