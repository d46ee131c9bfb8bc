/*
 * Wraps an inflated editor-button bar in a RelativeLayout that the player shows as an overlay
 * under the name "editorbuttons". Tapping its share button opens the sharing modal. The
 * constructor builds the wrapper once, and refresh rebuilds only the content inside that same
 * wrapper. The wrapper's generated id lets sibling overlays, such as the playback controls, lay
 * themselves out below it.
 */
package com.galvera.Galvera.view.videoplayer.overlays;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.galvera.Galvera.Galvera;
import com.galvera.Galvera.R;
import com.galvera.Galvera.view.ViewIdProvider;
import com.galvera.Galvera.view.videoplayer.BaseVideoPlayerView;
import com.galvera.Galvera.view.videoplayer.GalveraGenericVideoPlayerView;
import com.galvera.Galvera.view.videoplayer.GalveraGenericVideoPlayerView.PlayerState;
import com.galvera.Galvera.view.videoplayer.VideoPlayerListener;

public final class EditorButtonsView extends BaseVideoPlayerView implements View.OnClickListener, VideoPlayerListener {
   private RelativeLayout container;
   private View shareButton;

   public EditorButtonsView(Context context) {
      super(context);
      this.addState(PlayerState.RECORDING);
      this.addState(PlayerState.ERROR);
      this.addState(PlayerState.IDLE);
      // getView returns this wrapper rather than the inflated layout, so the returned object stays
      // the same across refreshes.
      this.container = new RelativeLayout(context);
      this.container.setId(ViewIdProvider.generateId());
      this.buildLayout();
   }

   private void buildLayout() {
      // Clears the previous inflation so that repeated refresh calls do not stack duplicate button
      // bars.
      this.container.removeAllViews();
      View buttons = this.inflate(R.layout.galvera_editor_buttons);
      this.container.addView(buttons);
      this.shareButton = this.container.findViewById(R.id.editorShareButton);
      // One listener instance serves all clicks, and onClick tells the share button apart by
      // identity.
      this.shareButton.setOnClickListener(this);
      this.container.setId(ViewIdProvider.generateId());
   }

   @Override
   public final void addListener(VideoPlayerListener listener) {
      // Locks on the list itself, so an add here and a remove in removeListener never interleave.
      synchronized(this.listeners) {
         this.listeners.add(listener);
      }
   }

   @Override
   public final void attach(GalveraGenericVideoPlayerView player) {
      this.setState(PlayerState.STARTED);
      // Full width, with the height of the button bar only.
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
      this.container.setLayoutParams(params);
      super.attach(player);
   }

   @Override
   public final View getView() {
      return this.container;
   }

   @Override
   public final String getName() {
      return "editorbuttons";
   }

   @Override
   public final void onClick(View view) {
      if(view == this.shareButton) {
         Galvera.showGalveraSharingModal();
      }

   }

   @Override
   public final void refresh() {
      this.buildLayout();
   }

   @Override
   public final void removeListener(VideoPlayerListener listener) {
      synchronized(this.listeners) {
         this.listeners.remove(listener);
      }
   }
}
