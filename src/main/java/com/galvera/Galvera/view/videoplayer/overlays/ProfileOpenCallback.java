/*
 * Result callback passed to UrlOpener for the uploader profile; it stores the header, but onResult
 * uses none of its arguments.
 */
package com.galvera.Galvera.view.videoplayer.overlays;

import android.content.Intent;
import android.os.Bundle;

import com.galvera.Galvera.communication.ActivityResultCallback;

final class ProfileOpenCallback implements ActivityResultCallback {
	final HeaderView header;

	ProfileOpenCallback(HeaderView header) {
		this.header = header;
	}

	@Override
	public final void onResult(int resultCode, Intent data, Bundle extras) {
	}

}
