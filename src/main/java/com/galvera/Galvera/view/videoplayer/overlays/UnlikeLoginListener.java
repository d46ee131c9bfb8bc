/*
 * Runs the unlike once login is ensured: onLogin clears liked on control.video and lowers its
 * count at once, then sends a DELETE to /me/likes/<id>. UnlikeRequestCallback restores both
 * changes if that request fails.
 */
package com.galvera.Galvera.view.videoplayer.overlays;

import com.galvera.Galvera.auth.LoginListener;
import com.galvera.Galvera.auth.LoginResult;
import com.galvera.Galvera.communication.GraphRequest;

final class UnlikeLoginListener implements LoginListener {
	final BottomBarControl control;

    UnlikeLoginListener(BottomBarControl control) {
		this.control = control;
	}

	@Override
	public final boolean onError(Exception exception) {
		return true;
	}

	@Override
	public final boolean onLogin(LoginResult result) {
        this.control.video.setLiked(false);
        // Example: a count of 10 shows 9 before the server answers.
        this.control.video.setLikeCount(this.control.video.likeCount - 1);
        GraphRequest.request(GraphRequest.HttpMethod.DELETE, "/me/likes/" + this.control.video.id, null, new UnlikeRequestCallback(this));
        return true;
	}
}
