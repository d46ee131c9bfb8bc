/*
 * Runs the like once login is ensured: onLogin marks control.video liked and raises its count at
 * once, then sends a PUT to /me/likes/<id>. LikeRequestCallback reverses both changes if that
 * request fails.
 */
package com.galvera.Galvera.view.videoplayer.overlays;

import com.galvera.Galvera.auth.LoginListener;
import com.galvera.Galvera.auth.LoginResult;
import com.galvera.Galvera.communication.GraphRequest;

final class LikeLoginListener implements LoginListener {
	final BottomBarControl control;

	LikeLoginListener(BottomBarControl control) {
		this.control = control;
	}

	@Override
	public final boolean onError(Exception exception) {
		return true;
	}

	@Override
	public final boolean onLogin(LoginResult result) {
		this.control.video.setLiked(true);
        // Example: a count of 10 shows 11 before the server answers.
        this.control.video.setLikeCount(this.control.video.likeCount + 1);
        GraphRequest.request(GraphRequest.HttpMethod.PUT, "/me/likes/" + this.control.video.id, null, new LikeRequestCallback(this));
        return true;
	}
}
