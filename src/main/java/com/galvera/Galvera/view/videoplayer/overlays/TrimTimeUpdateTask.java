/*
 * Writes a position and duration given in milliseconds into the trimmer's elapsed and remaining
 * text views as mm:ss, skipping either view when it is null.
 */
package com.galvera.Galvera.view.videoplayer.overlays;

final class TrimTimeUpdateTask implements Runnable {
   final int duration;
   final int position;
   final TrimmerControl trimmer;

   TrimTimeUpdateTask(TrimmerControl trimmer, int position, int duration) {
      this.trimmer = trimmer;
      this.position = position;
      this.duration = duration;
   }

   @Override
   public final void run() {
      if(this.trimmer.elapsedTextView != null) {
         // Integer division truncates, so 75500 ms gives 75 s and is shown as "01:15".
         this.trimmer.elapsedTextView.setText(String.format("%02d:%02d", this.position / 1000 / 60, this.position / 1000 % 60));
      }

      if(this.trimmer.leftTextView != null) {
         // Example: a duration of 120000 and a position of 75500 give 44 s, shown as "-00:44".
         int remainingSeconds = (this.duration - this.position) / 1000;
         this.trimmer.leftTextView.setText(String.format("-%02d:%02d", remainingSeconds / 60, remainingSeconds % 60));
      }

   }
}
