/*
 * After login is ensured, opens the share page at /videos/<id>/share for control.video, in the
 * current activity or a new one, with ShareResultCallback as the receiver of its result.
 */
package com.galvera.Galvera.view.videoplayer.overlays;

import com.galvera.Galvera.auth.LoginListener;
import com.galvera.Galvera.auth.LoginResult;
import com.galvera.Galvera.view.UrlOpener;

final class ShareLoginListener implements LoginListener {
	final BottomBarControl control;

	ShareLoginListener(BottomBarControl control) {
		this.control = control;
	}

	@Override
	public final boolean onError(Exception exception) {
		return true;
	}

	@Override
	public final boolean onLogin(LoginResult result) {
		UrlOpener.open("/videos/" + this.control.video.id + "/share",
				UrlOpener.UrlOpenMode.OLD_OR_NEW_ACTIVITY, new ShareResultCallback(this));
		return true;
	}
}
