/*
 * Receives the result of the share page opened by ShareLoginListener and keeps that listener;
 * onResult leaves the result code, intent and bundle unused.
 */
package com.galvera.Galvera.view.videoplayer.overlays;

import android.content.Intent;
import android.os.Bundle;

import com.galvera.Galvera.communication.ActivityResultCallback;

final class ShareResultCallback implements ActivityResultCallback {
	final ShareLoginListener listener;

	ShareResultCallback(ShareLoginListener listener) {
		this.listener = listener;
	}

	@Override
	public final void onResult(int resultCode, Intent data,
			Bundle activityData) {
	}
}
