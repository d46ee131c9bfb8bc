/*
 * Turns a click on one bottom-bar button of the video player into that button's action. Each
 * listener instance is bound to the shared BottomBarControl and one fixed BottomBarAction. Every
 * click first restarts the controls timer, then switches on the action: the quality button flips
 * between two qualities, while like, comment, Galvera and share record an event and then either go
 * through LoginManager.requireLogin or open the video page. The login listeners and result
 * callbacks created here keep the same control, so they can later read and change control.video.
 */
package com.galvera.Galvera.view.videoplayer.overlays;

import android.view.View;

import com.galvera.Galvera.communication.EventTracker;
import com.galvera.Galvera.auth.LoginManager;
import com.galvera.Galvera.diagnostics.GalveraLog;
import com.galvera.Galvera.view.UrlOpener;
import com.galvera.Galvera.view.videoplayer.QualityPlayerView;

final class BottomBarClickListener implements View.OnClickListener {
	final BottomBarControl control;
	final BottomBarControl.BottomBarAction action;

	BottomBarClickListener(BottomBarControl control, BottomBarControl.BottomBarAction action) {
		this.control = control;
		this.action = action;
	}

	@Override
	public final void onClick(View view) {
        // Runs before the switch, so every press restarts the timer, including one for an action
        // that only gets logged.
        control.player.resetControlsTimer();
        switch (action) {
            case QUALITY_TOGGLE_BUTTON_CLICKED:
                QualityPlayerView playerView = (QualityPlayerView)control.player;
                // Any quality other than firstQuality, including secondQuality, maps to
                // firstQuality, so repeated clicks alternate between the two.
                playerView.setQuality(playerView.getQuality() == QualityPlayerView.firstQuality ? QualityPlayerView.secondQuality : QualityPlayerView.firstQuality);
                break;
            case LIKE_BUTTON_CLICKED:

                // Like, comment, Galvera and share do nothing when no video is bound; for a player
                // that is not a QualityPlayerView, tracking is skipped but the action still runs.
                if(control.video != null) {
                    // The liked flag read at click time picks the direction: an unliked video gets
                    // the like flow and a liked one the unlike flow, each run only after
                    // requireLogin calls back.
                    if(!control.video.liked) {
                        if(control.player instanceof QualityPlayerView) {
                            EventTracker.trackEvent((QualityPlayerView)control.player, "playerLike", null);
                        }
                        LoginManager.requireLogin(new LikeLoginListener(control));
                    }
                    else {
                        if(control.player instanceof QualityPlayerView) {
                            EventTracker.trackEvent((QualityPlayerView)control.player, "playerUnlike", null);
                        }
                        LoginManager.requireLogin(new UnlikeLoginListener(control));
                    }
                }

                break;
            case COMMENT_BUTTON_CLICKED:
                if(control.video != null) {
                    if(control.player instanceof QualityPlayerView) {
                        EventTracker.trackEvent((QualityPlayerView)control.player, "playerComment", null);
                    }
                    // The comment and Galvera buttons open the same video page, differing only
                    // in the result callback.
                    UrlOpener.open("/videos/" + control.video.id, UrlOpener.UrlOpenMode.OLD_OR_NEW_ACTIVITY, new CommentResultCallback(control));
                }
                break;
            case GALVERA_BUTTON_CLICKED:
                if(control.video != null) {
                    if(control.player instanceof QualityPlayerView) {
                        EventTracker.trackEvent((QualityPlayerView)control.player, "playerGalvera", null);
                    }
                    UrlOpener.open("/videos/" + control.video.id, UrlOpener.UrlOpenMode.OLD_OR_NEW_ACTIVITY, new GalveraResultCallback(control));
                }
                break;
            case SHARE_BUTTON_CLICKED:
                if (control.video != null) {
                    if(control.player instanceof QualityPlayerView) {
                        EventTracker.trackEvent((QualityPlayerView)control.player, "playerShare", null);
                    }
                    LoginManager.requireLogin(new ShareLoginListener(control));
                }
                break;
            default:
                // Actions without a case here have no effect beyond this log line.
                GalveraLog.info("Unhandled BottomBar action "+action.name());
                break;
        }
	}
}
