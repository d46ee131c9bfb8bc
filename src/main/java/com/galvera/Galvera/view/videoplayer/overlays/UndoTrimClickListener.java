package com.galvera.Galvera.view.videoplayer.overlays;

import android.view.View;

import com.galvera.Galvera.communication.EventTracker;
import com.galvera.Galvera.session.MediaType;
import com.galvera.Galvera.session.RecorderHolder;
import com.galvera.Galvera.session.Session;
import com.galvera.Galvera.view.videoplayer.TrimmableVideoPlayerView;

final class UndoTrimClickListener implements View.OnClickListener {
   final TrimmerControl trimmer;

   UndoTrimClickListener(TrimmerControl trimmer) {
      this.trimmer = trimmer;
   }

   @Override
   public final void onClick(View view) {
      trimmer.trimButton.setVisibility(View.VISIBLE);
      // The trim button returns dimmed and disabled, matching TrimStateCallback.onTracksCleared.
      trimmer.trimButton.setAlpha(0.3F);
      trimmer.trimButton.setEnabled(false);
      trimmer.undoTrimButton.setVisibility(View.GONE);
      Session session = RecorderHolder.getCurrentSession();
      // With no active session, the trimmed files stay on disk, but the player still reloads from
      // its own session.
      if(session != null) {
         session.clearFiles(MediaType.SCREEN_TRIMMED);
         session.clearFiles(MediaType.CAMERA_TRIMMED);
         session.clearFiles(MediaType.MICROPHONE_TRIMMED);
      }

      // reload the original, untrimmed screen recording
      TrimmableVideoPlayerView player = (TrimmableVideoPlayerView)trimmer.player;
      // If there is no screen file, nothing is reloaded and the trimmed flag stays set. Once the
      // clips are merged, the first screen file is the whole recording.
      if(player.session.getFiles(MediaType.SCREEN).size() > 0) {
         // Reset before loading so a replay starts from the slider minimum again.
         player.trimmed = false;
         player.loadVideo(player.session.getFiles(MediaType.SCREEN).get(0), false, 0);
      }

      EventTracker.trackEvent(this.trimmer.player, "undoTrimButtonPressed", null);
   }
}
