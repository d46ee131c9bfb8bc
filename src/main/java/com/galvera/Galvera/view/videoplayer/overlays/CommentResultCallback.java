/*
 * Receives the result of the video page that the comment button opens through UrlOpener, keeping
 * the control; its onResult leaves the result code, intent and bundle unused.
 */
package com.galvera.Galvera.view.videoplayer.overlays;

import android.content.Intent;
import android.os.Bundle;

import com.galvera.Galvera.communication.ActivityResultCallback;

final class CommentResultCallback implements ActivityResultCallback {
	final BottomBarControl control;

	CommentResultCallback(BottomBarControl control) {
		this.control = control;
	}

	@Override
	public final void onResult(int resultCode, Intent data,
			Bundle activityData) {
	}
}
