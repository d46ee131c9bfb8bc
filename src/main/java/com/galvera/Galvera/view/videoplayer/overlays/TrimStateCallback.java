/*
 * Receives track events while a trim runs and either continues with the next track or, once the
 * list is empty, switches the trimmer controls and the player into the trimmed state. The same
 * list, start and end go back to processTrimQueue on each round, so the list is shared state and
 * this class only reads its size.
 */
package com.galvera.Galvera.view.videoplayer.overlays;

import android.util.Pair;
import android.view.View;

import com.galvera.Galvera.communication.EventTracker;
import com.galvera.Galvera.session.MediaType;
import com.galvera.Galvera.session.TrackListener;
import com.galvera.Galvera.view.videoplayer.TrimmableVideoPlayerView;

import java.util.ArrayList;

final class TrimStateCallback implements TrackListener {
   final double end;
   final double start;
   final TrimmerControl trimmer;
   final ArrayList<Pair<MediaType, MediaType>> tracks;

   TrimStateCallback(TrimmerControl trimmer, ArrayList<Pair<MediaType, MediaType>> tracks, double start, double end) {
      this.trimmer = trimmer;
      this.tracks = tracks;
      this.start = start;
      this.end = end;
   }

   @Override
   public final void onTrackEvent(MediaType type, String path) {
      // once no tracks remain to be trimmed, switch the UI into the trimmed state
      if(this.tracks.size() <= 0) {
         // The trimmed clip is now the whole video, so the slider goes back to its full 0 to 1
         // range and its min/max buttons are hidden.
         this.trimmer.rangeSlider.setMinValue(0.0F);
         this.trimmer.rangeSlider.setMaxValue(1.0F);
         this.trimmer.rangeSlider.setShowMinMaxButtons(false);
         // This re-enables the button that TrimButtonClickListener disabled, while hiding it so
         // that undo shows in its place.
         this.trimmer.trimButton.setEnabled(true);
         this.trimmer.trimButton.setVisibility(View.GONE);
         this.trimmer.undoTrimButton.setVisibility(View.VISIBLE);
         ((TrimmableVideoPlayerView)this.trimmer.player).applyTrimmedState();
         EventTracker.trackEvent(this.trimmer.player, "enterTrimmedState", null);
      } else {
         this.trimmer.processTrimQueue(this.tracks, this.start, this.end);
      }

   }

   @Override
   public final void onTracksCleared() {
      // When no tracks are left, the trim button is shown dimmed and disabled.
      if(this.tracks.size() <= 0) {
         this.trimmer.trimButton.setVisibility(View.VISIBLE);
         this.trimmer.trimButton.setAlpha(0.3F);
         this.trimmer.trimButton.setEnabled(false);
      }

   }
}
