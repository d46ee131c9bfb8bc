/*
 * Callbacks from the SDK into the game, all made through the listener given to initGalvera.
 */
package com.galvera.Galvera;

/**
 * The game's side of the SDK: told when recording is possible, when a recording started and
 * stopped, when its file is ready, when a thumbnail is in the target texture, and when the editor
 * is shown and hidden.
 */
public interface IGalveraListener {
    /**
     * 1 when recording is possible, 0 otherwise.
     */
    void onGalveraReadyForRecording(int enabled);

    void onGalveraRecordingStarted();

    void onGalveraRecordingStopped();

    void onFileReady(String path);

    /**
     * portraitMode is 1 for portrait and 0 for any other orientation.
     */
    void onGalveraThumbnailReadyAtTextureId(int textureId, int portraitMode);

    void onGalveraShown();

    void onGalveraHidden();
}
