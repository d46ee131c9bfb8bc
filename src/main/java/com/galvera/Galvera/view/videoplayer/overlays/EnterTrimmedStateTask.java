/*
 * Wraps a single call to the player's enterTrimmedState in a Runnable, so the call can be handed
 * to anything that runs Runnables later.
 */
package com.galvera.Galvera.view.videoplayer.overlays;

import com.galvera.Galvera.view.videoplayer.TrimmableVideoPlayerView;

final class EnterTrimmedStateTask implements Runnable {
   final TrimmableVideoPlayerView player;
   final TrimmerControl trimmer;

   EnterTrimmedStateTask(TrimmerControl trimmer, TrimmableVideoPlayerView player) {
      this.trimmer = trimmer;
      this.player = player;
   }

   @Override
   public final void run() {
      this.player.enterTrimmedState();
   }
}
