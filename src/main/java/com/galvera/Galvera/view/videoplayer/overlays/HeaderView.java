/*
 * Overlay showing the video title, "by" plus the uploader's name, the uploader avatar as a button
 * and an install-or-launch button for the video's game. setVideo fills these views and stores the
 * video. InstallClickListener and UserProfileClickListener call the static handlers here, which
 * read that stored video, so clicks before setVideo do nothing. The handlers open the app store,
 * launch the game or open the uploader's profile, each with a tracking event.
 */
package com.galvera.Galvera.view.videoplayer.overlays;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvera.Galvera.R;
import com.galvera.Galvera.communication.EventTracker;
import com.galvera.Galvera.diagnostics.DeviceInfo;
import com.galvera.Galvera.models.GameInfo;
import com.galvera.Galvera.models.Video;
import com.galvera.Galvera.view.ActivityLauncher;
import com.galvera.Galvera.view.AppStoreOpener;
import com.galvera.Galvera.view.GalveraImageButton;
import com.galvera.Galvera.view.PlayerComponent;
import com.galvera.Galvera.view.UrlOpener;
import com.galvera.Galvera.view.videoplayer.BaseVideoPlayerView;
import com.galvera.Galvera.view.videoplayer.GalveraGenericVideoPlayerView;
import com.galvera.Galvera.view.videoplayer.GalveraVideoPlayerView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Header that shows the video title, uploader information
 * and an install button for the video's game.
 *
 */
public final class HeaderView extends BaseVideoPlayerView implements GalveraVideoPlayerView.Overlay {
	Video video;
	View rootView;
	private TextView descriptionText;
	private TextView uploaderText;
	private GalveraImageButton avatarButton;
	private Button installButton;

	/**
	 * Creates the overlay.
	 */
	public HeaderView(Context context) {
		super(context);

		addHiddenState(GalveraGenericVideoPlayerView.PlayerState.ERROR);
		addHiddenState(GalveraGenericVideoPlayerView.PlayerState.IDLE);
		addHiddenState(GalveraGenericVideoPlayerView.PlayerState.COMPLETED);
		rootView = inflate(R.layout.galvera_video_header);

		avatarButton = rootView.findViewById(R.id.userAvatarButton);
		descriptionText = rootView.findViewById(R.id.videoDescription);
		uploaderText = rootView.findViewById(R.id.videoUploaderUsername);
		installButton = rootView.findViewById(R.id.installButton);

		installButton.setOnClickListener(new InstallClickListener(this));
		avatarButton.setOnClickListener(new UserProfileClickListener(this));
	}

	/**
	 * Opens the app store for the video's game, or launches the game if it is installed.
	 */
	static void handleInstallClick(HeaderView header) {
		Video video = header.video;
		if (video != null) {
			GameInfo info = video.game;
			// video.game must be non-null here; setVideo shows the button only when the game has a
			// non-empty package name.
			if (!DeviceInfo.isPackageInstalled(info.packageName)) {
				header.player.pause();
				// Playback is paused before the store opens from the view's message queue; the
				// early return keeps the playgameButton event from also being sent.
				header.rootView.post(new AppStoreOpener(info));
				// Any player type is tracked; only the full player's events name the video.
				EventTracker.trackEvent(header.player, "appstoreButton", null);
				return;
			}
			ActivityLauncher.launch(info.packageName);
			EventTracker.trackEvent(header.player, "playgameButton", null);
		}
	}

	/**
	 * Tracks the event and opens the uploader's profile.
	 */
	static void openUploaderProfile(HeaderView header) {
		if (header.video != null) {
			if (header.player instanceof GalveraVideoPlayerView) {
				// Extras carry the uploader id, e.g. {"user_id": 7}. JSONObject.put throws only
				// for a null key or a non-finite number, so the exception is ignored.
				JSONObject extras = new JSONObject();
				try {
					extras.put("user_id", header.video.userId);
				} catch (JSONException ignored) {
				}
				EventTracker.trackEvent((GalveraVideoPlayerView) header.player, "playerUserProfile", extras);
			}
			// The path is built from the id, e.g. userId 7 opens "/users/7". The profile opens for
			// every player type, even when no event was tracked.
			UrlOpener.open("/users/" + header.video.userId, UrlOpener.UrlOpenMode.OLD_OR_NEW_ACTIVITY, new ProfileOpenCallback(header));
		}
	}

	@Override
	public final void setVideo(Video video) {	
		this.video = video;

		// video.uploader must be non-null, because its avatar URL and username are read directly.
		avatarButton.setNormalStateUrl(video.uploader.avatarUrl);
		descriptionText.setText(video.title);
		uploaderText.setText(getString(R.string.galvera_by_text) + " " + video.uploader.username);
		// The button also needs the game package not to contain this app's package name. For host
		// package "a.b", games "a.b" and "a.b.x" both hide it.
		if (installButton != null && video.game != null && video.game.packageName != null && video.game.packageName.length() > 0 && context != null && !video.game.packageName.contains(context.getPackageName())) {

			installButton.setVisibility(View.VISIBLE);
			installButton.setText(DeviceInfo.isPackageInstalled(video.game.packageName) ? R.string.galvera_launch_game_text : R.string.galvera_install_game_text);
		} else {
			if (installButton != null) {
				installButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Positions the view below the player bottom bar.
	 * @param player The player that contains this component.    
	 */
	@Override
	public final void applyLayout(GalveraGenericVideoPlayerView player)
	{
		PlayerComponent bottombar = player.getComponent("bottombar");

		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		// Full width and content height. The view sits below the bottom bar when that component
		// exists; otherwise no vertical rule is added.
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
		return "header";
	}
}
