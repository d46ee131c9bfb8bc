/*
 * Turns the login activity's result into FacebookAuthListener calls for provider FACEBOOK: -1
 * delivers token, expiry and scopes from the extras, and 0 delivers an exception wrapping the
 * error string.
 */
package com.galvera.Galvera.communication.facebook;

import android.content.Intent;
import android.os.Bundle;

import com.galvera.Galvera.communication.ActivityResultCallback;

final class LoginResultListener implements ActivityResultCallback
{
	final FacebookAuthListener listener;
	
	LoginResultListener(final FacebookAuthListener listener) {
		this.listener = listener;
	}
	
	@Override
	public final void onResult(final int resultCode, final Intent intent, final Bundle extras) {
		// Any other result code calls neither method.
		switch (resultCode) {
			case -1: {
				this.listener.onTokenReceived(FacebookAuthListener.Provider.FACEBOOK, extras.getString("access_token"), extras.getLong("expires_at"), extras.getString("scopes"));
				break;
			}
			case 0: {
				this.listener.onError(FacebookAuthListener.Provider.FACEBOOK, new Exception(extras.getString("error")));
				break;
			}
		}
	}
}
