/*
 * Overlay whose state set holds only COMPLETED. It offers a replay button, an install-or-launch
 * button for the video's game and a container of suggested videos. setVideo resets the overlay and
 * sends a GraphRequest for up to eight suggestions. SuggestedVideosCallback passes each parsed
 * result back through addSuggestedVideo and updates the package-private counters. Images load
 * through ImageLoader, and clicks go through small listener classes that hold this overlay.
 */
package com.galvera.Galvera.view.videoplayer.overlays;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvera.Galvera.R;
import com.galvera.Galvera.communication.EventTracker;
import com.galvera.Galvera.communication.GraphRequest;
import com.galvera.Galvera.diagnostics.DeviceInfo;
import com.galvera.Galvera.images.ImageLoader;
import com.galvera.Galvera.models.GameInfo;
import com.galvera.Galvera.models.Video;
import com.galvera.Galvera.view.ActivityLauncher;
import com.galvera.Galvera.view.AppStoreOpener;
import com.galvera.Galvera.view.GalveraImageView;
import com.galvera.Galvera.view.PlayerComponent;
import com.galvera.Galvera.view.videoplayer.BaseOverlay;
import com.galvera.Galvera.view.videoplayer.GalveraGenericVideoPlayerView;
import com.galvera.Galvera.view.videoplayer.GalveraVideoPlayerView;

import java.util.HashMap;

/**
 * Endscreen overlay
 *
 */
public final class EndscreenView extends BaseOverlay implements GalveraVideoPlayerView.Overlay {
	View rootView;
	Video video;
	/**
	 * Set while a suggestions request is outstanding; SuggestedVideosCallback clears it once the
	 * response has been processed.
	 */
	boolean suggestionsRequested;
	/**
	 * Count of suggestions parsed and added for the current video; setVideo resets it to 0.
	 */
	int suggestionCount;
	LinearLayout videoContainer;
	private View replayButton;
	private View installButtonView;

	/**
	 * Creates new view.
	 * @param context Context.    
	 */
	public EndscreenView(Context context) {
		super(context);

		suggestionsRequested = false;
		suggestionCount = 0;
		// Drops the states BaseOverlay registered, so COMPLETED is the only one left.
		states.clear();
		addState(GalveraGenericVideoPlayerView.PlayerState.COMPLETED);
		rootView = inflate(R.layout.galvera_video_endscreen);

		videoContainer = rootView.findViewById(R.id.endscreenVideoContainer);

		installButtonView = rootView.findViewById(R.id.endscreenInstallButton);

		// The endscreen layout reuses the control button ids; only replay is shown, so play and
		// pause are hidden.
		replayButton = rootView.findViewById(R.id.galveraControlReplayButton);
		View playButton = rootView.findViewById(R.id.galveraControlPlayButton);
		View pauseButton = rootView.findViewById(R.id.galveraControlPauseButton);
		playButton.setVisibility(View.GONE);
		pauseButton.setVisibility(View.GONE);

		replayButton.setOnClickListener(new ReplayClickListener(this));
		installButtonView.setOnClickListener(new EndscreenInstallClickListener(this));
	}

	/**
	 * Switches the player to the given suggested video.
	 */
	void playSuggestedVideo(Video suggestion) {
		// Only an GalveraVideoPlayerView can switch videos; for other player types the click
		// does nothing.
		if (player instanceof GalveraVideoPlayerView) {
			((GalveraVideoPlayerView) player).setVideo(suggestion);
		}
	}

