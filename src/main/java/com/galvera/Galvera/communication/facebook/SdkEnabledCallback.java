/*
 * Receives the boolean from FacebookLoginActivity.fetchSdkEnabled, false on any error.
 */
package com.galvera.Galvera.communication.facebook;

public interface SdkEnabledCallback
{
	void onResult(final boolean enabled);
}
