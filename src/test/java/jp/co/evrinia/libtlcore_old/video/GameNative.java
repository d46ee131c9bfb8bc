/*
 * A Robolectric shadow that replaces GalveraManager's native callbacks and records each one as a
 * line such as "didStart 1" or "textureId 7" in the static calls list. A test can then compare
 * that list to see which callbacks came and in what order.
 */
package jp.co.evrinia.libtlcore_old.video;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The game's native side of GalveraManager's callbacks, as a Robolectric shadow: keeps each call.
 * Use with @Config(instrumentedPackages = "jp.co.evrinia.libtlcore_old.video", shadows = GameNative.class).
 */
@Implements(GalveraManager.class)
public class GameNative {
    /**
     * Static and never cleared here, so it keeps calls across tests in the process; a test clears
     * it itself before the calls it checks.
     */
    public static final List<String> calls = new ArrayList<>();

    @Implementation
    protected static void nativeCallbackReadyThumbnailPortraitMode(int portraitMode) {
        calls.add("portraitMode " + portraitMode);
    }

    @Implementation
    protected static void nativeCallbackReadyThumbnailTextureId(int textureId) {
        calls.add("textureId " + textureId);
    }

    @Implementation
    protected static void nativeCallbackRecordingDidStart(int success) {
        calls.add("didStart " + success);
    }

    @Implementation
    protected static void nativeCallbackRecordingDidStop(int success) {
        calls.add("didStop " + success);
    }

    @Implementation
    protected static void nativeCallbackStartThumbnailUpdate() {
        calls.add("startThumbnailUpdate");
    }

    @Implementation
    protected static void nativeCallbackStopThumbnailUpdate() {
        calls.add("stopThumbnailUpdate");
    }
}
