/*
 * Shows play, pause or replay over the video depending on the player state, and turns a tap into a
 * play, pause or seek-and-replay call. onStateChanged keeps one button visible for each listed
 * state. onClick ignores which button was tapped and acts on the player's current state instead.
 * On attach it places itself below the "editorbuttons" overlay when that overlay is present. On
 * replay it reads the "trimmer" overlay's range slider to choose the start point.
 */
package com.galvera.Galvera.view.videoplayer.overlays;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.galvera.Galvera.R;
import com.galvera.Galvera.view.PlayerComponent;
import com.galvera.Galvera.view.videoplayer.BaseVideoPlayerView;
import com.galvera.Galvera.view.videoplayer.GalveraGenericVideoPlayerView;
import com.galvera.Galvera.view.videoplayer.GalveraGenericVideoPlayerView.PlayerState;
import com.galvera.Galvera.view.videoplayer.GalveraRangeSlider;
import com.galvera.Galvera.view.videoplayer.TrimmableVideoPlayerView;
import com.galvera.Galvera.view.videoplayer.VideoPlayerListener;

public final class PlaybackControlsView extends BaseVideoPlayerView implements View.OnClickListener, VideoPlayerListener {
   private View container;
   private View pauseButton;
   private View playButton;
   private View replayButton;

   public PlaybackControlsView(Context context) {
      super(context);
      this.addState(PlayerState.ERROR);
      this.addState(PlayerState.IDLE);
      this.addState(PlayerState.INIT);
      this.container = this.inflate(R.layout.galvera_editor_playback_control);
      this.playButton = this.container.findViewById(R.id.galveraControlPlayButton);
      this.pauseButton = this.container.findViewById(R.id.galveraControlPauseButton);
      this.replayButton = this.container.findViewById(R.id.galveraControlReplayButton);
      this.playButton.setOnClickListener(this);
      this.pauseButton.setOnClickListener(this);
      this.replayButton.setOnClickListener(this);
      // All three start hidden until the first state change picks one.
      this.playButton.setVisibility(View.GONE);
      this.pauseButton.setVisibility(View.GONE);
      this.replayButton.setVisibility(View.GONE);
      // Fills the parent and centers the content. attach replaces these params.
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
      params.addRule(RelativeLayout.CENTER_IN_PARENT);
      this.container.setLayoutParams(params);
   }

   @Override
   public final void attach(GalveraGenericVideoPlayerView player) {
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
      // This relies on the editor buttons being registered before this overlay is attached; if
      // they are not, no BELOW rule is added and the controls fill the parent from the top.
      PlayerComponent editorButtons = player.getComponent("editorbuttons");
      if(editorButtons != null && editorButtons.getView() != null) {
         params.addRule(RelativeLayout.BELOW, editorButtons.getView().getId());
      }

      this.container.setLayoutParams(params);
      super.attach(player);
   }

   @Override
   public final View getView() {
      return this.container;
   }

   @Override
   public final String getName() {
      return "editor-playback-buttons";
   }

   @Override
   public final void onClick(View view) {
      switch(this.player.getState()) {
      case COMPLETED:
         // Without a trimmer overlay the COMPLETED case does nothing, so replay depends on that
         // component.
         TrimmerControl trimmer = (TrimmerControl)this.player.getComponent("trimmer");
         if(trimmer != null) {
            GalveraRangeSlider rangeSlider = trimmer.rangeSlider;
            if(rangeSlider != null) {
               // replay from the trim start unless the video has already been trimmed
               if(!((TrimmableVideoPlayerView)this.player).trimmed) {
                  // The slider minimum is a fraction of the duration; for example, 0.25 of a 40000
                  // ms video gives (int)(0.25 * 40000) = 10000 ms.
                  this.player.seekTo((int)(rangeSlider.getMinValue() * this.player.getDuration()));
               } else {
                  this.player.seekTo(0);
               }
            } else {
               this.player.seekTo(0);
            }

            // Playback is started only if the player is not already running after the seek.
            if(!this.player.isPlaying()) {
               this.player.play();
            }
         }
         break;
      case PREPARED:
      case STOPPED:
      case PAUSED:
         this.player.play();
         break;
      // States not listed, such as ERROR, ignore taps.
      case STARTED:
         this.player.pause();
      }

   }

   @Override
   public final void onStateChanged(GalveraGenericVideoPlayerView player, PlayerState state) {
      // Exactly one button ends up visible for each listed state, and states not listed keep
      // whatever buttons were already showing.
      switch(state) {
      case COMPLETED:
         this.playButton.setVisibility(View.GONE);
         this.pauseButton.setVisibility(View.GONE);
         this.replayButton.setVisibility(View.VISIBLE);
         break;
      case PAUSED:
      case PREPARED:
      case STOPPED:
         this.playButton.setVisibility(View.VISIBLE);
         this.pauseButton.setVisibility(View.GONE);
         this.replayButton.setVisibility(View.GONE);
         break;
      case STARTED:
      case INIT:
      case IDLE:
         this.playButton.setVisibility(View.GONE);
         this.pauseButton.setVisibility(View.VISIBLE);
         this.replayButton.setVisibility(View.GONE);
         break;
      default:
      }

      // The base class receives the state only after the buttons have been updated.
      super.onStateChanged(player, state);
   }
}
