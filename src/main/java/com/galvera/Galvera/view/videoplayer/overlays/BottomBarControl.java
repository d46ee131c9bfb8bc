/*
 * Inflates its bar layout once and wires each button to a BottomBarClickListener carrying the
 * matching BottomBarAction. It keeps the like button in step with the current Video by registering
 * as that video's listener. The quality button's label comes from the player when a video is
 * attached, and applyLayout pins the bar to the top of a RelativeLayout parent.
 */
package com.galvera.Galvera.view.videoplayer.overlays;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.galvera.Galvera.R;
import com.galvera.Galvera.models.Video;
import com.galvera.Galvera.view.videoplayer.BaseVideoPlayerView;
import com.galvera.Galvera.view.videoplayer.GalveraGenericVideoPlayerView;
import com.galvera.Galvera.view.videoplayer.GalveraVideoPlayerView;
import com.galvera.Galvera.view.videoplayer.QualityPlayerView;

import java.util.Locale;

/**
 * The viewer's bar of video actions along the player's top edge: quality toggle, like (with the
 * video's like count), comment, Galvera page and share. Each button's BottomBarClickListener acts.
 */
public final class BottomBarControl extends BaseVideoPlayerView implements GalveraVideoPlayerView.Overlay, Video.Listener {

	/**
	 * One value per button; each click listener is built with the action of its own button.
	 */
	public enum BottomBarAction {
		QUALITY_TOGGLE_BUTTON_CLICKED,
		LIKE_BUTTON_CLICKED,
		COMMENT_BUTTON_CLICKED,
		GALVERA_BUTTON_CLICKED,
		SHARE_BUTTON_CLICKED
	}

	Video video;
	private View rootView;
	private Button qualityButton;
	private Button likeButton;

	public BottomBarControl(Context context) {
		super(context);

		rootView = inflate(R.layout.galvera_video_bottom_bar);
		qualityButton = rootView.findViewById(R.id.bottomBarQualityButton);
		likeButton = rootView.findViewById(R.id.bottomBarLikeButton);
		qualityButton.setOnClickListener(new BottomBarClickListener(this, BottomBarAction.QUALITY_TOGGLE_BUTTON_CLICKED));
		likeButton.setOnClickListener(new BottomBarClickListener(this, BottomBarAction.LIKE_BUTTON_CLICKED));
		rootView.findViewById(R.id.bottomBarCommentButton).setOnClickListener(new BottomBarClickListener(this, BottomBarAction.COMMENT_BUTTON_CLICKED));
		rootView.findViewById(R.id.bottomBarGalveraButton).setOnClickListener(new BottomBarClickListener(this, BottomBarAction.GALVERA_BUTTON_CLICKED));
		rootView.findViewById(R.id.bottomBarShareButton).setOnClickListener(new BottomBarClickListener(this, BottomBarAction.SHARE_BUTTON_CLICKED));
	}

	@Override
	public final void setVideo(Video newVideo) {
		// Detaching the old video first keeps its later changes from reaching this bar. newVideo
		// must be non-null, since setListener is called on it.
		if (video != null) {
			video.setListener(null);
		}
		video = newVideo;
		video.setListener(this);
		// Refreshes the bar at once instead of waiting for the video's first change.
		onVideoChanged(video);
	}

	/** Shows the video's like count, and whether the user likes it as the button's selected state. */
	@Override
	public final void onVideoChanged(Video video) {
		likeButton.setSelected(video.liked);
		// The count is passed into the galvera_likes_text format string.
		likeButton.setText(context.getString(R.string.galvera_likes_text, video.likeCount));
	}

	/** Shows the quality the player loads. */
	@Override
	public final void onVideoAttached(GalveraGenericVideoPlayerView player) {
		super.onVideoAttached(player);
		if (player instanceof QualityPlayerView) {
			// Locale.ENGLISH keeps the upper-casing the same on every device locale, for example
			// "hd" to "HD". Other player types leave the label as it was.
			qualityButton.setText(((QualityPlayerView) player).getQuality().toUpperCase(Locale.ENGLISH));
		}
	}

	@Override
	public final void applyLayout(GalveraGenericVideoPlayerView player) {
		// Full width, with the height of its content.
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		p.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rootView.setLayoutParams(p);
	}

	@Override
	public final View getView() {
		return rootView;
	}

	@Override
	public final String getName() {
		return "bottombar";
	}
}
