/*
 * Shows a processing overlay at its natural size, centered in the player, under the name
 * "processing". Unlike the other overlays, it empties the inherited state set and then sets only
 * IDLE.
 */
package com.galvera.Galvera.view.videoplayer.overlays;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.galvera.Galvera.R;
import com.galvera.Galvera.view.ViewIdProvider;
import com.galvera.Galvera.view.videoplayer.BaseVideoPlayerView;
import com.galvera.Galvera.view.videoplayer.GalveraGenericVideoPlayerView;
import com.galvera.Galvera.view.videoplayer.GalveraGenericVideoPlayerView.PlayerState;

public final class ProcessingView extends BaseVideoPlayerView {
   private RelativeLayout container;

   public ProcessingView(Context context) {
      super(context);
      // Empties whatever the inherited state set already holds before IDLE is set.
      this.states.clear();
      this.setState(PlayerState.IDLE);
      // The cast requires the layout's root to be a RelativeLayout; any other root type throws
      // ClassCastException.
      this.container = (RelativeLayout)this.inflate(R.layout.galvera_editor_processing);
      this.container.setId(ViewIdProvider.generateId());
   }

   @Override
   public final void attach(GalveraGenericVideoPlayerView player) {
      // Keeps its natural size (WRAP_CONTENT on both axes) and sits centered in the parent.
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
      params.addRule(RelativeLayout.CENTER_IN_PARENT);
      this.container.setLayoutParams(params);
      super.attach(player);
   }

   @Override
   public final View getView() {
      return this.container;
   }

   @Override
   public final String getName() {
      return "processing";
   }
}