	/**
	 * Adds a thumbnail view for a suggested video to the container.
	 */
	void addSuggestedVideo(Video suggestion) {
		// Each suggestion inflates its own tile and is appended to the container, so the tiles
		// follow the order of the response array.
		RelativeLayout view = (RelativeLayout) inflate(R.layout.galvera_video_endscreen_video);
		GalveraImageView thumb = view.findViewById(R.id.endscreenThumb);
		Video.ThumbnailSize size = Video.ThumbnailSize.MEDIUM;
		HashMap<Video.ThumbnailSize, String> thumbnails = suggestion.thumbnailUrls;
		// The URL is thumbnailBaseUrl plus the MEDIUM entry, e.g. base "B" and entry "m.jpg" give
		// "Bm.jpg". With no map or no MEDIUM entry, null is passed as the URL.
		ImageLoader.load(thumbnails != null && thumbnails.containsKey(size) ? suggestion.thumbnailBaseUrl + suggestion.thumbnailUrls.get(size) : null, null,
				new SuggestedThumbnailCallback(this, thumb));

		view.setOnClickListener(new SuggestedVideoClickListener(this, suggestion));

		videoContainer.addView(view);
	}

	/**
	 * Opens the app store for the video's game, or launches the game if it is installed.
	 */
	void handleInstallClick() {
		Video video = this.video;
		// With no video yet, the click does nothing. Once a video is set, video.game must be
		// non-null; setVideo shows the button only in that case.
		if (video != null) {
			GameInfo info = video.game;
			if (!DeviceInfo.isPackageInstalled(info.packageName)) {
				player.pause();
				// Playback is paused, then the store opens from the view's message queue; the
				// return keeps the playgameButton event from being sent too.
				rootView.post(new AppStoreOpener(info));
				// Any player type is tracked; only the full player's events name the video.
				EventTracker.trackEvent(player, "appstoreButton", null);
				return;
			}
			ActivityLauncher.launch(info.packageName);
			EventTracker.trackEvent(player, "playgameButton", null);
		}
	}

	@Override
	public final void setVideo(Video video) {
		this.video = video;
		suggestionCount = 0;
		suggestionsRequested = false;

		videoContainer.removeAllViews();
		((View) videoContainer.getParent()).scrollTo(0, 0);

		// The flag was just reset above, so every setVideo call sends one request. For id 42 the
		// endpoint is /search?type=video&custom=suggested_videos&id=42&flatten=true&limit=8.
		if (suggestionsRequested == false) {
			suggestionsRequested = true;
			String endpoint = String.format("/search?type=video&custom=suggested_videos&id=%d&flatten=true&limit=8", this.video.id);
			GraphRequest.request(GraphRequest.HttpMethod.GET, endpoint, null, new SuggestedVideosCallback(this));
		}

		// The button shows only for a non-empty game package name. Its label reads launch when
		// that package is installed, otherwise install, and its image is the game profile's
		// avatar.
		if (installButtonView != null && video.game != null && video.game.packageName != null && video.game.packageName.length() > 0) {

			TextView installButtonText = installButtonView.findViewById(R.id.endscreenInstallButtonText);
			GalveraImageView installButtonImage = installButtonView.findViewById(R.id.endscreenInstallButtonImage);
			installButtonView.setVisibility(View.VISIBLE);
			installButtonText.setText(DeviceInfo.isPackageInstalled(video.game.packageName) ? R.string.galvera_launch_game_text : R.string.galvera_install_game_text);

			ImageLoader.load(video.game.profile.avatarUrl, null, new ThumbnailLoadCallback(this, installButtonImage));
		}
		else{
			if(installButtonView != null) installButtonView.setVisibility(View.GONE);
		}
	}

	@Override
	public final void applyLayout(GalveraGenericVideoPlayerView player) {
		// Fills the parent but, where those components exist, sits above the timeline and below
		// the bottom bar, keeping the endscreen between them.
		PlayerComponent timeline = player.getComponent("timeline");
		PlayerComponent bottombar = player.getComponent("bottombar");
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		if (timeline != null && timeline.getView() != null) {
			p.addRule(RelativeLayout.ABOVE, timeline.getView().getId());
		}
		if (bottombar != null && bottombar.getView() != null) {
			p.addRule(RelativeLayout.BELOW, bottombar.getView().getId());
		}
		rootView.setLayoutParams(p);
	}

	@Override
	public final View getView() {
		return rootView;
	}

	@Override
	public final String getName() {
		return "endscreen";
	}
}
