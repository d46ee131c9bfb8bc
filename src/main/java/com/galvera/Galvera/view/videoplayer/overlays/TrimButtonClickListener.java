/*
 * Handles a tap on the trim button by logging the press and asking the trimmer to start trimming.
 */
package com.galvera.Galvera.view.videoplayer.overlays;

import android.view.View;

import com.galvera.Galvera.communication.EventTracker;

final class TrimButtonClickListener implements View.OnClickListener {
   final TrimmerControl trimmer;

   TrimButtonClickListener(TrimmerControl trimmer) {
      this.trimmer = trimmer;
   }

   @Override
   public final void onClick(View view) {
      // The button is disabled so repeated taps cannot start a second trim; TrimStateCallback
      // re-enables it once the track list is empty.
      view.setEnabled(false);
      EventTracker.trackEvent(this.trimmer.player, "trimButtonPressed", null);
      this.trimmer.onTrimConfirmed();
   }
}
